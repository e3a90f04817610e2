/*
 * Backs a ListView of downloadable music materials, where each row is either an ad row or a
 * material row that shows its cover, name and download state and lets the user start, pause,
 * resume or update a download. getView reads each material's state code from the application-wide
 * state map and task list held by App, and turns it into button, icon and progress visibility. It
 * stores that code in the row's ViewHolder. onClick reads the holder back from the tapped button
 * and branches on that code. New or update downloads build their URL on a worker thread, then post
 * to downloadHandler, which calls startDownload and updates the row on the thread that created the
 * adapter.
 */
package com.main.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.main.video.App;
import com.main.video.activity.MateAc;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.PingStartUtilAdMaterialListSolo;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.effect.FileManager;
import com.main.video.materialdownload.DownloadUtils;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.audio.SoundIconAnimator;
import com.main.video.util.DeviceUtil;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialMusicAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;

    /**
     * Display mode. With 0, the complete icon shows the downloaded image and ignores taps; with
     * any other value it shows the add image and forwards taps to clickListener.
     */
    private int mode;
    private MaterialClickListener clickListener;
    private DisplayImageOptions imageOptions;

    private LayoutInflater inflater;
    private List<Material> materials;
    /**
     * Holder of the most recently tapped download button. It is overwritten on every click, so
     * code that runs later must use a local copy.
     */
    private ViewHolder currentHolder;

    /**
     * Prefix of every download request. startDownload and the click worker threads append the
     * lang, osType, materialId, verCode and newVerCode query parameters to it.
     */
    private String downloadUrlBase;

    /**
     * When true, a successful download start from this adapter also makes an extra event call with
     * the push-message event name.
     */
    private Boolean fromPushMessage = false;

    /**
     * Sound icon animators keyed by Material, so lookups depend on Material's equals and hashCode.
     * getView hands each bound row's sound icon to the animator found for its material.
     */
    private Map<Material, SoundIconAnimator> soundAnimators;

    /**
     * Starts with an empty list, so getCount is 0 until materials are appended. It also builds the
     * shared image options and the download URL prefix once.
     */
    public MaterialMusicAdapter(Context context, Boolean fromPushMessage, int mode,
                                MaterialClickListener clickListener) {
        super();
        this.context = context;
        this.mode = mode;
        this.clickListener = clickListener;

        inflater = LayoutInflater.from(context);
        materials = new ArrayList<>();
        // The photo drawable stands in while loading, for a missing URL and on failure.
        // resetViewBeforeLoading clears a recycled row's old cover, and RGB_565 uses two bytes per
        // pixel instead of four for ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo).showImageForEmptyUri(R.drawable.photo).showImageOnFail(R.drawable.photo)
                .resetViewBeforeLoading(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();

        downloadUrlBase = ConfigServer.getZoneUrl() + "/musicClient/downloadMaterial.htm?";
        this.fromPushMessage = fromPushMessage;

        soundAnimators = new HashMap<Material, SoundIconAnimator>();
    }

    /**
     * Appends to the end without removing duplicates, and ignores null or empty input. Pass
     * autonotify false to batch several appends, then call notifyDataSetChanged yourself.
     */
    public void appendMaterials(ArrayList<Material> lst, boolean autonotify) {
        if (lst != null && lst.size() > 0) {
            materials.addAll(lst);
            LogUtil.debug("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
            if (autonotify)
                notifyDataSetChanged();
        }
    }

    /**
     * Despite its name, it adds to the existing list rather than replacing it, and always
     * notifies. The list is only replaced outright when the field is null. Null input is ignored.
     */
    public void setMaterials(ArrayList<Material> lst) {
        if (lst != null) {
            if (materials == null) {
                materials = lst;
                notifyDataSetChanged();
                return;
            }
            materials.addAll(lst);
            LogUtil.debug("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the list view. Callers must refresh it, for example with
     * notifyDataSetChanged or a later append, or the view keeps using the old count.
     */
    public void clearMaterials() {
        materials.clear();
    }

    /**
     * Treats a null list as empty so the view can still ask for the count.
     */
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    /**
     * Reads straight from the list, so a position outside 0 to getCount minus one throws
     * IndexOutOfBoundsException.
     */
    public Material getMaterial(int position) {
        return materials.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    /**
     * Uses the position as the id, so ids are not stable across appends or clears.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the row view and its holder through the view tag. Ad types 1 and 2 return early with
     * only the ad layout visible. Every other material is bound from its state code: a missing
     * code counts as 0, unknown codes are shown as complete, and the code is written to
     * holder.state for onClick.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Material material = getMaterial(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.material_listview_audio, parent, false);
        }

        // A recycled view carries the holder set by an earlier call through setTag, so
        // findViewById runs only for new rows. Rows never tagged get a fresh holder here.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            // The adapter itself handles download button taps; onClick tells the row apart by the
            // holder stored in the button's tag.
            holder.downloadButton.setOnClickListener(this);
            holder.completeIcon = (ImageView) convertView.findViewById(R.id.iv_complete_material_item);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.newNameIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item_name);
            holder.processText = (TextView) convertView.findViewById(R.id.tv_process_material_item);
            holder.stateButton = (Button) convertView.findViewById(R.id.btn_download_state_material_item);
            holder.soundIcon = (ImageView) convertView.findViewById(R.id.iv_sound);

            holder.adLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            holder.adContainer = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            holder.adPaper = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adAction = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
        } else {
            holder.needsRebind = false;
        }

        // A null material leaves the view and holder unbound here, and the tag is never set for
        // it.
        if (material != null) {
            if (material.getAdType() == 1) {
                final NativeAd nativeAd = FaceBookNativeAdForThemeList.getInstace().ad;
                // The ad object is a single shared instance, so every bind of an ad row replaces
                // its listener with a new one.
                nativeAd.setAdListener(new AdListener() {

                    @Override
                    public void onError(Ad ad, AdError error) {
                        LogUtil.info("MaterialMusicAdapter", "Ad failed to load");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        LogUtil.info("MaterialMusicAdapter", "Ad onAdLoaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        LogUtil.info("MaterialMusicAdapter", "Ad Clicked");
                        com.umeng.a.c.a(context, "CLICK_FACEBOOK_NATIVEAD_IN_AUDIO_DOWNLOAD");
                    }

                });
                // Each branch sets both layouts' visibility, because a recycled view may last have
                // shown the other kind of row.
                holder.itemLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);

                holder.adName.setText(nativeAd.getAdTitle());
                holder.adPaper.setText(nativeAd.getAdBody());
                holder.adAction.setText(nativeAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.adCover);
                // Registers the ad layout for interaction, so taps on it go to the ad rather than
                // to the material controls.
                FaceBookNativeAdForThemeList.getInstace().ad.registerViewForInteraction(holder.adLayout);
                convertView.setTag(holder);
                return convertView;
            } else if (material.getAdType() == 2) {
                final com.dorlelor.adsdk.a.a nativeAds = PingStartUtilAdMaterialListSolo.getInstace().ad;
                holder.itemLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);

                nativeAds.a(holder.adCover);
                holder.adName.setText(nativeAds.b());
                holder.adPaper.setText(nativeAds.c());
                holder.adAction.setText(nativeAds.a());
                PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager.a(nativeAds, holder.adLayout);
                convertView.setTag(holder);

                return convertView;
            }

            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.adLayout.setVisibility(View.GONE);

            holder.nameText.setText(material.getMaterial_name());

            holder.iconUrl = material.getMaterial_icon();
            boolean isnewMaterial = false;
            // The cover is only loaded when the icon string contains "http"; otherwise the cover
            // and its badge are hidden.
            if (holder.iconUrl != null && holder.iconUrl.contains("http")) {
                holder.cover.setVisibility(View.VISIBLE);
                if (material.getIs_new() == 1) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                    isnewMaterial = true;
                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }
                App.getInstance().displayImage(holder.iconUrl, holder.cover, imageOptions);
            } else {
                holder.cover.setVisibility(View.GONE);
                holder.newIcon.setVisibility(View.GONE);
            }

            // The new badge appears in one place only. With is_new 1 and an http icon it sits on
            // the cover and the name badge is hidden. With is_new 1 and no http icon, the cover
            // badge is hidden and the name badge shows. With is_new 0, neither shows.
            if (isnewMaterial) {
                holder.newNameIcon.setVisibility(View.GONE);
            } else {
                if (material.getIs_new() == 1) {
                    holder.newNameIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newNameIcon.setVisibility(View.GONE);
                }
            }


            // Reset first so a recycled holder never keeps the previous row's state. Branches that
            // do not set it leave it at 0.
            holder.state = 0;
            int i;
            // State codes are keyed by material id in the application-wide map. If an id is not
            // present, the row is treated as code 0.
            if (App.getInstance().getMaterialStateMap().get(material.getId()) != null) {
                i = App.getInstance().getMaterialStateMap().get(material.getId());
                LogUtil.debug("MaterialMusicAdapter", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
            } else {
                i = 0;
                LogUtil.debug("MaterialMusicAdapter", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
            }

            switch (i) {
                // Code 0 shows the download button and the download prompt text. A tap on the
                // button then starts a new download.
                case 0:
                    LogUtil.debug("MaterialMusicAdapter", "case0   iv_new     holder.state = 0  itemposition为" + position);

                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setText("");
                    holder.completeIcon.setVisibility(View.GONE);
                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.processText.setVisibility(View.VISIBLE);
                    holder.processText.setText(context.getResources().getString(R.string.material_downlaod_state));
                    holder.state = 0;
                    break;
                // Code 1 has two views. If the task list holds a task for this id in state 6, the
                // row shows the pause text but holder.state stays 0. A tap then takes onClick's
                // state 6 branch, which requeues the task. Otherwise the row shows progress and
                // holder.state becomes 1.
                case 1:
                    if (App.getInstance().getTaskList().get(material.getId()) != null && App.getInstance().getTaskList().get(material.getId()).state == 6) {
                        LogUtil.debug("MaterialMusicAdapter", "taskList state=6");
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.stateButton.setVisibility(View.VISIBLE);
                        holder.stateButton.setText("");
                        holder.processText.setVisibility(View.VISIBLE);
                        holder.processText
                                .setText(context.getResources().getString(R.string.material_pause_state));

                        SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(material.getId());
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        LogUtil.debug("MaterialMusicAdapter", "case1   iv_loading     holder.state = 1   itemposition为" + position);
                        holder.stateButton.setVisibility(View.VISIBLE);
                        holder.stateButton.setText("");
                        holder.state = 1;
                        holder.processText.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(material.getId());

                        // progress in tenths of a percent, from the file on disk if present
                        if (siteInfoBean != null) {
                            File file = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                            float progress = 0;
                            float size = 0;
                            if (file.exists()) {
                                size = file.length();
                            } else {
                                size = siteInfoBean.downloadLength;
                            }
                            // With the file on disk at 300000 bytes and fileSize 1200000, progress
                            // is 300000 / 1200000 * 1000 = 250.0. That floors to 250 tenths, and
                            // integer division by 10 gives 25, so the text is "25%". The download
                            // length is used only when the file is not on disk.
                            progress = size / siteInfoBean.fileSize * 1000;

                            int tenths = (int) Math.floor(progress);
                            int percent = tenths / 10;
                            holder.processText.setText(percent + "%");
                        } else {
                            holder.processText.setText("0%");
                        }
                    }

                    break;
                // Codes 2 and 3 both hide the download controls and show the complete icon. They
                // differ only in holder.state, which onClick uses: 3 opens the detail screen, 2
                // does not.
                case 2:
                    LogUtil.debug("MaterialMusicAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                    holder.state = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.completeIcon.setVisibility(View.VISIBLE);
                    holder.stateButton.setVisibility(View.GONE);
                    holder.processText.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.completeIcon.setVisibility(View.VISIBLE);

                    holder.stateButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.processText.setVisibility(View.GONE);
                    break;
                // Code 4 shows the update text. A tap then starts a download that passes the
                // stored version as oldVerCode.
                case 4:
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setText("");
                    holder.state = 4;

                    holder.processText.setVisibility(View.VISIBLE);
                    holder.processText.setText(context.getResources().getString(R.string.material_updtae_state));

                    break;
                // Code 5 shows the pause text. A tap resumes the existing task if the task list
                // still has one for this id.
                case 5:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    LogUtil.debug("MaterialMusicAdapter",
                            "case1  iv_pause     holder.state = 5  itemposition为" + position);

                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setText("");
                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.completeIcon.setVisibility(View.GONE);
                    holder.processText.setText(context.getResources().getString(R.string.material_pause_state));
                    holder.state = 5;

                    holder.processText.setVisibility(View.VISIBLE);

                    SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(material.getId());

                    break;
                // Unknown codes are shown like a completed item and set holder.state to 3. The
                // download button stays visible, and a tap on it opens the detail screen.
                default:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    LogUtil.debug("MaterialMusicAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
                    holder.stateButton.setVisibility(View.GONE);
                    holder.processText.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.completeIcon.setVisibility(View.VISIBLE);
                    break;
            }

            // onClick and downloadHandler read item and state from the holder, so the holder must
            // match the row bound last.
            holder.item = material;
            holder.position = position;

            holder.cover.setTag(holder);
            // These views get string tags made of a prefix and the material id. The cover and the
            // download button carry the holder instead.
            holder.stateButton.setTag("state" + material.getId());
            holder.downloadButton.setTag(holder);
            holder.completeIcon.setTag("play" + material.getId());
            holder.processText.setTag("process" + material.getId());
            convertView.setTag(holder);
        }

        // This block runs for every row except ad rows, which returned above. Each bind installs a
        // new listener so it captures the current material.
        if (mode == 0) {
            holder.completeIcon.setImageResource(R.drawable.ic_audio_download_ok);
        } else {
            holder.completeIcon.setImageResource(R.drawable.bt_audio_add);
        }
        holder.completeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mode == 0)
                    return;
                // The icon is disabled only while onItemClick2 runs on this thread. It is enabled
                // again right after, so this does not guard against later taps.
                v.setEnabled(false);

                if (clickListener != null)
                    clickListener.onItemClick2(MaterialMusicAdapter.this, material);

                v.setEnabled(true);
            }
        });

        // The sound icon starts hidden. Setting its tag to the lookup result, even null, replaces
        // any animator left from the row's previous material.
        holder.soundIcon.setVisibility(View.GONE);
        SoundIconAnimator sia = soundAnimators.get(material);
        holder.soundIcon.setTag(sia);
        if (sia != null) {
            sia.setSoundIcon(holder.soundIcon);
        }

        return convertView;
    }

    /**
     * Branches on the tapped row's holder.state and the task list. A task in state 6, unless the
     * row is complete with code 3, is requeued. Code 0 starts a new download and 4 starts an
     * update. Code 1 pauses, 5 resumes, 2 only makes an event call, and 3 opens the detail screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                // The download button carries its holder as a tag, set in getView. The handler
                // receives the tapped holder in the message, so it acts on the row that was tapped.
                currentHolder = (ViewHolder) v.getTag();
                final ViewHolder clickedHolder = currentHolder;

                // Creates the shared task list on first use, so the lookups below never
                // dereference null.
                if (App.getInstance().getTaskList() == null) {
                    App.getInstance().setTaskList(new Hashtable<Integer, SiteInfoBean>());
                }
                if (App.getInstance().getTaskList().get(currentHolder.item.getId()) != null) {
                    LogUtil.debug("MaterialMusicAdapter",
                            "App.getInstance().getTaskList().get(holder1.item.getId()).state"
                                    + App.getInstance().getTaskList().get(currentHolder.item.getId()).state);
                }
                // A task that already exists in state 6 is requeued as it is rather than
                // downloaded again. Its id is marked 1 in the state map so later binds show
                // progress.
                if (App.getInstance().getTaskList().get(currentHolder.item.getId()) != null
                        && App.getInstance().getTaskList().get(currentHolder.item.getId()).state == 6 && currentHolder.state != 3) {
                    LogUtil.debug("MaterialMusicAdapter", "holder1.item.getId()" + currentHolder.item.getId());
                    LogUtil.debug("MaterialMusicAdapter", "holder1.state" + currentHolder.state);
                    LogUtil.debug("MaterialMusicAdapter", "state == 6");
                    if (DeviceUtil.isNetworkAvailable(context)) {
                        SiteInfoBean bean = App.getInstance().getTaskList().get(currentHolder.item.getId());
                        App.getInstance().getMaterialStateMap().put(bean.materialID, 1);
                        DownloadUtils.addDownloadTask(bean, context);
                        currentHolder.state = 1;
                        currentHolder.stateButton.setVisibility(View.VISIBLE);
                        currentHolder.stateButton.setText("");
                        currentHolder.processText.setVisibility(View.VISIBLE);
                        currentHolder.processText.setText(bean.getProgressText() + "%");
                    } else {
                        ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                    }
                } else if (currentHolder.state == 0) {
                    if (DeviceUtil.isNetworkAvailable(context)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // This URL includes verCode=0 and also goes into the holder.
                                    // For materialId 12 with ver_code 3, it ends in
                                    // "&materialId=12&verCode=0&newVerCode=3".
                                    clickedHolder.downloadUrl = downloadUrlBase + "&lang=" + App.localeName
                                            + "&osType=1&materialId=" + clickedHolder.item.getId() + "&verCode=0&newVerCode="
                                            + clickedHolder.item.getVer_code();

                                    // what 1 is the only case downloadHandler acts on. oldVerCode
                                    // goes in the bundle, where the handler reads it back with a
                                    // default of 0.
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    msg.obj = clickedHolder;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("oldVerCode", 0);
                                    msg.setData(bundle);
                                    downloadHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        ToastHelper.showToast(R.string.network_bad, -1, 0);
                    }

                } else if (currentHolder.state == 4) {

                    if (DeviceUtil.isNetworkAvailable(context)) {
                        LogUtil.debug("MaterialMusicAdapter", "holder1.item.getId()" + currentHolder.item.getId());
                        SiteInfoBean bean = App.getInstance().getDownloadManager().store.getSiteInfo(currentHolder.item.getId());
                        // The version stored for the installed material becomes oldVerCode, or 0
                        // if the store has no record. It is read on the click thread and captured
                        // as a final local for the worker.
                        final int oldVerCode = bean != null ? bean.materialVerCode : 0;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    clickedHolder.downloadUrl = downloadUrlBase + "&lang=" + App.localeName
                                            + "&osType=1&materialId=" + clickedHolder.item.getId() + "&verCode=" + oldVerCode + "&newVerCode="
                                            + clickedHolder.item.getVer_code();

                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    msg.obj = clickedHolder;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("oldVerCode", oldVerCode);
                                    msg.setData(bundle);
                                    downloadHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        ToastHelper.showToast(R.string.network_bad, -1, 0);
                    }
                } else if (currentHolder.state == 1) {
                    LogUtil.debug("MaterialMusicAdapter", "设置holder1.state = 5");
                    LogUtil.debug("MaterialMusicAdapter", "holder1.item.getId()" + currentHolder.item.getId());

                    // Pausing updates the row at once, with state 5 and the pause text. It also
                    // records 5 in the state map so later binds show the paused view. The task
                    // list entry may be null and is passed to pauseTask as it is.
                    currentHolder.state = 5;
                    currentHolder.stateButton.setVisibility(View.VISIBLE);
                    currentHolder.stateButton
                            .setText(context.getResources().getString(R.string.material_pause_state));
                    currentHolder.processText.setVisibility(View.INVISIBLE);
                    currentHolder.processText
                            .setText(context.getResources().getString(R.string.material_pause_state));
                    SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(currentHolder.item.getId());
                    LogUtil.debug("MaterialMusicAdapter", "siteInfoBean" + siteInfoBean);
                    if (siteInfoBean != null) {
                        LogUtil.debug("MaterialMusicAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                        LogUtil.debug("MaterialMusicAdapter", "siteInfoBean.state " + siteInfoBean.state);
                    }
                    App.getInstance().getDownloadManager().pauseTask(siteInfoBean);
                    App.getInstance().getMaterialStateMap().put(currentHolder.item.getId(), 5);
                } else if (currentHolder.state == 5) {
                    if (DeviceUtil.isNetworkAvailable(context)) {
                        // Without a task list entry for this id, the resume tap does nothing and
                        // shows no message.
                        if (App.getInstance().getTaskList().get(currentHolder.item.getId()) != null) {
                            currentHolder.state = 1;
                            currentHolder.stateButton.setVisibility(View.VISIBLE);
                            currentHolder.stateButton.setText("");
                            currentHolder.processText.setVisibility(View.VISIBLE);

                            SiteInfoBean bean = App.getInstance().getTaskList().get(currentHolder.item.getId());
                            // The progress text comes from the task's getProgressText, not from
                            // the file size used in getView.
                            currentHolder.processText.setText(bean.getProgressText() + "%");

                            App.getInstance().getMaterialStateMap().put(currentHolder.item.getId(), 1);
                            DownloadUtils.addDownloadTask(App.getInstance().getTaskList().get(currentHolder.item.getId()), context);
                        }
                    } else {
                        ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                    }
                } else if (currentHolder.state == 2) {
                    currentHolder.state = 2;
                    com.umeng.a.c.a(context, "DOWNLOAD_AUDIO_SUCCESS");
                } else if (currentHolder.state == 3) {
                    // The material is sent as an intent extra, so Material must be Serializable or
                    // Parcelable for this to compile.
                    Intent intent = new Intent(context, MateAc.class);
                    intent.putExtra("material", currentHolder.item);
                    context.startActivity(intent);
                }

                break;
        }
    }

    /**
     * The Handler is bound to the Looper of the thread that constructs the adapter. Worker threads
     * post here so startDownload and the view updates run on that thread.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    ViewHolder holder = (ViewHolder) msg.obj;
                    // holder.state is still 0 or 4 here, and startDownload uses it to tag the task
                    // as an update when it is 4.
                    if (startDownload(holder.item, holder.item.getMaterial_name(),
                            holder.state, bundle.getInt("oldVerCode", 0))) {
                        if (fromPushMessage) {
                            com.umeng.a.c.a(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        // Only a successful start moves the row to state 1 at "0%". On failure the
                        // row keeps its previous state and can be tapped again.
                        holder.state = 1;
                        holder.stateButton.setVisibility(View.VISIBLE);
                        holder.processText.setVisibility(View.VISIBLE);
                        holder.processText.setText("0%");
                    }

                    break;
            }
        }
    };

    /**
     * Returns true only when DownloadUtils reports "0" in the second slot of its result array. Any
     * other value, or an empty serialized item list, returns false. preName is not read here.
     */
    private boolean startDownload(Material material, String preName, int state, int oldver) {
        // Same query as the worker threads build. oldver 0 asks for a fresh download, and a stored
        // version asks for an update to ver_code.
        String downloadLoadUrl = downloadUrlBase + "&lang=" + App.localeName + "&osType=1&materialId=" + material.getId()
                + "&verCode=" + oldver + "&newVerCode=" + material.getVer_code();
        String loadPath = FileManager.getMusicDownloadDir();

        String id = "" + material.getId();
        String material_name = material.getMaterial_name();
        String material_icon = material.getMaterial_icon();
        int materialId = material.getId();
        int material_type = material.getMaterial_type();
        int verCode = material.getVer_code();
        int file_size = material.getFile_size();
        double price = material.getPrice();
        String material_paper = material.getMaterial_paper();
        String material_detail = material.getMaterial_detail();
        String pub_time = material.getPub_time();
        int is_new = material.getIs_new();
        String material_pic = material.getMaterial_pic();
        int material_sort = material.getMaterial_sort();

        // The item list is stored in the task as JSON text produced by Gson.
        String itemList = new Gson().toJson(material.getItemlist());

        LogUtil.info("MaterialMusicAdapter", "itemList为" + itemList);
        if (itemList != null && itemList.trim().length() > 0) {
            // Copies the material's fields into a new task record whose final argument is
            // "supdate" when state is 4 and empty otherwise.
            String[] result = DownloadUtils.startDownload(new SiteInfoBean(downloadLoadUrl, loadPath, id, 0,
                            material_name, material_icon, materialId, material.music_id, material_type, oldver, verCode, price, material_paper,
                            material_detail, pub_time, is_new, material_pic, material_sort, itemList, file_size,
                            state, 1, null, null, null, state == 4 ? "supdate" : ""),
                    context);
            // result[1] is compared to "0" with the null check first, so a null second slot counts
            // as failure. A result shorter than two elements would throw.
            if (result[1] != null && result[1].equals("0")) {
                return true;
            }
        } else {
            ToastHelper
                    .showToast(R.string.download_fail_try_again, -1, 0);
        }
        return false;
    }

    /**
     * One per inflated row, stored as the row view's tag and as the download button's tag. onClick
     * and downloadHandler reach the row's widgets and material through it.
     */
    public class ViewHolder {
        public int position;
        public Material item;
        public FrameLayout itemLayout;
        public ImageView cover;
        public ImageView newIcon;
        public ImageView newNameIcon;
        public TextView nameText;
        public TextView processText;
        public Button stateButton;
        public Button downloadButton;
        public ImageView completeIcon;
        /**
         * The row's download state code, as chosen in getView from the state map and then changed
         * by onClick and downloadHandler.
         */
        public int state = 0;
        public String downloadUrl;
        public String iconUrl;
        public ImageView soundIcon;
        public boolean needsRebind = false;

        public FrameLayout adLayout;
        public RelativeLayout adContainer;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
        public Button adAction;
    }

    /**
     * Receives taps on a row's complete icon, only when mode is not 0, with the adapter and the
     * row's material.
     */
    public interface MaterialClickListener {
        public void onItemClick2(MaterialMusicAdapter adapter, Material material);
    }

}
