/*
 * Checks how FCM messages and token requests reach JS, driving delivery through
 * ShadowFirebaseMessaging and watching local broadcasts. Each test launches the app first and then
 * registers its token receiver, because launch replaces the LocalBroadcastManager that receivers
 * attach to. Messages and token results are handled on the main looper, so each step idles it
 * before asserting.
 */
package tv.rentera.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fcm.ShadowFirebaseMessaging;
import reactnative.JsBridge;
import reactnative.JsBridge.JsPromise;

/** FCM data messages and the registration token, through the FCM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

  @Test
  public void dataMessagesReachJsByTitleAndANewTokenIsBroadcast() throws Exception {
    MainActivityTest.launch();
    JsBridge js = JsBridge.current();
    List<String> tokens = tokenBroadcasts();

    // Three titles map to three event names; PROMO, a missing title, a missing body and an OTA
    // body cut off mid-JSON must add no events.
    ShadowFirebaseMessaging.deliver(Map.of("title", "REFRESH_PACKAGES", "body", "{\"packages\":[7]}"));
    ShadowFirebaseMessaging.deliver(Map.of("title", "LOGOUT", "body", "{\"user\":\"u1\"}"));
    ShadowFirebaseMessaging.deliver(Map.of("title", "OTA", "body", "{\"version\":\"1.5\"}"));
    ShadowFirebaseMessaging.deliver(Map.of("title", "PROMO", "body", "{\"ota\":1}"));
    ShadowFirebaseMessaging.deliver(Map.of("body", "{\"user\":\"u2\"}"));
    ShadowFirebaseMessaging.deliver(Map.of("title", "LOGOUT"));
    ShadowFirebaseMessaging.deliver(Map.of("title", "OTA", "body", "{\"version\":"));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(Collections.singletonList("{\"packages\":[7]}"), js.events("refresh-packages"));
    assertEquals(Collections.singletonList("{\"user\":\"u1\"}"), js.events("logout"));
    assertEquals(Collections.singletonList("{\"version\":\"1.5\"}"), js.events("ota"));

    // After all of the above, exactly one token broadcast is expected, and it must carry a value.
    js.call("Firebase", "getFirebaseToken");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, tokens.size());
    assertNotNull(tokens.get(0));
  }

  @Test
  public void getFirebaseTokenResolvesTheIssuedTokenOrRejects() throws Exception {
    MainActivityTest.launch();
    JsBridge js = JsBridge.current();
    List<String> tokens = tokenBroadcasts();

    JsPromise first = js.call("Firebase", "getFirebaseToken");
    // Two requests made before the looper runs still yield one broadcast, and both promises
    // resolve with that same token.
    JsPromise second = js.call("Firebase", "getFirebaseToken");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, tokens.size());
    assertEquals(tokens, first.resolved);
    assertEquals(tokens, second.resolved);

    // Only the next request fails: it rejects with code "error" and message "failed", and resolves
    // nothing.
    ShadowFirebaseMessaging.failNextTokenRequest();
    JsPromise failed = js.call("Firebase", "getFirebaseToken");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(failed.resolved.isEmpty());
    Map<?, ?> error = (Map<?, ?>) failed.rejected.get(0);
    assertEquals("error", error.get("code"));
    assertEquals("failed", error.get("message"));
  }

  /** The tokens that the app's messaging service broadcasts as "firebase" with extra "fb". */
  private static List<String> tokenBroadcasts() {
    List<String> tokens = new ArrayList<>();
    // Registered on the current LocalBroadcastManager; calling this before launch would attach the
    // receiver to an instance that launch discards.
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        tokens.add(intent.getStringExtra("fb"));
      }
    }, new IntentFilter("firebase"));
    return tokens;
  }
}
