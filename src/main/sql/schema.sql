-- The content database of an event: the tables and columns the app reads. The build makes the
-- packaged file target/assets/databases/<pid>.db from this file and sample.sql with sqlite3
-- (pom.xml, execution "content-db"); <pid> is R.string.pid. Times are UTC "yyyy-MM-dd HH:mm:ss".

-- key/value configuration read by Settings (an empty value falls back to default_value)
CREATE TABLE settings (key TEXT PRIMARY KEY, value, default_value TEXT);

-- the schedule
CREATE TABLE event (
    serial INTEGER PRIMARY KEY, original_serial TEXT, data_source TEXT,
    name TEXT, name_index TEXT, subtitle TEXT, description TEXT,
    time_start TEXT, time_stop TEXT, time_display TEXT,
    tickets_url TEXT, tickets_type TEXT, registration_requirement INTEGER DEFAULT 0, eventbrite_id TEXT,
    picture_url TEXT, picture_big_url TEXT, show_whatson INTEGER DEFAULT 1, search TEXT,
    venue INTEGER, rank INTEGER, price INTEGER DEFAULT 0, display_style TEXT, detail_color_theme TEXT,
    hashtag TEXT, ugc_hashtag TEXT, news_atom_url TEXT, videos_atom_url TEXT, weather_atom_url TEXT,
    traffic_atom_url TEXT, photos_atom_url TEXT, photos_ugc_atom_url TEXT, shop_atom_url TEXT,
    details_display_type TEXT, tbl_header_type TEXT, parent_ref INTEGER DEFAULT 0,
    access_restriction TEXT, access_effect TEXT, related_events TEXT, documents TEXT,
    group_event INTEGER DEFAULT 0, top_filter_ref INTEGER, event_type INTEGER, sort_order INTEGER DEFAULT 0);
CREATE TABLE top_filter (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT, picture_thumb_url TEXT,
    color TEXT);
CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT, top_filter_ref INTEGER,
    parent_ref INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0, top_category INTEGER DEFAULT 0, description TEXT,
    background_color TEXT, text_color TEXT, show_in_list INTEGER DEFAULT 1, show_in_filters INTEGER DEFAULT 1,
    left_image_url TEXT);
CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER, group_name TEXT);
CREATE TABLE event_categories_types_link (event_category INTEGER, event_type INTEGER);
-- speakers, sponsors and other indexes, and who speaks where
CREATE TABLE event_type (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, name_last TEXT,
    subtitle TEXT, description TEXT, picture_url TEXT, picture_big_url TEXT, search TEXT,
    details_display_type TEXT, sort_order INTEGER DEFAULT 0, venue INTEGER DEFAULT 0,
    event_type_category_ref INTEGER DEFAULT 0, top_filter_ref INTEGER DEFAULT 0);
CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT,
    parent_ref INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0, top_filter_ref INTEGER DEFAULT 0);
CREATE TABLE event_type_event_type_category_links (event_type INTEGER, event_type_category INTEGER,
    group_name TEXT);
-- places
CREATE TABLE venue (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, subtitle TEXT,
    description TEXT, picture_url TEXT, picture_big_url TEXT, search TEXT, venue_main_ref INTEGER DEFAULT 0,
    latitude REAL, longitude REAL, min_zoom REAL, map_region_ref INTEGER DEFAULT 0, details_display_type TEXT,
    sort_order INTEGER DEFAULT 0);
CREATE TABLE venue_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT,
    parent_ref INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0);
CREATE TABLE venue_venue_category_links (venue INTEGER, venue_category INTEGER);
CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, overlay_url TEXT,
    kml_url TEXT, latitude REAL, longitude REAL, zoom REAL, sort_order INTEGER DEFAULT 0);
-- people
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, subtitle TEXT,
    picture_url TEXT, picture_big_url TEXT, search TEXT, details_display_type TEXT);
CREATE TABLE event_attendee_links (event INTEGER, attendee INTEGER);
CREATE TABLE tag (serial INTEGER PRIMARY KEY, tag TEXT);
CREATE TABLE attendee_tag_links (attendee INTEGER, tag INTEGER);
-- details screens: the sections of each details_display type, on tabs
CREATE TABLE details_display (serial INTEGER PRIMARY KEY, title TEXT, style TEXT, data_extension_key TEXT,
    style_options TEXT, access_restriction TEXT, type TEXT, tabs_ref_uid INTEGER DEFAULT 0,
    sort_order INTEGER DEFAULT 0);
CREATE TABLE details_display_tabs (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER DEFAULT 0);
-- session feedback: the questions of each set
CREATE TABLE feedback_question (serial INTEGER PRIMARY KEY, question TEXT, type TEXT);
CREATE TABLE feedback_set (set_id INTEGER, feedback_question_ref INTEGER);
-- the menu and the screens
CREATE TABLE navigation_section (serial INTEGER PRIMARY KEY, device TEXT, sort_order INTEGER, name TEXT,
    pinned INTEGER DEFAULT 0);
CREATE TABLE navigation (serial INTEGER PRIMARY KEY, title TEXT, icon TEXT, classname TEXT, options TEXT,
    device TEXT, sort_order INTEGER, navigation_section_ref INTEGER, link_url TEXT, access_restriction TEXT);
CREATE TABLE screen (path TEXT, title TEXT, analytics TEXT, unique_params TEXT);
CREATE TABLE intro (serial INTEGER PRIMARY KEY, type TEXT, title TEXT, desc TEXT, action_text TEXT,
    action_url TEXT, picture_url TEXT, bg_url TEXT, page TEXT NOT NULL DEFAULT 'startup',
    mandatory INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0, platform TEXT, time_start TEXT, time_stop TEXT);
CREATE TABLE theme (name TEXT, type TEXT, value TEXT, resolution TEXT, os TEXT, requirement TEXT);
CREATE TABLE html_page (page TEXT PRIMARY KEY, html TEXT);
-- advertising
CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, ad_type TEXT, title TEXT, url_link TEXT,
    picture_url TEXT, picture_url_tablet TEXT, sort_order INTEGER DEFAULT 0);
CREATE TABLE advertising_links (serial_ref INTEGER, page TEXT);
-- beacons
CREATE TABLE beacon_device (serial INTEGER PRIMARY KEY, major TEXT);
CREATE TABLE beacon_action (serial INTEGER PRIMARY KEY, message TEXT, deep_link_url TEXT,
    trigger_time_start TEXT, trigger_time_stop TEXT, on_departure INTEGER DEFAULT 0,
    on_arrival INTEGER DEFAULT 1, linger_seconds INTEGER DEFAULT 0, img_icon TEXT,
    fallback_deep_link_url TEXT, fallback_message TEXT, background_mode INTEGER DEFAULT 0,
    in_range INTEGER DEFAULT 0);
CREATE TABLE beacon_device_beacon_action_links (beacon_device INTEGER, beacon_action INTEGER);
-- events hidden or disabled by an access restriction, rebuilt by the app at each opening
CREATE TABLE Allowed (id TEXT PRIMARY KEY, allowed INTEGER, type TEXT);
