package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

/**
 * Event table
 */
public class EventTable {

    /**
     * Table name
     */
    public static final String TABLE_NAME = "event";

    /**
     * Prevent instantiation
     */
    private EventTable() {
    }

    /**
     * Event columns
     */
    public static final class EventColumns implements BaseColumns {

        /**
         * Bare column names, for use where only the event table is in the query.
         */
        public static final String DATA_SOURCE = "data_source";

        public static final String NAME = "name";

        public static final String NAME_INDEX = "name_index";

        public static final String SUBTITLE = "subtitle";

        public static final String DESCRIPTION = "description";

        public static final String TIME_START = "time_start";

        public static final String TIME_STOP = "time_stop";

        public static final String TICKETS_URL = "tickets_url";

        public static final String TICKETS_TYPE = "tickets_type";

        public static final String REGISTRATION_REQUIREMENT = "registration_requirement";

        public static final String EVENTBRITE_ID = "eventbrite_id";

        public static final String PICTURE_URL = "picture_url";

        public static final String PICTURE_BIG_URL = "picture_big_url";

        public static final String SHOW_WHATSON = "show_whatson";

        public static final String SEARCH = "search";

        public static final String VENUE = "venue";

        public static final String RANK = "rank";

        public static final String PRICE = "price";

        /**
         * Display style
         */
        public static final String DISPLAY_STYLE = "display_style";

        public static final String DETAIL_COLOR_THEME = "detail_color_theme";

        public static final String HASHTAG = "hashtag";

        public static final String UGC_HASHTAG = "ugc_hashtag";

        public static final String NEWS_ATOM_URL = "news_atom_url";

        public static final String VIDEOS_ATOM_URL = "videos_atom_url";

        public static final String WEATHER_ATOM_URL = "weather_atom_url";

        public static final String TRAFFIC_ATOM_URL = "traffic_atom_url";

        public static final String PHOTOS_ATOM_URL = "photos_atom_url";

        public static final String PHOTOS_UGC_ATOM_URL = "photos_ugc_atom_url";

        public static final String SHOP_ATOM_URL = "shop_atom_url";

        public static final String DETAILS_DISPLAY_TYPE = "details_display_type";

        public static final String TIME_DISPLAY = "time_display";

        public static final String TBL_HEADER_TYPE = "tbl_header_type";

        /**
         * Holds a reference to a parent row, which is what forms the tree that max_degree in
         * TabConfig limits.
         */
        public static final String PARENT_REF = "parent_ref";

        /**
         * Event access restriction
         */
        public static final String ACCESS_RESTRICTION = "access_restriction";

        /**
         * Does the current user has allowed access to the restricted event
         */
        public static final String ALLOWED = "allowed";

        /**
         * String to display as an access effect to the event
         */
        public static final String ACCESS_EFFECT = "access_effect";

        /**
         * Related events
         */
        public static final String RELATED_EVENTS = "related_events";

        /**
         * List of the related documents
         */
        public static final String DOCUMENTS = "documents";

        /**
         * Used to avoid conflicts with the events that are grouped together,
         * but rather they are all related to a particular grouping.
         */
        public static final String GROUP_EVENT = "group_event";

        /**
         * Used to filter sub-events when they are not visible on the
         * particular level
         */
        public static final String TOP_FILTER_REF = "top_filter_ref";

        /**
         * List of the related mine event types. Used for the sub-agenda event type filters
         *
         * @deprecated
         */
        @Deprecated
        public static final String EVENT_TYPE = "event_type";

        /**
         * Localized relative rank to sort Event
         */
        public static final String SORT_ORDER = "sort_order";

        /**
         * Paired with SERIAL, so a row keeps both the serial it first had and its current one.
         */
        public static final String ORIGINAL_SERIAL = "original_serial";

        public static final String SERIAL = "serial";

        /**
         * Names qualified with "event." for use in joins, where a bare name such as "name" or
         * "serial" could be ambiguous; each must stay in step with its bare form above.
         */
        public static final String T_DATA_SOURCE = "event.data_source";

        public static final String T_NAME = "event.name";

        public static final String T_NAME_INDEX = "event.name_index";

        public static final String T_SUBTITLE = "event.subtitle";

        public static final String T_DESCRIPTION = "event.description";

        public static final String T_TIME_START = "event.time_start";

        public static final String T_TIME_STOP = "event.time_stop";

        public static final String T_TICKETS_URL = "event.tickets_url";

        public static final String T_TICKETS_TYPE = "event.tickets_type";

        public static final String T_REGISTRATION_REQUIREMENT = "event.registration_requirement";

        public static final String T_EVENTBRITE_ID = "event.eventbrite_id";

        public static final String T_PICTURE_URL = "event.picture_url";

        public static final String T_PICTURE_BIG_URL = "event.picture_big_url";

        public static final String T_SHOW_WHATSON = "event.show_whatson";

        public static final String T_SEARCH = "event.search";

        public static final String T_VENUE = "event.venue";

        public static final String T_RANK = "event.rank";

        public static final String T_PRICE = "event.price";

        /**
         * Display style
         */
        public static final String T_DISPLAY_STYLE = "event.display_style";

        public static final String T_DETAIL_COLOR_THEME = "event.detail_color_theme";

        public static final String T_HASHTAG = "event.hashtag";

        public static final String T_UGC_HASHTAG = "event.ugc_hashtag";

        public static final String T_NEWS_ATOM_URL = "event.news_atom_url";

        public static final String T_VIDEOS_ATOM_URL = "event.videos_atom_url";

        public static final String T_WEATHER_ATOM_URL = "event.weather_atom_url";

        public static final String T_TRAFFIC_ATOM_URL = "event.traffic_atom_url";

        public static final String T_PHOTOS_ATOM_URL = "event.photos_atom_url";

        public static final String T_PHOTOS_UGC_ATOM_URL = "event.photos_ugc_atom_url";

        public static final String T_SHOP_ATOM_URL = "event.shop_atom_url";

        public static final String T_DETAILS_DISPLAY_TYPE = "event.details_display_type";

        public static final String T_TIME_DISPLAY = "event.time_display";

        public static final String T_TBL_HEADER_TYPE = "event.tbl_header_type";

        public static final String T_PARENT_REF = "event.parent_ref";

        /**
         * Event access restriction
         */
        public static final String T_ACCESS_RESTRICTION = "event.access_restriction";

        /**
         * String to display as an access effect to the event
         */
        public static final String T_ACCESS_EFFECT = "event.access_effect";

        /**
         * Related events
         */
        public static final String T_RELATED_EVENTS = "event.related_events";

        /**
         * Used to avoid conflicts with the events that are grouped together,
         * but rather they are all related to a particular grouping.
         */
        public static final String T_GROUP_EVENT = "event.group_event";

        /**
         * Used to filter sub-events when they are not visible on the
         * particular level
         */
        public static final String T_TOP_FILTER_REF = "event.top_filter_ref";

        /**
         * List of the related mine event types. Used for the sub-agenda event type filters
         *
         * @deprecated
         */
        @Deprecated
        public static final String T_EVENT_TYPE = "event.event_type";

        /**
         * Localized relative rank to sort Event
         */
        public static final String T_SORT_ORDER = "event.sort_order";

        /**
         * Only some columns have a qualified form; DOCUMENTS and ALLOWED have none here.
         */
        public static final String T_ORIGINAL_SERIAL = "event.original_serial";

        public static final String T_SERIAL = "event.serial";

        /**
         * Prevent instantiation
         */
        private EventColumns() {
        }
    }
}
