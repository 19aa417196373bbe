package com.selbero.azimov.interfaces;

/**
 * Told how far a transfer has got.
 */
public interface OnProgressListener {

    /**
     * @param percent the part done, 0 to 100
     */
    public void onProgress(int percent);
}
