/*
 * Drives a list of downloadable materials in which each row shows either a native ad or a material
 * with download controls. getView picks the row kind from the item's ad type and turns the
 * material's code in App's material state map, plus its task in App's task list, into button
 * visibility and ViewHolder.state. A click on the download button stores that row's holder in
 * currentHolder; handleDownloadClick then resumes, pauses or starts work based on that state. A
 * fresh download or update goes from a short worker thread through downloadHandler to
 * startDownload, which builds the request URL and a SiteInfoBean for DownloadUtils. The complete
 * button applies the material's id, either as an activity result or by opening the editor chooser.
 */
package com.main.video.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.main.video.ActivityStack;
import com.main.video.App;
import com.main.video.activity.EditorChooseActivityNew;
import com.main.video.activity.MaterialActivity;
import com.main.video.activity.MaterialCategoryActivity;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.PingStartUtilAdMaterialListSolo;
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadUtils;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.PurchaseDialogs;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 网络下载管理 Adapter
 */
public class ThemeListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private SuperListview listView;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds Material objects only, because getView casts every entry to Material. setList2 is the
     * only method that adds to it.
     */
    private ArrayList<Object> items;
    private DisplayImageOptions displayOptions;
    private String downloadUrlBase;
    /**
     * Holder of the row last clicked, shared by onClick, handleDownloadClick and downloadHandler.
     * The handler reads it when the message is handled, not when it is posted, so it acts on
     * whichever row was clicked last.
     */
    private ViewHolder currentHolder;
    /**
     * When true, a download that starts successfully also makes the push-keyed call in
     * downloadHandler.
     */
    private Boolean fromPush = false;
    boolean pendingRefresh = false;
    boolean hasPendingAction = false;
    Dialog dialog = null;

    /**
     * The inflater falls back in order: the one passed in, then one built from context, then one
     * built from the App instance.
     */
    public ThemeListViewAdapter(LayoutInflater inflater, final Context context, SuperListview listView, Boolean fromPush) {
        this.context = context;
        this.listView = listView;
        if (inflater != null) {
            this.inflater = inflater;
        } else {
            if (context != null) {
                this.inflater = LayoutInflater.from(context);
            } else {
                this.inflater = LayoutInflater.from(App.getInstance());
            }
        }
        items = new ArrayList<Object>();
        // The same drawable is used while loading, for an empty URI and on failure. Resetting the
        // view before loading stops a recycled row from briefly showing the previous cover.
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo).showImageForEmptyUri(R.drawable.photo)
                .showImageOnFail(R.drawable.photo).resetViewBeforeLoading(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .cacheInMemory(true).build();
        // The base already ends with '?', so startDownload appends its parameters directly,
        // starting with "lang=".
        downloadUrlBase = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?";
        this.fromPush = fromPush;
    }

    /**
     * Appends to the current items and does not replace them, so callers clear first to replace
     * the list. A null or empty list is ignored, and no refresh happens. With refresh false, the
     * caller must call notifyDataSetChanged itself.
     */
    public void setList2(ArrayList<Material> materialLst, boolean refresh) {
        if (materialLst != null && materialLst.size() > 0) {
            items.addAll(materialLst);
            LogUtil.debug("ThemeListViewAdapter", "setList() materialLst.size()" + items.size());
            if (refresh) {
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does not notify the list, so the view keeps its old count until the next
     * notifyDataSetChanged, for example from setList2 with refresh true.
     */
    public void clearList() {
        items.clear();
    }

    @Override
    public int getCount() {
        // The constructor always assigns items, so this returns items.size() in practice.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from ArrayList.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Material t = (Material) getItem(position);

        // A new row is inflated only when there is no recycled view; a recycled view brings its
        // holder back through its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.material_theme_listview_item, parent, false);
        }
        holder = (ViewHolder) convertView.getTag();
        // The holder and its two click listeners are set up once per inflated view. The adapter
        // itself is the listener, and onClick tells the buttons apart by view id.
        if (holder == null) {
            holder = new ViewHolder();
            holder.materialLayout = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.paperText = (TextView) convertView.findViewById(R.id.tv_paper_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.completeButton = (Button) convertView.findViewById(R.id.button_complete_material_item);
            holder.completeButton.setOnClickListener(this);
            holder.updateIcon = (ImageView) convertView.findViewById(R.id.iv_update_material_item);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.processText = (TextView) convertView.findViewById(R.id.tv_process_material_item);
            holder.downloadStateButton = (Button) convertView.findViewById(R.id.btn_download_state_material_item);
            holder.adContainer = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adNameText = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            holder.adPaperText = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);

        } else {
            holder.recycled = false;
        }
        if (t != null) {
            // Ad type 1 and ad type 2 rows take their content from two different singletons; any
            // other value is shown as a material row.
            if (t.getAdType() == 1) {
                NativeAd ad = FaceBookNativeAdForThemeList.getInstace().ad;
                // The same NativeAd instance backs every type-1 row, so each bind replaces its
                // listener with a new one.
                ad.setAdListener(new AdListener() {

                    @Override
                    public void onError(Ad arg0, AdError arg1) {
                        LogUtil.debug("ThemeListViewAdapter", "Ad failed to load");
                    }

                    @Override
                    public void onAdLoaded(Ad arg0) {
                        LogUtil.debug("ThemeListViewAdapter", "Ad onAdLoaded");

                    }

                    @Override
                    public void onAdClicked(Ad arg0) {
                        LogUtil.debug("ThemeListViewAdapter", "Ad Clicked");
                        com.umeng.a.c.a(context, "CLICK_FACEBOOK_NATIVEAD_IN_THEMEDOWNLOAD");
                    }
                });
                // Rows are recycled, so every branch must set the visibility of both the material
                // layout and the ad container.
                holder.materialLayout.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.adNameText.setText(ad.getAdTitle());
                holder.adPaperText.setText(ad.getAdBody());
                holder.adActionButton.setText(ad.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.adCover);

                // Registers the whole ad container so that taps anywhere in it are handled by the
                // ad.
                FaceBookNativeAdForThemeList.getInstace().ad.registerViewForInteraction(holder.adContainer);
                // Each branch sets the tag itself, so a recycled view keeps its holder whichever
                // branch ran.
                convertView.setTag(holder);

            } else {
                if (t.getAdType() == 2) {
                    // Uses the same ad views as the type-1 branch. The texts and the container are
                    // handed to the instance and manager held by PingStartUtilAdMaterialListSolo.
                    com.dorlelor.adsdk.a.a ad = PingStartUtilAdMaterialListSolo.getInstace().ad;
                    holder.materialLayout.setVisibility(View.GONE);
                    holder.adContainer.setVisibility(View.VISIBLE);
                    ad.a(holder.adCover);
                    holder.adNameText.setText(ad.b());
                    holder.adPaperText.setText(ad.c());
                    holder.adActionButton.setText(ad.a());
                    PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager.a(ad, holder.adContainer);
                    convertView.setTag(holder);

                } else {
                    holder.materialLayout.setVisibility(View.VISIBLE);
                    holder.adContainer.setVisibility(View.GONE);
                    holder.nameText.setText(t.getMaterial_name());
                    holder.paperText.setText(t.getMaterial_paper());
                    holder.iconUrl = t.getMaterial_icon();

                    // The pro badge takes priority: an item with is_pro 1 and is_new 1 shows only
                    // the pro mark.
                    if (t.getIs_pro() == 1) {
                        holder.newIcon.setImageResource(R.drawable.bg_pro_material_icon);
                        holder.newIcon.setVisibility(View.VISIBLE);
                    } else if (t.getIs_new() == 1) {
                        holder.newIcon.setImageResource(R.drawable.bg_new_version_mark);
                        holder.newIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.newIcon.setVisibility(View.GONE);
                    }

                    App.getInstance().displayImage(holder.iconUrl, holder.coverImage, displayOptions);
                    // Resets the state so a recycled holder does not keep the previous row's
                    // value. Every case below except the task-state-6 branch of case 1 sets it
                    // again.
                    holder.state = 0;

                    int i;
                    // The map is keyed by material id. A missing entry counts as 0, meaning not
                    // downloaded.
                    if (App.getInstance().getMaterialStateMap().get(t.getId()) != null) {
                        i = App.getInstance().getMaterialStateMap().get(t.getId());
                        LogUtil.debug("ThemeListViewAdapter", "not null   getMaterial_name" + t.getMaterial_name() + ";   material_id" + t.getId() + ";  i" + i);
                    } else {
                        LogUtil.debug("ThemeListViewAdapter", "null   getMaterial_name" + t.getMaterial_name() + ";   material_id" + t.getId() + ";  i0");
                        i = 0;
                    }
                    // Hidden by default; only case 4 shows the update mark.
                    holder.updateIcon.setVisibility(View.GONE);
                    // Codes used here: 0 not downloaded, 1 downloading, 2 all controls hidden, 3
                    // complete, 4 update available, 5 paused. Any other value is shown as complete
                    // with state 3.
                    switch (i) {
                        case 0: // 没下载
                            LogUtil.debug("ThemeListViewAdapter", "case0   iv_new     holder.state = 0  itemposition为" + position);
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");
                            holder.completeButton.setVisibility(View.GONE);
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.processText.setVisibility(View.VISIBLE);

                            holder.processText.setText(context.getResources().getString(R.string.material_downlaod_state));
                            holder.state = 0;
                            break;
                        case 1: // 下载中
                            // 暂停
                            if (App.getInstance().getTaskList().get(t.getId()) != null && (App.getInstance().getTaskList().get(t.getId()).state == 6)) {
                                LogUtil.debug("ThemeListViewAdapter", "taskList state=6");
                                holder.downloadButton.setVisibility(View.VISIBLE);
                                holder.completeButton.setVisibility(View.GONE);
                                holder.downloadStateButton.setVisibility(View.VISIBLE);
                                holder.downloadStateButton.setText("");
                                holder.processText.setVisibility(View.VISIBLE);
                                holder.processText.setText(context.getResources().getString(R.string.material_pause_state));

                                SiteInfoBean bean = App.getInstance().getTaskList().get(t.getId());

                            } else {
                                holder.downloadButton.setVisibility(View.VISIBLE);
                                holder.completeButton.setVisibility(View.GONE);
                                LogUtil.debug("ThemeListViewAdapter", "case1   iv_loading     holder.state = 1   itemposition为" + position);
                                holder.downloadStateButton.setVisibility(View.VISIBLE);
                                holder.downloadStateButton.setText("");
                                holder.state = 1;
                                holder.processText.setVisibility(View.VISIBLE);
                                SiteInfoBean bean = App.getInstance().getTaskList().get(t.getId());
                                if (bean != null) {
                                    File sFile = new File(bean.sFilePath + File.separator + bean.sFileName);
                                    // Progress uses the real length of the partial file on disk,
                                    // and falls back to bean.downloadLength when the file does not
                                    // exist.
                                    long fileLength = sFile.exists() ? sFile.length() : bean.downloadLength;
                                    // Rounds down to whole percent. For example, 2,567,000 of
                                    // 10,000,000 bytes gives 0.2567 × 1000 = 256.7, floor 256,
                                    // then integer division by 10 gives 25.
                                    int process = (int) Math.floor(((float) fileLength) / bean.fileSize * 1000) / 10;
                                    holder.processText.setText(process + "%");
                                } else {
                                    holder.processText.setText("0%");
                                }
                            }
                            break;
                        // Nothing in the row can be clicked in this state.
                        case 2:
                            LogUtil.debug("ThemeListViewAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                            holder.state = 2;
                            holder.downloadButton.setVisibility(View.GONE);
                            holder.completeButton.setVisibility(View.GONE);
                            holder.downloadStateButton.setVisibility(View.GONE);
                            holder.processText.setVisibility(View.GONE);
                            break;
                        case 3:
                            holder.state = 3;
                            holder.completeButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.GONE);
                            holder.processText.setVisibility(View.GONE);
                            break;
                        // The update mark appears and the download button stays visible, so a
                        // click on it takes the state-4 update path.
                        case 4: // 有更新
                            holder.completeButton.setVisibility(View.GONE);
                            holder.updateIcon.setVisibility(View.VISIBLE);
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");
                            holder.state = 4;
                            holder.processText.setVisibility(View.VISIBLE);

                            holder.processText.setText(context.getResources().getString(R.string.material_updtae_state));
                            break;
                        // Shows the paused text. State 5 makes the next click resume the stored
                        // task.
                        case 5: //暂停
                            LogUtil.debug("ThemeListViewAdapter", "case1  iv_pause     holder.state = 5  itemposition为" + position);
                            holder.completeButton.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.processText.setText(context.getResources().getString(R.string.material_pause_state));
                            holder.state = 5;
                            holder.processText.setVisibility(View.VISIBLE);
                            SiteInfoBean bean = App.getInstance().getTaskList().get(t.getId());

                            break;
                        // Values outside 0–5 are shown as complete: the complete button is visible
                        // and the state is set to 3.
                        default:
                            LogUtil.debug("ThemeListViewAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
                            holder.downloadStateButton.setVisibility(View.GONE);
                            holder.processText.setVisibility(View.GONE);
                            holder.state = 3;
                            holder.completeButton.setVisibility(View.VISIBLE);
                            break;
                    }
                    // The item and position are stored so onClick can find the material from a
                    // button's tag alone.
                    holder.item = t;
                    holder.position = position;

                    holder.coverImage.setTag(holder);
                    // String tags built from the material id, such as "state42" and "process42"
                    // for id 42, name these two views per material rather than by holder.
                    holder.downloadStateButton.setTag("state" + t.getId());
                    // Both buttons carry the holder, which onClick reads back to know which row
                    // was pressed.
                    holder.downloadButton.setTag(holder);
                    holder.completeButton.setTag(holder);
                    holder.processText.setTag("process" + t.getId());
                    convertView.setTag(holder);
                }

            }

        }


        return convertView;
    }

    /**
     * Both buttons share this listener and are told apart by id. Each branch first takes the row's
     * holder from the button tag.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item: // 下载按钮
                currentHolder = (ViewHolder) v.getTag();
                // Asks for purchase only when a pro item is about to be fetched fresh or updated
                // (state 0 or 4) by a user who is not pro. For example, a pro item in state 1 or 5
                // goes through to pause or resume.
                if ((currentHolder.item.getIs_pro() == 1) && !App.isProUser() && (currentHolder.state == 0 || currentHolder.state == 4)) { //PRO material
                    com.umeng.a.c.a(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                    showBuyProDialog(context);
                    break;
                }
                handleDownloadClick();
                break;
            case R.id.button_complete_material_item: // 使用主题
                currentHolder = (ViewHolder) v.getTag();
                // When the material screen was opened from the edit page, the theme id is returned
                // with result code 14 and the screen closes. Otherwise the editor chooser is
                // opened with the theme id.
                if (MaterialCategoryActivity.isFromEditPage == true) {
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_theme_id", currentHolder.item.getId());
                    ((Activity) context).setResult(14, intent);
                    ((Activity) context).finish();
                    return;
                }
                // Opens the chooser for image/video input with the bottom bar shown, for
                // editor_video, carrying the theme id to apply.
                Intent intent = new Intent();
                intent.setClass(context, EditorChooseActivityNew.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                intent.putExtra("apply_new_theme_id", currentHolder.item.getId());
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();

                // Also closes MaterialActivity through ActivityStack, so backing out of the editor
                // does not return to the material list.
                ActivityStack.getInstance().finishActivity(MaterialActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * The message joins three strings. The middle one is added only when FxConfig.support1080p is
     * true. The confirm button opens the pro purchase flow.
     */
    public void showBuyProDialog(Context context) {
        String dialogContent = "";
        dialogContent += context.getString(R.string.buy_pro_tip_content_new);
        dialogContent += (FxConfig.support1080p) ? context.getString(R.string.buy_pro_tip_content_new_2) : "";
        dialogContent += context.getString(R.string.buy_pro_tip_content_new_water);
        Dialog dialog = DialogUtil.showConfirmDialog(context, context.getString(R.string.setting_pay), dialogContent, true, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.openProPurchase(context, "utm_source=vungle&utm_medium=banner&utm_campaign=vungle");
            }
        });
        // Looks up the dialog's OK and cancel buttons by id, so the layout used by
        // DialogUtil.showConfirmDialog must contain bt_dialog_ok and bt_dialog_cancel.
        Button confirmBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        confirmBtn.setText(R.string.setting_purchase);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Acts on currentHolder, which onClick has just set. The order of checks matters: the
     * app-version check comes first, then a task-state-6 resume, then the holder's state decides.
     */
    private void handleDownloadClick() {
        // An is_ver_update value of 1 only shows the update-app dialog, and nothing is downloaded.
        if (currentHolder.item.getIs_ver_update() == 1) { // 用户版本号不能兼容要下载的素材版本
            PurchaseDialogs.showUpdateAppDialog(context);
        } else {
            if (App.getInstance().getTaskList().get(currentHolder.item.getId()) != null) {
                LogUtil.debug("ThemeListViewAdapter", "App.getInstance().getTaskList().get(holder1.item.getId()).state" + App.getInstance().getTaskList().get(currentHolder.item.getId()).state);
            }
            // Resumes a stored task in state 6 unless the row is complete. Because it is checked
            // before holder.state, a row left at state 0 by getView's paused branch resumes here
            // instead of starting over.
            if (App.getInstance().getTaskList().get(currentHolder.item.getId()) != null && App.getInstance().getTaskList().get(currentHolder.item.getId()).state == 6 && (currentHolder.state != 3)) {
                LogUtil.debug("ThemeListViewAdapter", "holder1.item.getId()" + currentHolder.item.getId());
                LogUtil.debug("ThemeListViewAdapter", "holder1.state" + currentHolder.state);
                LogUtil.debug("ThemeListViewAdapter", "state == 6");

                if (DeviceUtil.isNetworkAvailable(this.context)) {
                    SiteInfoBean bean = App.getInstance().getTaskList().get(currentHolder.item.getId());
                    // Marks the material as downloading, so the next getView shows progress for
                    // it.
                    App.getInstance().getMaterialStateMap().put(bean.materialID, 1);
                    DownloadUtils.addDownloadTask(bean, this.context);
                    currentHolder.state = 1;
                    currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
                    currentHolder.downloadStateButton.setText("");
                    currentHolder.processText.setVisibility(View.VISIBLE);
                    currentHolder.processText.setText(bean.getProgressText() + "%");

                } else {
                    ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                }

            } else if ((currentHolder.state == 0)) { // 点击下载按钮
                // 启动下载任务
                if (DeviceUtil.isNetworkAvailable(this.context)) {// 判断当前网络是否可连上互联网
                    // The thread only posts a message; startDownload then runs on the handler's
                    // thread, where it touches views and shows toasts. An old version code of 0
                    // marks a fresh download.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putInt("oldVerCode", 0);
                                msg.setData(data);
                                downloadHandler.sendMessage(msg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } else {
                    ToastHelper.showToast(R.string.network_bad, -1, 0);
                }
            } else if (currentHolder.state == 4) { // 有更新，点击更新按钮
                // 启动下载任务
                if (DeviceUtil.isNetworkAvailable(this.context)) {// 判断当前网络是否可连上互联网
                    LogUtil.debug("ThemeListViewAdapter", "holder1.item.getId()" + currentHolder.item.getId());
                    // For an update, the installed version code comes from the stored site info,
                    // or 0 if there is none. startDownload sends it as verCode next to the new
                    // code.
                    SiteInfoBean oldSiteBean = App.getInstance().getDownloadManager().store.getSiteInfo(currentHolder.item.getId());
                    final int oldVerCode = (oldSiteBean != null ? oldSiteBean.materialVerCode : 0);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putInt("oldVerCode", oldVerCode);
                                msg.setData(data);
                                downloadHandler.sendMessage(msg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } else {
                    ToastHelper.showToast(R.string.network_bad, -1, 0);
                }

            } else if (currentHolder.state == 1) { //下载中
                // 暂停下载
                LogUtil.debug("ThemeListViewAdapter", "设置holder1.state = 5");
                LogUtil.debug("ThemeListViewAdapter", "holder1.item.getId()" + currentHolder.item.getId());
                // Pausing sets the holder to 5 and the map to 5, so both this click path and later
                // binds see the row as paused.
                currentHolder.state = 5;
                currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
                currentHolder.downloadStateButton.setText(context.getResources().getString(R.string.material_pause_state));
                currentHolder.processText.setVisibility(View.INVISIBLE);
                currentHolder.processText.setText(context.getResources().getString(R.string.material_pause_state));

                SiteInfoBean bean = App.getInstance().getTaskList().get(currentHolder.item.getId());
                LogUtil.debug("ThemeListViewAdapter", "siteInfoBean" + bean);

                if (bean != null) {
                    LogUtil.debug("ThemeListViewAdapter", "siteInfoBean.materialID " + bean.materialID);
                    LogUtil.debug("ThemeListViewAdapter", "siteInfoBean.state " + bean.state);
                }
                App.getInstance().getDownloadManager().pauseTask(bean);
                App.getInstance().getMaterialStateMap().put(currentHolder.item.getId(), 5);


            } else if (currentHolder.state == 5) {
                // 继续下载暂停的任务
                if (DeviceUtil.isNetworkAvailable(this.context)) {
                    // Resumes only when a task is still stored for this id; otherwise the click
                    // does nothing.
                    if (App.getInstance().getTaskList().get(currentHolder.item.getId()) != null) {
                        currentHolder.state = 1;
                        currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
                        currentHolder.downloadStateButton.setText("");
                        currentHolder.processText.setVisibility(View.VISIBLE);
                        SiteInfoBean bean = App.getInstance().getTaskList().get(currentHolder.item.getId());
                        currentHolder.processText.setText(bean.getProgressText() + "%");

                        // Sets the map back to downloading before the task is re-queued, so a
                        // rebind during the restart shows progress.
                        App.getInstance().getMaterialStateMap().put(currentHolder.item.getId(), 1);
                        DownloadUtils.addDownloadTask(App.getInstance().getTaskList().get(currentHolder.item.getId()), this.context);
                    }

                } else {
                    ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                }
            } else if (currentHolder.state == 2) {
                currentHolder.state = 2;
            } else if (currentHolder.state == 3) { // 点击使用按钮

            }

        }
    }

    /**
     * Cached views for one row, stored as the row's tag and as the tag of both buttons. state
     * mirrors the code from the material state map and selects the click path in
     * handleDownloadClick.
     */
    public class ViewHolder {
        public FrameLayout materialLayout;
        public RelativeLayout adLayout;
        public ImageView coverImage;
        public TextView nameText;
        public TextView paperText;
        /**
         * Besides the listed values, getView also sets 2, the state in which all controls are
         * hidden.
         */
        public int state = 0;// 0未下载, 1下载中, 3下载完成, 4有更新, 5暂停
        public Button downloadButton;
        public Button completeButton;
        public ImageView updateIcon;
        public ImageView newIcon;
        public int position;
        public Material item;
        public String iconUrl;
        public TextView processText;
        public Button downloadStateButton;
        public boolean recycled = false;
        public FrameLayout adContainer;
        public ImageView adCover;
        public TextView adNameText;
        public TextView adPaperText;
        public Button adActionButton;
    }

    // 在主线程中启动下载并刷新当前条目的状态
    private Handler downloadHandler = new Handler() {
        // A Handler made with no Looper uses the Looper of the thread that created the adapter. On
        // message 1 it starts the download for currentHolder; the old version code defaults to 0.
        // On success the holder moves to state 1 showing 0%; on failure the row is left as it was.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.debug("ThemeListViewAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.debug("ThemeListViewAdapter", "holder1.state" + currentHolder.state);
                    // Passes the holder's current state, so a state-4 row is sent to startDownload
                    // as an update.
                    if (startDownload(currentHolder.item,
                            currentHolder.item.getMaterial_name(), currentHolder.state,
                            msg.getData().getInt("oldVerCode", 0))) {
                        if (fromPush) {
                            com.umeng.a.c.a(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        currentHolder.state = 1;
                        currentHolder.downloadStateButton.setVisibility(View.VISIBLE);
                        currentHolder.processText.setVisibility(View.VISIBLE);
                        currentHolder.processText.setText("0%");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the request URL and a SiteInfoBean from the item and hands them to
     * DownloadUtils.startDownload. Returns true only when the second element of the result is "0";
     * it returns false on blank item-list JSON or any other result.
     */
    private boolean startDownload(Material currentItem,
                                  String downloadPageUrl, final int state, int oldVerCode) {
        // 查询本地数据库中是否已有该素材的音乐
        String playMusic = "0";
        // Music is requested (isMusic=1) when the item has a music id and either no local record
        // exists, or the record has no music path, in which case the record is deleted first. With
        // a stored path, or with music_id at 0 or below, isMusic stays 0.
        if (currentItem.music_id > 0) { // 判断是否有音乐
            SiteInfoBean musicSite = App.getInstance().getDownloadManager().store.getSiteInfo(currentItem.music_id);
            if (musicSite != null) {
                if (TextUtils.isEmpty(musicSite.getMusicPath())) {
                    App.getInstance().getDownloadManager().store.deleteSiteInfo(currentItem.music_id);
                    playMusic = "1";
                } else {
                    playMusic = "0";
                }
            } else {
                playMusic = "1";
            }
        }

        // For material 42 with old code 0, new code 3 and music needed, the appended query is
        // lang=<localeName>&osType=1&materialId=42&verCode=0&newVerCode=3&isMusic=1.
        final String currentdownloadUrl = downloadUrlBase + "lang=" + App.localeName
                + "&osType=" + "1" + "&materialId=" + currentItem.getId()
                + "&verCode=" + oldVerCode + "&newVerCode="
                + currentItem.getVer_code() + "&isMusic=" + playMusic;

        String taskDir = FileManager.getMaterialDir(); // 默认存素材的路径
        // Material type 5 is saved under the new-theme directory; all other types go to the
        // default material directory.
        if (currentItem.getMaterial_type() == 5) {
            taskDir = FileManager.getNewThemeDir();
        }
        String materialID = "" + currentItem.getId();
        String materialName = currentItem.getMaterial_name();
        String materialIcon = currentItem.getMaterial_icon();
        int materialServerId = currentItem.getId();
        int materialType = currentItem.getMaterial_type();
        int materialVerCode = currentItem.getVer_code();
        int fileSize = currentItem.getFile_size();
        double materialPrice = currentItem.getPrice();
        String materialPaper = currentItem.getMaterial_paper();
        String materialDetail = currentItem.getMaterial_detail();
        String pubTime = currentItem.getPub_time();
        int isNew = currentItem.getIs_new();
        String materialPic = currentItem.getMaterial_pic();
        int materialSort = currentItem.getMaterial_sort();
        Gson gson = new Gson();
        // The item list is serialized with Gson and stored in the SiteInfoBean as text.
        String itemList = gson.toJson(currentItem.getItemlist());
        LogUtil.debug("ThemeListViewAdapter", "itemList为" + itemList);
        // Aborts with a toast when the serialized list is null or blank. The handler then leaves
        // the row unchanged.
        if (itemList == null || itemList.trim().length() <= 0) {
            ToastHelper.showToast(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        // The caller's state is passed through, and the last argument is "supdate" only for state
        // 4, the update case.
        SiteInfoBean siteInfoBean = new SiteInfoBean(currentdownloadUrl, taskDir,
                materialID, 0, materialName, materialIcon,
                materialServerId, currentItem.music_id, materialType, oldVerCode,
                materialVerCode, materialPrice, materialPaper, materialDetail,
                pubTime, isNew, materialPic, materialSort, itemList,
                fileSize, state, 1, null, null, null, (state == 4 ? "supdate"
                : ""));
        String[] result = DownloadUtils.startDownload(siteInfoBean, this.context);
        // Reads the second element of the array returned by DownloadUtils; a null value or
        // anything other than "0" counts as a failure.
        if (result[1] == null || !result[1].equals("0")) {
            return false;
        }
        return true;
    }
}
