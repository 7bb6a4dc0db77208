/*
 * Lays out a picture scaled to fit and centred, with a crop frame over it; callers read both back
 * through the rect getters along with the show scale. layoutRects recomputes both rects whenever
 * the picture, the mode, the view size or the frame offset changes. Touches move the frame's
 * offset only in mode 1, and drawing dims the shown picture on either side of the frame.
 */
package com.ixvoro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture fitted and centred in the view with a crop frame over it. Modes: 1 the frame
 * has the screen's aspect ratio and the full shown height and can be dragged sideways, 2 the same
 * frame held where it is, 3 the frame covers the whole picture.
 */
public class CropScreen extends View {
    private Bitmap bitmap;
    private int cropMode = 2;
    private float showScale;
    /** The frame's left edge inside the shown picture; -1 centres it. */
    private int handleX = -1;
    private float lastTouchX;
    private final Rect dstRect = new Rect();
    private final Rect handleRect = new Rect();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();

    public CropScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xffffffff);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        handleX = -1;
        layoutRects();
    }

    public void setCropMode(int mode) {
        cropMode = mode;
        layoutRects();
    }

    public Rect getCurrentShowDstRect() {
        return new Rect(dstRect);
    }

    public Rect getHandleRect() {
        return new Rect(handleRect);
    }

    public float getShowScale() {
        return showScale;
    }

    /**
     * Example: a 1080x1920 view and a 2000x1000 picture give showScale min(0.54, 1.92) = 0.54 and
     * a 1080x540 shown picture at top 690. On a 1080x1920 screen the frame is round(540*1080/1920)
     * = 304 wide, centred at handleX 388.
     */
    private void layoutRects() {
        dstRect.setEmpty();
        handleRect.setEmpty();
        showScale = 0;
        // Without a picture, or before the view is measured, the rects stay empty and the scale
        // stays 0, which onDraw treats as nothing to draw.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            showScale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            int w = Math.round(bitmap.getWidth() * showScale);
            int h = Math.round(bitmap.getHeight() * showScale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            dstRect.set(left, top, left + w, top + h);
            if (cropMode == 3) {
                handleRect.set(dstRect);
            } else {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int hw = Math.min(w, Math.round(dstRect.height() * (float) dm.widthPixels / dm.heightPixels));
                if (handleX < 0) {
                    handleX = (w - hw) / 2;
                }
                // Clamped so an offset kept from a wider picture or another mode does not push the
                // frame past the right edge; the frame is never wider than the shown picture.
                handleX = Math.min(handleX, w - hw);
                handleRect.set(dstRect.left + handleX, dstRect.top, dstRect.left + handleX + hw, dstRect.bottom);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size re-centres the frame, since the old offset was measured at the old scale.
        handleX = -1;
        layoutRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropMode != 1 || bitmap == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The rounded step is added to lastTouchX instead of resetting it to the touch point,
            // so moves smaller than a pixel add up over several events instead of being lost.
            int dx = Math.round(event.getX() - lastTouchX);
            lastTouchX += dx;
            handleX = Math.max(0, Math.min(handleX + dx, dstRect.width() - handleRect.width()));
            layoutRects();
        } else {
            // Any other action, including the down that starts a drag, only records the position.
            // Returning true keeps the move events coming.
            lastTouchX = event.getX();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || dstRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, dstRect, null);
        // In mode 3 both dimmed strips have zero width, because the frame equals the shown
        // picture.
        canvas.drawRect(dstRect.left, dstRect.top, handleRect.left, dstRect.bottom, dimPaint);
        canvas.drawRect(handleRect.right, dstRect.top, dstRect.right, dstRect.bottom, dimPaint);
        canvas.drawRect(handleRect, framePaint);
    }
}
