package com.selbero.azimov.services;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the data extension of an attendee from the event API (endpoint attendee_data) when the
 * setting "CONFIG_attendee_data_extension_from_web" asks for it, and keeps it in the event's
 * preferences.
 */
public class AuxAttendeeSyncApi {

    private static final String PREF_PREFIX = "AuxAttendeeSyncApi_";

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
        return Settings.getBoolean("CONFIG_attendee_data_extension_from_web", false)
                && EbApiEndpoint.attendee_data.isEnabled();
    }

    /**
     * @return the stored data of the attendee, null when none was loaded
     */
    public static JSONObject getAttendeeData(String serial) {
        String data = Prefs.getInstance().get(PREF_PREFIX + serial, null);
        try {
            return data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Loads the data of the attendee, stores it and posts {@link OnAttendeeDataLoaded}.
     */
    public void loadAttendee() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("serial", mSerial);
        EbApiRequest.with(Controller.getContext(), EbApiEndpoint.attendee_data)
                .asGet()
                .withValues(values)
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject json) {
                        if (success && json != null) {
                            Prefs.getInstance().put(PREF_PREFIX + mSerial, json.toString());
                            BusProvider.post(new OnAttendeeDataLoaded(mSerial));
                        }
                    }
                })
                .startRequest();
    }
}
