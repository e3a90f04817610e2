/*
 * Lists nine editing-skill tutorials. Tapping one records it as viewed in preferences and shows
 * its GIF, fetched from a remote base URL, in a dialog with a WebView. The footer's finish button
 * is enabled only once every skill index has a viewed flag. Pressing it sets the editing-skill
 * task flag that the pro screen checks, then closes this screen. The order of skillGifs ties each
 * GIF to the title at the same index and to the stored preference index, and its length appears in
 * the pro task title.
 */
package com.main.video.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.adapter.BeProTaskSkillAdapter;
import com.main.video.model.EditSkillItem;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.WidthAdjustDialog;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

@SuppressLint("SetJavaScriptEnabled")
public class BeProEditingSkillActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Public because BeProActivity shows its length. The order must match the names in loadSkills,
     * since index i is both the list position and the key for the viewed flag.
     */
    public static final String[] skillGifs = new String[]{"audio_add_1.gif", "camera_1.gif", "export_1.gif", "ff_speed_1.gif", "music_add_1.gif",
            "rotate_zoom_1.gif", "sticker_add_1.gif", "text_add_1.gif", "draw_add_1.gif"};
    private ListView skillListView;
    private BeProTaskSkillAdapter skillAdapter;
    private Button finishButton;
    private List<EditSkillItem> skills = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bepro_editing_skill);
        initViews();
        loadSkills();
    }

    private void initViews() {
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BeProEditingSkillActivity.this.finish();
            }
        });

        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.gif_learn_title);
        skillListView = (ListView) findViewById(R.id.list_skill);
        // The footer is added in initViews, before loadSkills sets the adapter; older platform
        // versions require addFooterView before setAdapter.
        setupFooter();
        skillListView.setOnItemClickListener(this);
    }

    private void loadSkills() {
        String[] talentNames = new String[]{getString(R.string.be_pro_edit_skill_audio_add), getString(R.string.be_pro_edit_skill_camera), getString(R.string.be_pro_edit_skill_export), getString(R.string.be_pro_edit_skill_ff_speed),
                getString(R.string.be_pro_edit_skill_music_add), getString(R.string.be_pro_edit_skill_rotate_zoom), getString(R.string.be_pro_edit_skill_sticker_add), getString(R.string.be_pro_edit_skill_text_add),
                getString(R.string.be_pro_edit_skill_draw_add)};
        // The loop is bounded by the names but also indexes skillGifs, so both arrays must stay
        // the same length (nine each).
        for (int i = 0; i < talentNames.length; i++) {
            EditSkillItem item = new EditSkillItem();
            item.setTitle(talentNames[i]);
            item.setCompleted(false);
            item.setGifName(skillGifs[i]);
            skills.add(item);
        }
        skillAdapter = new BeProTaskSkillAdapter(this, skills);
        skillListView.setAdapter(skillAdapter);
    }

    private void setupFooter() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_activate_tail_layout, null);
        finishButton = (Button) view.findViewById(R.id.bt_bepro_activate);
        finishButton.setText(R.string.task_complete);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!PrefUtil.isEditingSkillTaskDone(BeProEditingSkillActivity.this)){
                    PrefUtil.setEditingSkillTaskDone(BeProEditingSkillActivity.this, true);
                }
                BeProEditingSkillActivity.this.finish();
            }
        });
        // The starting state comes from stored flags, so a user who viewed every skill earlier
        // finds the button enabled.
        finishButton.setEnabled(isAllSkillsViewed());
        skillListView.addFooterView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showGifDialog(String name) {
        final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_gif_editing_skill, null);
        final WidthAdjustDialog dialog = new WidthAdjustDialog(this, R.style.fade_dialog_style);
        dialog.setContentView(layout);
        dialog.adjustWidthPadded(dialog, true, 40);
        final TextView loadingHint = (TextView) dialog.findViewById(R.id.tv_loading_hint);
        final WebView skillWebView = (WebView) dialog.findViewById(R.id.webview_skill);
        WebSettings ws = skillWebView.getSettings();

        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
        // Together with overview mode below, a wide viewport scales the page to fit the dialog's
        // width.
        ws.setUseWideViewPort(true);
        /** 设置网页布局类型：
         1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
         2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放*/
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadWithOverviewMode(true);

        skillWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // 网页监听load完毕，处理load结果
            public void onPageFinished(WebView view, String url) {
                LogUtil.debug(null, "加载完成--->" + url);
                // The loading hint is hidden once a page finishes; a reload does not show it
                // again.
                loadingHint.setVisibility(View.GONE);
            }
        });
        // "%%" gives a literal "100%" in the CSS. The inner format joins the base URL and the GIF
        // name, so "camera_1.gif" becomes that base plus the name as the img source.
        final String html = String.format("<style> table{ height:100%%; width:100%%; text-align:center;} </style> <body><div> <table> <tr> <td> <img src='%s'> </td> </tr> </table> </div> </body>", String.format("%s%s", ConfigServer.getEditGifUrl(), name));
        skillWebView.loadData(html, "text/html", "UTF-8");
        Button knownButton = (Button) dialog.findViewById(R.id.bt_known);
        knownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button rescanButton = (Button) dialog.findViewById(R.id.bt_rescan);
        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button reloads the same markup; a null base URL matches the first
                // load, which also had no base.
                skillWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Redraws the skill rows once the dialog closes.
                skillAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The skill is marked viewed on tap, before the dialog shows. The position is the stored
        // index. The footer row after the skills holds the finish button and is no skill.
        if (position >= skills.size()) {
            return;
        }
        if(!PrefUtil.isSkillViewed(this,position)){
            PrefUtil.setSkillViewed(this,true,position);
        }

        // The button is rechecked on every tap, so viewing the last unviewed skill enables it
        // before its dialog shows.
        finishButton.setEnabled(isAllSkillsViewed());
        showGifDialog(skillAdapter.getItemAt(position).getGifName());
    }

    /**
     * Checks the flags for indexes 0 to 8 and returns false at the first one that is missing.
     */
    private boolean isAllSkillsViewed(){
        int i=0;
        while(i<skillGifs.length){
            if(!PrefUtil.isSkillViewed(this,i)){
                return false;
            }
            i++;
        }
        return true;
    }
}
