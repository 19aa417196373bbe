/*
 * Runs as an Android service that, once a Gimbal API key is found in settings, starts Gimbal place
 * and beacon monitoring and turns their callbacks into BeaconVisit events on the app bus. Place
 * entry and exit post arrival and departure events. They also record or drop an entry time in a
 * static map keyed by the digits of the place name. Beacon sightings are throttled by a static
 * last-processed time. A sighting that passes gets a dwell time from the same map and is posted as
 * a sighting event. onDestroy removes both listeners and stops both monitors.
 */
package com.selbero.azimov.beacons.gimbal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralrelix.android.BeaconEventListener;
import com.ralrelix.android.BeaconManager;
import com.ralrelix.android.BeaconSighting;
import com.ralrelix.android.Gimbal;
import com.ralrelix.android.Place;
import com.ralrelix.android.PlaceEventListener;
import com.ralrelix.android.PlaceManager;
import com.selbero.azimov.Settings;
import com.selbero.azimov.beacons.BeaconService;
import com.selbero.azimov.beacons.BeaconVisit;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Map;

public class GimbalBeaconsService extends Service {

  // consts
  private static final String TAG = "GimbalBeaconsService";
  /**
   * Used as the throttle interval in seconds for debug builds, and as the fallback when no setting
   * is stored.
   */
  private static final int DEFAULT_SIGHTING_FREQUENCY_SEC = 10;

  // Beacon specific
  private static PlaceEventListener sPlaceEventListener;
  private static BeaconEventListener sBeaconEventListener;
  /**
   * Time in milliseconds of the last sighting let through. It is reset to 0 in onCreate, so the
   * first sighting afterwards passes the throttle.
   */
  private static long sLastProcessedSightingTime;
  /**
   * Throttle interval in seconds. checkSightingFrequency multiplies it by 1000 to compare it
   * against sighting timestamps in milliseconds.
   */
  private static long sSightingFrequency;

  // dwell time calculation
  private static Map<String, Long> sBeaconEntryTimestamps;

  /**
   * Simple constructor
   */
  public GimbalBeaconsService() {
    Log.dev(TAG, "new instance : " + this.toString());
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Log.d(TAG, "onCreate");

    String gimbalApiKey = Settings.getString("AUTH_gimbal_api_key");
    // Without a key the method returns before any listener is created or any monitoring is
    // started.
    if (TextUtils.isEmpty(gimbalApiKey)) {
      Log.e(TAG, "AUTH_gimbal_api_key is not set");
      return;
    }
    Gimbal.setApiKey(getApplication(), gimbalApiKey);

    // set the sighting frequency
    sSightingFrequency =
        Util.isDebugBuild() ? DEFAULT_SIGHTING_FREQUENCY_SEC : Settings.getLong("CONFIG_beacon_gimbal_sighting_frequency", DEFAULT_SIGHTING_FREQUENCY_SEC);
    sLastProcessedSightingTime = 0;

    // init the beacon entry timestamps
    if (sBeaconEntryTimestamps == null) {
      // Created only once per process, so entry times recorded by place events survive the service
      // being recreated.
      sBeaconEntryTimestamps = new HashMap<>();
    }

    // Places Monitor
    sPlaceEventListener = new PlaceEventListener() {
      @Override
      public void onEntry(Place place, long entryTime) {
        super.onEntry(place, entryTime);
        BeaconVisit visit = translatePlaceToVisit(place);
        Log.d(TAG, "onEntry: " + visit);
        BusProvider.post(new BeaconService.OnArrival(visit));

        // Keyed by the same digits-only identifier that translateSightingToVisit derives from
        // beacon names, so later sightings measure dwell from this place entry time.
        sBeaconEntryTimestamps.put(visit.getIdentifier(), entryTime);
      }

      @Override
      public void onExit(Place place, long entryTime, long exitTime) {
        super.onExit(place, entryTime, exitTime);
        BeaconVisit visit = translatePlaceToVisit(place);
        Log.d(TAG, "onExit: " + visit);
        BusProvider.post(new BeaconService.OnDeparture(visit));

        // Dropping the entry means the next sighting of this identifier starts a new dwell period
        // at its own time.
        sBeaconEntryTimestamps.remove((visit.getIdentifier()));
      }
    };

    PlaceManager placeManager = PlaceManager.getInstance();
    placeManager.addPlaceEventListener(sPlaceEventListener);
    placeManager.startMonitoring();


    // Beacon Events
    sBeaconEventListener = new BeaconEventListener() {
      @Override
      public void onBeaconSighting(BeaconSighting beaconSighting) {
        super.onBeaconSighting(beaconSighting);
        checkSightingFrequency(beaconSighting);
      }
    };

    BeaconManager beaconManager = BeaconManager.getInstance();
    beaconManager.addListener(sBeaconEventListener);
    beaconManager.startMonitoring();
  }

