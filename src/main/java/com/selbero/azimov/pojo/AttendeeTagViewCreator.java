/*
 * Binds one attendee match to a recycled row view and reuses a Holder stored in the view's tag, so
 * view look-ups happen once per view. A row can be rebound to another attendee while background
 * work is still running, so each asynchronous step compares the holder's attendee serial with this
 * creator's serial before touching views. buildView sets the text, starts tag loading on a new
 * thread, and shows images only when a blurred background is already cached. loadNoFling sets up
 * the favorite button and fetches the photo when it is not in memory. Fetched photos are blurred,
 * cached under a key built from the serial, and applied on the UI thread.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AzimovFragment;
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

public class AttendeeTagViewCreator implements ViewCreator {
    private final long mSerial;
    private final Activity mActivity;
    private final Match mMatch;
    private final Nav mNav;

    /**
     * The holder belongs to the view, so successive creators bound to the same view share it and
     * its flags.
     */
    private Holder mHolder;

    public AttendeeTagViewCreator(View view, Match match, AzimovFragment fragment) {
        //initialize holder
        mHolder = (Holder) view.getTag();
        // Long.parseLong throws NumberFormatException if the match's serial is not a decimal
        // number.
        mSerial = Long.parseLong(match.getAttendeeSerial());
        mActivity = fragment.getActivity();
        mMatch = match;
        mNav = fragment.getNav();

        Attendee attendee = new Attendee(mSerial);

        // Runs only on the first bind of a view; later binds reuse the holder found in the tag.
        if (mHolder == null) {
            mHolder = new Holder();

            mHolder.txtName = (TextView) view.findViewById(R.id.txt_name);
            mHolder.favoriteView = (FavoriteView) view.findViewById(R.id.favorite);

            mHolder.imgAttendee = (ImageView) view.findViewById(R.id.img_attendee);
            mHolder.background = (ImageView) view.findViewById(R.id.img_background);
            mHolder.txtCompany = (TextView) view.findViewById(R.id.txt_company);

            mHolder.layoutTags = (EllipseFlowLayout) view.findViewById(R.id.layout_tags_holder);
            // Tags are limited to two lines, and the MoreTagsView is given to the layout as its
            // ellipse view.
            mHolder.layoutTags.setMaxLines(2);
            mHolder.moretagsview = new MoreTagsView(attendee, 0, mNav);
            mHolder.layoutTags.setEllipseView(mHolder.moretagsview);

            //set a view holder
            mHolder.view = view;
            mHolder.attendee = attendee;
            // Storing the holder in the tag lets the next creator for this view find it instead of
            // looking up the views again.
            view.setTag(mHolder);
        }

        //make sure we are not using the representation of another object.
        if (mHolder.attendee.serial() != mSerial){
            //clear the state for this view.
            mHolder.imagesSet = false;
            // Resetting both flags makes buildView reload tags and images for the new attendee,
            // and hiding the tag layout keeps the old attendee's tags from showing until the new
            // ones are added.
            mHolder.tagsSet = false;
            mHolder.attendee = attendee;
            mHolder.moretagsview.setAttendee(mHolder.attendee);
            mHolder.layoutTags.setVisibility(View.GONE);
        }
    }

    @Override
    public void buildView() {
        // Tag loading starts first because it runs on its own thread and does not block the text
        // and image setup below.
        addTagsToHolder();

        //set basic info
        final TextView txtName = mHolder.txtName;
        txtName.setText(mHolder.attendee.name());

        //attempt to load images
        Drawable blur = getCachedBlurDrawable();

        // A cached blur means the images were loaded before, so the photo is taken from memory
        // here; when it is no longer there, loadNoFling downloads it.
        if (blur != null) {
            //attempt to retrieve from memory cache quickly
            Bitmap bitmap = FileCache.getMemoryBitmap(Controller.getContext(), mHolder.attendee.picture_url());
            // The memory bitmap may be null after eviction, in which case populateImages shows
            // placeholders, provided imagesSet is still false.
            populateImages(mHolder.attendee.picture_url(), bitmap);
        } else {
            // Clearing the flag lets a later populateImages call from loadNoFling apply the
            // images.
            mHolder.imagesSet = false;
            //set placeholders
            setPlaceholders();
        }

        final TextView txtCompany = mHolder.txtCompany;
        txtCompany.setText(mHolder.attendee.subtitle());
    }

    @Override
    public void loadNoFling() {
        FavoriteView favView = mHolder.favoriteView;

        // The favorite button is set up here rather than in buildView.
        favView.initFavoriteViewWith(mHolder.attendee, "", (FragmentActivity) mActivity);

        Drawable blur = getCachedBlurDrawable();

        // A cached blur whose photo has left the memory cache loads the photo again.
        if (blur == null
                || FileCache.getMemoryBitmap(Controller.getContext(), mHolder.attendee.picture_url()) == null) {
            ImageUtil.LoadBitmapFromUrl.with(mActivity.getApplicationContext(),
                    mHolder.attendee.picture_url(),
                    new FileCache.ListenerBitmap() {
                        @Override
                        public void resourceLoaded(final String uri,
                                final Bitmap fileDownloaded, boolean newThread) {
                            // A result that arrives after the row has been rebound to another
                            // attendee is dropped.
                            if (mHolder.attendee.serial() == mSerial) {
                                Runnable populateImages = new Runnable() {
                                    @Override
                                    public void run() {
                                        populateImages(uri, fileDownloaded);
                                    }
                                };

                                // When newThread is true the work runs on the callback's own
                                // thread; otherwise it is moved to a new thread, so the blur in
                                // populateImages runs off the calling thread.
                                if(newThread){
                                    populateImages.run();
                                } else{
                                    new Thread(populateImages).start();
                                }
                            }
                        }
                    }).run();
        }
    }

    protected Drawable getCachedBlurDrawable() {
        return FileCache.getMemoryDrawable(Controller.getContext(), getBlurredCacheKey());
    }

    /**
     * Add tags
     */
    private void addTagsToHolder() {
        // Tags already shown for this attendee are not rebuilt.
        if (mHolder.tagsSet) {
            return;
        }
        Runnable load = new Runnable() {
            @Override
            public void run() {
                // Tag views are created on the background thread and attached to the layout on the
                // UI thread below.
                final Collection<Tag> tags = mMatch.getTags();
                final List<TagView> tagViews = new ArrayList<TagView>();

                //create the attendee TagViews
                for (Tag tag : tags) {
                    final TagView tagView = new TagView(tag, mNav);
                    tagViews.add(tagView);
                }

                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The serial is checked again because the row may have been rebound while
                        // the tag views were being built.
                        if (mHolder.attendee.serial() == mSerial) {
                            final EllipseFlowLayout layoutTags = mHolder.layoutTags;

                            // tagsSet becomes true only after the tags are actually attached for
                            // this attendee.
                            mHolder.tagsSet = true;
                            layoutTags.removeAllViews();

                            for (TagView tagView : tagViews) {
                                layoutTags.addView(tagView);
                            }

                            layoutTags.invalidate();
                            layoutTags.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };

        new Thread(load).start();
    }

    protected void populateImages(final String url, final Bitmap fileDownloaded) {
        // imagesSet being true means the images are already shown, so repeated loads for the same
        // attendee do nothing.
        if (mHolder.attendee.serial() == mSerial && !mHolder.imagesSet) {
            //check null!
            if (fileDownloaded == null) {
                //set failed loading state.
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mHolder.attendee.serial() == mSerial) {
                            setPlaceholders();
                        }
                    }
                });
            } else {
                // Uses the cached blur when present; otherwise blurs the bitmap on the current
                // thread before posting both images to the UI thread.
                Drawable blurredImage = blurBitmap(fileDownloaded, url);
                setImages(fileDownloaded, blurredImage);
            }
        }
    }

    protected void setPlaceholders() {
        mHolder.imgAttendee.setImageResource(R.drawable.placeholder_generic_attendee);

        mHolder.background.setImageResource(R.color.bg_placeholder_matches);
    }

    protected void setImages(final Bitmap fileDownloaded, final Drawable blur) {
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // a job left over from the row's earlier attendee is dropped
                if (mHolder.attendee.serial() != mSerial) {
                    return;
                }
                // imagesSet is set only on the UI thread, after the images have been applied for
                // this attendee.
                mHolder.imagesSet = true;
                mHolder.imgAttendee.setImageBitmap(fileDownloaded);
                mHolder.background.setImageDrawable(blur);
                mHolder.background.invalidate();
                mHolder.imgAttendee.invalidate();
            }
        });
    }

    /**
     * Returns the cached blurred drawable when there is one; otherwise it blurs the image with the
     * themed radius, applies the alpha from resources, and caches the result. The cache key
     * depends only on the serial, not on uri.
     */
    public Drawable blurBitmap(Bitmap image, String uri) {
        String key = getBlurredCacheKey();

        Drawable drawable = FileCache.getMemoryDrawable(Controller.getContext(), key);

        if (drawable == null) {
            // Init blur
            Integer blurRadius = Theme.GetDimension.with(mActivity).res(R.integer.details_blurred_bg_blur_radius).getDimensionInt();
            Bitmap blurred = ImageUtil.fastBlur(mActivity, image, uri, blurRadius);
            Integer bgAlphaInt = Controller.getContext().getResources().getInteger(R.integer.matches_blurred_bg_alpha);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(mActivity.getResources(), blurred);
            bitmapDrawable.setAlpha(bgAlphaInt);
            FileCache.addMemoryDrawable(Controller.getContext(), key, bitmapDrawable);
            drawable = bitmapDrawable;
        }

        return drawable;
    }

    /**
     * For serial 42 the key is "42_blur".
     */
    protected String getBlurredCacheKey() {
        return mSerial + "_blur";
    }

    /**
     * The same colour resource that setPlaceholders uses for the background.
     */
    public int getPlaceholder() {
        return R.color.bg_placeholder_matches;
    }

    public static class Holder{
        TextView txtCompany;
        ImageView background;
        ImageView imgAttendee;
        TextView txtName;
        public MoreTagsView moretagsview;
        FavoriteView favoriteView;
        public boolean tagsSet;
        public boolean imagesSet;
        public View view;
        Attendee attendee;
        EllipseFlowLayout layoutTags;
    }
}
