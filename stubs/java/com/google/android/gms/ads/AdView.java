// Stand-in for Google Play services Ads: a banner placeholder that keeps the banner's blank area and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        setMinimumHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    /** There is no ad server: the unit id names nothing to fetch. */
    public void setAdUnitId(String adUnitId) {
    }

    /** There is no ad server: the banner area stays blank. */
    public void loadAd(AdRequest request) {
    }

    /** Nothing was loaded, so there is nothing to free. */
    public void destroy() {
    }
}
