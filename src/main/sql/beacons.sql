-- Beacons of the sample event (BeaconService), loaded after sample.sql: the feature switch, the key
-- the proximity SDK needs before it monitors, and more devices with their actions. A device's
-- major is the digits of the place or beacon name the SDK reports ("Room 102" -> '102').
-- linger_seconds > 0 makes a dwell action, fired by a sighting that long after the entry;
-- in_range actions count for the combined alert (fallback_message); background_mode 1 turns an
-- alert no screen shows into a notification.

INSERT INTO settings (key, value, default_value) VALUES
    ('CONFIG_beacon_all_enable', '1', '0'),
    ('AUTH_gimbal_api_key', 'sample-stand-in-key', '');

INSERT INTO beacon_device (serial, major) VALUES (2, '102'), (3, '103');
INSERT INTO beacon_action (serial, message, deep_link_url, on_arrival, linger_seconds, img_icon,
        fallback_deep_link_url, fallback_message, background_mode, in_range) VALUES
    (2, 'You have been in {:name:} for a while: see what is on there.', 'azimov:///venue?serial=3', 0, 30, NULL,
        NULL, NULL, 1, 1),
    (3, 'The expo is open on the {:name:}.', 'azimov:///venue?serial=4', 0, 60, NULL,
        'azimov:///venues', 'Sessions are on in {:beacon_active_count:} other rooms near you.', 0, 1);
INSERT INTO beacon_device_beacon_action_links (beacon_device, beacon_action) VALUES (2, 2), (3, 3);
