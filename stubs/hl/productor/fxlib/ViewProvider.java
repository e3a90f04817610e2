// Stand-in for the GL render engine's preview view (the renderer is not rebuilt here).
package hl.productor.fxlib;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the GL render engine's preview view (the renderer is not rebuilt here): a plain
 * view holding the renderer and the video track it draws.
 */
public class ViewProvider extends View {
	private final FxRenderer renderer = new FxRenderer();
	private final SizeListener videoTrack = new SizeListener();

	public ViewProvider(Context context) {
		super(context);
		renderer.setSizeListener(videoTrack);
	}

	public FxRenderer getRender() {
		return renderer;
	}

	public SizeListener getVideoTrack() {
		return videoTrack;
	}
}
