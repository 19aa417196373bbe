/*
 * Stand-in server part, not part of the app: the content-database server. The app's real server
 * cannot be reached here. GET /db/<pid>.db answers the app's update check (If-Modified-Since:
 * 304 when the file is not newer) and serves the database file with its Last-Modified time.
 * The files come from the folder -Dstub.db, by default the assets/databases folder of the build
 * (found through the build's test_config.properties), where the build puts the database it
 * packages; so a freshly built database is newer than the one an installed app holds.
 * Setting (sample event): API_database_url = <base>/db/sample_event.db.
 */
package com.selbero.stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DatabaseApi implements StubServer.Api {

    @Override
    public void register(StubServer server) {
        server.serveFolder("/db/", new File(System.getProperty("stub.db", buildFolder() + "/assets/databases")));
    }

    /** The build folder of the resource package, "target" when unknown. */
    private static String buildFolder() {
        Properties config = new Properties();
        try (InputStream in = DatabaseApi.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            if (in != null) {
                config.load(in);
                String apk = config.getProperty("android_resource_apk");
                if (apk != null) {
                    return new File(apk).getParent();
                }
            }
        } catch (IOException e) {
            // fall back to the default folder
        }
        return "target";
    }
}
