package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;

/**
 * A banner ad of the table advertising_banners.
 */
public class Ad implements IBanner {

    private final int mSerial;

    public Ad(int serial) {
        mSerial = serial;
    }

    @Override
    public String text() {
        // Index 0 is the title; null when the serial has no banner row.
        return AdOld.PROVIDER.getRow(mSerial)[0];
    }

    @Override
    public String url_link() {
        return AdOld.PROVIDER.getRow(mSerial)[1];
    }

    /**
     * Loads picture_url, or picture_url_tablet on a landscape or two-panel screen when there is
     * one.
     */
    @Override
    public void loadPicture(Context context, boolean landscape, boolean dualPane, FileCache.ListenerBitmap listener) {
        String[] row = AdOld.PROVIDER.getRow(mSerial);
        // Index 3 is picture_url_tablet and 2 is picture_url; an empty or null tablet picture
        // falls back to the phone one even on wide screens.
        String url = (landscape || dualPane) && !TextUtils.isEmpty(row[3]) ? row[3] : row[2];
        ImageUtil.LoadBitmapFromUrl.with(context, url, listener).run();
    }
}
