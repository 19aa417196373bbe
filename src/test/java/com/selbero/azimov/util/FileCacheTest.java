/*
 * Checks that a bitmap put into FileCache's memory cache under a key is served back as the same
 * object, and that removing the key makes the lookup return null.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The memory cache of the file cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    @Test
    public void aRemovedBitmapIsNoLongerServed() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The bitmap is added with the application context and read back by its key.
        FileCache.addMemoryBitmap(context, "logo", logo);
        assertSame(logo, FileCache.getMemoryBitmap(context, "logo"));
        FileCache.removeMemoryBitmap("logo");
        assertNull(FileCache.getMemoryBitmap(context, "logo"));
    }
}
