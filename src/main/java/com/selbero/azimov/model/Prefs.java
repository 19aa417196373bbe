package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;

/**
 * The preferences of the current event: one SharedPreferences file per pid, so each event keeps
 * its own values. Each call works on the file of the current pid (Model.getPid()).
 */
public final class Prefs {

    /**
     * The pid is appended to this prefix. For example, pid "42" uses the file
     * "com.selbero.azimov.model.Prefs_42".
     */
    private static final String FILE_PREFIX = "com.selbero.azimov.model.Prefs_";

    private static final Prefs INSTANCE = new Prefs();

    private Prefs() {
    }

    /**
     * @return the preferences of the current event
     */
    public static Prefs getInstance() {
        return INSTANCE;
    }

    /**
     * @return the SharedPreferences file of the current event
     */
    public SharedPreferences getSharedPrefs() {
        // The pid is read on every call, so values follow the current event even through this
        // shared instance.
        return Controller.getContext().getSharedPreferences(FILE_PREFIX + Model.getPid(), Context.MODE_PRIVATE);
    }

    /**
     * @return the value stored under key, or def
     */
    public String get(String key, String def) {
        return getSharedPrefs().getString(key, def);
    }

    /**
     * @return the value stored under key, or def
     */
    public boolean get(String key, boolean def) {
        return getSharedPrefs().getBoolean(key, def);
    }

    /**
     * @return the value stored under key, or def
     */
    public int get(String key, int def) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type.
        return getSharedPrefs().getInt(key, def);
    }

    /**
     * Stores a value.
     */
    public void put(String key, String value) {
        // apply() writes to disk in the background, but later reads see the new value at once.
        getSharedPrefs().edit().putString(key, value).apply();
    }

    /**
     * Stores a value.
     */
    public void put(String key, boolean value) {
        getSharedPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a value.
     */
    public void put(String key, int value) {
        getSharedPrefs().edit().putInt(key, value).apply();
    }

    /**
     * @return true when a value is stored under key
     */
    public boolean contains(String key) {
        return getSharedPrefs().contains(key);
    }

    /**
     * Removes the value stored under key.
     */
    public void remove(String key) {
        getSharedPrefs().edit().remove(key).apply();
    }
}
