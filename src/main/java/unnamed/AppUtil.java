package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class AppUtil {
    /** Picasso holds targets weakly: these are kept until their load ends. */
    private static final Set targets = new HashSet();

    /** Loads the image through Picasso and hands the bitmap or the failure to the listener. */
    public static void loadImage(Context context, final String url, final ImageLoader.Listener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                listener.onLoaded(url, bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
                listener.onFailed(url);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.with(context).load(url).into(target);
    }

    /** Opens the recommended app when installed, else its store page. */
    public static void openApp(Context context, AppItem item, String tab, String pkg, boolean flag) {
        IntentUtil.launchOrInstall(context, item.getPackageName());
    }

    /** Records that the item was shown on the tab of this app; the record is a log line. */
    public static void reportShown(Context context, AppItem item, String tab, String pkg) {
        Log.i("AppUtil", "shown " + item.getPackageName() + " tab " + tab + " in " + pkg);
    }
}
