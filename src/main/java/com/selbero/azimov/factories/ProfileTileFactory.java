/*
 * Builds the profile tiles from the JSON array in setting CONFIG_my_profile_tile. Each entry names
 * a title and a type, with an optional colour, icon and login flag, and a url for websites.
 * getTiles parses entries through parseTile in order and falls back to five default tiles whenever
 * nothing usable is parsed.
 */
package com.selbero.azimov.factories;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.InboxTile;
import com.selbero.azimov.model.LeadAddTile;
import com.selbero.azimov.model.LeadListTile;
import com.selbero.azimov.model.NoteTile;
import com.selbero.azimov.model.QRTile;
import com.selbero.azimov.model.SettingTile;
import com.selbero.azimov.model.WebsiteTile;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTileFactory {

    public enum Type {
        LEAD_LIST,
        LEAD_ADD,
        NOTES,
        INBOX,
        SETTINGS,
        WEBSITE,
        QR_VIEWER
    }

    private static final String TAG = "ProfileTileFactory";

    public static List<ProfileTile> getTiles() {
        // The "[]" default means an absent setting parses to no tiles and so ends in the defaults.
        String myProfileTilesCfg = Settings.getString("CONFIG_my_profile_tile", "[]");
        List<ProfileTile> myProfileTiles = new ArrayList<>();
        // The try covers the whole loop, so one JSONException stops parsing, e.g. an entry missing
        // "title" or "type" or a website without "url"; tiles added before it are kept.
        try {
            JSONArray jsonArray = new JSONArray(myProfileTilesCfg);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProfileTile profileTile = parseTile(jsonObject);
                if (profileTile != null) {
                    myProfileTiles.add(profileTile);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getMyProfileTiles", e);
        }

        // Defaults also apply when entries exist but all have unknown types, since those return
        // null and are skipped.
        if (myProfileTiles.isEmpty()) {
            myProfileTiles = getDefaultTiles();
        }
        return myProfileTiles;
    }

    /**
     * Five tiles in fixed order with titles from string resources; there is no website or QR tile
     * among the defaults.
     */
    private static List<ProfileTile> getDefaultTiles() {
        Context context = Controller.getInstance();
        List<ProfileTile> defaults = new ArrayList<>();
        defaults.add(new LeadAddTile(context.getString(R.string.attendee_my_profile_add_lead)));
        defaults.add(new LeadListTile(context.getString(R.string.attendee_my_profile_leads)));
        defaults.add(new NoteTile(context.getString(R.string.attendee_my_profile_notes)));
        defaults.add(new InboxTile(context.getString(R.string.attendee_my_profile_inbox)));
        defaults.add(new SettingTile(context.getString(R.string.attendee_my_profile_settings)));
        return defaults;
    }

    private static ProfileTile parseTile(JSONObject jsonObject) throws JSONException {
        String title = jsonObject.getString("title");
        // Upper-casing lets config types such as "lead_add" match the enum names, in any locale.
        String typeString = jsonObject.getString("type").toUpperCase(Locale.US);
        Type type;
        try {
            // Example: "qr_viewer" becomes QR_VIEWER, while "map" throws here and only that entry
            // is dropped rather than the whole list.
            type = Type.valueOf(typeString);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid profile tile type: " + typeString);
            return null;
        }

        ProfileTile tile = null;
        // Every Type constant has a case, so tile is non-null after this switch.
        switch (type) {
            case NOTES:
                tile = new NoteTile(title);
                break;
            case LEAD_ADD:
                tile = new LeadAddTile(title);
                break;
            case LEAD_LIST:
                tile = new LeadListTile(title);
                break;
            case INBOX:
                tile = new InboxTile(title);
                break;
            case SETTINGS:
                tile = new SettingTile(title);
                break;
            case QR_VIEWER:
                tile = new QRTile(title);
                break;
            case WEBSITE:
                String url = jsonObject.getString("url");
                tile = new WebsiteTile(title, url);
                break;
        }

        String titleColorHex = jsonObject.optString("titleColor");
        if (!TextUtils.isEmpty(titleColorHex)) {
            // The null fallback makes an unparseable colour skip setTitleColor.
            Integer titleColor = ViewUtil.parseHexaColor(titleColorHex, null);
            if (titleColor != null) {
                tile.setTitleColor(titleColor);
            }
        }

        // optString returns "" when the key is absent, so missing icons and colours are skipped.
        String iconResName = jsonObject.optString("thumb-android");
        if (!TextUtils.isEmpty(iconResName)) {
            tile.setIconResName(iconResName);
        }

        // needs_login defaults to false when absent.
        tile.setNeedsLogin(jsonObject.optBoolean("needs_login", false));

        return tile;
    }
}
