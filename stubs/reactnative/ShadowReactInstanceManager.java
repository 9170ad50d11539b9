package reactnative;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactRoot;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the part of ReactInstanceManager that starts the JS engine (native) on its own
 * thread: the context is built at once, from the host's own packages by React Native's own
 * processPackages, joined to JsBridge and handed to React Native's own setupReactContext, which
 * passes the lifecycle on to it from then on.
 */
@Implements(value = ReactInstanceManager.class, isInAndroidSdk = false)
public class ShadowReactInstanceManager {

  @RealObject
  private ReactInstanceManager manager;

  @Implementation
  protected void createReactContextInBackground() {
    Context application = ReflectionHelpers.getField(manager, "mApplicationContext");
    ReactApplicationContext context = new ReactApplicationContext(application);
    NativeModuleRegistry modules = ReflectionHelpers.callInstanceMethod(manager, "processPackages",
        ClassParameter.from(ReactApplicationContext.class, context),
        ClassParameter.from(List.class, manager.getPackages()),
        ClassParameter.from(boolean.class, false));
    // React Native's UIManagerModule creates every view manager with the context.
    JsBridge.start(context, modules, manager.getOrCreateViewManagers(context));
    ReflectionHelpers.callInstanceMethod(manager, "setupReactContext",
        ClassParameter.from(ReactApplicationContext.class, context));
  }

  /** The UIManager (Yoga layout, native) is not here: JS is asked to run the root's app, as it is next. */
  @Implementation
  protected void attachRootViewToInstance(ReactRoot reactRoot) {
    reactRoot.runApplication();
  }
}
