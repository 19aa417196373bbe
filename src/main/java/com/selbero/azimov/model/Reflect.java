package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovCheckBox;
import com.selbero.azimov.view.AzimovSwitch;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Static helpers that pick between platform APIs by SDK level and look up resources by name, plus
 * a small builder for reflective construction and static calls.
 */
public class Reflect {

    private static final String TAG = Reflect.class.getName();

    /**
     * Cache from "type__key" to resource id, filled by getResourceId. Ids of 0 (not found) are
     * cached too, so a missing name is looked up only once. The map is plain and unsynchronized.
     */
    public static HashMap<String, Integer> sResourceIds;

    static {

        // Runs before the map is created. initCompatibility does not touch sResourceIds, so this
        // order is harmless.
        initCompatibility();
        sResourceIds = new HashMap<>();
    }


    /**
     * Filled once by initCompatibility. It stays null if the lookup throws NoSuchMethodException.
     */
    private static Method mMotionEvent_getPointerCount;

    private static void initCompatibility() {

        try {
            // Resolved by name through reflection rather than called directly, so the call is
            // bound at runtime.
            mMotionEvent_getPointerCount = MotionEvent.class.getMethod("getPointerCount");
        } catch (NoSuchMethodException e) {
            // ignore
        }

    }

    /**
     * Returns the pointer count of the event. It defaults to 1 when the reflective call fails with
     * an access or invocation error; that failure is logged.
     */
    public static int getPointerCount(MotionEvent event) {

        int ret = 1;
        try {

            // The boxed Integer result is unboxed into ret.
            ret = (Integer) mMotionEvent_getPointerCount.invoke(event, (Object[]) null);

        } catch (InvocationTargetException e) {

            Log.e(TAG, "getPointerCount", e);

        } catch (IllegalAccessException e) {

            Log.e(TAG, "getPointerCount", e);
        }

        return ret;

    }

