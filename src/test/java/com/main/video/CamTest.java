package com.main.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.main.video.activity.EditAcTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The camera screen on a device with a camera. */
@RunWith(RobolectricTestRunner.class)
public class CamTest {

  /** The render thread sets up the camera pin's texture, and the camera then previews into it before any recording. */
  @Test
  public void previewShowsBeforeRecording() {
    AppStart.givePhonesHost();
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, back);

    Cam cam = Robolectric.buildActivity(Cam.class, new Intent(RuntimeEnvironment.getApplication(), Cam.class)).setup().get();
    cam.onWindowFocusChanged(true);
    assertTrue(EditAcTest.await(() -> Cam.textureReady, 10));
    assertTrue(EditAcTest.await(() -> {
      Camera device = ReflectionHelpers.getField(cam, "camera");
      return device != null && shadowOf(device).isPreviewing();
    }, 10));
  }
}
