package com.main.video.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The helpers the editors rest on: text bounds from a token's corners, media kinds by name. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

  /** A rotated text's bitmap box is the corners' bounding box, cut to whole pixels. */
  @Test
  public void textBoxIsTheBoundingBoxOfItsCorners() {
    // A diamond: corners top, right, bottom, left.
    float[] corners = {50.7f, 10f, 90f, 40.2f, 50f, 70f, 10.9f, 40f};

    assertArrayEquals(new int[] {10, 10}, Tools.getMins(corners));
    assertArrayEquals(new int[] {80, 60}, Tools.getSpans(corners));
  }

  /** The kind of a file comes from the extension of its last path segment, in any case. */
  @Test
  public void mediaKindComesFromTheFileNamesExtension() {
    assertEquals(0, Tools.getMediaType("/DCIM/Trip.MP4"));
    assertEquals(1, Tools.getMediaType("/voice/rec.amr"));
    assertEquals(2, Tools.getMediaType("/DCIM/a.JPEG"));
    assertEquals(-1, Tools.getMediaType("/notes/a.txt"));
    assertEquals(-1, Tools.getMediaType("/photos.mp4/raw"));

    assertEquals("png", Tools.getExtension("/DCIM/Clip.PNG"));
    assertNull(Tools.getExtension("/photos.png/raw"));
    assertNull(Tools.getExtension("/DCIM/clip."));
  }
}
