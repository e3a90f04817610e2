package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The title theme of a project: the theme folder and its picture sequence, the clip movement,
 * transition and filter the theme asks for, its music and particle files. One shared instance
 * (getFxTitleEntityInstance) is reused by the editor; resetState puts it back to no theme.
 */
public class FxTitleEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Trans {
		NONE, FADE, SHANBAI
	}

	public enum Move {
		NONE, RANDOM, RANDOM_NOT_SQUARE, ALLLEFT
	}

	public enum Filter {
		NONE
	}

	private static FxTitleEntity instance;

	public int index = 0;
	public int fxThemeId = 0;
	/** the numerator of the aspect folder chosen in the theme (1, 4 or 16), 0 for none */
	public int foldSize = 0;
	public String musicConfig = null;
	/** the theme folder, ending with a separator */
	public String themeFilePath = null;
	public String[] picSequence = null;
	public String particle = "";
	public String particleVS = "";
	public String particleFS = "";
	public String particleConfigPath = "";

	private Trans trans = Trans.NONE;
	private Move move = Move.NONE;
	private Filter filter = Filter.NONE;

	public static synchronized FxTitleEntity getFxTitleEntityInstance() {
		if (instance == null) {
			instance = new FxTitleEntity();
		}
		return instance;
	}

	public void resetState() {
		index = 0;
		fxThemeId = 0;
		foldSize = 0;
		musicConfig = null;
		themeFilePath = null;
		picSequence = null;
		particle = "";
		particleVS = "";
		particleFS = "";
		particleConfigPath = "";
		trans = Trans.NONE;
		move = Move.NONE;
		filter = Filter.NONE;
	}

	public Trans getTrans() {
		return trans;
	}

	public void setTrans(Trans trans) {
		this.trans = trans;
	}

	public Move getMove() {
		return move;
	}

	public void setMove(Move move) {
		this.move = move;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}
}
