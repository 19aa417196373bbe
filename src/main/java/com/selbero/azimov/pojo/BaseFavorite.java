/*
 * Provides the base for favorite toggles on a data object. It reads the stored favorite value into
 * a FavoriteStatus and builds the icon and theme resource name from that status.
 * updateFavoriteStatus advances the value through the data object and posts a FavoriteStatusChange
 * on the event bus. Instances that receive a change posted by another instance for an equal data
 * object take over the new status and notify their observer. Subclasses supply the click listener.
 */
package com.selbero.azimov.pojo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.view.FavoriteView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Locale;

public abstract class BaseFavorite implements Favorite {


    private static final String TAG = BaseFavorite.class.getCanonicalName();
    private String mBaseName;

    protected final DataObject mDataObject;
    protected FavoriteStatus mStatus = FavoriteStatus.UNSET;
    protected Favorite.FavoriteObserver mObserver;

    protected BaseFavorite(DataObject dataObject) {
        mDataObject = dataObject;
        // The initial status comes from the stored user data for this object's type and serial.
        mStatus = getFavoriteStatus();
    }

    private FavoriteStatus getFavoriteStatus() {
        int value = UserData.getFavoriteStatus(Controller.getInstance(), mDataObject.getType(), mDataObject.serial());
        return getFavoriteStatusFromInt(value);
    }

    @Override
    public boolean hasSeparator() {
        return Settings.getBoolean("CONFIG_enable_favorite_separator", true);
    }

    /**
     * 0 maps to UNFAVORITED and 1 to FAVORITED; any other value maps to UNSET.
     */
    public FavoriteStatus getFavoriteStatusFromInt(int value) {
        switch (value) {
            case 0:
                return FavoriteStatus.UNFAVORITED;
            case 1:
                return FavoriteStatus.FAVORITED;
            default:
                return FavoriteStatus.UNSET;
        }
    }


    @Override
    public Drawable getIcon() {
        int id = getIconId();
        return Theme.DrawableBuilder.with(Controller.getInstance())
                .name(getResourceName())
                .res(id)
                .build();
    }

    @Override
    public void setBaseName(String baseName) {
        mBaseName = baseName;
    }

    @Override
    public boolean hasTimeConflict() {
        final Context context = Controller.getInstance();
        // A conflict is reported only when overlap is disabled in the configuration and the object
        // is an event that is not yet a favorite; in every other case the result is false.
        if (!Settings.getBoolean("CONFIG_enable_my_schedule_time_overlap", true)
                && mDataObject.isType("event")) {

            Crouton.cancelAllCroutons();
            // -1 is the value that means no conflicting event was found.
            long conflictingEventSerial = -1;
            if (!mDataObject.isFavorite()) {
                conflictingEventSerial = EventFavorites.checkTimeConflict(context, (Event) mDataObject);
                if (conflictingEventSerial != -1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * UNSET and UNFAVORITED share the same icon.
     */
    protected int getIconId() {
        switch (mStatus) {
            case FAVORITED:
                return R.drawable.btn_favorite_1;
            default:
                return R.drawable.btn_favorite_0;
        }
    }


    protected String getResourceName() {
        // A base name of "btn" with FAVORITED gives "btn_favorited"; Locale.US keeps the
        // lower-casing the same in every device locale, and a base name that was never set gives
        // "null_favorited".
        return mBaseName + "_" + mStatus.toString().toLowerCase(Locale.US);
    }

    @Override
    public FavoriteStatus updateFavoriteStatus() {
        int status = mDataObject.getFavoriteStatus();
        // The data object works out and stores the next status and returns it as an int, which is
        // then mapped to the enum.
        final int value = mDataObject.moveToNextStatus(Controller.getInstance(), status);

        mStatus = getFavoriteStatusFromInt(value);
        // The bus post comes before the local observer is notified.
        BusProvider.getInstance().post(new FavoriteStatusChange(mStatus, mDataObject, this));
        if (mObserver != null) {
            mObserver.onFavoriteStatusChanged();
        }
        return mStatus;
    }

    @Override
    public FavoriteStatus getStatus() {
        return mStatus;
    }

    @Override
    public abstract View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView favoriteView);


    @Override
    public void onFavouriteStatusChanged(FavoriteStatusChange event, FavoriteView favoriteView) {
        Object sender = event.mSender.get();
        // Changes posted by this same instance are ignored; the view is updated when the sender is
        // gone or is a different instance.
        boolean updateView = sender == null || sender != this;
        if (updateView) {
            if (mDataObject.equals(event.mDataObject)) {
                // While the status is still UNSET, the raw value from the event is mapped instead
                // of taking the event's enum status.
                if (!mStatus.equals(FavoriteStatus.UNSET)) {
                    mStatus = event.mStatus;
                } else {
                    mStatus = getFavoriteStatusFromInt(event.mFavoriteValue);
                }
                if (mObserver != null) {
                    mObserver.onFavoriteStatusChanged();
                }
            }
        }
    }

    @Override
    public DataObject getDataObject() {
        return mDataObject;
    }

    @Override
    public void setObserver(Favorite.FavoriteObserver observer) {
        mObserver = observer;
    }
}
