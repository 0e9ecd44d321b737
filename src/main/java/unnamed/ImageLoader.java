package unnamed;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads an image from a URL into an ImageView, showing a placeholder until it arrives. Picasso
 * does the loading and caching.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        private int placeholderResId;

        Request(String url) {
            this.url = url;
        }

        public Request placeholder(int resId) {
            this.placeholderResId = resId;
            return this;
        }

        public void into(ImageView imageView) {
            Picasso.with(imageView.getContext()).load(url).placeholder(placeholderResId).into(imageView);
        }
    }
}
