/*
 * Relays local broadcasts with action "reminder-emitter" to JavaScript as "reminder" device
 * events. The receiver is registered in the constructor and stays registered until invalidate
 * runs. The module is exposed to JavaScript as "ReminderBroadcastEmitter".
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

public class ReminderBroadcastEmitterModule extends ReactContextBaseJavaModule {

  private LocalReminderBroadcastReceiver mLocalBroadcastReceiver;
  private ReactContext mReactContext;

  public ReminderBroadcastEmitterModule(ReactApplicationContext context) {
    super(context); //required by React Native
    mReactContext = context;
    mLocalBroadcastReceiver = new LocalReminderBroadcastReceiver();
    LocalBroadcastManager.getInstance(mReactContext).registerReceiver(
      mLocalBroadcastReceiver, new IntentFilter("reminder-emitter"));
  }

  @Override
  public void invalidate() {
    LocalBroadcastManager.getInstance(mReactContext).unregisterReceiver(mLocalBroadcastReceiver);
  }

  @Override
  public String getName() {
    return "ReminderBroadcastEmitter";
  }

  public class LocalReminderBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Sends the intent's "reminder" string extra as the event payload; when the extra is absent,
      // getStringExtra gives null and null is emitted.
      String reminder = intent.getStringExtra("reminder");
      mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("reminder", reminder);
    }
  }
}
