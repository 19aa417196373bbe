/*
 * Drives the map screen, the torch poller, the overlay downloader and a venue's map section
 * against StubServer with the sample event's data. setUp reopens the database, points the torch
 * URL setting and the KML URL of every map region at the server, and reloads both settings caches
 * so the screens read the new addresses. Most checks wait with idleUntil until the markers or
 * events they need have appeared, then assert. The test itself is on the bus only while it waits
 * for map refreshes or navigations, which it collects in mRefreshed and mOpened.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.TorchGpsControllerImpl;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The map screen on the sample event, with the torch feed, KML file and overlays of the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * A fresh folder for each test, which the server serves as the source of overlay archives.
     */
    @Rule
    public TemporaryFolder mServerFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mRefreshed = new ArrayList<>();
    private final List<Nav> mOpened = new ArrayList<>();
    private StubServer mServer;

    @Subscribe
    public void onMapRefresh(Places_F.OnMapRefresh refresh) {
        mRefreshed.add(refresh.overlayUrl);
    }

    @Subscribe
    public void onReplace(ReplaceInfo info) {
        mOpened.add(info.getNav());
    }

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
        // Closing first makes getDB open the database anew before the settings are rewritten.
        Database.close();
        Database.getDB(mContext).execSQL("UPDATE settings SET value = '" + mServer.baseUrl()
                + "/torch' WHERE key = 'API_panam_torch_url'");
        // With no WHERE clause, every map region gets the same KML URL.
        Database.getDB(mContext).execSQL("UPDATE map_region SET kml_url = '" + mServer.baseUrl()
                + "/files/maps/harbourfront.kml'");
        // Both initSettings and the key-value cache are reloaded, so neither keeps serving the old
        // torch URL.
        Settings.initSettings(mContext);
        Settings.reinitSettingsKVcache();
    }

    @After
    public void tearDown() {
        Database.close();
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds; on a timeout it returns quietly and the
        // assertions after it report the failure.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static MapView findMapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        // Depth first: returns the first MapView found in child order, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MapView found = findMapView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void mapShowsTheVenuePinsTheKmlLayerAndTheTorch() throws Exception {
        Places_GMap_Activity_Fragment host = new Places_GMap_Activity_Fragment();
        Screens.show(host, new Nav(URI.create("/map")));
        final Places_F map = (Places_F) host.getChildFragmentManager().findFragmentById(R.id.layout);
        // The map counts as ready once mMap is set and the torch, a shuttle stop and a venue pin
        // are all on it; later checks read the same marker list.
        idleUntil(() -> map.mMap != null && titles(map.mMap.getMarkers()).contains("Torch")
                && titles(map.mMap.getMarkers()).contains("Shuttle stop")
                && titles(map.mMap.getMarkers()).contains("Hall A"));

        List<String> titles = titles(map.mMap.getMarkers());
        // the region opens at zoom 15: Room 201 only shows from zoom 16 on
        for (String venue : new String[]{"Harbour Convention Centre", "Hall A", "Expo Floor", "Lighthouse Terrace"}) {
            assertTrue(venue + " in " + titles, titles.contains(venue));
        }
        assertFalse(titles.contains("Room 201"));
        assertTrue(titles.contains("Shuttle stop"));
        assertTrue(titles.contains("Torch"));
        assertEquals("Harbourfront - Convention centre and terrace",
                ((android.widget.TextView) map.getView().findViewById(R.id.map_header_title)).getText().toString());

        // the KML file's line, and the torch where the server has it (debug builds shift it a little)
        List<Polyline> lines = map.mMap.getPolylines();
        assertEquals(1, lines.size());
        assertEquals(4, lines.get(0).getPoints().size());
        for (Marker marker : map.mMap.getMarkers()) {
            if ("Torch".equals(marker.getTitle())) {
                // The torch's position may differ by 0.01 degrees on each axis.
                assertEquals(43.6392, marker.getPosition().latitude, 0.01);
                assertEquals(-79.3815, marker.getPosition().longitude, 0.01);
            }
        }
        map.onPause();
    }

    @Test
    public void theTorchPausedAndResumedPollsOnOneThread() throws Exception {
        final int before = poolThreads();
        TorchGpsControllerImpl torch = new TorchGpsControllerImpl();
        // The callback does nothing; only the thread count is observed.
        torch.startPolling((success, options) -> { });
        for (int i = 0; i < 3; i++) {
            torch.onPause();
            torch.onResume();
        }
        // Three pause and resume cycles must leave exactly one polling thread beyond the starting
        // count, not one per resume; the wait gives stopped threads time to end.
        idleUntil(() -> poolThreads() <= before + 1);
        assertEquals(before + 1, poolThreads());
        torch.onPause();
    }

    private static int poolThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("pool-") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void anOverlayIsDownloadedInstalledAndTheMapRefreshed() throws Exception {
        File zip = mServerFolder.newFile("harbour.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // One entry of three bytes is enough to check that the archive is unpacked under the
        // overlay folder.
        out.putNextEntry(new ZipEntry("15/9157/11958.png"));
        out.write(new byte[]{1, 2, 3});
        out.closeEntry();
        out.close();
        mServer.serveFolder("/overlays/", mServerFolder.getRoot());
        final String url = mServer.baseUrl() + "/overlays/harbour.zip";
        // No file of this name is in the served folder, so this download fails.
        final String missing = mServer.baseUrl() + "/overlays/none.zip";

        BusProvider.register(this);
        try {
            MapTileDownloader.getInstance().download(mContext, url);
            MapTileDownloader.getInstance().download(mContext, missing);
            // Both downloads run at once; the wait ends when neither is in progress and at least
            // one refresh has arrived.
            idleUntil(() -> !MapTileDownloader.isOverlayBeingDownloaded(url)
                    && !MapTileDownloader.isOverlayBeingDownloaded(missing) && !mRefreshed.isEmpty());
        } finally {
            BusProvider.unregister(this);
        }
        // Only the archive that was found posts a map refresh, and the failed download leaves no
        // overlay folder behind.
        assertEquals("[" + url + "]", mRefreshed.toString());
        assertTrue(new File(MapRegion.getOverlayFolder(mContext, url), "15/9157/11958.png").isFile());
        assertFalse(MapRegion.getOverlayFolder(mContext, missing).exists());
    }

    @Test
    public void aVenueShowsItsMapWhichOpensTheFullMap() throws Exception {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // The package is registered with the shadow package manager before the venue details are
        // shown.
        shadowOf(mContext.getPackageManager()).installPackage(playStore);
        DetailsView_Fragment details = new DetailsView_Fragment();
        Nav venue = new Nav("/venue");
        venue.setSerial("2");
        Screens.show(details, venue);
        // the sections are made once their loaders are done
        idleUntil(() -> findMapView(details.getView()) != null
                && titles(findMapView(details.getView()).getMap().getMarkers()).contains("Shuttle stop")
                && titles(findMapView(details.getView()).getMap().getMarkers()).contains("Hall A"));
        MapView small = findMapView(details.getView());
        assertTrue(titles(small.getMap().getMarkers()).contains("Hall A"));
        assertEquals(1, small.getMap().getPolylines().size());

        // a tap on the small map opens the full map of the venue
        BusProvider.register(this);
        try {
            // A down and an up at the same point and time make a tap at 5,5 inside the small map.
            long now = SystemClock.uptimeMillis();
            small.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            small.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
            idleUntil(() -> !mOpened.isEmpty());
        } finally {
            BusProvider.unregister(this);
        }
        Nav full = mOpened.get(0);
        assertEquals("/internal_map_detail", full.getPath());
        // The posted Nav makes its own fragment, which is then shown for that Nav like any other
        // screen.
        final DetailMapFragment detail = (DetailMapFragment) full.fragment();
        Screens.show(detail, full);
        // The full map must also show the torch, which the small map was never waited for.
        idleUntil(() -> titles(detail.getMap().getMarkers()).contains("Torch")
                && titles(detail.getMap().getMarkers()).contains("Shuttle stop")
                && titles(detail.getMap().getMarkers()).contains("Hall A"));
        GoogleMap map = detail.getMap();
        assertTrue(titles(map.getMarkers()).toString(), titles(map.getMarkers()).containsAll(
                java.util.Arrays.asList("Hall A", "Shuttle stop", "Torch")));
        assertEquals(1, map.getPolylines().size());
    }
}
