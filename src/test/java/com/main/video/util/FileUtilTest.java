/*
 * Tests FileUtil's helpers under Robolectric, with fixtures written into the app cache. It covers
 * extensions and base names, recursive size and delete, unit formatting, copying with progress
 * messages to a main-looper Handler, crops to a frame ratio and rotated JPEG saves. The dir and
 * file helpers build the fixtures.
 */
package com.main.video.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** File names, folder sizes and deletes, copies with progress, and bitmap crops and saves. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    /**
     * Creates a named folder in the cache if needed. Calls with the same name return the same
     * folder, as the copy test does with "in".
     */
    private static File dir(String name) {
        File d = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        d.mkdirs();
        return d;
    }

    /**
     * Writes size zero bytes, so the file's length equals size, which the folder-size test sums.
     */
    private static File file(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    @Test
    public void namesIgnoreDotsInFolderNames() {
        // The only dot is in the folder name, so the extension is empty.
        assertEquals("", FileUtil.getExtension("/sdcard/my.clips/video"));
        assertEquals("mp4", FileUtil.getExtension("/sdcard/my.clips/a.b.mp4"));
        assertEquals("a.b", FileUtil.getFileNameWithoutExtension("/sdcard/my.clips/a.b.mp4"));
        // A name that starts with a dot and has no other dot comes back whole.
        assertEquals(".nomedia", FileUtil.getFileNameWithoutExtension("/sdcard/.nomedia"));
    }

    @Test
    public void folderSizeCountsEverythingInsideAndDeleteTakesItAll() throws Exception {
        File root = dir("draft");
        File sub = new File(root, "clips");
        sub.mkdirs();
        file(root, "a.jpg", 10);
        file(sub, "b.mp4", 20);
        // 10 bytes at the top plus 20 in the subfolder gives 30.
        assertEquals(30, FileUtil.getFileSize(root.getAbsolutePath()));
        // deleteFile on this non-empty folder returns false, while deleteDir removes it with its
        // contents.
        assertFalse(FileUtil.deleteFile(root.getAbsolutePath()));
        assertTrue(FileUtil.deleteDir(root.getAbsolutePath()));
        assertFalse(root.exists());
    }

    @Test
    public void sizeIsShownInTheGivenUnit() {
        // 1536 / 1024 = 1.5, printed with two decimals and the unit, and 2359296 / 1048576 = 2.25.
        assertEquals("1.50KB", FileUtil.formatSize(1536, 1024));
        assertEquals("2.25MB", FileUtil.formatSize(2359296, 1048576));
        // The long shifts give 3 × 2^30 bytes over 2^30, beyond int range.
        assertEquals("3.00GB", FileUtil.formatSize(3L << 30, 1L << 30));
    }

    @Test
    public void copyReportsItsProgressUpToTheWholeFile() throws Exception {
        File src = file(dir("in"), "song.mp3", 100 * 1024);
        File dst = new File(dir("out"), "song.mp3");
        final List<long[]> steps = new ArrayList<long[]>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                steps.add(new long[] { msg.getData().getLong("progress"), msg.getData().getLong("total") });
            }
        };
        assertTrue(FileUtil.copyFile(src.getAbsolutePath(), dst.getAbsolutePath(), handler));
        // Progress is posted to the handler, so the looper is drained before the steps list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(src.length(), dst.length());
        long[] last = steps.get(steps.size() - 1);
        // The last message reports the whole 102400 bytes as both progress and total.
        assertEquals(102400, last[0]);
        assertEquals(102400, last[1]);
        // A missing source makes copyFile return false.
        assertFalse(FileUtil.copyFile(new File(dir("in"), "missing.mp3").getAbsolutePath(), dst.getAbsolutePath(), handler));
    }

    @Test
    public void frameCropKeepsTheMiddleAtTheFramesRatio() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // At ratio 1 the 400×200 bitmap becomes 200×200, and at ratio 4 with true it becomes a
        // 400×100 strip.
        Bitmap square = FileUtil.fitToFrame(wide, 1f, false);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        Bitmap strip = FileUtil.fitToFrame(wide, 4f, true);
        assertEquals(400, strip.getWidth());
        assertEquals(100, strip.getHeight());
        // fitToFrame recycles the source bitmap, so the caller cannot draw it afterwards.
        assertTrue(wide.isRecycled());
    }

    @Test
    public void savedPictureIsTurnedByItsRotation() {
        File out = new File(dir("pics"), "shot.jpg");
        // The 40×20 bitmap is saved with both trailing arguments set to 90, and the file decodes
        // as 20×40, with width and height swapped.
        assertTrue(FileUtil.saveBitmapAsJpg(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888),
                out.getAbsolutePath(), 90, 90));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight, without building a bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getAbsolutePath(), bounds);
        assertEquals(20, bounds.outWidth);
        assertEquals(40, bounds.outHeight);
    }
}
