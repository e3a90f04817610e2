package hl.productor.fxlib;

/**
 * A parameter an FxNode hands to one of its effects before drawing: the effect, the input it is
 * meant for (negative for all) and, in subclasses, the value.
 */
public abstract class FxParam {
	protected Effect effect = null;
	protected int targetIndex = -1;

	public Effect getEffect() {
		return effect;
	}

	public void setEffect(Effect effect) {
		this.effect = effect;
	}

	public int getTargetIndex() {
		return targetIndex;
	}

	public void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}

	public abstract ParamType getType();
}
