-- A small sample event: two days of sessions (10 and 11 March 2027, UTC) and a warm-up meetup that
-- has already taken place (10 December 2026, so its feedback is open), venues with
-- coordinates, speakers, sponsors, attendees, categories, a menu reaching the screens, and
-- settings that point every server at the stand-in server on 127.0.0.1:18765.

INSERT INTO settings (key, value, default_value) VALUES
    ('INFO_event_name', 'Selbero Summit 2027', ''),
    ('API_database_url', 'http://127.0.0.1:18765/db/sample_event.db', ''),
    ('API_live_authenticate_url', 'http://127.0.0.1:18765/account/live_authenticate', ''),
    ('API_live_profile_url', 'http://127.0.0.1:18765/account/live_profile', ''),
    ('API_favorite_sync_url', 'http://127.0.0.1:18765/account/favorite_sync', ''),
    ('API_feedback_sync_url', 'http://127.0.0.1:18765/account/feedback_sync', ''),
    ('API_register_for_sessions_url', 'http://127.0.0.1:18765/account/register_for_sessions', ''),
    ('API_session_live_info_url', 'http://127.0.0.1:18765/session_live/session_live_info', ''),
    ('API_attendee_data_url', 'http://127.0.0.1:18765/account/attendee_data', ''),
    ('API_action_get_sections_url', 'http://127.0.0.1:18765/game/action_get_sections', ''),
    ('API_action_get_rank_url', 'http://127.0.0.1:18765/game/action_get_rank', ''),
    ('API_action_leaderboard_url', 'http://127.0.0.1:18765/game/action_leaderboard', ''),
    ('API_action_add_actions_url', 'http://127.0.0.1:18765/game/action_add_actions', ''),
    ('API_attendee_matches_url', 'http://127.0.0.1:18765/matches/attendee_matches', ''),
    ('API_citrix_host', 'http://127.0.0.1:18765/citrix', ''),
    ('API_panam_torch_url', 'http://127.0.0.1:18765/torch', ''),
    ('AUTH_push_notification_app_key', 'sample-push-app-key', ''),
    ('AUTH_push_notification_app_secret', 'sample-push-app-secret', ''),
    ('AUTH_push_notification_gcm_sender', 'sample-gcm-sender', ''),
    ('CONFIG_enable_search', '1', '1'),
    ('CONFIG_enable_reminders', '1', '0'),
    ('CONFIG_favorite_degree_max', '', '2'),
    ('CONFIG_enable_my_schedule_time_overlap', '0', '1'),
    ('CONFIG_actions_enabled', '1', '0'),
    ('CONFIG_actions_enable_leaderboard', '1', '0'),
    ('CONFIG_actions_enable_rules', '1', '0'),
    ('CONFIG_show_sponsors_upfront', '1', '1'),
    ('CONFIG_sponsors_category_name', 'Sponsors', 'Sponsors'),
    ('CONFIG_fav_tabs', '[{"tab_name":"Schedule","type":"e","sql_table":"event","style":"fav"},{"tab_name":"Speakers","type":"et","sql_table":"event_type","style":"fav"},{"tab_name":"Venues","type":"v","sql_table":"venue","style":"fav"},{"tab_name":"People","type":"a","sql_table":"attendee","style":"fav"}]', ''),
    ('CONFIG_about_json_array', '[{"type":"info_text","text":"Two days of talks, workshops and an expo at the harbour."},{"type":"action_list"}]', '[]'),
    ('SEMANTICS_page_title_events', 'Sessions', ''),
    ('SEMANTICS_page_title_index', 'Speakers', ''),
    ('SEMANTICS_page_title_venue', 'Venues', ''),
    ('SEMANTICS_page_title_attendee', 'People', ''),
    ('info_info_text', 'Selbero Summit: talks, workshops and an expo.', ''),
    ('info_info_feedback_email', 'feedback@example.com', ''),
    ('CONFIG_action_links', '[{"title":"Venues","url":"/venues"},{"title":"Event website","url":"http://127.0.0.1:18765/files/acme.html"}]', '[]'),
    ('CONFIG_deep_map', '', '');

