/*
 * Uses the same overlay scheme as AdRecommendView, but hosts a Facebook Audience Network
 * NativeAdScrollView filled from the given NativeAdsManager. show builds the scroll view and
 * attaches the mask to the activity, dismiss detaches it, and in between the mask consumes the
 * touches so the screen below is blocked.
 */
package com.ixvoro.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvoro.russia.R;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdsManager;

public class AdScrollView extends FrameLayout {

    private Context context;
    private NativeAdScrollView scrollView;

    public AdScrollView(Context context) {
        super(context);
        init(context);
    }

    public AdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        Resources res = this.context.getResources();

        // Full screen mask
        setBackgroundColor(res.getColor(R.color.ad_bg_mask));

        // Set on the overlay itself, so touches that reach the mask instead of the ad scroller are
        // consumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == scrollView) {
                    return v.onTouchEvent(event);
                } else {
                    return true;
                }
            }
        });
    }

    public void dismiss() {
        ViewGroup decorView = (ViewGroup)getParent();
        decorView.removeView(this);
    }

    public void show(Activity activity, NativeAdsManager nativeAdsManager) {
        // Calling show again swaps in a new scroller built from the given manager.
        if (scrollView != null) {
            removeView(scrollView);
            scrollView = null;
        }

        scrollView = new NativeAdScrollView(activity, nativeAdsManager, new AdScrollListener(context));
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(scrollView, lp);

        activity.addContentView(this, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
