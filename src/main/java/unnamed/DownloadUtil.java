/*
 * Maps a wallpaper url to a file in the app's external pictures folder and downloads into it with
 * an AsyncTask that reports progress to a ProcessButton. start runs a task, cancel stops it and
 * resets the button at once, and getDownloadedPath tells whether the file is already there.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ixvoro.view.ProcessButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a wallpaper to the file that localPath names for its url. DownloadService writes the
 * same files, so a wallpaper fetched by either is found by both.
 */
public class DownloadUtil {

    /**
     * The file is named by the url's last path segment: a url ending in /walls/sea.jpg maps to
     * sea.jpg in that folder. Two urls ending in the same name therefore share one file.
     */
    public static String localPath(Context context, String url) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(dir, Uri.parse(url).getLastPathSegment()).getPath();
    }

    public static String getDownloadedPath(Context context, String url) {
        String path = localPath(context, url);
        // Null means not downloaded yet or still in progress, since a running download writes to
        // the .tmp file instead.
        return new File(path).exists() ? path : null;
    }

    public static void start(DownloadTask task) {
        // Its own pool, so a cancelled task still blocked on a read does not hold up the next one.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void cancel(DownloadTask task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled()) {
            task.cancel(true);
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the button is
            // reset here to its normal state and enabled.
            task.reset(false);
        }
    }

    /**
     * Fetches into a temporary file and renames it when complete, so a broken transfer never
     * counts as downloaded. The button shows progress and is disabled while the task runs.
     */
    public static class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        private Context context;
        /**
         * Held weakly so a running download does not keep the button, and with it its screen,
         * alive.
         */
        private WeakReference<ProcessButton> buttonRef;
        private String url;

        public DownloadTask(Activity activity, ProcessButton button, String url) {
            this.context = activity.getApplicationContext();
            this.buttonRef = new WeakReference<ProcessButton>(button);
            this.url = url;
        }

        private void reset(boolean complete) {
            ProcessButton button = buttonRef.get();
            if (button != null) {
                button.setProgress(complete ? button.getMaxProgress() : button.getMinProgress());
                button.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            ProcessButton button = buttonRef.get();
            if (button != null) {
                button.setEnabled(false);
                // Progress 1 shows the downloading text and takes the button out of its normal
                // state before the first bytes arrive.
                button.setProgress(1);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File file = new File(localPath(context, url));
            File tmp = new File(file.getPath() + ".tmp");
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // This is -1 when the server gives no length; then no progress is published and
                // the button stays at 1 until the end.
                int length = conn.getContentLength();
                file.getParentFile().mkdirs();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            return false;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // 100 is shown only once the file is in place.
                        if (length > 0) {
                            // Example: 250 of 1000 bytes gives 25, and a first chunk under 1%
                            // still shows 1.
                            publishProgress((int) Math.max(1, Math.min(99, done * 100 / length)));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return tmp.renameTo(file);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // Removes a partial file after a failure or cancel; after a successful rename no
                // file is left at this path.
                tmp.delete();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            ProcessButton button = buttonRef.get();
            if (button != null) {
                button.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // True sets the button to complete and false sets it back to normal; both enable it
            // again.
            reset(result);
        }
    }
}
