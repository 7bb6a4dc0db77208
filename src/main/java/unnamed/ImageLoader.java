/*
 * Each with() call returns a new Builder that holds one Picasso request. load() has to come first,
 * because fit(), centerCrop() and into() all act on the request it creates, and into() starts the
 * download into the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * A thin builder over Picasso: ImageLoader.with(context).load(url).fit().into(view).
 */
public class ImageLoader {

    public interface Listener {
        void onLoaded(String url, Bitmap bitmap);

        void onFailed(String url);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private RequestCreator request;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String url) {
            // A second load call replaces the earlier request along with any options already set
            // on it.
            request = Picasso.with(context).load(url);
            return this;
        }

        public Builder load(int resId) {
            request = Picasso.with(context).load(resId);
            return this;
        }

        public Builder fit() {
            // Scales the image to the view's measured bounds instead of to the image's own size.
            request.fit();
            return this;
        }

        /**
         * Picasso needs a target size before centerCrop, so this fits to the view as well.
         */
        public Builder centerCrop() {
            request.fit().centerCrop();
            return this;
        }

        public void into(ImageView view) {
            request.into(view);
        }
    }
}
