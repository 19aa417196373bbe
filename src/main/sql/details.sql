-- The details screens of the sample event, beside the rows of sample.sql: the sections that
-- sample.sql does not show yet, so that each section appears on the screen of its object type
-- (read by DetailsDisplay, DetailsTabControllerImpl and the sections in pojo/sections). Styles
-- are DetailsDisplay.EStyle names; a data_extension_key, or a "url" or "feedback_set" style
-- option, makes a DataExtensionSection whatever the style.

INSERT INTO details_display_tabs (serial, name, sort_order) VALUES (3, 'Live', 3);

INSERT INTO details_display (serial, title, style, data_extension_key, style_options, access_restriction, type,
        tabs_ref_uid, sort_order) VALUES
    -- a session
    (101, 'Where', 'action_address', NULL, NULL, NULL, 'event', 1, 4),
    (102, NULL, 'action_tickets', NULL, NULL, NULL, 'event', 1, 13),
    (103, NULL, 'session_live_twitter', NULL, NULL, NULL, 'event', 1, 13),
    (104, NULL, 'action_launch_external', NULL, '{"link":"http://127.0.0.1:18765/sessions/{:serial:}","text":"Session page"}', NULL, 'event', 1, 13),
    (105, NULL, 'share_my_schedule', NULL, NULL, NULL, 'event', 1, 14),
    (106, 'My notes', 'notes', NULL, NULL, NULL, 'event', 1, 15),
    (107, NULL, 'session_live_stream', NULL, NULL, NULL, 'event', 3, 20),
    (108, NULL, 'session_live_polls', NULL, NULL, NULL, 'event', 3, 21),
    (109, NULL, 'session_live_radar', NULL, NULL, NULL, 'event', 3, 22),
    -- an index
    (120, 'Categories', 'categories', NULL, NULL, NULL, 'event_type', 1, 3),
    (121, 'Website', 'link', NULL, '{"url":"http://127.0.0.1:18765/speakers/{:serial:}","text":"Speaker page"}', NULL, 'event_type', 1, 5),
    (122, NULL, 'share', NULL, NULL, NULL, 'event_type', 1, 6),
    -- a venue
    (140, 'Address', 'action_address', NULL, NULL, NULL, 'venue', 1, 2),
    (141, 'Categories', 'categories', NULL, NULL, NULL, 'venue', 1, 5),
    (142, NULL, 'share', NULL, NULL, NULL, 'venue', 1, 6),
    -- an attendee
    (150, NULL, 'add_tag', NULL, NULL, NULL, 'attendee', 1, 4),
    (151, NULL, 'share', NULL, NULL, NULL, 'attendee', 1, 5),
    -- a meeting (client flavour)
    (160, 'Details', 'description', 'description', NULL, NULL, 'meeting', 1, 3),
    -- a lead the user collected (the user table Lead)
    (170, NULL, 'header', NULL, NULL, NULL, 'lead', 1, 1),
    (171, 'Badge', 'notes', 'badge_code', NULL, NULL, 'lead', 1, 2);

-- a ticket page and a hashtag for the opening keynote
UPDATE event SET tickets_url = 'http://127.0.0.1:18765/tickets/101', hashtag = 'OpeningKeynote' WHERE serial = 101;
