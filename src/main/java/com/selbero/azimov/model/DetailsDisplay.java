package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.SqlQuery;

import java.util.Locale;

/**
 * The rows of a details screen (table details_display): which sections an object type shows,
 * in their order, and on which tab (details_display_tabs).
 */
public final class DetailsDisplay {

    private DetailsDisplay() {
    }

    /**
     * A section style.
     */
    public interface IStyle {
    }

    /**
     * The section styles of details_display.style (any case).
     */
    public enum EStyle implements IStyle {
        HEADER,
        HEADER_CENTERED_TITLE,
        HEADER_LONGBREATHED_TITLE_AND_CATEGORY,
        ADD_FAVORITE,
        SCHEDULE,
        NOTES,
        VENUE_MAP,
        PARTICIPANTS,
        SESSION_LIVE_STREAM,
        SESSION_LIVE_RADAR,
        SESSION_LIVE_POLLS,
        SESSION_LIVE_TWITTER,
        ACTION_ADDRESS,
        ACTION_TICKETS,
        SHARE,
        CATEGORIES,
        SUBEVENTS,
        SHARE_MY_SCHEDULE,
        ADD_REMINDER,
        SUBINDEX_COMBINED,
        ADD_TAG,
        TAGS,
        SPONSORS,
        ACTION_LAUNCH_EXTERNAL,
        FEEDBACK,
        /** a style this version does not know */
        UNKNOWN
    }

    /**
     * The style of a details_display.style value.
     */
    public static final class DisplayStyle {

        private final IStyle mStyle;

        private DisplayStyle(IStyle style) {
            mStyle = style;
        }

        /**
         * @param name the style name, any case; unknown or null names give UNKNOWN
         */
        public static DisplayStyle with(String name) {
            try {
                // Locale.US makes the upper-casing independent of the device language.
                return new DisplayStyle(EStyle.valueOf(name.toUpperCase(Locale.US)));
            } catch (IllegalArgumentException | NullPointerException e) {
                return new DisplayStyle(EStyle.UNKNOWN);
            }
        }

        public IStyle getStyle() {
            return mStyle;
        }
    }

    /**
     * The rows of the object's details type in their order, columns: 0 serial, 1 title, 2 style,
     * 3 data-extension key, 4 style_options (JSON), 5 access_restriction, 6 tabs_ref_uid.
     *
     * @param headerOnly true for the HEADER rows only
     * @param style      only the rows of this style, null for all
     */
    public static Cursor getDetailsDisplaysForDataObjCursor(Context context, DataObject obj, boolean headerOnly,
                                                            String style) {
        SqlQuery query = new SqlQuery();
        // The column order is the one the indexes in the method comment rely on. "_id" is the name
        // cursor adapters expect.
        query.sqlAppend("SELECT serial AS _id, title, style, data_extension_key, style_options, access_restriction,"
                + " tabs_ref_uid FROM details_display WHERE type = ?");
        // The details_display_type of the row is used, falling back to the object type.
        query.sqlArgsAppend(obj.getDetailsDisplayType());
        if (headerOnly) {
            // This matches every style that starts with "header", such as HEADER_CENTERED_TITLE.
            query.sqlAppend("AND style LIKE 'header%'");
        }
        if (style != null) {
            query.sqlAppend("AND style = ? COLLATE NOCASE");
            query.sqlArgsAppend(style);
        }
        // Serial breaks ties between rows with the same sort_order, so the order is stable.
        query.sqlAppend("ORDER BY sort_order, serial");
        return Database.getDB(context).query(query);
    }
}
