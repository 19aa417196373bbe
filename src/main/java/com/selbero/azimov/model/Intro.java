/*
 * Loads intro screens from the "intro" database table and decides which ones to show.
 * getIntrosForPage builds a query filtered by page, platform, time window and known types. It
 * binds each row through bindCursor, then drops rows already marked as shown in Prefs under a key
 * built from the serial. HYDRATION_QUERY reuses the same binding to load a single row by serial.
 * IntroType.isEnabled checks login, permissions and feature flags, and setHasBeenShown records a
 * display so later queries skip that row.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.beacons.BeaconService;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class Intro extends DataObject implements Serializable {
    private static final String TABLE_NAME = "intro";
    /**
     * Each constant matches a lowercase value of the type column: getAllowedActionTypes quotes
     * every constant in lowercase, and bindCursor uppercases the stored text before valueOf.
     */
    public enum IntroType {
        PLAIN, LOGIN, ATTENDEES_OPTIN, IMPORT_LINKEDIN, IMPORT_FACEBOOK, IBEACON, ACTIVATE_BADGE;

        /**
         * Starts from true, so PLAIN and LOGIN are always enabled. IMPORT_FACEBOOK and
         * IMPORT_LINKEDIN share one rule: logged in and holding attendee list permission.
         * ATTENDEES_OPTIN also needs the attendee_list restriction allowed and an existing
         * opt-out.
         */
        public boolean isEnabled() {
            boolean rtn = true;
            // The context is fetched before the switch, even for cases that never use it.
            Context context = Controller.getInstance().getApplicationContext();
            switch (this) {
                case IBEACON:
                    rtn = BeaconService.isFeatureEnabled();
                    break;
                case ACTIVATE_BADGE:
                    rtn = isLoggedIn() && AttendeeApi.getInstance().needsBadgeActivation(context);
                    break;
                case ATTENDEES_OPTIN:
                    rtn = isLoggedIn()
                            && Restrictions.getInstance().isAllowed(
                                    context,
                                    Restrictions.Permission.attendee_list)
                            && AttendeeApi.getInstance().hasAttendeeListOptOut(context);
                    break;
                case IMPORT_FACEBOOK:
                    rtn = isLoggedIn()
                            && AttendeeApi.getInstance().hasAttendeeListPermission(context);
                    break;
                case IMPORT_LINKEDIN:
                    rtn = isLoggedIn()
                            && AttendeeApi.getInstance().hasAttendeeListPermission(context);
                    break;
                case LOGIN:
                    // always display unless it has been shown
                    break;
                case PLAIN:
                    // always display unless it has been shown
                    break;
            }
            return rtn;
        }

        private boolean isLoggedIn() {
            return AttendeeApi.getInstance().isLoggedIn(Controller.getInstance().getApplicationContext());
        }
    }

    public enum IntroPage {
        STARTUP
    }

    private static final String TAG = "com.selbero.azimov.model.Intro";

    /**
     * The serial is appended to this prefix, so serial 12 is stored under
     * PREF_KEY_HAS_BEEN_SHOWN_12.
     */
    private static final String PREF_KEY_HAS_BEEN_SHOWN_PREFIX = "PREF_KEY_HAS_BEEN_SHOWN_";

    private IntroType mIntroType;
    private String mDesc;
    private String mActionText;
    private String mActionUrl;
    private IntroPage mPage;
    private String mBgUrl;
    private boolean mMandatory;

    /**
     * Reads columns by position, so the cursor must follow getProjection's order: 0 type through 9
     * mandatory. An unrecognised type or page string makes valueOf throw IllegalArgumentException.
     * That is logged and the field is left as it was, which is null for a new Intro.
     */
    private static void bindCursor(Intro intro, Cursor c)
    {
        try
        {
            intro.mIntroType = IntroType.valueOf(c.getString(0).toUpperCase(Locale.US));
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "bindCursor", e);
        }

        intro.mName = c.getString(1);
        intro.mDesc = c.getString(2);
        intro.mActionText = c.getString(3);
        intro.mActionUrl = c.getString(4);
        intro.mPicture_url = c.getString(5);
        intro.mBgUrl = c.getString(6);

        try
        {
            intro.mPage = IntroPage.valueOf(c.getString(7).toUpperCase(Locale.US));
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "bindCursor", e);
        }

        intro.mSerial = c.getInt(8);
        // Only an exact 1 counts as mandatory; 0, 2 or any other value gives false.
        intro.mMandatory = c.getInt(9) == 1;

        // Defaults are applied before the object is marked hydrated, so a hydrated Intro never has
        // empty action text.
        setDefaults(intro);

        intro.mHydrated = true;
    }

    /**
     * A null or empty action text is replaced with the SEMANTICS_button_intro_next setting.
     */
    private static void setDefaults(Intro intro) {
        if (TextUtils.isEmpty(intro.mActionText)) {
            intro.mActionText = Settings.getString(
                    "SEMANTICS_button_intro_next");
        }
    }

    /**
     * Selects the same columns in the same order as getProjection, so bindCursor's indices line up
     * for single-row hydration by serial. signature produces a label such as "hydrate( 7 )" for
     * serial 7.
     */
    protected static RowQuery HYDRATION_QUERY = new RowQuery("SELECT type, title, desc, action_text, action_url, picture_url, bg_url, page, serial,mandatory" +
            " FROM " + TABLE_NAME + " WHERE serial = ?1")
    {
        @Override
        protected String signature(DataObject o) {
            return "hydrate( " + o.serial() + " )";
        }

        @Override
        protected void onRow(DataObject o, Cursor c) throws SQLException {
            bindCursor((Intro) o, c);
        }

    };

    @Override
    protected void do_hydrate() {
        HYDRATION_QUERY.run(this);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns an immutable empty list when the table does not exist. Otherwise it returns rows
     * ordered by sort_order that pass the SQL filters and have not yet been shown.
     */
    public static List<Intro> getIntrosForPage(Context context, IntroPage page)
    {
        List<Intro> intros;

        SqliteDB db = Database.getDB(context);
        if ( !SqliteDB.tableExists(db, TABLE_NAME) )
        {
            intros = Collections.emptyList();
        }
        else
        {
            String[] proj = getProjection();
            // Only page=? takes an argument; getSelection appends literal AND clauses, so
            // selectionArgs has exactly one entry.
            String selection = "page=?" + getSelection(context);

            String[] selectionArgs = new String[] {
                    page.name().toLowerCase(Locale.US)
            };

            Cursor c = db.select(TABLE_NAME, proj, selection, selectionArgs, null, null, "sort_order");

            intros = new ArrayList<>();
            if (c != null) {
                while (c.moveToNext()) {
                    Intro intro = new Intro();
                    bindCursor(intro, c);
                    // The isEnabled check only applies while the list is still empty. Once one
                    // intro is added, later ones are kept whatever their type. Example: rows
                    // IBEACON (disabled), PLAIN, ACTIVATE_BADGE (disabled) give the list [PLAIN,
                    // ACTIVATE_BADGE].
                    if (!intro.hasBeenShown()
                            // the first intro is only added if its type is enabled
                            && !(intros.isEmpty() && !intro.getIntroType().isEnabled())) {
                        intros.add(intro);
                    }
                }
                c.close();
            }
        }

        return intros;
    }

    /**
     * Each clause is added only when its columns exist, so older table layouts still query. A null
     * or empty platform, time_start or time_stop counts as unrestricted. Times are compared with
     * SQLite's datetime('now').
     */
    private static String getSelection(Context context) {
        String selection = "";

        // filter by platform only if the "platform" field exists
        boolean platform_exists = SqliteDB.fieldExists(context, TABLE_NAME, "platform");
        if ( platform_exists )
            selection += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        else
            Log.xpire(TAG, "2015-01-01", TABLE_NAME+".platform should be mandatory now");

        // filter by time only if both "start/stop" fields exist
        boolean time_exists =
                SqliteDB.fieldExists(context, TABLE_NAME, "time_start") &&
                SqliteDB.fieldExists(context, TABLE_NAME, "time_stop");
        if ( time_exists )
            selection += " AND (time_start IS NULL OR time_start = '' OR time_start <= datetime('now')) AND (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))";
        else
            Log.xpire(TAG, "2015-06-01", TABLE_NAME+".time_start and "+TABLE_NAME+".time_stop should be mandatory now");

        // Limits rows to type strings that IntroType.valueOf accepts after uppercasing.
        selection += " AND type IN (" + getAllowedActionTypes() + ")";

        return selection;
    }

    /**
     * Walks the constants in declaration order and yields
     * 'plain','login','attendees_optin','import_linkedin','import_facebook','ibeacon','activate_badge'.
     * The comma is added only before the second and later entries.
     */
    private static String getAllowedActionTypes() {
        String allowed = "";
        for( IntroType type : EnumSet.allOf(IntroType.class) ) {
            if (!allowed.equals("")) {
                allowed += ",";
            }
            allowed += "'" + type.name().toLowerCase(Locale.US) + "'";
        }
        return allowed;
    }

    /**
     * Returns the first row of the given type, or null when none matches. Unlike getIntrosForPage,
     * it always applies the platform filter and ignores page, time window and shown state.
     */
    public static Intro getIntroByType(Context context, IntroType introType) {
        Intro intro;
        Cursor c = Database.getDB(context).select(
                TABLE_NAME,
                Intro.getProjection(),
                "type=? AND (platform IS NULL OR platform = '' OR platform = 'android')",
                new String[] { introType.name().toLowerCase(Locale.US) },
                null, null, null
        );
        if (c != null && c.moveToFirst()) {
            intro = new Intro();
            Intro.bindCursor(intro, c);
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
            intro = null;
        }
        return intro;
    }

    /**
     * A fresh array is returned on each call; its order fixes the column indices bindCursor reads.
     */
    public static String[] getProjection()
    {
        return new String[] {
            "type",
            "title",
            "desc",
            "action_text",
            "action_url",
            "picture_url",
            "bg_url",
            "page",
            "serial",
            "mandatory"
        };
    }

    /**
     * Defaults to false, so an intro counts as unseen until setHasBeenShown stores true for its
     * serial.
     */
    public boolean hasBeenShown() {
        return Prefs.getInstance().get(PREF_KEY_HAS_BEEN_SHOWN_PREFIX + serial(), false);
    }

    public void setHasBeenShown() {
        Prefs.getInstance().put(PREF_KEY_HAS_BEEN_SHOWN_PREFIX + serial(), true);
    }

    public IntroType getIntroType() {
        return mIntroType;
    }

    public void setIntroType(IntroType introType) {
        mIntroType = introType;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getActionText() {
        return mActionText;
    }

    public void setActionText(String actionText) {
        mActionText = actionText;
    }

    public String getActionUrl() {
        return mActionUrl;
    }

    public void setActionUrl(String actionUrl) {
        mActionUrl = actionUrl;
    }

    public IntroPage getPage() {
        return mPage;
    }

    public void setPage(IntroPage page) {
        mPage = page;
    }

    public String getBgUrl() {
        return mBgUrl;
    }

    public void setBgUrl(String bgUrl) {
        mBgUrl = bgUrl;
    }

    public boolean isMandatory() {
        return mMandatory;
    }
}
