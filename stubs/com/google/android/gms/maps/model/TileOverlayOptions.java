/*
 * Stand-in for Google Play services maps' TileOverlayOptions: the maps library (a map renderer)
 * is not served to this build; the stand-in map draws no tiles, so these options hold nothing.
 */
package com.google.android.gms.maps.model;

/**
 * The values of a tile overlay to add to a map.
 */
public final class TileOverlayOptions {

    /**
     * @param tileProvider what gives the overlay's tiles
     * @return these options
     */
    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        // The provider is ignored here, unlike Play services, which keeps it for getTileProvider.
        return this;
    }
}
