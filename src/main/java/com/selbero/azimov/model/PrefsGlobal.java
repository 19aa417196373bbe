package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;

/**
 * The app-wide preferences, shared by all events (the current pid itself is kept here).
 */
public final class PrefsGlobal implements Preference {

    /**
     * One fixed file for every pid, so these values survive a switch of event.
     */
    private static final String FILE_NAME = "com.selbero.azimov.model.PrefsGlobal";

    private static final PrefsGlobal INSTANCE = new PrefsGlobal();

    private PrefsGlobal() {
    }

    /**
     * @return the app-wide preferences
     */
    public static PrefsGlobal getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Controller.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the value stored under key, or def
     */
    @Override
    public String get(String key, String def) {
        // The String get and put implement Preference; the boolean overloads exist only on this
        // class.
        return prefs().getString(key, def);
    }

    /**
     * @return the value stored under key, or def
     */
    public boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /**
     * Stores a value.
     */
    @Override
    public void put(String key, String value) {
        // apply() writes in the background; later reads see the value at once.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Stores a value.
     */
    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Removes the value stored under key.
     */
    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
