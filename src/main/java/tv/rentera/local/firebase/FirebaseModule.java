/*
 * Exposes Firebase messaging to React Native JavaScript under the module name "Firebase". The
 * constructor registers a local receiver for "firebase-service-intents" broadcasts. Each broadcast
 * with a recognised type is re-emitted to JavaScript as a refresh-packages, logout or ota device
 * event, carrying the data string unchanged. invalidate unregisters that receiver.
 * getFirebaseToken asks the Firebase SDK for the current registration token and settles a
 * JavaScript promise with it.
 */
package tv.rentera.local.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FirebaseModule extends ReactContextBaseJavaModule {

    private static final String TAG = "FIREBASE" ;

    /**
     * Inner rather than static, so onReceive can call the module's private emit methods, which
     * need mReactContext.
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            String data = intent.getStringExtra("data");
            // A broadcast with no type is ignored, and an unknown type matches no case and does
            // nothing.
            if(type == null) return;
            switch (type) {
                case "REFRESH_PACKAGES":
                    refreshPackages(data);
                    break;
                case "LOGOUT":
                    logout(data);
                    break;
                case "OTA":
                    ota(data);
                    break;
            }
        }
    }

    private ReactContext mReactContext;
    private LocalBroadcastReceiver mLocalBroadcastReceiver;

    public FirebaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mLocalBroadcastReceiver = new LocalBroadcastReceiver();
        // The receiver stays registered until invalidate runs, so every registration here must be
        // paired with that unregister.
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("firebase-service-intents"));
    }

    @ReactMethod
    public void getFirebaseToken(Promise promise) {
        // Fully qualified name, because this package's own FirebaseMessaging service class shadows
        // the SDK class.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // Every failure rejects with the same fixed code and message, and the
                        // task's exception is not passed to JavaScript.
                        if (!task.isSuccessful()) {
                            promise.reject("error", "failed");
                            return;
                        }
                        String token = task.getResult();
                        Log.d(TAG, token);
                        promise.resolve(token);
                    }
                });

    }

    private void refreshPackages(String data) {
        // JavaScript receives this through RCTDeviceEventEmitter under the "refresh-packages"
        // name. data is null if the broadcast carried no data extra.
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("refresh-packages", data);

    }

    private void ota(String data) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("ota", data);
    }

    private void logout(String data) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("logout", data);
    }

    @Override
    public void invalidate() {
        // Removes the receiver registered in the constructor, so broadcasts stop reaching this
        // module once React tears it down.
        LocalBroadcastManager.getInstance(mReactContext).unregisterReceiver(mLocalBroadcastReceiver);
    }

    @Override
    public String getName() {
        // JavaScript looks up this module by this name in NativeModules.
        return "Firebase";
    }
}
