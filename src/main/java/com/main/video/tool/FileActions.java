/*
 * Builds long-press style action menus for video, audio and image files as list dialogs, where the
 * tapped row index picks an action: open in the system viewer, open in the editor (video only),
 * share, delete, rename or show details. The index mapping in each switch must follow the order of
 * the matching string array resource, because the adapter shows those strings row by row. Delete
 * and rename report back through the caller's Handler: what 2 carries the list position after a
 * delete, and what 1 carries a map of index, name and path after a rename. The rename input box
 * lives in a static field that each rename dialog overwrites.
 */
package com.main.video.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.activity.EditAc;
import com.main.video.activity.Tools;
import com.main.video.effect.FileManager;
import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.dradelor.videoeditor.database.MediaDatabase;

public class FileActions {
	/**
	 * Set by each showRename call and read when its OK button is clicked, so the click always
	 * reads the input of the most recently opened rename dialog.
	 */
	private static EditText et_input;
	/**
	 * Adapts a plain string array into one-line list rows; the row index equals the array index,
	 * which the menu switches depend on.
	 */
	static public class ShareItemAdapter extends BaseAdapter {

		private final String[] shareItemsNames;
		private final Context context;

		public ShareItemAdapter(String[] shareItemsNames, Context context) {
			this.context = context;
			this.shareItemsNames = shareItemsNames;
		}

		@Override
		public final int getCount() {
			return shareItemsNames.length;
		}

