/*
 * Calls the Utils module the way JS does and checks its promises and side effects, and sends
 * reminder broadcasts to see them arrive as JS events. Each test launches the app first, so that
 * JsBridge.current() and the broadcast manager belong to the running app. The Utils promises are
 * asserted without idling the looper, so they settle during the call.
 */
package tv.rentera.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import reactnative.JsBridge;
import reactnative.JsBridge.JsPromise;

/** The Utils and ReminderBroadcastEmitter modules as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {

  @Test
  public void macAddressIsReadFromEth0() throws Exception {
    MainActivityTest.launch();
    JsPromise promise = JsBridge.current().call("Utils", "getMacAddress");

    // The expected outcome depends on the machine running the test: with a readable eth0 address
    // file the promise resolves, and otherwise it rejects.
    File file = new File("/sys/class/net/eth0/address");
    if (file.canRead()) {
      // For a file holding "aa:bb:cc:dd:ee:ff", JS gets "AA:BB:CC:DD:EE:FF" and UtilsConstants
      // keeps "AABBCCDDEEFF".
      String mac = Files.readString(file.toPath()).trim().toUpperCase();
      assertEquals(Collections.singletonList(mac), promise.resolved);
      assertEquals(mac.replace(":", ""), UtilsConstants.getMacAddress());
    } else {
      assertEquals("error", ((Map<?, ?>) promise.rejected.get(0)).get("code"));
      // On failure nothing is stored, so the saved value stays null.
      assertNull(UtilsConstants.getMacAddress());
    }
  }

  @Test
  public void openStatusStartsTheTvSettingsStatusScreen() throws Exception {
    MainActivityTest.launch();
    Application app = RuntimeEnvironment.getApplication();
    JsBridge js = JsBridge.current();

    assertEquals(Collections.singletonList("success"), js.call("Utils", "openStatus").resolved);
    // The started intent names the TV settings package and its StatusActivity as an explicit
    // component.
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("com.android.tv.settings", started.getComponent().getPackageName());
    assertEquals("com.android.tv.settings$StatusActivity", started.getComponent().getClassName());

    // A device without the TV settings app: starting it fails.
    shadowOf(app).checkActivities(true);
    JsPromise failed = js.call("Utils", "openStatus");
    assertTrue(failed.resolved.isEmpty());
    assertEquals("error", ((Map<?, ?>) failed.rejected.get(0)).get("code"));
  }

  @Test
  public void unknownSourcesSettingsOpenWhenInstallsAreNotAllowed() throws Exception {
    Activity activity = MainActivityTest.launch().get();
    Application app = RuntimeEnvironment.getApplication();
    JsBridge js = JsBridge.current();

    // When installs are allowed, the call resolves true and starts nothing.
    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    assertEquals(Collections.singletonList(true), js.call("Utils", "checkIfInstallFromUnknownSourceEnable").resolved);
    assertNull(shadowOf(activity).getNextStartedActivityForResult());

    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    assertEquals(Collections.singletonList(false), js.call("Utils", "checkIfInstallFromUnknownSourceEnable").resolved);
    // When installs are not allowed, it resolves false and opens the unknown-sources settings for
    // a result, with request code 555.
    ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(555, settings.requestCode);
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
  }

  @Test
  public void remindersReachJsInOrder() throws Exception {
    MainActivityTest.launch();
    LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());

    broadcasts.sendBroadcast(new Intent("reminder-emitter").putExtra("reminder", "first"));
    broadcasts.sendBroadcast(new Intent("reminder-emitter").putExtra("reminder", "second"));
    // A broadcast without the extra still produces an event, and that event carries null.
    broadcasts.sendBroadcast(new Intent("reminder-emitter"));
    // LocalBroadcastManager delivers through the main looper, so the events exist only after
    // idling.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(Arrays.asList("first", "second", null), JsBridge.current().events("reminder"));
  }
}
