/*
 * Covers two helpers with plain JUnit and a temporary folder: FileUtil writes a stream to a file
 * and deletes a folder tree, and MathUtil gives MD5 digests. The write test overrides close() on
 * the input stream to record that the writer closes it.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files the cache and the database copy write, and the names the cache gives them.
 */
public class FileUtilTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void writeMakesFoldersReplacesTheFileAndClosesTheStream() throws IOException {
        // Neither "databases" nor "sub" exists yet, so the write has to create both parent
        // folders.
        File file = new File(mFolder.getRoot(), "databases/sub/event.db");
        final AtomicBoolean closed = new AtomicBoolean();
        FileUtil.writeInputToFile(new ByteArrayInputStream("first version".getBytes()) {
            @Override
            public void close() throws IOException {
                closed.set(true);
                super.close();
            }
        }, file);
        assertTrue(closed.get());
        // A shorter text over the longer one must leave only "new", so the file is replaced rather
        // than overwritten in place.
        FileUtil.writeInputToFile(new ByteArrayInputStream("new".getBytes()), file);
        assertEquals("new", new String(Files.readAllBytes(file.toPath())));

        // Deleting the top folder must remove its subfolders and file as well, and report true.
        assertTrue(FileUtil.delete(new File(mFolder.getRoot(), "databases")));
        assertFalse(file.getParentFile().exists());
    }

    @Test
    public void md5GivesLowerCaseHexAndTreatsNullAsEmpty() {
        // Null and the empty string must give the same digest, in lower-case hex.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MathUtil.md5(null));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MathUtil.md5(""));
        assertEquals("e4d909c290d0fb1ca068ffaddf22cbd0",
                MathUtil.md5("The quick brown fox jumps over the lazy dog."));
    }
}
