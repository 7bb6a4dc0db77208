/*
 * Defines one HTTP GET to the content server, where a subclass supplies the path and the body
 * parser. send() starts a worker thread that joins serverUrl() and path(), downloads the body
 * through get() and parses it. It then posts one Runnable to the main looper: the response
 * listener gets the parsed object, or, if the work threw an Exception, the error listener gets the
 * path and a RequestError.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET to the content server. send() runs it on a new thread, parses the body there and hands
 * the result or the error to the listeners on the main thread.
 */
public abstract class Fetch {
    public interface Listener {
        void onResponse(Object result);
    }

    public interface ErrorListener {
        void onError(String action, RequestError error);
    }

    private Listener listener;
    private ErrorListener errorListener;

    protected Fetch(Listener listener, ErrorListener errorListener) {
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** The content server's address, without a trailing slash. */
    public static String serverUrl() {
        // The content.server system property is used when it is set; otherwise requests go to the
        // local default address.
        return System.getProperty("content.server", "http://127.0.0.1:8765");
    }

    /** The path and query after the server address, e.g. "/apps". */
    protected abstract String path();

    protected abstract Object parse(String body) throws Exception;

    public void send() {
        // The handler is built on the main looper, so the listeners run on the main thread
        // whichever thread calls send().
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // path() runs on the worker thread, and its value also goes to the error listener,
                // which then knows which path failed.
                final String action = path();
                Runnable delivery;
                try {
                    final Object result = parse(get(serverUrl() + action));
                    delivery = new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(result);
                        }
                    };
                } catch (final Exception e) {
                    delivery = new Runnable() {
                        @Override
                        public void run() {
                            if (errorListener != null) {
                                // The message is the exception's toString, so a 404 arrives as the
                                // exception class name followed by the "HTTP 404 for <url>" text
                                // built in get().
                                errorListener.onError(action, new RequestError(e.toString()));
                            }
                        }
                    };
                }
                handler.post(delivery);
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200, 204 included, fails here before any body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RequestError("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