		@Override
		public final Object getItem(int position) {
			return shareItemsNames[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the view's tag is reused, so findViewById runs once per row view.
			ItemViewHolder holder = null;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = View.inflate(context,
						R.layout.export_share_dialog_item, null);
				holder.shareItemName = (TextView) convertView
						.findViewById(R.id.share_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			String shareItemName = shareItemsNames[position];
			holder.shareItemName.setText(shareItemName);
			return convertView;
		}

		class ItemViewHolder {
			TextView shareItemName;
		}
	}

	/**
	 * 显示视频文件的操作菜单
	 */
	public static void showVideoDialog(final Context context, final String path, final Handler videoHandler,final int position,final Activity activity) {
		// The dialog is shown before its window content is set; the list is then filled from
		// video_dialog_message.
		final Dialog dia = new Dialog(context, R.style.Transparent);
		dia.show();
		Window win = dia.getWindow();
		win.setContentView(R.layout.export_share_dialog);
		final ListView export_share_listview = (ListView) win
				.findViewById(R.id.export_share_listview);
		String[] shareItems = context.getResources().getStringArray(
				R.array.video_dialog_message);
		ShareItemAdapter adapter = new ShareItemAdapter(shareItems, context);
		export_share_listview.setAdapter(adapter);
		export_share_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						// Row order of video_dialog_message: 0 play, 1 edit, 2 share, 3 delete, 4
						// rename, 5 details; any other index only dismisses the dialog.
						switch (index) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://"+path), "video/*");
							context.startActivity(intent);
							//以上两行代码调用系统默认播放器
							LogUtil.debug("cxs", "播放="+"file://"+path);
							break;
						case 1:
							// The project directory is created if it does not exist before
							// MediaDatabase is opened on it.
							String  projectPath= FileManager.getDcimDirByType(3);
							String projectName = App.getWorkDir();
									
							 File projectFile = new File(projectPath);
							 if (!projectFile.exists()) {
								 projectFile.mkdirs();
							 }
							
							 MediaDatabase mDatabase = new MediaDatabase(projectPath,projectName);
							 // addClip returns 1 for a clip that is too big and 2 for an
							 // unrecognized format; any other code is treated as success and opens
							 // the editor.
							 int mCode = mDatabase.addClip(path);
							 // 添加失败时提示并保持对话框打开
							 if (mCode == 1) {
								 ToastHelper.showToast(context.getResources().getString(R.string.too_big_video), -1,1);
								 return;
							 } else if (mCode == 2) {
								 ToastHelper.showToast(context.getResources().getString(R.string.unregnizeformat), -1,1);
								 return;
							 } else {
								 // The editor receives the database serialized under
								 // serializableImgData, selected index 0, and a playlist holding
								 // only this path.
								 Intent it = new Intent(context, EditAc.class);
								 Bundle mBundle = new Bundle();
								 mBundle.putSerializable("serializableImgData", mDatabase);
								 it.putExtras(mBundle);
								 ArrayList<String> videoPathArray = new ArrayList<String>();
								 videoPathArray.add(path);
								 it.putExtra("selected", 0);
								 it.putExtra("playlist", videoPathArray);
								 context.startActivity(it);
							 }
							break;
						case 2:
							Tools.openShareActivity(path,activity);
							
							//分享
							break;
						case 3:
							confirmDelete(path,context,position,videoHandler);
							break;
						case 4:
							showRename(context,path,position,videoHandler);
							break;
						case 5:
							showDetails(context,path);
							break;
						}
						dia.dismiss();
					}
				});
	}

	/**
	 * Builds a two-line body, file name then full path, and shows it in a confirm dialog whose
	 * click listener is empty.
	 */
	public static void showDetails(final Context context,String path) {
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(R.string.file_name)).append(
				Tools.getFileName(path) + "\n");
		sb.append(context.getString(R.string.file_path)).append(
				path + "\n");
		DialogUtil.showConfirmDialog(context,
				context.getString(R.string.detail), sb.toString(),
				true, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
	}

	public static void showAudioDialog(final Context context, final String path, final Handler audiohandler,
			final int position) {
		final Dialog dia = new Dialog(context, R.style.Transparent);
		dia.show();
		Window win = dia.getWindow();
		win.setContentView(R.layout.export_share_dialog);
		final ListView export_share_listview = (ListView) win
				.findViewById(R.id.export_share_listview);
		String[] shareItems = context.getResources().getStringArray(
				R.array.audio_dialog_message);
		ShareItemAdapter adapter = new ShareItemAdapter(shareItems, context);
		export_share_listview.setAdapter(adapter);
		export_share_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						switch (index) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://"+path), "audio/*");
							context.startActivity(intent);
							break;
						case 1:
							Tools.openShareActivity(path,(Activity) context);
							break;
						case 2:
							confirmDelete(path,context,position,audiohandler);
							break;
						case 3:
							showRename(context,path,position,audiohandler);
							break;
						case 4:
							showDetails(context,path);
							//详细信息
							break;
						}
						dia.dismiss();
					}
				});
	}

	public static void showImageDialog(final Context context, final String path, final Handler picHandler,
			final int position) {
		final Dialog dia = new Dialog(context, R.style.Transparent);
		dia.show();
		Window win = dia.getWindow();
		win.setContentView(R.layout.export_share_dialog);
		final ListView export_share_listview = (ListView) win
				.findViewById(R.id.export_share_listview);
		String[] shareItems = context.getResources().getStringArray(
				R.array.picture_dialog_message);
		ShareItemAdapter adapter = new ShareItemAdapter(shareItems, context);
		export_share_listview.setAdapter(adapter);
		export_share_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						switch (index) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://"+path), "image/*");
							context.startActivity(intent);
							break;
						case 1:
							Tools.openShareActivity(path,(Activity) context);
							break;
						case 2:
							//删除
							confirmDelete(path,context,position,picHandler);
							break;
						case 3:
							//重命名
							showRename(context,path,position,picHandler);
							break;
						case 4:
							showDetails(context,path);
							//详细信息
							break;
						}
						dia.dismiss();
					}
				});
	}
	
	/**
	 * Does nothing when the file does not exist; otherwise shows an input dialog prefilled with
	 * the current file name from Tools.getFileName.
	 */
	private static void showRename(final Context context,final String path,final int position,final Handler handler) {
		final File file = new File(path);
		if(file.exists()){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.dialog_common_input, null);
			final Dialog dialog = new Dialog(context, R.style.Transparent);
			dialog.setContentView(mView);
			
			TextView title = (TextView) dialog.findViewById(R.id.tv_title);
			TextView content = (TextView) dialog.findViewById(R.id.tv_content);
			title.setText(R.string.rename);
			content.setVisibility(View.GONE);
			
			et_input = (EditText) dialog.findViewById(R.id.et_input);
			et_input.setText(Tools.getFileName(path));
			
			Button sure = (Button) dialog.findViewById(R.id.bt_dialog_ok);
			sure.setText(R.string.sure);
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before any check runs, so every outcome, including empty
					// input or a read-only file, is reported only by a toast.
					dialog.dismiss();
					String newpath;
					if(file.canWrite()){
						if(!et_input.getText().toString().trim().equals("")){
							// sPrev keeps the directory with its trailing slash; the extension is
							// taken only when the last dot comes after the last slash. For
							// /sd/a.b/clip.mp4 this gives /sd/a.b/ and .mp4, so input new becomes
							// /sd/a.b/new.mp4 while new.mp4 is kept as typed; for /sd/a.b/clip the
							// extension is empty and endsWith("") is true, so the input is used as
							// is.
							String sPrev = path.substring(0, path.lastIndexOf("/")+1);
							String exString = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.substring(path.lastIndexOf(".")) : "";
							// The emptiness check used the trimmed text, but the new name is built
							// from the untrimmed input.
							if(et_input.getText().toString().endsWith(exString)){
								newpath = sPrev+et_input.getText().toString();
							}else{
								newpath = sPrev+et_input.getText().toString()+exString;
							}
							boolean result = file.renameTo(new File(newpath));
							if(result){
								String name =et_input.getText().toString();
								// The map's name is the text as typed, which can lack the
								// extension that newpath gained; index is the list position as a
								// string.
								Message msg = new Message();
								msg.what = 1;
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("index", Integer.toString(position));
								map.put("name", name);
								map.put("path", newpath);
								msg.obj = map;
								handler.sendMessage(msg);
								ToastHelper.showToast(context.getResources().getString(R.string.rename_success)+" "+newpath, -1,1);
							}else{
								ToastHelper.showToast(context.getResources().getString(R.string.rename_fail), -1,1);
							}
						}else{
							ToastHelper.showToast(context.getResources().getString(R.string.input_cannot_empty), -1,1);
						}
					}else{
						ToastHelper.showToast(context.getResources().getString(R.string.no_write), -1,1);
					}
				}
			});
			
			Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
			cancel.setText(R.string.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
/**
 * 
 * @param filePath  文件路径
 */
	public static void confirmDelete(final String filePath,final Context context,final int position,final Handler handler){
		final File file = new File(filePath);
		// Writability is checked before asking, so a read-only file gets the no_write toast and no
		// confirmation.
		if(file.canWrite()){
			DialogUtil.showConfirmDialog(context, context.getString(R.string.sure_delete),
					context.getString(R.string.sure_delete_file),
					true, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The delete runs on a new thread after confirmation, and the result
							// reaches the UI only as a message on the handler's own thread; a
							// failed delete sends nothing.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// what 2 with the list position is sent only when the file
									// existed and delete() succeeded.
									if(file.exists() && file.delete()){
										Message msg = new Message();
										msg.what = 2;
										msg.obj = position;
										handler.sendMessage(msg);
									}
								}
							}).start();
						}
					});
		}else{
			ToastHelper.showToast(context.getResources().getString(R.string.no_write), -1,1);
		}
	}
}
