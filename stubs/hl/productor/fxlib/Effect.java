// Stand-in for the GL render engine's effect base class (the renderer is not rebuilt here).
package hl.productor.fxlib;

/**
 * Stand-in for the GL render engine's effect base class (the renderer is not rebuilt here). It
 * keeps what the project's effects and nodes hand it (inputs, time, duration) and calls the
 * subclass's draw; the subclasses in this folder draw nothing.
 */
public abstract class Effect {
	protected int renderMode = 0;
	protected float[] transform = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	protected FxFrame[] inputFrames = new FxFrame[8];
	protected float duration = 0;
	protected float time = 0;

	protected abstract void draw(float time);

	public void setParameter(String name, String value) {
	}

	public void setTexture(int index, FxFrame frame) {
		if (index >= 0 && index < inputFrames.length) {
			inputFrames[index] = frame;
		}
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public void setTime(float time) {
		this.time = time;
	}

	public void render(float time) {
		this.time = time;
		draw(time);
	}

	public void release() {
	}
}
