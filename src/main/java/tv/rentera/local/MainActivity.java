/*
 * Hosts the React Native component "mars_tv" as a full-screen TV activity that keeps the screen
 * on. Each onResume reapplies the system UI flags and registers a fresh receiver for
 * "lock-emitter" local broadcasts. onPause unregisters it, so the receiver is live only while the
 * activity is in the foreground. Digit key presses go to KeyEventModule on key up and are reported
 * as consumed, while every other key follows the default dispatch.
 */
package tv.rentera.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.github.kevinejohn.keyevent.KeyEventModule;

public class MainActivity extends ReactActivity {

  private LocalBroadcastReceiver mLocalBroadcastReceiver;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passes null instead of the saved bundle, so the activity is recreated without restoring
    // earlier view state.
    super.onCreate(null);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  protected void onResume() {
    super.onResume();
    FullScreencall();
    mLocalBroadcastReceiver = new LocalBroadcastReceiver();
    LocalBroadcastManager.getInstance(this).registerReceiver(
      mLocalBroadcastReceiver, new IntentFilter("lock-emitter"));
  }

  @Override
  protected void onPause() {
    super.onPause();
    // onResume registers a new receiver each time, so the current one is dropped here.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // For digits 0 to 9, only the key-up event reaches KeyEventModule. super still sees both down
    // and up, but its result is ignored and true is returned, so the key counts as handled.
    if(event.getKeyCode() == KeyEvent.KEYCODE_0 ||
       event.getKeyCode() == KeyEvent.KEYCODE_1 ||
       event.getKeyCode() == KeyEvent.KEYCODE_2 ||
       event.getKeyCode() == KeyEvent.KEYCODE_3 ||
       event.getKeyCode() == KeyEvent.KEYCODE_4 ||
       event.getKeyCode() == KeyEvent.KEYCODE_5 ||
       event.getKeyCode() == KeyEvent.KEYCODE_6 ||
       event.getKeyCode() == KeyEvent.KEYCODE_7 ||
       event.getKeyCode() == KeyEvent.KEYCODE_8 ||
       event.getKeyCode() == KeyEvent.KEYCODE_9
      ) {
      if(event.getAction() == KeyEvent.ACTION_UP) {
        KeyEventModule.getInstance()
          .onKeyUpEvent(event.getKeyCode(), event);
      }
      super.dispatchKeyEvent(event);
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
   return "mars_tv";
  }

  public void FullScreencall() {
     // Between API 12 and 18, only the navigation and status bars are hidden. From API 19 the
     // layout flags and sticky immersive mode are added, and API 11 or lower gets no change.
     if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
       View v = this.getWindow().getDecorView();
       v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
     }
     else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
       //for new api versions.
       View decorView = getWindow().getDecorView();
       int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
         | View.SYSTEM_UI_FLAG_FULLSCREEN
         | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
         | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
         | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
         | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
         | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
       decorView.setSystemUiVisibility(uiOptions);
     }
 }

 @Override
 protected void onDestroy(){
   super.onDestroy();
 }

 public class LocalBroadcastReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      
   }
 }
}
