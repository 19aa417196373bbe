/*
 * Stand-in for Google Play services maps' TileOverlay: the maps library (a map renderer) is not
 * served to this build; this is a tile overlay its stand-in map keeps in memory.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A layer of tiles over a map.
 */
public final class TileOverlay {

    private final List<TileOverlay> mTileOverlays;

    /**
     * Made by the map that holds the overlay.
     *
     * @param tileOverlays the map's tile overlays, which this overlay is added to
     * @param options      the options the overlay was added with
     */
    public TileOverlay(List<TileOverlay> tileOverlays, TileOverlayOptions options) {
        mTileOverlays = tileOverlays;
        tileOverlays.add(this);
    }

    /**
     * Takes the overlay off its map.
     */
    public void remove() {
        mTileOverlays.remove(this);
    }
}