INSERT INTO top_filter (serial, name, picture_url, picture_thumb_url, color) VALUES
    (1, 'Conference', NULL, NULL, '#1E88E5'),
    (2, 'Expo', NULL, NULL, '#43A047');

INSERT INTO venue (serial, original_serial, name, subtitle, search, venue_main_ref, latitude, longitude,
        min_zoom, map_region_ref, details_display_type, sort_order) VALUES
    (1, 'V-1', 'Harbour Convention Centre', '255 Front Street', 'harbour convention centre', 0, 43.6436, -79.3847, NULL, 1, 'venue', 1),
    (2, 'V-2', 'Hall A', 'Level 1', 'hall a', 1, 43.6438, -79.3850, 15, 1, 'venue', 2),
    (3, 'V-3', 'Room 201', 'Level 2', 'room 201', 1, 43.6434, -79.3843, 16, 1, 'venue', 3),
    (4, 'V-4', 'Expo Floor', 'Level 0', 'expo floor', 1, 43.6431, -79.3849, 15, 1, 'venue', 4),
    (5, 'V-5', 'Lighthouse Terrace', 'Queens Quay', 'lighthouse terrace', 0, 43.6387, -79.3806, NULL, 1, 'venue', 5);
INSERT INTO venue_category (serial, name, parent_ref, sort_order) VALUES
    (1, 'Session rooms', 0, 1), (2, 'Social', 0, 2);
INSERT INTO venue_venue_category_links (venue, venue_category) VALUES (2, 1), (3, 1), (4, 1), (5, 2);
INSERT INTO map_region (serial, name, subtitle, overlay_url, kml_url, latitude, longitude, zoom, sort_order) VALUES
    (1, 'Harbourfront', 'Convention centre and terrace', NULL, 'http://127.0.0.1:18765/files/maps/harbourfront.kml', 43.6420, -79.3830, 15, 1);

INSERT INTO event_category (serial, name, top_filter_ref, parent_ref, sort_order, top_category, description,
        background_color, text_color) VALUES
    (1, 'Keynotes', 1, 0, 1, 1, 'The talks that open and close each day.', '#1E88E5', '#FFFFFF'),
    (2, 'Workshops', 1, 0, 2, 1, 'Hands-on sessions.', '#8E24AA', '#FFFFFF'),
    (3, 'Mobile', 1, 2, 1, 0, 'Apps on phones and tablets.', '#8E24AA', '#FFFFFF'),
    (4, 'Data', 1, 2, 2, 0, 'Storing and moving data.', '#8E24AA', '#FFFFFF'),
    (5, 'Networking', 2, 0, 3, 1, 'Meet the other attendees.', '#43A047', '#FFFFFF');

