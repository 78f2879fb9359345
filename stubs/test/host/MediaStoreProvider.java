/*
 * Keeps inserted ContentValues in a list and answers every query with all of them, in the
 * projection's columns.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's MediaStore, whose media are the host's: holds the rows a run inserts
 * and answers a query with the columns it asks for.
 */
public class MediaStoreProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    /** Makes the stand-in the device's media store, holding one track. */
    public static void holdTrack(Context context, String path, String title, String album,
                                 String artist, int milliseconds) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues track = new ContentValues();
        track.put(MediaStore.Audio.Media.DATA, path);
        track.put(MediaStore.Audio.Media.TITLE, title);
        track.put(MediaStore.Audio.Media.ALBUM, album);
        track.put(MediaStore.Audio.Media.ARTIST, artist);
        track.put(MediaStore.Audio.Media.DURATION, milliseconds);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Ignores selection, selectionArgs and sortOrder and returns every row in insertion order,
     * unlike Android's MediaStore, which filters and sorts.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Changes no rows and reports 0, here and in update, unlike Android's MediaStore, which
     * deletes or updates matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
