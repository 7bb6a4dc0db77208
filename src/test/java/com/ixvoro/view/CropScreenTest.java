/*
 * Checks where CropScreen puts the shown image and the crop frame in a 400 by 600 view for each
 * crop mode, using layout, setCropBitmap, setCropMode and synthetic drags.
 */
package com.ixvoro.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frame that WallpaperSettingsActivity.startCrop maps back to image pixels. */
@RunWith(RobolectricTestRunner.class)
public class CropScreenTest {

    /**
     * Down, move and up share one timestamp and start at (200, 300), so only the sideways offset
     * dx differs.
     */
    private static void drag(CropScreen view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200 + dx, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
    }

    @Test
    public void frameFollowsTheModes() {
        CropScreen view = new CropScreen(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 400, 600);
        // A 200 by 100 image is scaled by 400 / 200 = 2 to 400 by 200 and centred, so top = (600 -
        // 200) / 2 = 200.
        view.setCropBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals(new Rect(0, 200, 400, 400), view.getCurrentShowDstRect());
        assertEquals(2f, view.getShowScale(), 0f);
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The frame has the shown height, 200, and the screen's shape. On a 320 by 480 display, w
        // = round(133.3) = 133 and left = (400 - 133) / 2 = 133.
        int w = Math.round(200f * dm.widthPixels / dm.heightPixels);
        int left = (400 - w) / 2;

        // Fixed (default): screen-shaped, full height, centred, not movable.
        assertEquals(new Rect(left, 200, left + w, 400), view.getHandleRect());
        drag(view, 50);
        assertEquals(left, view.getHandleRect().left);

        // Normal: dragged sideways within the picture; fixed keeps that spot.
        view.setCropMode(1);
        drag(view, 30);
        assertEquals(left + 30, view.getHandleRect().left);
        // A drag of 1000 is clamped so the frame's right edge stops at the picture's edge, 400.
        drag(view, 1000);
        assertEquals(new Rect(400 - w, 200, 400, 400), view.getHandleRect());
        view.setCropMode(2);
        assertEquals(400 - w, view.getHandleRect().left);

        view.setCropMode(3);
        assertEquals(view.getCurrentShowDstRect(), view.getHandleRect());

        // Narrower than the screen's shape: the whole picture.
        view.setCropMode(2);
        // A 100 by 400 image scales by 600 / 400 = 1.5 to 150 by 600, centred at left (400 - 150)
        // / 2 = 125.
        view.setCropBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        assertEquals(new Rect(125, 0, 275, 600), view.getHandleRect());
    }
}
