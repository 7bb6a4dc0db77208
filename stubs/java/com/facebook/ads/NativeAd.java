// Stand-in for the Facebook Audience Network SDK: a native ad; with no ad server it loads a plain house ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class NativeAd implements Ad {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private View registeredView;

    /** Finishes a load on the main looper: the house ad is ready at once. */
    private final Runnable loadTask = new Runnable() {
        public void run() {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(NativeAd.this);
            }
        }
    };

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which fetches an ad over the network and may report onError, this only posts
     * loadTask and always succeeds once the main looper runs.
     */
    public void loadAd() {
        mainHandler.post(loadTask);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        mainHandler.removeCallbacks(loadTask);
        unregisterView();
        listener = null;
        loaded = false;
    }

    /**
     * Here the title, call to action and icons are fixed and the body is the placement id; the SDK
     * returns the loaded ad's assets.
     */
    public String getAdTitle() {
        return "Ad";
    }

    public String getAdBody() {
        return placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /** A tap on the view is reported to the listener as a click on this ad. */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) {
            Picasso.with(view.getContext()).load(image.getUrl()).into(view);
        }
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