    public static void setViewBackgroundDrawable(@Nullable View view, @Nullable Drawable drawable) {

        if (view != null) {

            // setBackground exists from API 16. Older levels use the deprecated
            // setBackgroundDrawable, which takes the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);

            } else {
                //noinspection deprecation
                view.setBackgroundDrawable(drawable);
            }

        }
    }

    /**
     * API Level aware method to get the seekbar thumbnail size.
     */
    public static int getSeekBarThumbSize(Context context, SeekBar seekBar) {

        // Boxed so that null can mean "no size found yet". That null triggers the dp fallback
        // below.
        Integer size = null;
        // SeekBar.getThumb is only called from API 16. On lower levels the size always comes from
        // the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Drawable drawable = seekBar.getThumb();
            if (drawable != null) {
                size = drawable.getIntrinsicWidth();
            }
        }
        // If we don't have a size, fall back to a default size in dp.
        if (size == null) {

            // The fallback is 16dp below API 11 and 32dp otherwise. Util.dpToPixel converts it to
            // pixels.
            int sizeInDp = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 16 : 32;

            size = Util.dpToPixel(sizeInDp);
        }
        return size;
    }


    /**
     * Faster version of Resources.getIdentifier()
     *
     * @param type    The type of resource (layout, drawable, etc.)
     * @param key     The key for the resource
     * @return type+key's id if available, 0 otherwise
     */
    public static int getResourceId(Context context, String type, @Nullable String key) {

        String packageName = context.getPackageName();

        // Cache key joins type and key, for example "drawable__logo". A different type with the
        // same name gets its own entry.
        String resource = type + "__" + key;

        Integer ret = sResourceIds.get(resource);
        if (ret == null) {

            if (key != null) {
                // getIdentifier returns 0 when nothing matches, and that 0 is stored as well.
                ret = context.getResources().getIdentifier(key, type, packageName);
                sResourceIds.put(resource, ret);
            } else {
                ret = 0;
            }

        }

        return ret;

    }

    /**
     * Get the string for the provided key. Null if key is null or the string is not found
     */
    @Nullable
    public static String getResourceString(Context context, @Nullable String key) {

        int resourceId = getResourceId(context, "string", key);

        String ret = null;
        // A result of 0 means the name was not found, so no resource is read.
        if (resourceId > 0) {
            ret = context.getString(resourceId);
        }

        return ret;
    }

    @Nullable
    public static String[] getResourceStringArray(Context context, String key) {

        int resourceId = getResourceId(context, "array", key);

        String[] ret = null;
        if (resourceId > 0) {
            ret = context.getResources().getStringArray(resourceId);
        }

        return ret;
    }

    /**
     * Get the color for the provided key or null if not found
     */
    @Nullable
    public static Integer getResourceColor(Context context, String key) {

        int resourceId = getResourceId(context, "color", key);

        Integer ret = null;
        if (resourceId > 0) {
            // Unlike the int overload, a NotFoundException here is not caught.
            ret = context.getResources().getColor(resourceId);
        }

        return ret;

    }


    @Nullable
    public static Integer getResourceColor(Context context, int resourceId) {

        Integer ret = null;
        if (resourceId > 0) {

            try {

                ret = context.getResources().getColor(resourceId);
            } catch (Resources.NotFoundException e) {

                Log.e(TAG, "getResourceColor", e);
            }
        }

        return ret;
    }

    /**
     * Get the drawable for the provided key or null if not found
     */
    @Nullable
    public static Drawable getResourceDrawable(Context context, @Nullable String key) {

        int resourceId = getResourceId(context, "drawable", key);

        return getResourceDrawable(context, resourceId);

    }

    @Nullable
    public static Drawable getResourceDrawable(Context context, int resourceId) {

        Drawable ret = null;
        if (resourceId > 0) {

            try {

                ret = context.getResources().getDrawable(resourceId);
            } catch (Resources.NotFoundException e) {

                Log.e(TAG, "getResourceDrawable. Resources.NotFoundException", e);
            } catch (OutOfMemoryError e) {

                Log.e(TAG, "getResourceDrawable. OutOfMemoryError", e);

            }
        }

        return ret;
    }

    /**
     * Parse string from {@link #getResourceString(android.content.Context, String)}
     *
     * @param context The context
     * @param key     The locale key to get
     * @return The number. Null if key is not a number or if key is null
     */
    @Nullable
    public static Float getResourceFloat(Context context, @Nullable String key) {

        Float ret = null;
        String val = getResourceString(context, key);

        if (val != null) {
            try {
                // Parsed with Float.parseFloat. Text such as "1.5" gives 1.5; text that is not a
                // number is logged and gives null.
                ret = Float.parseFloat(val);

            } catch (NumberFormatException nfe) {
                Log.e(TAG, "getResourceFloat", nfe);
            }
        }

        return ret;
    }

    /**
     * Parse an int from the resources
     *
     * @param context The context
     * @param key     The resource key to get
     * @return The number. Null if the resource is not found or if key is null
     */
    @Nullable
    public static Integer getResourceInt(Context context, @Nullable String key) {

        // Reads an integer resource directly, unlike getResourceFloat, which parses a string
        // resource.
        int resourceId = getResourceId(context, "integer", key);

        Integer ret = null;
        if (resourceId > 0) {
            ret = context.getResources().getInteger(resourceId);
        }

        return ret;

    }

    /**
     * Returns the size of the given bitmap in bytes.
     *
     * @param bitmap The bitmap
     * @return the size in bytes
     */
    public static long getBitmapSizeInBytes(Bitmap bitmap) {

        final long bitmapSize;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            // The int product is widened to long only after the multiplication.
            bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();

        } else {
            bitmapSize = bitmap.getByteCount();
        }

        return bitmapSize;
    }

    /**
     * Get the block size from the status. API level aware
     *
     * @param stat The stats
     * @return The block size
     */
    public static long getBlockSize(StatFs stat) {

        final long blockSize;

        // The long variants are used from JELLY_BEAN_MR2. Earlier levels fall back to the int
        // getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();

        } else {
            blockSize = stat.getBlockSizeLong();
        }

        return blockSize;
    }

    /**
     * Get the available blocks from the status
     *
     * @param stat The stats
     * @return The available blocks
     */
    public static long getAvailableBlocks(StatFs stat) {

        final long availableBlocks;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocks();

        } else {
            availableBlocks = stat.getAvailableBlocksLong();
        }

        return availableBlocks;
    }

    public static boolean isApiLevelAtLeast(int apiLevel) {

        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * This can be helpful to remove the final modifiers from a java field. This might be helpful when unit testing
     * modules.
     * It is just a little bit hackish and is not recommended for production run.
     *
     * @param field     The field variable you want to modify
     * @param itemClass The object holding that variable. Passing null to this param is ok for static fields
     * @param newValue  The new value
     */
    public static void setFinal(Field field, Object itemClass, Object newValue) throws Exception {

        field.setAccessible(true);
        Field modifiersField = Field.class.getDeclaredField("modifiers");
        modifiersField.setAccessible(true);
        // Only the FINAL bit is removed. Other modifiers keep their values.
        modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);

        field.set(itemClass, newValue);
    }

    /**
     * Create a new compound button (a switch on API 14 and above, a check box otherwise)
     */
    public static CompoundButton getSwitchCompoundButton(Context context) {

        CompoundButton actionCompoundBtn;
        // From API 14 a switch is created; below that a check box is created. Both extend
        // CompoundButton.
        if (Reflect.isApiLevelAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            actionCompoundBtn = new AzimovSwitch(context);
        } else {
            actionCompoundBtn = new AzimovCheckBox(context);
        }

        return actionCompoundBtn;
    }

    /**
     * Helper class to run functions, constructors and create class objects using reflection
     */
    public static class BuildClass {

        private Class<?> mClassName;

        private Class[] mParameterTypes;

        private Object[] mParameters;

        /**
         * Will create the builder based on a settings you pass in that is expected to have a class name in string
         * format
         *
         * @param key The key so we can get the class name from settings
         */
        public static BuildClass withClassNameSetting(String key) {

            // The class comes from the settings value under key. It may be null, and
            // setDefaultClassName can then supply one.
            Class<?> clazz = Util.getClassFromSettings(key, null);
            return BuildClass.withClassName(clazz);
        }

        public static BuildClass withClassName(Class clazz) {

            BuildClass ret = new BuildClass();
            ret.mClassName = clazz;
            return ret;
        }

        /**
         * Set the default class name. In case the current one is empty. Useful for dev scenarios when we want to use
         * this class as default unless we override it from settings
         */
        public BuildClass setDefaultClassName(Class clazz) {

            // Only fills in a class when none is set, so a class taken from settings takes
            // priority over the default.
            if (mClassName == null) {
                mClassName = clazz;
            }
            return this;
        }

        public BuildClass setParameters(Object... object) {

            mParameters = object;
            return this;
        }

        public BuildClass setParameterTypes(Class... parameterTypes) {

            mParameterTypes = parameterTypes;
            return this;
        }

        @Nullable
        public Object runConstructor() {

            Object ret = null;

            if (mClassName != null) {

                try {

                    // Types inferred from parameters are the runtime classes. A primitive
                    // parameter such as int becomes Integer.class, so it will not match a
                    // constructor declared with int unless setParameterTypes is called. With no
                    // parameters and no types, the public no-arg constructor is looked up.
                    if (mParameterTypes == null && mParameters != null) {
                        // If user did not set the parameter types, let's populate them from the parameters
                        mParameterTypes = getClasses(mParameters);
                    }

                    // getConstructor finds only public constructors.
                    Constructor<?> constructor = mClassName.getConstructor(mParameterTypes);

                    constructor.setAccessible(true);
                    // Any reflective or constructor exception is caught below and turns into a
                    // null result.
                    ret = constructor.newInstance(mParameters);

                } catch (Exception e) {
                    Log.e(TAG, "runConstructor", e);

                }

            }

            return ret;

        }

        /**
         * Invokes a static method declared directly on the class. The invoke target is null, so
         * instance methods fail and are logged. Returns null on failure or when the method name is
         * empty.
         */
        public Object runMethod(String method) {

            Object ret = null;
            if (mClassName != null && !TextUtils.isEmpty(method)) {

                try {
                    // Inferred types are kept in mParameterTypes, so a later call on the same
                    // builder reuses them.
                    if (mParameterTypes == null && mParameters != null) {
                        // If user did not set the parameter types, let's populate them from the parameters
                        mParameterTypes = getClasses(mParameters);
                    }

                    // getDeclaredMethod looks only at the class itself, not at inherited methods,
                    // and can find private ones.
                    Method reflectedMethod = mClassName.getDeclaredMethod(method, mParameterTypes);

                    ret = reflectedMethod.invoke(null, mParameters);

                } catch (Exception e) {
                    Log.e(TAG, "runMethod", e);

                }
            }

            return ret;
        }

        /**
         * Build parameter types based on the object in parameters
         *
         * @param parameters Parameters list. Not null
         * @return Class types list
         */
        private static Class<?>[] getClasses(@NonNull Object[] parameters) {

            // Each element must be non-null, since getClass is called on every parameter.
            Class<?>[] ret = new Class[parameters.length];

            for (int i = 0; i < parameters.length; i++) {

                ret[i] = parameters[i].getClass();
            }

            return ret;
        }

    }
}
