package com.main.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.main.video.audio.SoundIconAnimator;
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadUtils;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 配乐界面的Adapter
 */
public class MaterialAudioAdapter extends BaseAdapter implements View.OnClickListener {

    private OnAddClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Material> materials;
    private DisplayImageOptions imageOptions;
    private String downloadUrl;
    /**
     * One animator per material, so playback and its icon animation can be found again after a row
     * is recycled.
     */
    private Map<Material, SoundIconAnimator> players;
    private int playingPosition = -1;
    private Boolean fromPush = false;
    /**
     * 0 shows the downloaded icon. Any other value shows an add icon that calls
     * OnAddClickListener.
     */
    private int mode; //0 显示已下载图标，其他值可添加

    public interface OnAddClickListener {
        void onAddClick(MaterialAudioAdapter adapter, Material material);
    }

    public void setListener(OnAddClickListener listener) {
        this.listener = listener;
    }

    /**
     * playingPosition starts at -1. The range check also skips a position that is past the end
     * after the list has been cleared or has shrunk.
     */
    public void stopPlaying() {
        if (playingPosition >= 0 && (playingPosition >= 0 && playingPosition < getCount())) {
            Material m = getMaterial(playingPosition);
            SoundIconAnimator animator = players.get(m);
            if (animator != null) {
                animator.stop();
            }
        }
    }

    public MaterialAudioAdapter(Context context, Boolean fromPush, int mode) {
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);

