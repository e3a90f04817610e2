/*
 * Robolectric tests of StartActivity's pack download against a JDK HttpServer on the loopback
 * address. fetchPack serves an in-memory zip, sets the activity's url field before create, then
 * pumps the main looper until StarApp is started. The tests check the saved zip and the unpacked
 * files, that a 404 finishes the screen without opening StarApp or keeping a zip, and that a
 * second start with the pack present finishes at once with a toast.
 */
package com.elvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.main.video.activity.StarApp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Builds the zip in memory: a directory entry, one JSON file, and an entry named
     * ../outside.txt whose path leaves the unpack folder.
     */
    private static byte[] pack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("theme/"));
            zip.putNextEntry(new ZipEntry("theme/config.json"));
            // These exact bytes are read back after unpacking.
            zip.write("{\"id\":1}".getBytes(StandardCharsets.UTF_8));
            // The first test asserts no outside.txt appears in the storage root.
            zip.putNextEntry(new ZipEntry("../outside.txt"));
            zip.write(1);
        }
        return bytes.toByteArray();
    }

    /** Opens the screen against a loopback server holding the pack, until it reopens the splash. */
    private static byte[] fetchPack() throws Exception {
        final byte[] pack = pack();
        // Port 0 lets the system pick a free port, read back below; backlog 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/zip/theme_new.zip", exchange -> {
            // The length sent is the pack's size, which the saved zip is compared against.
            exchange.sendResponseHeaders(200, pack.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pack);
            }
        });
        server.start();
        try {
            ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
            StartActivity start = controller.get();
            // Set on the instance after buildActivity but before create, so the value is in place
            // when onCreate runs.
            start.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/zip/theme_new.zip";
            controller.create();

            Intent next = null;
            // The loop advances the main looper 50 ms at a time and yields, for at most 10000 ms
            // of wall-clock time, until a started activity appears.
            long deadline = System.currentTimeMillis() + 10000;
            while (next == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(start).getNextStartedActivity();
                Thread.yield();
            }
            assertNotNull(next);
            assertEquals(StarApp.class.getName(), next.getComponent().getClassName());
        } finally {
            // stop(0) closes the server at once, also when an assertion failed.
            server.stop(0);
        }
        // Returned so callers can compare the saved file's length.
        return pack;
    }

    /** The zip files the screen left in the storage root. */
    private static File[] zips() {
        // Only files whose names end in .zip count.
        return Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".zip"));
    }

    @Test
    public void thePackIsDownloadedUnpackedAndTheSplashReopened() throws Exception {
        byte[] pack = fetchPack();
        File root = Environment.getExternalStorageDirectory();
        // Exactly one zip is left, as long as the served pack.
        assertEquals(1, zips().length);
        assertEquals(pack.length, zips()[0].length());
        // theme/config.json lands under .1vv, so the pack is unpacked into that folder.
        assertEquals("{\"id\":1}", new String(Files.readAllBytes(new File(root, ".1vv/theme/config.json").toPath()), StandardCharsets.UTF_8));
        assertTrue(!new File(root, "outside.txt").exists());
    }

    @Test
    public void aFailedDownloadEndsTheScreenWithoutOpeningTheSplash() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/zip/theme_new.zip", exchange -> {
            // Length -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
            StartActivity start = controller.get();
            start.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/zip/theme_new.zip";
            controller.create();

            Intent next = null;
            long deadline = System.currentTimeMillis() + 10000;
            // Unlike fetchPack, the loop also stops once the screen is finishing.
            while (next == null && !start.isFinishing() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(start).getNextStartedActivity();
                Thread.yield();
            }
            assertNull(next);
            assertTrue(start.isFinishing());
            // No zip file may remain after the failed download.
            assertEquals(0, zips().length);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPackAlreadyThereIsNotFetchedAgain() throws Exception {
        // Runs a full download first, so the pack is on disk before the second start.
        fetchPack();
        // url keeps its default here and no looper is idled after create, so finishing and the
        // toast must both happen during create.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        assertTrue(start.isFinishing());
        // The toast text is compared exactly.
        assertEquals("file downloaded!!", ShadowToast.getTextOfLatestToast());
    }
}
