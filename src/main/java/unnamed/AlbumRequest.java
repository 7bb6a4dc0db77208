/*
 * Builds the albums page query and turns the server's JSON array into Album rows, one per array
 * element, in array order.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.ixvoro.model.Album;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of albums for a list key; the result is an ArrayList of Album, empty past the end.
 */
public class AlbumRequest extends Fetch {
    private String key;
    private int page;

    public AlbumRequest(Context context, String key, Listener listener, ErrorListener errorListener) {
        super(listener, errorListener);
        this.key = key;
    }

    public AlbumRequest setPage(int page) {
        this.page = page;
        return this;
    }

    @Override
    protected String path() {
        // Example: key "new art" and page 2 give /albums?key=new%20art&page=2. The page is 0
        // unless setPage was called.
        return "/albums?key=" + Uri.encode(key) + "&page=" + page;
    }

    @Override
    protected Object parse(String body) throws Exception {
        JSONArray array = new JSONArray(body);
        ArrayList albums = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Album album = new Album();
            // optString yields an empty string for a missing field, and type is left at 0, the
            // server album type.
            album.packageName = o.optString("packageName");
            album.cover = o.optString("cover");
            album.title = o.optString("title");
            album.time = o.optString("time");
            album.count = o.optString("count");
            albums.add(album);
        }
        return albums;
    }
}
