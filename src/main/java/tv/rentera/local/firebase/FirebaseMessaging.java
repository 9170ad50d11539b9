/*
 * Receives Firebase Cloud Messaging callbacks and relays them within the app through
 * LocalBroadcastManager. A new registration token is broadcast on the "firebase" action in the
 * "fb" extra. A data message whose "title" is REFRESH_PACKAGES, LOGOUT or OTA has its "body"
 * string parsed as a JSON object. It is then re-broadcast on the "firebase-service-intents"
 * action, with the title as "type" and the re-serialised body as "data". Messages with any other
 * title are dropped.
 */
package tv.rentera.local.firebase;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent localIntent = new Intent("firebase");
        localIntent.putExtra("fb", token);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map, such as notification-only ones, are ignored.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            System.out.println("FIREBASE : " + data.toString());
            handleMessage(data);
        }
    }

    private void handleMessage(Map<String, String> data) {
        // A missing or non-string title throws inside this try, and the message is then dropped
        // after the stack trace is printed.
        try {
            JSONObject dataObject = new JSONObject(data);
            switch (dataObject.getString("title")) {
                case "REFRESH_PACKAGES":
                    refreshPackages(dataObject);
                    break;
                case "LOGOUT":
                    logout(dataObject);
                    break;
                case "OTA":
                    ota(dataObject);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FirebaseModule listens on this action and uses the type extra to choose which JavaScript
     * event to emit.
     */
    private void sendLocalBroadCast(String type, String data){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent localIntent = new Intent("firebase-service-intents");
        localIntent.putExtra("type", type);
        localIntent.putExtra("data", data);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    private void refreshPackages(JSONObject dataObject) {
        try {
            // The body must be a JSON object string. If it is missing or invalid, a JSONException
            // is thrown and nothing is broadcast; otherwise it is forwarded after being
            // re-serialised.
            JSONObject bodyObject = new JSONObject(dataObject.getString("body"));
            sendLocalBroadCast(dataObject.getString("title"), bodyObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logout(JSONObject dataObject) {
        try {
            JSONObject bodyObject = new JSONObject(dataObject.getString("body"));
            sendLocalBroadCast(dataObject.getString("title"), bodyObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ota(JSONObject dataObject) {
        try {
            JSONObject bodyObject = new JSONObject(dataObject.getString("body"));
            sendLocalBroadCast(dataObject.getString("title"), bodyObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
