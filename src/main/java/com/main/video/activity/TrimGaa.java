/*
 * Plays one video and lets the user cut a range from it, then hands the export to
 * Tools.readyForVideoExport. The source path comes from the intent, and the player's onPrepared
 * sets both range bars to the clip length in milliseconds; the bars' listener keeps startTime and
 * endTime in step, and the range watcher loops playback inside them. The editor type chooses the
 * export: mp3 keeps only the audio, and the two compress types add a size choice and a scaled
 * output. The watcher runs only between onResume and onPause.
 */
package com.main.video.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.main.video.effect.FileManager;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;

/**
 * The single-clip editor of the toolbox, opened by EditorChooseActivityNew, TT, TCSActivity and
 * ExternalVideoTrimActivity with the extras "editor_type" (trim, mp3, compress or
 * compress_send), "playlist" and "selected" (the clip), "name" and "path", and "trimaudio" 1 for
 * mp3. The user plays the clip, sets the start and the end of the range, for compress picks the
 * output size, and exports: Tools.readyForVideoExport hands the job to ShareActivity and ends
 * this screen.
 */
public class TrimGaa extends BaseActivity {

    /** Short side of the compressed output for the two size choices. */
    private static final int COMPRESS_SIDE_LOW = 480;
    /**
     * The 720 radio button picks the high value, any other choice the low one.
     */
    private static final int COMPRESS_SIDE_HIGH = 720;

    private String editorType = "trim";
    private String videoPath;
    private String videoName;
    private boolean trimAudio;

    private VideoView videoView;
    private TextView rangeText;
    private SeekBar startBar;
    private SeekBar endBar;
    private RadioGroup compressGroup;
    private final Handler handler = new Handler();

    /**
     * All times are milliseconds from MediaPlayer.getDuration; duration stays 0 until the player
     * is prepared, which startExport checks.
     */
    private int duration = 0;
    private int startTime = 0;
    private int endTime = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;

