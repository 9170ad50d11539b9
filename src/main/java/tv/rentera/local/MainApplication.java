/*
 * Gives React Native the app's host: the packages that supply native modules and views, the JS
 * entry module, and developer support tied to debug builds. SoLoader is set up when the process
 * starts.
 */
package tv.rentera.local;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.kevinejohn.keyevent.KeyEventPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Each package listed here contributes modules or views to JS; a module whose package is not
      // in this list is unknown to JS.
      return Arrays.<ReactPackage>asList(
        new MainReactPackage(),
        new KeyEventPackage(),
        new VideoPlayerPackage(),
        new ModulesPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs in onCreate, so it is done before any activity starts React Native.
    SoLoader.init(this, /* native exopackage */ false);
  }
}
