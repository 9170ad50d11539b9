/*
 * Supplies React Native with the app's own native modules, built fresh each time it asks for a
 * ReactApplicationContext.
 */
package tv.rentera.local;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.rentera.local.firebase.FirebaseModule;

/**
 * Contributes the app's native modules and no view managers.
 */
public class ModulesPackage implements ReactPackage {

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // An immutable empty list, since the views come from other packages.
    return Collections.emptyList();
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // All four modules share the one context passed in; a new module is only reachable from JS
    // once it is added here.
    return Arrays.<NativeModule>asList(
      new UtilsModule(reactContext),
      new FirebaseModule(reactContext),
      new ReminderBroadcastEmitterModule(reactContext),
      new VideoPlayerEmitterModule(reactContext)
    );
  }
}
