package com.selbero.azimov.pojo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.ViewCreator;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.MoreTagsView;
import com.selbero.azimov.view.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * View creator to handle match item and proximity view.
 */
public class TagViewCreator implements ViewCreator {

    // holds inflated views
    private Holder mHolder;
    // reference to the attendee serial
    private final long mSerial;
    // activity
    private final Activity mActivity;
    // the match
    private final Match mMatch;
    // used for nav events
    private final Nav mNav;

    /**
     * Constructor
     */
    public TagViewCreator(View view, Match match, Activity activity, Nav nav) {
        // get the holder
        mHolder = (Holder) view.getTag();

        // set up the serial and activity reference
        mSerial = Long.parseLong(match.getSerial());
        mActivity = activity;
        mMatch = match;
        mNav = nav;

        // to check for recycling
        Attendee attendee = new Attendee(mSerial);

        // If the holder is null, we're going through for the first time
        if (mHolder == null) {
            // First pass for this row view: look up the child views once and store the holder as
            // the view's tag, so later rows reusing this view skip the lookups.
            mHolder = new Holder();
            mHolder.txtName = (TextView)view.findViewById(R.id.txt_name);
            mHolder.favoriteView = (FavoriteView)view.findViewById(R.id.favorite);
            mHolder.imgAttendee = (ImageView)view.findViewById(R.id.img_attendee);
            mHolder.background = (ImageView)view.findViewById(R.id.img_background);
            mHolder.txtCompany = (TextView)view.findViewById(R.id.txt_company);
            mHolder.layoutTags = (EllipseFlowLayout)view.findViewById(R.id.layout_tags_holder);
            // Tags beyond two lines collapse into the ellipse view, which is a more-tags view
            // bound to the attendee shown.
            mHolder.layoutTags.setMaxLines(2);
            mHolder.moretagsview = new MoreTagsView(attendee, 0, mNav);
            mHolder.layoutTags.setEllipseView(mHolder.moretagsview);
            mHolder.view = view;
            mHolder.attendee = attendee;
            view.setTag(mHolder);
        }

        // check if the holder shows the same attendee, if not, invalidate everything
        if (mHolder.attendee.serial() != mSerial) {
            mHolder.imagesSet = false;
            mHolder.tagsSet = false;
            mHolder.favoriteSet = false;
            mHolder.attendee = attendee;
            // The shared more-tags view is reused across rows, so it has to point at the new
            // attendee.
            mHolder.moretagsview.setAttendee(mHolder.attendee);
            mHolder.layoutTags.setVisibility(View.GONE);
        }
    }

    /**
     * Build this holders view
     */
    @Override
    public void buildView() {
        addTagsToHolder();
        mHolder.txtName.setText(mHolder.attendee.name());

        // check if the images are cached in memory as blurred
        Drawable cachedBlurred = getCachedBlurDrawable();
        // The blurred drawable is looked up under the serial-based key, while the original bitmap
        // comes from the memory cache by picture URL. If that original was evicted it is null,
        // populateImages falls back to placeholders and loadNoFling loads the photo again.
        if (cachedBlurred != null) {

            // grab from the cache and populate the blurred
            Bitmap cachedOriginal = FileCache.getMemoryBitmap(Controller.getContext(), mHolder.attendee.picture_url());

            // populate
            populateImages(mHolder.attendee.picture_url(), cachedOriginal);
        } else {

            // With no cached blur, the images must be loaded again in loadNoFling, so the flag is
            // reset to let populateImages write them.
            mHolder.imagesSet = false;

            // set the placeholders at the start
            setPlaceholders();
        }

        // set text
        mHolder.txtCompany.setText(mHolder.attendee.subtitle());
    }

    /**
     * Load up the holder with no fling.
     */
    @Override
    public void loadNoFling() {
        // The favorite view is set up once per attendee; the flag is cleared when the row is
        // recycled.
        if (!mHolder.favoriteSet) {

            mHolder.favoriteView.initFavoriteViewWith(mHolder.attendee, "", mActivity);
            mHolder.favoriteSet = true;
        }

        // check if there is a blurred image in cache, and the photo with it
        Drawable cachedBlurred = getCachedBlurDrawable();
        if (cachedBlurred == null
                || FileCache.getMemoryBitmap(Controller.getContext(), mHolder.attendee.picture_url()) == null) {
            // load from url
            final String imageUrl = mHolder.attendee.picture_url();

            // listener for the loaded picture
            FileCache.ListenerBitmap listener = new FileCache.ListenerBitmap() {

                @Override
                public void resourceLoaded(final String uri, final Bitmap fileDownloaded, final boolean newThread) {
                    // double check the attendee
                    if (mHolder.attendee.serial() == mSerial) {
                        // keep updating the cover image - multithread
                        Runnable updateJob = new Runnable() {

                            @Override
                            public void run() {
                                populateImages(uri, fileDownloaded);
                            }
                        };
                        // The blur is heavy work. It runs inline when the callback is already on a
                        // worker thread and otherwise on a new thread; setImages then posts back
                        // to the UI thread.
                        if (newThread) {
                            updateJob.run();
                        } else {
                            new Thread(updateJob).start();
                        }
                    }
                }
            };

            // start
            ImageUtil.LoadBitmapFromUrl loader = ImageUtil.LoadBitmapFromUrl.with(mActivity.getApplicationContext(), imageUrl, listener);
            loader.run();
        }
    }

