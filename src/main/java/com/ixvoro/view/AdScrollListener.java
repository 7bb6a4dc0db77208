package com.ixvoro.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;

/**
 * Makes the view of each ad in the interstitial's scroller: its title and body on white.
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
        TextView title = new TextView(context);
        title.setText(ad.getAdTitle());
        view.addView(title);
        TextView body = new TextView(context);
        body.setText(ad.getAdBody());
        view.addView(body);
        ad.registerViewForInteraction(view);
        return view;
    }

    @Override
    public void destroyView(NativeAd ad, View view) {
        ad.unregisterView();
    }
}
