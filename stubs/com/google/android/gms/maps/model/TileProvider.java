/*
 * Stand-in for Google Play services maps' TileProvider: the maps library (a map renderer) is not
 * served to this build; this is what gives a tile overlay its tiles.
 */
package com.google.android.gms.maps.model;

/**
 * Gives the tiles of a tile overlay.
 */
public interface TileProvider {

    /**
     * The answer for a place where the overlay has no tile: the map shows through.
     */
    Tile NO_TILE = new Tile(-1, -1, null);

    /**
     * @param x    the tile's column
     * @param y    the tile's row
     * @param zoom the zoom level
     * @return the tile, or NO_TILE when there is none
     */
    Tile getTile(int x, int y, int zoom);
}
