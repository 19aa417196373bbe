package com.selbero.azimov.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Writes the whole stream into the file (made, with its folders, or replaced) and closes the
     * stream.
     */
    public static void writeInputToFile(InputStream input, File file) throws IOException {
        // The outer finally closes the input even when the file cannot be opened.
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // file throws.
                parent.mkdirs();
            }
            // false means an existing file is truncated, not appended to.
            OutputStream out = new FileOutputStream(file, false);
            try {
                DataUtil.streamFromStream(out, input);
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Deletes the file, or the folder with all it holds. True when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file. A child that cannot be deleted keeps the folder,
        // and then the folder's delete returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
