package org.dradelor.videoeditor.database;

/**
 * What the title theme renderer draws: a snapshot of the project's title theme (folder, picture
 * sequence, transition, particle files) taken when the render track is built.
 */
public class FxThemeEntity {
	public final int fxThemeId;
	public final int foldSize;
	public final String themeFilePath;
	public final String[] picSequence;
	public final FxTitleEntity.Trans trans;
	public final FxTitleEntity.Move move;
	public final String particle;
	public final String particleVS;
	public final String particleFS;
	public final String particleConfigPath;

	public FxThemeEntity(FxTitleEntity title) {
		fxThemeId = title.fxThemeId;
		foldSize = title.foldSize;
		themeFilePath = title.themeFilePath;
		picSequence = title.picSequence;
		trans = title.getTrans();
		move = title.getMove();
		particle = title.particle;
		particleVS = title.particleVS;
		particleFS = title.particleFS;
		particleConfigPath = title.particleConfigPath;
	}
}
