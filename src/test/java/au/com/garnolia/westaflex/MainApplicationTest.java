/*
 * Checks the MainApplication that Robolectric creates. Its theme must set windowNoTitle, its React
 * instance manager must list LibIzonePackage last, and a fully set-up MainActivity must return the
 * expected main component name.
 */
package au.com.garnolia.westaflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;

import au.com.garnolia.libizone.LibIzonePackage;

import com.facebook.react.ReactPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startsTheApplicationWithItsThemeAndPackagesAndTheMainComponent() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Asks the theme for just this one attribute; getBoolean falls back to false if the theme
        // does not set it.
        TypedArray theme = app.getTheme().obtainStyledAttributes(
                new int[] {androidx.appcompat.R.attr.windowNoTitle});
        assertTrue(theme.getBoolean(0, false));

        List<ReactPackage> packages = app.getReactNativeHost().getReactInstanceManager().getPackages();
        // Only the last position is checked, so the module's package must be added after all the
        // others.
        assertTrue(packages.get(packages.size() - 1) instanceof LibIzonePackage);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("WestaflexRN", activity.getMainComponentName());
    }
}
