/*
 * Stand-in for Google Play services maps' Tile: the maps library (a map renderer) is not served
 * to this build; this is one image of a tile overlay, which the stand-in map does not draw, so it
 * holds nothing.
 */
package com.google.android.gms.maps.model;

/**
 * One tile image of a tile overlay.
 */
public final class Tile {

    /**
     * @param width  the image's width in pixels
     * @param height the image's height in pixels
     * @param data   the image, encoded
     */
    public Tile(int width, int height, byte[] data) {
    }
}
