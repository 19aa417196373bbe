package com.selbero.azimov.pojo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.beacons.BeaconDebug_Fragment;
import com.selbero.azimov.fragments.AddLead_Fragment;
import com.selbero.azimov.fragments.AddTags_Fragment;
import com.selbero.azimov.fragments.AroundMe_Fragment;
import com.selbero.azimov.fragments.AttendeeList_Activity_Fragment;
import com.selbero.azimov.fragments.ChoosePostSource_Fragment;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.fragments.Dialogs.LogoutDialog_Fragment;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.fragments.DirectMessageInbox_Fragment;
import com.selbero.azimov.fragments.EventCategoryList_Fragment;
import com.selbero.azimov.fragments.FrameYourPhoto_Fragment;
import com.selbero.azimov.fragments.IndexCategoryList_Fragment;
import com.selbero.azimov.fragments.Interstitial_Video_Fragment;
import com.selbero.azimov.fragments.InviteFriends_Fragment;
import com.selbero.azimov.fragments.LeadList_Fragment;
import com.selbero.azimov.fragments.LogoutMultiEvent_Fragment;
import com.selbero.azimov.fragments.Matches_Fragment;
import com.selbero.azimov.fragments.PickOverlay_Fragment;
import com.selbero.azimov.fragments.PostIntro_Fragment;
import com.selbero.azimov.fragments.PushMessageList_Fragment;
import com.selbero.azimov.fragments.RichPushMessage_Fragment;
import com.selbero.azimov.fragments.SessionLiveStreamComposer_F;
import com.selbero.azimov.fragments.SharePostCard_Fragment;
import com.selbero.azimov.fragments.TagList_Fragment;
import com.selbero.azimov.fragments.VenueCategoryList_Fragment;
import com.selbero.azimov.game.GameActionDetails_Fragment;
import com.selbero.azimov.game.GameLeaderBoard_F;
import com.selbero.azimov.game.GameLeaderRules_F;
import com.selbero.azimov.game.Game_Fragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Util;
import com.selbero.instagram.view.InstagramGallery_Fragment;
import com.selbero.instagram.view.InstagramPreview_Activity_Fragment;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The application navigation
 */
public final class Nav implements Serializable {
    private static final String TAG = "com.selbero.azimov.Nav";
    /**
     * Registry filled by initialize: a path maps to a template Nav. byPath and byClassName hand
     * out copies, so callers never mutate a template.
     */
    private static HashMap<String, Nav> BY_PATH = new HashMap<>();
    /**
     * Reverse registry keyed by class name. When several paths share one class, as with
     * DetailsView_Fragment, the path registered last wins.
     */
    private static HashMap<String, Nav> BY_CLASS_NAME = new HashMap<>();
    /**
     * Maps an alternative path to its canonical path. Resolution is one level only: an alias that
     * points at another alias is not followed further.
     */
    private static HashMap<String, String> ALIASES_FOR_PATH = new HashMap<>();
    /**
     * Maps an alternative query key to its canonical key. This is applied only when parsing a URI,
     * not in setters or in addArgsFromJson.
     */
    private static HashMap<String, String> ALIASES_FOR_QUERY = new HashMap<>();
    /**
     * Nothing assigns a value here. urlString(true) prefixes this value followed by
     * "://".
     */
    private static String APP_SCHEME = "";
    public final static String PATH_ABOUT = "/about",
            PATH_ATTENDEES = "/attendees",
            PATH_ATTENDEE = "/attendee",
            PATH_INTERSTITIAL_VIDEO = "/interstitial_video",
            PATH_RSS = "/rss",
            PATH_RSS_FEED = "/rss_feed",
            PATH_MY_ATTENDEE = "/my_attendee",
            PATH_EVENT_CATEGORIES = "/event_categories",
            PATH_INDEX_CATEGORIES = "/index_categories",
            PATH_MESSAGES = "/messages",
            PATH_MAP = "/map",
            PATH_MAP_DETAIL = "/internal_map_detail",
            PATH_VENUES = "/venues",
            PATH_VENUE_CATEGORIES = "/venue_categories",
            PATH_VENUE = "/venue",
            PATH_EVENTS = "/events",
            PATH_EVENT = "/event",
            PATH_MEETING = "/meeting",
            PATH_SEARCH = "/search",
            PATH_WEB = "/web",
            PATH_YOUTUBE_CHANNEL = "/youtube_channel",
            PATH_VIDEO = "/video",
            PATH_SETTINGS = "/settings",
            PATH_MY_PROFILE = "/my_profile",
            PATH_PUSH = "/richpush",
            PATH_PUSH_MESSAGE = "/richpushmessage",
            PATH_INBOX = "/inbox",
            PATH_ADD_TAGS = "/tags_selection",
            PATH_LIST_TAGS = "/tags_list",
            PATH_CLOSE = "/close",
            PATH_QUIZ = "/quiz",
            PATH_QUIZZES = "/quizzes",
            PATH_DEEP_MAP = "/deepmap",
            PATH_INDEXES = "/indexes",
            PATH_INDEX = "/index",
            PATH_DISCOVER = "/discover",
            PATH_SCHEDULE = "/schedule",
            PATH_FAVORITES = "/favorites",
            PATH_FEEDBACK = "/feedback",
            PATH_NOTES = "/notes",
            PATH_SHARE_PIN = "/share_pin",
            PATH_HTML = "/html",
            PATH_ATTENDEE_EMAIL = "/attendee_email",
            PATH_DEBUG = "/debug",
            PATH_LEADS = "/leads",
            PATH_LEAD = "/lead",
            PATH_LOGOUT = "/logout",
            PATH_LOGOUT_DIALOG = "/logout_dialog",
            PATH_SCANNER = "/scanner",
            PATH_ACTION_LINKS = "/action_links",
            PATH_ACTION_TILES = "/action_tiles",
            PATH_INTRO = "/intro",
            PATH_DATA_SETS = "/data_sets",
            PATH_DATA_EXTENSIONS = "/data_extensions",
            PATH_DATA_EXTENSIONS_CATEGORY = "/data_extensions_category",
            PATH_GAME = "/game",
            PATH_GAME_RULES = "/game_rules",
            PATH_GAME_ACTION = "/game_action",
            PATH_CUSTOM = "/custom",
            PATH_SESSION_EVALUATION = "/session_evaluation",
            PATH_GALLERY_LIVEXP_UPLOAD = "/gallery_livexp_upload",
            PATH_SESSION_LIVE_STREAM_COMPOSE = "/session_live_stream_compose",
            PATH_GROUPME = "/groupme",
            PATH_GALLERY_LIVEXP_PAGER = "/gallery_livexp_pager",
            PATH_GALLERY_LIVEXP = "/gallery_livexp",
            PATH_FRIEND = "/friend",
            PATH_FRIENDS_INVITE = "/friends_invite",
            PATH_FRIENDS = "/friends",
            PATH_GALLERY_FLICKR = "/gallery_flickr",
            PATH_INSTAGRAM = "/instagram",
            PATH_INSTAGRAM_GALLERY = "/gallery_instagram",
            PATH_EVENT_TYPE = "/event_type",
            PATH_IMAGE_PICKER = "/image_picker",
            PATH_ATTENDEE_MESSAGE = "/attendee_message",
            PATH_LEAD_SCANNER = "/lead_scanner",
            PATH_LOCATION_SETTINGS = "/location_settings",
            PATH_BEACON_DEBUG = "/beacon_debug",
            PATH_GAME_LEADERBOARD = "/leaderboard",
            PATH_CHOOSE_POST_SOURCE = "/choose_post_source",
            PATH_SHARED_POST_CARD = "/shared_post_card",
            PATH_AROUND_ME = "/around_me",
            PATH_ATTENDEE_CATEGORY = "/attendee_category",
            PATH_ATTENDEE_CATEGORIES = "/attendee_categories",
            PATH_PHOTO_PICK_OVERLAY = "/photo_pick",
            PATH_PHOTO_FRAME_CHOOSER = "/photo_frame_chooser",
            PATH_PHOTO_FRAME_CREATOR = "/photo_frame_creator",
            PATH_PHOTO_FRAME = "/photo_frame",
            PATH_PHOTO_SLIDESHOW = "/photo_slideshow",
            PATH_MATCHES = "/matches";

    private final static String PATH_GALLERY = "/gallery";

