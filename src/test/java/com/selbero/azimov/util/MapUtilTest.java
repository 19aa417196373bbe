/*
 * Checks MapUtil.processKml on KML documents built in a temporary file: process() wraps a body in
 * a kml Document, parses it with simpleKML's Serializer and hands the result to processKml. The
 * listener stores the success flag and then the result in mResults, so index 0 and 1 belong to one
 * call per test. A separate test scales a marker bitmap at xxhdpi density.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.ekito.simpleKML.Serializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.interfaces.OnFinishResultListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * How a KML document becomes map shapes.
 */
@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Filled by the listener in process(); a test that calls process() once reads the flag at 0
     * and the result at 1.
     */
    private final List<Object> mResults = new ArrayList<>();

    private void process(String body) throws Exception {
        File file = mFolder.newFile();
        Files.write(file.toPath(), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>" + body
                + "</Document></kml>").getBytes(StandardCharsets.UTF_8));
        MapUtil.processKml(new Serializer().read(file), new OnFinishResultListener<MapUtil.KmlResult>() {
            @Override
            public void onFinish(Boolean success, MapUtil.KmlResult result) {
                mResults.add(success);
                mResults.add(result);
            }
        });
    }

    /**
     * Gate sits two folders down, Route one and Dock at the top, yet all three are found, with
     * markers in document order. KML coordinates are longitude first, so "-79.38,43.64,0" gives
     * latitude 43.64 and longitude -79.38; Dock shows the altitude may be left out. The line's
     * three space-separated pairs become three points.
     */
    @Test
    public void pointsBecomeMarkersAndLinesPolylinesAtAnyDepth() throws Exception {
        process("<Folder><Folder><Placemark><name>Gate</name><description>Open at 8</description>"
                + "<Point><coordinates>-79.38,43.64,0</coordinates></Point></Placemark></Folder>"
                + "<Placemark><name>Route</name><LineString><coordinates>-79.1,43.1 -79.2,43.2 -79.3,43.3"
                + "</coordinates></LineString></Placemark></Folder>"
                + "<Placemark><name>Dock</name><Point><coordinates>-79.37,43.63</coordinates></Point></Placemark>");
        assertEquals(true, mResults.get(0));
        MapUtil.KmlResult result = (MapUtil.KmlResult) mResults.get(1);
        assertEquals(2, result.markerOptionsList.size());
        MarkerOptions gate = result.markerOptionsList.get(0);
        assertEquals("Gate", gate.getTitle());
        assertEquals("Open at 8", gate.getSnippet());
        assertEquals(43.64, gate.getPosition().latitude, 1e-9);
        assertEquals(-79.38, gate.getPosition().longitude, 1e-9);
        assertEquals("Dock", result.markerOptionsList.get(1).getTitle());
        assertEquals(1, result.polylineOptionsList.size());
        List<LatLng> route = result.polylineOptionsList.get(0).getPoints();
        assertEquals(3, route.size());
        assertEquals(43.3, route.get(2).latitude, 1e-9);
    }

    /**
     * xxhdpi has density 3, so 40 dp is 120 px; the 200 by 100 picture becomes 120 wide and keeps
     * its 2:1 ratio, giving 60 high.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void aMarkerPictureIsScaledTo40Dp() {
        Bitmap marker = MapUtil.prepareDrawableMapMarker(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals(120, marker.getWidth());
        assertEquals(60, marker.getHeight());
    }

    @Test
    public void aDocumentWithoutPointsOrLinesFails() throws Exception {
        // A Placemark without a Point or LineString yields no shape, so the call reports false
        // with a null result.
        process("<name>Empty</name><Folder><Placemark><name>No shape</name></Placemark></Folder>");
        assertEquals(false, mResults.get(0));
        assertNull(mResults.get(1));
    }
}
