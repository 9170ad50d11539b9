/*
 * Registers VideoPlayerComponent as this package's only view manager, which makes the "ExoPlayer"
 * view available to JavaScript. The package adds no native modules, since createNativeModules
 * returns an empty list.
 */
package tv.rentera.local;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoPlayerPackage implements ReactPackage {
  
  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<ViewManager>asList(
      /* register ExoPlayer */
      new VideoPlayerComponent(reactContext)
    );
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
