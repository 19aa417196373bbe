package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

/**
 * For tests: the sample event's servers at the running stand-in server, and its sample account
 * logged in.
 */
public final class SampleAccount {

    private SampleAccount() {
    }

    /**
     * Points the settings API_&lt;name&gt;_url of the given "prefix/name" endpoints at the server.
     */
    public static void useServer(Activity activity, StubServer server, String... endpoints) {
        // Closed first, so the update below goes through the database that getDB opens.
        Database.close();
        for (String endpoint : endpoints) {
            ContentValues values = new ContentValues();
            values.put("value", server.baseUrl() + "/" + endpoint);
            // The key comes from the part after the first '/'. For "v1/login" the key is
            // API_login_url and the value is baseUrl + "/v1/login"; an endpoint with no '/' uses
            // its whole text as the name.
            Database.getDB(activity).getSQLiteDatabase().update("settings", values, "key = ?",
                    new String[]{"API_" + endpoint.substring(endpoint.indexOf('/') + 1) + "_url"});
        }
        // Settings are read again so the new URLs apply.
        Settings.initSettings(activity);
    }

    /**
     * Logs attendee@example.com in and waits for the answer.
     */
    public static void login(Activity activity) throws InterruptedException {
        final List<Boolean> login = new ArrayList<>();
        AttendeeApi.getInstance().login(activity, "attendee@example.com", "azimov", new OnFinishListener() {
            @Override
            public void onFinish(Boolean success) {
                login.add(success);
            }
        });
        await(login, 1);
        // Also fails when the listener was handed null.
        assertEquals(true, login.get(0));
    }

    /**
     * Runs the main looper until the list holds n results.
     */
    public static void await(List<?> results, int n) throws InterruptedException {
        // At most 1000 rounds of about 10 ms each, roughly 10 s. The assertion also fails when
        // more than n results have come in.
        for (int i = 0; i < 1000 && results.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, results.size());
    }
}
