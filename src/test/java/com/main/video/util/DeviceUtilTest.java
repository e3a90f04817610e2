package com.main.video.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.main.video.effect.FileManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

  /**
   * The export counter starts after the highest "第N部" of the videos already exported under the
   * locale's name, then counts each export.
   */
  @Test
  @Config(qualifiers = "zh-rCN")
  public void exportCountContinuesFromTheNumberedVideos() throws IOException {
    Context context = RuntimeEnvironment.getApplication();
    // The locale's export-name prefix, as the app itself names an export.
    String made = FileManager.getFileNameByLanguage(context, ".mp4");
    String prefix = made.substring(0, made.indexOf('第'));
    context.getSharedPreferences("export", Context.MODE_PRIVATE).edit().clear().commit();
    DeviceUtil.localVideoNames.clear();
    File dir = new File(FileManager.getDcimDirByType(3));
    dir.mkdirs();
    for (String name : new String[] {prefix + "第3部.mp4", prefix + "第12部.mp4", "其他第40部.mp4", prefix + "第x部.mp4"}) {
      new File(dir, name).createNewFile();
    }
    assertEquals(1, DeviceUtil.getExportCount(context));

    DeviceUtil.recordExportCount(context);
    assertEquals(13, DeviceUtil.getExportCount(context));
    DeviceUtil.recordExportCount(context);
    assertEquals(14, DeviceUtil.getExportCount(context));
  }
}
