/*
 * Plays device audio files through one static MediaPlayer, lists audio from MediaStore as JSON,
 * and reports loudness from a Visualizer attached to the player's audio session. shared creates
 * the single instance and the player on first use. The player, the visualizer, its session id and
 * the loaded URL are static, so every caller sees the same playback state.
 */
package au.com.garnolia.libizone;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONArray;

public class NativeLocalMusic {

    private final ReactApplicationContext reactContext;
    /**
     * Static so the last loaded source is shared; it stays empty until the first successful load.
     */
    private static String url = "";
    private static int shared_session;
    /**
     * Tied to the session id stored beside it, and the two are replaced together.
     */
    private static Visualizer shared_visualizer;
    private static NativeLocalMusic shared_instance= null;
    public static MediaPlayer player;

    public NativeLocalMusic(ReactApplicationContext ctx) {
        reactContext = ctx;
    }

    /**
     * Keeps an existing visualizer for the same session; otherwise releases the old one and tries
     * to create a new one. On failure the field stays null, which makes getDB return "0".
     */
    private void getVisualizer(int session)
    {
        if ((NativeLocalMusic.shared_visualizer != null) && (session == NativeLocalMusic.shared_session)) {
            return;
        }

        if (session != NativeLocalMusic.shared_session) {
            if (NativeLocalMusic.shared_visualizer != null) {
                NativeLocalMusic.shared_visualizer.release();
                NativeLocalMusic.shared_visualizer = null;
            }
        }
        try {
            NativeLocalMusic.shared_visualizer = new Visualizer(session);
            NativeLocalMusic.shared_session = session;
        } catch (IllegalArgumentException e) {
            Log.e("get music db","getVisualizer() Visualizer not found exception: "+e);
        } catch (UnsupportedOperationException e) {
            Log.e("get music db","getVisualizer() Effect library not loaded exception: "+e);
        }
    }
    
    /**
     * Only the first call creates the instance and the player; later calls ignore rc. Synchronised
     * so concurrent first calls create a single player.
     */
    public static synchronized NativeLocalMusic shared(final ReactApplicationContext rc) {
        try {
            if (NativeLocalMusic.shared_instance == null) {
                NativeLocalMusic.shared_instance = new NativeLocalMusic(rc);
                player = new MediaPlayer();
            }
        } catch (Exception e) {
        }
        return NativeLocalMusic.shared_instance;
    }


    /**
     * Returns "0" when nothing is playing or when measuring fails.
     */
    public String getDB() {
        String db="0";
        if (!player.isPlaying()) {
            return db;
        }
        try{
            Visualizer.MeasurementPeakRms measurement = new Visualizer.MeasurementPeakRms();
            // Blocks the calling thread for 100 ms before taking the reading.
            Thread.sleep(100);
            shared_visualizer.getMeasurementPeakRms(measurement);
            db = String.valueOf(Math.round(Math.abs((measurement.mRms +1)/ (measurement.mPeak+1)*0.3)) );
            // Integer arithmetic throughout the divisions: with mRms -1001 and mPeak -101, the
            // ratio is 1000/100 = 10 and sqrt(abs(10000/-1000)) is about 3.162, giving "32". If
            // mPeak or mRms is -1, the division by zero is caught and "0" is returned.
            db = String.valueOf(Math.round(Math.abs((measurement.mRms +1)/ (measurement.mPeak+1))*Math.sqrt(Math.abs(10000/(measurement.mRms +1)))));
        }catch (Exception e) {
            Log.d("get DB",e.toString());
        }
        return db;
    }
    /**
     * Returns a JSON array of rows: [index, path, title, artist, album, art, seconds], with art
     * always empty.
     */
    public String getList() {
        JSONArray jArray = new JSONArray();
        JSONArray array = new JSONArray();
        // Row 0 is a placeholder holding one empty string, so real tracks start at row 1 with
        // index "0".
        array.put("");
        jArray.put(array);
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        try{
            // Requires a current activity; without one the exception is logged and only the
            // placeholder row is returned.
            final Cursor cursor = reactContext.getCurrentActivity().getContentResolver().query(uri, columns, null, null, null);
            if (cursor != null) {
                int count = 0;
                while (cursor.moveToNext()) {
                    JSONArray obj = new JSONArray();
                    String data;
                    String title;
                    String album;
                    String artist;
                    String art = "";
                    String len = "";
                    data = cursor.getString(0);
                    title = cursor.getString(1);
                    album = cursor.getString(2);
                    artist = cursor.getString(3);
                    int length = cursor.getInt(4);
                    // DURATION is in milliseconds and integer division truncates, so 215999
                    // becomes "215".
                    len = String.valueOf(length / 1000);
                    obj.put(String.valueOf(count));
                    obj.put(data);
                    obj.put(title);
                    // Artist comes before album, unlike the query's column order.
                    obj.put(artist);
                    obj.put(album);
                    obj.put(art);
                    obj.put(len);
                    jArray.put(obj);
                    count++;
                }
                cursor.close();
            }
            
        } catch (Exception e) {
             Log.d("get local music",e.toString());
        }
        return jArray.toString();
    }

    public String getPlayingUrl() {
        return url;
    }
        
    public void pauseLocal() {
        try{
            player.pause();
        }catch (Exception e) {
            Log.d("pause local music",e.toString());
        }
    }    
    public void playLocal(String u) {
        // The literal "Pause" is ignored entirely.
        if ("Pause".equals(u)) return;
        try{
            // Only a different URL reloads the player; the same URL simply resumes through start.
            if (!url.equals(u)) {
                player.stop();
                player.reset();
                if (shared_visualizer != null) {
                    shared_visualizer.release();
                    shared_visualizer = null;
                }
                player.setDataSource(reactContext,Uri.parse(u));  
                // prepare is synchronous, so this call blocks until the source is ready.
                player.prepare();
                getVisualizer(player.getAudioSessionId());
                if (shared_visualizer != null) {
                    shared_visualizer.setEnabled(true);
                    shared_visualizer.setMeasurementMode(Visualizer.MEASUREMENT_MODE_PEAK_RMS);
                }
                // Recorded only after a successful prepare, so a failed load keeps the old URL and
                // the same URL is retried in full next time.
                url = u;
            }
            player.start();
        }catch (Exception e) {
            Log.d("play local music",e.toString());
        }
        
    }

}
