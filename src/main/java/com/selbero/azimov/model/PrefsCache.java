package com.selbero.azimov.model;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values worked out from the open content database, kept in memory until another database opens
 * (Model clears it then).
 */
public final class PrefsCache {

    /**
     * Works out an int value.
     */
    public interface IntRunnable {
        int run();
    }

    /**
     * Works out a boolean value.
     */
    public interface BooleanRunnable {
        boolean run();
    }

    private static final PrefsCache INSTANCE = new PrefsCache();

    /**
     * A key holds one type at a time; storing an int under a boolean's key replaces it.
     */
    private final Map<String, Object> mValues = new ConcurrentHashMap<String, Object>();

    private PrefsCache() {
    }

    /**
     * @return the cache
     */
    public static PrefsCache getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets every value.
     */
    public void clearPrefsCache() {
        mValues.clear();
    }

    /**
     * @return true when a value is cached under key
     */
    public boolean contains(String key) {
        return mValues.containsKey(key);
    }

    /**
     * Caches a value.
     */
    public void put(String key, boolean value) {
        mValues.put(key, value);
    }

    /**
     * @return the boolean cached under key, or def
     */
    public boolean get(String key, boolean def) {
        Object value = mValues.get(key);
        // A value of another type under the key returns def.
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /**
     * @return the int cached under key; when there is none, the runnable's result, which is cached
     */
    public static int getInt(String key, IntRunnable runnable) {
        Object value = INSTANCE.mValues.get(key);
        // Only an Integer is accepted; anything else under the key is recomputed and overwritten.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // The check and the put are separate steps, so concurrent callers for one key may each run
        // the runnable. The last result stays.
        int result = runnable.run();
        INSTANCE.mValues.put(key, result);
        return result;
    }

    /**
     * @return the boolean cached under key; when there is none, the runnable's result, which is
     *         cached
     */
    public static boolean getBoolean(Context context, String key, BooleanRunnable runnable) {
        Object value = INSTANCE.mValues.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Same contract as getInt, for Boolean values.
        boolean result = runnable.run();
        INSTANCE.mValues.put(key, result);
        return result;
    }
}
