package com.selbero.azimov.interfaces;

/**
 * A store of string preferences.
 */
public interface Preference {

    /**
     * @param key the key
     * @param def returned when the key is not set
     * @return the stored value or def
     */
    public String get(String key, String def);

    /**
     * @param key   the key
     * @param value the value to store
     */
    public void put(String key, String value);
}
