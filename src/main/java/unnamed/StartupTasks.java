/*
 * Two startup steps share ringtoneDir(). The init task parses content.json into WallpaperData,
 * RingtoneCache and ringtoneConfig, and sets each ringtone's path to a file in that directory
 * whether or not the file has been copied yet. createFollowUpTask builds a thread that copies the
 * missing files from the assets into that directory, but it does not start the thread; the caller
 * has to.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ixvoro.model.Ringtone;
import com.ixvoro.model.Wallpaper;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The app's content is listed in the asset content.json: wallpapers on the content server (one
 * is also bundled) and ringtones bundled under assets/ringtones, which are copied to the app's
 * external storage so that MediaPlayer and the media store get a real file.
 */
public class StartupTasks {
    private static final String TAG = "StartupTasks";

    /** The content's ringtone list; null when it lists none, which hides the ringtones button. */
    public static Object ringtoneConfig;

    private static File ringtoneDir(Context context) {
        // Used both to build each ringtone's path and as the copy target, so the paths in
        // RingtoneCache match the copied files.
        return context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
    }

    /** Loads the content into WallpaperData and RingtoneCache, then posts AppStateEvent(1). */
    public static Runnable createInitTask(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from here on, from a missing asset to an entry that lacks a
                    // required key, skips the rest of the load, while fields assigned before it
                    // keep their new values.
                    JSONObject content = new JSONObject(readAsset(context, "content.json"));
                    String server = Fetch.serverUrl();

                    JSONArray list = content.getJSONArray("wallpapers");
                    ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        Wallpaper wallpaper = new Wallpaper();
                        wallpaper.title = item.getString("title");
                        wallpaper.url = server + item.getString("url");
                        wallpaper.previewUrl = server + item.getString("previewUrl");
                        // srcPath is optional and stays null when the key is absent.
                        wallpaper.srcPath = item.optString("srcPath", null);
                        wallpapers.add(wallpaper);
                    }
                    // Assigned only after the whole array has parsed, so one bad entry leaves the
                    // previous WallpaperData.wallpapers in place.
                    WallpaperData.wallpapers = wallpapers;

                    // optJSONArray gives null for a missing key; the loop condition then stops at
                    // once and leaves an empty list.
                    JSONArray tones = content.optJSONArray("ringtones");
                    ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
                    for (int i = 0; tones != null && i < tones.length(); i++) {
                        JSONObject item = tones.getJSONObject(i);
                        Ringtone ringtone = new Ringtone();
                        ringtone.title = item.getString("title");
                        ringtone.artist = item.getString("artist");
                        ringtone.album = item.getString("album");
                        // Only the file name comes from the JSON; for example, "bell.wav" becomes
                        // bell.wav inside the app's external Ringtones directory.
                        ringtone.path = new File(ringtoneDir(context), item.getString("file")).getPath();
                        ringtones.add(ringtone);
                    }
                    RingtoneCache.items = ringtones;
                    // An empty list leaves ringtoneConfig as it was, which is null on the first
                    // load.
                    if (!ringtones.isEmpty()) {
                        ringtoneConfig = tones;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "content.json not loaded", e);
                }
                // Posted after both success and failure, so anything that receives it may find the
                // lists empty or unset.
                EventBus.getDefault().post(new AppStateEvent(1));
            }
        };
    }

    /** Copies the bundled ringtones that are not in app storage yet; null when all are there. */
    public static Thread createFollowUpTask(final Context context) {
        // The check for missing files runs on the calling thread; only the copying runs on the
        // returned thread.
        final ArrayList<String> missing = new ArrayList<String>();
        try {
            for (String name : context.getAssets().list("ringtones")) {
                if (!new File(ringtoneDir(context), name).exists()) {
                    missing.add(name);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "assets/ringtones not listed", e);
        }
        if (missing.isEmpty()) {
            // Returns null instead of an idle thread, so the caller has to check for null before
            // calling start().
            return null;
        }
        return new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = ringtoneDir(context);
                // mkdirs does nothing when the directory already exists.
                dir.mkdirs();
                for (String name : missing) {
                    // A copy that fails part way leaves only the .tmp file, so the next run still
                    // finds the name missing, copies it again and overwrites the .tmp.
                    File tmp = new File(dir, name + ".tmp");
                    try {
                        InputStream in = context.getAssets().open("ringtones/" + name);
                        OutputStream out = new FileOutputStream(tmp);
                        copy(in, out);
                        out.close();
                        in.close();
                        // The file appears under its name only when it is whole.
                        tmp.renameTo(new File(dir, name));
                    } catch (IOException e) {
                        // A failed file is logged and the loop moves on to the next one.
                        Log.e(TAG, "ringtone " + name + " not copied", e);
                    }
                }
            }
        });
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Reads until the end of the stream; closing both streams is left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
