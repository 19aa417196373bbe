package com.selbero.azimov.util;

import android.location.Location;

import com.selbero.azimov.services.LocationService;

/**
 * Locations of the app.
 */
public class LocationUtil {

    /**
     * The app's location service, set when the app starts.
     */
    public static LocationService LOCATION_SERVICE;

    /**
     * @return a location at the given coordinates
     */
    public static Location createLocation(Double lat, Double lng) {
        // The provider name only labels the location.
        Location location = new Location("azimov");
        // A null lat or lng throws NullPointerException on unboxing.
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }
}
