package hl.productor.fxlib;

/**
 * The kind of value an FxParam carries.
 */
public enum ParamType {
	String
}
