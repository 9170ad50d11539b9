package tv.rentera.local;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class UtilsModule extends ReactContextBaseJavaModule {

  private ReactContext mReactContext;

  public UtilsModule(ReactApplicationContext context){
    super(context);
    mReactContext = context;
  }

  public static String loadFileAsString(String filePath) throws java.io.IOException {
    StringBuffer fileData = new StringBuffer(1000);
    BufferedReader reader = new BufferedReader(
      new FileReader(filePath));
    char[] buf = new char[1024];
    int numRead = 0;
    while ((numRead = reader.read(buf)) != -1) {
        String readData = String.valueOf(buf, 0, numRead);
        fileData.append(readData);
    }
    reader.close();
    return fileData.toString();
  }
  
  @ReactMethod
  private void getMacAddress(Promise promise){
    try{
      // Unlike UtilsConstants.getMacAddress, the colons are kept, so "aa:bb:cc:dd:ee:ff\n"
      // resolves as "AA:BB:CC:DD:EE:FF".
      String macString = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
      promise.resolve(macString);
    }catch(IOException e){
      e.printStackTrace();
      promise.reject("error", "");
    }
  }

  @ReactMethod
  private void openStatus(Promise promise){
    try{
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_MAIN);
      // Starts a fixed activity class of the TV settings package, in a new task since the module's
      // context is not an activity. Any exception while starting it rejects the promise with code
      // "error".
      intent.setClassName("com.android.tv.settings", "com.android.tv.settings$StatusActivity");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mReactContext.startActivity(intent);
      promise.resolve("success");
    }catch(Exception e){
      e.printStackTrace();
      promise.reject("error", "");
    }
  }

  @ReactMethod
  public void checkIfInstallFromUnknownSourceEnable(Promise promise){
      Intent in;
      boolean isInstallingEnable = false;
      try {
        // From Android O, the per-app install permission is checked. Older releases read the
        // global INSTALL_NON_MARKET_APPS setting, where 1 means enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isInstallingEnable = mReactContext.getPackageManager().canRequestPackageInstalls();
        } else {
          if (Settings.Secure.getInt(mReactContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
              isInstallingEnable = true;
          } else {
              isInstallingEnable = false;
          }
        }
      } catch (Settings.SettingNotFoundException e) {
          e.printStackTrace();
          promise.reject(e);
          return;
      }
      // When installs are not allowed, opens the unknown-sources settings screen (before Android O,
      // the security settings that hold the switch) with request code 555. It resolves false at
      // once, without waiting for the user's choice.
      if(!isInstallingEnable){
        in = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES : Settings.ACTION_SECURITY_SETTINGS);
        mReactContext.startActivityForResult(in, 555, null);
        promise.resolve(false);
      }else{
        promise.resolve(true);
      }
    }

  @Override
  public String getName() {
    return "Utils";
  }
}
