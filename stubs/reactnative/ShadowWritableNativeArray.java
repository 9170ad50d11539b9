package reactnative;

import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the C++ side of WritableNativeArray (a rejected promise carries one as its native
 * stack): its native methods do nothing.
 */
@Implements(value = WritableNativeArray.class, isInAndroidSdk = false)
public class ShadowWritableNativeArray {
}
