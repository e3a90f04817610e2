/*
 * Shows the detail page for one Material passed in the intent extra "material" and drives its
 * download through the integer downloadState. onCreate picks the download URL base by material
 * type, registers this activity as App's single downloadListener, builds the views and seeds the
 * state from App's material state map and task list. Button clicks move between states: start a
 * download through a handler message, pause, resume, or return the material id to the caller with
 * result code 6. Download callbacks only post handler messages, so the view updates they cause run
 * on the handler's thread. onDestroy drops the listener if it is still this page and clears
 * pending messages.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.main.video.App;
import com.main.video.ads.AdTrafficControl;
import com.main.video.image.ImageLoader;
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.DownloadUtils;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.main.video.util.PurchaseDialogs;
import com.videoshow.editor.videoslide.R;
import com.vv.vs.Api.VsCommunityKeySharedPreferences;

import java.io.File;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * App keeps one shared listener, so these callbacks can report tasks for any material; each
 * callback compares materialID with the shown material before acting.
 */
public class MateAc extends BaseActivity implements
        OnClickListener,DownloadListener {
    private ImageLoader activityHelper = new ImageLoader(this);
    private RelativeLayout rlBack;
    private TextView titleView;
    private Material material;
    private Context context;
    private Button btnDownload;
    /**
     * //0表示下载，1表示下载中，2表示已经下载完成,3表示可应用,4表示需要更新 ,5表示暂停下载(继续下载)
     */
    private int downloadState =0;
    private ImageView ivMaterialPic;
    private DisplayImageOptions picOptions;
    private DisplayImageOptions iconOptions;
    private TextView processText;
    /**
     * Ends in "?" or "&", so startDownload can append its query string directly.
     */
    private String downloadUrlBase;
    /**
     * Lets onWindowFocusChanged schedule the preview resize only on the first focus change; later
     * focus changes skip it.
     */
    private boolean firstLayout = true;
    /**
     * Counts reposts of the resize task while the preview still measures zero height; capped at
     * 20.
     */
    private int retryCount = 0;
    private FrameLayout frameAd;
    private ImageView ivAdRead;
    private ImageView ivShuffleIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_detail);
        context=this;
        // The caller must supply a Material under this key; the rest of onCreate dereferences it
        // without a null check.
        material = (Material)getIntent().getSerializableExtra("material");
        // No placeholder drawables, so the preview area stays blank while loading, for an empty
        // URI and on failure; cached in memory and on disk and decoded as RGB_565.
        picOptions =  new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null)
                .showImageForEmptyUri((Drawable) null)
                .showImageOnFail(null)
                .resetViewBeforeLoading(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).cacheInMemory(true).build();

        // Type 5 downloads from the zone server's theme endpoint and every other type from the
        // material server; startDownload makes the same split for the save directory.
        if (material.getMaterial_type() == 5) {
            downloadUrlBase = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?";
        } else {
            downloadUrlBase = ConfigServer.getMaterialUrl() + "downMaterialItem&";
        }

        // Unlike the preview, the icon falls back to the default drawable while loading, for an
        // empty URI and on failure.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.materialdetailactivity_defult_icon)
                .showImageForEmptyUri(R.drawable.materialdetailactivity_defult_icon)
                .showImageOnFail(R.drawable.materialdetailactivity_defult_icon)
                .resetViewBeforeLoading(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).cacheInMemory(true).build();

        // Replaces whatever listener App held before; onDestroy clears it only when it is still
        // this instance.
        App.getInstance().downloadListener=this;
        initViews();
        // Must follow initViews, because it writes to btnDownload and processText.
        refreshButtonState();

        // The page-entry key is passed with the context only when App.localeName is not "zh-CN";
        // localeName must be non-null here.
        if(!App.localeName.equals("zh-CN")){
            com.umeng.a.c.a(context, "INTO_MATERIAL_DETAIL_PAGE");
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides the ad frame when ad entry is disabled or ads were removed. Otherwise a click passes
     * the "STICKER" slot to AdTrafficControl, the icon comes from a stored bitmap path, and the
     * read badge follows isShowTips.
     */
    private void initAdViews() {
        frameAd = (FrameLayout)findViewById(R.id.fr_app_ad_material);
        ivAdRead = (ImageView)findViewById(R.id.iv_ad_read_material);
        ivShuffleIcon = (ImageView)findViewById(R.id.iv_shuffle_icon_material);
        if(!App.adEntryEnabled){
            frameAd.setVisibility(View.GONE);
        }else {
            if(App.adRemoved){
                frameAd.setVisibility(View.GONE);
            }else{
                frameAd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击这个图标
                        com.umeng.a.c.a(context, "STICKERPAGE_CLICK_SHUFFLE_ICON");
                        AdTrafficControl.getInstace().onClickAd(MateAc.this,"STICKER");
                    }
                });

                // An empty stored path means no custom icon; a path whose bitmap cannot be loaded
                // also falls back to the default drawable.
                String path=VsCommunityKeySharedPreferences.get(MateAc.this, "xvideoshoweditor_stickerdefulticon");

                if(path.equals("")){
                    //默认的图片
                    ivShuffleIcon.setImageResource(R.drawable.materialdetailactivity_defult_icon);
                }else{
                    Bitmap bm=AdTrafficControl.getInstace().getBitmapByPath(path);
                    if(bm!=null){
                        ivShuffleIcon.setImageBitmap(bm);
                    }else{
                        //默认的图片
                        ivShuffleIcon.setImageResource(R.drawable.materialdetailactivity_defult_icon);
                    }

                }

                if(AdTrafficControl.getInstace().isShowTips()){
                    ivAdRead.setVisibility(View.VISIBLE);
                }else{
                    ivAdRead.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * initAdViews runs first so ivAdRead is set before onResume reads it.
     */
    private void initViews() {
        initAdViews();
        rlBack = (RelativeLayout)findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(material.getMaterial_name());

        // 头部布局相关
        ImageView ivMaterialIcon = (ImageView) findViewById(R.id.iv_material_icon_emoji_detail);
        App.getInstance().displayImage(material.getMaterial_icon(), ivMaterialIcon, iconOptions);
        TextView tvMaterialName = (TextView) findViewById(R.id.tv_material_name_emoji_detail);
        tvMaterialName.setText(material.getMaterial_name());
        TextView tvMaterialTime = (TextView) findViewById(R.id.tv_material_pub_time_emoji_detail);
        tvMaterialTime.setText(material.getPub_time());

        TextView tvMaterialPrice = (TextView) findViewById(R.id.tv_emoji_price_emoji_detail);
        // A price of 0 shows the localized free label; any other price gets two decimals and a
        // dollar sign, so 1.5 becomes "$1.50".
        if (material.getPrice() == 0) {
            tvMaterialPrice.setText(getResources().getString(R.string.material_free_price));
        } else {
            String price = SystemUtility.formatDoublePrice(material.getPrice(), "#0.00");
            tvMaterialPrice.setText("$" + price);
        }
        processText = (TextView) findViewById(R.id.tv_process_material_materail_detail);

        // 素材详情预览
        ivMaterialPic = (ImageView) findViewById(R.id.iv_material_pic);
        App.getInstance().displayImage(material.getMaterial_pic(),
                ivMaterialPic, picOptions);
        // Hidden until the delayed resize in onWindowFocusChanged has set its final size, so it
        // never appears at the layout's first size.
        ivMaterialPic.setVisibility(View.INVISIBLE);
        btnDownload = (Button)findViewById(R.id.btn_emoji_download_materail_detail);
        btnDownload.setOnClickListener(this);
    }
    /**
     * showTips runs before isShowTips is read, and the badge visibility follows the value read
     * afterward; skipped entirely when ad entry is disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(App.adEntryEnabled){
            AdTrafficControl.getInstace().showTips(this,"STICKER");
            if(AdTrafficControl.getInstace().isShowTips()){
                ivAdRead.setVisibility(View.VISIBLE);
            }else{
                ivAdRead.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 布局完成后按预览图的宽度调整其尺寸
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (firstLayout) {
            firstLayout = false;
            // The Thread object is only posted as a Runnable and never started, so run() executes
            // on the handler's thread after 50 ms.
            handler.postDelayed(new Thread(){
                public void run() {
                    int picHeight = ivMaterialPic.getHeight();
                    LogUtil.info("MateAc", "ivMaterialPic picHeight:" + picHeight);
                    if (picHeight > 0) {
                        int picWidth = ivMaterialPic.getWidth();
                        LogUtil.info("MateAc", "ivMaterialPic picWidth:" + picWidth);

                        // Scales the measured height by picWidth/600f; with width 1080 and height
                        // 400 the new height is (int)(400 * 1.8) = 720, centered with 10 px top
                        // and bottom margins.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth, (int) (picHeight * (picWidth / 600f)));
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        layoutParams.setMargins(0,10,0,10);
                        ivMaterialPic.setLayoutParams(layoutParams);
                        ivMaterialPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ivMaterialPic.setVisibility(View.VISIBLE);
                    } else {
                        // While the height is still 0, reposts itself with delays growing by 50 ms
                        // (50, 100, … 1000 ms) for at most 20 retries; after that the preview
                        // stays invisible.
                        if (retryCount < 20) {
                            handler.postDelayed(this, 50 * (retryCount + 1));
                            retryCount++;
                        }
                    }
                }
            }, 50);

        }
        // The superclass call runs on every focus change, whether or not the resize was scheduled.
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reads the stored state for this material id from App's map, with a missing entry treated as
     * 0, and sets the button, progress text and downloadState to match. Because downloadState is
     * reset to 0 first, any case that does not assign it leaves 0.
     */
    private void refreshButtonState() {
        //0表示下载，1表示下载中，2表示已经下载完成,3表示可应用,4表示需要更新
        //1.state=0,素材没下载
        //2.state=1,素材下载中
        //3.state=2,素材下载完成,未应用
        //4.state=3，素材可应用
        //5.state=4，需要更新

        //大前提，全部设置为state = 0;
        downloadState =0;
        int i = 0 ;
        if(App.getInstance().getMaterialStateMap().get(material.getId())!=null){
            i = App.getInstance().getMaterialStateMap().get(material.getId());
            LogUtil.debug("MateAc","not null   getMaterial_name"+material.getMaterial_name()+";   material_id"+material.getId()+";  i"+i);
        }else{
            i =0 ;
            LogUtil.debug("MateAc","null   getMaterial_name"+material.getMaterial_name()+";   material_id"+material.getId()+";  i"+i);
        }
        switch (i) {
            case 0:// 未下载
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setText("");
                this.processText.setText(getResources().getString(R.string.material_downlaod_state));

                downloadState =0 ;
                break;
            case 1:// 正在下载中或者未下载完全
                // A task in state 6 is displayed like an undownloaded material and leaves
                // downloadState at 0; onClick checks task state 6 first and re-queues that
                // existing task instead of starting a new one.
                if ((App.getInstance().getTaskList().get(material.getId()) != null) && (App.getInstance().getTaskList().get(material.getId()).state == 6)) {
                    LogUtil.debug("MateAc","taskList state=6");
                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setText("");
                     this.processText.setVisibility(View.VISIBLE);
                     this.processText.setText(getResources().getString(R.string.material_downlaod_state));

                    SiteInfoBean siteInfoBean=App.getInstance().getTaskList().get(material.getId());
                    break;
                }else{

                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setText("");
                    downloadState =1 ;
                    this.processText.setVisibility(View.VISIBLE);
                    SiteInfoBean bean = App.getInstance().getTaskList().get(material.getId());
                    //设置文本显示为实际的下载进度
                    if (bean!=null) {
                        // Prefers the on-disk file length and falls back to the recorded
                        // downloadLength when the file does not exist yet.
                        File file = new File(bean.sFilePath + File.separator + bean.sFileName);
                        long fLength = file.exists() ? file.length(): bean.downloadLength;
                        // The integer division keeps whole percent only. For 512 of 2048 bytes,
                        // 0.25 * 1000 = 250, and 250 / 10 gives 25, so the text is "25%". A
                        // meaningful value needs a positive fileSize.
                        int processRound = (int) Math.floor(fLength/(float)bean.fileSize * 1000) / 10;
                        this.processText.setText(processRound + "%");
                    }else {
                        this.processText.setText("0%");
                    }

                    break;
                }
            // Downloaded but not yet applicable: the button shows the complete label and is
            // disabled.
            case 2:
                downloadState =2 ;
                this.processText.setVisibility(View.GONE);
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setText(getResources().getString(R.string.material_complete_state));
                btnDownload.setEnabled(false);
                btnDownload.setBackgroundResource(R.drawable.btn_download_complete_material);
                break;
            // Applicable: the next click takes the apply branch in onClick.
            case 3:
                downloadState =3 ;
                this.processText.setVisibility(View.GONE);
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setText(getResources().getString(R.string.material_apply));
                btnDownload.setBackgroundResource(R.drawable.btn_apply_material);
                break;
            case 4:
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setText("");
                this.processText.setVisibility(View.VISIBLE);
                this.processText.setText(getResources().getString(R.string.material_updtae_state));
                downloadState =4 ;
                break;
            case 5:// 5表示暂停下载
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setText("");
                this.processText.setVisibility(View.VISIBLE);
                this.processText.setText(getResources().getString(R.string.material_pause_state));
                downloadState =5 ;
                SiteInfoBean bean = App.getInstance().getTaskList().get(material.getId());
                break;
            // Any value not listed above hides both controls and records the state as 3.
            default:
                btnDownload.setVisibility(View.GONE);
                this.processText.setVisibility(View.GONE);
                downloadState =3 ;
                break;
        }
    }

    /**
     * Builds the query from locale, osType 1, id and both version codes, for example
     * "lang=…&osType=1&materialId=12&verCode=0&newVerCode=3&pkgname=…", and appends it to
     * downloadUrlBase. It returns true only when DownloadUtils.startDownload reports "0" in its
     * second element.
     */
    private  boolean startDownload(Material material, int state,int oldVerCode) {
        if(material == null) {
            return false;
        }
        String param = "lang=" + App.localeName + "&osType=1&materialId=" + material.getId();
        param += "&verCode=" + oldVerCode + "&newVerCode=" + material.getVer_code() + "&pkgname=" + App.packageName;

        // Type 5 materials are saved under the new theme directory and all others under the
        // material directory, matching the URL split in onCreate.
        String savePath =  material.getMaterial_type() ==5 ? FileManager.getNewThemeDir() : FileManager.getMaterialDir();
        String downUrl = downloadUrlBase + param;
        String material_id = material.getId() + "";
        String material_name = material.getMaterial_name();
        String material_icon = material.getMaterial_icon();
        int material_kind = material.getId();
        int material_type = material.getMaterial_type();
        int version_code =oldVerCode;
        int new_version_code = material.getVer_code();
        int material_totlesize = material.getFile_size();
        double material_price = material.getPrice();
        String material_paper = material.getMaterial_paper();
        String material_detail = material.getMaterial_detail();
        String material_pub_time = material.getPub_time();
        int material_is_new = material.getIs_new();
        String material_banner_icon = material.getMaterial_pic();
        int material_sort = material.getMaterial_sort();

        Gson gson = new Gson();
        String itemList = gson.toJson(material.getItemlist());
        LogUtil.debug("MateAc","itemList为"+itemList);
        // A blank JSON result shows a retry toast and returns false before any task is built.
        if (itemList == null || itemList.trim().length() <=0) {
            ToastHelper.showToast(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        // The caller's state is stored in the task, and state 4 adds the "supdate" tag that marks
        // the download as an update.
        SiteInfoBean siteInfoBean = new SiteInfoBean(downUrl, savePath, material_id, 0, material_name, material_icon, material_kind,
                material.getMusic_id(), material_type, version_code, new_version_code, material_price, material_paper, material_detail,
                material_pub_time, material_is_new, material_banner_icon, material_sort, itemList, material_totlesize, state, 1, null, null, null
                , state == 4 ? "supdate" : ""
        );

        String[] strs = DownloadUtils.startDownload(siteInfoBean, this);
        // The returned array must be non-null with at least two elements; any value other than "0"
        // counts as failure.
        if ((strs[1] != null) && (strs[1].equals("0"))) {
            return true;
        }
        return false;
    }

    /**
     * The listener is cleared only if no later page replaced it. Removing all handler callbacks
     * drops pending resize retries and queued download messages, so none of them runs against the
     * destroyed views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (App.getInstance().downloadListener == this) {
            App.getInstance().downloadListener = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_back:
                this.finish();
                break;

            case R.id.btn_emoji_download_materail_detail:

                // Pro materials open the purchase dialog for non-pro users, and nothing else
                // happens on that click.
                if(material.getIs_pro()==1&&!App.isProUser()){
                    PurchaseDialogs.showBuyProDialog(context);
                }else{
                    if( App.getInstance().getTaskList().get(material.getId())!=null){
                        LogUtil.debug("MateAc", "App.getInstance().getTaskList().get(material.getId()).state"+App.getInstance().getTaskList().get(material.getId()).state);
                    }
                    // This is checked before downloadState. A task in state 6 is re-queued from
                    // its stored SiteInfoBean unless the page is already in the apply state.
                    if ((App.getInstance().getTaskList().get(material.getId()) != null) && (App.getInstance().getTaskList().get(material.getId()).state == 6) && (downloadState != 3)) {

                        LogUtil.debug("MateAc", "material.getId()" + material.getId());
                        LogUtil.debug("MateAc", "state" + downloadState);
                        LogUtil.debug("MateAc", "state == 6");

                        if(DeviceUtil.isNetworkAvailable(MateAc.this)) {
                            SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(material.getId());
                            // The shared map moves to 1 before the task is queued, so
                            // refreshButtonState on any page reads it as downloading.
                            App.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                            DownloadUtils.addDownloadTask(siteInfoBean,this);
                            this.downloadState = 1;
                            btnDownload.setVisibility(View.VISIBLE);
                            btnDownload.setText("");
                            this.processText.setVisibility(View.VISIBLE);
                            this.processText.setText(siteInfoBean.getProgressText() + "%");
                        }else{
                            ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                            return;
                        }
                    } else {
                        // States 0 and 4 start a new download. The old version code comes from the
                        // download manager's stored site info, or is 0 when none exists, and is
                        // sent to the handler rather than passed to startDownload directly.
                        if ((downloadState == 0)||(downloadState == 4)) {// 如果没有下载，则下载数据
                            if(DeviceUtil.isNetworkAvailable(MateAc.this)) {

                                    SiteInfoBean bean = App.getInstance().getDownloadManager().store.getSiteInfo(material.getId());
                                    int oldVerCode = 0;
                                    if(bean != null){
                                        oldVerCode =bean.materialVerCode;
                                    }
                                try{
                                    if(DeviceUtil.isNetworkAvailable(context)){
                                        // Message 1 reaches handleMessage, which calls
                                        // startDownload with the current downloadState, so state 4
                                        // is sent as an update.
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle data = new Bundle();
                                        data.putInt("oldVerCode", oldVerCode);
                                        msg.setData(data);
                                        handler.sendMessage(msg);
                                    }else{
                                        ToastHelper.showToast(R.string.network_bad, -1, 0);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                ToastHelper.showToast(R.string.network_bad, -1, 0);
                                return ;
                            }
                        } else if (downloadState == 1) {
                            // Clicking during a download pauses it. The page state and the shared
                            // map both move to 5 before pauseTask receives the task looked up from
                            // the task list.
                            LogUtil.debug("MateAc", "设置state = 5");
                            LogUtil.debug("MateAc", "material.getId()" + material.getId());
                            this.downloadState = 5;
                            btnDownload.setVisibility(View.VISIBLE);
                            btnDownload.setText(getResources().getString(R.string.material_pause_state));
                            this.processText.setVisibility(View.INVISIBLE);
                            this.processText.setText(getResources().getString(R.string.material_pause_state));

                            App.getInstance().getMaterialStateMap().put(material.getId(), 5);
                            SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(material.getId());
                            LogUtil.debug("MateAc", "siteInfoBean" + siteInfoBean);
                            if (siteInfoBean != null) {
                                LogUtil.debug("MateAc", "siteInfoBean.materialID " + siteInfoBean.materialID);
                                LogUtil.debug("MateAc", "siteInfoBean.state " + siteInfoBean.state);
                            }
                            App.getInstance().getDownloadManager().pauseTask(siteInfoBean);

                        } else if (downloadState == 5) {
                            // 5表示暂停下载
                            if(DeviceUtil.isNetworkAvailable(MateAc.this)){
                                // A resume happens only when a task exists. Without one, nothing
                                // changes and the button keeps its paused look.
                                if (App.getInstance().getTaskList().get(material.getId()) != null) {
                                    downloadState = 1;
                                    this.processText.setVisibility(View.VISIBLE);
                                    btnDownload.setVisibility(View.VISIBLE);
                                    btnDownload.setText("");
                                    SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(material.getId());
                                    this.processText.setText(siteInfoBean.getProgressText() + "%");

                                    App.getInstance().getMaterialStateMap().put(material.getId(), 1);
                                    DownloadUtils.addDownloadTask( App.getInstance().getTaskList().get(material.getId()),this);
                                }
                            }else{
                                ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                                return;
                            }
                        } else if (downloadState == 2) {
                            // In the completed state the click changes nothing; refreshButtonState
                            // also disables the button there.
                            this.downloadState = 2;
                        } else if (downloadState == 3) {
                            //应用此素材
                            Intent intent = new Intent();
                            // Returns the id under "apply_new_sticker_id" with result code 6 and
                            // closes the page.
                            intent.putExtra("apply_new_sticker_id", material.getId());
                            ((Activity) context).setResult(6, intent);
                            ((Activity) context).finish();
                        }

                    }
                }

                break;
        }
    }

    /**
     * Created when the activity is constructed, on the main thread, so handleMessage and the
     * resize task run there. Codes: 1 starts a download, 4 marks it finished, 5 carries progress,
     * 6 reports failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1://开始下载
                    LogUtil.debug("MateAc", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.debug("MateAc", "state" + downloadState);
                    // downloadState moves to 1 only on success; on failure it stays as it was, and
                    // startDownload may already have shown a toast.
                    if (startDownload(material,downloadState,msg.getData().getInt("oldVerCode", 0))) {
                        downloadState = 1;
                        btnDownload.setVisibility(View.VISIBLE);
                        processText.setVisibility(View.VISIBLE);
                        processText.setText("0%");
                    }
                    break;
                case 4:
                    // A finished download makes the material applicable, so the next click returns
                    // it to the caller.
                    downloadState = 3;
                    processText.setVisibility(View.GONE);
                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setText(getResources().getString(R.string.material_apply));
                    btnDownload.setBackgroundResource(R.drawable.btn_apply_material);
                    break;
                case 5://下载中
                    if (downloadState != 5) {//暂停状态下不再刷新进度文本
                        int process = msg.getData().getInt("process");
                        btnDownload.setText("");
                        processText.setVisibility(View.VISIBLE);
                        processText.setText(process + "%");
                    }
                    break;
                case 6:// 下载失败
                    // A failure only switches the text to the pause label; downloadState is left
                    // unchanged.
                    btnDownload.setText("");
                    processText.setText(getResources().getString(R.string.material_pause_state));
                    break;
            }
        }
    };

    /**
     * Turns getProgress() into the shown percentage by integer division by 10, so 457 becomes 45,
     * and posts it as message 5.
     */
    @Override
    public void onStarted(Object siteInfo) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) siteInfo;
        // The id check ignores callbacks for other materials that share this listener.
        if (siteInfoBean != null && siteInfoBean.materialID == material.getId()) {
            int process = siteInfoBean.getProgress()/10;
            Message msg = handler.obtainMessage();
            msg.getData().putInt("process", process);
            msg.what = 5;
            handler.sendMessage(msg);
        }

    }

    /**
     * Posts message 4 for the shown material, which switches the page to the apply state.
     */
    @Override
    public void onFinished(Object siteInfo) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) siteInfo;
        if (siteInfoBean != null && siteInfoBean.materialID == material.getId()) {
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Posts message 6 only when the failed task belongs to the shown material.
     */
    @Override
    public void onError2( Exception exception,String errorCode,Object siteInfo) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) siteInfo;
        if (siteInfoBean != null && siteInfoBean.materialID == material.getId()) {
            handler.sendEmptyMessage(6);
        }


    }

}