INSERT INTO event (serial, original_serial, name, name_index, subtitle, description, time_start, time_stop,
        venue, price, show_whatson, search, details_display_type, parent_ref, access_restriction,
        access_effect, top_filter_ref, sort_order) VALUES
    (101, 'S-101', 'Opening Keynote', 'O', 'Why events go mobile', 'Ada Lovelace opens the summit.',
        '2027-03-10 14:00:00', '2027-03-10 15:00:00', 2, 0, 1, 'opening keynote ada lovelace', 'event', 0, NULL, NULL, 1, 1),
    (102, 'S-102', 'Building Offline Apps', 'B', 'Workshop', 'Sync, caches and conflicts on the phone.',
        '2027-03-10 15:30:00', '2027-03-10 17:00:00', 3, 1, 1, 'building offline apps alan turing', 'event', 0, NULL, NULL, 1, 2),
    (103, 'S-103', 'Lunch and Networking', 'L', 'On the expo floor', 'Meet the sponsors over lunch.',
        '2027-03-10 17:00:00', '2027-03-10 18:30:00', 4, 0, 1, 'lunch networking', 'event', 0, NULL, NULL, 2, 3),
    (104, 'S-104', 'Data at Scale', 'D', 'Talk', 'Moving millions of rows a second.',
        '2027-03-10 19:00:00', '2027-03-10 20:00:00', 3, 0, 1, 'data at scale grace hopper', 'event', 0, NULL, NULL, 1, 4),
    (105, 'S-105', 'Expo Tour', 'E', 'Guided', 'A walk past every stand.',
        '2027-03-10 20:30:00', '2027-03-10 21:30:00', 4, 0, 1, 'expo tour', 'event', 0, NULL, NULL, 2, 5),
    (106, 'S-106', 'Day Two Keynote', 'D', 'What comes next', 'Grace Hopper on the next ten years.',
        '2027-03-11 14:00:00', '2027-03-11 15:00:00', 2, 0, 1, 'day two keynote grace hopper', 'event', 0, NULL, NULL, 1, 6),
    (107, 'S-107', 'Design Systems Workshop', 'D', 'Two parts', 'Build a design system in a morning.',
        '2027-03-11 15:30:00', '2027-03-11 17:30:00', 3, 1, 1, 'design systems workshop', 'event', 0, NULL, NULL, 1, 7),
    (108, 'S-108', 'Design Systems: Tokens', 'D', 'Part 1', 'Colours, type and spacing as data.',
        '2027-03-11 15:30:00', '2027-03-11 16:30:00', 3, 1, 1, 'design systems tokens', 'event', 107, NULL, NULL, 1, 8),
    (109, 'S-109', 'Design Systems: Components', 'D', 'Part 2', 'From tokens to buttons.',
        '2027-03-11 16:30:00', '2027-03-11 17:30:00', 3, 1, 1, 'design systems components', 'event', 107, NULL, NULL, 1, 9),
    (110, 'S-110', 'Closing Party', 'C', 'On the terrace', 'Music and food by the lake.',
        '2027-03-11 23:00:00', '2027-03-12 02:00:00', 5, 0, 1, 'closing party', 'event', 0, NULL, NULL, 2, 10),
    (111, 'S-111', 'Speakers Breakfast', 'S', 'Speakers only', 'Breakfast for the speakers.',
        '2027-03-11 12:00:00', '2027-03-11 13:00:00', 2, 0, 1, 'speakers breakfast', 'event', 0, 'speaker', 'hidden', 1, 11),
    (112, 'S-112', 'Warm-up Meetup', 'W', 'Before the summit', 'A first evening at the harbour, three months ahead.',
        '2026-12-10 18:00:00', '2026-12-10 20:00:00', 5, 0, 1, 'warm-up meetup', 'event', 0, NULL, NULL, 2, 12);
INSERT INTO event_event_category_links (event, event_category, group_name) VALUES
    (101, 1, 'Keynotes'), (106, 1, 'Keynotes'), (102, 2, 'Workshops'), (102, 3, 'Mobile'),
    (104, 4, 'Data'), (107, 2, 'Workshops'), (108, 2, 'Workshops'), (109, 2, 'Workshops'),
    (103, 5, 'Networking'), (105, 5, 'Networking'), (110, 5, 'Networking');

INSERT INTO event_type_category (serial, name, parent_ref, sort_order, top_filter_ref) VALUES
    (1, 'Speakers', 0, 1, 1), (2, 'Sponsors', 0, 2, 2);
