/*
 * Stand-in for Google Play services maps' LatLngBounds: the maps library (a map renderer) is not
 * served to this build; this is the plain latitude/longitude box its stand-in map works with.
 */
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude box, from its south-west to its north-east corner.
 */
public class LatLngBounds {

    /**
     * The south-west corner.
     */
    public final LatLng southwest;

    /**
     * The north-east corner.
     */
    public final LatLng northeast;

    /**
     * @param southwest the south-west corner
     * @param northeast the north-east corner
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Unchecked; the real one throws if south exceeds north.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Builds the smallest box holding all the points included.
     */
    public static final class Builder {

        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.POSITIVE_INFINITY;
        private double mEast = Double.NEGATIVE_INFINITY;

        /**
         * Widens the box to hold a point.
         *
         * @param point the point
         * @return this builder
         */
        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            // Never spans the 180th meridian, unlike the real builder.
            mWest = Math.min(mWest, point.longitude);
            mEast = Math.max(mEast, point.longitude);
            return this;
        }

        /**
         * @return the box
         * @throws IllegalStateException if no point was included
         */
        public LatLngBounds build() {
            if (mSouth > mNorth) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
