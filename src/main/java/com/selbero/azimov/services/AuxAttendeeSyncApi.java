package com.selbero.azimov.services;

import android.content.ContentValues;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the data extension of an attendee from the event API (endpoint attendee_data) when the
 * setting "CONFIG_attendee_data_extension_from_web" asks for it, and keeps each of its values in
 * the user data table aux_attendee_data, where the details page's data extension sections read it.
 */
public class AuxAttendeeSyncApi {

    private final String mSerial;

    /**
     * Bus event posted when the data of an attendee has been loaded.
     */
    public static class OnAttendeeDataLoaded {
        public final String mSerial;

        public OnAttendeeDataLoaded(String serial) {
            mSerial = serial;
        }
    }

    /**
     * @param serial the serial of the attendee
     */
    public AuxAttendeeSyncApi(String serial) {
        mSerial = serial;
    }

    /**
     * @return true when attendee data is taken from the web
     */
    public static boolean isDataExtensionFromWeb() {
        // Both the setting and the endpoint must be on.
        return Settings.getBoolean("CONFIG_attendee_data_extension_from_web", false)
                && EbApiEndpoint.attendee_data.isEnabled();
    }

    /**
     * Loads the data of the attendee, stores it and posts {@link OnAttendeeDataLoaded}.
     */
    public void loadAttendee() {
        Map<String, Object> values = new HashMap<String, Object>();
        // The serial goes as a parameter of the GET request.
        values.put("serial", mSerial);
        EbApiRequest.with(Controller.getContext(), EbApiEndpoint.attendee_data)
                .asGet()
                .withValues(values)
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject json) {
                        if (success && json != null) {
                            // Each top-level key becomes one row. optString stores nested objects
                            // or arrays as their JSON text.
                            Iterator<String> keys = json.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                ContentValues row = new ContentValues();
                                row.put("table_name", "attendee");
                                row.put("serial_ref", mSerial);
                                row.put("key", key);
                                row.put("value", json.optString(key));
                                // A conflicting row is replaced, so a reload overwrites values
                                // instead of failing. Keys absent from the new answer keep their
                                // old rows.
                                UserData.getInstance().getdb().insertWithOnConflict("aux_attendee_data", null, row,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                            }
                            // This is posted only after a successful answer. A failed load posts
                            // nothing.
                            BusProvider.post(new OnAttendeeDataLoaded(mSerial));
                        }
                    }
                })
                .startRequest();
    }
}
