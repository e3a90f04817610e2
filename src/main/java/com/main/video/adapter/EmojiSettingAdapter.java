/*
 * Shows each material's name in a list row and lets the user remove a material after confirming.
 * Each row's container carries its position as a tag. A tap reads that tag and opens a confirm
 * dialog, unless one is already showing. On confirm, the row's database record and app-wide state
 * are deleted on a background thread and an event is published, while the UI thread drops the item
 * from the list at once. getView also hides the row at holdPosition and slides the rows after or
 * before it, according to moveDirection.
 */
package com.main.video.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.image.ImageLoader;
import com.main.video.event.EventBus;
import com.main.video.gsonentity.Material;
import com.main.video.tool.ListenerMarker;
import com.main.video.tool.LogUtil;
import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private Material currentMaterial = null;
	private List<Material> materials;
	public ImageLoader materialStore;

	/**
	 * Reads the position that getView stored on the container. It opens no new dialog while
	 * confirmDialog is still visible, so repeated taps cannot stack dialogs.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (confirmDialog == null || !confirmDialog.isShowing()) {
				showRemoveDialog(position);
			}
		}
	};
	/**
	 * Holds the dialog most recently shown; the item listener checks it before opening another.
	 */
	private Dialog confirmDialog = null;
	private List<Material> items = new ArrayList<Material>();
	private boolean enabled = true;
	private int slideDistance;
	/**
	 * -1 means no slide. 1 slides rows after holdPosition up by slideDistance pixels, and 0 slides
	 * rows before it down by the same amount.
	 */
	private int moveDirection = -1;
	private int pendingPosition = -1;
	/**
	 * Row index drawn invisible in getView while holdVisible is false; -1 matches no row.
	 */
	private int holdPosition = -1;

	private boolean animationEnabled = true;
	private boolean holdVisible = false;

	public ListenerMarker callback = new ListenerMarker() {
	};

	public EmojiSettingAdapter(Context context, List<Material> materials) {
		inflater = LayoutInflater.from(context);
		materialStore = new ImageLoader(context);
		this.materials = materials;
		this.context = context;
	}

	public void setMaterials(List<Material> materials) {
		this.materials = materials;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows rather than failing.
		return materials != null ? materials.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return materials.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so after a removal every later item's id shifts down by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiViewHolder emojiViewHolder = new EmojiViewHolder();
		// A fresh row is inflated on every call, so the holder below lives only for this bind.
		convertView = inflater.inflate(R.layout.adapter_audio_setting_item,
				null);
		emojiViewHolder.container = (RelativeLayout) convertView
				.findViewById(R.id.rl_remove_emoji_setting_item);
		emojiViewHolder.nameText = (TextView) convertView
				.findViewById(R.id.tv_material_name);
		if (animationEnabled) {
			LogUtil.debug("EmojiSettingAdapter", "position == " + position);
			LogUtil.debug("EmojiSettingAdapter", "holdPosition == " + holdPosition);
			// Example: holdPosition 2 and moveDirection 1 make row 2 invisible, and rows 3 and up
			// start a 100 ms slide of -slideDistance.
			if (position == holdPosition && !holdVisible) {
				emojiViewHolder.container.setVisibility(View.INVISIBLE);
				emojiViewHolder.nameText.setVisibility(View.INVISIBLE);
			}
			if (moveDirection != -1) {
				if (moveDirection == 1) {
					if (position > holdPosition) {
						convertView.startAnimation(createSlideAnimation(0,
								-slideDistance));
					}
				} else if (moveDirection == 0) {
					if (position < holdPosition) {
						convertView.startAnimation(createSlideAnimation(0,
								slideDistance));
					}
				}
			}
		}
		// Positions past the list's end are left as a blank row with no tag or click listener.
		if (materials != null && materials.size() > position) {
			currentMaterial = materials.get(position);
			emojiViewHolder.nameText.setText(currentMaterial
					.getMaterial_name());
			emojiViewHolder.container.setTag(position);
			emojiViewHolder.container.setOnClickListener(itemClickListener);
		}
		return convertView;
	}

	private void showRemoveDialog(final int position) {
		if (materials != null && position < materials.size()) {
			currentMaterial = materials.get(position);
			String message = "";
			switch (currentMaterial.getMaterial_type()) {
			case 1:
				message = context.getString(R.string.emoji_setting_remove_confirm);
				break;
			case 4:
				message = context.getString(R.string.setting_remove_audio);
				break;
			case 5:
				message = context.getString(R.string.theme_remove_confirm);
				break;
			default:
				break;
			}

			// This chain decides the final message: type 5 gets the theme text, type 4 the audio
			// text, and every other type the emoji text.
			if (currentMaterial.getMaterial_type() == 5) {
				message = context.getString(R.string.theme_remove_confirm);
			} else if (currentMaterial.getMaterial_type() == 4) {
				message = context.getString(R.string.setting_remove_audio);
			} else {
				message = context.getString(R.string.emoji_setting_remove_confirm);
			}
			
			confirmDialog = DialogUtil.showConfirmDialog(context, 
					context.getString(R.string.editor_exit_title), message, true, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Id and type are read on the UI thread before the list is changed
							// below, so the background thread never sees shifted indexes.
							final int id = materials.get(position).getId();
							final int type = materials.get(position).getMaterial_type();
							// The database and state cleanup runs off the main thread and is not
							// awaited. Any exception is printed and swallowed, so the list still
							// loses the item even if the delete fails.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										App.getInstance().getDatabase().materialDao.deleteById(id);
										// The material's list state and download record go, so
										// the store offers it for download again.
										App.getInstance().getMaterialStateMap().remove(Integer.valueOf(id));
										App.getInstance().getTaskList().remove(Integer.valueOf(id));
										// notify listeners of the removed position: 7 for themes, 2 otherwise
										if(type == 5){
											EventBus.getInstance().publish(7, position);
										}else{
											EventBus.getInstance().publish(2, position);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							// The bounds are checked again because the list may have been replaced
							// or shrunk while the dialog was open.
							if (position > -1 && position < materials.size()) {
								materials.remove(position);
							}
							notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * The row starts at its own position and ends at an absolute pixel offset of (toX, toY).
	 * Fill-after keeps it at that offset once the 100 ms run ends.
	 */
	public Animation createSlideAnimation(int toX, int toY) {
		TranslateAnimation translate = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, toX,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, toY);

		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setFillAfter(true);
		translate.setDuration(100);
		// This replaces the interpolator set above, so the slide only accelerates.
		translate.setInterpolator(new AccelerateInterpolator());
		return translate;
	}

	/**
	 * Holds the row container that takes the click and the label that shows the material name.
	 */
	private class EmojiViewHolder {
		RelativeLayout container;
		TextView nameText;
	}
}