    /** Moves the playback back to the start of the range once it passes the end. */
    private final Runnable rangeWatcher = new Runnable() {
        @Override
        public void run() {
            // An empty range (end not after start) is never looped, so playback runs on instead of
            // seeking to the same spot again and again.
            if (videoView != null && videoView.isPlaying()
                    && videoView.getCurrentPosition() >= endTime && endTime > startTime) {
                videoView.seekTo(startTime);
            }
            // Reposts itself every 200 ms until onPause removes it.
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trim_activity);

        String type = getIntent().getStringExtra("editor_type");
        if (type != null) {
            editorType = type;
        }
        ArrayList<String> playlist = getIntent().getStringArrayListExtra("playlist");
        int selected = getIntent().getIntExtra("selected", 0);
        // The playlist entry wins when its index is valid; otherwise the single path extra is
        // used.
        if (playlist != null && selected >= 0 && selected < playlist.size()) {
            videoPath = playlist.get(selected);
        } else {
            videoPath = getIntent().getStringExtra("path");
        }
        videoName = getIntent().getStringExtra("name");
        // A missing or deleted file ends the screen before any view or player is set up, which is
        // why onPause and onDestroy check videoView for null.
        if (videoPath == null || !new File(videoPath).exists()) {
            ToastHelper.showToast(R.string.unvailable_video, -1, 1);
            finish();
            return;
        }
        if (videoName == null || videoName.length() == 0) {
            videoName = new File(videoPath).getName();
        }
        // Either the trimaudio flag or the mp3 type makes the output an .mp3.
        trimAudio = getIntent().getIntExtra("trimaudio", 0) == 1 || editorType.equals("mp3");

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_trim_title)).setText(videoName);
        findViewById(R.id.bt_trim_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.bt_trim_export)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExport();
            }
        });

        rangeText = (TextView) findViewById(R.id.tv_trim_range);
        startBar = (SeekBar) findViewById(R.id.sb_trim_start);
        endBar = (SeekBar) findViewById(R.id.sb_trim_end);
        compressGroup = (RadioGroup) findViewById(R.id.rg_trim_compress);
        if (isCompress()) {
            compressGroup.setVisibility(View.VISIBLE);
        }

        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from onPrepared and from the clamping below come back with
                // fromUser false and stop here, so the clamp does not recurse.
                if (!fromUser) {
                    return;
                }
                // The start never passes the end, and the end never goes below the start.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    seekBar.setProgress(endBar.getProgress());
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    seekBar.setProgress(startBar.getProgress());
                }
                // Both times are read after the clamp, so endTime - startTime is never negative.
                startTime = startBar.getProgress();
                endTime = endBar.getProgress();
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the end handle moves the player to one second before the end, but
                // never before the start: start 2000, end 2500 seeks to 2000.
                videoView.seekTo(seekBar == startBar ? startTime : Math.max(startTime, endTime - 1000));
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);

        videoView = (VideoView) findViewById(R.id.trim_video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Only the first prepare resets the range; a later prepare keeps the user's range
                // and just refreshes the bar limits.
                boolean firstPrepare = duration <= 0;
                duration = mp.getDuration();
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                startBar.setMax(duration);
                endBar.setMax(duration);
                if (firstPrepare) {
                    startTime = 0;
                    endTime = duration;
                    startBar.setProgress(0);
                    endBar.setProgress(duration);
                }
                showRange();
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastHelper.showToast(R.string.unregnizeformat, -1, 1);
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        videoView.setVideoPath(videoPath);
    }

    private boolean isCompress() {
        return editorType.equals("compress") || editorType.equals("compress_send");
    }

    private void showRange() {
        rangeText.setText(SystemUtility.getTimeMinSecFormt(startTime) + " - "
                + SystemUtility.getTimeMinSecFormt(endTime) + "  ("
                + SystemUtility.getTimeMinSecFormt(endTime - startTime) + ")");
    }

    /**
     * Export type 0 trims (to an .mp3 when only the audio is kept); compress uses type 3, a trim
     * that also scales the video so that its short side is the chosen size.
     */
    private void startExport() {
        // Blocks export before the clip is prepared or when the range is empty.
        if (duration <= 0 || endTime <= startTime) {
            ToastHelper.showToast(R.string.invalid_param, -1, 1);
            return;
        }
        videoView.pause();
        // mkdirs makes sure the output folder exists before the file name is joined to it.
        String dir = FileManager.getDcimDirByType(3);
        new File(dir).mkdirs();
        String outputPath = dir + FileManager.getTrimFileName(this, trimAudio ? ".mp3" : ".mp4", videoName);
        ArrayList<String> inputPath = new ArrayList<String>();
        inputPath.add(videoPath);

        int exportType = 0;
        int compressWidth = 0;
        int compressHeight = 0;
        if (isCompress()) {
            exportType = 3;
            int side = compressGroup.getCheckedRadioButtonId() == R.id.rb_trim_720
                    ? COMPRESS_SIDE_HIGH : COMPRESS_SIDE_LOW;
            int shortSide = Math.min(videoWidth, videoHeight);
            // Only shrinks: a 1280x718 clip at 480 gives 855, rounded down to 854, wide and 480
            // high, while a clip whose short side is at most the chosen size keeps its own size.
            if (shortSide > side) {
                // Even sides keep the encoder happy.
                compressWidth = (videoWidth * side / shortSide) / 2 * 2;
                compressHeight = (videoHeight * side / shortSide) / 2 * 2;
            } else {
                compressWidth = videoWidth;
                compressHeight = videoHeight;
            }
        }
        // The last numbers are the output size, 0 when not compressing, and the length of the cut
        // range.
        Tools.readyForVideoExport(this, exportType, inputPath, outputPath, "", startTime, endTime,
                compressWidth, compressHeight, endTime - startTime, editorType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(rangeWatcher);
    }

    @Override
    protected void onPause() {
        // Stops the 200 ms polling while the screen is not in front.
        handler.removeCallbacks(rangeWatcher);
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Releases the player held by the view.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
