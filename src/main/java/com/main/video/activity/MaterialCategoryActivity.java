/*
 * Shows one material category as a single page of a pager that cannot be swiped, picked by the
 * categoryIndex extra of the launching intent. initViews reads the launching extras once into
 * fields, and the pager adapter later hands those fields to each fragment it builds, so they must
 * be set before the adapter creates pages. The header's next button opens
 * MaterialCategorySettingActivity on the same index. Results from child screens are either passed
 * back to the caller or turned into a launch of the editor chooser, depending on the static
 * isFromEditPage flag.
 */
package com.main.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.ActivityStack;
import com.main.video.App;
import com.main.video.material.MaterialFontFragment;
import com.main.video.material.MaterialListFragment;
import com.main.video.material.MaterialMusicFragment;
import com.main.video.material.MaterialStickerFragment2;
import com.main.video.material.MaterialThemeFragment;
import com.main.video.tool.MyViewPager;
import com.main.video.tool.PrefUtil;
import com.main.video.umengpush.PushUtil;
import com.videoshow.editor.videoslide.R;

public class MaterialCategoryActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backLayout;
	private RelativeLayout nextLayout;
	private TextView titleView;

	private MyViewPager viewPager;
	private int categoryIndex;
	private int categoryType;
	private boolean fromPush;
	/**
	 * Must match the five cases in getItem; a larger count would ask for positions that return a
	 * null fragment.
	 */
	private int pageCount = 5;

	/**
	 * Set to "" by initViews when the extra is missing, and onActivityResult relays result code 1
	 * only when it is non-empty.
	 */
	private String categoryTag = null;

	/**
	 * Static, so it is shared by every instance and overwritten by each initViews;
	 * onActivityResult reads it to choose between returning a result and opening the editor
	 * chooser.
	 */
	public static boolean isFromEditPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_material_list);
		initViews();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);

		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
		nextLayout.setOnClickListener(this);

		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_next_setting).setVisibility(View.VISIBLE);

		titleView = (TextView) findViewById(R.id.tv_title);

		// The launching intent must carry extras, because bundle is used without a null check; a
		// missing key falls back to its default, e.g. no categoryIndex shows page 0.
		Bundle bundle = getIntent().getExtras();
		categoryIndex = bundle.getInt("categoryIndex", 0);
		categoryTag = bundle.getString("category_tag", "");
		isFromEditPage = bundle.getBoolean("is_from_edit_page",false);
		String title = bundle.getString("categoryTitle","");
		titleView.setText(title);
		categoryType = bundle.getInt("category_type", 0);
		// Passed unchanged to every page fragment built by the adapter.
		fromPush = PushUtil.isPushOpen(this.getIntent());

		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Paging is turned off, so only the page at categoryIndex is ever shown; setCurrentItem
		// runs after setAdapter so the pager has pages to select.
		viewPager.setCanScroll(false);
		viewPager.setCurrentItem(categoryIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				App.finishActivity(this);
				break;
			case R.id.rl_next:
				Bundle bundle = new Bundle();
				bundle.putInt("categoryIndex", categoryIndex);
				// The same index is sent, so the settings screen opens the page that matches this
				// category.
				ActivityLauncher.startMaterialCategorySetting(this, bundle);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// MaterialActivity's preference must be exactly the string "false" for MainActivity to
			// be started before this screen finishes; any other value only finishes.
			if (PrefUtil.getAppRunning(this).equals("false") ) {
				Intent intent = new Intent();
				intent.setClass(this,MainActivity.class);
				this.startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Null result data is ignored for every result code, leaving this screen open.
		if (arg2 != null) {
			if (arg1 == 5) {
				if (isFromEditPage) {
					Intent intent = new Intent();
					intent.putExtra("apply_new_theme_id", arg2.getIntExtra("apply_new_theme_id", 0));
					// The child's data is passed through unchanged under code 5, so the caller
					// gets apply_new_theme_id as the child sent it.
					setResult(5, arg2);
					finish();
				} else {
					Intent intent = new Intent();
					// Outside the editor flow, the chosen theme id is carried into a fresh editor
					// chooser for images and video.
					intent.setClass(this, EditorChooseActivityNew.class);
					intent.putExtra("type", "input");
					intent.putExtra("load_type", "image/video");
					intent.putExtra("bottom_show", "true");
					intent.putExtra("editortype", "editor_video");
					intent.putExtra("apply_new_theme_id", arg2.getIntExtra("apply_new_theme_id", 0));
					startActivity(intent);
					finish();
					// Also asks ActivityStack to finish MaterialActivity, so neither material
					// screen stays under the new editor chooser.
					ActivityStack.getInstance().finishActivity(MaterialActivity.class);
				}

			} else if (arg1 == 6) {
				if (isFromEditPage) {
					Intent intent = new Intent();
					intent.putExtra("apply_new_sticker_id", arg2.getIntExtra("apply_new_sticker_id", 0));
					// -1 is Activity.RESULT_OK; the sticker data is passed back as received.
					setResult(-1, arg2);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, EditorChooseActivityNew.class);
					intent.putExtra("type", "input");
					intent.putExtra("load_type", "image/video");
					intent.putExtra("bottom_show", "true");
					intent.putExtra("editortype", "editor_video");
					intent.putExtra("apply_new_sticker_id", arg2.getIntExtra("apply_new_sticker_id", 0));
					startActivity(intent);
					finish();
					ActivityStack.getInstance().finishActivity(MaterialActivity.class);
				}
			} else {
				// For any other code, only code 1 with a non-empty category tag is relayed to the
				// caller; every other code leaves this screen open.
				if (!"".equals(categoryTag)) {
					switch (arg1) {
						case 1:
							setResult(1, arg2);
							finish();
							break;
						default:
							break;
					}
				}
			}

		}
	}

	class CategoryPagerAdapter extends FragmentPagerAdapter {
		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 4 yield null; pageCount keeps requests inside that range.
			Fragment fragment = null;
			switch (position) {
				case 0:
					// Each fragment gets this activity, a fixed int flag and fromPush; the music
					// and list pages also get categoryType.
					fragment = new MaterialThemeFragment(MaterialCategoryActivity.this, 1, fromPush);
					break;
				case 1:
					fragment = new MaterialMusicFragment(MaterialCategoryActivity.this, 0, fromPush, categoryType);
					break;
				case 2:
					fragment = new MaterialStickerFragment2(MaterialCategoryActivity.this, 0, fromPush);
					break;
				case 3:
					fragment = new MaterialListFragment(MaterialCategoryActivity.this, 1, fromPush, categoryType);
					break;
				case 4:
					fragment = new MaterialFontFragment(MaterialCategoryActivity.this, 1, fromPush);
					break;
				default:
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

}
