package org.dradelor.videoeditor.database;

import com.main.video.effect.FileManager;
import com.main.video.tool.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The draft box of video projects: each draft is a DraftBoxEntity written to its own file in
 * DraftBox/ under the workspace. The draft being edited is kept here until export or reset.
 */
public class DraftBoxHandler {
	private static final String TAG = "DraftBoxHandler";
	private static final String DRAFT_DIR = "DraftBox";
	private static final String DRAFT_FILE_PRE = "draft";
	private static final String DRAFT_FILE_EXT = ".xvid";
	private static final String DRAFT_INDEX = "drafts.json";

	private DraftBoxEntity draftEntity = null;

	public static String getDraftDirPath() {
		String path = FileManager.getWorkspaceDir() + DRAFT_DIR + File.separator;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** Forgets the draft being edited; the next save makes a new one. */
	public synchronized void resetDraft() {
		draftEntity = null;
	}

	/** The draft opened from the draft box: later saves go into it. */
	public synchronized void setDraftEntity(DraftBoxEntity entity) {
		draftEntity = entity;
	}

	public synchronized DraftBoxEntity getDraftEntity() {
		return draftEntity;
	}

	/**
	 * Saves the project: into a new draft when isNew is true or none is being edited, else into
	 * the current one.
	 */
	public synchronized boolean saveDraft(MediaDatabase mediaDatabase, boolean isNew) {
		if (mediaDatabase == null) {
			return false;
		}
		long now = System.currentTimeMillis();
		if (isNew || draftEntity == null) {
			draftEntity = new DraftBoxEntity();
			draftEntity.setTime(now);
			draftEntity.setPath(getDraftDirPath() + DRAFT_FILE_PRE + now + DRAFT_FILE_EXT);
		}
		draftEntity.setShowtime(now);
		draftEntity.setPreviewProjectDatabase(mediaDatabase);
		return writeDraft(draftEntity);
	}

	/** After an export the draft it came from is no longer needed. */
	public synchronized void deleteDraftBoxAfterExport() {
		if (draftEntity != null) {
			deleteDraft(draftEntity);
			draftEntity = null;
		}
	}

	public synchronized boolean deleteDraft(DraftBoxEntity entity) {
		if (entity == null || entity.getPath() == null) {
			return false;
		}
		File f = new File(entity.getPath());
		return !f.exists() || f.delete();
	}

	/** Deletes every draft. */
	public synchronized void clearDrafts() {
		File[] files = new File(getDraftDirPath()).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(DRAFT_FILE_EXT)) {
					f.delete();
				}
			}
		}
		draftEntity = null;
	}

	/** All drafts, newest first. */
	public synchronized ArrayList<DraftBoxEntity> getDraftList() {
		ArrayList<DraftBoxEntity> list = new ArrayList<DraftBoxEntity>();
		File[] files = new File(getDraftDirPath()).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(DRAFT_FILE_EXT)) {
					DraftBoxEntity e = readDraft(f.getAbsolutePath());
					if (e != null) {
						e.setPath(f.getAbsolutePath());
						list.add(e);
					}
				}
			}
		}
		Collections.sort(list, new Comparator<DraftBoxEntity>() {
			@Override
			public int compare(DraftBoxEntity a, DraftBoxEntity b) {
				return Long.compare(b.getShowtime(), a.getShowtime());
			}
		});
		return list;
	}

	/**
	 * Writes the list of drafts (path, times, clip count) as JSON beside the draft files, for the
	 * drafts saved before the list existed.
	 */
	public synchronized boolean draftSerialToJson() {
		try {
			JSONArray array = new JSONArray();
			for (DraftBoxEntity e : getDraftList()) {
				JSONObject o = new JSONObject();
				o.put("path", e.getPath());
				o.put("time", e.getTime());
				o.put("showtime", e.getShowtime());
				MediaDatabase db = e.getPreviewProjectDatabase();
				o.put("clips", db == null || db.getClipArray() == null ? 0 : db.getClipArray().size());
				array.put(o);
			}
			FileOutputStream out = new FileOutputStream(getDraftDirPath() + DRAFT_INDEX, false);
			try {
				out.write(array.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			LogUtil.error(TAG, "draftSerialToJson: " + e);
			return false;
		}
	}

	private boolean writeDraft(DraftBoxEntity entity) {
		try {
			FileOutputStream fout = new FileOutputStream(entity.getPath(), false);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fout);
				oos.writeObject(entity);
				oos.flush();
				oos.close();
			} finally {
				fout.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private DraftBoxEntity readDraft(String path) {
		try {
			FileInputStream fin = new FileInputStream(path);
			try {
				ObjectInputStream ois = new ObjectInputStream(fin) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isDraftClassName(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "unexpected class in draft");
						}
						return super.resolveClass(desc);
					}
				};
				DraftBoxEntity e = (DraftBoxEntity) ois.readObject();
				ois.close();
				return e;
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Only the project model's own classes, arrays, and java.lang/java.util are read back. */
	private static boolean isDraftClassName(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("org.dradelor.videoeditor.")
				|| n.startsWith("hl.productor.")
				|| n.startsWith("com.main.video.")
				|| n.startsWith("java.lang.")
				|| n.startsWith("java.util.");
	}
}
