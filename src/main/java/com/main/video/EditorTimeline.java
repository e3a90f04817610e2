package com.main.video;

import com.main.video.model.MediaDatabase2;

/**
 * What the renderer reads from the editor: the render timeline of the project, the clip shown at
 * a time and the size of the preview.
 */
public interface EditorTimeline {
	/** the width (true) or height (false) of the view the timeline is drawn in */
	int getViewSize(boolean width);

	MediaDatabase2 getMediaDatabase();

	/** the index of the clip shown at this time (seconds) */
	int getClipIndex(float time);
}
