/*
 * A serializable project container that holds the ordered clips plus settings shared across them:
 * background music segments and trim paths, display and output sizes, and project-level text,
 * sticker and sound lists. It has no methods, so callers fill and read the fields directly.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaCollection implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts null, unlike mulBgEntitiesList, so readers must create or check it first; the text,
	 * sticker and sound lists also start null.
	 */
	public ArrayList<MediaClip> clipArray = null;
    
	public ArrayList<MultiBgMusicEntity> mulBgEntitiesList = new ArrayList<MultiBgMusicEntity>();
    
	public int backgroundMusicTrimorNot = 0;
    public int backgroundMusicZeroFill = 0;
    
    public String backgroundMusicTrimInputPath = null;
    public String backgroundMusicTrimOutputPath = null;
    
    public String tmpBackgroundMusicInputFilePath = null;
    public int clipTotalNum = 0;
    
    public String tempDir = null;
    public String resultFilePath = null;
    
    public int display_width = 0;
    public int display_height = 0;
    
    public int outputVideoWidth=0;
    public int outputVideoHeight=0;
    
    public ArrayList<TextEntity> textList;
	public ArrayList<FxStickerEntity> stickerList;
	public ArrayList<FxStickerEntity> drawStickerList;
	public ArrayList<FxStickerEntity> waterMarkStickerList;
	public ArrayList<FxStickerEntity> themeStickerList;
	
	public ArrayList<SoundEntity> soundList;
	public ArrayList<SoundEntity> voiceList;
}
