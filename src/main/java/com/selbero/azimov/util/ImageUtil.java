package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;

/**
 * Image helpers: sizes, decoding, blur, and loading pictures from urls through the file cache.
 */
public final class ImageUtil {

    private static final String TAG = "ImageUtil";

    private ImageUtil() {
    }

    /**
     * The memory a drawable's pixels take: the bitmap's bytes, or 4 bytes a pixel of its
     * intrinsic size; 0 when it has no size.
     */
    public static long getDrawableSizeInBytes(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // The bitmap's real pixel bytes, whatever its configuration.
                return bitmap.getByteCount();
            }
        }
        long w = drawable.getIntrinsicWidth();
        long h = drawable.getIntrinsicHeight();
        // The long math avoids int overflow. Four bytes a pixel is ARGB_8888, so for example 1000
        // x 800 gives 3,200,000.
        return w > 0 && h > 0 ? w * h * 4 : 0;
    }

    /**
     * The bitmap as a drawable of this screen's density.
     */
    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Decodes an image file made for the given density (dpi), scaled to this screen's density.
     * A maxDimension above 0 subsamples the image until its longer side fits. Null when the file
     * is no image.
     */
    public static Bitmap decodeBitmap(Context context, File file, int dpi, int maxDimension) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxDimension > 0) {
            options.inJustDecodeBounds = true;
            // This pass reads only the size. For a file that is not an image the size stays -1,
            // the loop ends at once, and the sample is 1.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sample = 1;
            // The sample doubles until the longer side fits. For example, 3000 px with a maximum
            // of 1000 gives 3000, 1500, then 750, so the sample is 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > maxDimension) {
                sample *= 2;
            }
            // Fresh options clear inJustDecodeBounds and the size fields from the bounds pass.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        if (dpi > 0) {
            // The decoder scales by inTargetDensity / inDensity. For example, a 160 dpi image on a
            // 480 dpi screen is drawn three times larger.
            options.inDensity = dpi;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            options.inScaled = true;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * A blurred copy of the bitmap (a box blur of the given radius in pixels, run twice). The
     * result is kept in the memory cache under the uri and radius. A radius below 1 gives a copy.
     */
    public static Bitmap fastBlur(Context context, Bitmap original, String cacheUri, Integer radius) {
        if (original == null) {
            return null;
        }
        int r = radius == null ? 0 : radius;
        // The radius is part of the key so different radii are cached apart. A null uri turns
        // caching off in both directions.
        String key = cacheUri == null ? null : "blur_" + r + "_" + cacheUri;
        if (key != null) {
            Bitmap cached = FileCache.getMemoryBitmap(context, key);
            if (cached != null) {
                return cached;
            }
        }
        // A mutable ARGB_8888 copy is blurred, so the original bitmap is never changed.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        if (r >= 1) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // Each pass blurs the rows and then the columns. Repeating the box blur moves the
            // result closer to a Gaussian blur.
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, w, h, r, true);
                boxBlur(pixels, w, h, r, false);
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        if (key != null) {
            FileCache.addMemoryBitmap(context, key, bitmap);
        }
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns; each channel becomes the mean of the
     * pixels within the radius (the image edge is repeated).
     */
    static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int[] line = new int[length];
        // For example, radius 2 gives a window of 5 pixels.
        int window = radius * 2 + 1;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                // The line is copied first because pixels is overwritten in place while the window
                // still needs the old values.
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            long a = 0, rr = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                // Indices below 0 are clamped to the first pixel. For example, radius 2 counts
                // line[0] three times, then line[1] and line[2].
                int p = line[Math.min(Math.max(k, 0), length - 1)];
                // An unsigned shift, because alpha sits in the sign bit.
                a += p >>> 24;
                rr += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel mean down.
                int out = (int) (a / window) << 24 | (int) (rr / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                pixels[horizontal ? l * w + i : i * w + l] = out;
                // The window slides one pixel: i - radius leaves and i + radius + 1 enters, each
                // clamped to the line's ends.
                int pOut = line[Math.max(i - radius, 0)];
                int pIn = line[Math.min(i + radius + 1, length - 1)];
                a += (pIn >>> 24) - (pOut >>> 24);
                rr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * The map marker picture of the url, read from the file cache (blocking); null when it is not
     * cached or is no image. Options may be null.
     */
    public static Bitmap loadBitmapMapMarkerFromUrl(Context context, String url, BitmapFactory.Options options) {
        // The memory cache is keyed by the url alone, the same key LoadBitmapFromUrl uses. A
        // bitmap found here is returned whatever options it was decoded with.
        Bitmap bitmap = FileCache.getMemoryBitmap(context, url);
        if (bitmap != null) {
            return bitmap;
        }
        File file = FileCache.getInstance(context).getFileCached(url);
        if (file == null) {
            return null;
        }
        // Options given by the caller are used as they are; the marker density is set only on the
        // defaults.
        if (options == null) {
            options = new BitmapFactory.Options();
            // marker pictures are made for a medium-density screen
            options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        }
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap != null) {
            FileCache.addMemoryBitmap(context, url, bitmap);
        }
        return bitmap;
    }

    /**
     * Loads the picture of a url: from the memory cache at once, else through the file cache
     * (downloading it when needed). The listener hears the bitmap, or null when there is none.
     */
    public static class LoadBitmapFromUrl {

        private final Context mContext;
        private final String mUrl;
        private final FileCache.ListenerBitmap mListener;

        private LoadBitmapFromUrl(Context context, String url, FileCache.ListenerBitmap listener) {
            mContext = context;
            mUrl = url;
            mListener = listener;
        }

        /**
         * A loader of the url's picture for the listener.
         */
        public static LoadBitmapFromUrl with(Context context, String url, FileCache.ListenerBitmap listener) {
            return new LoadBitmapFromUrl(context, url, listener);
        }

        /**
         * Starts loading.
         */
        public void run() {
            // An empty url is answered at once with null on the calling thread.
            if (TextUtils.isEmpty(mUrl)) {
                mListener.resourceLoaded(mUrl, null, false);
                return;
            }
            Bitmap cached = FileCache.getMemoryBitmap(mContext, mUrl);
            if (cached != null) {
                mListener.resourceLoaded(mUrl, cached, false);
                return;
            }
            FileCache.getInstance(mContext).getFile(mUrl, new FileCache.Listener() {
                @Override
                public void resourceLoaded(String uri, File file, String errorMsg, boolean newThread) {
                    if (file == null) {
                        // a download is running: it answers later; a finished download without
                        // a file is final
                        if (newThread) {
                            mListener.resourceLoaded(mUrl, null, true);
                        }
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        FileCache.addMemoryBitmap(mContext, mUrl, bitmap);
                    } else {
                        Log.w(TAG, "not an image: " + mUrl);
                    }
                    // newThread is passed on so the listener knows whether it is called off the
                    // calling thread.
                    mListener.resourceLoaded(mUrl, bitmap, newThread);
                }
            });
        }
    }

    /**
     * Shows the picture of a url in an image view: the placeholder at once, the picture once it
     * has loaded, unless the view has meanwhile been given another url.
     */
    public static class PopulateImageView {

        private final Context mContext;
        private final ImageView mImageView;
        private final String mUrl;
        private Drawable mPlaceholder;
        private int mPlaceholderRes;

        private PopulateImageView(Context context, ImageView imageView, String url) {
            mContext = context;
            mImageView = imageView;
            mUrl = url;
        }

        /**
         * A filler of the image view with the url's picture.
         */
        public static PopulateImageView with(Context context, ImageView imageView, String url) {
            return new PopulateImageView(context, imageView, url);
        }

        /**
         * The drawable resource shown until the picture arrives.
         */
        public PopulateImageView placeholder(int resId) {
            mPlaceholderRes = resId;
            // The resource and the drawable placeholder replace each other; the last one set wins.
            mPlaceholder = null;
            return this;
        }

        /**
         * The drawable shown until the picture arrives.
         */
        public PopulateImageView placeholder(Drawable drawable) {
            mPlaceholder = drawable;
            mPlaceholderRes = 0;
            return this;
        }

        /**
         * The placeholder of the given kind of object shown until the picture arrives.
         */
        public PopulateImageView placeholder(ViewUtil.PLACEHOLDER_TYPE type) {
            return placeholder(ViewUtil.getPlaceholderDrawable(mContext, type));
        }

        /**
         * Shows the placeholder and starts loading.
         */
        public void run() {
            // The tag is set before anything else. A later run on the same view replaces it, and
            // the check below then drops the older picture.
            mImageView.setTag(mUrl);
            if (mPlaceholder != null) {
                mImageView.setImageDrawable(mPlaceholder);
            } else if (mPlaceholderRes != 0) {
                mImageView.setImageResource(mPlaceholderRes);
            }
            if (TextUtils.isEmpty(mUrl)) {
                return;
            }
            LoadBitmapFromUrl.with(mContext, mUrl, new FileCache.ListenerBitmap() {
                @Override
                public void resourceLoaded(String uri, final Bitmap result, boolean newThread) {
                    // With no picture the placeholder stays.
                    if (result == null) {
                        return;
                    }
                    // The listener may be called on a download thread, so the view is changed only
                    // on the UI thread.
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.equals(mUrl, tagOf(mImageView))) {
                                mImageView.setImageBitmap(result);
                            }
                        }
                    });
                }
            }).run();
        }

        private static CharSequence tagOf(ImageView view) {
            Object tag = view.getTag();
            // A tag that is not text never matches a url.
            return tag instanceof CharSequence ? (CharSequence) tag : null;
        }
    }
}
