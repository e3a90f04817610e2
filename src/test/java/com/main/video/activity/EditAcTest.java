package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.effect.FxManager;
import com.main.video.tool.HorizontalListView;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The editor with a project of photos from the chooser, its preview drawn by the render thread. */
@RunWith(RobolectricTestRunner.class)
public class EditAcTest {

  private Context app;
  private File dir;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    dir = app.getCacheDir();
    AppStart.givePhonesHost();
  }

  public static MediaDatabase photos(File dir, int count) throws Exception {
    MediaDatabase db = new MediaDatabase(dir.getPath(), dir.getPath());
    int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    for (int i = 0; i < count; i++) {
      assertEquals(0, db.addClip(ConfSTest.png(dir, "p" + i + ".png", colors[i]).getPath(), "image"));
    }
    return db;
  }

  /** A project of three JPEG photos of one colour and size (ffmpeg's "800x800"). */
  static MediaDatabase photos(File dir, String color, String size) throws Exception {
    MediaDatabase db = new MediaDatabase(dir.getPath(), dir.getPath());
    for (int i = 0; i < 3; i++) {
      File photo = new File(dir, color + i + ".jpg");
      ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=" + size, "-frames:v", "1", photo.getPath());
      assertEquals(0, db.addClip(photo.getPath(), "image"));
    }
    return db;
  }

  public static ActivityController<EditAc> open(Context app, MediaDatabase db) {
    Intent intent = new Intent(app, EditAc.class)
        .putExtra("load_type", "image")
        .putExtra("editor_type", "editor_photo")
        .putExtra("serializableImgData", db);
    ActivityController<EditAc> controller = Robolectric.buildActivity(EditAc.class, intent).setup();
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  /** Runs the main looper until the condition holds, for at most the given seconds. */
  public static boolean await(BooleanSupplier condition, int seconds) {
    long deadline = System.currentTimeMillis() + seconds * 1000L;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        return false;
      }
    }
    return condition.getAsBoolean();
  }

  /** The total time is the render engine's (message 4): it shows, and follows a clip added through the chooser. */
  @Test
  public void totalTimeFollowsAnAddedClip() throws Exception {
    ActivityController<EditAc> controller = open(app, photos(dir, 2));
    EditAc editor = controller.get();
    final TextView total = (TextView) editor.findViewById(R.id.tx_bar_2);
    assertEquals("00:04", total.getText().toString());

    editor.onBackPressed();
    Intent chooser = shadowOf(editor).getNextStartedActivity();
    assertEquals(EditorChooseActivityNew.class.getName(), chooser.getComponent().getClassName());
    EditorChooseActivityNew.clipsChanged = true; // the chooser's mark for an added clip
    shadowOf(editor).receiveResult(chooser, 4, new Intent().putExtra("serializableImgData", photos(dir, 3)));
    controller.windowFocusChanged(true);
    await(() -> "00:06".contentEquals(total.getText()), 10);
    assertEquals("00:06", total.getText().toString());
  }

  /**
   * The editor's export goes through the share screen's "save to my studio" to the export screen,
   * whose render thread encodes the project; the studio opens with a playable MP4 of the
   * project's length in the camera folder.
   */
  @Test
  public void exportFromTheEditorWritesTheVideoAndOpensTheStudio() throws Exception {
    PrefUtil.setExportMode(app, 1); // settings: foreground export, normal quality
    PrefUtil.setExportQuality(app, 1);
    MediaDatabase project = photos(dir, 3);
    EditAc editor = open(app, project).get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    editor.findViewById(R.id.rl_next).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent shareIntent = shadowOf(editor).getNextStartedActivity();
    assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
    assertEquals(2, shareIntent.getIntExtra("tag", 0));

    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
    View save = share.findViewById(R.id.btn_save_to_my_studio);
    assertTrue(save.isShown());
    save.performClick();
    Intent exportIntent = shadowOf(share).getNextStartedActivity();
    assertEquals(FulklExport.class.getName(), exportIntent.getComponent().getClassName());

    FulklExport export = Robolectric.buildActivity(FulklExport.class, exportIntent).setup().get();
    export.onWindowFocusChanged(true);
    assertTrue(await(() -> shadowOf(export).peekNextStartedActivity() != null, 120));
    Intent studio = shadowOf(export).getNextStartedActivity();
    assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
    File video = new File(studio.getStringExtra("path"));
    assertEquals(new File(App.getOutputDir()).getCanonicalPath(), video.getParentFile().getCanonicalPath());
    assertTrue(App.getOutputDir(), App.getOutputDir().contains("DCIM/1Videoshow"));
    MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video));
    DemuxerTrack track = demuxer.getVideoTrack();
    assertEquals(Codec.H264, track.getMeta().getCodec());
    assertEquals(project.getTotalDuration() / 1000.0, track.getMeta().getTotalDuration(), 0.05);
    assertTrue(track.nextFrame() != null);
  }

  /**
   * An export of three photos, a 3 s clip with sound, a song and a voice-over carries the
   * project's sound: H.264 and AAC for the project's length, the audio not silent.
   */
  @Test
  public void exportCarriesTheProjectsSound() throws Exception {
    Tools.loadFfmpegLibrary();
    MediaDatabase project = withSongAndTake(withClip(photos(dir, 3), 3), 440, 50, 880, 1000, 2000, 50);

    File video = export(project, 1);
    String streams = ffprobe(video, "stream=codec_name,duration");
    assertTrue(streams, streams.startsWith("h264,") && streams.contains("aac,"));
    for (String line : streams.split("\n")) {
      assertEquals(project.getTotalDuration() / 1000.0, Double.parseDouble(line.split(",")[1]), 0.1);
    }
    assertTrue(volume(video, "anull", "max") > -20);
  }

  /**
   * A take whose own bar is set to "video 0% / voice 100%" silences the clip's sound (300 Hz) while
   * it plays, as the preview does; the song (to 9 s) at "video 20%" keeps the clip at 20% before
   * the take, and after both the clip is at the preview's 50%; the song at 80% and the take
   * (2 kHz) at 100% come out at their levels (mono over two channels: -24 dB at 100%).
   */
  @Test
  public void exportKeepsTheLevelsSetPerSongAndTake() throws Exception {
    Tools.loadFfmpegLibrary();
    MediaDatabase project = withSongAndTake(withClip(photos(dir, 3), 6), 5000, 20, 2000, 7000, 3000, 0);
    project.getSoundList().get(0).gVideoEndTime = 9000;

    File video = export(project, 1);
    String clip = "bandpass=f=300:t=q:w=5,bandpass=f=300:t=q:w=5";
    double during = volume(video, "atrim=7.5:9.5," + clip, "mean");
    assertTrue(during + " during the take", during < -60);
    assertEquals(-24 + 20 * Math.log10(0.2), volume(video, "atrim=6.2:6.8," + clip, "mean"), 1);
    assertEquals(-24 + 20 * Math.log10(0.5), volume(video, "atrim=10.5:11.5," + clip, "mean"), 1);
    assertEquals(-24 + 20 * Math.log10(0.8), volume(video, "atrim=1:5", "mean"), 1);
    assertEquals(-24, volume(video, "atrim=7.5:9.5,bandpass=f=2000:t=q:w=5,bandpass=f=2000:t=q:w=5", "mean"), 1);
  }

  /** The project with a clip of the given seconds with sound (300 Hz) added, as the chooser adds it. */
  private MediaDatabase withClip(MediaDatabase project, int seconds) throws Exception {
    File clip = new File(dir, "clip" + seconds + ".mp4");
    ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x480:rate=25", "-f", "lavfi", "-i", "sine=f=300", "-t", "" + seconds,
        "-pix_fmt", "yuv420p", "-c:a", "aac", clip.getPath());
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
    ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds + "000");
    FxConfig.skipPreSupportCheck = true; // a phone's thumbnailer reads it, Robolectric's not above 512x384
    assertEquals(0, project.addClip(clip.getPath(), "video"));
    FxConfig.skipPreSupportCheck = false;
    return project;
  }

  /**
   * The project with a 20 s song (songHz) over its whole length and a take (takeHz) of length ms
   * from start ms, each with its bar's "video" level (musicset_video).
   */
  private MediaDatabase withSongAndTake(MediaDatabase project, int songHz, int songVideo, int takeHz, int start,
      int length, int takeVideo) throws Exception {
    File song = new File(dir, "song.m4a");
    File voice = new File(dir, "voice.m4a");
    ffmpeg("-f", "lavfi", "-i", "sine=f=" + songHz + ":d=20", song.getPath());
    ffmpeg("-f", "lavfi", "-i", "sine=f=" + takeHz + ":d=" + length / 1000.0, voice.getPath());
    SoundEntity music = SoundEntity.createSoundEntity("song", song.getPath(), 0, 0, 0, 20000, true, songVideo);
    music.gVideoEndTime = project.getTotalDuration();
    project.addSoundEntity(music);
    SoundEntity take = SoundEntity.createSoundEntity("voice", voice.getPath(), start, 0, 0, length, false, takeVideo);
    take.gVideoEndTime = start + length;
    project.addVoiceEntity(take);
    return project;
  }

  /** ffmpeg's volumedetect ("mean" or "max", dB) of the file's sound after the filters */
  private static double volume(File video, String filters, String which) throws Exception {
    Process p = new ProcessBuilder("ffmpeg", "-i", video.getPath(), "-af", filters + ",volumedetect", "-f", "null", "-")
        .redirectErrorStream(true).start();
    String log = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
    p.waitFor();
    return Double.parseDouble(log.replaceAll("(?s).*" + which + "_volume: (\\S+) dB.*", "$1"));
  }

  /**
   * A 16:9 project of 1920x1080 photos on a phone exports landscape in both qualities on either
   * GL read format, "fast" smaller than "hd".
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  public void wideProjectExportsLandscapeInBothQualities() throws Exception {
    MediaDatabase project = photos(dir, "blue", "1920x1080");
    for (int format = 1; format <= 2; format++) {
      app.getSharedPreferences("openglcheck", 0).edit().putBoolean("check_flag", true)
          .putInt("check_pixel_format", format).commit();
      assertEquals("1032,576", ffprobe(export(project, 1), "stream=width,height"));
      assertEquals("1280,720", ffprobe(export(project, 2), "stream=width,height"));
    }
  }

  /** The editor's export in the given quality, through the share screen to the studio; the video. */
  private File export(MediaDatabase project, int quality) throws Exception {
    PrefUtil.setExportMode(app, 1);
    PrefUtil.setExportQuality(app, quality);
    EditAc editor = open(app, project).get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    editor.findViewById(R.id.rl_next).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent shareIntent = shadowOf(editor).getNextStartedActivity();
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
    share.findViewById(R.id.btn_save_to_my_studio).performClick();
    Intent exportIntent = shadowOf(share).getNextStartedActivity();
    FulklExport export = Robolectric.buildActivity(FulklExport.class, exportIntent).setup().get();
    export.onWindowFocusChanged(true);
    assertTrue(await(() -> shadowOf(export).peekNextStartedActivity() != null, 120));
    Intent studio = shadowOf(export).getNextStartedActivity();
    assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
    return new File(studio.getStringExtra("path"));
  }

  /** Runs ffmpeg (quiet, overwriting) on the arguments; it must succeed. */
  public static void ffmpeg(String... args) throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
    command.addAll(Arrays.asList(args));
    assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
  }

  /** ffprobe's entries for the file's streams, comma-separated, one stream a line */
  private static String ffprobe(File file, String entries) throws Exception {
    Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
        file.getPath()).start();
    String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next().trim();
    p.waitFor();
    return out;
  }

  /**
   * A theme tap rebuilds the preview on a worker thread; the render engine's message 49 closes
   * the spinner, and paused within the theme's title the title button shows.
   */
  @Test
  public void themeTapClosesItsSpinnerAndShowsTheTitleButton() throws Exception {
    int theme = FxManager.getThemeId3d(1);
    File config = new File(FxManager.getThemeValueString(theme, 6), "config.json");
    config.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(config);
    out.write(("{\"effectList\":[{\"type\":3,\"duration\":5000,\"start_time\":0,\"end_time\":5000,"
        + "\"path\":\"head\",\"text_wh_ratio\":2.5}]}").getBytes("UTF-8"));
    out.close();
    EditAc editor = open(app, photos(dir, 3)).get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    HorizontalListView themes = (HorizontalListView) editor.findViewById(R.id.ln_editor_theme);
    themes.performItemClick(themes.getAdapter().getView(3, null, themes), 3, 3);
    assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof WheelProgressDialog, 5));
    Dialog spinner = ShadowDialog.getLatestDialog();
    assertTrue(await(() -> !spinner.isShowing(), 20));

    editor.findViewById(R.id.fm_editor).performClick();
    final View title = editor.findViewById(R.id.bt_theme_title);
    assertTrue(await(() -> title.getVisibility() == View.VISIBLE, 10));
  }

  /** Taps the toolbox's tool; the editor pauses and stops, as on a phone, while its sub-editor opens. */
  private static ActivityController<?> openTool(ActivityController<EditAc> controller, int position) throws Exception {
    HorizontalListView tools = (HorizontalListView) controller.get().findViewById(R.id.ln_editor_advance);
    tools.performItemClick(tools.getAdapter().getView(position, null, tools), position, position);
    Intent intent = shadowOf(controller.get()).getNextStartedActivity();
    controller.pause().stop();
    ActivityController<?> sub = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    sub.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    return sub;
  }

  /** Each sub-editor of the toolbox opens from the editor 10 times in a row. */
  @Test
  public void subEditorsOpenTenTimesInARow() throws Exception {
    ActivityController<EditAc> controller = open(app, photos(dir, 3));
    for (int position = 0; position < 8; position++) {
      for (int i = 0; i < 10; i++) {
        ActivityController<?> sub = openTool(controller, position);
        assertFalse(sub.get().isFinishing());
        sub.pause().stop().destroy();
        controller.restart().resume().windowFocusChanged(true);
      }
    }
  }

  /**
   * The editor of a square project (its square layout) stops under the sticker editor, whose set-up
   * recycles the project's sticker bitmaps: the editor's render thread has ended by then. Back in
   * the editor, it plays on once the sticker editor has stopped in turn.
   */
  @Test
  public void stoppedEditorStopsDrawingAndPlaysOnAfterItsReturn() throws Exception {
    MediaDatabase db = photos(dir, "red", "800x800");
    db.addSticker(ConfSTest.png(dir, "s.png", Color.RED).getPath(), 0, "s", 0f, 6f, 50, 50, 64, 48, 0,
        new int[] {0, 0, 64, 48}, 0, 0, 0, 0);
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    ActivityController<EditAc> controller = open(app, db);
    assertEquals(1, db.videoMode);
    List<Thread> editor = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
    editor.removeIf(t -> before.contains(t) || !(t instanceof HLRenderThread));
    assertFalse(editor.isEmpty());
    ActivityController<?> sub = openTool(controller, 2);
    assertTrue(await(() -> editor.stream().noneMatch(Thread::isAlive), 2));

    Activity stickers = (Activity) sub.get();
    stickers.findViewById(R.id.rl_next).performClick();
    controller.restart();
    shadowOf(controller.get()).receiveResult(stickers.getIntent(), 7, shadowOf(stickers).getResultIntent());
    controller.resume().windowFocusChanged(true);
    sub.pause().stop().destroy();
    TextView now = (TextView) controller.get().findViewById(R.id.tx_bar_1);
    String at = now.getText().toString();
    assertTrue(at, await(() -> !at.contentEquals(now.getText()), 10));
  }

  /** After the clip editor sets a photo to 4.5 s, the editor shows the new total and plays. */
  @Test
  public void clipEditorsNewLengthShowsAndPlays() throws Exception {
    ActivityController<EditAc> controller = open(app, photos(dir, 3));
    Activity clips = (Activity) openTool(controller, 0).get();
    EditorClipActivityTest.drag((SeekBar) clips.findViewById(R.id.seekbar_clip_duration_editor_clip), 0.45f);
    clips.findViewById(R.id.rl_next).performClick();
    controller.restart();
    shadowOf(controller.get()).receiveResult(clips.getIntent(), shadowOf(clips).getResultCode(), shadowOf(clips).getResultIntent());
    controller.resume().windowFocusChanged(true);
    final TextView total = (TextView) controller.get().findViewById(R.id.tx_bar_2);
    final TextView now = (TextView) controller.get().findViewById(R.id.tx_bar_1);
    assertTrue(total.getText().toString(), await(() -> "00:08".contentEquals(total.getText()), 10));
    assertTrue(await(() -> "00:01".contentEquals(now.getText()), 10));
  }
}
