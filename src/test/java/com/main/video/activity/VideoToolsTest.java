/*
 * Runs the tools end to end on clips encoded by an external ffmpeg run and checks the written
 * files with ffprobe. clip encodes a 4 s test pattern and also registers size, duration and frames
 * with the shadow retriever, because the platform's readers answer from those registrations.
 * chooser and pick walk the chooser's picker flow, and trimEditor and play fire the player
 * callbacks by hand. share builds the share screen and polls its export_flag preference until it
 * reads idle. idle advances the main looper and also sleeps, so work on other threads gets real
 * time to finish.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.Cam;
import com.main.video.effect.FileManager;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single-clip tools and the clip probe on real clips made with ffmpeg: the native library
 * stand-in hands the work on to Debian's ffmpeg and ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    @Before
    public void loadLibrary() {
        // The home screen has loaded the media library before any tool opens.
        Tools.loadFfmpegLibrary();
        // lastText is static, so it is cleared here to keep a test that waits for a toast from
        // seeing one left by an earlier test.
        ToastHelper.lastText = null;
    }

    /** A 4 s clip of the given size in DCIM/Camera, with or without an AAC track. */
    private static File clip(String name, String size, boolean audio) throws Exception {
        // mkdirs does nothing if the folder already exists, so several clips can share it.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        // Two lavfi inputs: testsrc draws a pattern at the given size and 25 frames a second, and
        // with audio a second sine input adds a tone. -t 4 cuts the output to 4 s, since lavfi
        // sources run on without end.
        List<String> cmd = new ArrayList<String>(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25"));
        if (audio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine"));
        }
        cmd.addAll(Arrays.asList("-t", "4", "-pix_fmt", "yuv420p", f.getPath()));
        // The encode runs before any shadow registration, so the file is on disk when a tool reads
        // it.
        EditAcTest.ffmpeg(cmd.toArray(new String[0]));
        // What the platform reads from the file (MediaMetadataRetriever and its thumbnails).
        String[] wh = size.split("x");
        // The size string is WxH, so 320x240 splits into width 320 and height 240; the duration of
        // 4000 ms matches -t 4.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, wh[0]);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, wh[1]);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), Bitmap.Config.ARGB_8888);
        // Five frames of the clip's own size, at 0 to 4,000,000 microseconds in steps of one
        // second, so a thumbnail request at any whole second finds a frame.
        for (long t = 0; t <= 4000000L; t += 1000000L) {
            ShadowMediaMetadataRetriever.addFrame(f.getPath(), t, frame);
        }
        return f;
    }

    /** ffprobe's view of a file, one key=value a line. */
    private static String probe(File f) throws Exception {
        // -v error keeps the log off stdout. The entries ask for codec, width and height per
        // stream and the container duration, and default=nw=1 drops the section wrappers, leaving
        // lines like width=320.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,width,height:format=duration", "-of", "default=nw=1", f.getPath()).start();
        InputStream in = p.getInputStream();
        // The \\A delimiter matches only at the start of input, so next returns the whole output
        // as one token. Reading before waitFor keeps a full pipe from blocking the process.
        String out = new Scanner(in).useDelimiter("\\A").next();
        p.waitFor();
        return out;
    }

    private static double duration(File f) throws Exception {
        String out = probe(f);
        // Takes everything after duration= (9 characters) to the end; this works because the
        // format section is printed after the streams, so duration is the last line.
        return Double.parseDouble(out.substring(out.indexOf("duration=") + 9).trim());
    }

    private static void idle() throws InterruptedException {
        // idleFor runs main-looper tasks due within 50 ms of shadow time; the 20 ms real sleep
        // lets background threads, which shadow time does not drive, make progress between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    /** The chooser, as the home screen opens it for a project or for one of the tools. */
    private static Activity chooser(String editorType, String bottomShow) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityNew.class)
                .putExtra("type", "input").putExtra("load_type", "video")
                .putExtra("bottom_show", bottomShow).putExtra("editortype", editorType);
        // bottom_show is passed as the string "true" or "false", not as a boolean extra.
        return Robolectric.buildActivity(EditorChooseActivityNew.class, intent).setup().get();
    }

    /** Picks a file through the chooser's "search in other apps" footer. */
    private static void pick(Activity chooser, File f) {
        ListView folders = (ListView) chooser.findViewById(R.id.editor_list);
        ListAdapter adapter = folders.getAdapter();
        // The last adapter position is the footer; getView inflates it anew, and clicking its
        // search view must start an ACTION_GET_CONTENT picker.
        adapter.getView(adapter.getCount() - 1, null, folders).findViewById(R.id.ln_choose_manual_search).performClick();
        Intent picker = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // receiveResult returns the file Uri as the picker's result, and idle runs the work the
        // chooser posts in reply.
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Next on the chooser: the project the editor opens with, once the background probes are done. */
    private static MediaDatabase editorProject(Activity chooser) throws Exception {
        // Next starts the background probes. The loop polls up to 500 times, about 10 s of real
        // sleep, for the editor intent; if none arrives, editor stays null and the assertion below
        // throws.
        chooser.findViewById(R.id.btn_next_editor_choose).performClick();
        Intent editor = null;
        for (int i = 0; i < 500 && editor == null; i++) {
            idle();
            editor = shadowOf(chooser).getNextStartedActivity();
        }
        assertEquals(EditAc.class.getName(), editor.getComponent().getClassName());
        // The project arrives as a Serializable MediaDatabase under serializableImgData.
        return (MediaDatabase) editor.getSerializableExtra("serializableImgData");
    }

    /** Opens the trim editor and lets its player report the clip's length and size. */
    private static Activity trimEditor(Intent intent, int width, int height) {
        Activity editor = Robolectric.buildActivity(TrimGaa.class, intent).setup().get();
        // The 4000 ms duration matches the encoded clip, and width and height must match its size
        // for the compress sizing to be right.
        TrimGaaTest.prepare(editor, 4000, width, height);
        return editor;
    }

    /** The platform creates the player's surface; the player then plays and reports its position. */
    private static void play(Activity screen, File f) {
        // Registers a 4000 ms length for the file's data source with the shadow player; the second
        // argument, 0, is the preparation delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.player_surface_def);
        // Each callback registered on the fake holder gets surfaceCreated, then 500 ms of shadow
        // time lets the screen's player start and report its position.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Intent toolIntent(String editorType, File f) {
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(f.getPath());
        // The extras an entry screen sends: playlist, selected, name and path, with no trimaudio.
        return new Intent(RuntimeEnvironment.getApplication(), TrimGaa.class).putExtra("editor_type", editorType)
                .putExtra("selected", 0).putExtra("playlist", playlist)
                .putExtra("name", f.getName()).putExtra("path", f.getPath());
    }

    private static void drag(Activity editor, int barId, int progress) {
        SeekBar bar = (SeekBar) editor.findViewById(barId);
        bar.setProgress(progress);
        // As in TrimGaaTest, the listener is called again with fromUser true after setProgress.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /** The share screen the tool hands on to, run until its export is done. */
    private static ShareActivity share(Activity tool) throws Exception {
        // Robolectric records the started intent but does not launch it, so a ShareActivity is
        // built from that intent here.
        Intent next = shadowOf(tool).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        SharedPreferences state = share.getSharedPreferences("export", Context.MODE_PRIVATE);
        // Polls export_flag up to 1500 times, about 30 s of real sleep. The extra idle afterwards
        // lets posted UI updates, such as the time text, run before the screen is read.
        for (int i = 0; i < 1500 && !"idle".equals(state.getString("export_flag", null)); i++) {
            idle();
        }
        idle();
        assertEquals("idle", state.getString("export_flag", null));
        return share;
    }

    @Test
    public void chosenClipKeepsItsLengthAndSizeInTheEditor() throws Exception {
        File video = clip("VID_holiday.mp4", "320x240", true);
        Activity chooser = chooser("editor_video", "true");
        pick(chooser, video);
        MediaClip clip = editorProject(chooser).getClipArray().get(0);
        // The editor's clip must carry the picked path and the 4000 ms, 320 and 240 that clip
        // registered.
        assertEquals(video.getPath(), clip.path);
        assertEquals(4000, clip.duration);
        assertEquals(320, clip.video_w);
        assertEquals(240, clip.video_h);
    }

    @Test
    public void cameraClipKeepsItsLength() throws Exception {
        File video = clip("VID_camera.mp4", "320x240", true);
        // givePhonesHost runs before the chooser is built; the camera button is then expected to
        // open Cam.
        AppStart.givePhonesHost();
        Activity chooser = chooser("editor_video", "true");
        chooser.findViewById(R.id.rl_get_video_editor_choose).performClick();
        Intent camera = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Cam.class.getName(), camera.getComponent().getClassName());
        // The camera's reply as three parallel lists: one path, filter 0 and a null sound entry.
        Intent recorded = new Intent().putStringArrayListExtra("capture_data_path", new ArrayList<String>(Arrays.asList(video.getPath())))
                .putIntegerArrayListExtra("capture_data_filter", new ArrayList<Integer>(Arrays.asList(0)))
                .putExtra("capture_data_sound", new ArrayList<Object>(Arrays.asList((Object) null)));
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, recorded);
        assertEquals(4000, editorProject(chooser).getClipArray().get(0).duration);
    }

    @Test
    public void trimWritesTheChosenTwoSeconds() throws Exception {
        File video = clip("VID_trim.mp4", "320x240", true);
        Activity editor = trimEditor(toolIntent("trim", video), 320, 240);
        // Start 1000 and end 3000 on the 4000 ms clip leave 2 s, which ffprobe must confirm within
        // 0.1 s.
        drag(editor, R.id.sb_trim_start, 1000);
        drag(editor, R.id.sb_trim_end, 3000);
        editor.findViewById(R.id.bt_trim_export).performClick();
        ShareActivity share = share(editor);
        // Exactly one file may be in the output directory, so the output is found without knowing
        // its name.
        File[] written = new File(FileManager.getDcimDirByType(3)).listFiles();
        assertEquals(1, written.length);
        File out = written[0];
        assertTrue(out.getName(), out.getName().endsWith(".mp4"));
        assertEquals(2.0, duration(out), 0.1);
        assertTrue(probe(out).contains("codec_name=h264"));
        String shown = ((TextView) share.findViewById(R.id.tv_video_time_size)).getText().toString();
        // The share screen's time and size text must start with the length as mm:ss, 00:02 here.
        assertTrue(shown, shown.startsWith("00:02"));
    }

    @Test
    public void splitWritesTwoParts() throws Exception {
        File video = clip("VID_split.mp4", "320x240", true);
        ArrayList<String> list = new ArrayList<String>();
        list.add(video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitFaaa.class)
                .putExtra("name", video.getName()).putExtra("path", video.getPath())
                .putExtra("playlist", list).putExtra("selected", 0);
        SplitFaaa split = Robolectric.buildActivity(SplitFaaa.class, intent).setup().get();
        // Split works from the player position, so the player must be running before the bar is
        // set.
        play(split, video);
        SeekBar bar = (SeekBar) split.findViewById(R.id.SeekBar01);
        // Progress 1500, followed by stop-tracking, puts the cut at 1.5 s: the parts are 1.5 s and
        // 4 - 1.5 = 2.5 s, saved with _00 and _01 in the app output dir.
        bar.setProgress(1500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        split.findViewById(R.id.btn_split_export).performClick();
        share(split);
        assertEquals(1.5, duration(new File(App.getOutputDir(), "VID_split_00.mp4")), 0.1);
        assertEquals(2.5, duration(new File(App.getOutputDir(), "VID_split_01.mp4")), 0.1);
    }

    @Test
    public void compressWritesASmallerClipOfTheChosenSize() throws Exception {
        File video = clip("VID_hd.mp4", "1280x720", true);
        Activity editor = trimEditor(toolIntent("compress", video), 1280, 720);
        ((RadioGroup) editor.findViewById(R.id.rg_trim_compress)).check(R.id.rb_trim_480);
        editor.findViewById(R.id.bt_trim_export).performClick();
        share(editor);
        File out = new File(FileManager.getDcimDirByType(3)).listFiles()[0];
        String info = probe(out);
        assertTrue(info, info.contains("width=852\nheight=480"));
        assertEquals(4.0, duration(out), 0.1);
        // Besides size and length, the output must be smaller in bytes than the source.
        assertTrue(out.length() < video.length());
    }

    @Test
    public void mp3ToolTakesOnlyAClipWithSoundAndWritesItsAudio() throws Exception {
        // A clip without sound is refused with a toast while the chooser stays open, so the same
        // chooser can then take a clip with sound.
        File silent = clip("VID_silent.mp4", "320x240", false);
        Activity chooser = chooser("mp3", "false");
        pick(chooser, silent);
        assertEquals(chooser.getString(R.string.mp4_noaudio_notsupport), ToastHelper.lastText);
        assertFalse(chooser.isFinishing());

        File video = clip("VID_song.mp4", "320x240", true);
        pick(chooser, video);
        // For the mp3 tool, picking a clip with sound goes straight to TrimGaa, with no Next step.
        Intent tool = shadowOf(chooser).getNextStartedActivity();
        assertEquals(TrimGaa.class.getName(), tool.getComponent().getClassName());
        Activity editor = trimEditor(tool, 320, 240);
        editor.findViewById(R.id.bt_trim_export).performClick();
        share(editor);
        File out = new File(FileManager.getDcimDirByType(3)).listFiles()[0];
        assertTrue(out.getName(), out.getName().endsWith(".mp3"));
        String info = probe(out);
        // The output must start with the mp3 codec line and carry no width, so it holds one audio
        // stream and no video.
        assertTrue(info, info.startsWith("codec_name=mp3\n") && !info.contains("width="));
        assertEquals(4.0, duration(out), 0.1);
    }

    @Test
    public void screenshotWritesAJpeg() throws Exception {
        File video = clip("VID_shot.mp4", "320x240", true);
        ArrayList<String> list = new ArrayList<String>();
        list.add(video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenshotDfg.class)
                .putExtra("playlist", list).putExtra("selected", 0);
        ScreenshotDfg shot = Robolectric.buildActivity(ScreenshotDfg.class, intent).setup().get();
        play(shot, video);
        shot.findViewById(R.id.btn_shot).performClick();
        // The shot is done when a toast text appears; the loop allows up to 500 rounds for it.
        for (int i = 0; i < 500 && ToastHelper.lastText == null; i++) {
            idle();
        }
        File out = new File(FileManager.getDcimDirByType(3)).listFiles()[0];
        // The toast is the saved message followed directly by the file path.
        assertEquals(shot.getString(R.string.screenshots_have_been_saved) + out.getPath(), ToastHelper.lastText);
        assertTrue(out.getName().endsWith(".jpg"));
        // ffprobe reports a JPEG as mjpeg, and the frame keeps the clip's 320x240.
        assertTrue(probe(out), probe(out).startsWith("codec_name=mjpeg\nwidth=320\nheight=240"));
    }

    @Test
    public void screenshotOnAnArmV6PhoneWithoutTheV6LibraryWritesAJpeg() throws Exception {
        // An ARMv6 phone whose app carries no ffmpegv6 build.
        int arch = ReflectionHelpers.getStaticField(Tools.class, "cpuArchCache");
        // The current cached value is saved first and restored in finally, so later tests see it
        // unchanged.
        ReflectionHelpers.setStaticField(Tools.class, "cpuArchCache", 6);
        File v6 = new File(System.getProperty("java.library.path"), System.mapLibraryName("ffmpegv6"));
        File away = new File(v6.getPath() + ".away");
        // The library file in java.library.path is moved aside, so it cannot be loaded; assertTrue
        // stops the test if there was no file to move.
        assertTrue(v6.renameTo(away));
        try {
            // The screenshot test runs as it stands; finally renames the library back and restores
            // the cached value even if it fails.
            screenshotWritesAJpeg();
        } finally {
            away.renameTo(v6);
            ReflectionHelpers.setStaticField(Tools.class, "cpuArchCache", arch);
        }
    }
}
