/*
 * Shows one image as a full-screen overlay on a tinted mask above an activity's content, and
 * reports taps on the image to a listener. show builds the image and attaches the overlay with
 * addContentView. dismiss detaches it from its parent again. While the overlay is shown, the mask
 * consumes the touches so the views beneath get none.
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
import android.widget.ImageView;

import com.ixvoro.russia.R;

import unnamed.ScreenUtil;

public class AdRecommendView extends FrameLayout {

    private Context context;
    private ImageView imageView;
    private AdClickListener listener;

    public AdRecommendView(Context context) {
        super(context);
        init(context);
    }

    public AdRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        Resources res = this.context.getResources();

        // Full screen mask
        setBackgroundColor(res.getColor(R.color.ad_bg_mask));

        // The listener is set on the overlay itself. Touches the image does not take land on the
        // mask and are consumed, which blocks the screen below.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == imageView) {
                    return v.onTouchEvent(event);
                } else {
                    return true;
                }
            }
        });
    }

    /**
     * Precondition: show has attached the overlay. Its parent is the activity's content container.
     */
    public void dismiss() {
        ViewGroup decorView = (ViewGroup)getParent();
        decorView.removeView(this);
    }

    public void show(Activity activity, int resId) {
        // Calling show again replaces the earlier image with the new resource.
        if (imageView != null) {
            removeView(imageView);
            imageView = null;
        }

        imageView = new ImageView(activity);
        imageView.setImageResource(resId);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // The image is full width less 10 dp on each side, with its height wrapped and centred
        // vertically.
        int margin = ScreenUtil.dpToPx(10);
        lp.setMargins(margin, 0, margin, 0);

        addView(imageView, lp);
        // The overlay is added as a full-size layer on top of the activity's existing content.
        activity.addContentView(this, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }

    public interface AdClickListener {
        void onAdClicked();
    }
}
