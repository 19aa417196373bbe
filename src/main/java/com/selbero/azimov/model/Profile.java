package com.selbero.azimov.model;

import org.json.JSONObject;

/**
 * The profile of the logged-in user, as the sync server sent it.
 */
public class Profile {

    private final JSONObject mData;

    /**
     * @param data the user object of the login answer
     */
    public Profile(JSONObject data) {
        // data must not be null, since every getter reads it.
        mData = data;
    }

    /**
     * @return the name, "" when none
     */
    public String getName() {
        return mData.optString("name", "");
    }

    /**
     * @return the e-mail address, "" when none
     */
    public String getEmail() {
        return mData.optString("email", "");
    }

    /**
     * @return the company or title line, "" when none
     */
    public String getSubtitle() {
        return mData.optString("subtitle", "");
    }

    /**
     * @return the URL of the picture, null when none
     */
    public String getPictureUrl() {
        // A null fallback means callers must check before loading the picture.
        return mData.optString("picture_url", null);
    }

    /**
     * @return the URL of the large picture, null when none
     */
    public String getPictureBigUrl() {
        return mData.optString("picture_big_url", null);
    }
}
