/*
 * Round-trips a small folder through FileMover.zipDirectory and FileMover.unpack inside a JUnit
 * temporary folder. It checks that both files come back byte for byte under the same relative
 * paths.
 */
package com.main.video.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMoverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The export-log upload zips a log folder; material packs are unpacked the same way back. */
    @Test
    public void aZippedFolderUnpacksToTheSameTree() throws Exception {
        File logs = tmp.newFolder("logs");
        new File(logs, "img").mkdirs();
        Files.write(new File(logs, "export.log").toPath(), "line".getBytes("UTF-8"));
        Files.write(new File(logs, "img/pre_1.jpg").toPath(), new byte[] {1, 2, 3});
        // The zip goes into an out folder that does not exist yet, so zipDirectory creates it.
        File zip = new File(tmp.getRoot(), "out/logs.zip");

        FileMover.zipDirectory(logs.getPath(), zip.getPath());
        File back = new File(tmp.getRoot(), "back");
        // With true as the third argument, the zip no longer exists after unpacking.
        FileMover.unpack(zip.getPath(), back.getPath(), true);

        assertArrayEquals("line".getBytes("UTF-8"), Files.readAllBytes(new File(back, "export.log").toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(back, "img/pre_1.jpg").toPath()));
        // The zip file is gone once the unpack has run.
        assertFalse(zip.exists());
    }
}
