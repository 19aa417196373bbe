package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.fragments.Places_F;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A region of the event's Google map: a row of the table "map_region", with the point and zoom
 * level the map opens at, the tile overlay drawn over it (a zip of z/x/y.png tiles, downloaded or
 * packaged in the assets as "&lt;name&gt;.mp3") and a KML file of shapes. The region shown is kept
 * in the preferences.
 */
public class MapRegion {

    private static final String TAG = MapRegion.class.toString();

    /**
     * Stored in Prefs as the decimal serial; only setCurrentMapRegionSerial writes it, so
     * getCurrent can parse it with Long.parseLong.
     */
    private static final String PREF_CURRENT_MAP_REGION = "com.selbero.azimov.model.MapRegion.PREF_CURRENT_MAP_REGION";
    /**
     * Kept in PrefsGlobal under this exact string; changing it leaves a flag already stored
     * unread.
     */
    private static final String PREF_OVERLAY_FILES_COPYING = "com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING";
    /**
     * The constructor reads these columns by position, so their order and its indexes must change
     * together.
     */
    private static final String COLUMNS = "serial, name, subtitle, overlay_url, kml_url, latitude, longitude, zoom";

    private final long mSerial;
    private final String mName;
    private final String mSubtitle;
    private final String mOverlayUrl;
    private final String mKmlUrl;
    private final LatLng mLatLng;
    private final float mZoom;

    private MapRegion(Cursor c) {
        mSerial = c.getLong(0);
        // A missing name or subtitle becomes "", which getCurrentMapRegionNameSubtitle treats as
        // no subtitle; missing URLs stay null.
        mName = SqliteDB.string(c, 1, "");
        mSubtitle = SqliteDB.string(c, 2, "");
        mOverlayUrl = SqliteDB.string(c, 3, null);
        mKmlUrl = SqliteDB.string(c, 4, null);
        // Either coordinate NULL gives no point at all.
        mLatLng = c.isNull(5) || c.isNull(6) ? null : new LatLng(c.getDouble(5), c.getDouble(6));
        // A NULL zoom reads as 0.
        mZoom = c.getFloat(7);
    }

    /**
     * @return the region's serial
     */
    public long serial() {
        return mSerial;
    }

    /**
     * @return the region's name
     */
    public String name() {
        return mName;
    }

    /**
     * @return the URL of the region's tile overlay, null when none
     */
    public String overlayUrl() {
        return mOverlayUrl;
    }

    /**
     * @return the URL of the region's KML file, null when none
     */
    public String kmlUrl() {
        return mKmlUrl;
    }

    /**
     * @return the point the map of the region opens at, null when none is set
     */
    public LatLng latLng() {
        return mLatLng;
    }

    /**
     * @return the zoom level the map of the region opens at
     */
    public float zoom() {
        return mZoom;
    }

    /**
     * @return the regions, in their order
     */
    public static List<MapRegion> getAll(Context context) {
        return query(context, "SELECT " + COLUMNS + " FROM map_region ORDER BY sort_order, name", null);
    }

    /**
     * @return the region of that serial, or null
     */
    public static MapRegion get(Context context, long serial) {
        List<MapRegion> regions = query(context, "SELECT " + COLUMNS + " FROM map_region WHERE serial = ?",
                new String[]{Long.toString(serial)});
        return regions.isEmpty() ? null : regions.get(0);
    }

    /**
     * @return the region shown: the one chosen last, else the first; null when there is none
     */
    public static MapRegion getCurrent(Context context) {
        String chosen = Prefs.getInstance().get(PREF_CURRENT_MAP_REGION, "");
        // A stored serial whose row is gone gives null here and falls back to the first region.
        MapRegion region = TextUtils.isEmpty(chosen) ? null : get(context, Long.parseLong(chosen));
        if (region == null) {
            List<MapRegion> regions = getAll(context);
            region = regions.isEmpty() ? null : regions.get(0);
        }
        return region;
    }

