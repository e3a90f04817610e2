/*
 * Lets the user edit the clips of a project passed in as a serialized MediaDatabase, then returns
 * that same object, changed in place, as the result. The story board reports reorders, deletions
 * and taps, and each of these ends in selectClip, which points currentClip at one clip and syncs
 * the duration seek bar and its label to it. The seek bar listener writes back into currentClip,
 * so the selected clip is the state the board and the bar share. A project emptied by deletion
 * ends the screen as cancelled.
 */
package com.main.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.main.video.view.StoryBoardView;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Clip editor of the editor (request 10): the project's clips on a board, where they are
 * reordered (long press and drop) and deleted, and the selected photo clip's duration is set
 * (0.1 s to 10 s). startType "tab_duration" opens on the duration, "tab_pro_edit" on the clips.
 * Done returns the project under "serializableImgData"; Back returns nothing.
 */
public class EditorClipActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        StoryBoardView.ClipSelectListener, StoryBoardView.ClipMoveListener {

    private MediaDatabase mediaDatabase;
    private StoryBoardView storyBoard;
    private SeekBar durationSeekBar;
    private TextView durationText;
    /**
     * The clip the duration bar edits; selectClip sets it before any user drag can reach the
     * listener.
     */
    private MediaClip currentClip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_clip);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // Without a project, or with no clips, there is nothing to select, so the screen closes
        // before any view is wired.
        if (mediaDatabase == null || mediaDatabase.getClipArray().size() == 0) {
            finish();
            return;
        }
        int clipIndex = intent.getIntExtra("editorClipIndex", 0);
        // An out-of-range index from the caller falls back to the first clip instead of failing in
        // selectClip.
        if (clipIndex < 0 || clipIndex >= mediaDatabase.getClipArray().size()) {
            clipIndex = 0;
        }
        boolean durationTab = "tab_duration".equals(intent.getStringExtra("startType"));

        ((TextView) findViewById(R.id.tv_title)).setText(durationTab ? R.string.ed_label_time : R.string.ed_label_edit);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((RelativeLayout) findViewById(R.id.rl_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("serializableImgData", mediaDatabase);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        storyBoard = (StoryBoardView) findViewById(R.id.storyboard_editor_clip);
        storyBoard.setData(mediaDatabase.getClipArray());
        storyBoard.setMoveListener(this);
        storyBoard.setOnDeleteClipListener(this);
        storyBoard.getSortClipGridView().setOnItemClickListener(this);

        durationText = (TextView) findViewById(R.id.tv_clip_duration_editor_clip);
        durationSeekBar = (SeekBar) findViewById(R.id.seekbar_clip_duration_editor_clip);
        // 100 steps of a tenth of a second cap the bar at 10 s.
        durationSeekBar.setMax(100);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so a photo never gets less than 0.1 s (100 ms).
                if (progress < 1) {
                    progress = 1;
                }
                // Only user drags on photo clips write the duration; setProgress from selectClip
                // arrives with fromUser false and changes no clip.
                if (fromUser && currentClip != null && currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
                    // Tenths of a second: 25 is 2.5 s.
                    currentClip.duration = progress * 100;
                }
                durationText.setText(String.format("%.1f s", progress / 10f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        selectClip(clipIndex);
    }

    /** Shows the clip's duration; only photo clips can be changed. */
    private void selectClip(int position) {
        currentClip = mediaDatabase.getClipArray().get(position);
        storyBoard.getSortClipAdapter().setSelectedPosition(position);
        boolean image = currentClip.mediaType == VideoEditData.IMAGE_TYPE;
        durationSeekBar.setEnabled(image);
        // The stored duration is in milliseconds: 3000 ms maps to step 30, while 15000 ms is
        // clamped to step 100.
        durationSeekBar.setProgress(Math.min(100, Math.max(1, currentClip.duration / 100)));
        // Set after setProgress, so the label shows the real duration, for example 15.0 s, even
        // when the bar is clamped or the progress callback has just rewritten the label.
        durationText.setText(String.format("%.1f s", currentClip.duration / 1000f));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectClip(position);
    }

    @Override
    public void onDeleteClip(MediaClip clip) {
        // Renumbers the remaining clips after the board removes one; the selection then goes back
        // to the first clip.
        mediaDatabase.updateIndex();
        if (mediaDatabase.getClipArray().size() == 0) {
            // A project needs a clip: the editor keeps its own copy.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        selectClip(0);
    }

    @Override
    public void onClipMoved(int fromPosition, int toPosition) {
        // Reindexes after the move and keeps the moved clip selected at its new place.
        mediaDatabase.updateIndex();
        selectClip(toPosition);
    }
}
