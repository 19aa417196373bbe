package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * What the current user did with one game action: how many times it was counted.
 */
public class GameActionUserData implements Parcelable {

    private final Integer mCount;

    /**
     * @param user the action's "user" object; its "count" defaults to 0
     */
    public GameActionUserData(JSONObject user) {
        // A missing user object or count gives 0, so mCount is never null.
        mCount = user == null ? 0 : user.optInt("count", 0);
    }

    private GameActionUserData(Parcel in) {
        // The value must be read in the same order writeToParcel wrote it.
        mCount = in.readInt();
    }

    /**
     * @return the times the user did this action, never null
     */
    public Integer getCount() {
        return mCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unboxing here cannot throw, because both constructors always assign an int.
        dest.writeInt(mCount);
    }

    public static final Parcelable.Creator<GameActionUserData> CREATOR =
            new Parcelable.Creator<GameActionUserData>() {

                @Override
                public GameActionUserData createFromParcel(Parcel source) {
                    return new GameActionUserData(source);
                }

                @Override
                public GameActionUserData[] newArray(int size) {
                    return new GameActionUserData[size];
                }
            };
}
