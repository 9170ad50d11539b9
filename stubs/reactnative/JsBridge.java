package reactnative;

import android.view.View;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Stand-in for React Native's C++ bridge and for the JavaScript app, which do not run on the JVM.
 * It is the context's CatalystInstance: it holds React Native's own module registry, runs every
 * queue inline on the caller's thread and records each call to a JavaScript module. A test stands
 * for JS through it: it calls a module's @ReactMethod, creates views and sets their props.
 */
public final class JsBridge {

  private static JsBridge current;

  /** Every call made to JavaScript: {module, method, arguments as JS sees them}. */
  public final List<Object[]> jsCalls = Collections.synchronizedList(new ArrayList<>());
  public final ReactApplicationContext context;
  private final NativeModuleRegistry modules;
  private final List<ViewManager> viewManagers;
  private final Map<View, ViewManager> views = new IdentityHashMap<>();
  private int nextTag = 1;

  private JsBridge(ReactApplicationContext context, NativeModuleRegistry modules, List<ViewManager> viewManagers) {
    this.context = context;
    this.modules = modules;
    this.viewManagers = viewManagers;
  }

  static void start(ReactApplicationContext context, NativeModuleRegistry modules, List<ViewManager> viewManagers) {
    // React Native's UIManager asks for every next frame: frames follow the looper's clock, so that idling ends.
    ShadowChoreographer.setPaused(true);
    current = new JsBridge(context, modules, viewManagers);
    context.initializeWithInstance(current.catalystInstance());
  }

  /** The bridge of the last React context that was created. */
  public static JsBridge current() {
    return current;
  }

  /** The data of each event named name that JS received through RCTDeviceEventEmitter, in order. */
  public List<Object> events(String name) {
    List<Object> data = new ArrayList<>();
    synchronized (jsCalls) {
      for (Object[] call : jsCalls) {
        Object[] args = (Object[]) call[2];
        if (call[1].equals("emit") && args[0].equals(name)) data.add(args[1]);
      }
    }
    return data;
  }

  public NativeModule module(String name) {
    return modules.hasModule(name) ? modules.getModule(name) : null;
  }

  public ViewManager viewManager(String name) {
    for (ViewManager manager : viewManagers) {
      if (manager.getName().equals(name)) return manager;
    }
    return null;
  }

  /** Calls module.method(args) as JS does; a Promise parameter gets the promise returned here. */
  public JsPromise call(String module, String method, Object... args) throws Exception {
    NativeModule target = module(module);
    for (Method m : target.getClass().getDeclaredMethods()) {
      if (!m.getName().equals(method) || !m.isAnnotationPresent(ReactMethod.class)) continue;
      JsPromise promise = new JsPromise();
      List<Object> values = new ArrayList<>(Arrays.asList(args));
      Class<?>[] types = m.getParameterTypes();
      if (types.length > 0 && types[types.length - 1] == Promise.class) values.add(promise.promise);
      m.setAccessible(true);
      m.invoke(target, values.toArray());
      return promise;
    }
    throw new IllegalArgumentException("no @ReactMethod " + module + "." + method);
  }

  public View createView(String viewManager) {
    ViewManager manager = viewManager(viewManager);
    ThemedReactContext themed = new ThemedReactContext(context, context.getCurrentActivity());
    View view = manager.createView(nextTag++, themed, null, null, null);
    views.put(view, manager);
    return view;
  }

  /** Sets props as JS does: each map reaches the view manager as a native map. */
  public void setProps(View view, Map<String, Object> props) {
    views.get(view).updateProperties(view, new ReactStylesDiffMap(new NativeMap(props)));
  }

  public void dropView(View view) {
    views.remove(view).onDropViewInstance(view);
  }

  /** A promise handed to a native module, with what JS got from it. */
  public static final class JsPromise {
    public final List<Object> resolved = new ArrayList<>();
    public final List<Object> rejected = new ArrayList<>();
    final Promise promise = new PromiseImpl(args -> resolved.add(toJs(args[0])), args -> rejected.add(toJs(args[0])));
  }

  /** A map from JS: its toString() has the native form, "{ NativeMap: {json} }". */
  static final class NativeMap extends JavaOnlyMap {
    private final String json;

    @SuppressWarnings("unchecked")
    NativeMap(Map<String, Object> values) {
      json = new JSONObject(values).toString();
      for (Map.Entry<String, Object> e : values.entrySet()) {
        Object v = e.getValue();
        if (v instanceof Map) putMap(e.getKey(), new NativeMap((Map<String, Object>) v));
        else if (v instanceof Number) putDouble(e.getKey(), ((Number) v).doubleValue());
        else if (v instanceof Boolean) putBoolean(e.getKey(), (Boolean) v);
        else putString(e.getKey(), (String) v);
      }
    }

    @Override
    public String toString() {
      return "{ NativeMap: " + json + " }";
    }
  }

  private static Object toJs(Object value) {
    if (value instanceof WritableNativeMap) {
      return new LinkedHashMap<>(((ShadowWritableNativeMap) Shadow.extract(value)).values);
    }
    return value;
  }

  private CatalystInstance catalystInstance() {
    MessageQueueThread inline = proxy(MessageQueueThread.class, (p, m, a) -> {
      switch (m.getName()) {
        case "runOnQueue": ((Runnable) a[0]).run(); return true;
        case "callOnQueue": FutureTask<?> task = new FutureTask<>((java.util.concurrent.Callable<?>) a[0]); task.run(); return task;
        case "isOnThread": return true;
        default: return none(p, m, a);
      }
    });
    ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class,
        (p, m, a) -> m.getReturnType() == MessageQueueThread.class ? inline : none(p, m, a));
    return proxy(CatalystInstance.class, (p, m, a) -> {
      switch (m.getName()) {
        case "getReactQueueConfiguration": return queues;
        case "getJSModule": return jsModule((Class<?>) a[0]);
        case "hasNativeModule": return modules.hasModule((Class) a[0]);
        case "getNativeModule": return a[0] instanceof String ? module((String) a[0]) : modules.getModule((Class) a[0]);
        case "getNativeModules": return modules.getAllModules();
        default: return none(p, m, a);
      }
    });
  }

  private Object jsModule(Class<?> jsInterface) {
    return proxy(jsInterface, (p, m, a) -> {
      if (m.getDeclaringClass() == Object.class) return none(p, m, a);
      Object[] args = a == null ? new Object[0] : a.clone();
      for (int i = 0; i < args.length; i++) args[i] = toJs(args[i]);
      jsCalls.add(new Object[] {jsInterface.getSimpleName(), m.getName(), args});
      return null;
    });
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, InvocationHandler handler) {
    return (T) Proxy.newProxyInstance(JsBridge.class.getClassLoader(), new Class<?>[] {type}, handler);
  }

  /** Object's methods, and a default value for the rest. */
  private static Object none(Object proxy, Method m, Object[] a) {
    switch (m.getName()) {
      case "hashCode": return System.identityHashCode(proxy);
      case "equals": return proxy == a[0];
      case "toString": return m.getDeclaringClass().getSimpleName();
    }
    Class<?> r = m.getReturnType();
    if (r == boolean.class) return false;
    if (r.isPrimitive() && r != void.class) return r == long.class ? 0L : r == float.class ? 0f : r == double.class ? 0d : 0;
    return null;
  }
}
