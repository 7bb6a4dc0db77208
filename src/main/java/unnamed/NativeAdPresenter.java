/*
 * Shows a native ad in the activity's ad container, falling back to a preset ad built from app
 * resources when ads are disabled, absent or fail. loadAd or loadAdInto starts an AdLoaderThread,
 * which inspects the ad cached in AdCache. The thread reports the outcome by sending message 300
 * or 301 to MessageHandler, which calls handleAdMessage on the thread that created the presenter,
 * where the views are bound. The presenter and its helpers reach the activity and each other only
 * through weak references. cancelAdLoading and releaseAd detach the shared cached ad from its view
 * and listener.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.russia.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;

public class NativeAdPresenter {
    /**
     * Weak, so every use re-reads the activity and skips the work once it has been collected.
     */
    private WeakReference activityRef;
    /**
     * The current loader thread, replaced on each load and set to null by cancelAdLoading.
     */
    AdLoaderThread adThread;
    private MessageHandler handler;

    public NativeAdPresenter(Activity activity) {
        activityRef = new WeakReference(activity);
        // Handler's no-argument constructor binds to the calling thread's Looper, so the presenter
        // must be created on a thread that has one, normally the main thread, and the view work in
        // handleAdMessage then runs there.
        handler = new MessageHandler(this);
    }

    /**
     * 301 draws the fallback into the container. 300 binds the cached ad, re-read here rather than
     * taken from the callback that sent the message, and does nothing if it is null by now.
     */
    private void handleAdMessage(int what) {
        switch(what) {
            case 301:
                Activity activity = (Activity) activityRef.get();
                if (activity != null) {
                    showFallbackAd(activity.findViewById(R.id.facebook_native_ad_container));
                }
                break;
            case 300:
                NativeAd nativeAd;
                if ((nativeAd = com.gau.go.launcherex.theme.classic.AdCache.nativeAd) != null) {
                    Activity current = (Activity) activityRef.get();
                    if (current != null) {
                        View view = current.findViewById(R.id.facebook_native_ad_container);
                        // As in the fallback, a screen without the container is left alone.
                        if (view != null) {
                            bindNativeAd(nativeAd, view);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // Sets the view's height so it keeps the image's aspect ratio at the given width.
    private void scaleAdHeight(View view, int width, int imgWidth, int imgHeight) {
        // For a 1080-pixel width and a 1200 by 628 image this gives 1080 * 628 / 1200 = 565.2,
        // truncated to 565. The product is taken in int before the float division, and imgWidth
        // must not be zero.
        int nHeight = (int) ((float) (width * imgHeight) / imgWidth);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Requests a new layout only when the height actually changes, which avoids a layout pass
        // on repeated binds.
        if (lp.height != nHeight) {
            lp.height = nHeight;
            view.requestLayout();
        }
    }

    /**
     * Fills the container with the ad's call to action, title, body and icon, hands the ad to the
     * MediaView and registers the whole container for interaction.
     */
    private void bindNativeAd(NativeAd ad, View view) {
        view.setVisibility(View.VISIBLE);
        ImageView iconView = (ImageView) view.findViewById(R.id.nativeAdIcon);
        TextView titleView = (TextView) view.findViewById(R.id.nativeAdTitle);
        TextView bodyView = (TextView) view.findViewById(R.id.nativeAdBody);
        MediaView coverView = (MediaView) view.findViewById(R.id.nativeAdMedia);
        // Undoes the fallback, which may have been shown while the ad was still loading.
        coverView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.presetCover).setVisibility(View.GONE);
        Button actionBtn = (Button) view.findViewById(R.id.nativeAdCallToAction);
        actionBtn.setText(ad.getAdCallToAction());
        titleView.setText(ad.getAdTitle());
        bodyView.setText(ad.getAdBody());
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);
        NativeAd.Image coverImage = ad.getAdCoverImage();
        coverView.setNativeAd(ad);
        ad.registerViewForInteraction(view);
        // Without a cover image the media view keeps its layout height.
        if (coverImage != null) {
            int width = coverImage.getWidth();
            int height = coverImage.getHeight();
            // Uses the container's current width, so the container should already have been laid
            // out for the height to be meaningful.
            scaleAdHeight(coverView, view.getWidth(), width, height);
        }
    }

    /**
     * Ignored when there is no handler. Callable from the loader thread, because sendEmptyMessage
     * only queues the message.
     */
    private void sendHandlerMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Shows the preset ad: hides the media view and shows the preset cover. It hides the preset
     * text with INVISIBLE rather than GONE, so that text keeps its space. A null container or a
     * collected activity leaves the screen untouched.
     */
    private void showFallbackAd(final View container) {
        Activity activity = (Activity) activityRef.get();

        if (activity != null && container != null) {
            container.setVisibility(View.VISIBLE);

            ImageView iconView = (ImageView) container.findViewById(R.id.nativeAdIcon);
            TextView presetTitle = (TextView) container.findViewById(R.id.nativeAdTitle);
            TextView presetBody = (TextView) container.findViewById(R.id.nativeAdBody);
            container.findViewById(R.id.nativeAdMedia).setVisibility(View.GONE);
            Button actionBtn = (Button) container.findViewById(R.id.nativeAdCallToAction);
            ImageView presetCover = (ImageView) container.findViewById(R.id.presetCover);
            presetCover.setVisibility(View.VISIBLE);
            container.findViewById(R.id.tv_preset_text).setVisibility(View.INVISIBLE);
            Resources resources = activity.getResources();

            actionBtn.setText(resources.getString(R.string.preset_facebook_ad_action));
            presetTitle.setText(resources.getString(R.string.preset_facebook_ad_title));
            presetBody.setText(resources.getString(R.string.preset_facebook_ad_body));
            iconView.setImageResource(R.drawable.img_preset_ad_icon);
            Drawable presetDrawable = presetCover.getDrawable();

            // Clicking the container or the button passes a fixed package name to
            // IntentUtil.launchOrInstall.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    IntentUtil.launchOrInstall(activity.getApplicationContext(), "com.kittyplay.ex");
                }
            };

            container.setOnClickListener(onClickListener);
            actionBtn.setOnClickListener(onClickListener);
            // Sizes the preset cover from its drawable's intrinsic size, so presetCover must
            // already hold a drawable from its layout.
            scaleAdHeight(presetCover, container.getWidth(), presetDrawable.getIntrinsicWidth(), presetDrawable.getIntrinsicHeight());
        }
    }

    /**
     * Detaches the shared cached ad from whatever view it was registered on and drops its
     * listener, so a pending AdLoaderThread gets no later callbacks.
     */
    public void releaseAd() {
        NativeAd ad = com.gau.go.launcherex.theme.classic.AdCache.nativeAd;
        if (ad != null) {
            ad.unregisterView();
            ad.setAdListener(null);
        }
    }

    /**
     * Starts a fresh loader, after cancelling any earlier one, only when ads are enabled and an ad
     * is cached; otherwise it draws the fallback straight into the container found in the
     * activity.
     */
    public void loadAd() {
        if (!com.gau.go.launcherex.theme.classic.ThemeSettings.adsDisabled && com.gau.go.launcherex.theme.classic.AdCache.nativeAd != null) {
            cancelAdLoading();
            adThread = new AdLoaderThread(this);
            adThread.start();
        } else {
            Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                showFallbackAd(activity.findViewById(R.id.facebook_native_ad_container));
            }
        }
    }

    /**
     * Like loadAd, but the fallback goes into the given view.
     */
    public void loadAdInto(View view) {
        if (!com.gau.go.launcherex.theme.classic.ThemeSettings.adsDisabled && com.gau.go.launcherex.theme.classic.AdCache.nativeAd != null) {
            cancelAdLoading();
            adThread = new AdLoaderThread(this);
            adThread.start();
        } else {
            Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                showFallbackAd(view);
            }
        }
    }

    /**
     * Order matters: releaseAd first removes the old loader as the ad's listener, then the thread
     * is interrupted and forgotten.
     */
    public void cancelAdLoading() {
        releaseAd();
        if ((adThread != null) && (!adThread.isInterrupted())) {
            adThread.interrupt();
        }
        adThread = null;
    }

    /**
     * Doubles as the ad listener, so the same object that checks the cached status also receives
     * the library's later load or error callback.
     */
    private static final class AdLoaderThread extends Thread implements AdListener {
        private WeakReference presenterRef;

        public AdLoaderThread(NativeAdPresenter presenter) {
            presenterRef = new WeakReference(presenter);
        }

        public void onAdClicked(Ad ad) {
        }

        /**
         * Acts only if the callback is for the ad still cached. The old view registration is
         * dropped before message 300 asks the handler thread to bind the ad again.
         */
        public void onAdLoaded(Ad ad) {
            NativeAd nativeAd = com.gau.go.launcherex.theme.classic.AdCache.nativeAd;
            if (nativeAd != null && nativeAd == ad) {
                nativeAd.unregisterView();
                NativeAdPresenter nativeAdPresenter = (NativeAdPresenter) presenterRef.get();
                if (nativeAdPresenter != null) {
                    nativeAdPresenter.sendHandlerMessage(300);
                }
            }
        }

        /**
         * Any failure, including a missing ad, leads to message 301 and the fallback.
         */
        public void onError(Ad ad, AdError error) {
            NativeAdPresenter presenter = (NativeAdPresenter) presenterRef.get();
            if (presenter != null) {
                presenter.sendHandlerMessage(301);
            }
        }

        /**
         * Reads AdCache.loadStatus once: 1 reports an error and 2 reports a load. For any other
         * value the thread registers itself as listener and reports an error at once. The fallback
         * shows first, and if the ad later loads, onAdLoaded sends 300 and bindNativeAd replaces
         * it.
         */
        public void run() {
            NativeAd nativeAd = com.gau.go.launcherex.theme.classic.AdCache.nativeAd;
            if (nativeAd != null) {
                switch (com.gau.go.launcherex.theme.classic.AdCache.loadStatus) {
                    case 1:
                        onError(nativeAd, null);
                        break;
                    case 2:
                        onAdLoaded(nativeAd);
                        break;
                    default:
                        nativeAd.setAdListener(this);
                        onError(nativeAd, null);
                        break;
                }
            } else {
                onError(null, null);
            }
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the presenter alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference presenterRef;

        public MessageHandler(NativeAdPresenter presenter) {
            presenterRef = new WeakReference(presenter);
        }

        public void handleMessage(Message message) {
            NativeAdPresenter presenter = (NativeAdPresenter) presenterRef.get();
            if (presenter != null) {
                presenter.handleAdMessage(message.what);
            }
        }
    }
}
