/*
 * Holds the deep map configuration as a lazily built singleton, parsed once from the JSON string
 * in the "CONFIG_deep_map" setting. With an empty setting, every field keeps its declared default
 * and the region list stays empty. A JSONException stops parsing where it occurs, so fields read
 * before that point keep their parsed values. clearInstance drops the singleton so the next
 * getInstance parses the current setting again. clearDeepMap compares the config version with the
 * version stored in Prefs, deletes cached map files when the config is newer, records the new
 * version and asks the deep map view, when present, to change its database.
 */
package com.selbero.azimov.util;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.MapMode;
import com.selbero.azimov.interfaces.InterfaceRegion;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.DeepMapRegion;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.OnlyDeepMapRegion;
import com.selbero.azimov.model.Prefs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepMapSettings {

    /**
     * Prefs key for the last config version whose map caches were cleared; read with -1 when it
     * has never been stored.
     */
    private static final String PREF_DEEP_MAP_VERSION = "pref_deep_map_version";
    private static DeepMapSettings sDeepMapSettings;
    private static final String TAG = DeepMapSettings.class.toString();
    /**
     * Used as the value in the visibility maps when the config supplies no entries for them.
     */
    private static final Integer DEFAULT_DISTANCE = 150;

    private boolean enabled = false;
    private boolean routingEnable = false;
    /**
     * True only when there is no config; with a config present, a missing enableUserTilt key gives
     * optInt 0, so this becomes false.
     */
    private boolean enableUserTilt = true;
    /**
     * 5 applies only without a config; with one, a missing groundFloor key gives 0.
     */
    private int groundFloor = 5;
    private int startFloorLevel;
    private Map<Integer, Integer> typeVisibilityMap = new HashMap<>();
    private Map<Integer, Integer> labelVisibilityMap = new HashMap<>();

    public boolean isFindMeEnabled() {
        return findMeEnabled;
    }

    /**
     * All of these stay 0 when the config is empty.
     */
    private int
            default3DRotationDegrees,
            defaultOutScale,
            defaultOutZoom,
            showRoomDistance,
            hideRoomDistance;

    private boolean findMeEnabled;
    private int version;

    private boolean canSwitchToGmap;

    private List<InterfaceRegion> regionsList;

    private DeepMapSettings() {

        final String configDeepMap = Settings.getString("CONFIG_deep_map", "");
        regionsList = new ArrayList<>();

        if(!TextUtils.isEmpty(configDeepMap)) {
            try {
                final JSONObject deepMapConfigObj = new JSONObject(configDeepMap);

                // Enabled only when the value is exactly 1 and MapRegion reports the deep map
                // columns as present; a value of 2 counts as disabled.
                enabled = (deepMapConfigObj.optInt("enabled") == 1);

                boolean areColumnsExist = MapRegion.areDeepMapColumnsPresent(Controller.getInstance());

                enabled = enabled & areColumnsExist;

                routingEnable = (deepMapConfigObj.optInt("routingEnabled") == 1);
                enableUserTilt = (deepMapConfigObj.optInt("enableUserTilt") == 1);
                groundFloor = deepMapConfigObj.optInt("groundFloor");
                startFloorLevel = deepMapConfigObj.optInt("startFloorLevel");
                // Only a negative value falls back to the ground floor; a missing key gives 0 and
                // is kept. For example, startFloorLevel -1 with groundFloor 3 gives 3.
                if( startFloorLevel < 0 ) {
                    startFloorLevel = groundFloor;
                }
                default3DRotationDegrees = deepMapConfigObj.optInt("default3DRotationDegrees");
                defaultOutScale = deepMapConfigObj.optInt("defaultOutScale");
                defaultOutZoom = deepMapConfigObj.optInt("defaultOutZoom");
                // The 1500 and 2500 defaults apply only when these Android-specific keys are
                // absent.
                showRoomDistance = deepMapConfigObj.optInt("showRoomDistance_android", 1500);
                hideRoomDistance = deepMapConfigObj.optInt("hideRoomDistance_android", 2500);
                final JSONArray regions = deepMapConfigObj.optJSONArray("regions");
                findMeEnabled = deepMapConfigObj.optBoolean("findMeEnabled", false);
                // A missing version reads as 0, which still exceeds the -1 that clearDeepMap uses
                // when nothing is stored.
                version = deepMapConfigObj.optInt("version");

                final JSONObject visibleTypes = deepMapConfigObj.optJSONObject("visibleTypes");
                if( visibleTypes != null ) {
                    final Iterator<String> iterator = visibleTypes.keys();
                    while (iterator.hasNext()) {
                        final String keyString = iterator.next();
                        // Keys and values are parsed as integers, so {"6":"200"} stores 6 -> 200.
                        final int key = Integer.parseInt(keyString);
                        final int value = Integer.parseInt(visibleTypes.getString(keyString));
                        typeVisibilityMap.put(key, value);
                    }
                }
                final JSONObject visibilityLabel = deepMapConfigObj.optJSONObject("visibilityLabel");
                if( visibilityLabel!= null ) {
                    final Iterator<String> iterator = visibilityLabel.keys();
                    while (iterator.hasNext()) {
                        final String keyString = iterator.next();
                        final int key = Integer.parseInt(keyString);
                        final int value = Integer.parseInt(visibilityLabel.getString(keyString));
                        labelVisibilityMap.put(key, value);
                    }
                }
                // defaults when the config gives no visibility entries
                if( typeVisibilityMap.isEmpty() ) {
                    // Each map gets its defaults on its own, so a config with label entries but no
                    // type entries still receives the type default.
                    typeVisibilityMap.put(6, DEFAULT_DISTANCE);
                }
                if( labelVisibilityMap.isEmpty() ) {
                    labelVisibilityMap.put(0, DEFAULT_DISTANCE);
                    labelVisibilityMap.put(2, DEFAULT_DISTANCE);
                }

                // Switching to Google Maps is allowed only when a non-empty regions array is
                // configured.
                if( regions != null && regions.length() > 0 ) {
                    canSwitchToGmap = true;
                }

                initRegionList(regions);

            } catch (JSONException e) {
                Log.e(TAG, "DeepMapSettings", e);
            }
        }
    }

    /**
     * Constructs regions list from regionsArray
     * @param regionArray region definitions, or null for a single deep map only region
     */
    private void initRegionList(final JSONArray regionArray) {
        // With no regions array, a single OnlyDeepMapRegion is added; an empty array adds nothing.
        // An entry that throws JSONException is logged and skipped, and later entries are still
        // added.
        if( regionArray == null ) {
            regionsList.add(new OnlyDeepMapRegion(""));
        } else {
            for (int i = 0; i < regionArray.length(); i++) {
                try {
                    final JSONObject region = regionArray.getJSONObject(i);
                    final InterfaceRegion newRegion = new DeepMapRegion(region);
                    regionsList.add(newRegion);
                } catch (JSONException e) {
                    Log.e(TAG,"region json exception", e);
                }
            }
        }
    }

    /**
     * Built on the first call; later calls return that same object until clearInstance runs.
     */
    public static synchronized DeepMapSettings getInstance() {
        if (sDeepMapSettings == null) {
            sDeepMapSettings = new DeepMapSettings();
        }
        return sDeepMapSettings;
    }

    /**
     * The next getInstance rebuilds from whatever "CONFIG_deep_map" holds at that moment.
     */
    public static void clearInstance() {
        sDeepMapSettings = null;
    }

    public void clearDeepMap() {
        int currentVersion = Prefs.getInstance().get(PREF_DEEP_MAP_VERSION, -1);
        // Caches are cleared only when the config version is newer than the stored one. For
        // example, stored 3 with config 4 clears them, while config 3 does nothing.
        if( version > currentVersion ) {

            // Uses the external cache directory when the system provides one, and the internal
            // cache directory otherwise.
            final File cacheDir = Controller.getInstance().getExternalCacheDir() != null ? Controller.getInstance().getExternalCacheDir() : Controller.getInstance().getCacheDir();

            if (cacheDir.exists()) {

                File[] files = cacheDir.listFiles();

                for (File file : files) {
                    final String name = file.getName();

                    // The check uses contains rather than a prefix, so any file name holding one
                    // of these substrings anywhere is deleted.
                    if (name.contains("cache_")
                            || name.contains("mapcore_")
                            || name.contains("routing")) {

                        FileUtil.delete(file);

                    }
                }
            }
            // Recording the version after deletion makes the clearing run once for each version
            // increase.
            Prefs.getInstance().put(PREF_DEEP_MAP_VERSION, version);

            // let the deep map view, if it is part of the build, switch to the new database
            try {
                // Reflection lets this work when the deepmaps library is absent. Reflection
                // failures are ignored, but the new version is already recorded either way.
                final Method getInstance = Class.forName("com.eventbase.deepmaps.MapView").getMethod("getInstance", MapMode.class);
                final Object mapView = getInstance.invoke(null, MapMode.deepMap);

                final Method changeDb = mapView.getClass().getMethod("changeDb");
                changeDb.invoke(mapView);
            } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException | IllegalAccessException ignored) {
            }
        }
    }

    /**
     * Get default 3D rotation degrees
     * @return default 3D rotation
     */
    public int getDefaultTilt(){
        return default3DRotationDegrees;
    }

    /**
     * Get default scale for map load out of region
     * @return default out scale
     */
    public int getDefaultOutScale(){ return defaultOutScale; }

    public int getDefaultOutZoom() { return defaultOutZoom; }

    public boolean isEnableUserTilt() {
        return enableUserTilt;
    }

    public boolean isEnabled() {
        // The geo_mapping table check runs on every call, so the result can change when the
        // database changes without rebuilding the singleton.
        return enabled && SqliteDB.tableExists(Database.getDB(), "geo_mapping");
    }

    public int getGroundFloor() {
        return groundFloor;
    }

    public int getShowRoomDistance() {
        return showRoomDistance;
    }

    public int getHideRoomDistance() {
        return hideRoomDistance;
    }

    public boolean isRoutingEnable() {
        return routingEnable;
    }

    public int getStartFloorLevel() {
        return startFloorLevel;
    }

    public boolean canSwitchToGmap() {
        return canSwitchToGmap;
    }

    /**
     * Returns the internal list itself, so changes made by callers alter the shared singleton
     * state; the two map getters below work the same way.
     */
    public List<InterfaceRegion> getRegionsList() {
        return regionsList;
    }

    public Map<Integer, Integer> getLabelVisibilityMap() {
        return labelVisibilityMap;
    }

    public Map<Integer, Integer> getTypeVisibilityMap() {
        return typeVisibilityMap;
    }
}
