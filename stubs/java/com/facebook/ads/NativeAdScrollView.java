// Stand-in for the Facebook Audience Network SDK: a horizontal row of the manager's ads, one view each from the provider.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class NativeAdScrollView extends HorizontalScrollView {
    public interface AdViewProvider {
        View createView(NativeAd ad, int position);

        void destroyView(NativeAd ad, View view);
    }

    private final AdViewProvider provider;
    private final LinearLayout row;
    private final NativeAd[] ads;

    public NativeAdScrollView(Context context, NativeAdsManager manager, AdViewProvider provider) {
        super(context);
        this.provider = provider;
        row = new LinearLayout(context);
        addView(row);
        ads = new NativeAd[manager.getUniqueNativeAdCount()];
        for (int i = 0; i < ads.length; i++) {
            ads[i] = manager.nextNativeAd();
            row.addView(provider.createView(ads[i], i));
        }
    }

    /** The provider gets its views back when the row leaves the window. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < ads.length; i++) {
            provider.destroyView(ads[i], row.getChildAt(i));
        }
        row.removeAllViews();
    }
}
