/*
 * A download-style button whose look is chosen by setProgress: the min, in-between and max ranges
 * each set their own text and background. onDraw paints a partial fill under the text only in the
 * in-between range. Colours, corner radius and the two texts come from XML attributes with
 * built-in defaults, and the original text is kept for the min state.
 */
package com.ixvoro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixvoro.Styleables;
import com.ixvoro.russia.R;

/**
 * A button that shows progress from 0 to 100: at 0 its normal text and background, in between a
 * filled part over the normal background with the progress text, at 100 the complete text and
 * colour.
 */
public class ProcessButton extends Button {
    private int progress;
    private float cornerRadius;
    private int colorProgress;
    private int colorComplete;
    private CharSequence normalText;
    private CharSequence progressText;
    private CharSequence completeText;
    private Drawable normalDrawable;
    private GradientDrawable progressDrawable;

    public ProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Attrs.ProcessButton);
        int colorNormal = a.getColor(Styleables.Attrs.ProcessButton_pb_colorNormal, 0xff0099cc);
        int colorPressed = a.getColor(Styleables.Attrs.ProcessButton_pb_colorPressed, 0xff007399);
        colorProgress = a.getColor(Styleables.Attrs.ProcessButton_pb_colorProgress, 0xff33b5e5);
        colorComplete = a.getColor(Styleables.Attrs.ProcessButton_pb_colorComplete, 0xff669900);
        cornerRadius = a.getDimension(Styleables.Attrs.ProcessButton_pb_cornerRadius, 0);
        progressText = a.getText(Styleables.Attrs.ProcessButton_pb_textProgress);
        completeText = a.getText(Styleables.Attrs.ProcessButton_pb_textComplete);
        a.recycle();
        // Texts left unset in XML fall back to the app's downloading and set strings.
        if (progressText == null) {
            progressText = context.getText(R.string.downloading_text);
        }
        if (completeText == null) {
            completeText = context.getText(R.string.set);
        }
        // Captured once at construction, so the text shown at progress 0 is the XML text even
        // after the progress states have replaced it.
        normalText = getText();
        // Pressed is added first because a state list picks its first matching entry, and the
        // empty set matches any state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, shape(colorPressed));
        states.addState(new int[] {}, shape(colorNormal));
        normalDrawable = states;
        progressDrawable = shape(colorProgress);
        setBackgroundCompat(normalDrawable);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public int getMinProgress() {
        return 0;
    }

    public int getMaxProgress() {
        return 100;
    }

    /**
     * Values at or below 0 count as not started and values at or above 100 as complete, so
     * out-of-range input is clamped in effect; for example, 150 shows the complete text and
     * colour.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progress <= getMinProgress()) {
            setText(normalText);
            setBackgroundCompat(normalDrawable);
        } else if (progress >= getMaxProgress()) {
            setText(completeText);
            // A new shape is made on each call, in the complete colour with the same corner
            // radius.
            setBackgroundCompat(shape(colorComplete));
        } else {
            setText(progressText);
            setBackgroundCompat(normalDrawable);
        }
        invalidate();
    }

    public void setNormalDrawable(int resId) {
        // Takes effect on the next setProgress at or below 0 or in between, not on the background
        // shown now.
        normalDrawable = getResources().getDrawable(resId);
    }

    public void setBackgroundCompat(int resId) {
        setBackgroundCompat(getResources().getDrawable(resId));
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > getMinProgress() && progress < getMaxProgress()) {
            // The fill grows from the left edge; for a 200 px wide button at progress 40 it spans
            // 200*40/100 = 80 px. It is drawn before super.onDraw so the text stays on top.
            progressDrawable.setBounds(0, 0, getWidth() * progress / getMaxProgress(), getHeight());
            progressDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
