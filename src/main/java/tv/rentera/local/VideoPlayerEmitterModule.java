/*
 * Forwards the "video-player" local broadcasts sent by VideoPlayerComponent to JavaScript as
 * "state" events, under the module name "VideoPlayerEmitter". The receiver is registered in the
 * constructor and unregistered in invalidate.
 */
package tv.rentera.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class VideoPlayerEmitterModule extends ReactContextBaseJavaModule {

  private LocalBroadcastReceiver mLocalBroadcastReceiver;
  private ReactContext mReactContext;

  public VideoPlayerEmitterModule(ReactApplicationContext context) {
    super(context); //required by React Native
    mReactContext = context;
    mLocalBroadcastReceiver = new LocalBroadcastReceiver();
    LocalBroadcastManager.getInstance(mReactContext).registerReceiver(
      mLocalBroadcastReceiver, new IntentFilter("video-player"));
  }

  @Override
  public void invalidate() {
    LocalBroadcastManager.getInstance(mReactContext).unregisterReceiver(mLocalBroadcastReceiver);
  }

  @Override
  public String getName() {
    return "VideoPlayerEmitter";
  }

  public class LocalBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Emits the integer "state" extra, such as 3 for ready or 10 for a source error; an intent
      // without the extra yields -1.
      int state = intent.getIntExtra("state", -1);
      mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("state", state);
    }
  }
}
