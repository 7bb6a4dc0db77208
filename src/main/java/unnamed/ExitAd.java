package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.ixvoro.activity.ExitAdActivity;

/**
 * A native ad shown full screen by ExitAdActivity as the app is left.
 */
public class ExitAd {
    private NativeAd nativeAd;

    public ExitAd(Context context, String placementId) {
        nativeAd = new NativeAd(context, placementId);
    }

    public void load() {
        nativeAd.loadAd();
    }

    public boolean isLoaded() {
        return nativeAd.isAdLoaded();
    }

    /** Hands the ad to ExitAdActivity and opens it. */
    public void show(Activity activity, ExitAd ad) {
        ExitAdActivity.exitAd = ad;
        activity.startActivity(new Intent(activity, ExitAdActivity.class));
    }

    /** Adds the ad's title, body and call to action to the container. */
    public void showIn(FrameLayout container) {
        Context context = container.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(nativeAd.getAdTitle());
        layout.addView(title);
        TextView body = new TextView(context);
        body.setText(nativeAd.getAdBody());
        layout.addView(body);
        Button action = new Button(context);
        action.setText(nativeAd.getAdCallToAction());
        layout.addView(action);
        container.addView(layout);
        nativeAd.registerViewForInteraction(action);
    }

    public void destroy() {
        nativeAd.destroy();
    }
}
