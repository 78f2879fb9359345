package a.f.e;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Permission check.
 */
public final class a_2 {
    private a_2() {
    }

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
