package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the content server for the albums' version; the result is an Integer.
 */
public class AlbumVersionRequest extends Fetch {
    public AlbumVersionRequest(Context context, Listener listener, ErrorListener errorListener) {
        super(listener, errorListener);
    }

    @Override
    protected String path() {
        return "/albums/version";
    }

    @Override
    protected Object parse(String body) throws Exception {
        return new JSONObject(body).getInt("version");
    }
}
