package hl.productor.fxlib;

/**
 * A named parameter whose value is a string (numbers are passed as their text).
 */
public class FxStringParam extends FxParam {
	private final String name;
	private final String value;

	public FxStringParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public ParamType getType() {
		return ParamType.String;
	}
}
