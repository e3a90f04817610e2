/*
 * Turns a grid position into a share: it indexes the ResolveInfo list given at construction and
 * hands that entry to ShareActivity.shareToOtherApp. The button callback does nothing.
 */
package com.main.video.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.main.video.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ShareTarget点击事件处理类
 * 
 */
public class ShareTargetClickHandler implements ItemSelectionListener {
	private Context context;
	private ArrayList<ResolveInfo> resolves;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            activity上下文
	 * @param targets
	 *            可分享的目标集合
	 */
	public ShareTargetClickHandler(ShareActivity context, List targets) {
		this.context = context;
		// The list is cast to ArrayList, so passing any other List type throws ClassCastException
		// here.
		this.resolves = (ArrayList<ResolveInfo>) targets;
	}

	@Override
	public void onButtonClick(int position) {
	}

	/**
	 * 点击某个分享目标
	 * 
	 * @param position
	 *            目标的索引
	 */
	@Override
	public void onItemSelected(int position) {
		ResolveInfo targetInfo = resolves.get(position);
		((ShareActivity) context).shareToOtherApp(targetInfo);
	}
}