    private final static String QUERY_PID = "pid",
            QUERY_LAT = "lat",
            QUERY_LNG = "lng",
            QUERY_ANIMATED = "animated",
            QUERY_AD_PAGE = "ad_page",
            QUERY_ALL_LEAVES = "all_leaves",
            QUERY_CATEGORY = "category",
            QUERY_CHILD = "child",
            QUERY_SHOW_FAVORITES = "show_favorites",
            QUERY_DATE = "date",
            QUERY_DEFAULT_SELECTION = "default_selection",
            QUERY_DETAIL_DISPLAY_TYPE = "detail_display_type",
            QUERY_DIRECTORY = "directory",
            QUERY_EDITING = "editing",
            QUERY_EMPTY_SUBTITLE = "empty_subtitle",
            QUERY_EMPTY_TITLE = "empty_title",
            QUERY_ENABLE_CACHE = "enable_cache",
            QUERY_FORCE_LANDSCAPE = "force_landscape",
            QUERY_GALLERY_INDEX = "gallery_index",
            QUERY_GEO_ID = "geo_id",
            QUERY_GROUP_ID = "group_id",
            QUERY_POPOVER_ARROW = "popover_arrow",
            QUERY_POPOVER_FROM = "popover_from",
            QUERY_FEEDBACK_SET_ID = "feedback_set_id",
            QUERY_FORCE_DETAIL = "force_detail",
            QUERY_FORCE_MASTER = "force_master",
            QUERY_FULLSCREEN = "fullscreen",
            QUERY_GALLERY_GROUP_ID = "gallery_group_id",
            QUERY_GALLERY_SET_ID = "gallery_set_id",
            QUERY_GALLERY_THUMBNAILS = "gallery_thumbnails",
            QUERY_HTML = "html",
            QUERY_IBEACON = "ibeacon",
            QUERY_LEFT_NAV_BUTTON = "left_nav_button",
            QUERY_LEFT_TOOL_BUTTON = "left_tool_button",
            QUERY_LEVEL = "level",
            QUERY_MENU_ACTION = "menu_action",
            QUERY_MESSAGE = "message",
            QUERY_MODAL = "modal",
            QUERY_NAVIGATION_PAGE_REF = "navigation_page_ref",
            QUERY_OBJ_TYPE = "obj_types",
            QUERY_ORIGINAL_SERIAL = "original_serial",
            QUERY_PARENT_REF = "parent_ref",
            QUERY_PLACEHOLDER = "placeholder",
            QUERY_REGION = "region",
            QUERY_RESET_STACK = "reset_stack",
            QUERY_RIGHT_NAV_BUTTON = "right_nav_button",
            QUERY_RIGHT_TOOL_BUTTON = "right_tool_button",
            QUERY_ROOT = "root",
            QUERY_RSS_URL = "rss_url",
            QUERY_SCANNER_MANUAL = "scanner_manual",
            QUERY_SERIAL = "serial",
            QUERY_TABLE_NAME = "table_name",
            QUERY_SHOW_EVENTBASE_INFO = "show_eventbase_info",
            QUERY_SHOW_UNREAD_MESSAGE_COUNT = "show_unread_message_count",
            QUERY_POST_DATA = "post_data",
            QUERY_SECTION = "section",
            QUERY_SHOW_OVERLAY = "show_overlay",
            QUERY_TARGET_URL = "target_url",
            QUERY_TILE_PATTERN = "tile_pattern",
            QUERY_TITLE = "title",
            QUERY_TOP_FILTER = "top_filter",
            QUERY_UA_TAGS = "ua_tags",
            QUERY_URL = "url",
            QUERY_WEB_CUSTOM_BUTTONS = "web_custom_buttons",
            QUERY_WILDCARD_SERIAL = "wildcard_serial",
            QUERY_INTERSTITIAL_URI = "interstitial_fg_url",
            QUERY_REDIRECT = "redirect",
            QUERY_HOME_URL = "home_url",
            QUERY_EMBEDDED_HTML = "embedded_html",
            QUERY_WEB_PAGE_SERIAL = "page",
            QUERY_FORCE_LOGIN = "force_login",
            QUERY_SESSION_ID = "session_id",
            QUERY_LOGOUT = "logout",
            QUERY_CURRENT_EVENT = "current_event",
            QUERY_MENU_ID = "menu_id",
            QUERY_SEARCH_QUERY = "search_query",
            QUERY_HIDE_ACTIONBAR = "hide_actionbar",
            QUERY_SELECTED_TAB = "selected_tab",
            QUERY_CAN_GO_BACK = "can_go_back",
            QUERY_HIDE_CELL_IMAGE = "hide_cell_image",
            QUERY_DISABLE_SIDE_MENU = "disable_side_menu",
            QUERY_DISABLE_LOGIN_CHECK = "disable_login_check",
            QUERY_ALERT_MESSAGE = "alert_message",
            QUERY_ALERT_TITLE = "alert_title",
            QUERY_ALERT_PICTURE = "alert_picture_url",
            QUERY_ALERT_BACKGROUND = "alert_background",
            QUERY_ALERT_OK = "alert_ok",
            QUERY_ALERT_OK_URL = "alert_ok_url",
            QUERY_ALERT_CANCEL = "alert_cancel",
            QUERY_ALERT_CANCEL_URL = "alert_cancel_url",
            QUERY_ALERT_CANCEL_DELAY = "alert_cancel_delay",
            QUERY_SHOW_SAFARI = "show_safari",
            QUERY_OPEN_EXTERNAL = "open_external",
            QUERY_FILTERS = "some_filters",
            QUERY_START_TIME = "start_time",
            QUERY_IS_FROM_MAPS = "is_from_maps",
            QUERY_IS_POPUP = "is_popup",
            QUERY_BUNDLE_FILENAME = "bundle_filename",
            QUERY_TAB = "tab",
            QUERY_QUIZ_SERIAL = "quiz_serial";

    private final static String UTF8_ENCODING = "utf-8";

    private final static String SLASH = "/",
            Q_MARK = "?",
            AMP = "&",
            EQUALS = "=",
            COMMA = ",",
            FRAGMENT_PACKAGE = "com.selbero.azimov.fragments.";
    /**
     * mIsCustom is set only by the URI constructor. copyInto does not copy it, so copies made
     * through the copy constructor lose it.
     */
    private boolean mIsCustom, mExternal;

    /**
     * Lets a registration supply a fragment directly. If create returns null, fragment() falls
     * back to reflective instantiation of mClassName.
     */
    static abstract class FragmentCreator {
        abstract Fragment create(Nav nav);
    }

    /**
     * Must run before any lookup, alias resolution or URI parsing. Until it runs, the registries
     * are empty and paths resolve to no class. Later reg calls for the same path or class name
     * replace earlier ones.
     */
    public static void initialize(Context context) {
        reg(PATH_ABOUT, "com.selbero.azimov.fragments.About_Activity_Fragment"); // About
        regAlias("/info", PATH_ABOUT);
        // Registered with a null class name, so the path is known to byPath but isValidScreen is
        // false and fragment() returns null.
        reg("/action_link", null);
        reg(PATH_ACTION_LINKS, "com.selbero.azimov.fragments.ActionLinks_Fragment"); // Configurable action links
        reg(PATH_ACTION_TILES, "com.selbero.azimov.fragments.ActionLinks_Fragment");
        reg(PATH_ATTENDEE_CATEGORY, AttendeeList_Activity_Fragment.class.getName());
        // Several registrations use bare names that are not fully qualified.
        // Util.getClassFromString receives them unchanged in fragment().
        reg(PATH_ATTENDEE_EMAIL, "AttendeeEmailVC");
        reg(PATH_ATTENDEE_MESSAGE, "AttendeeSendApiMessage");
        reg(PATH_ATTENDEES, AttendeeList_Activity_Fragment.class.getName());
        reg(PATH_DATA_EXTENSIONS, "ViewDataExtensionsListVC");
        reg(PATH_INSTAGRAM, InstagramGallery_Fragment.class.getName());
        reg(PATH_INSTAGRAM_GALLERY, InstagramPreview_Activity_Fragment.class.getName());
        reg(PATH_DATA_EXTENSIONS_CATEGORY, "ViewDataExtensionsCategoryVC");
        reg(PATH_INTERSTITIAL_VIDEO, Interstitial_Video_Fragment.class.getName());
        reg(PATH_DATA_SETS, "PidPickerVC");

        reg(PATH_MAP_DETAIL, "DetailMapFragment");
        regAlias("/data_set_categories", PATH_DATA_SETS);
        reg(PATH_DEBUG, "ViewDiagnostics");
        reg(PATH_PUSH_MESSAGE, RichPushMessage_Fragment.class.getName());

        regAlias("/xomo_debug", PATH_DEBUG);

        reg(PATH_DISCOVER, "com.selbero.azimov.fragments.Discover_Fragment");
        reg(PATH_EVENT, DetailsView_Fragment.class.getName());
        reg(PATH_MEETING, DetailsView_Fragment.class.getName());
        reg(PATH_INDEX, DetailsView_Fragment.class.getName());
        reg(PATH_MATCHES, Matches_Fragment.class.getName());
        reg(PATH_EVENT_CATEGORIES, EventCategoryList_Fragment.class.getName());
        reg(PATH_EVENTS, "com.selbero.azimov.fragments.EventList_Activity_Fragment");
        reg(PATH_QUIZ, "com.selbero.azimov.fragments.QuizDetails_Activity_Fragment");
        regAlias("/events_az", PATH_EVENTS);
        regAlias("/events_list", PATH_EVENTS);
        reg(PATH_LIST_TAGS, TagList_Fragment.class.getName());
        reg(PATH_LEAD, DetailsView_Fragment.class.getName());
        reg(PATH_ATTENDEE, DetailsView_Fragment.class.getName());

        reg(PATH_FAVORITES, "com.selbero.azimov.fragments.Favorites_Activity_Fragment");
        reg(PATH_FRIEND, "MyFriendSchedule_Fragment");
        reg(PATH_FRIENDS, "FriendsList_Fragment");
        reg(PATH_ADD_TAGS, AddTags_Fragment.class.getName());
        reg(PATH_DEEP_MAP, "com.eventbase.deepmaps.BasicDeepMapFragment");
        // The registered creator returns null, so fragment() falls back to mClassName, which is
        // null here, and the result is null.
        reg(PATH_GALLERY_FLICKR, null, new FragmentCreator() {
            @Override
            Fragment create(Nav nav) {
                // No fragment is created for this path
                return null;
            }
        });


        reg(PATH_GALLERY_LIVEXP, "com.selbero.azimov.fragments.GalleryPreview_Activity_Fragment");
        regAlias("/lxpgallery", PATH_GALLERY_LIVEXP);
        reg(PATH_GALLERY_LIVEXP_PAGER, "com.selbero.azimov.fragments.LxpGalleryPager_F");
        reg(PATH_GALLERY_LIVEXP_UPLOAD, "com.selbero.azimov.fragments.GalleryUpload_Activity_Fragment");
        regAlias("/contribute", PATH_GALLERY_LIVEXP_UPLOAD);
        // PATH_GALLERY is private. The only way to reach it is through a URI or a string path.
        reg(PATH_GALLERY, "Slideshow_Activity_Fragment");
        reg(PATH_GROUPME, null, new FragmentCreator() {
            @Override
            Fragment create(Nav nav) {
                // No fragment is created for this path
                return null;
            }
        });
        reg(PATH_HTML, "com.selbero.azimov.fragments.WebView_Fragment");
        reg(PATH_IMAGE_PICKER, "MyRotatingImagePickerController");
        reg(PATH_INBOX, DirectMessageInbox_Fragment.class.getName());
        reg(PATH_INTRO, "IntroVC");
        reg(PATH_INDEX_CATEGORIES, IndexCategoryList_Fragment.class.getName());
        regAlias("/event_type_categories", PATH_INDEX_CATEGORIES);
        reg(PATH_INDEXES, "com.selbero.azimov.fragments.IndexList_Fragment");
        regAlias("/event_types", PATH_INDEXES);
        reg(PATH_FRIENDS_INVITE, InviteFriends_Fragment.class.getName());
        reg(PATH_LEAD_SCANNER, AddLead_Fragment.class.getName());
        reg(PATH_LEADS, LeadList_Fragment.class.getName());
        reg(PATH_LOCATION_SETTINGS, "LocationSettingsVC");
        reg(PATH_LOGOUT, LogoutMultiEvent_Fragment.class.getName());
        reg(PATH_LOGOUT_DIALOG, LogoutDialog_Fragment.class.getName());
        reg(PATH_MAP, "com.selbero.azimov.fragments.Places_GMap_Activity_Fragment");
        reg(PATH_MESSAGES, DirectMessageConversation_Fragment.class.getName());
        reg(PATH_MY_ATTENDEE, "MyAttendeeDetailVC");
        reg(PATH_MY_PROFILE, "com.selbero.azimov.fragments.MyProfile_Fragment");
        reg(PATH_NOTES, "com.selbero.azimov.fragments.Notes_Activity_Fragment");
        reg(PATH_PHOTO_FRAME_CHOOSER, "PhotoFrameChooser");
        reg(PATH_PHOTO_FRAME_CREATOR, PostIntro_Fragment.class.getName());
        reg(PATH_PHOTO_SLIDESHOW, "com.selbero.azimov.fragments.Slideshow_Activity_Fragment");
        reg(PATH_QUIZZES, "com.selbero.azimov.fragments.QuizzesList_Activity_Fragment");
        regAlias("/quizes", PATH_QUIZZES);
        reg(PATH_RSS, "ViewRss");
        reg(PATH_RSS_FEED, "com.selbero.azimov.fragments.RssFeed_Activity_Fragment");
        reg(PATH_SCANNER, "DataObjectQRScannerVC");
        reg(PATH_SCHEDULE, "com.selbero.azimov.fragments.Schedule_Pager_Fragment");
        reg(PATH_SEARCH, "com.selbero.azimov.fragments.Search_Activity_Fragment");
        reg(PATH_SESSION_EVALUATION, "EVBSessionEvaluationSegmentedController");
        reg(PATH_SETTINGS, "com.selbero.azimov.fragments.Settings_Activity_Fragment");
        reg(PATH_FEEDBACK, "com.selbero.azimov.fragments.FeedbackList_Activity_Fragment");
        reg(PATH_PUSH, PushMessageList_Fragment.class.getName());
        regAlias("/preferences", PATH_SETTINGS);
        reg(PATH_SHARE_PIN, null);
        reg("/sponsor", null);
        reg("/sponsors", null);
        reg(PATH_VENUE_CATEGORIES, VenueCategoryList_Fragment.class.getName());
        reg(PATH_VENUES, "com.selbero.azimov.fragments.VenueList_Fragment");
        reg(PATH_VENUE, DetailsView_Fragment.class.getName());
        reg(PATH_VIDEO, null);
        reg(PATH_YOUTUBE_CHANNEL, "YouTubeChannelVC");

        reg(PATH_SESSION_LIVE_STREAM_COMPOSE, SessionLiveStreamComposer_F.class.getName());
        reg(PATH_GAME, Game_Fragment.class.getName());
        reg(PATH_GAME_ACTION, GameActionDetails_Fragment.class.getName());
        reg(PATH_GAME_RULES, GameLeaderRules_F.class.getName());
        reg(PATH_GAME_LEADERBOARD, GameLeaderBoard_F.class.getName());
        reg(PATH_BEACON_DEBUG, BeaconDebug_Fragment.class.getName());
        reg(PATH_AROUND_ME, AroundMe_Fragment.class.getName());

        // Custom registrations run after the built-ins above and before the photo paths below. A
        // custom entry with the same path replaces a built-in registered earlier and is itself
        // replaced by one registered later.
        regCustom(context);


        reg(PATH_PHOTO_PICK_OVERLAY, PickOverlay_Fragment.class.getName());
        reg(PATH_PHOTO_FRAME, FrameYourPhoto_Fragment.class.getName());
        reg(PATH_SHARED_POST_CARD, SharePostCard_Fragment.class.getName());
        reg(PATH_CHOOSE_POST_SOURCE, ChoosePostSource_Fragment.class.getName());

        ALIASES_FOR_QUERY.put("obj_type", QUERY_OBJ_TYPE);
        ALIASES_FOR_QUERY.put("type", QUERY_OBJ_TYPE);
        // "bundle_filename" in a URI is rewritten to target_url. As a result,
        // getQueryBundleFilename never sees a value that came from a parsed URI.
        ALIASES_FOR_QUERY.put("bundle_filename", QUERY_TARGET_URL);
        ALIASES_FOR_QUERY.put("nav_title", QUERY_TITLE);
        ALIASES_FOR_QUERY.put("show_browser_controls", QUERY_WEB_CUSTOM_BUTTONS);
        // These aliases are registered after the reg calls for PATH_WEB and PATH_EVENT_TYPE. Since
        // reg resolves aliases when it builds the template, no template exists under "/web" or
        // "/event_type". The paths are only reachable after alias resolution.
        regAlias(PATH_WEB, PATH_HTML);
        regAlias(PATH_EVENT_TYPE, PATH_INDEX);
    }

