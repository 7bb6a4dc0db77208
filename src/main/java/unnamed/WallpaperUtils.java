package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes and crops a wallpaper that is either a bundled asset (srcPath, a file:///android_asset/
 * uri) or a downloaded file (downloadPath). A non-empty srcPath wins.
 */
public class WallpaperUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private static InputStream open(Context context, String srcPath, String downloadPath) throws IOException {
        if (TextUtils.isEmpty(srcPath)) {
            return new FileInputStream(downloadPath);
        }
        return context.getAssets().open(srcPath.substring(ASSET_PREFIX.length()));
    }

    private static Bitmap decode(Context context, String srcPath, String downloadPath,
            BitmapFactory.Options opts) throws IOException {
        InputStream in = open(context, srcPath, downloadPath);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /**
     * Decodes with the largest power-of-two inSampleSize that keeps the image at least as big as
     * the bounds; opts.inSampleSize keeps the factor for the caller.
     */
    public static Bitmap decodeSampledBitmap(Context context, String srcPath, String downloadPath,
            Rect bounds, BitmapFactory.Options opts) throws IOException {
        opts.inJustDecodeBounds = true;
        decode(context, srcPath, downloadPath, opts);
        int sampleSize = 1;
        if (bounds.width() > 0 && bounds.height() > 0) {
            while (opts.outWidth / (sampleSize * 2) >= bounds.width()
                    && opts.outHeight / (sampleSize * 2) >= bounds.height()) {
                sampleSize *= 2;
            }
        }
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        return decode(context, srcPath, downloadPath, opts);
    }

    /**
     * The size of an image in the assets, or (-1, -1) when it cannot be read.
     */
    public static Point getAssetImageSize(Context context, String assetName) {
        return getSize(context, ASSET_PREFIX + assetName, null);
    }

    /**
     * The size of an image file, or (-1, -1) when it cannot be read.
     */
    public static Point getImageSize(String path) {
        return getSize(null, null, path);
    }

    private static Point getSize(Context context, String srcPath, String downloadPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try {
            decode(context, srcPath, downloadPath, opts);
        } catch (IOException e) {
            return new Point(-1, -1);
        }
        return new Point(opts.outWidth, opts.outHeight);
    }

    /**
     * Cuts the crop rectangle (image pixels) out of the full image, scales it to the target size
     * when scaleToFit is set, and makes it the wallpaper.
     */
    public static Boolean cropAndSetWallpaper(Context context, String srcPath, String downloadPath,
            RectF crop, int targetWidth, int targetHeight, boolean scaleToFit) {
        try {
            BitmapRegionDecoder decoder;
            InputStream in = open(context, srcPath, downloadPath);
            try {
                decoder = BitmapRegionDecoder.newInstance(in, false);
            } finally {
                in.close();
            }
            Rect rect = new Rect();
            crop.round(rect);
            rect.intersect(0, 0, decoder.getWidth(), decoder.getHeight());
            Bitmap bitmap = decoder.decodeRegion(rect, null);
            decoder.recycle();
            if (bitmap == null) {
                return false;
            }
            if (scaleToFit && (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                bitmap.recycle();
                bitmap = scaled;
            }
            WallpaperManager.getInstance(context).setBitmap(bitmap);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