        materials = new ArrayList<Material>();

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo)//初始的image
                .showImageForEmptyUri(R.drawable.photo)//找不到数据源的image
                .showImageOnFail(R.drawable.photo)//出错时候的image
                .resetViewBeforeLoading(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();

        // The query parameters are appended later, in onClick and in downloadMaterial.
        downloadUrl = ConfigServer.getZoneUrl() + "/soundClient/downloadMaterial.htm?";

        this.fromPush = fromPush;

        players = new HashMap<Material, SoundIconAnimator>();
    }

    /**
     * A null or empty list changes nothing. With refresh false the caller must call
     * notifyDataSetChanged itself.
     */
    public void addMaterials(ArrayList<Material> datas, boolean refresh) {


        if (datas != null && datas.size() > 0) {

            materials.addAll(datas);

            LogUtil.debug("MaterialAudioAdapterNew", "setList() materialLst.size()" + materials.size());

            if (refresh) {
                notifyDataSetChanged();
            }

        }
    }

    /**
     * The list is created in the constructor, so in practice this appends rather than replaces,
     * and it always notifies.
     */
    public void setMaterials(ArrayList<Material> datas) {
        if (datas != null) {
            if (this.materials == null) {
                this.materials = datas;
                notifyDataSetChanged();
            } else {
                this.materials.addAll(datas);
                LogUtil.debug("MaterialAudioAdapterNew", "setList() materialLst.size()" + materials.size());
                notifyDataSetChanged();
            }

        }

    }

    /**
     * This does not notify. The caller must refresh the list view, or it keeps showing the cleared
     * rows.
     */
    public void clearMaterials() {
        this.materials.clear();
    }

    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    public Material getMaterial(int position) {
        return this.materials.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across inserts or clears.
        return position;
    }

    /**
     * The worker threads in onClick only build a URL and post what = 1. The download itself starts
     * here, on the handler's thread, and only here are the holder's views touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    ViewHolder holder = (ViewHolder) msg.obj;

                    LogUtil.debug("MaterialAudioAdapterNew", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.debug("MaterialAudioAdapterNew", "holder1.state" + holder.state);
                    // 下载
                    boolean bSuccess = downloadMaterial(holder.material, holder.material.getMaterial_name(), holder.state, msg.getData().getInt("oldVerCode", 0));

                    if (bSuccess) {
                        // fromPush is fixed in the constructor and applies to every download
                        // started from this adapter.
                        if (fromPush) {
                            com.umeng.a.c.a(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }

                        // The row switches to "downloading" with 0% only when the download really
                        // started. On failure it keeps its old state.
                        holder.state = 1;

                        holder.downloadStateButton.setVisibility(View.VISIBLE);

                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressText.setText("0%");
                    }


                    break;


                default:
                    break;
            }

        }
    };
    /**
     * This is shared by the whole adapter, not one per row. onClick and the handler do not read
     * it; each download message carries the holder of its own pressed button in msg.obj.
     */
    private ViewHolder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Material material = getMaterial(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.material_listview_audio, parent, false);
        }
        // A reused view already holds its ViewHolder from setTag, so its child lookups are
        // skipped.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.materialItem = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            // One listener, the adapter itself, serves every row's download button. The row is
            // told apart only by the button's tag.
            holder.downloadButton.setOnClickListener(this);
            holder.completeIcon = (ImageView) convertView.findViewById(R.id.iv_complete_material_item);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.progressText = (TextView) convertView.findViewById(R.id.tv_process_material_item);
            holder.downloadStateButton = (Button) convertView.findViewById(R.id.btn_download_state_material_item);
            holder.soundIcon = (ImageView) convertView.findViewById(R.id.iv_sound);
            holder.adContainer = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            holder.adPaper = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adAction = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);

        } else {
            holder.isRecycled = false;
        }

        if (material != null) {
            // Ad rows return early. They skip the state icons, the complete-icon listener and the
            // play-on-click listener set up below, and hold no Material data.
            if (material.getAdType() == 1) {
                NativeAd nativeAd = FaceBookNativeAdForThemeList.getInstace().ad;
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Ad error callback
                        LogUtil.info("MaterialAudioAdapterNew", "Ad failed to load");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        LogUtil.info("MaterialAudioAdapterNew", "Ad onAdLoaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        LogUtil.info("MaterialAudioAdapterNew", "Ad Clicked");
                        com.umeng.a.c.a(context, "CLICK_FACEBOOK_NATIVEAD_IN_AUDIO_DOWNLOAD");
                    }
                });

                holder.materialItem.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.VISIBLE);

                holder.adName.setText(nativeAd.getAdTitle());
                holder.adPaper.setText(nativeAd.getAdBody());
                holder.adAction.setText(nativeAd.getAdCallToAction());
                nativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.adCover);
                // Wire up the View with the native ad, the whole nativeAdContainer will be clickable
                FaceBookNativeAdForThemeList.getInstace().ad.registerViewForInteraction(holder.adContainer);

                convertView.setTag(holder);
                return convertView;
            } else if (material.getAdType() == 2) {

                com.dorlelor.adsdk.a.a adViewPresenter = PingStartUtilAdMaterialListSolo.getInstace().ad;

                holder.materialItem.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.VISIBLE);

                adViewPresenter.a(holder.adCover);
                holder.adName.setText(adViewPresenter.b());
                holder.adPaper.setText(adViewPresenter.c());
                holder.adAction.setText(adViewPresenter.a());
                PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager.a(adViewPresenter, holder.adContainer);

                convertView.setTag(holder);
                return convertView;
            } else {

                holder.materialItem.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);
                holder.nameText.setText(material.getMaterial_name());
                holder.icon = material.getMaterial_icon();
                if (material.getIs_new() == 1) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }
                App.getInstance().displayImage(holder.icon, holder.cover, imageOptions);

                // Reset before the switch, because a recycled holder still carries the state of
                // the row it last showed.
                holder.state = 0;
                int i = 0;

                if (App.getInstance().getMaterialStateMap().get(material.getId()) != null) {
                    i = App.getInstance().getMaterialStateMap().get(material.getId());

                    LogUtil.debug("MaterialAudioAdapterNew", "not null" + "   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
                } else {
                    LogUtil.debug("MaterialAudioAdapterNew", "null" + "   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
                }


                // 0:下载 1:下载中 2、3:已下载 4:需更新 5:暂停
                switch (i) {
                    case 0:
                        // 显示下载
                        LogUtil.debug("MaterialAudioAdapterNew", "case" + i + "   iv_new" + "     holder.state = 0" + "  itemposition为" + position);
                        holder.downloadButton.setVisibility(View.VISIBLE);

                        holder.downloadStateButton.setText("");
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressText.setText(context.getResources().getString(R.string.material_downlaod_state));

                        holder.state = 0;
                        break;
                    case 1:

                        // A task in state 6 is shown as paused, but holder.state stays 0 from the
                        // reset above. onClick tests the task's state 6 before it looks at
                        // holder.state, so a click here resumes the task instead of starting a new
                        // one.
                        if (null != App.getInstance().getTaskList().get(material.getId()) && App.getInstance().getTaskList().get(material.getId()).state == 6) {
                            LogUtil.debug("MaterialAudioAdapterNew", "taskList state=6");
                            // 显示下载
                            holder.downloadButton.setVisibility(View.VISIBLE);

                            holder.downloadButton.setVisibility(View.VISIBLE);

                            holder.completeIcon.setVisibility(View.GONE);
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");
                            holder.progressText.setVisibility(View.VISIBLE);
                            holder.progressText.setText(context.getResources().getString(R.string.material_pause_state));

                            SiteInfoBean bean = App.getInstance().getTaskList().get(material.getId());

                        } else {
                            // 显示loading
                            holder.downloadButton.setVisibility(View.VISIBLE);

                            holder.completeIcon.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.GONE);
                            LogUtil.debug("MaterialAudioAdapterNew", "case1   iv_loading     holder.state = 1   itemposition为" + position);
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");

                            holder.state = 1;
                            holder.progressText.setVisibility(View.VISIBLE);
                            SiteInfoBean bean = App.getInstance().getTaskList().get(material.getId());
                            if (bean != null) {
                                File file = new File(bean.sFilePath + File.separator + bean.sFileName);

                                // 下载的大小
                                long downLoadedSize = bean.downloadLength;
                                // The length of the partial file on disk wins over the length
                                // stored in the task bean, so the shown progress follows what has
                                // actually been written.
                                if (file.exists()) {
                                    // 如果文件存在
                                    downLoadedSize = file.length();
                                }

                                // Integer percent of the bytes on disk over the declared size. The
                                // multiply by 1000 and int divide by 10 drop the fraction: 523 of
                                // 1000 bytes gives floor(523.0) = 523, and 523 / 10 = 52, so
                                // "52%". With fileSize 0 the float quotient is infinite, or NaN
                                // when nothing is downloaded, and the int cast turns it into
                                // Integer.MAX_VALUE or 0.
                                holder.progressText.setText((int) Math.floor((float) downLoadedSize / bean.fileSize * 1000) / 10 + "%");
                            } else {

                                holder.progressText.setText("0%");

                            }
                        }

                        break;
                    case 2:

                        LogUtil.debug("MaterialAudioAdapterNew", "case1   View.GONE holder.state = 2  itemposition为" + position);
                        holder.state = 2;

                        holder.downloadButton.setVisibility(View.GONE);
                        holder.completeIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);

                        break;
                    case 3:

                        holder.state = 3;

                        holder.downloadButton.setVisibility(View.GONE);
                        holder.completeIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);

                        break;
                    case 4:
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setText("");
                        holder.state = 4;
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressText.setText(context.getResources().getString(R.string.material_updtae_state));
                        break;
                    case 5:
                        // 显示暂停
                        holder.downloadButton.setVisibility(View.VISIBLE);

                        LogUtil.debug("MaterialAudioAdapterNew", "case1  iv_pause     holder.state = 5  itemposition为" + position);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setText("");
                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.completeIcon.setVisibility(View.GONE);
                        holder.progressText.setText(context.getResources().getString(R.string.material_pause_state));

                        holder.state = 5;
                        holder.progressText.setVisibility(View.VISIBLE);
                        SiteInfoBean bean = App.getInstance().getTaskList().get(material.getId());
                        break;
                    default:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        LogUtil.debug("MaterialAudioAdapterNew", "default  View.GONE    holder.state = 3    itemposition为" + position);

                        holder.downloadStateButton.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                        holder.state = 3;

                        holder.completeIcon.setVisibility(View.VISIBLE);
                        break;
                }

                holder.material = material;
                holder.position = position;
                holder.cover.setTag(holder);
                holder.downloadStateButton.setTag("state" + material.getId());
                // onClick reads this tag back as a ViewHolder, so the download button must carry
                // the holder, not a string. The other views carry string tags built from the
                // material id.
                holder.downloadButton.setTag(holder);
                holder.completeIcon.setTag("play" + material.getId());
                holder.progressText.setTag("process" + material.getId());

                convertView.setTag(holder);
            }
        }

        if (mode == 0) {
            holder.completeIcon.setImageResource(R.drawable.ic_audio_download_ok);
        } else {
            holder.completeIcon.setImageResource(R.drawable.bt_audio_add);
        }

        final View root = convertView;

        holder.completeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // In mode 0 the icon only marks a finished download and clicks do nothing. In any
                // other mode it acts as an add button.
                if (mode != 0) {
                    // The view is disabled only for the length of the listener call and enabled
                    // again right after it returns.
                    v.setEnabled(false);
                    if (listener != null) {
                        listener.onAddClick(MaterialAudioAdapter.this, material);
                    }

                    v.setEnabled(true);
                }

            }
        });

        final ImageView soundIcon = holder.soundIcon;
        soundIcon.setVisibility(View.GONE);
        // The animator is looked up by material, not by position or view. A recycled view showing
        // a material that is still playing gets the animator pointed at its own sound icon.
        SoundIconAnimator old = players.get(material);
        soundIcon.setTag(old);

        if (old != null) {
            old.setSoundIcon(soundIcon);
        }


        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.a.c.a(context, "CLICK_AUDIO_PLAY");

                // This must run before playingPosition is overwritten, because it stops the
                // animator of the previous row.
                stopPlaying();


                playingPosition = position;

                v.setEnabled(false);
                SoundIconAnimator soundIconAnimator = new SoundIconAnimator(context, material, root, soundIcon);
                // This replaces any earlier animator for the same material, so stopPlaying only
                // reaches the newest one.
                players.put(material, soundIconAnimator);
                // On the serial executor, sound tasks run one at a time in the order they were
                // started.
                soundIconAnimator.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");


            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                final ViewHolder holder = (ViewHolder) v.getTag();

                if (App.getInstance().getTaskList() == null) {
                    App.getInstance().setTaskList(new Hashtable<>());
                }

                if (null != App.getInstance().getTaskList().get(holder.material.getId())) {
                    LogUtil.debug("MaterialAudioAdapterNew", "App.getInstance().getTaskList().get(holder1.item.getId()).state" + App.getInstance().getTaskList().get(holder.material.getId()).state);
                }
                // The paused-task check comes before the holder.state checks so a stored task is
                // resumed whatever the row shows. A row in state 3 is left out, and its click
                // falls through to open the material.
                if (null != App.getInstance().getTaskList().get(holder.material.getId()) && App.getInstance().getTaskList()
                        .get(holder.material.getId()).state == 6 && holder.state != 3) {
                    LogUtil.debug("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.material.getId());
                    LogUtil.debug("MaterialAudioAdapterNew", "holder1.state" + holder.state);

                    LogUtil.debug("MaterialAudioAdapterNew", "state == 6");
                    // 已经是暂停状态了
                    if (DeviceUtil.isNetworkAvailable(context)) {
                        // 有网络
                        SiteInfoBean siteInfoBean = App.getInstance().getTaskList()
                                .get(holder.material.getId());
                        // The map is set to 1 before the resume call, so a redraw during the
                        // resume already shows the row as downloading.
                        App.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);

                        DownloadUtils.addDownloadTask(siteInfoBean, context);

                        holder.state = 1;

                        holder.downloadStateButton.setVisibility(View.VISIBLE);
                        holder.downloadStateButton.setText("");
                        holder.progressText.setVisibility(View.VISIBLE);
                        // The bean provides the text without the percent sign, so "%" is added
                        // here.
                        holder.progressText.setText(siteInfoBean.getProgressText() + "%");
                    } else {
                        ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                    }
                } else if (holder.state == 0) {
                    if (DeviceUtil.isNetworkAvailable(context)) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Version 0 as the old code asks the server for the full material,
                                // not an update.
                                try {
                                    // 没下载过从0开始下载既有
                                    holder.downloadUrl = downloadUrl + "&lang=" + App.localeName + "&osType=1&materialId=" + holder.material.getId() + "&verCode=" + 0 + "&newVerCode=" + holder.material.getVer_code();

                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle bl = new Bundle();
                                    bl.putInt("oldVerCode", 0);
                                    msg.setData(bl);
                                    msg.obj = holder;
                                    handler.sendMessage(msg);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else {
                        ToastHelper.showToast(R.string.network_bad, -1, 0);
                    }
                } else if (holder.state == 4) {
                    if (DeviceUtil.isNetworkAvailable(context)) {
                        LogUtil.debug("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.material.getId());
                        SiteInfoBean siteInfoBean = App.getInstance().getDownloadManager().store
                                .getSiteInfo(holder.material.getId());
                        // The update request sends the version stored for the earlier download, or
                        // 0 when nothing is stored, so it then behaves like a first download.
                        final int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {


                                    holder.downloadUrl = downloadUrl + "&lang=" + App.localeName + "&osType=1&materialId=" + holder.material.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + holder.material.getVer_code();

                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle bl = new Bundle();
                                    bl.putInt("oldVerCode", oldVerCode);
                                    msg.setData(bl);
                                    msg.obj = holder;
                                    handler.sendMessage(msg);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else {
                        ToastHelper.showToast(R.string.network_bad, -1, 0);
                    }
                } else if (holder.state == 1) {
                    LogUtil.debug("MaterialAudioAdapterNew", "设置holder1.state = 5");
                    // 如果正在下载修改状态
                    LogUtil.debug("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.material.getId());
                    // The pause is marked in the holder and in the app-wide map, so it survives
                    // the row being redrawn. The progress text is hidden, not removed.
                    holder.state = 5;
                    holder.downloadStateButton.setVisibility(View.VISIBLE);
                    holder.downloadStateButton.setText(context.getResources().getString(R.string.material_pause_state));

                    holder.progressText.setVisibility(View.INVISIBLE);

                    holder.progressText.setText(context.getResources().getString(R.string.material_pause_state));

                    SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(holder.material.getId());
                    LogUtil.debug("MaterialAudioAdapterNew", "siteInfoBean" + siteInfoBean);
                    if (siteInfoBean != null) {
                    LogUtil.debug("MaterialAudioAdapterNew", "siteInfoBean.materialID " + siteInfoBean.materialID);
                    LogUtil.debug("MaterialAudioAdapterNew", "siteInfoBean.state " + siteInfoBean.state);


                    // 修改暂停时状态
                    App.getInstance().getDownloadManager().pauseTask(siteInfoBean);
                    }
                    App.getInstance().getMaterialStateMap().put(holder.material.getId(), 5);

                } else if (holder.state == 5) {

                    if (DeviceUtil.isNetworkAvailable(context)) {
                        // 暂停状态,重新开始下载
                        if (App.getInstance().getMaterialStateMap().get(holder.material.getId()) != null
                                && App.getInstance().getTaskList().get(holder.material.getId()) != null) {
                            holder.state = 1;
                            holder.downloadStateButton.setVisibility(View.VISIBLE);
                            holder.downloadStateButton.setText("");
                            holder.progressText.setVisibility(View.VISIBLE);

                            SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(holder.material.getId());
                            holder.progressText.setText(siteInfoBean.getProgressText() + "%");

                            App.getInstance().getMaterialStateMap().put(holder.material.getId(), 1);

                            DownloadUtils.addDownloadTask(App.getInstance().getTaskList().get(holder.material.getId()), context);

                        }

                    } else {
                        ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                    }
                } else if (holder.state == 2) {
                    holder.state = 2;

                    com.umeng.a.c.a(context, "DOWNLOAD_AUDIO_SUCCESS");
                } else if (holder.state == 3) {

                    // A downloaded item opens MateAc with the whole Material as an extra.
                    Intent intent = new Intent(context, MateAc.class);
                    intent.putExtra("material", holder.material);
                    context.startActivity(intent);

                }

                break;
        }


    }


    private boolean downloadMaterial(Material material, String filename, int state, int oldCode) {

        // downloadUrl ends in "?", so the query reads "?&lang=...". verCode is the version being
        // replaced and newVerCode is the version wanted.
        String url = downloadUrl + "&lang=" + App.localeName + "&osType=1&materialId=" + material.getId() + "&verCode=" + oldCode + "&newVerCode=" + material.getVer_code();
        String sfilePath = FileManager.getAudioCacheDir();
        String materialID = material.getId() + "";
        String materialName = material.getMaterial_name();
        String materialIcon = material.getMaterial_icon();
        int materialId = material.getId();
        int materialType = material.getMaterial_type();
        int materialVerCode = material.getVer_code();
        int fileSize = material.getFile_size();
        double materialPrice = material.getPrice();
        String materialPaper = material.getMaterial_paper();
        String materialDetail = material.getMaterial_detail();
        String pubTime = material.getPub_time();
        int isNew = material.getIs_new();
        String materialPic = material.getMaterial_pic();
        int materialSort = material.getMaterial_sort();

        // Gson serializes a null item list as the text "null", which passes the emptiness check
        // below.
        String itemList = new Gson().toJson(material.getItemlist());

        LogUtil.info("MaterialAudioAdapterNew", "itemList为" + itemList);

        if (itemList != null && itemList.trim().length() > 0) {

            String[] res = DownloadUtils.startDownload(new SiteInfoBean(url, sfilePath, materialID, 0, materialName, materialIcon, materialId, material.getMusic_id(),
                    materialType, oldCode, materialVerCode, materialPrice, materialPaper, materialDetail, pubTime, isNew, materialPic, materialSort,
                    itemList, fileSize, state, 1, null, null, null, state == 4 ? "supdate" : ""), context);

            // The download counts as started only when the second result element is the string
            // "0".
            if (res[1] != null && res[1].equals("0")) {
                return true;
            }

        } else {
            ToastHelper.showToast(R.string.download_fail_try_again, -1, 0);


        }

        return false;


    }


    public class ViewHolder {
        public ImageView cover;
        public TextView nameText;
        public ImageView completeIcon;
        public TextView progressText;
        public Button downloadStateButton;
        public Button downloadButton;
        public ImageView newIcon;
        public int state = 0;
        public Material material;
        public String icon;
        public int position;
        public boolean isRecycled = false;
        public String downloadUrl;
        public ImageView soundIcon;
        public FrameLayout materialItem;
        public FrameLayout adContainer;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
        public Button adAction;
    }


}
