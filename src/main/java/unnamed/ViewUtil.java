/*
 * Removes a global-layout listener from a view's tree observer, choosing the removal method by the
 * running API level.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtil {

    /** removeOnGlobalLayoutListener came with API 16; older systems have removeGlobalOnLayoutListener. */
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // JELLY_BEAN is API 16, so the deprecated name runs only on systems below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }
}