INSERT INTO event_type (serial, original_serial, name, name_last, subtitle, description, search,
        details_display_type, sort_order, venue, event_type_category_ref, top_filter_ref) VALUES
    (201, 'P-201', 'Ada Lovelace', 'Lovelace', 'Analytical Engines Ltd', 'Writes programs for machines that do not exist yet.', 'ada lovelace', 'event_type', 1, 0, 1, 1),
    (202, 'P-202', 'Grace Hopper', 'Hopper', 'Compilers Inc', 'Finds bugs, sometimes real ones.', 'grace hopper', 'event_type', 2, 0, 1, 1),
    (203, 'P-203', 'Alan Turing', 'Turing', 'Bletchley Labs', 'Asks whether machines can think.', 'alan turing', 'event_type', 3, 0, 1, 1),
    (301, 'C-301', 'Acme Corporation', 'Acme', 'Gold sponsor', 'Everything for the roadrunner.', 'acme', 'sponsor', 1, 4, 2, 2),
    (302, 'C-302', 'Globex', 'Globex', 'Silver sponsor', 'Global exports.', 'globex', 'sponsor', 2, 4, 2, 2);
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES
    (201, 1, 'Speakers'), (202, 1, 'Speakers'), (203, 1, 'Speakers'), (301, 2, 'Sponsors'), (302, 2, 'Sponsors');
-- who takes part in which category of sessions (speakers and sponsors of a session)
INSERT INTO event_categories_types_link (event_category, event_type) VALUES
    (1, 201), (1, 202), (3, 203), (4, 202), (2, 301), (5, 302);

INSERT INTO attendee (serial, original_serial, name, subtitle, search, details_display_type) VALUES
    (1, 'A-1001', 'Alex Attendee', 'Selbero Events', 'alex attendee', 'attendee'),
    (1001, 'A-1002', 'Blake Builder', 'Mobile developer at Initech', 'blake builder', 'attendee'),
    (1002, 'A-1003', 'Casey Curator', 'Marketing lead at Hooli', 'casey curator', 'attendee'),
    (1003, 'A-1004', 'Dana Designer', 'Designer at Pied Piper', 'dana designer', 'attendee');
INSERT INTO event_attendee_links (event, attendee) VALUES
    (101, 1), (101, 1001), (101, 1002), (102, 1001), (107, 1003), (110, 1), (110, 1002);
INSERT INTO tag (serial, tag) VALUES (11, 'Android'), (12, 'Marketing'), (13, 'Design');
INSERT INTO attendee_tag_links (attendee, tag) VALUES (1, 11), (1001, 11), (1001, 12), (1002, 12), (1003, 13);

INSERT INTO details_display_tabs (serial, name, sort_order) VALUES (1, 'About', 1), (2, 'People', 2);
INSERT INTO details_display (serial, title, style, data_extension_key, style_options, access_restriction, type,
        tabs_ref_uid, sort_order) VALUES
    (1, NULL, 'header', NULL, NULL, NULL, 'event', 1, 1),
    (2, NULL, 'add_favorite', NULL, NULL, NULL, 'event', 1, 2),
    (3, 'When', 'schedule', NULL, NULL, NULL, 'event', 1, 3),
    (4, 'Where', 'venue_map', NULL, NULL, NULL, 'event', 1, 4),
    (5, 'Reminder', 'add_reminder', NULL, NULL, NULL, 'event', 1, 5),
    (6, 'Description', 'notes', 'description', NULL, NULL, 'event', 1, 6),
    (7, 'Categories', 'categories', NULL, NULL, NULL, 'event', 1, 7),
    (8, 'Sessions', 'subevents', NULL, NULL, NULL, 'event', 1, 8),
    (9, 'Speakers', 'subindex_combined', NULL, NULL, NULL, 'event', 2, 9),
    (10, 'Sponsors', 'sponsors', NULL, NULL, NULL, 'event', 2, 10),
    (11, 'Participants', 'participants', NULL, NULL, 'logged_in', 'event', 2, 11),
    (12, 'Feedback', 'feedback', NULL, '{"feedback_set":1}', NULL, 'event', 1, 12),
    (13, NULL, 'share', NULL, NULL, NULL, 'event', 1, 13),
    (20, NULL, 'header_longbreathed_title_and_category', NULL, NULL, NULL, 'event_type', 1, 1),
    (21, NULL, 'add_favorite', NULL, NULL, NULL, 'event_type', 1, 2),
    (22, 'Biography', 'notes', 'description', NULL, NULL, 'event_type', 1, 3),
    (23, 'Sessions', 'subevents', NULL, NULL, NULL, 'event_type', 1, 4),
    (30, NULL, 'header', NULL, NULL, NULL, 'sponsor', 1, 1),
    (31, 'About', 'notes', 'description', NULL, NULL, 'sponsor', 1, 2),
    (32, 'Stand', 'venue_map', NULL, NULL, NULL, 'sponsor', 1, 3),
    (40, NULL, 'header_centered_title', NULL, NULL, NULL, 'venue', 1, 1),
    (41, NULL, 'add_favorite', NULL, NULL, NULL, 'venue', 1, 2),
    (42, 'Map', 'venue_map', NULL, NULL, NULL, 'venue', 1, 3),
    (43, 'Sessions here', 'subevents', NULL, NULL, NULL, 'venue', 1, 4),
    (50, NULL, 'header', NULL, NULL, NULL, 'attendee', 1, 1),
    (51, NULL, 'add_favorite', NULL, NULL, NULL, 'attendee', 1, 2),
    (52, 'Tags', 'tags', NULL, NULL, NULL, 'attendee', 1, 3),
    (60, NULL, 'header', NULL, NULL, NULL, 'meeting', 1, 1),
    (61, 'When', 'schedule', NULL, NULL, NULL, 'meeting', 1, 2);

