// Stand-in for the Facebook Audience Network SDK: the view for an ad's cover (house ads have none).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** House ads have no cover, so the view stays empty. */
    public void setNativeAd(NativeAd ad) {
    }
}
