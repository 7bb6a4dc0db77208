package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixvoro.view.AdScrollView;

public class AdUtil {
    /** Dismisses an interstitial overlay still shown on the activity, so a new one can be shown. */
    public static void prepareAd(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof AdScrollView) {
                ((AdScrollView) content.getChildAt(i)).dismiss();
            }
        }
    }
}
