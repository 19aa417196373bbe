/*
 * Parses a game action, and recursively its child actions, from a JSON object into a tree, and
 * carries that tree between Android components as a Parcelable. The JSON constructor keeps absent
 * numbers as null, matches the key against GameActionType constant names, and picks the picture
 * URL by whether a "user" object marks the action unlocked for the current user. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order. getCountBadge and
 * getVisibleChildren derive display data from the parsed fields without changing them.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAction implements Parcelable {

    private static final String TAG = GameAction.class.getCanonicalName();

    private String mLabel;
    private String mDescription;
    private String mPictureUrl;
    private GameActionType mType;
    private Integer mPointsValue;
    private Integer mMaxUses;
    /**
     * Non-null exactly when the JSON carried a "user" entry; isUnlocked and getCountBadge rely on
     * that.
     */
    private GameActionUserData mUserData;
    private ArrayList<GameAction> mChildren;
    private Boolean mIsVisible;
    private String mKey;

    public GameAction() {

    }

    public GameAction(JSONObject gameActionJSONObject, String lockedPictureUrl) {

        mLabel = gameActionJSONObject.optString("label");
        mDescription = gameActionJSONObject.optString("desc");
        // Actions without a "visible" flag count as visible, so getVisibleChildren keeps them.
        mIsVisible = gameActionJSONObject.optBoolean("visible", true);

        // The has() check keeps an absent value as null, distinct from an explicit 0; a present
        // but non-numeric value becomes 0 through optInt.
        mPointsValue = gameActionJSONObject.has("value") ?
                gameActionJSONObject.optInt("value") : null;

        mMaxUses = gameActionJSONObject.has("max_uses") ?
                gameActionJSONObject.optInt("max_uses") : null;

        mKey = gameActionJSONObject.optString("key", "");

        try {
            // The key is upper-cased with a fixed locale so the match does not depend on device
            // language, e.g. "abc" looks up constant ABC; a key with no matching constant,
            // including the default empty key, throws and leaves mType null.
            mType = GameActionType.valueOf(mKey.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
        }

        if (gameActionJSONObject.has("user")) {
            mUserData = new GameActionUserData(gameActionJSONObject.optJSONObject("user"));
        }

        if (mUserData == null) {
            // In this case we are locked for the current user
            mPictureUrl = lockedPictureUrl;
        } else {
            // On the other hand - if we are unlocked then we should use the passed
            // picture url
            mPictureUrl = gameActionJSONObject.optString("picture_url");
        }

        JSONArray actionsJSONArray =
                gameActionJSONObject.optJSONArray("children");

        if (actionsJSONArray != null) {

            mChildren = new ArrayList<>(actionsJSONArray.length());

            // Each child gets the same locked picture, so the whole subtree falls back to it;
            // array entries that are not objects are skipped, so mChildren can be shorter than the
            // JSON array.
            for (int i = 0; i < actionsJSONArray.length(); ++i) {

                JSONObject childGameActionJSONObject =
                        actionsJSONArray.optJSONObject(i);

                if (childGameActionJSONObject != null) {

                    GameAction childGameAction =
                            new GameAction(childGameActionJSONObject, lockedPictureUrl);

                    mChildren.add(childGameAction);

                }

            }

        }

    }

    public String getLabel() {
        return mLabel;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public Integer getPointsValue() {
        return mPointsValue;
    }

    public Integer getMaxUses() {
        return mMaxUses;
    }

    public GameActionType getType() {
        return mType;
    }

    public GameActionUserData getUserData() {
        return mUserData;
    }

    public ArrayList<GameAction> getChildren() {
        return mChildren;
    }

    public Boolean isVisible() {
        return mIsVisible;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.mLabel);
        dest.writeString(this.mDescription);
        dest.writeString(this.mPictureUrl);
        // The type is stored as its ordinal with -1 for a missing type and mapped back through
        // values(), so reordering GameActionType constants would change which constant a stored
        // ordinal decodes to.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
        // writeValue tags the value's type, so null Integers and Booleans survive the round trip.
        dest.writeValue(this.mPointsValue);
        dest.writeValue(this.mMaxUses);
        dest.writeParcelable(this.mUserData, 0);
        // A null child list is written as a marker and read back as null by createTypedArrayList,
        // so leaf actions stay leaves after unparcelling.
        dest.writeTypedList(this.mChildren);
        dest.writeValue(this.mIsVisible);
        dest.writeString(this.mKey);

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later read.
     */
    private GameAction(Parcel in) {

        this.mLabel = in.readString();
        this.mDescription = in.readString();
        this.mPictureUrl = in.readString();

        int typeOrdinal = in.readInt();

        this.mType = typeOrdinal == -1 ? null : GameActionType.values()[typeOrdinal];

        this.mPointsValue = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mMaxUses = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mUserData =
                in.readParcelable(GameActionUserData.class.getClassLoader());

        this.mChildren = in.createTypedArrayList(CREATOR);

        this.mIsVisible = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mKey = in.readString();

    }

    public static final Parcelable.Creator<GameAction> CREATOR =
            new Parcelable.Creator<GameAction>() {

                @Override
                public GameAction createFromParcel(Parcel source) {
                    return new GameAction(source);
                }

                @Override
                public GameAction[] newArray(int size) {
                    return new GameAction[size];
                }

            };

    /**
     * Checks if the item is unlocked for the user or not.
     *
     * @return - True if they are or false if they aren't.
     */
    public boolean isUnlocked() {

        return mUserData != null;
    }

    /**
     * Gets a count badge to show or null if one shouldn't be shown.
     *
     * @return - The count badge string or null if one shouldn't be shown.
     */
    public String getCountBadge() {

        String countBadge = null;

        // A badge needs an unlocked action and a limit other than one: count 3 with max 5 gives
        // "3/5", with no limit gives "3", with max 1 gives null, and with max 0 gives "3" because
        // only limits above one get the suffix.
        if (mUserData != null && (mMaxUses == null || mMaxUses != 1)) {

            countBadge = mUserData.getCount().toString();

            if (mMaxUses != null && mMaxUses > 1) {

                countBadge += "/" + mMaxUses;
            }
        }

        return countBadge;
    }

    public ArrayList<GameAction> getVisibleChildren() {

        ArrayList<GameAction> visibleChildren;

        // Returns null when the JSON had no children array but an empty list when every child is
        // hidden, so callers have to check both.
        if (mChildren == null) {
            visibleChildren = null;
        } else {
            visibleChildren = new ArrayList<GameAction>(mChildren.size());

            for (GameAction child : mChildren) {
                if (child.isVisible()) {
                    visibleChildren.add(child);
                }
            }
        }

        return visibleChildren;
    }
}