INSERT INTO feedback_question (serial, question, type) VALUES
    (1, 'How did you like the session?', 'rating'), (2, 'What should we improve?', 'text'),
    (3, 'How did you like the app?', 'rating');
INSERT INTO feedback_set (set_id, feedback_question_ref) VALUES (1, 1), (1, 2), (2, 3);

-- the menu: every screen a user opens from it (details screens are reached from the lists)
INSERT INTO navigation_section (serial, device, sort_order, name, pinned) VALUES
    (1, 'android', 1, 'Event', 1), (2, 'android', 2, 'Me', 0), (3, 'android', 3, 'More', 0);
INSERT INTO navigation (serial, title, icon, classname, options, device, sort_order, navigation_section_ref, link_url,
        access_restriction) VALUES
    (1, 'Schedule', 'ic_details_schedule', 'Schedule_Pager', NULL, 'android', 1, 1, '/schedule', NULL),
    (2, 'Sessions', 'ic_details_schedule', 'EventList_Activity', NULL, 'android', 2, 1, '/events', NULL),
    (3, 'Tracks', NULL, 'EventCategoryList', NULL, 'android', 3, 1, '/event_categories', NULL),
    (4, 'Speakers', NULL, 'IndexCategoryList', NULL, 'android', 4, 1, '/index_categories', NULL),
    (5, 'Everyone on stage', NULL, 'IndexList', NULL, 'android', 5, 1, '/indexes', NULL),
    (6, 'Venues', NULL, 'VenueCategoryList', NULL, 'android', 6, 1, '/venue_categories', NULL),
    (7, 'All venues', NULL, 'VenueList', NULL, 'android', 7, 1, '/venues', NULL),
    (8, 'Map', NULL, 'Places_GMap_Activity', NULL, 'android', 8, 1, '/map', NULL),
    (10, 'Search', 'ic_action_search', 'Search_Activity', NULL, 'android', 10, 1, '/search', NULL),
    (11, 'Discover', NULL, 'Discover', NULL, 'android', 11, 1, '/discover', NULL),
    (20, 'My favorites', NULL, 'Favorites_Activity', NULL, 'android', 1, 2, '/favorites', NULL),
    (21, 'My profile', NULL, 'MyProfile', NULL, 'android', 2, 2, '/my_profile', NULL),
    (22, 'People', NULL, 'AttendeeList_Activity', NULL, 'android', 3, 2, '/attendees', NULL),
    (23, 'Matches', NULL, 'Matches', NULL, 'android', 4, 2, '/matches', NULL),
    (24, 'Tags', NULL, 'TagList', NULL, 'android', 5, 2, '/tags_list?serial=11', NULL),
    (25, 'Edit my tags', NULL, 'AddTags', NULL, 'android', 6, 2, '/tags_selection', NULL),
    (27, 'Leads', NULL, 'LeadList', NULL, 'android', 8, 2, '/leads', NULL),
    (28, 'Scan a lead', NULL, 'AddLead', NULL, 'android', 9, 2, '/lead_scanner', NULL),
    (30, 'Game', NULL, 'Game', NULL, 'android', 11, 2, '/game', NULL),
    (40, 'News', NULL, 'PushMessageList', NULL, 'android', 1, 3, '/richpush', NULL),
    (41, 'Feedback', NULL, 'FeedbackList_Activity', NULL, 'android', 2, 3, '/feedback?feedback_set_id=2', NULL),
    (42, 'Links', NULL, 'ActionLinks', NULL, 'android', 3, 3, '/action_links', NULL),
    (47, 'Settings', NULL, 'Settings_Activity', NULL, 'android', 8, 3, '/settings', NULL),
    (48, 'About', NULL, 'About_Activity', NULL, 'android', 9, 3, '/about', NULL),
    (49, 'Beacons', NULL, 'BeaconDebug', NULL, 'android', 10, 3, '/beacon_debug', NULL),
    (50, 'Log out', NULL, 'LogoutMultiEvent', NULL, 'android', 11, 3, '/logout', 'logged_in');

