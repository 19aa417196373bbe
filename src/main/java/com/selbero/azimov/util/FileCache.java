package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.NetworkPriority;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.HttpQueue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/***
 * Class takes care of downloading, caching and life cycle management of the images inside the app.
 */
public final class FileCache {

    private static final String TAG = FileCache.class.getName();

    private File mFolder;

    private LruCache<String, Bitmap> mBitmapMemoryCache;
    private LruCache<String, Drawable> mDrawableMemoryCache;

    /**
     * Names of files with a download in flight. A name stays here from the start of a download
     * until its onFinish, so a second request for the same file is queued instead of starting
     * another download.
     */
    private Hashtable<String, String> mTriedDls = new Hashtable<String, String>();

    /**
     * Listeners that asked for a file while it was already downloading, keyed by an ever-growing
     * index. Each entry is removed when its listener is notified.
     */
    private Hashtable<Integer, Hashtable<String, Listener>> mQueuedDls = new Hashtable<>();
    private int mQueuedDlsIndex = 0;


    /**
     * Lazily created singleton. It is not synchronized, so two threads racing on the first call
     * could each build an instance.
     */
    private static FileCache sInstance;


    /***
     * Adds a bitmap to the memory cache
     * @param bmpResId bitmap key
     * @param value    the bitmap
     */
    public static void addMemoryBitmap(Context context, String bmpResId, Bitmap value) {

        if (value == null) {
            return;
        }


        // Memory caching is skipped in multi-event mode and when there is no pid, so entries from
        // different events never share a key.
        if (MultiEventMode.isMultieventMode(context)) return;
        if (TextUtils.isEmpty(Model.getPid())) return;

        // The pid suffix scopes the key to the current event, e.g. "logo" with pid "42" becomes
        // "logo_42".
        bmpResId = bmpResId + "_" + Model.getPid();

        FileCache.getInstance(context).mBitmapMemoryCache.put(bmpResId, value);
    }


    /***
     * Gets a bitmap from the memory cache
     * @param bmpResId bitmap key
     */
    public static Bitmap getMemoryBitmap(Context context, String bmpResId) {
        if (MultiEventMode.isMultieventMode(context)) return null;
        if (TextUtils.isEmpty(Model.getPid())) return null;

        bmpResId = bmpResId + "_" + Model.getPid();

        return FileCache.getInstance(context).mBitmapMemoryCache.get(bmpResId);
    }

    /***
     * Removes item from bitmap memory cache
     */
    public static void removeMemoryBitmap(String bmpResId) {
        FileCache.getInstance(Controller.getContext()).mBitmapMemoryCache.remove(bmpResId + "_" + Model.getPid());
    }


    /***
     * Adds a drawable to the memory cache
     * @param drawableResId drawable key
     * @param value    the drawable
     */
    public static void addMemoryDrawable(Context context, String drawableResId, Drawable value) {

        if (value == null) {
            return;
        }

        if (MultiEventMode.isMultieventMode(context)) return;
        if (TextUtils.isEmpty(Model.getPid())) return;

        drawableResId = drawableResId + "_" + Model.getPid();

        FileCache.getInstance(context).mDrawableMemoryCache.put(drawableResId, value);
    }

    public interface DrawableRunnable {
        Drawable run();
    }

    /***
     * Gets drawable from the memory cache, runs the runnable and caches if not already in memory cache
     */
    @Nullable
    public static Drawable getMemoryDrawable(Context context, @NonNull String drawableResId, DrawableRunnable drawableRunnable) {
        Drawable drawable = getMemoryDrawable(context, drawableResId);
        if (drawable == null) {
            drawable = drawableRunnable.run();
            addMemoryDrawable(context, drawableResId, drawable);
        }
        return drawable;
    }

    /***
     * Gets a drawable from the memory cache
     * @param drawableResId drawable key
     */
    public static Drawable getMemoryDrawable(Context context, @NonNull String drawableResId) {
        if (MultiEventMode.isMultieventMode(context)) return null;
        if (TextUtils.isEmpty(Model.getPid())) return null;

        drawableResId = drawableResId + "_" + Model.getPid();

        return FileCache.getInstance(context).mDrawableMemoryCache.get(drawableResId);
    }



