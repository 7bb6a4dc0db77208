/*
 * Shows an image, either an asset URI or a downloaded file, in a CropScreen so the user can pick a
 * crop mode and region, then runs WallpaperUtils.cropAndSetWallpaper on a background CropTask.
 * After the first layout, a sampled preview bitmap is decoded and its sample size is remembered.
 * The footer button shows a non-cancelable progress dialog, calls startCrop and starts a
 * TimeoutThread. The task result and the timeout both arrive as messages on ActivityHandler, which
 * calls handleResult on the main thread to dismiss the dialog and then either finish with
 * RESULT_OK or show a failure toast. The chosen mode is saved on pause and restored on resume.
 */
package com.ixvoro.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvoro.russia.R;
import com.ixvoro.view.CropScreen;
import com.ixvoro.view.ProcessButton;

import java.lang.ref.WeakReference;

import unnamed.ScreenUtil;
import unnamed.Prefs;
import unnamed.ViewUtil;
import unnamed.WallpaperUtils;

public class WallpaperSettingsActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final int MSG_DECODE_BITMAP = 200;
    private static final int MSG_TIMEOUT = 201;
    private static final int MSG_CROP_FINISH = 202;

    /**
     * These values are persisted through Prefs and used as indexes into radioButtonIds in
     * onResume, so their order must match that array's order.
     */
    private static final int CROP_MODE_NORMAL = 0;
    private static final int CROP_MODE_FIXED = 1;
    private static final int CROP_MODE_NOT = 2;
    private static final int CROP_MODE_SCROLLABLE = 3;

    private CropScreen cropScreen;
	private ProgressDialog progressDialog;
    
	private String srcPath;
	private String downloadPath;
	
	private RadioGroup modeGroup;
	/**
	 * Indexed by cropMode in onResume, so entry i must be the button for crop mode i (0 to 3).
	 */
	private final static int radioButtonIds[] = new int[] {
	    R.id.rb_wp_settings_normal, R.id.rb_wp_settings_fixed, R.id.rb_wp_settings_not_crop, R.id.rb_wp_settings_scrollable
	};
	private int cropMode = CROP_MODE_FIXED;

	/**
	 * The inSampleSize used for the preview decode. startCrop multiplies view-derived coordinates
	 * by it to map them back to full-image pixels, and it stays 1 if the preview decode fails.
	 */
	private int sampleSize = 1;
	
	private ActivityHandler handler;
    private TimeoutThread timeoutThread;
    /**
     * Set only from a CropTask result in handleResult. A timeout leaves whatever value it already
     * had, which is false after onCreate.
     */
    private boolean cropSucceeded;

    /**
     * Becomes a no-op once onDestroy nulls handler, so messages posted after destruction are
     * dropped.
     */
    private void postMessage(int what) {
        if (handler != null) handler.sendEmptyMessage(what);
    }
    
    /**
     * Runs on the main thread through ActivityHandler, with result taken from Message.obj.
     */
    private void handleResult(int what, Object result) {
        switch (what) {
            case MSG_DECODE_BITMAP:
                if (timeoutThread != null && !timeoutThread.isInterrupted()) {
                    timeoutThread.interrupt();
                    timeoutThread = null;
                }
                // Reset before reading, so a message with no Boolean object (as posted by
                // startCrop when the image size is unknown) counts as a failure.
                this.cropSucceeded = false;
                if (result instanceof Boolean) {
                    this.cropSucceeded = (Boolean)result;
                }
                dismissProgress();
                showCropResult();
                break;
            // The result shown here is the existing cropSucceeded value, and a CropTask still
            // running will later post its own MSG_DECODE_BITMAP.
            case MSG_TIMEOUT:
                // The finished thread cannot be started again
                timeoutThread = null;
                dismissProgress();
                showCropResult();
                break;
            case MSG_CROP_FINISH:
                dismissProgress();
                break;
        }
    }
    
    /**
     * Sleeps 10 seconds and then posts MSG_TIMEOUT. An interrupt during the sleep throws an
     * exception that is caught, so no message is sent. The weak reference keeps the sleeping
     * thread from holding the activity alive.
     */
    private static class TimeoutThread extends Thread {
        long sleepMillis = 10000L;
        private WeakReference<WallpaperSettingsActivity> wallpaperSettingsActivityRef;

        public TimeoutThread(WallpaperSettingsActivity activity) {
            this.wallpaperSettingsActivityRef = new WeakReference<WallpaperSettingsActivity>(activity);
        }

        @Override
        public void run() {
            try {
                Thread.sleep(this.sleepMillis);
                WallpaperSettingsActivity activity = wallpaperSettingsActivityRef.get();
                if (activity != null) {
                    activity.postMessage(MSG_TIMEOUT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Built in onCreate on the main thread, so handleMessage runs on the main looper. It holds the
     * activity only weakly and ignores messages once the activity is collected.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<WallpaperSettingsActivity> wallpaperSettingsActivityRef;

        public ActivityHandler(WallpaperSettingsActivity activity) {
            this.wallpaperSettingsActivityRef = new WeakReference<WallpaperSettingsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WallpaperSettingsActivity activity = wallpaperSettingsActivityRef.get();
            if (activity != null) {
                activity.handleResult(msg.what, msg.obj);
            }
        }
    };
	
    /**
     * The anonymous subclass forwards the task result as MSG_DECODE_BITMAP. It reads the handler
     * field when posting, so a result that arrives after onDestroy is dropped.
     */
    private void startDecodeTask(final Context context, RectF cropRect, int targetWidth, int targetHeight, boolean scaleToFit) {
        new CropTask(context, srcPath, downloadPath, cropRect, targetWidth, targetHeight, scaleToFit) {
            protected void handleDecodeResult(Boolean result) {
                Message msg = Message.obtain();
                msg.what = MSG_DECODE_BITMAP;
                msg.obj = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                handleDecodeResult(result);
            }
        }.execute();
    }

	/**
	 * Decoding waits for layout so cropScreen has a real width and height to size the sampled
	 * bitmap against. The listener removes itself after the first call, so the decode happens
	 * once.
	 */
	private void setupCropLayoutListener() {
		cropScreen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = WallpaperUtils.decodeSampledBitmap(
                        getApplicationContext(), srcPath, 
                        downloadPath, new Rect(0, 0, cropScreen.getWidth(), cropScreen.getHeight()), 
                        options
                    );
                    // decodeSampledBitmap fills options.inSampleSize. For example, a value of 4
                    // means the preview is a quarter of the image's width and height.
                    sampleSize = options.inSampleSize;
                    cropScreen.setCropBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ViewUtil.removeOnGlobalLayoutListener(cropScreen, this);
            }
        });
	}
	
	/**
	 * On failure the activity stays open so the user can press the button again.
	 */
	private void showCropResult() {
	    if (this.cropSucceeded) {
	        setResult(RESULT_OK);
	        finish();
	    } else {
	        Toast.makeText(getApplicationContext(), getString(R.string.wp_settings_failed), Toast.LENGTH_SHORT).show();
	    }
	}
	
	private void dismissProgress() {
	    // The isFinishing and isDestroyed checks avoid dismissing a dialog whose window is already
	    // gone.
	    if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
	        progressDialog.dismiss();
	    }
	}
	
	private Point getTargetSize() {
	    Point size = null;
	    if (!TextUtils.isEmpty(srcPath)) {
	        size = WallpaperUtils.getAssetImageSize(this, srcPath.substring("file:///android_asset/".length()));
	    } else {
	        size = WallpaperUtils.getImageSize(downloadPath);
	    }
	    return size;
	}
    
	/**
	 * crop true maps the handle rectangle from view coordinates to image pixels. crop false sends
	 * the whole image.
	 */
	public void startCrop(boolean crop) {
	    boolean startSucceeded = true;
        if (cropScreen != null) {
            if (crop) {
                Rect dstRect = cropScreen.getCurrentShowDstRect();
                Rect rect = cropScreen.getHandleRect();
                float cropScale = cropScreen.getShowScale();
                // Offsets and sizes are kept even
                int x = Math.round((rect.left - dstRect.left) / cropScale);
                if (x%2 != 0) {
                    x -= 1;
                }
                int width = Math.round(rect.width() / cropScale);
                if (width%2 != 0) {
                    width += 1;
                }
                int height = Math.round(rect.height() / cropScale);
                if (height%2 != 0) {
                    height += 1;
                }
                // The top is always 0, so only the handle's height is used and not its vertical
                // offset. Example: x=100, width=540, sampleSize 2 gives left 200 and right 1280.
                Rect cropRect = new Rect(x*sampleSize, 0, (x+width)*sampleSize, height*sampleSize);
                Point targetSize = getTargetSize();
                // The crop is clamped to the image: right is capped at the image width and the
                // height at the image height. A non-positive image size fails the crop at once.
                if (targetSize.x > 0 && targetSize.y > 0) {
                    if (cropRect.right > targetSize.x) {
                        cropRect.right = targetSize.x;
                    }
                    if (cropRect.height() > targetSize.y) {
                        cropRect.bottom -= cropRect.height() - targetSize.y;
                    }
                    int[] screenSize = ScreenUtil.getScreenSize(this);
                    int targetHeight = screenSize[1];
                    // The target height is the screen height and the width keeps the crop's aspect
                    // ratio, but never narrower than the screen. A 1280×1920 crop on a 1080×1920
                    // screen gives width 1280, while a 600×1920 crop gives 600 and is raised to
                    // 1080.
                    int targetWidth = cropRect.width() * targetHeight / cropRect.height();
                    if (targetWidth < screenSize[0]) {
                        targetWidth = screenSize[0];
                    }
                    startDecodeTask(this, new RectF(cropRect), targetWidth, targetHeight, true);
                } else {
                    startSucceeded = false;
                }
            } else {
                // Without cropping, the whole image is scaled to the screen size.
                Point targetSize = getTargetSize();
                if (targetSize.x > 0 && targetSize.y > 0) {
                    int[] screenSize = ScreenUtil.getScreenSize(this);
                    startDecodeTask(
                        this, new RectF(0, 0, targetSize.x, targetSize.y),
                        screenSize[0], screenSize[1], true
                    );
                } else {
                    startSucceeded = false;
                }
            }
            // A MSG_DECODE_BITMAP with no result object dismisses the dialog and shows the failure
            // toast without waiting for the timeout.
            if (!startSucceeded) {
                postMessage(MSG_DECODE_BITMAP);
            }
        }
    }
	
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The not-crop and scrollable modes both put CropScreen in mode 3. They differ in the
		// saved cropMode and in onClick, where only the not-crop button skips cropping.
		switch (checkedId) {
		    case R.id.rb_wp_settings_normal:
		        cropMode = CROP_MODE_NORMAL;
		        cropScreen.setCropMode(1);
		        break;
			case R.id.rb_wp_settings_fixed:
			    cropMode = CROP_MODE_FIXED;
			    cropScreen.setCropMode(2);
			    break;
			case R.id.rb_wp_settings_not_crop:
				cropMode = CROP_MODE_NOT;
				cropScreen.setCropMode(3);
				break;
			case R.id.rb_wp_settings_scrollable:
			    cropMode = CROP_MODE_SCROLLABLE;
			    cropScreen.setCropMode(3);
			    break;
		}
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
            case R.id.btn_footer:
                // The dialog is created once and reused on later presses.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.wp_settings_set_wait));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                startCrop(modeGroup.getCheckedRadioButtonId() != R.id.rb_wp_settings_not_crop);
                // handleResult nulls the thread after a result or timeout, so each attempt
                // normally gets a fresh thread, and the isAlive check avoids starting one twice.
                if (timeoutThread == null) {
                    timeoutThread = new TimeoutThread(this);
                }
                if (!timeoutThread.isAlive()) {
                    timeoutThread.start();
                }
                break;
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_settings);
        
        this.cropSucceeded = false;
        // Created before anything can post, because postMessage and the CropTask both drop
        // messages while handler is null.
        this.handler = new ActivityHandler(this);
        
        Intent intent = getIntent();
        // src_path is expected to be an asset URI and download_path a file path. getTargetSize
        // picks between them by whether src_path is empty.
        srcPath = intent.getStringExtra("src_path");
		downloadPath = intent.getStringExtra("download_path");
        
		setLeftTitleRes(R.string.wp_settings_title);
		modeGroup = (RadioGroup) findViewById(R.id.rp_wp_settings_mode);
		modeGroup.setOnCheckedChangeListener(this);
		ProcessButton btnSet = (ProcessButton)findViewById(R.id.btn_footer);
		btnSet.setText(R.string.set);
        btnSet.setOnClickListener(this);
        btnSet.setNormalDrawable(R.drawable.bg_download_complete_selector);
        btnSet.setBackgroundCompat(R.drawable.bg_download_complete_selector);
		cropScreen = (CropScreen) findViewById(R.id.cs_wallpaper);
		setupCropLayoutListener();
	}

	@Override
    protected void onDestroy() {
	    // Pending results and timeouts are removed so handleResult never runs on a destroyed
	    // activity.
	    if (handler != null) {
            handler.removeMessages(MSG_DECODE_BITMAP);
            handler.removeMessages(MSG_TIMEOUT);
        }
	    // Later decode results and timeouts are then dropped, and a running timeout is stopped.
	    handler = null;
	    if (timeoutThread != null) {
	        timeoutThread.interrupt();
	    }
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }
	    if (cropScreen != null) {
	        // Clears the preview bitmap from the view before it is released.
	        cropScreen.setCropBitmap(null);
	    }
	    cropScreen = null;
        super.onDestroy();
    }

	@Override
    protected void onPause() {
	    super.onPause();
	    // Persists the mode so onResume can restore it next time.
	    Prefs.setWallpaperCropMode(this, cropMode);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// An out-of-range stored value falls back to fixed mode, and the catch falls back to the
		// fixed button as well.
		cropMode = Prefs.getWallpaperCropMode(this, CROP_MODE_FIXED);
		if (cropMode < CROP_MODE_NORMAL || cropMode > CROP_MODE_SCROLLABLE) {
		    cropMode = CROP_MODE_FIXED;
		}
        RadioButton radioButton = null;
        try {
            radioButton = (RadioButton)findViewById(radioButtonIds[cropMode]);
        } catch (Exception e) {
            radioButton = (RadioButton)findViewById(R.id.rb_wp_settings_fixed);
        }
        if (radioButton != null) {
            // If the button was not already checked, this fires onCheckedChanged, which sets
            // cropMode and the CropScreen mode to match.
            radioButton.setChecked(true);
		}
	}
	
	/**
	 * Static so it holds no implicit reference to the activity, although the context passed in is
	 * held until the task completes.
	 */
	private static class CropTask extends AsyncTask<Void, Void, Boolean> {
        private String path;
        private String downloadPath;
        private Context context;
        private RectF cropRect = null;
        private int targetWidth;
        private int targetHeight;
        private boolean scaleToFit;
        
        public CropTask(Context context, String path, String downloadPath, 
            RectF cropRect, int targetWidth, int targetHeight, boolean scaleToFit) {
            this.path = path;
            this.context = context;
            this.downloadPath = downloadPath;
            this.cropRect = cropRect;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.scaleToFit = scaleToFit;
        }

        /**
         * An OutOfMemoryError is caught and reported as false, after requesting garbage
         * collection.
         */
        protected Boolean decodeBitmap(Void... params) {
            Boolean result = null;
            try {
                result = WallpaperUtils.cropAndSetWallpaper(context, path, downloadPath, cropRect, targetWidth, targetHeight, scaleToFit);
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                result = false;
            }
            return result;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            return decodeBitmap(param);
        }
    }
}
