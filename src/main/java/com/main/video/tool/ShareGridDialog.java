/*
 * Shows share targets in a grid inside an AlertDialog and forwards choices to an
 * ItemSelectionListener. Views are found and wired only in onCreate, so the view fields stay null
 * until the dialog is first shown. A tapped grid cell reports its position and dismisses, the left
 * button reports onButtonClick(0) and dismisses, and the close button dismisses only while
 * pendingItem is null.
 */
package com.main.video.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.adapter.GridItemAdapter;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

public class ShareGridDialog extends AlertDialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private ArrayList<ShareTarget> items;
	private GridView gridView;
	private Button closeButton;
	private Button leftButton;
	private RelativeLayout contentLayout;
	private GridItemAdapter adapter;
	private RelativeLayout bottomLayout;
	private TextView titleView;
	private Object pendingItem = null;
	private Object pendingExtra = null;
	private LayoutInflater inflater;
	private ItemSelectionListener listener;

	/**
	 * shareTarget构造器
	 */
	public ShareGridDialog(Context context, ArrayList<ShareTarget> items,
			ItemSelectionListener listener) {
		super(context, R.style.gridview_dialog);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listener = listener;
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		// View does not override equals, so these checks compare identity; the two ifs run
		// independently, and a view matches at most one button.
		if (v.equals(leftButton)) {
			if (listener != null) {
				listener.onButtonClick(0);
			}			dismiss();
		}
		if (v.equals(closeButton)) {
			if (pendingItem == null) {
				dismiss();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局
		setContentView(R.layout.gridview_dialog_grid);

		// 初始化控件
		closeButton = (Button) findViewById(R.id.btn_dialog_close);
		gridView = (GridView) findViewById(R.id.gridview);
		leftButton = (Button) findViewById(R.id.com_dialog_btn_left);
		bottomLayout = (RelativeLayout) findViewById(R.id.dialog_bottom_layout);
		contentLayout = (RelativeLayout) findViewById(R.id.dialog_content);
		titleView = (TextView) findViewById(R.id.txt_dialog_title);

		closeButton.setOnClickListener(this);

		// The adapter receives this dialog and the items list, so a grid position indexes straight
		// into items.
		adapter = new GridItemAdapter(this, items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null listener is allowed; the dialog still dismisses after the tap.
		if (listener != null) {
			listener.onItemSelected(position);
		}
		dismiss();
	}
}