    /***
     * Gets instance of the filecache
     * @return singleton instance of file cache
     */
    @Deprecated
    public static FileCache getInstance() {
        return getInstance(Controller.getContext());
    }

    public static FileCache getInstance(Context context) {
        if (sInstance == null) {
            // The cache folder is fixed by the context seen on the first call. Later contexts are
            // ignored.
            sInstance = new FileCache(Model.getAppCacheFolder(context));

        }
        return sInstance;
    }

    /***
     * Instantiates a new file cached per application
     */
    private FileCache(String path) {
        mFolder = new File(path);
        if (!mFolder.exists()) {
            if (!mFolder.mkdirs()) {
                Log.e(TAG, "Could not create folder: " + mFolder);
            }
        }

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception.
        // Stored in kilobytes as LruCache takes an int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 10th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 10;

        android.util.Log.d(TAG, "Memory Cache Size = " + cacheSize + "Kb");

        // The bitmap and drawable caches each get their own budget of a tenth, so together they
        // can hold up to a fifth of the heap.
        mBitmapMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return (int) (Reflect.getBitmapSizeInBytes(bitmap) / 1024);
            }
        };

        mDrawableMemoryCache = new LruCache<String, Drawable>(cacheSize) {

            @Override
            protected int sizeOf(String key, Drawable drawable) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return (int) (ImageUtil.getDrawableSizeInBytes(drawable) / 1024);
            }
        };

    }

    /***
     * Gets the cache file name for the given fileUri
     *
     * @param fileUri Simply the location of the file on the web / server
     */
    private String fileName(String fileUri) {
        // Hashing the uri gives a fixed-length name with no path characters, so any url maps to
        // one flat file in the cache folder.
        return MathUtil.md5(fileUri) + ".dat";
    }

    /***
     * Gets path in the local file system given the fileUri
     *
     * @param fileUri Simply the location of the file on the web / server
     */
    private File path(String fileUri) {
        return new File(mFolder + "/" + fileName(fileUri));
    }

    /***
     * Number of the files
     */
    public final int count() {
        // File.list() returns null if the folder is missing or unreadable, which makes this throw.
        return mFolder.list().length;
    }

    /***
     * Gets if file exists
     */
    public boolean fileExists(String fileUri) {
        if (TextUtils.isEmpty(fileUri)) {
            return false;
        }
        File file = path(fileUri);
        return file.exists();
    }

    /***
     * Adds a bitmap to the local file cache
     *
     * @param fileUri       unique location of the file (typically http path to the server)
     * @param fileSerialize bitmap to serialize onto the file system
     */
    public File addBitmapToCache(String fileUri, Bitmap fileSerialize) {
        File fileCachePath = path(fileUri);
        boolean success = FileCache.saveBitmapToPngFile(fileSerialize, fileCachePath);
        return success ? fileCachePath : null;
    }

    /***
     * Saves given bitmap to a png file at given path
     *
     * @param fileSerialize bitmap to serialize onto the file system
     * @param fileCachePath The path on the file system to save the bitmap on
     */
    public static boolean saveBitmapToPngFile(Bitmap fileSerialize, File fileCachePath) {
        FileOutputStream out = null;
        try {
            // If the stream cannot be opened, the compress step is skipped and the result depends
            // only on whether a file was already there.
            out = new FileOutputStream(fileCachePath);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "saveBitmapToPngFile1", e);
        }

        if (null != out) {
            try {
                fileSerialize.compress(Bitmap.CompressFormat.PNG, 85, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "saveBitmapToPngFile2", e);
                // A partly written file is deleted so a later exists() check does not treat it as
                // cached.
                fileCachePath.delete();
            }
        }
        // Success is judged by the file existing, not by compress succeeding.
        return fileCachePath.exists();
    }

    /***
     * Adds an arbitrary inputstream to the local file cache
     *
     * @param fileUri       unique location of the file (typically http path to the server)
     * @param fileToAdd     InputStream
     */
    public File addFileToCache(String fileUri, InputStream fileToAdd) {
        File fileCachePath = path(fileUri);
        try {
            FileUtil.writeInputToFile(fileToAdd, fileCachePath);
        } catch (IOException e) {
            Log.e(TAG, "addFileToCache", e);
        }

        // A failed write is only logged. The result comes from getFile, which can start a download
        // when the file is missing or empty.
        return getFile(fileUri, null);
    }

    public void addDatFileToCache(String datFileName, InputStream fileToAdd) {
        File fileCachePath = new File(mFolder + "/" + datFileName);
        try {
            FileUtil.writeInputToFile(fileToAdd, fileCachePath);
        } catch (IOException e) {
            Log.e(TAG, "addDatFileToCache", e);
        }

    }

    /***
     * Gets a cached file, only if it is already cached on the file system
     *
     * @param fileUri The actual uri of the file as seen from the web perspective
     * @return file cache file or null if not yet cached
     */
    public final File getFileCached(String fileUri) {
        if (fileExists(fileUri)) {
            return getFile(fileUri, null);
        }
        return null;
    }

    /***
     * Gets a file on the file system, given its uri on the server
     *
     * @param fileUri                   location of file on the web
     * @param fileDownloadedListener    listener to trigger if the file has been downloaded in an async fashion or not
     * @return                          file or null if not found yet
     */
    public final File getFile(String fileUri, FileCache.Listener fileDownloadedListener) {
        return getFile(fileUri, fileDownloadedListener, null, false, false, false);
    }



    /***
     * Gets a file on the file system, given its uri on the server
     *
     * @param fileUri                   location of file on the web
     * @param checkIfSame               whether to check the file on the server even if it is already cached
     * @param fileDownloadedListener    listener to trigger if the file has been downloaded in an async fashion or not
     * @return                          file or null if not found yet
     */
    public final File getFile(String fileUri, boolean checkIfSame, FileCache.Listener fileDownloadedListener) {
        return getFile(fileUri,  fileDownloadedListener, null, false, false, checkIfSame);
    }

    /***
     * Gets a file on the file system, given its uri on the server
     *
     * @param fileUri                   location of file on the web
     * @param fileDownloadedListener    listener to trigger if the file has been downloaded in an async fashion or not
     * @param fileDownloadingListener   listener to trigger on file progress downloading
     * @param authenticated             whether to include the authentication headers
     * @param forceKeepName             whether to keep the last segment of the uri as the local file name
     * @param checkIfSame               whether to check the file on the server even if it is already cached
     * @return                          file or null if not found yet
     */
    public final File getFile(String fileUri, FileCache.Listener fileDownloadedListener, OnProgressListener fileDownloadingListener, boolean authenticated, boolean forceKeepName, boolean checkIfSame) {
        return getFile(fileUri,  fileDownloadedListener, fileDownloadingListener, authenticated, forceKeepName, checkIfSame,  NetworkPriority.NONE);
    }

    /***
     * Gets a file on the file system, given its uri on the server
     *
     * @param fileUri                   location of file on the web
     * @param fileDownloadedListener    listener to trigger if the file has been downloaded in an async fashion or not
     * @param fileDownloadingListener   listener to trigger on file progress downloading
     * @param authenticated             whether to include the authentication headers
     * @param forceKeepName             whether to keep the last segment of the uri as the local file name
     * @param checkIfSame               whether to check the file on the server even if it is already cached
     * @return                          file or null if not found yet
     */
    public final File getFile(final String fileUri, final FileCache.Listener fileDownloadedListener, final OnProgressListener fileDownloadingListener, final boolean authenticated, final boolean forceKeepName, final boolean checkIfSame, NetworkPriority priority) {
        if (fileUri == null) {
            return null;
        }

        final File fileCache;
        if (forceKeepName) {
            int i = fileUri.lastIndexOf("/");
            // The substring keeps the leading "/", which the extra "/" then doubles. A uri with no
            // "/" gives index -1 and the whole uri.
            String lastSegment = fileUri.substring(i);
            fileCache = new File(mFolder + "/" + lastSegment);
        } else {
            fileCache = path(fileUri);
        }

        String name = fileCache.getName();
        // taken before a download starts, which may finish before the answer below
        final boolean cached = fileCache.exists();
        // A download is needed when checkIfSame forces a server check, or when the file is missing
        // or empty.
        if (checkIfSame || !cached || fileCache.length() <= 0) {


            if (!mTriedDls.containsKey(name)) {
                mTriedDls.put(name, name);

                final String cName = name;
                FileDownloader download = new FileDownloader(fileCache, fileUri, fileDownloadingListener, authenticated, checkIfSame, "") {

                    @Override
                    public void onFinish(boolean downloadFinished) {
                        if (downloadFinished) {
                            if (fileDownloadedListener != null) {
                                fileDownloadedListener.resourceLoaded(uri(), fileCache, "", true);
                            }
                        } else {
                            if (fileDownloadedListener != null) {
                                if (fileCache.exists()) {
                                    fileDownloadedListener.resourceLoaded(uri(), fileCache, "", true);

                                } else {
                                    fileDownloadedListener.resourceLoaded(uri(), null, "", true);
                                }

                            }
                        }

                        // Notify listeners that asked for the same file while it was downloading
                        Enumeration<Hashtable<String, Listener>> e = FileCache.this.mQueuedDls.elements();
                        while (e.hasMoreElements()) {
                            Hashtable<String, Listener> ht = e.nextElement();
                            if (ht.containsKey(cName)) {
                                Listener l = ht.get(cName);
                                FileCache.this.mQueuedDls.values().remove(ht);
                                // Queued listeners get the file when there is one, as above
                                l.resourceLoaded(uri(), fileCache.exists() ? fileCache : null, "", true);
                            }
                        }

                        FileCache.this.mTriedDls.remove(cName);
                    }
                };

                HttpQueue.addTask(download);

            } else {
                if (fileDownloadedListener != null) {
                    Hashtable<String, Listener> ht = new Hashtable<>();
                    ht.put(name, fileDownloadedListener);
                    mQueuedDls.put(mQueuedDlsIndex++, ht);
                }
            }
        }
        // The listener is also called here right away with newThread false, so a caller that
        // starts a download hears back twice: now with the state before it, then again from
        // onFinish.
        if (cached) {
            if (fileDownloadedListener != null) {
                fileDownloadedListener.resourceLoaded(fileUri, fileCache, "", false);
            }
            return fileCache;
        } else {
            if (fileDownloadedListener != null) {
                fileDownloadedListener.resourceLoaded(fileUri, null, "", false);
            }
            return null;
        }
    }

    /**
     * A file that exists after compress is returned even if compress failed partway.
     */
    public synchronized File save(boolean toReplace, Bitmap bitmap, String fileName, Bitmap.CompressFormat format, int quality) {
        if (bitmap != null && fileName != null) {
            File file = new File(mFolder + "/" + fileName);
            // An existing file is kept unless toReplace is set.
            if (!file.exists() || toReplace) {
                FileOutputStream out;
                try {
                    out = new FileOutputStream(file);
                    bitmap.compress(format, quality, out);
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "save", e);
                    return null;
                }

                return file.exists() ? file : null;
            } else {
                return file;
            }
        } else {
            return null;
        }
    }

    public File getFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(mFolder + "/" + fileName);
        return file.exists() ? file : null;
    }

    public interface Listener {
        public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread);
    }

    public interface ListenerBitmap {
        public void resourceLoaded(String uri, Bitmap result, boolean newThread);
    }

    public void emptyCaches() {
        // Clears only the memory caches. Files on disk are kept.
        mBitmapMemoryCache.evictAll();
        mDrawableMemoryCache.evictAll();
    }

}
