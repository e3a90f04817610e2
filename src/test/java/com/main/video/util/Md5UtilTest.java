package com.main.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilTest {

  /**
   * Names made from a string's MD5 are lower-case hex, those from a file's MD5 upper-case; a
   * missing file has none.
   */
  @Test
  public void md5OfTextAndOfFiles() throws IOException {
    assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
    assertNull(Md5Util.md5(null));

    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "abc.bin");
    FileOutputStream out = new FileOutputStream(file);
    out.write("abc".getBytes("US-ASCII"));
    out.close();
    assertEquals("900150983CD24FB0D6963F7D28E17F72", FileMd5Util.md5File(file.getPath()));
    assertNull(FileMd5Util.md5File(file.getPath() + ".missing"));
  }
}
