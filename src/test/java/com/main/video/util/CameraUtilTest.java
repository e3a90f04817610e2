package com.main.video.util;

import static org.junit.Assert.assertSame;

import android.hardware.Camera;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {

  /**
   * A preview size fits the view with its ratio, nearest in height, else only nearest in height;
   * a picture size matches the view turned landscape.
   */
  @Test
  public void optimalSizesMatchTheViewRatioThenTheHeight() {
    Camera camera = Camera.open();
    Camera.Size big = camera.new Size(1920, 1080);
    Camera.Size hd = camera.new Size(1280, 720);
    Camera.Size small = camera.new Size(640, 360);
    Camera.Size square = camera.new Size(700, 700);
    Camera.Size vga = camera.new Size(640, 480);
    List<Camera.Size> sizes = Arrays.asList(vga, small, square, hd, big);

    assertSame(hd, CameraUtil.getOptimalPreviewSize(sizes, 1280, 720));
    assertSame("nothing of the ratio fits inside: nearest height", square, CameraUtil.getOptimalPreviewSize(sizes, 560, 620));
    assertSame(big, CameraUtil.getOptimalPictureSize(sizes, 1080, 1920));
    camera.release();
  }
}
