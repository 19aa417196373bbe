package com.selbero.azimov.pojo;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.DataObject;

import java.lang.ref.WeakReference;

/**
 * Bus event: the favorite status of an object changed.
 */
public class FavoriteStatusChange {

    public final FavoriteStatus mStatus;
    public final DataObject mDataObject;
    /** The object that made the change; holds null when it came from elsewhere (e.g. a sync). */
    public final WeakReference<Object> mSender;
    /** The stored value: the rank (1 and more) of a favorite, 0 for none, -1 unknown. */
    public final int mFavoriteValue;

    public FavoriteStatusChange(FavoriteStatus status, DataObject dataObject) {
        this(status, dataObject, null);
    }

    public FavoriteStatusChange(FavoriteStatus status, DataObject dataObject, Object sender) {
        mStatus = status;
        mDataObject = dataObject;
        // A weak reference keeps this event from holding the sender alive. mSender is never null,
        // but get() may be.
        mSender = new WeakReference<>(sender);
        if (status == FavoriteStatus.FAVORITED) {
            // A rank below 1 is stored as 1, so a favorite never reads as 0 ("none"). Rank 0 gives
            // 1, and rank 3 stays 3.
            mFavoriteValue = Math.max(status.getRank(), 1);
        } else if (status == FavoriteStatus.UNFAVORITED) {
            mFavoriteValue = 0;
        } else {
            mFavoriteValue = -1;
        }
    }
}
