package com.main.video.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.main.video.tool.LogUtil;
import com.main.video.tool.WidthAdjustDialog;
import com.videoshow.editor.videoslide.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's dialogs, all built on R.layout.dialog_common (title, dialog_content_tip, dialog_edit,
 * rb_0..rb_3, bt_dialog_ok, bt_dialog_cancel) or R.layout.dialog_quality. Each method shows the
 * dialog and returns it.
 */
public class DialogUtil {
	private static final String TAG = "DialogUtil";

	private static Dialog build(Context context, int layout, String title, String message, boolean cancelable) {
		// A WidthAdjustDialog: the list dialog's callers cast it to one to fit its width.
		Dialog dialog = new WidthAdjustDialog(context, R.style.fade_dialog_style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		TextView titleView = (TextView) dialog.findViewById(R.id.tv_dialog_title);
		if (titleView != null) {
			titleView.setText(title);
			titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		}
		TextView content = (TextView) dialog.findViewById(R.id.dialog_content_tip);
		if (content != null) {
			content.setText(message);
			content.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		}
		return dialog;
	}

	private static Dialog show(Dialog dialog) {
		try {
			dialog.show();
		} catch (Exception e) {
			// A context that has no window (the application, a finished activity) cannot show it.
			LogUtil.error(TAG, "show: " + e);
		}
		return dialog;
	}

	/** Calls listener (when there is one), then closes the dialog when dismiss is true. */
	private static void setButton(final Dialog dialog, int id, final View.OnClickListener listener,
			final boolean dismiss) {
		View button = dialog.findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				if (dismiss && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	// ---- confirm dialogs: OK and Cancel ----

	/**
	 * A message with OK and Cancel. cancelable: the back key closes it; outsideCancel: a touch
	 * outside closes it; autoDismiss: the buttons close it after their listener (false leaves that
	 * to the listeners). A null listener only closes the dialog.
	 */
	public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
			boolean outsideCancel, View.OnClickListener okListener, View.OnClickListener cancelListener,
			DialogInterface.OnKeyListener keyListener, boolean autoDismiss) {
		Dialog dialog = build(context, R.layout.dialog_common, title, message, cancelable);
		dialog.setCanceledOnTouchOutside(outsideCancel);
		setButton(dialog, R.id.bt_dialog_ok, okListener, autoDismiss || okListener == null);
		setButton(dialog, R.id.bt_dialog_cancel, cancelListener, autoDismiss || cancelListener == null);
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}
		return show(dialog);
	}

	public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
			boolean outsideCancel, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		return showConfirmDialog(context, title, message, cancelable, outsideCancel, okListener, cancelListener,
				null, true);
	}

