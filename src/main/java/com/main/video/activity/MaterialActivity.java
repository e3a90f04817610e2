/*
 * Shows the material store home screen: a grid of five categories (theme, music, sticker, audio,
 * font). Tapping a category first passes a click key with the context. For the first four
 * categories it then raises the stored version code to MaterialUpdateControl's current value.
 * Finally it opens the category page with the grid position and title. The back button opens
 * MainActivity first when the app is not flagged as running.
 */
package com.main.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AdAvailabilityUtil;
import com.main.video.adapter.MasterCategoryAdapter;
import com.main.video.net.MaterialUpdateControl;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

public class MaterialActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener {

    private RelativeLayout rlBack;

    private RelativeLayout rlNext;

    private TextView titleView;

    private GridView gridView;

    private MasterCategoryAdapter categoryAdapter;

    private Context context;

    private final String tag = "MaterialActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        context = this;
        initViews();
    }

    /**
     * rl_next is hidden here, although onClick still handles a click on it.
     */
    public void initViews() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        View view = findViewById(R.id.iv_back_arrow);
        view.setVisibility(View.VISIBLE);
        rlNext = (RelativeLayout) findViewById(R.id.rl_next);
        rlNext.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.material_new_shop_title));
        gridView = (GridView) findViewById(R.id.material_gridview);
        // The titles and icons must keep the same order and count. onItemClick relies on positions
        // 0 to 4 meaning theme, music, sticker, audio and font.
        ArrayList<String> titleList = new ArrayList<String>();
        titleList.add(getString(R.string.material_category_theme));
        titleList.add(getString(R.string.toolbox_music));
        titleList.add(getString(R.string.material_category_sticker));
        titleList.add(getString(R.string.material_category_audio));
        titleList.add(getString(R.string.material_category_font));
        int[] iconResList = new int[] {
                R.drawable.img_material_theme,
                R.drawable.img_material_music,
                R.drawable.img_material_sticker,
                R.drawable.img_material_audio,
                R.drawable.img_material_font};
        categoryAdapter = new MasterCategoryAdapter(this, titleList, iconResList);
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // The flag is read as a string and must be non-null. When it is "false",
                // MainActivity is started before this page finishes, so back leads to the main
                // screen instead of closing the task.
                if (PrefUtil.getAppRunning(this).equals("false")) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    this.startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;

            case R.id.rl_next:
                Intent intent = new Intent();
                intent.setClass(this, MaterigAc.class);
                this.startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.info("MaterialActivity", "MaterialActivity requestCode:"
                + requestCode + "  resultCode:" + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Paired with the call passing this activity in onPause.
        com.umeng.a.c.b(this);

        // Redraws the grid on every resume.
        categoryAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c.a(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key still goes on to super, so default back handling runs after
            // App.finishActivity.
            App.finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            case 0: // theme
                com.umeng.a.c.a(this,"CLICK_MATERIAL_THEME"); //点击素材商店的主界面的主题图片的个数
                // Only raises the stored code and never lowers it. A server code of 7 over a
                // stored 5 stores 7; a stored 9 stays 9. Font has no version code and skips this
                // step.
                if(MaterialUpdateControl.themeVerCode>AdAvailabilityUtil.getThemeVerCode(context)){
                    AdAvailabilityUtil.setThemeVerCode(context,MaterialUpdateControl.themeVerCode);
                }
                break;
            case 1: // music
                com.umeng.a.c.a(this,"CLICK_MATERIAL_MUSIC"); //点击素材商店的主界面的背景音乐图片的个数
                if(MaterialUpdateControl.musicVerCode>AdAvailabilityUtil.getMusicVerCode(context)){
                    AdAvailabilityUtil.setMusicVerCode(context,MaterialUpdateControl.musicVerCode);
                }
                break;
            case 2: // sticker
                com.umeng.a.c.a(this,"CLICK_MATERIAL_STICKER"); //点击素材商店的主界面的贴纸图片的个数
                if(MaterialUpdateControl.materialVerCode>AdAvailabilityUtil.getMaterialVerCode(context)){
                    AdAvailabilityUtil.setMaterialVerCode(context,MaterialUpdateControl.materialVerCode);
                }
                break;
            case 3: // audio
                com.umeng.a.c.a(this,"CLICK_MATERIAL_AUDIO"); //点击素材商店的主界面的音效图片的个数
                if(MaterialUpdateControl.soundVerCode>AdAvailabilityUtil.getSoundVerCode(context)){
                    AdAvailabilityUtil.setSoundVerCode(context,MaterialUpdateControl.soundVerCode);
                }
                break;
            case 4: // font
                com.umeng.a.c.a(this,"CLICK_MATERIAL_FONT"); //点击素材商店的主界面的字体图片的个数
                break;
            default:
                break;
        }

        // The position becomes categoryIndex and the title comes from the adapter, so both must
        // match the list built in initViews.
        Bundle bundle = new Bundle();
        bundle.putInt("categoryIndex", position);
        bundle.putString("categoryTitle", categoryAdapter.getCategory(position));
        ActivityLauncher.startMaterialCategory(this, bundle);
    }
}
