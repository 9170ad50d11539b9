package reactnative;

import com.facebook.react.bridge.WritableNativeMap;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the C++ side of WritableNativeMap: the values that Java puts in the map are kept in
 * Java, so that JsBridge can hand them to JS.
 */
@Implements(value = WritableNativeMap.class, isInAndroidSdk = false)
public class ShadowWritableNativeMap {

  final Map<String, Object> values = new LinkedHashMap<>();

  @Implementation
  protected void putInt(String key, int value) {
    values.put(key, value);
  }

  @Implementation
  protected void putString(String key, String value) {
    values.put(key, value);
  }
}
