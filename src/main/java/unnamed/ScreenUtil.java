package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * The size of one of n + 1 images side by side across the screen width. ratio is width to
     * height, so 2 gives an image half as high as it is wide.
     */
    public static int[] getItemSize(Context context, float ratio, int n) {
        int width = context.getResources().getDisplayMetrics().widthPixels / (n + 1);
        return new int[] {width, (int) (width / ratio)};
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