    /**
     * Check if a blurred version of the drawable bitmap exists in memory cache that
     * matches
     */
    protected Drawable getCachedBlurDrawable() {
        // Keyed by serial, not URL, so a hit means this attendee's blur is ready, whatever the
        // picture URL.
        return FileCache.getMemoryDrawable(Controller.getContext(), getBlurredCacheKey());
    }

    /**
     * Add the tags to the holder
     */
    private void addTagsToHolder() {
        // Set the tags to the layout
        if (!mHolder.tagsSet) {
            // load tags
            new Thread(new Runnable() {

                // Tag views are built off the UI thread and attached in one pass on it.
                @Override
                public void run() {
                    // parse string array
                    Collection<String> tagsArray = mMatch.getSerials();

                    // new list
                    final List<TagView> viewsList = new ArrayList<TagView>();
                    for(String tagSerial : tagsArray) {
                        // get the id
                        Tag tag = new TagImpl(tagSerial);

                        // create view
                        TagView tagView = new TagView(tag, mNav);

                        // add
                        viewsList.add(tagView);
                    }

                    // add to the view on the UI thread
                    Util.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Recheck after the thread hop: when the row now shows another
                            // attendee, tagsSet stays false and its tags are left alone.
                            if (mHolder.attendee.serial() == mSerial) {
                                final EllipseFlowLayout layout = mHolder.layoutTags;
                                // mark as set
                                mHolder.tagsSet = true;

                                // populate
                                layout.removeAllViews();

                                // add views
                                for (TagView view : viewsList) {
                                    layout.addView(view);
                                }

                                // mark as updated
                                layout.invalidate();
                                // Made visible only once filled; the constructor hides the layout
                                // when an attendee changes.
                                layout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Populate the images from a URI and an original bitmap
     * This is called after the blurred drawable is generated or has already been populated
     */
    protected void populateImages(String originalUri, Bitmap originalBitmap) {

        // check the attendee, if we have images and if we need to set
        if (mHolder.attendee.serial() == mSerial && !mHolder.imagesSet) {
            // With no bitmap, placeholders are shown and imagesSet stays false, so a later load
            // can still replace them.
            if (originalBitmap == null) {
                // set placeholders always, on the UI thread like the images
                Util.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mHolder.attendee.serial() == mSerial) {
                            setPlaceholders();
                        }
                    }
                });
            } else {
                // get the blurred
                Drawable blurred = blurBitmap(originalBitmap, originalUri);

                // set
                setImages(originalBitmap, blurred);
            }
        }
    }

    /**
     * Set the placeholders
     */
    protected void setPlaceholders() {
        mHolder.imgAttendee.setImageResource(R.drawable.placeholder_generic_attendee);
        mHolder.background.setImageResource(R.color.bg_placeholder_matches);
    }

    /**
     * Set the images correctly both on the UI thread
     */
    protected void setImages(final Bitmap originalBitmap, final Drawable blurred) {
        // The flag is set inside the UI job, so two calls queued close together can each still
        // write the images; a job left over from a row's earlier attendee is dropped.
        Util.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mHolder.attendee.serial() != mSerial) {
                    return;
                }
                // mark set
                mHolder.imagesSet = true;

                // set image
                mHolder.imgAttendee.setImageBitmap(originalBitmap);

                // set background
                mHolder.background.setImageDrawable(blurred);

                // invalidate
                mHolder.background.invalidate();
                mHolder.imgAttendee.invalidate();
            }
        });
    }

    /**
     * Get the blurred drawable
     */
    public Drawable blurBitmap(Bitmap original, String originalUri) {
        // make sure to cache this image
        String blurredCacheKey = getBlurredCacheKey();

        // use it for the blurred version
        Drawable blurredBgDrawable = FileCache.getMemoryDrawable(Controller.getContext(), blurredCacheKey);
        // Computed at most once per serial while the drawable stays in the memory cache.
        if (blurredBgDrawable == null) {
            // blur the original bitmap
            Integer blurRadius = Theme.GetDimension.with(mActivity).
                    res(R.integer.details_blurred_bg_blur_radius).getDimensionInt();
            Bitmap blurredBitmap = ImageUtil.fastBlur(mActivity,
                    original, originalUri, blurRadius);

            // get the alpha
            Integer alpha = Controller.getContext().getResources().getInteger(R.integer.matches_blurred_bg_alpha);
            blurredBgDrawable = new BitmapDrawable(mActivity.getResources(), blurredBitmap);
            // The alpha comes from an integer resource and is applied before caching, so every
            // reuse keeps the same alpha.
            blurredBgDrawable.setAlpha(alpha);

            // cache
            FileCache.addMemoryDrawable(Controller.getContext(), blurredCacheKey, blurredBgDrawable);
        }
        return blurredBgDrawable;
    }

    /**
     * Simple method that returns the cache key for a blurred version of an image based on serial.
     */
    protected String getBlurredCacheKey() {
        // For example, serial 42 gives the key "42_blur".
        return mSerial + "_blur";
    }

    /**
     * Holds inflated views and tags to avoid recycling images/tags
     */
    public static class Holder {
        // inflated views
        public boolean imagesSet;
        public boolean tagsSet;
        public boolean favoriteSet;
        /**
         * The set flags track what is already shown for attendee; they are cleared when a recycled
         * view gets a new serial.
         */
        EllipseFlowLayout layoutTags;
        TextView txtName;
        FavoriteView favoriteView;
        ImageView imgAttendee;
        ImageView background;
        TextView txtCompany;
        public MoreTagsView moretagsview;
        Attendee attendee;
        public View view;
    }

    /**
     * Get the placeholder
     */
    public int getPlaceholder() {
        return R.color.bg_placeholder_matches;
    }
}
