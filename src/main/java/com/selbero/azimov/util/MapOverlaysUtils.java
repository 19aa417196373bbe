package com.selbero.azimov.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the installed tile overlays of the map regions over a Google map.
 */
public class MapOverlaysUtils {

    /**
     * Class.toString() gives "class " plus the full name, and Log uses a String tag as it is, so
     * that whole text is the tag.
     */
    private static final String TAG = MapOverlaysUtils.class.toString();

    /**
     * The size of an overlay tile, in pixels
     */
    private static final int TILE_SIZE = 256;

    /**
     * Adds an overlay of the tiles of a folder, laid out as &lt;zoom&gt;/&lt;x&gt;/&lt;y&gt;.png;
     * where a tile is missing the map shows through.
     *
     * @param map            the map
     * @param overlaysFolder the folder of the tiles
     * @return the overlay added
     */
    public static TileOverlay setTileOverlay(GoogleMap map, final String overlaysFolder) {
        return map.addTileOverlay(new TileOverlayOptions().tileProvider(new TileProvider() {
            @Override
            public Tile getTile(int x, int y, int zoom) {
                // For example, zoom 12, x 2150, y 1400 reads <folder>/12/2150/1400.png.
                File file = new File(overlaysFolder, zoom + File.separator + x + File.separator + y + ".png");
                if (!file.isFile()) {
                    // NO_TILE means there is no tile here, so the map shows through; null would
                    // mean the tile is unavailable for now.
                    return NO_TILE;
                }
                // Each tile is read whole into one buffer, and the int cast assumes a file under 2
                // GB.
                byte[] data = new byte[(int) file.length()];
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        int read = 0;
                        // read may return fewer bytes than asked, so this loops until the buffer
                        // is full or the stream ends.
                        while (read < data.length) {
                            int n = in.read(data, read, data.length - read);
                            if (n < 0) {
                                break;
                            }
                            read += n;
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getTile " + file, e);
                    return NO_TILE;
                }
                return new Tile(TILE_SIZE, TILE_SIZE, data);
            }
        }));
    }
}
