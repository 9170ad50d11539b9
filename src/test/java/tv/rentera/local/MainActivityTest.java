/*
 * Starts the app the way the launcher does and checks what the main activity sets up: the React
 * root view and its JS entry, the native modules and the ExoPlayer view manager, window flags, a
 * receiver tied to the resume state, and key forwarding. launch is shared with the other test
 * classes, which call it before they use JsBridge.current() or local broadcasts.
 */
package tv.rentera.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactRootView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import reactnative.JsBridge;

/** The app as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * The system UI flags the decor view must carry, both after launch and again after a resume.
   */
  static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

  /** Starts the activity that the manifest gives the launcher intent. */
  @SuppressWarnings("unchecked")
  static ActivityController<? extends Activity> launch() throws Exception {
    // Resolves the launcher activity from the manifest, so the test follows whichever activity the
    // manifest names.
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("tv.rentera.local");
    // A started app has its own LocalBroadcastManager, without receivers left by earlier tests.
    ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    Class<? extends Activity> activity =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    // setup() drives create, start, resume and the first visibility, so the activity is resumed
    // when this returns.
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
    // The first frame lays the root view out and attaches it to React Native.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return controller;
  }

  @Test
  public void launchShowsTheAppWithEveryPackageRegistered() throws Exception {
    ActivityController<? extends Activity> controller = launch();
    Activity activity = controller.get();
    JsBridge js = JsBridge.current();

    // The content view's first child is the React root view, and its module name is the one that
    // JS registers.
    ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("mars_tv", root.getJSModuleName());
    Object[] run = js.jsCalls.get(0);
    // Each recorded call holds module, method and argument array, so this builds, for example,
    // "AppRegistry.runApplication(mars_tv)" from the first argument only.
    String started = run[0] + "." + run[1] + "(" + ((Object[]) run[2])[0] + ")";
    assertEquals("AppRegistry.runApplication(mars_tv)", started);
    List<String> modules = Arrays.asList("Utils", "Firebase", "ReminderBroadcastEmitter", "VideoPlayerEmitter", "KeyEventModule");
    for (String module : modules) {
      assertEquals(module, js.module(module).getName());
    }
    assertEquals("ExoPlayer", js.viewManager("ExoPlayer").getName());
    System.out.println("root view: " + root.getJSModuleName() + "; JS was asked: " + started
        + "; modules: " + modules + "; view manager: ExoPlayer");

    int flags = activity.getWindow().getAttributes().flags;
    assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    View decor = activity.getWindow().getDecorView();
    assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    // Clearing the flags lets the final check show that resume puts them back, rather than the
    // flags simply never having changed.
    decor.setSystemUiVisibility(0);
    LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
    controller.pause();
    // sendBroadcast returns whether any receiver matched, so false means nothing listens for
    // lock-emitter while paused, and true means resume registered a receiver again.
    assertFalse(broadcasts.sendBroadcast(new Intent("lock-emitter")));
    controller.resume();
    assertTrue(broadcasts.sendBroadcast(new Intent("lock-emitter")));
    assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    System.out.printf("keep screen on: %b; system UI flags after a resume: 0x%x%n",
        (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0, decor.getSystemUiVisibility());
  }

  @Test
  public void digitKeyUpsReachJsOnce() throws Exception {
    Activity activity = launch().get();
    JsBridge js = JsBridge.current();

    // Digits 5 and 0 must be handled on both down and up; DPAD_CENTER's return values are not
    // checked.
    for (int key : new int[] {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_DPAD_CENTER}) {
      boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
      boolean up = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
      if (key != KeyEvent.KEYCODE_DPAD_CENTER) assertTrue(down && up);
    }

    List<Object> ups = js.events("onKeyUp");
    System.out.println("JS received onKeyUp: " + ups);
    // Only the two digit key-ups arrive, in order, each as a map with keyCode and action;
    // DPAD_CENTER sends nothing, and no key-down reaches JS.
    assertEquals(2, ups.size());
    assertEquals(KeyEvent.KEYCODE_5, ((Map<?, ?>) ups.get(0)).get("keyCode"));
    assertEquals(KeyEvent.KEYCODE_0, ((Map<?, ?>) ups.get(1)).get("keyCode"));
    assertEquals(KeyEvent.ACTION_UP, ((Map<?, ?>) ups.get(1)).get("action"));
    assertTrue(js.events("onKeyDown").isEmpty());
  }
}
