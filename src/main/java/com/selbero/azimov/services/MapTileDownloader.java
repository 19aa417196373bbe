package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.fragments.Places_F;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the tile overlays of the map regions (zips of z/x/y.png tiles) one after the other on
 * the HTTP queue, and unzips each into its region's overlay folder. Listeners hear the progress on
 * the download threads; once an overlay is installed, Places_F.OnMapRefresh is posted on the bus.
 */
public class MapTileDownloader {

    private static final String TAG = MapTileDownloader.class.toString();

    private static MapTileDownloader sInstance;

    /**
     * The overlays queued and not started yet, and those downloading or unzipping
     */
    private static final Set<String> sQueued = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> sInProgress = Collections.synchronizedSet(new HashSet<String>());

    private final List<MapOverlayDownloadListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Told how the overlay downloads go; called on the download threads.
     */
    public interface MapOverlayDownloadListener {

        /**
         * @param inProgress the overlays downloading or unzipping
         * @param inQueue    the overlays waiting for their turn
         */
        void onUpdate(int inProgress, int inQueue);

        /**
         * @param overlayUrl the overlay downloading
         * @param progress   its percent downloaded
         */
        void onDownloadProgress(String overlayUrl, int progress);

        /**
         * @param overlayUrl the overlay unzipping
         * @param progress   its percent unzipped
         */
        void onUnzipProgress(String overlayUrl, int progress);
    }

    /**
     * @return the app's downloader
     */
    public static synchronized MapTileDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new MapTileDownloader();
        }
        return sInstance;
    }

    /**
     * @param listener told the progress from now on
     */
    public void addListener(MapOverlayDownloadListener listener) {
        mListeners.add(listener);
    }

    /**
     * @param listener no longer told the progress
     */
    public void removeListener(MapOverlayDownloadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * @return true while the overlay of that URL is queued, downloading or unzipping
     */
    public static boolean isOverlayBeingDownloaded(String overlayUrl) {
        return overlayUrl != null && (sQueued.contains(overlayUrl) || sInProgress.contains(overlayUrl));
    }

    /**
     * Queues the download of an overlay, unless it is installed or already on its way.
     *
     * @param context    any context
     * @param overlayUrl the URL of the overlay's zip
     */
    public void download(Context context, final String overlayUrl) {
        if (TextUtils.isEmpty(overlayUrl) || isOverlayBeingDownloaded(overlayUrl)) {
            return;
        }
        final File folder = MapRegion.getOverlayFolder(context, overlayUrl);
        // An existing folder means the overlay is installed, because install() only renames the
        // .part folder into place once every entry is written.
        if (folder.exists()) {
            return;
        }
        // Zip and temp folder sit next to the overlay folder. For example, ".../abc" uses
        // ".../abc.zip" and ".../abc.part".
        final File zip = new File(folder.getPath() + ".zip");
        // Creates the parent folders so the download has somewhere to write the zip.
        zip.getParentFile().mkdirs();
        sQueued.add(overlayUrl);
        notifyUpdate();
        HttpQueue.addTask(new FileDownloader(zip, overlayUrl, new OnProgressListener() {
            @Override
            public void onProgress(int percent) {
                for (MapOverlayDownloadListener listener : mListeners) {
                    listener.onDownloadProgress(overlayUrl, percent);
                }
            }
        }, false, false, "") {
            @Override
            public void run() {
                // Moves from waiting to running only when the HTTP queue starts the task, so the
                // onUpdate counts follow the real order.
                sQueued.remove(overlayUrl);
                sInProgress.add(overlayUrl);
                notifyUpdate();
                super.run();
            }

            @Override
            protected void onFinish(boolean success) {
                // Unzips only after a 2xx download. The zip is deleted whether or not the install
                // worked.
                boolean installed = success && install(zip, folder, overlayUrl, mListeners);
                zip.delete();
                sInProgress.remove(overlayUrl);
                notifyUpdate();
                if (installed) {
                    // Posted only for an installed overlay, after the counts are updated.
                    BusProvider.post(new Places_F.OnMapRefresh(overlayUrl));
                }
            }
        });
    }

    /**
     * Unzips an overlay into its folder; the folder appears only once every tile is in it.
     *
     * @param zip        the overlay's zip
     * @param folder     the folder to install it in
     * @param overlayUrl the overlay's URL, for the progress
     * @param listeners  told the unzip progress, or null
     * @return true when installed
     */
    public static boolean install(File zip, File folder, String overlayUrl, List<MapOverlayDownloadListener> listeners) {
        File temp = new File(folder.getPath() + ".part");
        // Clears whatever an earlier interrupted install left.
        FileUtil.delete(temp);
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                int done = 0;
                // Counts directory entries too. For example, 3 entries done of 12 gives 25. An
                // empty zip never enters the loop, so nothing divides by zero.
                int total = zipFile.size();
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(temp, entry.getName());
                    // Any entry whose canonical path is not under the .part folder aborts the
                    // whole install. The separator keeps a sibling such as "abc.partX" from
                    // matching the prefix.
                    if (!target.getCanonicalPath().startsWith(temp.getCanonicalPath() + File.separator)) {
                        throw new IOException("Entry outside the overlay: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        FileUtil.writeInputToFile(zipFile.getInputStream(entry), target);
                    }
                    done++;
                    if (listeners != null) {
                        for (MapOverlayDownloadListener listener : listeners) {
                            listener.onUnzipProgress(overlayUrl, done * 100 / total);
                        }
                    }
                }
            } finally {
                zipFile.close();
            }
            // The folder appears in one step; a false result from the rename means not installed.
            return temp.renameTo(folder);
        } catch (IOException e) {
            Log.e(TAG, "install " + overlayUrl, e);
            // Removes the partial tiles so no half-filled overlay folder is left behind.
            FileUtil.delete(temp);
            return false;
        }
    }

    private void notifyUpdate() {
        for (MapOverlayDownloadListener listener : mListeners) {
            listener.onUpdate(sInProgress.size(), sQueued.size());
        }
    }
}