	public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener okListener, View.OnClickListener cancelListener,
			DialogInterface.OnKeyListener keyListener) {
		return showConfirmDialog(context, title, message, cancelable, false, okListener, cancelListener,
				keyListener, true);
	}

	public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		return showConfirmDialog(context, title, message, cancelable, false, okListener, cancelListener, null, true);
	}

	public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener okListener) {
		return showConfirmDialog(context, title, message, cancelable, false, okListener, null, null, true);
	}

	public static Dialog showConfirmDialog(Context context, String message, View.OnClickListener okListener,
			View.OnClickListener cancelListener) {
		return showConfirmDialog(context, null, message, true, false, okListener, cancelListener, null, true);
	}

	public static Dialog showConfirmDialog(Context context, String message, View.OnClickListener okListener,
			View.OnClickListener cancelListener, DialogInterface.OnKeyListener keyListener) {
		return showConfirmDialog(context, null, message, true, false, okListener, cancelListener, keyListener,
				true);
	}

	/** A message with one OK button. */
	public static Dialog showMessageDialog(Context context, String message, boolean cancelable) {
		Dialog dialog = build(context, R.layout.dialog_common, null, message, cancelable);
		dialog.findViewById(R.id.bt_dialog_cancel).setVisibility(View.GONE);
		setButton(dialog, R.id.bt_dialog_ok, null, true);
		return show(dialog);
	}

	// ---- choices ----

	/**
	 * Up to four choices as radio buttons rb_0..rb_3, selected checked; listener gets the checked
	 * id (R.id.rb_n) and the dialog closes.
	 */
	public static Dialog showSingleChoiceDialog(Context context, String title, String[] items, int selected,
			final RadioGroup.OnCheckedChangeListener listener) {
		final Dialog dialog = build(context, R.layout.dialog_common, title, null, true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.ll_dialog_buttons).setVisibility(View.GONE);
		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_dialog_choice);
		group.setVisibility(View.VISIBLE);
		int[] ids = { R.id.rb_0, R.id.rb_1, R.id.rb_2, R.id.rb_3 };
		for (int i = 0; i < ids.length; i++) {
			RadioButton rb = (RadioButton) dialog.findViewById(ids[i]);
			if (items != null && i < items.length) {
				rb.setText(items[i]);
				rb.setVisibility(View.VISIBLE);
			} else {
				rb.setVisibility(View.GONE);
			}
		}
		if (items != null && selected >= 0 && selected < Math.min(items.length, ids.length)) {
			group.check(ids[selected]);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				if (listener != null) {
					listener.onCheckedChanged(g, checkedId);
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		return show(dialog);
	}

	/** A list (adapter) under a title; a tap goes to listener, when there is one. */
	public static Dialog showListDialog(Context context, String title, ListAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		Dialog dialog = build(context, R.layout.dialog_common, title, null, true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.bt_dialog_cancel).setVisibility(View.GONE);
		setButton(dialog, R.id.bt_dialog_ok, null, true);
		ListView list = (ListView) dialog.findViewById(R.id.lv_dialog_list);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(adapter);
		if (listener != null) {
			list.setOnItemClickListener(listener);
		}
		return show(dialog);
	}

	/**
	 * The export quality buttons: items name the ones shown ("1080_pro", "1080_ads", "fast",
	 * "hd"); a tap goes to listener with the button (the caller closes the dialog).
	 */
	public static Dialog showQualityDialog(Context context, String title, String message, String[] items,
			View.OnClickListener listener) {
		Dialog dialog = build(context, R.layout.dialog_quality, title, message, true);
		dialog.setCanceledOnTouchOutside(true);
		List<String> shown = items == null ? Arrays.<String>asList() : Arrays.asList(items);
		int[] ids = { R.id.bt_dialog_mode_1080p_pro, R.id.bt_dialog_mode_1080p_ads, R.id.bt_dialog_mode_fast,
				R.id.bt_dialog_mode_hd };
		String[] names = { "1080_pro", "1080_ads", "fast", "hd" };
		for (int i = 0; i < ids.length; i++) {
			View b = dialog.findViewById(ids[i]);
			b.setVisibility(shown.contains(names[i]) ? View.VISIBLE : View.GONE);
			b.setOnClickListener(listener);
		}
		return show(dialog);
	}

	// ---- text input ----

	/** An empty input dialog (dialog_edit, bt_dialog_ok, bt_dialog_cancel) for the caller to wire. */
	public static Dialog createEditDialog(Context context, View.OnClickListener okListener,
			View.OnClickListener cancelListener) {
		Dialog dialog = build(context, R.layout.dialog_common, null, null, true);
		dialog.findViewById(R.id.dialog_edit).setVisibility(View.VISIBLE);
		setButton(dialog, R.id.bt_dialog_ok, okListener, true);
		setButton(dialog, R.id.bt_dialog_cancel, cancelListener, true);
		return show(dialog);
	}

	/**
	 * Edits a theme's title and tail texts; OK hands the button to okListener with the tag
	 * String[]{title, tail}.
	 */
	public static Dialog showThemeTitleDialog(Context context, final View.OnClickListener okListener,
			View.OnClickListener cancelListener, String title, String tail) {
		final Dialog dialog = build(context, R.layout.dialog_common, null, null, true);
		final EditText titleEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
		final EditText tailEdit = (EditText) dialog.findViewById(R.id.dialog_edit2);
		titleEdit.setVisibility(View.VISIBLE);
		tailEdit.setVisibility(View.VISIBLE);
		titleEdit.setText(title == null ? "" : title);
		tailEdit.setText(tail == null ? "" : tail);
		titleEdit.setEnabled(title != null);
		tailEdit.setEnabled(tail != null);
		setButton(dialog, R.id.bt_dialog_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setTag(new String[] { titleEdit.getText().toString(), tailEdit.getText().toString() });
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		}, true);
		setButton(dialog, R.id.bt_dialog_cancel, cancelListener, true);
		return show(dialog);
	}

	/**
	 * Edits a time range in seconds within [0, total] ms; OK hands the button to okListener with
	 * the tag int[]{start, end} in ms.
	 */
	public static Dialog showDurationDialog(Context context, View.OnClickListener okListener,
			View.OnClickListener cancelListener, int total, int current, int start, int end) {
		return durationDialog(context, okListener, cancelListener, 0, total, start, end, false, 0);
	}

	/**
	 * Edits the start (within [minStart, maxStart] ms) of an item of the given duration when
	 * startOnly, else both ends; OK hands the button to okListener with the tag int[]{start, end}.
	 */
	public static Dialog showDurationDialog(Context context, View.OnClickListener okListener,
			View.OnClickListener cancelListener, int minStart, int maxStart, int current, int start, int end,
			boolean startOnly, int duration) {
		return durationDialog(context, okListener, cancelListener, minStart, maxStart, start, end, startOnly,
				duration);
	}

	private static Dialog durationDialog(Context context, final View.OnClickListener okListener,
			View.OnClickListener cancelListener, final int min, final int max, final int start, final int end,
			final boolean startOnly, final int duration) {
		final Dialog dialog = build(context, R.layout.dialog_common, null,
				seconds(min) + " - " + seconds(max), true);
		final EditText startEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
		final EditText endEdit = (EditText) dialog.findViewById(R.id.dialog_edit2);
		int numeric = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		startEdit.setInputType(numeric);
		endEdit.setInputType(numeric);
		startEdit.setVisibility(View.VISIBLE);
		startEdit.setText(seconds(start));
		endEdit.setVisibility(startOnly ? View.GONE : View.VISIBLE);
		endEdit.setText(seconds(end));
		setButton(dialog, R.id.bt_dialog_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int s = clamp(millis(startEdit.getText().toString(), start), min, max);
				int e = startOnly ? s + duration : clamp(millis(endEdit.getText().toString(), end), min, max);
				if (e <= s) {
					s = start;
					e = end;
				}
				v.setTag(new int[] { s, e });
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		}, true);
		setButton(dialog, R.id.bt_dialog_cancel, cancelListener, true);
		return show(dialog);
	}

	private static String seconds(int ms) {
		return String.format(Locale.US, "%.1f", ms / 1000f);
	}

	private static int millis(String text, int def) {
		try {
			return Math.round(Float.parseFloat(text.trim()) * 1000);
		} catch (Exception e) {
			return def;
		}
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}
}