    /**
     * @return the number of regions
     */
    public static int getCount(Context context) {
        Cursor c = Database.getDB(context).query("SELECT COUNT(*) FROM map_region");
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * @return the serial of the region shown, 0 when there is none
     */
    public static long getCurrentMapRegionSerial(Context context) {
        MapRegion region = getCurrent(context);
        return region == null ? 0 : region.mSerial;
    }

    /**
     * @param serial the serial of the region to show from now on
     */
    public static void setCurrentMapRegionSerial(Context context, long serial) {
        Prefs.getInstance().put(PREF_CURRENT_MAP_REGION, Long.toString(serial));
    }

    /**
     * @return the tile overlay URL of the region shown, null when none
     */
    public static String getCurrentOverlayUrl(Context context) {
        MapRegion region = getCurrent(context);
        return region == null ? null : region.mOverlayUrl;
    }

    /**
     * @return the KML file URL of the region shown, null when none
     */
    public static String getCurrentKmlUrl(Context context) {
        MapRegion region = getCurrent(context);
        return region == null ? null : region.mKmlUrl;
    }

    /**
     * @return "name - subtitle" of the region shown (the name alone without subtitle), null when
     * there is none
     */
    public static String getCurrentMapRegionNameSubtitle(Context context) {
        MapRegion region = getCurrent(context);
        if (region == null) {
            return null;
        }
        return TextUtils.isEmpty(region.mSubtitle) ? region.mName : region.mName + " - " + region.mSubtitle;
    }

    /**
     * @return true when the overlay of that URL ships in the assets, as "&lt;file name without
     * extension&gt;.mp3"
     */
    public static boolean isMapRegionPackaged(Context context, String overlayUrl) {
        if (TextUtils.isEmpty(overlayUrl)) {
            return false;
        }
        try {
            // Only the root of the assets is listed, so packaged overlays must sit there.
            String[] assets = context.getAssets().list("");
            String packaged = packagedAssetName(overlayUrl);
            for (String asset : assets) {
                if (asset.equals(packaged)) {
                    return true;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "isMapRegionPackaged", e);
        }
        return false;
    }

    /**
     * @return true when the regions carry the deep map's column
     */
    public static boolean areDeepMapColumnsPresent(Context context) {
        return SqliteDB.fieldExists(context, "map_region", "is_deep_map");
    }

    /**
     * @return the folder the tiles of an overlay are installed in (it exists once installed)
     */
    public static File getOverlayFolder(Context context, String overlayUrl) {
        // String.hashCode is fixed by the Java specification, so a URL maps to the same folder on
        // every run. overlayUrl must not be null.
        return new File(Model.getAppFolder(context), "map_overlays" + File.separator
                + Integer.toHexString(overlayUrl.hashCode()));
    }

    /**
     * Installs the tile overlays of every region that has none yet: a packaged one from the
     * assets (PREF_OVERLAY_FILES_COPYING is true meanwhile), the others by download. Runs on a
     * background thread.
     */
    public static void prepareMapTiles(Context context) {
        for (MapRegion region : getAll(context)) {
            String url = region.mOverlayUrl;
            // The folder's existence is the only mark of an installed overlay; regions without an
            // overlay URL are skipped.
            if (TextUtils.isEmpty(url) || getOverlayFolder(context, url).exists()) {
                continue;
            }
            if (isMapRegionPackaged(context, url)) {
                // True only while a packaged zip is copied and installed; the finally block resets
                // it even when that fails.
                PrefsGlobal.getInstance().put(PREF_OVERLAY_FILES_COPYING, true);
                // For "hall.zip" the copy is "hall.mp3.zip" in the cache folder, deleted in
                // finally whatever the outcome.
                File zip = new File(context.getCacheDir(), packagedAssetName(url) + ".zip");
                try {
                    FileUtil.writeInputToFile(context.getAssets().open(packagedAssetName(url)), zip);
                    if (MapTileDownloader.install(zip, getOverlayFolder(context, url), url, null)) {
                        // The map refreshes only after an install reported as done.
                        BusProvider.post(new Places_F.OnMapRefresh(url));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "prepareMapTiles " + url, e);
                } finally {
                    zip.delete();
                    PrefsGlobal.getInstance().put(PREF_OVERLAY_FILES_COPYING, false);
                }
            } else {
                MapTileDownloader.getInstance().download(context, url);
            }
        }
    }

    /**
     * Last path segment with its extension swapped for ".mp3": ".../tiles/hall.zip" gives
     * "hall.mp3". A name whose only dot is its first character keeps it, ".tiles" giving
     * ".tiles.mp3"; a URL without "/" is used whole.
     */
    private static String packagedAssetName(String overlayUrl) {
        String name = overlayUrl.substring(overlayUrl.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".mp3";
    }

    private static List<MapRegion> query(Context context, String sql, String[] args) {
        List<MapRegion> regions = new ArrayList<>();
        // The cursor is closed in finally, also when a row fails to read.
        Cursor c = Database.getDB(context).query(sql, args);
        try {
            while (c.moveToNext()) {
                regions.add(new MapRegion(c));
            }
        } finally {
            c.close();
        }
        return regions;
    }
}
