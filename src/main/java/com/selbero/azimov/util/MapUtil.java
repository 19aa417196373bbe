/*
 * Map helpers: marker bitmaps are scaled, a bundled overlay asset is copied to external storage,
 * user pins are kept in PersistentStorage, and KML files become marker and line options. For KML,
 * loadKml asks the shared FileCache for the file with a KmlLoadListener, which parses it and calls
 * processKml. processKml then walks the feature tree recursively through addFeature and reports a
 * KmlResult. mapOverlayList is static state shared across callers and read by isMapOverlayReady.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.ekito.simpleKML.model.Container;
import com.ekito.simpleKML.model.Coordinate;
import com.ekito.simpleKML.model.Feature;
import com.ekito.simpleKML.model.Geometry;
import com.ekito.simpleKML.model.Kml;
import com.ekito.simpleKML.model.LineString;
import com.ekito.simpleKML.model.Placemark;
import com.ekito.simpleKML.model.Point;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PersistentStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

public class MapUtil {

    public static final String TAG = "com.selbero.azimov.util.MapUtil";

    /**
     * Fixed once at class load from the external storage root, with a trailing separator so file
     * names can be appended directly.
     */
    public static final String osmdroidFolder = Environment.getExternalStorageDirectory().toString() + File.separator + "osmdroid" + File.separator;
    /**
     * Overlay assets are chosen by this suffix, but initMapOverlay always writes the copy under a
     * .zip name.
     */
    public static final String assetsOverlayExtension = ".mp3";
    /**
     * isMapOverlayReady checks every value here; while the map is empty it reports ready.
     */
    public static final HashMap<Integer, File> mapOverlayList = new HashMap<>();



    public static Bitmap prepareDrawableMapMarker(Context context, Bitmap bitmap) {
        Bitmap marker = bitmap;

        int w = marker.getWidth();
        int h = marker.getHeight();

        int maxDimension = Math.max(w, h);

        // Scales so the longer side becomes 40 dp in pixels; e.g. a 200x100 bitmap with
        // dpToPixel(40) = 80 gives factor 0.4 and an 80x40 marker, keeping the aspect ratio.
        float scaleFactor = Util.dpToPixel(40) / (float) maxDimension;
        if (scaleFactor != 0) {
            Matrix mat = new Matrix();
            mat.postScale(scaleFactor, scaleFactor);

            marker = Bitmap.createBitmap(marker, 0, 0, w, h, mat, true);
        }

        return marker;


    }

    public static String getOsmdroidFileName() {
        // The pid comes from the string resource here, while getOverlayFileName falls back to
        // Model.getPid().
        String pid = Controller.getContext().getString(R.string.pid);
        return MapUtil.osmdroidFolder + pid + ".zip";
    }

    public static String getOverlayFileName() {
        return Settings.getString("overlay_file_name", Model.getPid());
    }

    public static boolean isMapOverlayReady() {
        // Logical AND over all entries: one null or zero-length file makes the result false; an
        // exception from length() is logged and leaves the result unchanged for that file.
        boolean isReady = true;
        for (File file : MapUtil.mapOverlayList.values()) {
            try {
                isReady &= (file != null && file.length() > 0);
            } catch (Exception e) {
                Log.e("isMapOverlayReady", e.toString());
            }
        }
        return isReady;
    }

    /**
     * True when the copy is missing or its length differs; an exception is logged and yields
     * false, so no copy is attempted.
     */
    public static boolean isFileSizeDifferent(File fileOnSdcard, long lengthOfFileOnAssets) {
        boolean isDifferent = false;

        try {
            if (!fileOnSdcard.exists()) {
                isDifferent = true;
            } else {
                long lengthOfFileOnSdcard = fileOnSdcard.length();

                if (lengthOfFileOnAssets != lengthOfFileOnSdcard) {
                    isDifferent = true;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "isFileSizeDifferent", e);
        }
        return isDifferent;
    }

    /**
     * For each asset in the asset root whose name starts with the overlay name and ends with .mp3,
     * copies it to osmdroidFolder + name + ".zip" when external storage is mounted and the sizes
     * differ. Every matching asset targets that same file, so with several matches the last one
     * that differs in size overwrites the others.
     */
    public static void initMapOverlay(Context context) {
        String name = MapUtil.getOverlayFileName();
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e(TAG, "initMapOverlay", e);
        }
        if (files != null) {
            for (String moFile : files) {
                if (moFile.startsWith(name) && moFile.endsWith(assetsOverlayExtension)) {
                    InputStream in = null;
                    OutputStream out = null;

                    File zippedCopy = new File(osmdroidFolder + name + ".zip");
                    // Stays -1 when openFd fails; an existing copy's length is never -1, so the
                    // copy is then redone on every call.
                    long assetsFileSize = -1;
                    AssetFileDescriptor assetsfd;
                    try {
                        assetsfd = assetManager.openFd(moFile);
                        assetsFileSize = assetsfd.getLength();
                    } catch (IOException e) {
                        Log.e(TAG, "initMapOverlay", e);
                    }
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        // Copy the overlay asset to external storage when missing or changed
                        if (isFileSizeDifferent(zippedCopy, assetsFileSize)) {
                            try {

                                in = assetManager.open(moFile);
                                zippedCopy.getParentFile().mkdirs();
                                // false truncates any old copy instead of appending to it.
                                out = new FileOutputStream(zippedCopy, false);
                                DataUtil.streamFromStream(out, in);
                                in.close();
                                out.flush();
                                out.close();
                                android.util.Log.i(TAG, "New Map Overlay initialised");
                            } catch (IOException e) {
                                Log.e(TAG, "initMapOverlay", e);
                            } catch (Exception e) {
                                Log.e(TAG, "initMapOverlay", e);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Opens and closes the storage on each call; coordinates are stored as strings, and the
     * returned id is what eraseMyPin takes.
     */
    public static long saveMyPin(Context context, String title, LatLng pinLatLon, String symbol) {
        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        long entryId = storage.addUserLocation(title, String.valueOf(pinLatLon.latitude), String.valueOf(pinLatLon.longitude), symbol);
        storage.close();
        return entryId;
    }


    public static void eraseMyPin(Context context, long entryId) {
        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        storage.removeUserLocation(entryId);
        storage.close();
    }





    /**
     * Reads the KML file of the URL (downloaded once into the file cache) and tells the listener
     * its markers and lines; nothing happens for an empty URL.
     *
     * @param kmlUrl   the URL of the KML file
     * @param listener told the result; onFinish(false, null) while the file is not there yet or
     *                 when it cannot be read
     */
    public static void loadKml(String kmlUrl, OnFinishResultListener<KmlResult> listener) {
        if (!TextUtils.isEmpty(kmlUrl)) {
            // Uses the plain getFile overload: the local name is the hash of the URL and a cached
            // copy is not checked against the server again. The listener is called at once, and
            // again from the download's onFinish if one starts.
            FileCache.getInstance().getFile(kmlUrl, new KmlLoadListener(listener, kmlUrl));
        }
    }

    /**
     * Turns the placemarks of a KML document, in its documents and folders, into map shapes: a
     * point gives a marker (the placemark's name as title, its description as snippet), a line
     * string a line. Reports onFinish(false, null) when the document has neither.
     *
     * @param kml      the document
     * @param listener told the result
     */
    public static void processKml(Kml kml, OnFinishResultListener listener) {
        Vector<MarkerOptions> markers = new Vector<>();
        Vector<PolylineOptions> polylines = new Vector<>();
        // Starts from the document's root feature; the vectors are filled in place by the
        // recursion.
        addFeature(kml.getFeature(), markers, polylines);
        if (markers.isEmpty() && polylines.isEmpty()) {
            listener.onFinish(false, null);
        } else {
            listener.onFinish(true, new KmlResult(markers, polylines));
        }
    }

    private static void addFeature(Feature feature, Vector<MarkerOptions> markers, Vector<PolylineOptions> polylines) {
        // Containers such as documents and folders are walked depth-first, so markers and lines
        // keep document order. Other feature types are skipped.
        if (feature instanceof Container) {
            for (Feature child : ((Container) feature).getFeatureList()) {
                addFeature(child, markers, polylines);
            }
        } else if (feature instanceof Placemark) {
            for (Geometry geometry : ((Placemark) feature).getGeometryList()) {
                // A point uses only its first coordinate; geometries with no coordinates and any
                // other geometry type are skipped.
                if (geometry instanceof Point && !geometry.getCoordinates().isEmpty()) {
                    Coordinate point = geometry.getCoordinates().get(0);
                    markers.add(new MarkerOptions()
                            .position(new LatLng(point.getLatitude(), point.getLongitude()))
                            .title(feature.getName())
                            .snippet(feature.getDescription()));
                } else if (geometry instanceof LineString && !geometry.getCoordinates().isEmpty()) {
                    PolylineOptions line = new PolylineOptions();
                    // Coordinates are added in file order, so the line follows the path as
                    // written.
                    for (Coordinate point : geometry.getCoordinates()) {
                        line.add(new LatLng(point.getLatitude(), point.getLongitude()));
                    }
                    polylines.add(line);
                }
            }
        }
    }

    public static class KmlResult {
        public Vector<MarkerOptions> markerOptionsList;
        public Vector<PolylineOptions> polylineOptionsList;

        /**
         * The empty vectors are replaced right away, so the result holds the caller's own vectors,
         * not copies.
         */
        public KmlResult(Vector<MarkerOptions> markerOptionsList, Vector<PolylineOptions> polylineOptionsList) {
            this.markerOptionsList = new Vector<>();
            this.polylineOptionsList = new Vector<>();
            this.markerOptionsList = markerOptionsList;
            this.polylineOptionsList = polylineOptionsList;
        }
    }


}