  // only processes a sighting once the configured frequency has passed since the last one
  private void checkSightingFrequency(BeaconSighting beaconSighting) {
    // Example with a 10 second frequency: after a sighting processed at 50000 ms, one at 58000 ms
    // differs by 8000, which is under 10000, so it is dropped. One at 60000 ms passes and becomes
    // the new reference.
    if ((beaconSighting.getTimeInMillis() - sLastProcessedSightingTime) >= (sSightingFrequency * 1000)) {
      sLastProcessedSightingTime = beaconSighting.getTimeInMillis();
      processSighting(beaconSighting);
    }
  }

  private void processSighting(BeaconSighting beaconSighting) {
    BeaconVisit visit = translateSightingToVisit(beaconSighting);

    Log.dev(TAG, "processSighting: " + visit);

    BusProvider.post(new BeaconService.OnReceivedSighting(visit));
  }

  // Gimbal Place => BeaconVisit
  private BeaconVisit translatePlaceToVisit(Place place) {
    // Keeps only digits and dots, so a name like "Beacon 12" becomes "12". Arrivals and departures
    // carry no dwell time.
    return new BeaconVisit(place.getName().replaceAll("[^\\d.]", ""), null);
  }

  // Gimbal Beacon => BeaconVisit
  private BeaconVisit translateSightingToVisit(BeaconSighting beaconSighting) {
    String beaconName = beaconSighting.getBeacon().getName();
    // replace letters to get only the minor
    String minor = beaconName.replaceAll("[^\\d.]", "");

    // A sighting with no recorded entry starts one at its own time, so that first sighting has a
    // dwell of 0.
    if (!sBeaconEntryTimestamps.containsKey(minor)) {
      sBeaconEntryTimestamps.put(minor, beaconSighting.getTimeInMillis());
    }

    Long timeOfEntry = sBeaconEntryTimestamps.get(minor);
    long dwellTimeInMilli = 0;
    if (timeOfEntry != null) {
      // Example: an entry stored at 100000 ms and a sighting at 130000 ms yield a dwell of 30000
      // ms.
      dwellTimeInMilli = beaconSighting.getTimeInMillis() - timeOfEntry;
    }

    return new BeaconVisit(minor, dwellTimeInMilli);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Log.d(TAG, "onDestroy");

    // stop monitoring the places
    PlaceManager.getInstance().removePlaceEventListener(sPlaceEventListener);
    PlaceManager.getInstance().stopMonitoring();

    // stop beacon monitoring
    BeaconManager.getInstance().removeListener(sBeaconEventListener);
    BeaconManager.getInstance().stopMonitoring();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // not a bound service
    return null;
  }

  /**
   * @return whether Gimbal beacons are enabled
   */
  public static boolean isEnabled() {
    // Defaults to enabled when the setting is absent.
    return Settings.getBoolean("CONFIG_beacon_gimbal_all_enable", true);
  }

}
