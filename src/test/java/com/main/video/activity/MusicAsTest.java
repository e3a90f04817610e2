/*
 * Runs the music picker with a project that already has one sound and checks each way the picker
 * returns. These are a confirmed sound through onResult, the no-music row on the first tab, and a
 * file chosen in AudioPickerActivity. The picker keeps part of its outcome in static fields: the
 * selected sound, the sound list, the render time and the clip index. These are cleared after each
 * test, so one test's values cannot satisfy another's asserts.
 */
package com.main.video.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background music picker: the chosen sound, "no music", and music from the audio store. */
@RunWith(RobolectricTestRunner.class)
public class MusicAsTest {

    @After
    public void resetStatics() {
        MusicAs.selectedSound = null;
        MusicAs.soundList = null;
        MusicAs.renderTime = 0;
        MusicAs.clipIndex = 0;
    }

    /**
     * The project starts with a single sound, so the no-music test shows the list was emptied
     * rather than empty from the start.
     */
    private static MediaDatabase projectWithMusic() {
        MediaDatabase project = new MediaDatabase("", "");
        project.addClipAudio("Old", "/sdcard/old.mp3", 0, 1000, 1000, true, 0, 1000, false, false);
        return project;
    }

    private static MusicAs open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicAs.class).putExtras(extras);
        MusicAs picker = Robolectric.buildActivity(MusicAs.class, intent).setup().get();
        // Runs work posted during setup before a test touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static Intent chosen(String path) {
        SoundEntity sound = new SoundEntity();
        sound.path = path;
        // Start 500 and end 2500 give a 2000 ms span; the tests check only the path that comes
        // back.
        sound.start_time = 500;
        sound.end_time = 2500;
        return new Intent().putExtra("item", sound);
    }

    /** The page of the first tab (the downloaded music). */
    private static Fragment firstTab(MusicAs picker) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id plus the
        // position, so position 0 finds the first tab without reaching the adapter.
        return picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
    }

    @Test
    public void confirmedMusicGoesBackWithTheProject() {
        // With RESULT_CODE 12 in the extras the confirmed sound returns under result 12, whereas
        // the next test, without that extra, gets 2.
        MusicAs picker = open(new Intent().putExtra("serializableImgData", projectWithMusic()).putExtra("RESULT_CODE", 12));
        // Calls onResult directly with request 0, result 2 and the chosen sound under item; the
        // path is then read from the static selectedSound.
        picker.onResult(0, 2, chosen("/sdcard/song.mp3"));
        assertEquals(12, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().getSerializableExtra("serializableImgData") instanceof MediaDatabase);
        assertEquals("/sdcard/song.mp3", MusicAs.selectedSound.path);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void confirmedMusicCarriesTheEditorsPlace() {
        ArrayList<SoundEntity> sounds = new ArrayList<SoundEntity>();
        sounds.add(new SoundEntity());
        MusicAs picker = open(new Intent().putExtra("serializableImgData", projectWithMusic())
                .putExtra("editorRenderTime", 3.5f).putExtra("editorClipIndex", 2).putExtra("soundList", sounds));
        picker.onResult(0, 2, chosen("/sdcard/song.mp3"));
        assertEquals(2, shadowOf(picker).getResultCode());
        assertEquals(3.5f, MusicAs.renderTime, 0f);
        assertEquals(2, MusicAs.clipIndex);
        assertEquals(1, MusicAs.soundList.size());
    }

    @Test
    public void noMusicClearsTheProjectsMusic() {
        MusicAs picker = open(new Intent().putExtra("serializableImgData", projectWithMusic()));
        // Result 12 comes back here even though no RESULT_CODE extra was passed.
        firstTab(picker).getView().findViewById(R.id.ll_cancel_music).performClick();
        assertEquals(12, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(result.getBooleanExtra("cancelMusic", false));
        assertTrue(((MediaDatabase) result.getSerializableExtra("serializableImgData")).getSoundList().isEmpty());
    }

    @Test
    public void audioFromTheStoreGoesBackWithTheProject() {
        MusicAs picker = open(new Intent().putExtra("serializableImgData", projectWithMusic()));
        firstTab(picker).getView().findViewById(R.id.ll_OpenOtherApp_music).performClick();
        Intent store = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(AudioPickerActivity.class.getName(), store.getComponent().getClassName());
        // Answers the store's request with result 1 and a path in extra_data. The picker passes
        // that path on, with the project, under result 12.
        shadowOf(picker).receiveResult(store, 1, new Intent().putExtra("extra_data", "/sdcard/bell.mp3"));
        assertEquals(12, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("/sdcard/bell.mp3", result.getStringExtra("extra_data"));
        assertTrue(result.getSerializableExtra("serializableImgData") instanceof MediaDatabase);
    }
}
