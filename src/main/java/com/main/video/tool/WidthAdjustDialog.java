/*
 * Dialog that resets its window width each time content is set: screen width minus twice
 * dialog_margin_size, halved on tablets. adjustWidthPadded does the same with a padding given in
 * dp and converted through DensityUtil2. Only the width attribute changes; height and the other
 * window attributes stay as they were.
 */
package com.main.video.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.main.video.util.DeviceUtil;
import com.videoshow.editor.videoslide.R;

/**
 *  设置内容后自动调整宽度的Dialog
 * @note use adjustWidth(this) to make sure the dialog width not overflow
 */
public class WidthAdjustDialog extends Dialog {

	public WidthAdjustDialog(Context context, int theme) {
		super(context, theme);
	}

	/***
	 * dialog宽度适配的内部实现代码
	 * 如果是pad 宽度为屏幕的1/2宽的长度
	 * @param dialog 要适配的对话框
	 */
	public void adjustWidth(Dialog dialog) {
		adjustWidthSplit(dialog, true);
	}

	/**
	 *  dialog的宽度根据是否平板，动态调整宽度；或者固定占用全屏幕宽度
	 * @param dialog	当前的dialog
	 * @param splitOnPad	true 当前是平板，dialog占用宽度的1/2；false pad dialog占用宽度
	 */
	public void adjustWidthSplit(Dialog dialog, boolean splitOnPad) {
		Context context = dialog.getContext();
		// Despite its name, margin is the resulting width: a 1080 px screen with a 24 px dimension
		// gives 1032, and 516 on a tablet.
		int margin = context.getResources().getDisplayMetrics().widthPixels
				- context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_size) * 2;
		if (DeviceUtil.isTablet(context) && splitOnPad) {//对话框宽度固定为pad大小宽度的1/2
			margin = margin / 2;
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = margin;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * 自定义 padding dialog宽度
	 */
	public void adjustWidthPadded(Dialog dialog, boolean splitOnPad, int customPadding) {
		Context context = dialog.getContext();
		// customPadding is in dp: a 1080 px screen at density 3 with 16 dp padding gives 1080
		// minus 96, which is 984.
		int margin = context.getResources().getDisplayMetrics().widthPixels - 2 * DensityUtil2.dpToPx(context, customPadding);
		if (DeviceUtil.isTablet(context) && splitOnPad) {
			margin = margin / 2;
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = margin;
		dialog.getWindow().setAttributes(params);
	}
	
	/**
	 * Each setContentView override applies the tablet-halving rule after super, so
	 * adjustWidthSplit(false) or adjustWidthPadded must be called after setContentView to take
	 * effect.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		adjustWidth(this);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		adjustWidth(this);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		adjustWidth(this);
	}


}
