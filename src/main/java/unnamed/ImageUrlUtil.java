package unnamed;

import android.net.Uri;

public class ImageUrlUtil {

    /**
     * The content server scales an image to the width given in the w query parameter.
     */
    public static String getThumbnailUrl(String url, int width) {
        return Uri.parse(url).buildUpon().appendQueryParameter("w", String.valueOf(width)).build().toString();
    }
}
