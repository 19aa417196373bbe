-- The client flavour's settings (com.pelvaro, Application CitrixController), loaded after the
-- sample's by the Maven profile citrix (-Pcitrix or -Dapp=citrix): its classes for the favorites
-- sync, the session registration and the URL placeholders, and a favorites tab of its meetings.

INSERT OR REPLACE INTO settings (key, value, default_value) VALUES
    ('CONFIG_class_favorite_sync_api', 'com.pelvaro.CitrixFavoriteSyncApi', ''),
    ('CONFIG_class_registration_session', 'com.pelvaro.CitrixRegistrationSession', ''),
    ('CONFIG_favorite_sync_registerforsessions_class', 'com.pelvaro.CitrixSyncRegisterForSessions', ''),
    ('CONFIG_class_url_auth_replacer', 'com.pelvaro.CitrixUrlAuthReplacer', ''),
    ('CONFIG_fav_tabs', '[{"tab_name":"Schedule","type":"e","sql_table":"event","style":"fav"},{"tab_name":"Speakers","type":"et","sql_table":"event_type","style":"fav"},{"tab_name":"Venues","type":"v","sql_table":"venue","style":"fav"},{"tab_name":"People","type":"a","sql_table":"attendee","style":"fav"},{"tab_name":"Meetings","type":"m","sql_table":"meeting","style":"meeting"}]', '');
