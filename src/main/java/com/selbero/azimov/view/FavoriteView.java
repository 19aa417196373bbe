package com.selbero.azimov.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.factories.FavoriteFactory;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.FavoriteStatusChange;
import com.squareup.otto.Subscribe;

/**
 * The favorite icon of a data object. A tap moves the object to its next favorite status; the
 * icon follows the changes made anywhere else through the bus while the view is on screen.
 */
public class FavoriteView extends ImageView implements Favorite.FavoriteObserver {

    private Favorite mFavorite;
    private boolean mRegistered;

    /**
     * Create the view in code
     */
    public FavoriteView(Context context) {
        super(context);
    }

    /**
     * Create the view from a layout
     */
    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the favorite status of the object and lets a tap change it
     *
     * @param dataObject the object
     * @param baseName   the base name of the themed icons
     * @param activity   the activity the view is in
     */
    public void initFavoriteViewWith(DataObject dataObject, String baseName, Activity activity) {
        FavoriteFactory factory = Controller.getInstance().getFavoriteFactory();
        // With no factory on the controller, a default one is made.
        if (factory == null) {
            factory = new FavoriteFactory();
        }
        mFavorite = factory.getFavorite(dataObject);
        mFavorite.setBaseName(baseName);
        mFavorite.setObserver(this);
        // The activity must be a FragmentActivity; any other Activity throws ClassCastException
        // here.
        setOnClickListener(mFavorite.getOnClick((FragmentActivity) activity, this));
        // Shows the current status at once instead of waiting for a change.
        onFavoriteStatusChanged();
        // On a view already on screen, onAttachedToWindow has already run, so the bus registration
        // is done here.
        if (isAttachedToWindow()) {
            register();
        }
    }

    @Override
    public void onFavoriteStatusChanged() {
        Drawable icon = mFavorite.getIcon();
        setImageDrawable(icon);
        // With no icon the view is GONE, so it takes no space.
        setVisibility(icon == null ? GONE : VISIBLE);
    }

    /**
     * Relays a favorite change made elsewhere to the favorite shown
     *
     * @param change the bus event
     */
    @Subscribe
    public void onFavoriteStatusChange(FavoriteStatusChange change) {
        if (mFavorite != null) {
            mFavorite.onFavouriteStatusChanged(change, this);
        }
    }

    private void register() {
        // Registers at most once, and only after a favorite is set. Events therefore always find
        // mFavorite set.
        if (!mRegistered && mFavorite != null) {
            BusProvider.getInstance().register(this);
            mRegistered = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        register();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a registered view is unregistered, since Otto throws when asked to unregister an
        // object it does not hold.
        if (mRegistered) {
            BusProvider.getInstance().unregister(this);
            mRegistered = false;
        }
        super.onDetachedFromWindow();
    }
}
