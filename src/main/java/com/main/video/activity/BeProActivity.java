/*
 * Shows the tasks that unlock pro mode, with an activate button in the list footer. loadItems
 * builds rows for the editing-skill, share and follow tasks. Tapping a row opens the skill screen,
 * or sets the share or follow flag in preferences before launching a share chooser or a page view.
 * onResume refreshes the list and enables the activate button once all three task flags are set.
 * The button sets the pro flag and shows a confirm dialog whose confirm closes the screen.
 */
package com.main.video.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.adapter.BeProTaskAdapter;
import com.main.video.model.BeProItem;
import com.main.video.tool.PrefUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

public class BeProActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView taskListView;
    private BeProTaskAdapter taskAdapter;
    private ViewGroup footerView;
    private Button activateButton;

    private List<BeProItem> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bepro);
        initViews();
        loadItems();
    }

    private void initViews() {
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BeProActivity.this.finish();
            }
        });

        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.be_pro_title);

        taskListView = (ListView) findViewById(R.id.list_task);
        taskListView.setOnItemClickListener(this);
        setupFooter();
    }

    private void loadItems() {
        // The icon and title arrays are index-aligned, and the loop runs over the icon array, so
        // both must keep the same length.
        int[] taskDrawableIds = new int[]{R.drawable.ic_editing_skill, R.drawable.ic_share_to_friends, R.drawable.ic_follow_us};
        String[] taskTitles = new String[]{getString(R.string.be_pro_editing_skill), getString(R.string.be_pro_share_to_friends), getString(R.string.be_pro_follow_on_facebook)};

        for (int i = 0; i < taskDrawableIds.length; i++) {
            BeProItem item = new BeProItem();
            item.setIconResId(taskDrawableIds[i]);

            if(i == 0) {
                // The first title is a format string filled with skillGifs.length, which is 9, so
                // the task names how many skills must be viewed.
                taskTitles[i] = String.format(taskTitles[i], BeProEditingSkillActivity.skillGifs.length);
            }

            item.setTitle(taskTitles[i]);
            item.setCompleted(false);
            items.add(item);
        }
        taskAdapter = new BeProTaskAdapter(this, items);
        taskListView.setAdapter(taskAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when the user comes back from a task screen.
        taskAdapter.notifyDataSetChanged();

        boolean allTaskCompleted = PrefUtil.isEditingSkillTaskDone(this) && PrefUtil.isShareTaskDone(this) && PrefUtil.isFollowTaskDone(this);
        // The button is only ever enabled here, never disabled, so once all flags are set it stays
        // usable.
        if(allTaskCompleted){
            activateButton.setEnabled(true);
        }
    }

    private void setupFooter() {
        // The footer is inflated without a parent and added after the three task rows, so it sits
        // at list position 3.
        footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_activate_tail_layout, null);
        activateButton = (Button) footerView.findViewById(R.id.bt_bepro_activate);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!PrefUtil.isProActivated(BeProActivity.this)){
                    PrefUtil.setProActivated(BeProActivity.this,true);
                }
                Dialog dialog = DialogUtil.showConfirmDialog(BeProActivity.this, getString(R.string.pro_usable_title), getString(R.string.pro_usable_content), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                // Hides the dialog's cancel button, leaving confirm as the only way out of the
                // dialog.
                dialog.findViewById(R.id.bt_dialog_cancel).setVisibility(View.GONE);
            }
        });
        taskListView.addFooterView(footerView);
    }

    @Override
    public void onItemClick(AdapterView<?> be, View view, int position, long id) {
        // Positions follow the order in loadItems. Only three task rows exist, so position 3 is
        // the footer row.
        switch (position) {
            case 0:
                ActivityLauncher.startActivity(this, BeProEditingSkillActivity.class);
                break;
            case 1:

                // The share task counts as done as soon as the chooser opens, whether or not
                // anything is sent.
                if(!PrefUtil.isShareTaskDone(this)){
                    PrefUtil.setShareTaskDone(this, true);
                }

                String appLang = DeviceUtil.getAppLocale();
                if (appLang.equals("zh-CN")) {
                }
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                intent2.putExtra("android.intent.extra.TEXT", "" + getString(R.string.setting_send_app_tips));
                this.startActivity(Intent.createChooser(intent2, getString(R.string.setting_recommend_to_friend)));
                break;
            case 2:
                if(!PrefUtil.isFollowTaskDone(this)){
                    PrefUtil.setFollowTaskDone(this,true);
                }
                // If no app handles the first address, startActivity throws
                // ActivityNotFoundException and the web address is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/sample-page")));
                }
                break;
            case 3:
                if(!PrefUtil.isAdTaskDone(this)){
                    PrefUtil.setAdTaskDone(this,true);
                }
                System.out.println("看广告!");
                // 看广告
                break;
        }
    }
}
