/*
 * Finds a display title and an analytics label for a navigation target from the screen table rows
 * that share its path, and caches the chosen pair under the nav's full URI. There is one lazily
 * created instance, and clear discards it together with its cache. On a cache miss getDataFromDB
 * picks the row whose unique_params best match the nav. processTitle then formats both strings
 * against the nav's data object and keeps the first usable "|"-separated alternative.
 * getAnalyticsFromPath falls back to the title and fills {:nav.key:} placeholders from the nav's
 * query.
 */
package com.selbero.azimov.pojo;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads information for a screen from the `screen` table. Information is processed for display */
public class ScreenInfo {

    private static final int SQL_PATH = 0;
    private static final int SQL_TITLE = 1;
    private static final int SQL_ANALYTICS = 2;
    private static final int SQL_UNIQUE_PARAMS = 3;
    /**
     * Text containing this is treated as a Settings key, not as literal text.
     */
    private static final CharSequence SEMANTICS = "SEMANTICS_";
    private static final String TAG = ScreenInfo.class.toString();
    /**
     * Created by the first getInstance and dropped by clear.
     */
    private static ScreenInfo mInstance;

    /**
     * Keyed by nav.toUri().toString(); first holds the processed title and second the processed
     * analytics.
     */
    private HashMap<String, Pair<String, String>> mPathTitleMap;
    private static String SQL_QUERY = "Select path, title, analytics, unique_params FROM screen WHERE path = ?";

    private ScreenInfo() {

        mPathTitleMap = new HashMap<String, Pair<String, String>>();

    }

    public static ScreenInfo getInstance() {

        if (mInstance == null) {
            mInstance = new ScreenInfo();
        }

        return mInstance;
    }

    public static void clear() {
        mInstance = null;
    }

    public String getTitleFromPath(Nav nav) {

        // The cache key is the full URI, but the database is searched by path only, so navs with
        // one path and different parameters each get their own entry.
        String title = getCachedTitle(nav.toUri());

        if (title == null) {

            Pair<String, String> data = getDataFromDB(nav);
            // A path with no rows still gives an empty title, and that result is cached.
            title = data.first;

        }

        return title;
    }

    private String getCachedTitle(Uri path) {

        Pair<String, String> data = getPairForPath(path);

        return data == null ? null : data.first;
    }

    private Pair getPairForPath(Uri path) {

        return mPathTitleMap.get(path.toString());
    }

    /**
     * Select the right title from de screen table using the `unique_params` column this could be a json object.
     * @param nav the nav with path and params
     * @return the screen title and analytics
     */
    private Pair getDataFromDB(Nav nav) {

        String path = nav.getPath();
        SqlQuery query = new SqlQuery();
        query.sqlAppend(SQL_QUERY);

        query.sqlArgsAppend(path);

        Cursor cursor = Database.getDB().query(query);
        Pair<String, String> data = new Pair<String, String>("", "");

        // Scores are the number of nav matches for a row with unique_params and 0 for a row
        // without them. For example, rows A without params, B matching 2 and C matching 1 give max
        // 0 after A, then 2 for B, and C does not beat 2, so B wins.
        int maxParamsCount = -1;

        while (cursor.moveToNext()) {

            int paramsCount = -1;

            String title = cursor.getString(SQL_TITLE);

            if (title == null) {

                title = "";

                if (Settings.isDebug()) {
                    Log.e(TAG, "Path " + path + " has no title");
                }
            }

            String analytics = cursor.getString(SQL_ANALYTICS);

            if (analytics == null) {
                analytics = "";
            }

            String uniqueParamsString = cursor.getString(SQL_UNIQUE_PARAMS);

            if (!TextUtils.isEmpty(uniqueParamsString)) {

                try {
                    JSONObject uniqueParamsJson = new JSONObject(uniqueParamsString);
                    paramsCount = nav.getNumOfMatches(uniqueParamsJson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (paramsCount > maxParamsCount) {

                    data = new Pair<String, String>(title, analytics);
                    maxParamsCount = paramsCount;

                }

            } else {

                // A row without params replaces the choice only while the best score is 0 or less,
                // so among such rows the last one read wins. It also beats an earlier params row
                // that matched nothing.
                if (maxParamsCount <= 0) {
                    data = new Pair<String, String>(title, analytics);
                    maxParamsCount = 0;
                }

            }

        }

        data = processTitle(data, nav);

        // The processed pair is cached, even when it is empty.
        mPathTitleMap.put(nav.toUri().toString(), data);
        cursor.close();
        return data;
    }

    private Pair processTitle(Pair<String, String> data, Nav nav) {
        String title = data.first;
        DataObject object = nav.obj();

        title = stringReplace(object, title);

        String analytics = data.second;
        analytics = stringReplace(object, analytics);

        return new Pair<String, String>(title, analytics);
    }

    private String stringReplace(DataObject object, String title) {
        if (object != null) {
            // Fills the object's values into the text; with no object the raw text goes straight
            // to the split.
            title = object.formatObjectValues(Controller.getContext(), title, null, false);
        }

        // Example: "SEMANTICS_home|Home" looks up the first part in Settings, skips it if the
        // value is empty and returns "Home". If every part is skipped, the whole formatted string,
        // pipes included, is returned.
        String[] titleParts = title.split("\\|");

        for (String tmpTitle : titleParts) {
            if (tmpTitle.contains(SEMANTICS)) {
                tmpTitle = Settings.getString(tmpTitle);

                if (TextUtils.isEmpty(tmpTitle)) {
                    continue;
                }
            }
            title = tmpTitle;
            break;
        }
        return title;
    }

    public String getAnalyticsFromPath(Nav nav) {
        Uri path = nav.toUri();

        String title = getCachedAnalytics(path);

        if (title == null) {

            Pair<String, String> data = getDataFromDB(nav);
            title = data.second;

        }

        // An empty analytics label falls back to the cached title; getDataFromDB above or an
        // earlier lookup has already filled that entry.
        if (TextUtils.isEmpty(title)) {
            title = getCachedTitle(nav.toUri());
        }

        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        // Each match is read as {:nav.key:} with the key taken from the nav query; for example
        // "screen/{:nav.id:}" with id=7 becomes "screen/7".
        Pattern pattern = Pattern.compile("\\{:nav\\.(.+):\\}");
        Matcher matcher = pattern.matcher(title);

        while (matcher.find()) {

            String match = matcher.group();
            String key = match.replace("{:nav.", "").replace(":}", "");
            String value = nav.getQueryString(key);
            title = title.replace(match, value);
        }

        return title;
    }

    private String getCachedAnalytics(Uri path) {

        Pair<String, String> data = getPairForPath(path);

        return data == null ? null : data.second;
    }
}
