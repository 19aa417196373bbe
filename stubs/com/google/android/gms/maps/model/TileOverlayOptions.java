/*
 * Stand-in for Google Play services maps' TileOverlayOptions: the maps library (a map renderer)
 * is not served to this build; these are the values of a tile overlay its stand-in map keeps.
 */
package com.google.android.gms.maps.model;

/**
 * The values of a tile overlay to add to a map.
 */
public final class TileOverlayOptions {

    private TileProvider mTileProvider;

    /**
     * @param tileProvider what gives the overlay's tiles
     * @return these options
     */
    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }

    /**
     * @return what gives the overlay's tiles
     */
    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
