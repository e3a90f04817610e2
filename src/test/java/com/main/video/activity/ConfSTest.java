/*
 * Tests the sticker editor ConfS, opened with a two-clip project at a given preview time. It
 * returns result code 7 and the project on Done or Back. setUp writes coloured PNGs and seeds the
 * sticker picker's preferences so its recent tab holds one picture. Helpers open the screen, pick
 * that sticker from the popup, press a closing button and read the result. Other helpers send
 * touch sequences, make GIFs and route a gallery pick. The tests cover the time range, undo on
 * Back, the end-of-timeline limit, preview audio, drag, delete, typed times and the GIF width
 * limit.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.FreePuzzleView;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The sticker editor (EditAc toolbox "sticker", request 2, result 7). */
@RunWith(RobolectricTestRunner.class)
public class ConfSTest {

  /**
   * Application context, the sticker picture the recent tab offers, and the project passed to each
   * screen.
   */
  private Context app;
  private File png;
  private MediaDatabase db;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    File dir = app.getCacheDir();
    // The sticker picture is red. Its colour differs from the two clip pictures, so the three
    // files have different contents.
    png = png(dir, "heart.png", Color.RED);
    db = new MediaDatabase(dir.getPath(), dir.getPath());
    assertEquals(0, db.addClip(png(dir, "a.png", Color.GREEN).getPath(), "image"));
    assertEquals(0, db.addClip(png(dir, "b.png", Color.BLUE).getPath(), "image"));
    // The picker opens on its "recent" tab, which holds this picture.
    app.getSharedPreferences("emoji_preferences", Context.MODE_PRIVATE).edit()
        .putInt("last_tab", 1).putString("user_addsticker_emoji", png.getPath() + ",").commit();
    // ToastHelper.lastText is static. It is cleared so each test sees only the toasts it causes.
    ToastHelper.lastText = null;
  }

  /** A picture of its own colour: the project caches photos under their content's hash. */
  static File png(File dir, String name, int color) throws Exception {
    File file = new File(dir, name);
    // A 64 by 48 bitmap in ARGB_8888, filled with one colour and written as a PNG at quality 100.
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    FileOutputStream out = new FileOutputStream(file);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    return file;
  }

  /** Opens the screen as the editor does and lets the preview set itself up. */
  private ConfS open(float renderTime) {
    Intent intent = new Intent(app, ConfS.class)
        .putExtra("serializableImgData", db)
        .putExtra("editorRenderTime", renderTime)
        .putExtra("editorClipIndex", (int) (renderTime / 2))
        .putExtra("glWidthEditor", 320)
        .putExtra("glHeightEditor", 240);
    ActivityController<ConfS> controller = Robolectric.buildActivity(ConfS.class, intent).setup();
    // Window focus plus a 500 ms idle lets the preview finish its setup before a test taps
    // anything.
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return controller.get();
  }

  /**
   * Depth-first search returning the first GridView found, or null if the tree has none.
   */
  private static GridView findGrid(View v) {
    if (v instanceof GridView) {
      return (GridView) v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        GridView grid = findGrid(((ViewGroup) v).getChildAt(i));
        if (grid != null) {
          return grid;
        }
      }
    }
    return null;
  }

  /** Taps "add" and the first sticker of the picker; returns the picker, or null if none opened. */
  private PopupWindow addRecentSticker(ConfS activity) {
    // The latest popup before the tap is kept. A popup from an earlier call is then not taken for
    // a new one.
    PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    activity.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    // No popup, or the same one as before, means the tap opened nothing. Callers read this null as
    // "picker refused".
    if (picker == null || picker == before) {
      return null;
    }
    // Position 0 of the grid is the first recent sticker, the picture seeded in setUp.
    findGrid(picker.getContentView()).performItemClick(null, 0, 0);
    // Advancing the clock 200 ms lets the pick's posted work, such as adding the sticker to the
    // preview, run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    return picker;
  }

  private static MediaDatabase result(ConfS activity, int button) {
    activity.findViewById(button).performClick();
    // Both closing buttons must finish the screen with result code 7. The project comes back as
    // the serializable extra.
    assertTrue(activity.isFinishing());
    assertEquals(7, shadowOf(activity).getResultCode());
    return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
  }

  /** A sticker picked from the panel lasts 2 s from the preview time and is handed back on Done. */
  @Test
  public void pickedStickerIsAddedAtThePreviewTime() {
    ConfS activity = open(1.0f);
    PopupWindow picker = addRecentSticker(activity);
    // Picking a sticker is expected to close the popup.
    assertFalse(picker.isShowing());

    MediaDatabase result = result(activity, R.id.rl_next);
    assertEquals(1, result.getStickerList().size());
    FxStickerEntity sticker = result.getStickerList().get(0);
    assertEquals(png.getPath(), sticker.path);
    // Preview time 1.0 s gives a start of 1000 ms. Adding 2 s gives the 3000 ms end.
    assertEquals(1000, sticker.gVideoStartTime);
    assertEquals(3000, sticker.gVideoEndTime);
    // The result also carries isConfigStickerEditor set to true.
    assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isConfigStickerEditor", false));
  }

  /** Back hands back the stickers the screen was opened with. */
  @Test
  public void backDropsTheStickersAddedHere() {
    ConfS activity = open(0f);
    // The sticker is added but Back is pressed, so the result keeps the opening project, which has
    // no stickers.
    addRecentSticker(activity);

    assertEquals(0, result(activity, R.id.rl_back).getStickerList().size());
  }

  /** Less than half a second before the end: the picker does not open. */
  @Test
  public void noStickerWhereLessThanHalfASecondIsLeft() {
    // At 3.7 s only 0.3 s of the timeline remains, which is less than the half second a new
    // sticker needs.
    ConfS activity = open(3.7f);

    assertNull(addRecentSticker(activity));
    // The refusal is shown as the timeline_not_space toast, and the project stays without
    // stickers.
    assertEquals(app.getString(R.string.timeline_not_space), ToastHelper.lastText);
    assertEquals(0, result(activity, R.id.rl_next).getStickerList().size());
  }

  /** Preview starts the project's music and voice-over where the preview stands, through their services. */
  @Test
  public void previewPlaysMusicAndVoiceAtThePreviewTime() {
    SoundEntity song = SoundEntity.createSoundEntity("song", "/music/song.mp3", 0, 0, 0, 60000, false, 50);
    // The song ends on the project timeline at 4000 ms and the voice at 3000 ms, so both are
    // active at the 1.5 s preview time.
    song.gVideoEndTime = 4000;
    db.addSoundEntity(song);
    SoundEntity voice = SoundEntity.createSoundEntity("voice", "/voice/hello.m4a", 1000, 0, 2000, 2000, false, 50);
    voice.gVideoEndTime = 3000;
    db.addVoiceEntity(voice);
    // Both files get a 60000 ms duration so the shadow players can prepare them.
    for (String path : new String[] {"/music/song.mp3", "/voice/hello.m4a"}) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }
    final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    // The listener records players in creation order. The assertions expect the song's player
    // first and the voice's second.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    // Each service is set up here. Its binder is registered so that ConfS's bindService calls
    // connect to these instances.
    bindable(AudioClipService.class, Robolectric.setupService(AudioClipService.class).onBind(null));
    bindable(VoiceClipService.class, Robolectric.setupService(VoiceClipService.class).onBind(null));
    ConfS activity = open(1.5f);

    activity.findViewById(R.id.btn_preview_conf_sticker).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, players.size());
    assertEquals(DataSource.toDataSource("/music/song.mp3"), shadowOf(players.get(0)).getDataSource());
    // from the preview time (1.5 s) on, as the render thread plays on
    int songAt = players.get(0).getCurrentPosition();
    // The song must be between 1500 and 2500 ms: it starts at the 1.5 s preview time and the
    // window allows for playback moving on.
    assertTrue(String.valueOf(songAt), songAt >= 1500 && songAt < 2500);
    assertEquals(DataSource.toDataSource("/voice/hello.m4a"), shadowOf(players.get(1)).getDataSource());
    int voiceAt = players.get(1).getCurrentPosition();
    // The voice window of 500 to 1500 ms is 1 s below the song's, so its position is about 1 s
    // behind the song's.
    assertTrue(String.valueOf(voiceAt), voiceAt >= 500 && voiceAt < 1500);
    assertTrue(players.get(0).isPlaying() && players.get(1).isPlaying());
  }

  private void bindable(Class<?> service, IBinder binder) {
    // Maps an intent for the service class to its component and binder, so a bindService for it
    // gets that binder.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        new Intent(app, service), new ComponentName(app, service), binder);
  }

  /**
   * Points come as x, y pairs and are sent as one gesture 10 ms apart: DOWN first, UP last and
   * MOVE between. For example, 8 values give last = 3, so DOWN, MOVE, MOVE, UP. Two values give
   * last = 0 and send only DOWN.
   */
  static void touch(View view, float... points) {
    long t = SystemClock.uptimeMillis();
    int last = points.length / 2 - 1;
    for (int i = 0; i <= last; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, points[2 * i], points[2 * i + 1], 0));
    }
    // Runs any work the gesture posted before the test reads state.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Dragging the sticker on the preview moves it by as much. */
  @Test
  public void draggingTheStickerMovesIt() {
    ConfS activity = open(0f);
    addRecentSticker(activity);
    FreePuzzleView layer = (FreePuzzleView) activity.findViewById(R.id.freepuzzleview_sticker);
    PointF center = layer.getTokenList().getCurrentToken().getCenter();
    // The last point repeats the third, so UP lands where the final move ended, 40 px right and 20
    // px down from the centre.
    touch(layer, center.x, center.y, center.x + 20, center.y + 10, center.x + 40, center.y + 20, center.x + 40, center.y + 20);

    FxStickerEntity sticker = result(activity, R.id.rl_next).getStickerList().get(0);
    assertEquals(center.x + 40, sticker.stickerPosX, 0.01f);
    // The stored position is the old centre plus the drag, (40, 20), within 0.01.
    assertEquals(center.y + 20, sticker.stickerPosY, 0.01f);
  }

  /** Tapping the delete handle of the sticker's frame takes it out of the project. */
  @Test
  public void deleteHandleRemovesTheSticker() {
    ConfS activity = open(0f);
    addRecentSticker(activity);
    FreePuzzleView layer = (FreePuzzleView) activity.findViewById(R.id.freepuzzleview_sticker);
    // getPoints returns the frame's corner coordinates as a flat array. The test treats the first
    // corner point as the delete handle's spot.
    float[] corners = layer.getTokenList().getCurrentToken().getPoints();
    // DOWN and UP at the same point make a tap with no drag.
    touch(layer, corners[0], corners[1], corners[0], corners[1]);

    assertEquals(0, result(activity, R.id.rl_next).getStickerList().size());
  }

  /** The duration button takes typed start and end times (s) for the selected sticker. */
  @Test
  public void typedTimesSetTheStickersRange() {
    ConfS activity = open(0f);
    addRecentSticker(activity);
    activity.findViewById(R.id.bt_duration_selection).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("0.5");
    ((EditText) dialog.findViewById(R.id.dialog_edit2)).setText("3.5");
    dialog.findViewById(R.id.bt_dialog_ok).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    FxStickerEntity sticker = result(activity, R.id.rl_next).getStickerList().get(0);
    assertEquals(500, sticker.gVideoStartTime);
    assertEquals(3500, sticker.gVideoEndTime);
    // The typed seconds are stored twice. gVideoStartTime and gVideoEndTime get milliseconds (0.5
    // s becomes 500, 3.5 s becomes 3500), while startTime and endTime keep seconds.
    assertEquals(0.5f, sticker.startTime, 0.001f);
    assertEquals(3.5f, sticker.endTime, 0.001f);
  }

  /** A GIF picked from the gallery becomes a sticker when it is at most 512 px wide. */
  @Test
  public void galleryGifBecomesAStickerUpTo512PxWide() throws Exception {
    // Tab 0 is the tab pickGif's grid position 2 is taken from. It is set before the screen opens.
    app.getSharedPreferences("emoji_preferences", Context.MODE_PRIVATE).edit().putInt("last_tab", 0).commit();
    ConfS activity = open(0f);
    File wide = gif("wide.gif", 600);
    File small = gif("small.gif", 64);

    // The 600 px GIF is refused with the width toast; the 64 px GIF is accepted with no toast.
    assertEquals(app.getString(R.string.import_gif_width_limit), pickGif(activity, wide));
    assertNull(pickGif(activity, small));

    MediaDatabase result = result(activity, R.id.rl_next);
    assertEquals(1, result.getStickerList().size());
    // Only the accepted GIF is in the project, so the refused one left nothing behind.
    assertEquals(small.getPath(), result.getStickerList().get(0).path);
  }

  private File gif(String name, int width) throws Exception {
    File file = new File(app.getCacheDir(), name);
    // Written by the host JVM's ImageIO: a blank RGB GIF 40 px high with the given width.
    ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "gif", file);
    return file;
  }

  /** Options tab, "GIF", and the gallery hands back the file; returns the toast shown, if any. */
  private String pickGif(ConfS activity, File file) {
    // Cleared so the return value reflects only this pick; null means no toast.
    ToastHelper.lastText = null;
    activity.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    // Position 2 of the grid is the "GIF" entry, which starts a chooser for the gallery.
    findGrid(picker.getContentView()).performItemClick(null, 2, 2);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    // The chooser wraps the gallery intent in EXTRA_INTENT. That intent must ask for image/gif.
    assertEquals("image/gif", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    // The 200 ms idle lets the screen check the GIF's width and either add it or show a toast
    // before the text is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    return ToastHelper.lastText;
  }
}
