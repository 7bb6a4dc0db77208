/*
 * Builds one ad page per call for the interstitial's scroller and undoes that page's ad binding
 * when the scroller drops it. Each page is a white vertical layout holding a close image aligned
 * right, then the ad's title, then its body.
 */
package com.ixvoro.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;

/**
 * Makes the view of each ad in the interstitial's scroller: a close button, the ad's title and
 * body. The close button dismisses the interstitial, which otherwise blocks the screen.
 */
public class AdScrollListener implements NativeAdScrollView.AdViewProvider {
    private Context context;

    public AdScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public View createView(NativeAd ad, int position) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks up the close view's ancestors until it reaches the AdScrollView hosting
                // the page. The page must therefore sit inside one, because the loop has no other
                // stop.
                ViewParent parent = v.getParent();
                while (!(parent instanceof AdScrollView)) {
                    parent = parent.getParent();
                }
                ((AdScrollView) parent).dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        view.addView(close, lp);
        TextView title = new TextView(context);
        title.setText(ad.getAdTitle());
        view.addView(title);
        TextView body = new TextView(context);
        body.setText(ad.getAdBody());
        view.addView(body);
        // Registers the whole page with the ad so the SDK can track it and handle taps on it;
        // destroyView undoes this.
        ad.registerViewForInteraction(view);
        return view;
    }

    @Override
    public void destroyView(NativeAd ad, View view) {
        // Releases the binding made in createView so the ad can be registered with another view.
        ad.unregisterView();
    }
}
