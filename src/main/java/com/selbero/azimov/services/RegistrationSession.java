package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.lang.reflect.Method;

/**
 * Registration for sessions that need one: the status shown for a session and the
 * (un)registration when the session is (un)favorited. The status comes from the static
 * getRegistrationStatusReflect(Context, Event) of the class named in the setting
 * "CONFIG_class_registration_session" (default this class).
 */
public class RegistrationSession {
    private static final String TAG = "RegistrationSession";

    /**
     * Registration state of a session.
     */
    public enum STATE {
        UNREGISTERED,
        REGISTERED
    }

    /**
     * What to show for the registration of a session.
     */
    public static class RegistrationStatus {
        public STATE registrationState;
        public String text;
        public int color;
        /**
         * Left null by this class's status.
         */
        public Drawable rightDrawable;
    }

    /**
     * Bus event posted when the server has answered a (un)registration.
     */
    public static class OnRegistrationStateChanged {
        public final int mSerial;
        public final boolean mRegistered;

        public OnRegistrationStateChanged(int serial, boolean registered) {
            mSerial = serial;
            mRegistered = registered;
        }
    }

    /**
     * @return the registration status of the session, null when it needs no registration
     */
    public static RegistrationStatus getRegistrationStatus(Context context, Event event) {
        try {
            // The named class must have a public static getRegistrationStatusReflect(Context,
            // Event); invoke(null, ...) works only for a static method.
            Class<?> c = Util.getClassFromSettings("CONFIG_class_registration_session", RegistrationSession.class);
            Method method = c.getMethod("getRegistrationStatusReflect", Context.class, Event.class);
            return (RegistrationStatus) method.invoke(null, context, event);
        } catch (Exception e) {
            Log.e(TAG, "getRegistrationStatus", e);
            return null;
        }
    }

    /**
     * The status of this class: sessions with a registration requirement are registered when
     * they are favorites.
     */
    public static RegistrationStatus getRegistrationStatusReflect(Context context, Event event) {
        // A requirement of zero or less means the session needs no registration.
        if (event.getRegistrationRequirement() <= 0) {
            return null;
        }
        RegistrationStatus status = new RegistrationStatus();
        // The state comes from the favorite flag, not from the server.
        boolean registered = event.isFavorite();
        status.registrationState = registered ? STATE.REGISTERED : STATE.UNREGISTERED;
        status.text = context.getString(registered ? R.string.registration_registered : R.string.registration_unregistered);
        status.color = context.getResources().getColor(registered ? R.color.registration_registered : R.color.registration_unregistered);
        return status;
    }

    /**
     * Registers for the session when it has become a favorite, or cancels the registration,
     * if the session needs one. {@link OnRegistrationStateChanged} is posted for each session
     * whose state the server reports.
     *
     * @param activity the current activity
     * @param event    the session
     * @param favorite true if the session is now a favorite
     */
    public static void onFavoriteChanged(Activity activity, Event event, boolean favorite) {
        // Only sessions that need a registration reach the server.
        if (getRegistrationStatus(activity, event) == null) {
            return;
        }
        // Sends the original serial rather than event.serial(), and passes !favorite, which is
        // true when the session left the favorites.
        SyncRegisterForSessions.run(activity, event.name(), Event.getOriginalSerial_from_serial(event.serial()),
                !favorite, new SyncRegisterForSessions.IOnRegisterForSessionsResult() {
                    @Override
                    public void OnRefreshRegistrationStatus(boolean isRegistered, int registrationId) {
                        // The constructor takes (serial, registered), the reverse of the
                        // callback's order.
                        BusProvider.post(new OnRegistrationStateChanged(registrationId, isRegistered));
                    }
                });
    }
}
