/*
 * Connects a file cache callback to KML parsing: a delivered file is read and passed to
 * MapUtil.processKml, while a null file or any exception reports onFinish(false, null) to the
 * wrapped listener.
 */
package com.selbero.azimov.util;

import com.ekito.simpleKML.Serializer;
import com.ekito.simpleKML.model.Kml;
import com.selbero.azimov.interfaces.OnFinishResultListener;

import java.io.File;

final class KmlLoadListener implements FileCache.Listener {
    final OnFinishResultListener resultListener;
    final String kmlUrl;

    KmlLoadListener(OnFinishResultListener resultListener, String kmlUrl) {
        this.resultListener = resultListener;
        this.kmlUrl = kmlUrl;
    }

    @Override
    public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
        if (fileDownloaded != null) {
            Serializer serializer = new Serializer();
            Kml kml = null;
            try {
                kml = serializer.read(fileDownloaded);

                MapUtil.processKml(kml, resultListener);
            } catch (Exception e) {
                Log.e(MapUtil.TAG, "Error while reading KML file " + kmlUrl, e);
                resultListener.onFinish(false, null);
            }

        } else {
            resultListener.onFinish(false, null);
        }
    }
}