    /**
     * Each configured entry x is registered as path "/x" with class name x. For example, the entry
     * "Foo" registers "/Foo" mapped to Foo.
     */
    private static void regCustom(Context ctx) {
        // Custom screen registrations from the app configuration
        String[] regList = ctx.getResources().getStringArray(R.array.CONFIG_nav_custom_reg);
        for (String className : regList) {
            reg("/" + className, className);
        }
    }

    /**
     * Should the nav be opened externally
     *
     * @return open external
     */
    public boolean getOpenExternal() {
        // Accepts "1" or "true", ignoring case, as true. Any other value, or no value, gives
        // false.
        return getQueryBoolean(QUERY_OPEN_EXTERNAL);
    }

    public String getQueryBundleFilename() {
        return mQuery.get(QUERY_BUNDLE_FILENAME);
    }

    public String getEmbeddedHtml() {
        return mQuery.get(QUERY_EMBEDDED_HTML);
    }

    /**
     * Returns -1 when the "page" param is missing or is not a valid long.
     */
    public long getHtmlPageSerial() {
        String value = mQuery.get(QUERY_WEB_PAGE_SERIAL);
        return stringToLong(value);
    }

    /**
     * Parse a long, -1 if empty or invalid
     *
     * @param value
     * @return long value
     */
    private long stringToLong(String value) {
        long retValue = -1;
        if (!TextUtils.isEmpty(value)) {
            try {
                retValue = Long.parseLong(value);
            } catch (NumberFormatException e) {
                Log.e(TAG, "invalid param to long", e);
            }
        }
        return retValue;
    }

    public boolean isForceLogin() {
        return getQueryBoolean(QUERY_FORCE_LOGIN);
    }

