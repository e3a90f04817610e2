/*
 * Opens FileActions' picture, video and audio menus on empty files in the cache directory and
 * picks a row by its label. For rename, it checks the new file and the handler's report. For
 * delete, it checks the file is gone and the reported position. For play, it checks the started
 * view intent. Reports reach a handler on the main looper that keeps copies of every message.
 */
package com.main.video.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

  /**
   * Messages received by the handler, in arrival order.
   */
  private final List<Message> messages = new ArrayList<Message>();
  /**
   * Bound to the main looper, so reports arrive only while the test idles that looper.
   */
  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      // A copy is kept because the looper recycles the original message once handleMessage
      // returns.
      Message copy = new Message();
      copy.copyFrom(msg);
      messages.add(copy);
    }
  };

  /** Clicks the row of the open file menu that shows the given label. */
  public static void pick(String label) {
    // Searches the newest dialog's list for an adapter item equal to the label. The row view
    // passed to the click is built fresh from the adapter.
    ListView list = (ListView) ShadowDialog.getLatestDialog().getWindow()
        .findViewById(R.id.export_share_listview);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (label.equals(list.getAdapter().getItem(i))) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return;
      }
    }
    // A label the menu does not offer fails the test.
    throw new AssertionError("no row " + label);
  }

  /**
   * Creates an empty file with that name in the activity's cache directory. An existing file is
   * left as it is.
   */
  private static File file(Activity activity, String name) throws IOException {
    File file = new File(activity.getCacheDir(), name);
    file.createNewFile();
    return file;
  }

  /** Rename in the picture menu renames the file, keeping its extension, and tells the handler. */
  @Test
  public void renameKeepsTheExtensionAndReportsTheNewPath() throws IOException {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    File picture = file(activity, "shot.png");
    // Index 4 is passed so the test can check that the report echoes it.
    FileActions.showImageDialog(activity, picture.getPath(), handler, 4);

    pick("Rename");
    // Picking Rename opens a second dialog, which is now the latest one and holds the name field
    // and the OK button.
    Dialog rename = ShadowDialog.getLatestDialog();
    ((EditText) rename.findViewById(R.id.et_input)).setText("holiday");
    // Only the base name was typed, so the .png extension must come from the old name.
    rename.findViewById(R.id.bt_dialog_ok).performClick();
    // Delivers the handler message sent by the rename.
    shadowOf(Looper.getMainLooper()).idle();

    File renamed = new File(activity.getCacheDir(), "holiday.png");
    assertTrue(renamed.exists());
    assertFalse(picture.exists());
    assertEquals(1, messages.size());
    // Rename reports what = 1 with a map whose "index" is the string "4" and whose "path" is the
    // new file's path.
    assertEquals(1, messages.get(0).what);
    Map<?, ?> map = (Map<?, ?>) messages.get(0).obj;
    assertEquals("4", map.get("index"));
    assertEquals(renamed.getPath(), map.get("path"));
  }

  /** Delete in the video menu asks first, deletes off the UI thread and reports the position. */
  @Test
  public void deleteRemovesTheFileAfterConfirming() throws IOException {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    File video = file(activity, "clip.mp4");
    // Position 2 is passed, and delete returns it as the message object.
    FileActions.showVideoDialog(activity, video.getPath(), handler, 2, activity);

    pick("Delete");
    // OK in the confirmation dialog starts the delete.
    ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
    // The delete runs off the main thread, so this loop idles the main looper in 10 ms steps, for
    // up to 10 s, until the report arrives.
    long deadline = System.currentTimeMillis() + 10000;
    while (messages.isEmpty() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.yield();
    }

    assertFalse(video.exists());
    // Delete reports what = 2, with the position 2 as obj.
    assertEquals(2, messages.get(0).what);
    assertEquals(2, messages.get(0).obj);
  }

  /** Play hands the file to the system player. */
  @Test
  public void playOpensTheFileInThePlayer() throws IOException {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    File song = file(activity, "song.mp3");
    FileActions.showAudioDialog(activity, song.getPath(), handler, 0);

    pick("Play");

    // Play sends no message. It starts an activity from the given activity instead.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("file://" + song.getPath(), intent.getDataString());
    assertEquals("audio/*", intent.getType());
  }
}
