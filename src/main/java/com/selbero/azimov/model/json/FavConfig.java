package com.selbero.azimov.model.json;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FavConfig provides functions to work with FavTabs
 */
public class FavConfig extends TabConfig {

    /**
     * JSON style tag
     */
    private static final String STYLE = "style";

    /**
     * Style tag for Fav mode
     */
    public static final String FAV_STYLE = "fav";

    /**
     * Style tag for Note mode
     */
    public static final String NOTE_STYLE = "note";

    /**
     * Style tag for Meeting mode
     */
    public static final String MEETING_STYLE = "meeting";

    /**
     * Style tag for Friend mode
     */
    public static final String FRIEND_STYLE = "friend";

    /**
     * Tag
     */
    private static final String TAG = FavConfig.class.getName();

    /**
     * Singleton
     */
    private static FavConfig sInstance;

    /**
     * Config json parsing and population of model
     *
     * @param tabJson
     */
    public FavConfig(JSONArray tabJson) {
        super(tabJson);
    }

    /**
     * Get Instance
     *
     * @return FavConfig
     */
    public static FavConfig getInstance(){
        // Built once and cached until resetInstance(); the check is not synchronized, so two
        // threads calling this together can each build an instance.
        if (sInstance == null){
            // The default below is used when the setting is absent: three fav-style tabs with one
            // type each, for tables event, event_type and venue.
            JSONArray tabJson = Settings.getJSONArray("CONFIG_fav_tabs",
                    "[{\"tab_name\":\"Schedule\",\"type\":\"e\",\"sql_table\":\"event\",\"style\": \"fav\"}, " +
                            "{\"tab_name\":\"Speaker\",\"type\":\"et\",\"sql_table\":\"event_type\",\"style\": \"fav\"}, " +
                            "{\"tab_name\":\"Venue\",\"type\":\"v\",\"sql_table\":\"venue\",\"style\": \"fav\"}]");

            if (tabJson != null) {
                // Runs before the constructor reads the array, so that tabs with no "style" key
                // are parsed as fav and count in isTypeFavoritable().
                addBackSupport(tabJson);
            }

            if (tabJson == null){
                try {
                    // A single placeholder tab whose name shows in the UI that the configured JSON
                    // could not be read; its empty type matches no non-empty type.
                    tabJson = new JSONArray("[{\"tab_name\":\"Json is wrong\",\"type\":\"\",\"sql_table\":\"\",\"style\": \"fav\"}]");
                } catch (JSONException e) {
                    // The literal is fixed, so this path should not be reached; if it were,
                    // tabJson would stay null and the constructor would throw.
                    Log.e(TAG, "getInstance", e);
                }
            }

            sInstance = new FavConfig(tabJson);
        }

        return sInstance;
    }

    /**
     * Find out if type of object is marked for displaying on a tab with the fav style
     *
     * @param type Object type
     * @return true if object type is marked
     */
    public boolean isTypeFavoritable(String type) {

        for (FavTab curTab : mTabList) {
            for (String curType : curTab.getTypes()) {
                // Type matching ignores case, but the style must equal "fav" exactly, so a tab
                // styled "Fav" is not favoritable.
                if (curType.equalsIgnoreCase(type)
                    && FAV_STYLE.equals(curTab.getStyle())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Back support for the old builds: tabs without a style get the fav style
     *
     * @param tabJson - json with data
     */
    private static void addBackSupport(JSONArray tabJson) {
        // A bad entry is logged and skipped so that the remaining entries still get their default
        // style.
        for (int i = 0; i < tabJson.length(); i++) {
            try {
                JSONObject curTab = tabJson.getJSONObject(i);
                if (!curTab.has(STYLE)) {
                    // This mutates the caller's array in place, so the parsed config and the
                    // source JSON both carry the added style.
                    curTab.put(STYLE, FAV_STYLE);
                }
            } catch (JSONException e) {
                Log.e(TAG, "addBackSupport", e);
            }
        }
    }

    /**
     * Reset instance. Used to reset cached instance of
     * {@link com.selbero.azimov.model.json.FavConfig}
     */
    public static void resetInstance() {
        sInstance = null;
    }
}
