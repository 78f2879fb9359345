/*
 * Keeps values pushed onto a WritableNativeArray in a Java list instead of native memory, and
 * reads them back as nested lists.
 */
package host;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's native array (its native library can't load on a JVM): keeps the
 * pushed values in a list.
 */
@Implements(WritableNativeArray.class)
public class ShadowWritableNativeArray {
    private final List<Object> values = new ArrayList<>();

    @Implementation
    protected void pushString(String value) {
        values.add(value);
    }

    @Implementation
    protected void pushArray(ReadableArray array) {
        values.add(array);
    }

    /** The array's values, nested arrays as lists. */
    public static List<Object> valuesOf(Object array) {
        List<Object> out = new ArrayList<>();
        for (Object value : ((ShadowWritableNativeArray) Shadow.extract(array)).values) {
            out.add(value instanceof WritableNativeArray ? valuesOf(value) : value);
        }
        return out;
    }
}
