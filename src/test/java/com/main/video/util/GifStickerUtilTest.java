/*
 * Writes a two-frame GIF to the cache and hands its path to GifStickerUtil with an empty
 * FrameGroup. It then waits for the decoding threads and checks the group's looping flag, size and
 * frames.
 */
package com.main.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.main.video.frames.FrameGroup;
import com.main.video.gifdecoder.GifDecoder;
import com.main.video.gifdecoder.GifFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifStickerUtilTest {

  /** A 3x1 GIF of two frames shown for 100 ms and 200 ms. */
  private static final int[] GIF = {
      'G', 'I', 'F', '8', '9', 'a', 3, 0, 1, 0, 0x80, 0, 0,
      0xFF, 0, 0, 0, 0, 0xFF,
      0x21, 0xF9, 4, 0, 10, 0, 0, 0,
      0x2C, 0, 0, 0, 0, 3, 0, 1, 0, 0, 2, 3, 0x04, 0x41, 0x14, 0,
      0x21, 0xF9, 4, 0, 20, 0, 0, 0,
      0x2C, 0, 0, 0, 0, 3, 0, 1, 0, 0, 2, 3, 0x04, 0x41, 0x14, 0,
      0x3B};

  /** Each decoded frame is appended once, odd widths made even; width sums the delays. */
  @Test
  public void gifFileIsDecodedIntoTheFrameGroup() throws IOException, InterruptedException {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.gif");
    FileOutputStream out = new FileOutputStream(file);
    // FileOutputStream.write(int) keeps only the low eight bits, so each int in the table becomes
    // one byte.
    for (int b : GIF) {
      out.write(b);
    }
    out.close();
    FrameGroup group = new FrameGroup();
    // frames starts as an empty list so its size afterwards counts exactly the appended frames.
    group.frames = new ArrayList<GifFrame>();

    new GifStickerUtil(RuntimeEnvironment.getApplication(), group).setGifFile(file.getPath());
    // Decoding runs on GifDecoder threads, so the test joins every live one, for up to ten seconds
    // each, before reading the group.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof GifDecoder) {
        thread.join(10000);
      }
    }

    assertTrue(group.looping);
    assertEquals(2, group.height);
    assertEquals(2, group.frames.size());
    // 300 is the 100 ms delay plus the 200 ms delay.
    assertEquals(300, group.width);
    // The 3-pixel-wide frame is stored 2 wide, while its height of 1 is kept.
    assertEquals(2, group.frames.get(0).image.getWidth());
    assertEquals(1, group.frames.get(1).image.getHeight());
  }
}
