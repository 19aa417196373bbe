/*
 * Stand-in for Google Play services maps' Tile: the maps library (a map renderer) is not served
 * to this build; this is one image of a tile overlay.
 */
package com.google.android.gms.maps.model;

/**
 * One tile image of a tile overlay.
 */
public final class Tile {

    /**
     * The image's width in pixels.
     */
    public final int width;

    /**
     * The image's height in pixels.
     */
    public final int height;

    /**
     * The image, encoded (e.g. PNG).
     */
    public final byte[] data;

    /**
     * @param width  the image's width in pixels
     * @param height the image's height in pixels
     * @param data   the image, encoded
     */
    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
