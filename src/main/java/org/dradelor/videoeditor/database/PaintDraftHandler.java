/*
 * Saves drawing drafts as Java-serialized PaintDraftEntity objects, one file per draft named draft
 * plus a timestamp plus .xvid, in a directory under external storage created on demand. A draft
 * refers to separate background, foreground and thumbnail image files. Loading checks that these
 * files and the draft exist; if one is missing it deletes the rest of the set and reports no
 * draft. Listing takes two steps: getPaintDraftAllFilesName(true) scans the directory into
 * instance lists, then getPaintDraftEntities loads each listed name. The draft being edited stays
 * in paintDraftEntity until setSavePaintDraftEnd clears it.
 */
package org.dradelor.videoeditor.database;

import android.os.Environment;

import com.main.video.tool.LogUtil;
import com.main.video.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class PaintDraftHandler {
	
	private final boolean PAINTDRAFT_ONLY_SAVE_ONE_WORKS = false;
	private final static String PAINTWORKS_FILE = "";
	private final static String PAINTDRAFT_DIR = "PaintDraftBox";
	private final static String PAINTDRAFTCONSTRUCT_DIR = "PaintDraftConstruct";
	private final static String PAINTDRAFT_FILE_PRE = "draft";
	private final static String PAINTDRAFT_FILE_EXT = ".xvid";
	private final static String PAINTDRAFT_THUMBNAIL_PRE = "thumbnail";
	private final static String PAINTDRAFT_BG_PRE = "bg";
	private final static String PAINTDRAFT_FG_PRE = "fg";
	private PaintDraftEntity paintDraftEntity = null;
	private String lastSaveFullPath = null;
	private String projectDraftName = null;
	
	/**
	 * Both lists are filled by the directory scan, but only fileNameList is later filtered to
	 * .xvid names. That list is handed to callers directly rather than copied.
	 */
	private ArrayList<String> filePathList = new ArrayList<String> ();
	private ArrayList<String> fileNameList = new ArrayList<String> ();
	
	public PaintDraftHandler(){
		init();
	}
	
	/**
	 * Clears the draft in progress, its last save path and the project name; the constructor and
	 * setSavePaintDraftEnd both use it to start over.
	 */
	private void init(){
		paintDraftEntity = null;
		lastSaveFullPath = null;
		projectDraftName = null;
	}
	
	public void setSavePaintDraftEnd(){
		init();
	}
	
	public void deletePaintDraft(){
	}
	
	public String getProjectDraftName() {
		return projectDraftName;
	}

	public void setProjectDraftName(String projectDraftName) {
		this.projectDraftName = projectDraftName;
	}

	public PaintDraftEntity getPaintDraftEntity() {
		return paintDraftEntity;
	}

	public void setPaintDraftEntity(PaintDraftEntity paintDraftEntity) {
		this.paintDraftEntity = paintDraftEntity;
	}

	public static String getPaintDraftDirPath(){
		// Builds the path under the external storage root and creates the directory on every call,
		// so callers can write into it at once.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.1vv/workspace/";
		path += PAINTDRAFT_DIR + "/";
		
		FileUtil.createDir(path);
		return path;
	}
	
	public static String getPaintDraftConstructDirPath(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.1vv/workspace/";
		path += PAINTDRAFT_DIR + "/";
		path += PAINTDRAFTCONSTRUCT_DIR + "/";
		
		FileUtil.createDir(path);
		return path;
	}
	
	/**
	 * 删除恋爱画板保存的草稿
	 * @param fullPath 被删除草稿的全路径
	 */
	public boolean deletePaintDraftFullPath(String fullPath)
	{
		// Returns true for a null path or a missing file, and false only when an existing file
		// cannot be deleted.
		boolean ret = true;
		
		if( null != fullPath ){
			File file = new File(fullPath);
			if( file.exists() )
			{
				ret = file.delete();
			}
		}
		
		return ret;
	}

	
	/**
	 * Clears both lists before the scan so names from an earlier scan do not linger.
	 */
	private void getPaintDraftAllFilesInfo(){
		filePathList.clear();
		fileNameList.clear();
		
		String path = PaintDraftHandler.getPaintDraftDirPath();
		FileUtil.listFiles(this.filePathList, this.fileNameList, path, true);
	}
	
	/**
	 * Removes in place, through the iterator, every name that does not end in .xvid, dropping any
	 * other file the scan found.
	 */
	private void filterPaintDraftFile(ArrayList<String > files){
		if( null == files || files.size() <= 0 ){
			return;
		}
		
		Iterator<String> it = files.iterator();
		while( it.hasNext() ){
			String s = it.next();
			if( false == s.endsWith(this.PAINTDRAFT_FILE_EXT) ){
				it.remove();
			}
		}
	}

	/**
	 * With reload false, the list from the last scan is only filtered again; the returned list is
	 * the live instance field.
	 */
	public ArrayList<String> getPaintDraftAllFilesName(boolean reload){
		if( reload ){
			this.getPaintDraftAllFilesInfo();
		}
		filterPaintDraftFile(this.fileNameList);
		return this.fileNameList;
	}
	
	/**
	 * Relies on fileNameList from an earlier getPaintDraftAllFilesName call and returns an empty
	 * list before one. The names already carry .xvid, so noext is true; drafts that fail to load
	 * or validate are left out.
	 */
	public ArrayList<PaintDraftEntity> getPaintDraftEntities(){
		ArrayList<PaintDraftEntity> entityArrayList = new ArrayList<PaintDraftEntity>();

		for(String file : this.fileNameList){
			PaintDraftEntity e = this.getPaintDraftData(file, true);
			if( null != e ){
				entityArrayList.add(e);
			}
		}

		return entityArrayList;
	}
	
	/**
	 * 保存草稿
	 */
	public boolean savePaintDraftData(String now, int bgcolor, String bgPath, String forePath, String thumbPath){
		// now must parse as a long, because it both names the file and is stored as the time; a
		// non-numeric value throws NumberFormatException from Long.parseLong. For now "42" the
		// draft goes to draft42.xvid. An existing entity is reused and overwritten, and its own
		// path is stored so loading can check the draft file.
		String path = this.getPaintDraftDirPath();
		String fileName = PAINTDRAFT_FILE_PRE + now;
		fileName += this.PAINTDRAFT_FILE_EXT;
		
		path += fileName;
		LogUtil.debug(null, "" + bgcolor);

		if( null == this.paintDraftEntity ){
			this.paintDraftEntity = new PaintDraftEntity();
		}
		
		this.paintDraftEntity.setTime(Long.parseLong(now));
		this.paintDraftEntity.setBackgroundColor(bgcolor);
		this.paintDraftEntity.setBackgroundPicturePath(bgPath);
		this.paintDraftEntity.setFroegroundPciturePath(forePath);
		this.paintDraftEntity.setThumbnailPciturePath(thumbPath);
		this.paintDraftEntity.setPaintDraftPath(path);
		
		boolean r = this.savePaintDraftDataFullPath(path);
		
		return r;
	}
	
	/**
	 * Keeps a loaded draft only if its whole file set is present. The checks run in this order:
	 * the draft path recorded in the entity, then the thumbnail, the foreground and the
	 * background, where a background of "transparent" needs no file. The first missing file
	 * discards the draft, deletes every other existing file of the set and returns null. The
	 * recorded path is checked, not the path just read, so a draft file found elsewhere counts as
	 * missing.
	 */
	public PaintDraftEntity getPaintDraftData(String filename, boolean noext){
		String path = PaintDraftHandler.getPaintDraftDirPath();
		path += filename;
		if( false == noext ){
			path += this.PAINTDRAFT_FILE_EXT;
		}
		
		PaintDraftEntity pe = this.getPaintDraftDataFullPath(path);
		if( null != pe ){
			pe.getTime();
			pe.getBackgroundColor();
			
			String path1 = pe.getPaintDraftPath();
			String path2 = pe.getBackgroundPicturePath();
			String path3 = pe.getFroegroundPciturePath();
			String path4 = pe.getThumbnailPciturePath();

			if( false == FileUtil.isFileExist(path1) ){
				if( FileUtil.isFileExist(path3) ){
					FileUtil.deleteFile(path3);
				}
				
				if( false == path2.equals("transparent") ){
					if( FileUtil.isFileExist(path2) ){
						FileUtil.deleteFile(path2);
					}
				}
				
				if( FileUtil.isFileExist(path4) ){
					FileUtil.deleteFile(path4);
				}
				
				pe = null;
			}else{
				//need thumb
				if( false == FileUtil.isFileExist(path4) ){
					if( FileUtil.isFileExist(path1) ){
						FileUtil.deleteFile(path1);
					}
					
					if( FileUtil.isFileExist(path3) ){
						FileUtil.deleteFile(path3);
					}
					
					if( false == path2.equals("transparent") ){
						if( FileUtil.isFileExist(path2) ){
							FileUtil.deleteFile(path2);
						}
					}
					
					pe = null;
				}else{
					//need fg
					if( false == FileUtil.isFileExist(path3) ){
						if( FileUtil.isFileExist(path1) ){
							FileUtil.deleteFile(path1);
						}
						
						if( false == path2.equals("transparent") ){
							if( FileUtil.isFileExist(path2) ){
								FileUtil.deleteFile(path2);
							}
						}
						
						if( FileUtil.isFileExist(path4) ){
							FileUtil.deleteFile(path4);
						}
						
						pe = null;
					}else{
						//need bg
						if( false == FileUtil.isFileExist(path2) && !path2.equals("transparent")){
							if( FileUtil.isFileExist(path1) ){
								FileUtil.deleteFile(path1);
							}
							
							if( FileUtil.isFileExist(path3) ){
								FileUtil.deleteFile(path3);
							}

							if( FileUtil.isFileExist(path4) ){
								FileUtil.deleteFile(path4);
							}
							
							pe = null;
						}
					}

				}
				
			}
			
		}

		return pe;
	}
	
	/**
	 * Overwrites filename with the serialized entity. Returns false when there is no entity or
	 * filename, or on an IOException; the finally block closes the file stream even if writing
	 * fails.
	 */
	public boolean savePaintDraftDataFullPath(String filename){
		boolean r = true;
		
		if( null != this.paintDraftEntity && null != filename ){
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(filename, false);
				ObjectOutputStream oos = new ObjectOutputStream(fout);
				oos.writeObject(this.paintDraftEntity);
				fout.flush();
				oos.close();
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
				r = false;
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				if( null != fout ){
					try { fout.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
			
		}else{
			r = false;
		}
		
		return r;
	}
	
	/**
	 * Returns null for a null or missing file and for any failure while reading, including a class
	 * refused by resolveClass, because every exception is caught and logged.
	 */
	private PaintDraftEntity getPaintDraftDataFullPath(String filename){
		PaintDraftEntity pe = null;
		if( null == filename ){
			return pe;
		}
		
		File f = new File(filename);
		if( false == f.exists() ){
			return pe;
		}
		
		FileInputStream fin = null;
		try{
			fin = new FileInputStream(filename);
			ObjectInputStream ois = new ObjectInputStream(fin) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Each class named in the stream is checked before it is loaded, and a refused
					// name stops the read with InvalidClassException.
					if( false == isDraftClassName(desc.getName()) ){
						throw new InvalidClassException(desc.getName(), "unexpected class in draft");
					}
					return super.resolveClass(desc);
				}
			};
			pe = (PaintDraftEntity)ois.readObject();
			ois.close();
			fin.close();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if( null != fin ){
				try { fin.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		
		return pe;
	}
	
	private static boolean isDraftClassName(String name){
		String n = name;
		boolean array = n.startsWith("[");
		while( n.startsWith("[") ){
			n = n.substring(1);
		}
		if( array ){
			if( n.length() == 1 ){
				return true;
			}
			if( n.startsWith("L") && n.endsWith(";") ){
				n = n.substring(1, n.length() - 1);
			}
		}
		String entity = PaintDraftEntity.class.getName();
		return n.equals(entity)
				|| n.startsWith(entity + "$")
				|| n.startsWith("java.lang.")
				|| n.startsWith("java.util.");
	}
	
}
