package hl.productor.fxlib;

import android.opengl.GLES20;

import java.util.Vector;

/**
 * The video track the renderer draws: the clip nodes (one clip, or a transition between two, at
 * each moment), the overlay items (images, texts, stickers, themes) on layers and slots, and the
 * whole-frame filters. It is told the size of the target (sizeChanged) and renders the frame of a
 * time into its own buffer (render, getFrame). Times are in seconds.
 */
public class SizeListener {
	private static final float PRELOAD_TIME = 1.0f;

	public float startTime = 0;
	public float endTime = 0;

	private final Vector<FxNode> clips = new Vector<FxNode>();
	private final Vector<FxNode> items = new Vector<FxNode>();
	private final Vector<Integer> itemLayers = new Vector<Integer>();
	private final Vector<FxNode> filters = new Vector<FxNode>();
	private int width = 0;
	private int height = 0;
	private int rotation = 0;
	private final FrameBuffer[] chainBuffers = new FrameBuffer[6];
	private FrameBuffer output = null;

	public synchronized void sizeChanged(int w, int h) {
		if (w == width && h == height) {
			return;
		}
		width = w;
		height = h;
		for (FrameBuffer fb : chainBuffers) {
			if (fb != null) {
				fb.setSize(w, h);
			}
		}
		if (output != null) {
			output.setSize(w, h);
		}
	}

	public synchronized void addClip(FxNode node) {
		clips.add(node);
		applyRotation(node);
		updateSpan();
	}

	public synchronized void addItem(FxNode node) {
		addItemToLayer(node, 1);
	}

	/** higher layers are drawn over lower ones; images are put on layer 2 */
	public synchronized void addItemToLayer(FxNode node, int layer) {
		int i = 0;
		while (i < itemLayers.size() && itemLayers.get(i) <= layer) {
			i++;
		}
		items.add(i, node);
		itemLayers.add(i, layer);
		updateSpan();
	}

	public synchronized void clearItems() {
		items.clear();
		itemLayers.clear();
		filters.clear();
		updateSpan();
	}

	public synchronized void clearClips() {
		clips.clear();
		updateSpan();
	}

	/** drops the items tagged with this slot (FxNode.setPostFilter(slot)) */
	public synchronized void removeItemsBySlot(int slot) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).getSlot() == slot) {
				items.remove(i);
				itemLayers.remove(i);
			}
		}
		updateSpan();
	}

	public synchronized void removeFiltersBySlot(int slot) {
		for (int i = filters.size() - 1; i >= 0; i--) {
			if (filters.get(i).getSlot() == slot) {
				filters.remove(i);
			}
		}
	}

	/** the quarter turn (degrees) the clips are shown with */
	public synchronized void setRotation(int degree) {
		rotation = degree;
		for (FxNode node : clips) {
			applyRotation(node);
		}
	}

	public float getDuration() {
		return endTime - startTime;
	}

	public synchronized void collectClips(float time, Vector<FxNode> active, Vector<FxNode> pending) {
		collect(clips, time, active, pending);
	}

	public synchronized void collectOverlays(float time, Vector<FxNode> active, Vector<FxNode> pending) {
		collect(items, time, active, pending);
	}

	public synchronized void collectFilters(float time, Vector<FxNode> active, Vector<FxNode> pending) {
		collect(filters, time, active, pending);
	}

	/**
	 * Draws the frame of this time: the active clip through its filter chain, then the overlay
	 * items in layer order and the filters over the result, into the track's own buffer.
	 */
	public synchronized void render(float time) {
		if (output == null) {
			for (int i = 0; i < chainBuffers.length; i++) {
				chainBuffers[i] = new FrameBuffer();
				chainBuffers[i].setSize(width, height);
				chainBuffers[i].initTexture();
			}
			output = new FrameBuffer();
			output.setSize(width, height);
			output.initTexture();
		}
		FxFrame base = null;
		for (FxNode clip : clips) {
			if (clip.isActiveAt(time)) {
				int r = clip.renderChain(time, chainBuffers[0], chainBuffers[1], chainBuffers[2],
						chainBuffers[3], chainBuffers[4], chainBuffers[5]);
				if (r >= 0) {
					base = chainBuffers[r].getFrame();
				}
				break;
			}
		}
		output.bind(false);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (base != null) {
			FxNode.sharedShader.begin();
			FxNode.sharedShader.setTexture(0, base);
			FxNode.sharedQuad.draw();
			FxNode.sharedShader.end();
		}
		for (FxNode item : items) {
			if (item.isActiveAt(time)) {
				item.renderFrame(time);
			}
		}
		for (FxNode filter : filters) {
			if (filter.isActiveAt(time)) {
				output.unbind();
				chainBuffers[0].bind(false);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				FxNode.sharedShader.begin();
				FxNode.sharedShader.setTexture(0, output.getFrame());
				FxNode.sharedQuad.draw();
				FxNode.sharedShader.end();
				chainBuffers[0].unbind();
				output.bind(false);
				filter.setTexture(0, chainBuffers[0].getFrame());
				filter.renderFrame(time);
			}
		}
		output.unbind();
	}

	public FxFrame getFrame() {
		return output != null ? output.getFrame() : null;
	}

	private void collect(Vector<FxNode> nodes, float time, Vector<FxNode> active, Vector<FxNode> pending) {
		for (FxNode node : nodes) {
			if (node.isActiveAt(time)) {
				active.add(node);
			} else if (node.getStartTime() > time && node.getStartTime() - time <= PRELOAD_TIME) {
				pending.add(node);
			}
		}
	}

	private void applyRotation(FxNode node) {
		for (int i = 0; i < 2; i++) {
			FxFrame f = node.getTexture(i);
			if (f != null) {
				f.setRotation(rotation);
			}
		}
	}

	private void updateSpan() {
		float end = 0;
		for (FxNode n : clips) {
			end = Math.max(end, n.getEndTime());
		}
		for (FxNode n : items) {
			end = Math.max(end, n.getEndTime());
		}
		startTime = 0;
		endTime = end;
	}
}