    /**
     * Insert the values of a json object as query params
     *
     * @param json
     */
    public void addArgsFromJson(JSONObject json) {
        // Values are taken as strings. Nested objects and arrays are stored in their JSON text
        // form. Existing keys are overwritten, and no key alias resolution takes place.
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                String value = json.getString(key);
                mQuery.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Normalizes a value before storing it. A top_filter JSON array is turned into a comma-joined
     * string: ["1","2"] becomes "\"1\",\"2\"", because join quotes strings. A value that does not
     * parse becomes "".
     */
    private String validate(String key, String value) {
        switch (key) {
            case QUERY_TOP_FILTER:
                // The top filter is given as a json array, stored comma separated
                try {
                    value = new JSONArray(value).join(COMMA);
                } catch (JSONException e) {
                    Log.e(TAG, "Invalid top filter value", e);
                    value = "";
                }
                break;
            default:
                break;
        }
        return value;
    }

    @Override
    public int hashCode() {
        // This is the path hash plus the sum of the value hashes, so it is independent of key
        // order. It throws if mPath is null.
        int hash = getPath().hashCode();
        Set<Map.Entry<String, String>> entries = mQuery.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            hash += entry.getValue().hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        // Only this object's keys are checked against the other's. A Nav whose params are a subset
        // of other's params equals other, but not the reverse. Comparing paths throws if mPath is
        // null.
        if (o instanceof Nav) {
            Nav other = (Nav) o;
            if (getPath().equals(other.getPath())) {
                for (String key : mQuery.keySet()) {
                    String otherValue = other.mQuery.get(key);
                    String myValue = mQuery.get(key);
                    // Values stored in mQuery are never null through the setters, but a map
                    // passed to Nav(String, HashMap) could hold nulls.
                    if (!myValue.equals(otherValue)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void setQuizSerial(int quizSerial) {
        // Returns -1 through getQueryInt when the value is missing or is not an int.
        setQuery(QUERY_QUIZ_SERIAL, quizSerial);
    }

    public int getQuizSerial() {
        return getQueryInt(QUERY_QUIZ_SERIAL);
    }

    public String getSearchQuery() {
        return getQueryString(QUERY_SEARCH_QUERY);
    }

    public void setSearchQuery(String query) {
        setQueryString(QUERY_SEARCH_QUERY, query);
    }

    public int getSelectedTab() {
        return getQueryInt(QUERY_SELECTED_TAB);
    }

    public int getMenuId() {
        return getQueryInt(QUERY_MENU_ID);
    }

    public void setSelectedTab(int indexOfTypeInConfig) {
        setQuery(QUERY_SELECTED_TAB, indexOfTypeInConfig);
    }

    public void setGeoId(int geoId) {
        setQuery(QUERY_GEO_ID, geoId);
    }

    public int getGeoId() {
        return getQueryInt(QUERY_GEO_ID);
    }

    public void setAllLeaves(boolean value) {
        setQuery(QUERY_ALL_LEAVES, value);
    }

    public boolean getAllLeaves() {
        return getQueryBoolean(QUERY_ALL_LEAVES);
    }

    public boolean getHideActionBar() {
        return getQueryBoolean(QUERY_HIDE_ACTIONBAR);
    }

    public void setHideActionBar(boolean hide) {
        setQuery(QUERY_HIDE_ACTIONBAR, hide);
    }

    public boolean getForceLandscape() {
        return getQueryBoolean(QUERY_FORCE_LANDSCAPE);
    }

    public void setForceLandscape(boolean force) {
        setQuery(QUERY_FORCE_LANDSCAPE, force);
    }

    public void setCanGoBack(boolean backEnabled) {
        setQuery(QUERY_CAN_GO_BACK, backEnabled);
    }

    public boolean getCanGoBack() {
        return getQueryBoolean(QUERY_CAN_GO_BACK);
    }

    public void setDisableSideMenu(boolean disableMenuDrawer) {
        setQuery(QUERY_DISABLE_SIDE_MENU, disableMenuDrawer);
    }

    public void setDisableLoginCheck(boolean disable) {
        setQuery(QUERY_DISABLE_LOGIN_CHECK, disable);
    }

    public void setPostData(String postData) {
        setQueryString(QUERY_POST_DATA, postData);
    }

    public String getPostData() {
        return getQueryString(QUERY_POST_DATA);
    }

    public void setFilters(String value) {
        setQueryString(QUERY_FILTERS, value);
    }

    public String getFilters() {
        return getQueryString(QUERY_FILTERS);
    }

    public void setIsPopup(boolean isPopup) {
        setQuery(QUERY_IS_POPUP, isPopup);
    }

    public boolean getIsPopup() {
        return getQueryBoolean(QUERY_IS_POPUP);
    }

    /**
     * Count the params matching the query, 0 unless all of them match
     *
     * @param params
     * @return number of matches
     */
    public int getNumOfMatches(JSONObject params) {
        // Returns the number of params only when every param of the JSON object equals the query
        // value for the same key. A partial match returns 0. An empty object returns 0 as well,
        // since 0 matches equals 0 keys.
        int matches = 0;
        int keyCount = 0;
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            keyCount++;
            try {
                String key = keys.next();
                String objValue = params.getString(key);
                String queryValue = mQuery.get(key);
                if (objValue.equals(queryValue)) {
                    matches++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A key whose getString failed still counts toward keyCount, so any JSON error forces a
        // result of 0.
        if (matches != keyCount) {
            matches = 0;
        }
        return matches;
    }

    public boolean isFromMaps() {
        return getQueryBoolean(QUERY_IS_FROM_MAPS);
    }

    public void setFromMaps(boolean fromMaps) {
        setQuery(QUERY_IS_FROM_MAPS, fromMaps);
    }

    public boolean showLoadingOverlay() {
        return getQueryBoolean(QUERY_SHOW_OVERLAY);
    }

    public void setShowLoadingOverlay(boolean show) {
        setQuery(QUERY_SHOW_OVERLAY, show);
    }

    /**
     * A negative value removes the key, because of setQuery(String, long).
     */
    public void setTime(long eventStartTimeSeconds) {
        setQuery(QUERY_START_TIME, eventStartTimeSeconds);
    }

    public long getTime() {
        return getQueryLong(QUERY_START_TIME);
    }

    /**
     * Get a query long
     *
     * @param key
     * @return long
     */
    private long getQueryLong(String key) {
        String value = mQuery.get(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getQueryInt", e);
            }
        }
        return -1;
    }

    /**
     * Registers the class name, so that we can create the correct activity for
     * this nav.
     *
     * @param path
     * @param className
     */
    private static void reg(String path, String className) {
        reg(path, className, null);
    }

    /**
     * Registers a path + classname to handle a custom screen dynamically.
     *
     * @param path
     * @param className
     */
    public static void regCustom(String path, String className) {
        // Public entry point for registering a screen after initialize. The same replacement rules
        // as reg apply.
        reg(path, className, null);
    }

    /**
     * Builds the template for the path. The path is alias-resolved first, but the template is
     * stored under the unresolved key, so a registered alias never has its own template. If
     * className is null, no reverse entry is created.
     */
    private static void reg(String path, String className, FragmentCreator creator) {
        Nav item = new Nav(path, className, null, creator, false);
        BY_PATH.put(path, item);
        if (className != null) {
            BY_CLASS_NAME.put(className, item);
        }
    }

    private static void regAlias(String alias, String path) {
        ALIASES_FOR_PATH.put(alias, path);
    }

    /**
     * Get the Nav object by class object
     *
     * @param classObj
     * @return
     */
    public static Nav byClassName(Class classObj) {
        String className = classObj.getName();
        return byClassName(className);
    }

    /**
     * Get the Nav object by class name
     *
     * @param className
     * @return
     */
    @Nullable
    public static Nav byClassName(String className) {
        // Returns null and logs an error when the class was never registered.
        Log.d(TAG, "Getting Nav for " + className);
        Nav item = BY_CLASS_NAME.get(className);
        Nav result = null;
        if (item == null) {
            Log.e(TAG, "MAJOR: className " + className + " is not recognized as a valid Nav class");
        } else {
            result = new Nav(item);
        }
        return result;
    }

    /**
     * Get the Nav object by path
     *
     * @param path
     * @return
     */
    public static Nav byPath(String path) {
        // Looks up the exact key without alias resolution, so byPath("/info") returns null. Use
        // new Nav(path) to resolve aliases.
        Nav item = BY_PATH.get(path);
        return item == null ? null : new Nav(item);
    }

    public static String appScheme() {
        return APP_SCHEME;
    }

    /**
     * A Map of query params
     */
    private HashMap<String, String> mQuery = new HashMap<>();

    private FragmentCreator mFragmentCreator;

    /**
     * The class name
     */
    private String mClassName;

    /**
     * The path
     */
    private String mPath;

    /**
     * Copy constructor
     *
     * @param nav
     */
    private Nav(Nav nav) {
        // This is a deep copy of the query map, but mIsCustom is not copied.
        copyInto(nav);
    }

    /**
     * Constructor
     *
     * @param path
     * @param className
     * @param query
     * @param fragmentCreator
     * @param external
     */
    private Nav(String path, String className, HashMap<String, String> query, FragmentCreator fragmentCreator, boolean external) {
        // Aliases resolve here, so a template registered under an alias key still carries the
        // canonical mPath.
        mPath = resolvePathAlias(path);
        mClassName = className;
        mFragmentCreator = fragmentCreator;
        // The map passed in is adopted without copying. Later changes through either reference are
        // shared.
        if (query != null) {
            mQuery = query;
        }
        mExternal = external;
    }

    /**
     * The URI constructor
     *
     * @param uri
     */
    public Nav(URI uri) {
        // Parses a path-based URI. For example, "/custom/event/42?nav_title=X" gives mIsCustom
        // true, mPath "/event", wildcard_serial "42" and title "X". A null URI or an empty path
        // leaves mPath null.
        if (uri != null) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {

                // The leading slash makes pathParts[0] empty: "/event/42" splits into ["",
                // "event", "42"].
                String[] pathParts = path.split(SLASH);

                // If its a custom nav destination...
                if (pathParts.length > 1 && pathParts[1].equals("custom")) {

                    mIsCustom = true;

                    // ... just remove /custom and continue from there...
                    String[] pathParts2 = new String[pathParts.length - 1];
                    // Drops the first element. For ["", "custom", "event"], the result is
                    // ["custom", "event"].
                    System.arraycopy(pathParts, 1, pathParts2, 0, pathParts2.length);
                    pathParts = pathParts2;
                }

                // The old pin format sets the path and location itself and skips normal path
                // parsing. The query params are still applied afterwards.
                if (!parseOldPinSharingFormat(pathParts, uri)) {
                    if (pathParts.length > 1) {
                        // Only the first segment becomes the path. Any segments after the second
                        // are ignored.
                        mPath = SLASH + pathParts[1];
                    }

                    if (pathParts.length > 2) {
                        setWildcardSerial(pathParts[2]);
                    }

                    // Special case, because host is used in a strange way here
                    if (mPath != null && mPath.length() == 0 && "xomo_debug".equals(uri.getHost())) {
                        mPath = "/xomo_debug";
                    }

                    mPath = resolvePathAlias(mPath);

                    // The class name and creator come from the registry. An unknown path leaves
                    // mClassName null, so isValidScreen returns false.
                    Nav found = BY_PATH.get(mPath);
                    if (found != null) {
                        mClassName = found.mClassName;
                        mFragmentCreator = found.mFragmentCreator;
                    }
                }

                // Pairs are applied in URI order. A duplicate key keeps its last non-empty value.
                // Empty keys and empty values are dropped.
                List<NameValuePair> queryValues = URLEncodedUtils.parse(uri, UTF8_ENCODING);
                String interstitialUri = null;

                // Iterate values
                for (NameValuePair pair : queryValues) {
                    String key = pair.getName();
                    String value = pair.getValue();
                    key = resolveQueryAlias(key);

                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        // The interstitial param rewrites this Nav entirely, so it is applied
                        // after the others, which all go to the redirect target.
                        if (QUERY_INTERSTITIAL_URI.equals(key)) {
                            interstitialUri = value;
                            continue;
                        }
                        value = specialReplace(key, value);
                        mQuery.put(key, value);
                    }
                }
                if (interstitialUri != null) {
                    mQuery.put(QUERY_INTERSTITIAL_URI, specialReplace(QUERY_INTERSTITIAL_URI, interstitialUri));
                }
                // External means the URI had a scheme. Relative URIs such as "/event/1" stay
                // internal.
                mExternal = uri.getScheme() != null;
            }
        }
    }

    private static String resolvePathAlias(String path) {
        // Null passes through unchanged, so callers may resolve a missing path.
        String aliased = path == null ? null : ALIASES_FOR_PATH.get(path);
        return aliased == null ? path : aliased;
    }

    private static String resolveQueryAlias(String key) {
        String aliased = key == null ? null : ALIASES_FOR_QUERY.get(key);
        return aliased == null ? key : aliased;
    }

    /**
     * Get the class name registered for a path
     *
     * @param path
     * @return
     */
    public static String resolvePathClassName(String path) {
        Nav nav = BY_PATH.get(path);
        return nav == null ? null : nav.mClassName;
    }

    /**
     * Returns null for a path that contains "?". The constructor then builds a Nav with a null
     * path and a null class. It throws if path itself is null.
     */
    private static String verifyPath(String path) {
        if (path.contains(Q_MARK)) {
            Log.e(TAG, "Path should not contain a query string");
            path = null;
        }
        return path;
    }

    /**
     * Constructor
     *
     * @param path
     */
    public Nav(String path) {
        // The raw path is verified twice. mPath is alias-resolved in the private constructor, and
        // the class name is looked up under the resolved path.
        this(verifyPath(path), resolvePathClassName(resolvePathAlias(verifyPath(path))), null, null, false);
    }

    /**
     * Constructor
     *
     * @param path
     */
    public Nav(String path, DataObject object) {
        // Throws if object is null. The serial and wildcard serial both take the uid, so urlString
        // adds "/uid" after the path.
        this(path);
        setObjType(object.getType());
        setSerial(object.uid());
        setWildcardSerial(object.uid());
    }

    /**
     * Constructor
     *
     * @param path
     * @param query
     */
    public Nav(String path, HashMap<String, String> query) {
        // Replaces the query map with the caller's map without copying it. A null argument leaves
        // mQuery null, and later reads then throw.
        this(path);
        mQuery = query;
    }

    /**
     * Android Uri constructor
     *
     * @param uri
     */
    @Deprecated
    public Nav(Uri uri) {
        // Round-trips through the string form. URI.create throws IllegalArgumentException on
        // characters that java.net.URI rejects.
        this(URI.create(uri.toString()));
    }

    /**
     * Handles special replacements for events (eg. setting top filter in events
     * list)
     *
     * @param key
     * @param value
     * @return
     */
    private String specialReplace(String key, String value) {
        // The placeholder value is replaced with the current top filter, for example "3", before
        // it is stored.
        if ("{:user.top_filter:}".equals(value)) {
            value = "" + Sync.getTopFilter();
        }

        // Only triggers when this Nav is not already the interstitial screen. Without the path
        // check, parsing a redirect that still carried the key would wrap it again.
        if (QUERY_INTERSTITIAL_URI.equals(key) && !TextUtils.isEmpty(value) && !PATH_INTERSTITIAL_VIDEO.equals(mPath)) {
            // In this case we want to switch the path to the interstitial
            // 'PATH' and hold this current Nav in the redirect key,
            // with the interstitial url in the actual interstitial key
            setInterstitialUri("");
            Nav redirect = new Nav(this);
            // Replaces path, class, query and creator with those of the interstitial screen.
            // Params parsed earlier are dropped from this Nav and live only in the redirect.
            copyInto(new Nav(PATH_INTERSTITIAL_VIDEO));
            setInterstitialUri(value);
            setRedirect(redirect.toURI());
        }
        // The value returned is stored by the caller under the interstitial key, which matches
        // what setInterstitialUri already stored.
        return value;
    }

    /**
     * Insert args into a nav object
     *
     * @param args
     */
    public void setQueryByArgs(Bundle args) {
        // Throws if a bundle value is null. Keys are stored as given, without alias resolution.
        for (String key : args.keySet()) {
            mQuery.put(key, args.get(key).toString());
        }
    }

    /**
     * Constructor
     *
     * @param object
     */
    public Nav(DataObject object) {
        // The path comes from the object's nav path. An unregistered path gives a null class name.
        this(resolvePathAlias(resolveWrapper(object).getNavPath()));

        DataObject obj = resolveWrapper(object);
        setObjType(obj.getType());

        // The wildcard serial prefers the uid. It falls back to original_serial only when the uid
        // is missing or empty.
        String wildcardSerial = "";
        String serial = obj.uid();
        if (serial != null) {
            setSerial(serial);
            wildcardSerial = serial;
        }

        String originalSerial = obj.original_serial();
        if (originalSerial != null) {
            setOriginalSerial(originalSerial);
            if (TextUtils.isEmpty(wildcardSerial)) {
                wildcardSerial = originalSerial;
            }
        }

        // wildcardSerial is never null here. An empty value reaches setQueryString, which removes
        // the key.
        if (wildcardSerial != null) {
            setWildcardSerial(wildcardSerial);
        }

        // Model.getPid() is added. A null or empty value removes the pid key.
        setPid(Model.getPid());
    }

    /**
     * Resolve data object wrapper
     *
     * @param obj
     * @return
     */
    private static DataObject resolveWrapper(DataObject obj) {
        return obj;
    }

    /**
     * Copies the path, class name, query params and creator of the given nav
     *
     * @param copyFrom
     */
    private void copyInto(Nav copyFrom) {
        // The query map is deep-copied so that later edits do not leak into the source. mIsCustom
        // is left untouched.
        mPath = copyFrom.mPath;
        mClassName = copyFrom.mClassName;
        mQuery = new HashMap<>(copyFrom.mQuery);
        mFragmentCreator = copyFrom.mFragmentCreator;
        mExternal = copyFrom.mExternal;
    }

    /**
     * Get class name
     *
     * @return Class name
     */
    public String getClassName() {
        return mClassName;
    }

    @Override
    public String toString() {
        return urlString(false);
    }

    /**
     * Is a custom Nav object
     *
     * @return
     */
    public boolean isCustom() {
        return mIsCustom;
    }

    /**
     * Nothing instantiates this creator.
     */
    private static final class NullFragmentCreator extends FragmentCreator {
        @Override
        Fragment create(Nav nav) {
            return null;
        }

    }

    /**
     * Create the screen as a fragment
     *
     * @return Fragment
     */
    public Fragment fragment() {
        // A creator runs first. Reflection is used only when the creator is absent or returns
        // null.
        Fragment result = mFragmentCreator == null ? null : mFragmentCreator.create(this);
        if (result == null) {
            Class<?> fragmentClass = Util.getClassFromString(mClassName);
            if (fragmentClass != null) {
                try {
                    Object obj = fragmentClass.newInstance();
                    // A class that is not a Fragment yields null without logging. The reflective
                    // fragment receives this Nav through its arguments bundle.
                    if (obj instanceof Fragment) {
                        result = (Fragment) obj;
                        Bundle bundle = new Bundle();
                        NavUtil.insertNavToBundle(this, bundle);
                        result.setArguments(bundle);
                    }
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "fragment", e);
                } catch (InstantiationException e) {
                    Log.e(TAG, "fragment", e);
                }
            }
        }
        return result;
    }

    /**
     * Get the pid
     *
     * @return pid
     */
    public String getPid() {
        return mQuery.get(QUERY_PID);
    }

    /**
     * Set the pid
     *
     * @param pid
     */
    public void setPid(String pid) {
        // Null and "" both remove the key, so getPid then returns null.
        if (pid == null || pid.length() == 0) {
            mQuery.remove(QUERY_PID);
        } else {
            mQuery.put(QUERY_PID, pid);
        }
    }

    /**
     * Get the location
     *
     * @return
     */
    public Location getLocation() {
        String strLat = mQuery.get(QUERY_LAT), strLng = mQuery.get(QUERY_LNG);
        Location location = null;
        // Both coordinates must be present. A value that does not parse returns null.
        if (strLat != null && strLng != null) {
            try {
                location = LocationUtil.createLocation(Double.parseDouble(strLat),
                        Double.parseDouble(strLng));
            } catch (NumberFormatException e) {
                Log.e(TAG, "getLocation", e);
            }
        }
        return location;
    }

    /**
     * Set the location
     *
     * @param location
     */
    public void setLocation(Location location) {
        if (location == null) {
            mQuery.remove(QUERY_LAT);
            mQuery.remove(QUERY_LNG);
        } else {
            mQuery.put(QUERY_LAT, Double.toString(location.getLatitude()));
            mQuery.put(QUERY_LNG, Double.toString(location.getLongitude()));
        }
    }

    /**
     * Get a query flag
     *
     * @param key
     * @return Query flag
     */
    private boolean getQueryFlag(String key) {
        return getQueryBoolean(key);
    }

    public boolean getQueryBoolean(String key) {
        String value = mQuery.get(key);
        // "1" and "true", ignoring case, are true. Anything else, including a null value, is
        // false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * Set a query flag
     *
     * @param key
     * @param flag
     */
    private void setQueryFlag(String key, boolean flag) {
        // A false flag removes the key instead of storing "0". That keeps URLs short, and absence
        // already reads as false.
        if (flag) {
            mQuery.put(key, "1");
        } else {
            mQuery.remove(key);
        }
    }

    /**
     * Get a query date
     *
     * @param key
     * @return Date
     */
    private Date getQueryDate(String key) {
        String value = mQuery.get(key);
        return value == null ? null : DateUtil.datetime_from_utc(value);
    }

    /**
     * Set a query
     *
     * @param key
     * @param date
     */
    private void setQueryDate(String key, Date date) {
        if (date == null) {
            mQuery.remove(key);
        } else {
            // Stored as a UTC ISO string, which getQueryDate parses back.
            mQuery.put(key, DateUtil.getDatetimeAsUtcIsoString(date));
        }
    }

    /**
     * Get a query int
     *
     * @param key
     * @return int
     */
    public int getQueryInt(String key) {
        String sInt = mQuery.get(key);
        if (!TextUtils.isEmpty(sInt)) {
            try {
                return Integer.parseInt(sInt);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getQueryInt", e);
            }
        }
        return -1;
    }

    /**
     * Set a query
     *
     * @param key
     * @param value
     */
    private void setQuery(String key, boolean value) {
        // Stores "true" or "false". Unlike setQueryFlag, false stays in the query map and in URLs.
        mQuery.put(key, String.valueOf(value));
    }

    /**
     * Set a query
     *
     * @param key
     * @param value
     */
    private void setQuery(String key, int value) {
        mQuery.put(key, Integer.toString(value));
    }

    /**
     * Get a query JSONOBJECT or JSONARRAY
     *
     * @param key
     * @return
     */
    private Object getQueryJsoOrJsa(String key) {
        String value = mQuery.get(key);
        if (value != null) {
            try {
                // Returns whatever the first token parses to, which may be a string or a number
                // rather than a JSONObject or JSONArray.
                return new JSONTokener(value).nextValue();
            } catch (JSONException e) {
                Log.e(TAG, "getQueryJso", e);
            }
        }
        return null;
    }

    /**
     * Set a query JSONOBJECT or JSONARRAY
     *
     * @param jsoOrJsa JSONOBJECT or JSONARRAY
     * @param key
     */
    private void setQueryJsoOrJsa(String key, Object jsoOrJsa) {
        if (jsoOrJsa == null) {
            mQuery.remove(key);
        } else {
            mQuery.put(key, jsoOrJsa.toString());
        }
    }

    /**
     * Set a query
     *
     * @param key
     * @param value
     */
    private void setQueryString(String key, String value) {
        // Null and "" both remove the key.
        if (TextUtils.isEmpty(value)) {
            mQuery.remove(key);
        } else {
            mQuery.put(key, value);
        }
    }

    /**
     * Set a query
     *
     * @param key
     * @param value
     */
    private void setQuery(String key, long value) {
        // Negative values remove the key, so -1 round-trips to the -1 default of getters such as
        // getRegion.
        if (value < 0) {
            mQuery.remove(key);
        } else {
            mQuery.put(key, "" + value);
        }
    }

    /**
     * The page for ads
     *
     * @return ad page
     */
    public String getAdPage() {
        // An explicit ad_page wins. A few paths map to fixed names, and otherwise the path without
        // its leading slash is used, so "/venues" gives "venues". This throws if mPath is null.
        String adPage = mQuery.get(QUERY_AD_PAGE);
        // If it's the schedule and we don't have an ad page, return "event"
        if (adPage == null && PATH_SCHEDULE.equals(mPath)) {
            adPage = "event";
        }

        // If it's the attendee categories and we don't have an ad page, return
        // "attendee_categories"
        if (adPage == null && PATH_ATTENDEE_CATEGORIES.equals(mPath)) {
            adPage = "attendee_categories";
        }

        // If it's the attendees and we don't have an ad page, return
        // "attendees"
        if (adPage == null && PATH_ATTENDEES.equals(mPath)) {
            adPage = "attendees";
        }

        if (adPage == null) {
            // If we still don't have the ad page, return mPath minus its
            // first character
            adPage = mPath.substring(1);
        }

        return adPage;
    }

    /**
     * Set the page for ads
     *
     * @param page Ad page
     */
    public void setAdPage(String page) {
        setQueryString(QUERY_AD_PAGE, page);
    }

    /**
     * Animated
     *
     * @return animated
     */
    public boolean isAnimated() {
        // Animated unless the value is exactly "0". A missing key means animated.
        return !"0".equals(mQuery.get(QUERY_ANIMATED));
    }

    /**
     * Set animated
     *
     * @param animated
     */
    public void setAnimated(boolean animated) {
        if (animated) {
            mQuery.remove(QUERY_ANIMATED);
        } else {
            mQuery.put(QUERY_ANIMATED, "0");
        }
    }

    /**
     * Get the category
     *
     * @return category
     */
    public String getCategory() {
        return mQuery.get(QUERY_CATEGORY);
    }

    /**
     * Set the category
     *
     * @param value Category
     */
    public void setCategory(String value) {
        setQueryString(QUERY_CATEGORY, value);
    }

    /**
     * Is child
     *
     * @return is child
     */
    public boolean isChild() {
        return getQueryFlag(QUERY_CHILD);
    }

    /**
     * Set child
     *
     * @param isChild
     */
    public void setChild(boolean isChild) {
        setQueryFlag(QUERY_CHILD, isChild);
    }

    /**
     * Get the date
     *
     * @return date
     */
    public Date getDate() {
        return getQueryDate(QUERY_DATE);
    }

    /**
     * Set the date
     *
     * @param date
     */
    public void setDate(Date date) {
        setQueryDate(QUERY_DATE, date);
    }

    /**
     * Is default selection
     *
     * @return
     */
    public boolean isDefaultSelection() {
        return getQueryFlag(QUERY_DEFAULT_SELECTION);
    }

    /**
     * Set default selection
     *
     * @param defaultSelection
     */
    public void setDefaultSelection(boolean defaultSelection) {
        setQueryFlag(QUERY_DEFAULT_SELECTION, defaultSelection);
    }

    /**
     * Get the detail display type
     *
     * @return detail display type
     */
    public int getDetailDisplayType() {
        return getQueryInt(QUERY_DETAIL_DISPLAY_TYPE);
    }

    /**
     * Set the detail display type
     *
     * @param detailDisplayType Detail display type
     */
    public void setDetailDisplayType(int detailDisplayType) {
        setQuery(QUERY_DETAIL_DISPLAY_TYPE, detailDisplayType);
    }

    /**
     * Get the directory
     *
     * @return directory
     */
    public String getDirectory() {
        return mQuery.get(QUERY_DIRECTORY);
    }

    /**
     * Set the directory
     *
     * @param directory
     */
    public void setDirectory(String directory) {
        setQueryString(QUERY_DIRECTORY, directory);
    }

    /**
     * Is editing
     *
     * @return is editing
     */
    public boolean isEditing() {
        return getQueryFlag(QUERY_EDITING);
    }

    /**
     * Set editing
     *
     * @param editing
     */
    public void setEditing(boolean editing) {
        setQueryFlag(QUERY_EDITING, editing);
    }

    /**
     * Get the empty subtitle
     *
     * @return Empty subtitle
     */
    public String getEmptySubtitle() {
        return mQuery.get(QUERY_EMPTY_SUBTITLE);
    }

    /**
     * Set the empty subtitle
     *
     * @param emptySubtitle
     */
    public void setEmptySubtitle(String emptySubtitle) {
        setQueryString(QUERY_EMPTY_SUBTITLE, emptySubtitle);
    }

    /**
     * Get the empty title
     *
     * @return Empty title
     */
    public String getEmptyTitle() {
        return mQuery.get(QUERY_EMPTY_TITLE);
    }

    /**
     * Set the empty title
     *
     * @param emptyTitle
     */
    public void setEmptyTitle(String emptyTitle) {
        setQueryString(QUERY_EMPTY_TITLE, emptyTitle);
    }

    /**
     * Is cache enabled
     *
     * @return is cache enabled
     */
    public boolean isCacheEnabled() {
        return getQueryFlag(QUERY_ENABLE_CACHE);
    }

    /**
     * Set cache enabled
     *
     * @param cacheEnabled
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        setQueryFlag(QUERY_ENABLE_CACHE, cacheEnabled);
    }

    /**
     * Get the feedback set id
     *
     * @return Feedback set id
     */
    public String getFeedbackSetId() {
        return mQuery.get(QUERY_FEEDBACK_SET_ID);
    }

    /**
     * Set the feedback set id
     *
     * @param serial
     */
    public void setFeedbackSetId(String serial) {
        setQueryString(QUERY_FEEDBACK_SET_ID, serial);
    }

    /**
     * Force details view
     *
     * @return is force details
     */
    public boolean forceDetail() {
        return getQueryFlag(QUERY_FORCE_DETAIL);
    }

    /**
     * Set force details
     *
     * @param forceDetail
     */
    public void setForceDetail(boolean forceDetail) {
        setQueryFlag(QUERY_FORCE_DETAIL, forceDetail);
    }

    /**
     * Is force master
     *
     * @return force master
     */
    public boolean forceMaster() {
        return getQueryFlag(QUERY_FORCE_MASTER);
    }

    /**
     * Set force master
     *
     * @param forceMaster
     */
    public void setForceMaster(boolean forceMaster) {
        setQueryFlag(QUERY_FORCE_MASTER, forceMaster);
    }

    /**
     * Is fullscreen
     *
     * @return is fullscreen
     */
    public boolean isFullscreen() {
        return getQueryFlag(QUERY_FULLSCREEN);
    }

    /**
     * Set fullscreen
     *
     * @param showsFullscreen
     */
    public void setFullscreen(boolean showsFullscreen) {
        setQueryFlag(QUERY_FULLSCREEN, showsFullscreen);
    }

    /**
     * Get the gallery group id
     *
     * @return gallery group id
     */
    public String getGalleryGroupId() {
        return mQuery.get(QUERY_GALLERY_GROUP_ID);
    }

    /**
     * Set gallery group id
     *
     * @param galleryGroupId
     */
    public void setGalleryGroupId(String galleryGroupId) {
        setQueryString(QUERY_GALLERY_GROUP_ID, galleryGroupId);
    }

    /**
     * Get gallery index
     *
     * @return Gallery index
     */
    public int getGalleryIndex() {
        return getQueryInt(QUERY_GALLERY_INDEX);
    }

    /**
     * Set gallery index
     *
     * @param index
     */
    public void setGalleryIndex(int index) {
        setQuery(QUERY_GALLERY_INDEX, index);
    }

    /**
     * Get gallery set id
     *
     * @return gallery set id
     */
    public String getGallerySetId() {
        return mQuery.get(QUERY_GALLERY_SET_ID);
    }

    /**
     * Set gallery set id
     *
     * @param id
     */
    public void setGallerySetId(String id) {
        setQueryString(QUERY_GALLERY_SET_ID, id);
    }

    /**
     * Gets the gallery thumbnail mode
     *
     * @return use thumbnails
     */
    public boolean getGalleryThumbnails() {
        return getQueryFlag(QUERY_GALLERY_THUMBNAILS);
    }

    /**
     * Sets the gallery thumbnail mode
     *
     * @param useThumbnails
     */
    public void setGalleryThumbnails(boolean useThumbnails) {
        setQueryFlag(QUERY_GALLERY_THUMBNAILS, useThumbnails);
    }

    /**
     * Get the group id
     *
     * @return group id
     */
    public String getGroupId() {
        return mQuery.get(QUERY_GROUP_ID);
    }

    /**
     * Set group id
     *
     * @param groupId
     */
    public void setGroupId(String groupId) {
        setQueryString(QUERY_GROUP_ID, groupId);
    }

    public boolean getHideCellImage() {
        return getQueryBoolean(QUERY_HIDE_CELL_IMAGE);
    }

    /**
     * Get the html
     *
     * @return html
     */
    public String getHtml() {
        return mQuery.get(QUERY_HTML);
    }

    /**
     * Set the html
     *
     * @param html
     */
    public void setHtml(String html) {
        setQueryString(QUERY_HTML, html);
    }

    /**
     * Get the ibeacon id
     *
     * @return ibeacon
     */
    public String getIbeacon() {
        return mQuery.get(QUERY_IBEACON);
    }

    /**
     * Set the ibeacon id
     *
     * @param id
     */
    public void setIbeacon(String id) {
        setQueryString(QUERY_IBEACON, id);
    }

    /**
     * Gets the top-left menu button if it exists
     *
     * @return Nullable of JSONObject or JSONArray
     */
    public Object getLeftNavButton() {
        return getQueryJsoOrJsa(QUERY_LEFT_NAV_BUTTON);
    }

    /**
     * Sets the top-left menu button
     *
     * @param button JSONObject, JSONArray or null
     */
    public void setLeftNavButton(Object button) {
        setQueryJsoOrJsa(QUERY_LEFT_NAV_BUTTON, button);
    }

    /**
     * Gets the left bottom menu item if it exists
     *
     * @return Nullable of JSONObject or JSONArray
     */
    public Object getLeftToolButton() {
        return getQueryJsoOrJsa(QUERY_LEFT_TOOL_BUTTON);
    }

    /**
     * Sets the tool-bar bottom menu item
     *
     * @param button JSONObject, JSONArray or null
     */
    public void setLeftToolButton(Object button) {
        setQueryJsoOrJsa(QUERY_LEFT_TOOL_BUTTON, button);
    }

    /**
     * Get the level
     *
     * @return Level
     */
    public String getLevel() {
        return mQuery.get(QUERY_LEVEL);
    }

    /**
     * Set level
     *
     * @param level
     */
    public void setLevel(String level) {
        setQueryString(QUERY_LEVEL, level);
    }

    public String getMenuAction() {
        return mQuery.get(QUERY_MENU_ACTION);
    }

    public void setMenuAction(String action) {
        setQueryString(QUERY_MENU_ACTION, action);
    }

    /**
     * Get the message
     *
     * @return message
     */
    public String getMessage() {
        return mQuery.get(QUERY_MESSAGE);
    }

    /**
     * Set the message
     *
     * @param message
     */
    public void setMessage(String message) {
        setQueryString(QUERY_MESSAGE, message);
    }

    /**
     * Is modal
     *
     * @return modal
     */
    public boolean isModal() {
        return getQueryFlag(QUERY_MODAL);
    }

    /**
     * Set modal
     *
     * @param isModal
     */
    public void setModal(boolean isModal) {
        setQueryFlag(QUERY_MODAL, isModal);
    }

    /**
     * Get the navigation page ref
     *
     * @return Navigation page ref
     */
    public int getNavigationPageRef() {
        return getQueryInt(QUERY_NAVIGATION_PAGE_REF);
    }

    /**
     * Set the navigation page ref
     *
     * @param ref
     */
    public void setNavigationPageRef(int ref) {
        setQuery(QUERY_NAVIGATION_PAGE_REF, ref);
    }

    /**
     * Get the object
     *
     * @return DataObject
     */
    public DataObject obj() {

        // Use serial if we got one...
        String strSerial = getSerial();

        // The path form ("/event/42") and original_serial give the serial through findObject
        DataObject helper = DataObject.getObjectFromPath(mPath, -1);
        if (TextUtils.isEmpty(strSerial) && helper != null) {
            DataObject found = findObject(helper);
            strSerial = found != null ? found.uid() : strSerial;
        }

        // ... then fall back to the category if needed
        if (TextUtils.isEmpty(strSerial)) {
            // Sometimes it's the category
            strSerial = getCategory();
            // With neither a serial nor a category, there is nothing to load, so null is returned.
            if (TextUtils.isEmpty(strSerial)) {
                return null;
            }
        }

        long serial = -1;

        try {
            // A serial that does not parse stays -1, and the lookups below still run with it.
            serial = Long.parseLong(strSerial);
        } catch (NumberFormatException e) {
            Log.e(TAG, "invalid serial " + strSerial, e);
        }

        String objType = objType();

        // If we're able to map the object path to an object type,
        // get the object based on the type and the path...
        DataObject result = DataObject.getObjectFromPath(mPath, serial);

        // ...else fall back on the object type; trying the long form
        // version of the type first...
        if (result == null && !TextUtils.isEmpty(objType)) {
            result = DataObject.getObject(objType, serial);
            // If we didn't have a local object, try to find a short local
            // object
            if (result == null) {
                result = DataObject.getObjectShort(objType, serial);
            }
        }

        // When opening the current event, use the venue's current event instead of the venue
        if (result instanceof Venue && isCurrentEvent()) {
            Venue venue = (Venue)result;
            long currentEventSerial = venue.getCurrentEventSerial();
            // -1 means the venue has no current event, and then the venue itself is kept.
            if (currentEventSerial > -1) {
                result = new Event(currentEventSerial);
            }
        }

        return result;
    }

    /**
     * Gets the object type
     *
     * @return object type
     */
    @Nullable
    public String objType() {
        return mQuery.get(QUERY_OBJ_TYPE);
    }

    /**
     * Set the object type
     *
     * @param objType
     */
    public void setObjType(String objType) {
        setQueryString(QUERY_OBJ_TYPE, objType);
    }

    /**
     * Get original serial
     *
     * @return
     */
    public String getOriginalSerial() {
        return mQuery.get(QUERY_ORIGINAL_SERIAL);
    }

    /**
     * Set original serial
     *
     * @param originalSerial
     */
    public void setOriginalSerial(String originalSerial) {
        setQueryString(QUERY_ORIGINAL_SERIAL, originalSerial);
    }

    /**
     * Get the placeholder
     *
     * @return placeholder
     */
    public String getPlaceholder() {
        return mQuery.get(QUERY_PLACEHOLDER);
    }

    /**
     * Set the placeholder
     *
     * @param placeholder
     */
    public void setPlaceholder(String placeholder) {
        setQueryString(QUERY_PLACEHOLDER, placeholder);
    }

    /**
     * Get the kind of arrow to show
     *
     * @return
     */
    public int getPopoverArrow() {
        return getQueryInt(QUERY_POPOVER_ARROW);
    }

    /**
     * Set the popover arrow
     *
     * @param arrow
     */
    public void setPopoverArrow(int arrow) {
        setQuery(QUERY_POPOVER_ARROW, arrow);
    }

    /**
     * Get the popover rect
     *
     * @return
     */
    public Rect getPopoverFrom() {
        String strPopoverFrom = mQuery.get(QUERY_POPOVER_FROM);
        String[] parts = strPopoverFrom == null ? null : strPopoverFrom.split(COMMA);
        // The stored form is "left,top,width,height", as written by setPopoverFrom.
        if (parts != null && parts.length == 4) {
            try {
                final int left = Integer.parseInt(parts[0]);
                final int top = Integer.parseInt(parts[1]);
                final int width = Integer.parseInt(parts[2]);
                final int height = Integer.parseInt(parts[3]);
                // Rect takes right and bottom as its third and fourth arguments. For
                // "10,20,30,40", right is 40 and bottom is 60.
                return new Rect(left, top, left + width, top + height);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getPopoverFrom", e);
            }
        }
        return null;

    }

    /**
     * Set the popover from rect
     *
     * @param from
     */
    public void setPopoverFrom(Rect from) {
        String preparedPopoverVal = null;
        if (from != null) {
            preparedPopoverVal = Integer.toString(from.left) + COMMA
                    + Integer.toString(from.top) + COMMA
                    + Integer.toString(from.width()) + COMMA
                    + Integer.toString(from.height());
        }

        setQueryString(Nav.QUERY_POPOVER_FROM, preparedPopoverVal);
    }

    /**
     * Get the top-right menu button if it exists
     *
     * @return Nullable of JSONObject or JSONArray
     */
    public Object getRightNavButton() {
        return getQueryJsoOrJsa(QUERY_RIGHT_NAV_BUTTON);
    }

    /**
     * Sets the top-right menu button
     *
     * @param button JSONObject, JSONArray or null
     */
    public void setRightNavButton(Object button) {
        setQueryJsoOrJsa(QUERY_RIGHT_NAV_BUTTON, button);
    }

    /**
     * Gets the right bottom menu item if it exists
     *
     * @return Nullable of JSONObject or JSONArray
     */
    public Object getRightToolButton() {
        return getQueryJsoOrJsa(QUERY_RIGHT_TOOL_BUTTON);
    }

    /**
     * Sets the tool-bar bottom menu item
     *
     * @param button JSONObject, JSONArray or null
     */
    public void setRightToolButton(Object button) {
        setQueryJsoOrJsa(QUERY_RIGHT_TOOL_BUTTON, button);
    }

    /**
     * Get the region
     *
     * @return region
     */
    public long getRegion() {
        String region = mQuery.get(QUERY_REGION);
        return stringToLong(region);
    }

    /**
     * Set the region
     *
     * @param region
     */
    public void setRegion(long region) {
        setQuery(QUERY_REGION, region);
    }

    /**
     * Reset stack
     *
     * @return
     */
    public boolean resetStack() {
        return getQueryFlag(QUERY_RESET_STACK);
    }

    /**
     * Set reset stack
     *
     * @param reset
     */
    public void setResetStack(boolean reset) {
        setQueryFlag(QUERY_RESET_STACK, reset);
    }

    /**
     * Is root
     *
     * @return Root
     */
    public boolean isRoot() {
        return getQueryFlag(QUERY_ROOT);
    }

    /**
     * Set root
     *
     * @param root
     */
    public void setRoot(boolean root) {
        setQueryFlag(QUERY_ROOT, root);
    }

    /**
     * Get the scanner manual mode
     *
     * @return Scanner manual mode
     */
    public String getScannerManual() {
        return mQuery.get(QUERY_SCANNER_MANUAL);
    }

    /**
     * Set the scanner manual mode
     *
     * @param scannerManual
     */
    public void setScannerManual(String scannerManual) {
        setQueryString(QUERY_SCANNER_MANUAL, scannerManual);
    }

    /**
     * Get the section
     *
     * @return section
     */
    public String getSection() {
        return mQuery.get(QUERY_SECTION);
    }

    /**
     * Set the section
     *
     * @param section
     */
    public void setSection(String section) {
        setQueryString(QUERY_SECTION, section);
    }

    /**
     * Get the serial
     *
     * @return serial
     */
    public String getSerial() {
        return mQuery.get(QUERY_SERIAL);
    }

    /**
     * Set the serial
     *
     * @param serial
     */
    public void setSerial(String serial) {
        setQueryString(QUERY_SERIAL, serial);
    }

    /**
     * Set the serial
     *
     * @param serial Serial
     */
    public void setIntSerial(int serial) {
        setSerial(String.valueOf(serial));
    }

    /**
     * Get the int serial
     *
     * @return Int serial
     */
    public int getIntSerial() {
        // Throws NumberFormatException when the serial is missing or not an int.
        return Integer.parseInt(getSerial());
    }

    /**
     * Get the table name for the internal dataset
     */
    public String getTableName() {
        return getQueryString(Nav.QUERY_TABLE_NAME);
    }

    /**
     * Get query string
     *
     * @param key
     * @return query
     */
    public String getQueryString(String key) {
        String result = mQuery.get(key);
        // Missing keys read as "", never null.
        return result == null ? "" : result;
    }

    /**
     * Should we show eventbase info
     *
     * @return showEventbaseInfo
     */
    public boolean getShowEventbaseInfo() {
        return getQueryFlag(QUERY_SHOW_EVENTBASE_INFO);
    }

    /**
     * Set eventbase info
     *
     * @param showEventbaseInfo
     */
    public void setEventbaseInfo(boolean showEventbaseInfo) {
        setQueryFlag(QUERY_SHOW_EVENTBASE_INFO, showEventbaseInfo);
    }

    /**
     * Are favorites showing
     *
     * @return showFavorites
     */
    public boolean getShowFavorites() {
        return getQueryFlag(QUERY_SHOW_FAVORITES);
    }

    /**
     * Set show favorites
     *
     * @param showFavorites
     */
    public void setShowFavorites(boolean showFavorites) {
        setQueryFlag(QUERY_SHOW_FAVORITES, showFavorites);
    }

    /**
     * Show SFSafari
     *
     * @return showSfSafari
     */
    public boolean getShowSafari() {
        return getQueryFlag(QUERY_SHOW_SAFARI);
    }

    /**
     * Set show SFSafari
     *
     * @param showSfSafari
     */
    public void setShowSafari(boolean showSfSafari) {
        setQueryFlag(QUERY_SHOW_SAFARI, showSfSafari);
    }

    /**
     * Show unread message count
     *
     * @return showUnreadMessageCount
     */
    public boolean getShowUnreadMessageCount() {
        return getQueryFlag(QUERY_SHOW_UNREAD_MESSAGE_COUNT);
    }

    /**
     * Set show unread message count
     *
     * @param showUnreadMessageCount
     */
    public void setShowUnreadMessageCount(boolean showUnreadMessageCount) {
        setQueryFlag(QUERY_SHOW_UNREAD_MESSAGE_COUNT, showUnreadMessageCount);
    }

    /**
     * Get the analytics string
     *
     * @return analytics
     */
    public String getAnalytics() {
        return ScreenInfo.getInstance().getAnalyticsFromPath(this);
    }

    /**
     * Get tile pattern
     *
     * @return tile pattern
     */
    public String getTilePattern() {
        return mQuery.get(QUERY_TILE_PATTERN);
    }

    /**
     * Set tile pattern
     *
     * @param tilePattern
     */
    public void setTilePattern(String tilePattern) {
        setQueryString(QUERY_TILE_PATTERN, tilePattern);
    }

    /**
     * Set parent ref
     *
     * @param ref
     */
    public void setParentRef(String ref) {
        setQueryString(QUERY_PARENT_REF, ref);
    }

    /**
     * Get parent ref
     *
     * @return parent ref
     */
    public String getParentRef() {
        // A missing or empty value defaults to "0".
        String parentRef = mQuery.get(QUERY_PARENT_REF);
        if (TextUtils.isEmpty(parentRef)) {
            parentRef = "0";
        }
        return parentRef;
    }

    /**
     * Set the RSS URL
     *
     * @param url
     */
    public void setRssUrl(String url) {
        setQueryString(QUERY_RSS_URL, url);
    }

    /**
     * Get the RSS URL
     *
     * @return
     */
    public String getRssUrl() {
        return getQueryString(QUERY_RSS_URL);
    }

    /**
     * Get a tab
     *
     * @return tab
     */
    public String getTab() {
        return mQuery.get(QUERY_TAB);
    }

    /**
     * Set a tab
     *
     * @param tab
     */
    public void setTab(String tab) {
        setQueryString(QUERY_TAB, tab);
    }

    /**
     * Get a target url
     *
     * @return targetUrl
     */
    public String getTargetUrl() {
        return getQueryString(Nav.QUERY_TARGET_URL);
    }

    /**
     * Set a target url
     *
     * @param targetUrl
     */
    public void setTargetUrl(String targetUrl) {
        setQueryString(QUERY_TARGET_URL, targetUrl);
    }

    /**
     * Get a title
     *
     * @return title
     */
    public String getTitle() {
        String title = getQueryString(Nav.QUERY_TITLE);
        if (TextUtils.isEmpty(title)) {
            // Falls back to the title configured for the path when no title param is set.
            title = ScreenInfo.getInstance().getTitleFromPath(this);
        }
        return title;
    }

    /**
     * Set a title
     *
     * @param title
     */
    public void setTitle(String title) {
        setQueryString(QUERY_TITLE, title);
    }

    /**
     * Get a top filter
     *
     * @return top filter
     */
    public int getTopFilter() {
        return getQueryInt(QUERY_TOP_FILTER);
    }

    /**
     * Set a top filter
     *
     * @param topFilter
     */
    public void setTopFilter(int topFilter) {
        setQuery(QUERY_TOP_FILTER, topFilter);
    }

    /**
     * Get web custom buttons
     *
     * @return webCustomButtons
     */
    public boolean getWebCustomButtons() {
        return getQueryFlag(QUERY_WEB_CUSTOM_BUTTONS);
    }

    /**
     * Should trigger logout
     * @return
     */
    public boolean isLogout() {
        return getQueryFlag(QUERY_LOGOUT);
    }

    /**
     * Set web custom buttons
     *
     * @param web_custom_buttons
     */
    public void setWebCustomButtons(boolean web_custom_buttons) {
        setQueryFlag(QUERY_WEB_CUSTOM_BUTTONS,
                web_custom_buttons);
    }

    /**
     * Get wildcard serial
     *
     * @return wildcard serial
     */
    public String getWildcardSerial() {
        return mQuery.get(QUERY_WILDCARD_SERIAL);
    }

    /**
     * Set the wildcard serial
     *
     * @param wildcardSerial
     */
    public void setWildcardSerial(String wildcardSerial) {
        setQueryString(QUERY_WILDCARD_SERIAL, wildcardSerial);
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Get the string of this nav
     *
     * @param fullyQualified
     * @return url string
     */
    public String urlString(boolean fullyQualified) {
        // When fully qualified, this is prefixed with appScheme() and "://".
        StringBuilder sb = new StringBuilder(fullyQualified ? appScheme() + "://" : "");

        if (mIsCustom) {
            sb.append(PATH_CUSTOM);
        }

        sb.append(mPath);

        String wildcardSerial = getWildcardSerial();
        // The wildcard serial is emitted as a path segment instead of a query param, which mirrors
        // the parsing in the URI constructor.
        if (wildcardSerial != null) {
            sb.append(SLASH).append(wildcardSerial);
        }

        Set<String> keys = mQuery.keySet();
        boolean start = true;

        for (String key : keys) {

            // && binds before ||. The pid is skipped only when the model is not multi-DB, and the
            // wildcard serial is always skipped.
            if (QUERY_PID.equals(key) && !Model.isMultiDB() || QUERY_WILDCARD_SERIAL.equals(key)) {
                continue;
            }
            sb.append(start ? Q_MARK : AMP).append(key).append(EQUALS);
            String value = mQuery.get(key);
            try {
                // Values are URL-encoded. Keys are appended raw.
                value = URLEncoder.encode(value, UTF8_ENCODING);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "urlString", e);
            }
            sb.append(value);

            start = false;
        }

        return sb.toString();
    }

    /**
     * Get the home url
     *
     * @return Home url
     */
    public String getQueryHomeUrl() {
        return getQueryString(QUERY_HOME_URL);
    }

    /**
     * Set the home url
     *
     * @param url
     */
    public void setQueryHomeUrl(String url) {
        setQueryString(QUERY_HOME_URL, url);
    }

    /**
     * Get the session ID
     *
     * @return
     */
    public String getSessionId() {
        return getQueryString(QUERY_SESSION_ID);
    }

    /**
     * Set the session ID
     *
     * @param sessionId
     */
    public void setSessionId(String sessionId) {
        setQueryString(QUERY_SESSION_ID, sessionId);
    }

    /**
     * Get the UA tags
     *
     * @return UA tags
     */
    public String getUaTags() {
        return getQueryString(QUERY_UA_TAGS);
    }

    /**
     * Is the current event open
     *
     * @return
     */
    public boolean isCurrentEvent() {
        return getQueryBoolean(QUERY_CURRENT_EVENT);
    }

    /**
     * Set the current event
     * @param isCurrentEvent
     */
    public void setCurrentEvent(boolean isCurrentEvent) {
        setQueryFlag(QUERY_CURRENT_EVENT, isCurrentEvent);
    }

    /**
     * The link url
     *
     * @return uriString
     */
    public String link_url() {
        return urlString(true);
    }

    /**
     * @return Uri
     */
    public Uri toUri() {
        // Returns a relative form without scheme, so a Nav parsed back from it has mExternal
        // false.
        String navAsString = urlString(false);
        return Uri.parse(navAsString);
    }

    /**
     * Convert nav to URI
     *
     * @return URI object
     */
    public URI toURI() {
        String navAsString = urlString(false);
        return URI.create(navAsString);
    }

    /**
     * Find an object
     *
     * @param helper
     * @return
     */
    private DataObject findObject(DataObject helper) {

        // The lookup order is wildcard serial as uid, wildcard serial as original serial, serial
        // as uid, then the original serial param.
        String wildCard = getWildcardSerial();
        DataObject result = helper.existsInDb(wildCard) ? helper.createWithUid(wildCard) : null;

        if (wildCard != null && result == null) {
            result = helper.findByOriginalSerial(wildCard);
        }

        if (result == null) {

            String serial = getSerial();
            result = helper.existsInDb(serial) ? helper.createWithUid(serial) : null;
        }

        if (result == null) {
            result = helper.findByOriginalSerial(getOriginalSerial());
        }
        return result;
    }

    /**
     * Handles the old format "lat_lng_message" in the last path segment after "pin", or in the
     * host when the path is empty. It returns true only when lat and lng both parse as doubles.
     */
    private boolean parseOldPinSharingFormat(String[] pathParts, URI uri) {
        String pinParams = null;
        // Backwards compatibility for the old pin-sharing format
        if (pathParts.length > 1 && "pin".equals(pathParts[0])) {
            pinParams = pathParts[pathParts.length - 1];
        } else if (pathParts.length == 1 && pathParts[0].length() == 0) {
            pinParams = uri.getHost();
        }

        if (pinParams != null) {
            String[] params = pinParams.split("_");
            // At least three parts are needed, so a bare "lat_lng" pair falls through to regular
            // parsing.
            if (params.length > 2) {
                try {
                    double lat = Double.parseDouble(params[0]);
                    double lng = Double.parseDouble(params[1]);
                    mPath = PATH_SHARE_PIN;

                    Nav found = BY_PATH.get(mPath);
                    if (found != null) {
                        // Only the class name is taken from the registry. mFragmentCreator stays
                        // null.
                        mClassName = found.mClassName;
                    }
                    setFullscreen(true);
                    setLocation(LocationUtil.createLocation(lat, lng));
                    if (params.length > 2) {
                        try {
                            // The message part is URL-decoded before it is stored.
                            setMessage(URLDecoder.decode(params[2], UTF8_ENCODING));
                        } catch (UnsupportedEncodingException e) {
                            Log.e(TAG, "parseOldPinSharingFormat", e);
                        }
                    }
                    return true;
                } catch (NumberFormatException e) {
                    // Not a pin, fall back to the regular parsing
                }
            }
        }
        return false;
    }

    /**
     * Convert to pending intent
     *
     * @param notificationId
     * @return Pending Intent
     */
    public PendingIntent toPendingIntent(int notificationId) {

        // Clone the current Nav
        Nav intentNav = new Nav(URI.create(urlString(false)));

        // Always remove the alertMessage from the intent's nav
        intentNav.setAlertMessage(null);

        Context ctx = Controller.getContext();

        // Now prepare the intent
        Intent resultIntent = new Intent(ctx, Loader.class);
        resultIntent.putExtra("navigation", intentNav.toUri());
        resultIntent.putExtra("com.selbero.azimov.constants.NOTIFICATION_ID", notificationId);

        // This ensures that navigating backward from the Activity leads
        // into DualPanelActivity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addParentStack(DualPanelActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // notificationId is also the request code, so a new notification with the same ID replaces
        // the extras of a pending one.
        return stackBuilder.getPendingIntent(
                notificationId,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get the alert message
     * @return message
     */
    public String getAlertMessage() {
        return getQueryString(QUERY_ALERT_MESSAGE);
    }

    /**
     * Set the alert message
     *
     * @param alertMessage
     */
    public void setAlertMessage(String alertMessage) {
        setQueryString(QUERY_ALERT_MESSAGE, alertMessage);
    }

    /**
     * Get the alert title
     *
     * @return Alert title
     */
    public String getAlertTitle() {
        return getQueryString(QUERY_ALERT_TITLE);
    }

    /**
     * Set the alert title
     *
     * @param alertTitle
     */
    public void setAlertTitle(String alertTitle) {
        setQueryString(QUERY_ALERT_TITLE, alertTitle);
    }

    /**
     * Get the OK
     *
     * @return OK
     */
    public String getAlertOk() {
        return getQueryString(QUERY_ALERT_OK);
    }

    /**
     * Set OK
     *
     * @param alertOk
     */
    public void setAlertOk(String alertOk) {
        setQueryString(QUERY_ALERT_OK, alertOk);
    }

    /**
     * Get the alert OK URL
     *
     * @return OK URL
     */
    public String getAlertOkUrl() {
        return getQueryString(QUERY_ALERT_OK_URL);
    }

    /**
     * Set the alert OK URL
     *
     * @param alertOkUrl
     */
    public void setAlertOkUrl(String alertOkUrl) {
        setQueryString(QUERY_ALERT_OK_URL, alertOkUrl);
    }

    /**
     * Get the alert cancel text
     *
     * @return cancel text
     */
    public String getAlertCancel() {
        return getQueryString(QUERY_ALERT_CANCEL);
    }

    /**
     * Set the alert cancel text
     *
     * @param alertCancel
     */
    public void setAlertCancel(String alertCancel) {
        setQueryString(QUERY_ALERT_CANCEL, alertCancel);
    }

    /**
     * Get the cancel url
     *
     * @return Cancel URL
     */
    public String getAlertCancelUrl() {
        return getQueryString(QUERY_ALERT_CANCEL_URL);
    }

    /**
     * Set the alert cancel url
     *
     * @param alertCancelUrl
     */
    public void setAlertCancelUrl(String alertCancelUrl) {
        setQueryString(QUERY_ALERT_CANCEL_URL, alertCancelUrl);
    }

    /**
     * Get the alert cancel delay
     *
     * @return String delay
     */
    public String getAlertCanceldelay() {
        return getQueryString(QUERY_ALERT_CANCEL_DELAY);
    }

    /**
     * Set Alert cancel delay
     *
     * @param alertCancelDelay
     */
    public void setAlertCanceldelay(String alertCancelDelay) {
        setQueryString(QUERY_ALERT_CANCEL_DELAY, alertCancelDelay);
    }

    /**
     * Get picture url
     *
     * @return Picture url
     */
    public String getAlertPicture() {
        return getQueryString(QUERY_ALERT_PICTURE);
    }

    /**
     * Set alert picture url
     *
     * @param alertPicture
     */
    public void setAlertPicture(String alertPicture) {
        setQueryString(QUERY_ALERT_PICTURE, alertPicture);
    }

    /**
     * Is background enabled
     *
     * @return background alert
     */
    public boolean isAlertBackgroundEnabled() {
        return getQueryBoolean(QUERY_ALERT_BACKGROUND);
    }

    /**
     * Set alert background enabled
     *
     * @param isAlertBackgroundEnabled
     */
    public void setAlertBackgroundEnabled(boolean isAlertBackgroundEnabled) {
        setQueryFlag(QUERY_ALERT_BACKGROUND, isAlertBackgroundEnabled);
    }

    /**
     * Set the interstitial uri for a nav
     *
     * @param uri
     */
    public void setInterstitialUri(String uri) {
        setQueryString(QUERY_INTERSTITIAL_URI, uri);
    }

    /**
     * Gets the interstitial uri
     *
     * @return
     */
    public String getInterstitialUri() {
        return getQueryString(QUERY_INTERSTITIAL_URI);
    }

    /**
     * Set redirect
     *
     * @param uri
     */
    public void setRedirect(URI uri) {
        // Throws if uri is null.
        setQueryString(QUERY_REDIRECT, uri.toString());
    }

    /**
     * Get the redirect
     *
     * @return redirect uri
     */
    public URI getRedirect() {
        return getQueryURI(QUERY_REDIRECT);
    }

    /**
     * Get the query URI
     *
     * @param key
     * @return query URI
     */
    private URI getQueryURI(String key) {
        // An unset key gives "", which URI.create parses as an empty relative URI rather than
        // null.
        return URI.create(getQueryString(key));
    }

    /**
     * Is a valid screen
     *
     * @return
     */
    public boolean isValidScreen() {
        // Empty when the path was unknown or registered without a class.
        return !TextUtils.isEmpty(mClassName);
    }

}