INSERT INTO screen (path, title, analytics, unique_params) VALUES
    ('/events', 'Sessions', 'Events', ''),
    ('/event', '{:name:}', 'Event/{:nav.serial:}', ''),
    ('/index', '{:name:}', 'Index/{:nav.serial:}', ''),
    ('/venue', '{:name:}', 'Venue/{:nav.serial:}', ''),
    ('/attendee', '{:name:}', 'Attendee/{:nav.serial:}', ''),
    ('/favorites', 'My favorites', 'Favorites', ''),
    ('/map', 'Map', 'Map', '');

INSERT INTO intro (serial, type, title, desc, action_text, action_url, page, mandatory, sort_order, platform) VALUES
    (1, 'plain', 'Welcome to Selbero Summit', 'Your schedule, the speakers and the map in your pocket.', 'Next', NULL, 'startup', 0, 1, NULL),
    (2, 'login', 'Keep your schedule everywhere', 'Log in to sync your favorites.', 'Log in', '/my_profile', 'startup', 0, 2, 'android');

INSERT INTO theme (name, type, value, resolution, os, requirement) VALUES
    ('topbar_textColor', 'color', 'FFFFFF', NULL, 'all', NULL),
    ('topbar_bgColor', 'color', '1E88E5', NULL, 'all', NULL),
    ('topbar_select_btn_textColor', 'color', 'FFE082', NULL, 'all', NULL),
    ('actionbar_bg', 'color', '1565C0', NULL, 'android', NULL);

INSERT INTO html_page (page, html) VALUES
    ('about_event', '<h1>Selbero Summit 2027</h1><p>Two days at the harbour.</p>');

INSERT INTO advertising_banners (serial, ad_type, title, url_link, picture_url, sort_order) VALUES
    (1, 'banner', 'Acme Corporation', 'http://127.0.0.1:18765/files/acme.html', 'http://127.0.0.1:18765/files/ads/acme_banner.png', 1);
INSERT INTO advertising_links (serial_ref, page) VALUES (1, 'events');

INSERT INTO beacon_device (serial, major) VALUES (1, '101');
INSERT INTO beacon_action (serial, message, deep_link_url, on_arrival, img_icon, fallback_deep_link_url,
        fallback_message, background_mode, in_range) VALUES
    (1, 'Welcome to {:name:}', 'azimov:///venue?serial=2', 1, NULL, 'azimov:///map', 'You are near {:beacon_active_count:} rooms', 0, 1);
INSERT INTO beacon_device_beacon_action_links (beacon_device, beacon_action) VALUES (1, 1);
-- the workshop needs a registration (sent to the server with the favorite)
UPDATE event SET registration_requirement = 1 WHERE serial = 102;
