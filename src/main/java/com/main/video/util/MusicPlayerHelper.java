package com.main.video.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.main.video.db.MusicDatabase;
import com.main.video.model.MusicInfo;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.SoundEntity;
import org.melvetor.danmaku.helper.SystemUtility;

/**
 * The preview panel of the music picker (MusicSourceFragment, hosted by MusicAs). For the track
 * set with setMusic it shows the playing position and two bars for the start and the end of the
 * range to use. Moving a bar reports the range to the listener (key 3); "add" saves the track in
 * the history and hands it to the listener as a SoundEntity (key 2). The host plays the range
 * on the shared MediaPlayer and feeds the position back through updateProgress.
 */
public class MusicPlayerHelper {

    /** Request keys the listener gets: preview a track, confirm it, change its range. */
    public static final int KEY_PREVIEW = 1;
    public static final int KEY_CONFIRM = 2;
    public static final int KEY_RANGE = 3;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private final Listener listener;
    private final MusicDatabase musicDb;

    private MusicInfo music;
    private int startTime;
    private int endTime;
    private int duration;

    private Dialog dialog;
    private TextView progressText;
    private SeekBar startBar;
    private SeekBar endBar;

    public MusicPlayerHelper(Activity activity, MediaPlayer mediaPlayer, Listener listener, MusicDatabase musicDb) {
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.listener = listener;
        this.musicDb = musicDb;
    }

    public void setMusic(MusicInfo music) {
        this.music = music;
        this.startTime = 0;
        this.endTime = 0;
        this.duration = music != null ? music.duration : 0;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /** Shows the panel for the current track (the host has started its playback). */
    public void start() {
        if (music == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        progressText = new TextView(activity);
        startBar = new SeekBar(activity);
        endBar = new SeekBar(activity);
        layout.addView(progressText);
        layout.addView(startBar);
        layout.addView(endBar);
        readDuration();
        startBar.setMax(Math.max(duration, 1));
        endBar.setMax(Math.max(duration, 1));
        startBar.setProgress(0);
        endBar.setProgress(duration);
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // The start never passes the end, and the end never goes below the start.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    seekBar.setProgress(endBar.getProgress());
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    seekBar.setProgress(startBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startTime = startBar.getProgress();
                endTime = endBar.getProgress();
                Intent data = new Intent();
                data.putExtra("music_start", startTime);
                data.putExtra("music_end", endTime);
                listener.onResult(0, KEY_RANGE, data);
                if (mediaPlayer != null && seekBar == startBar) {
                    try {
                        mediaPlayer.seekTo(startTime);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                updateProgress(startTime);
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
        updateProgress(0);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(music.name)
                .setView(layout)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        confirm();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        stopPlayback();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        stopPlayback();
                    }
                })
                .create();
        dialog.show();
    }

    /** Shows the playing position (ms) against the chosen range. */
    public void updateProgress(int currentTime) {
        if (progressText == null) {
            return;
        }
        if (duration <= 0) {
            readDuration();
            if (duration > 0) {
                startBar.setMax(duration);
                endBar.setMax(duration);
                endBar.setProgress(duration);
            }
        }
        int end = endTime > 0 ? endTime : duration;
        progressText.setText(SystemUtility.getTimeMinSecFormt(currentTime) + "  ("
                + SystemUtility.getTimeMinSecFormt(startTime) + " - "
                + SystemUtility.getTimeMinSecFormt(end) + ")");
    }

    private void readDuration() {
        if (duration <= 0 && mediaPlayer != null) {
            try {
                duration = mediaPlayer.getDuration();
            } catch (RuntimeException e) {
                // No source prepared yet: the duration is read again on the next update.
                duration = 0;
            }
        }
        if (duration < 0) {
            duration = 0;
        }
    }

    private void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Keeps the track in the history and hands it on as the chosen sound. */
    private void confirm() {
        readDuration();
        int end = endTime > 0 ? endTime : duration;
        SoundEntity sound = new SoundEntity();
        sound.name = music.name;
        sound.path = music.path;
        sound.local_path = music.path;
        sound.start_time = startTime;
        sound.end_time = end;
        sound.duration = duration;
        sound.isLoop = true;
        if (musicDb != null) {
            musicDb.saveMusic(music);
        }
        Intent data = new Intent();
        data.putExtra("item", sound);
        data.putExtra("music_start", startTime);
        data.putExtra("music_end", end);
        listener.onResult(0, KEY_CONFIRM, data);
    }

    /**
     * The host of the picker (MusicAs). requestKey: 1 preview the MusicInfo in "item", 2 the
     * SoundEntity in "item" is chosen, 3 the range ("music_start", "music_end", ms) changed.
     */
    public interface Listener {
        void onResult(int fromTab, int requestKey, Intent data);
    }
}
