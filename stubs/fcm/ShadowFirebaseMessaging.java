package fcm;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Firebase Cloud Messaging (Google's servers and Play services), which can't be
 * reached here; the app has no Firebase project either. FirebaseMessaging.getToken() completes with
 * a registration token that this stand-in issues once for the app, and hands to the app's messaging
 * service, the manifest's MESSAGING_EVENT service, by onNewToken. deliver() hands that service a
 * data message as FCM does.
 */
@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class ShadowFirebaseMessaging {

  private static Application app;
  private static FirebaseMessaging instance;
  private static String token;
  private static boolean failNextTokenRequest;

  @Implementation
  protected static FirebaseMessaging getInstance() throws Throwable {
    forThisApp();
    if (instance == null) {
      // The no-argument constructor that Robolectric gives the class: nothing of FCM is set up.
      instance = (FirebaseMessaging) MethodHandles.publicLookup()
          .findConstructor(FirebaseMessaging.class, MethodType.methodType(void.class)).invoke();
    }
    return instance;
  }

  @Implementation
  protected Task<String> getToken() throws ReflectiveOperationException {
    if (failNextTokenRequest) {
      failNextTokenRequest = false;
      return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
    if (token == null) {
      token = UUID.randomUUID().toString();
      messagingService().onNewToken(token);
    }
    return Tasks.forResult(token);
  }

  /** FCM delivers a data message to the app. */
  public static void deliver(Map<String, String> data) throws ReflectiveOperationException {
    Bundle bundle = new Bundle();
    data.forEach(bundle::putString);
    messagingService().onMessageReceived(new RemoteMessage(bundle));
  }

  /** Only for a test's own call: the next token request fails as when FCM can't be reached. */
  public static void failNextTokenRequest() {
    forThisApp();
    failNextTokenRequest = true;
  }

  /** Each app (each test starts one) has its own token and its own failed request. */
  private static void forThisApp() {
    if (app != RuntimeEnvironment.getApplication()) {
      app = RuntimeEnvironment.getApplication();
      instance = null;
      token = null;
      failNextTokenRequest = false;
    }
  }

  private static FirebaseMessagingService messagingService() throws ReflectiveOperationException {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
    String name = app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
    return Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class), intent).create().get();
  }

}
