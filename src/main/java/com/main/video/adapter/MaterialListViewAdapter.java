/*
 * Shows a list of downloadable materials, mixed with native ad rows, and runs each material's
 * download lifecycle from taps. getView binds either the ad layout or the material layout, and
 * reads the app-wide material state map to set the icons and the holder's state code. onClick
 * takes the holder from the tapped view's tag, keeps it in currentHolder and branches on its
 * state: start, update, pause, resume or open. To start or update, a worker thread posts a message
 * to downloadHandler, and the handler calls downloadMaterial on the handler's thread.
 * currentHolder and downloadUrl are shared by the click, the thread and the handler, so a later
 * tap replaces what a pending message will use.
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
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadUtils;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.main.video.util.PurchaseDialogs;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * The adapter is its own click listener; onClick only reacts to views whose id is -1, the value of
 * View.NO_ID.
 */
public class MaterialListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Typed as Object, but getView casts every entry to Material, so only Material instances may
     * be stored; ad rows are Materials whose ad type is 1 or 2.
     */
    private ArrayList<Object> materialList;
    private  DisplayImageOptions imageOptions;
    /**
     * Prefix that ends in "&" or "?" so query parameters can be appended directly; onClick
     * overwrites it on each tap according to the material type, and downloadMaterial reads
     * whatever value was written last.
     */
    private String downloadUrl;

    private SuperListview listView;
    private MaterialViewHolder currentHolder;// holder of the last clicked item
    /**
     * Only changes one thing: after a download is accepted, the handler makes an extra call with a
     * push-message key.
     */
    private Boolean fromPushMessage=false;

    /**
     * The inflater is chosen in fallback order: the one passed in, else one from the given
     * context, else one from the application instance.
     */
    public MaterialListViewAdapter(LayoutInflater inflater, Context context, SuperListview listView,Boolean fromPushMessage) {
        this.context = context;
        this.listView=listView;

        if(null!=inflater){
            this.inflater = inflater;
        }
        else if(null != context){
            this.inflater = LayoutInflater.from(context);
        }
        else{
            this.inflater = LayoutInflater.from(App.getInstance());
        }

        materialList = new ArrayList<Object>();

        // The same drawable covers loading, empty URI and failure. Resetting before loading keeps
        // a recycled row from briefly showing the previous cover, and RGB_565 uses 2 bytes per
        // pixel instead of ARGB_8888's 4.
        imageOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo)
                .showImageForEmptyUri(R.drawable.photo).showImageOnFail(R.drawable.photo)
                .resetViewBeforeLoading(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();


        // Default prefix used until the first tap picks one by material type.
        this.downloadUrl= ConfigServer.getMaterialUrl()+"downMaterialItem&";

        this.fromPushMessage=fromPushMessage;
    }


    /**
     * A null or empty list is ignored, and entries are appended rather than replacing the current
     * ones. Passing apply as false lets a caller batch several additions, but the caller must then
     * call notifyDataSetChanged itself.
     */
    public void addMaterials(ArrayList<Material> materialLst, boolean apply) {
        if (materialLst != null && materialLst.size() > 0) {
            this.materialList.addAll(materialLst);
            LogUtil.debug("MaterialListViewAdapter", "setList() materialLst.size()" + this.materialList.size());
            if(apply) {
              this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does not notify the list, so the caller must call notifyDataSetChanged, or addMaterials with
     * apply set to true, for the view to drop the old rows.
     */
    public void clearMaterials() {
         this.materialList.clear();
    }

    @Override
    public int getCount() {
        return materialList != null ? materialList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check: a position outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return materialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries are inserted before a
        // row.
        return position;
    }

    /**
     * One holder serves both row layouts: the material views and the ad views. state carries the
     * download code that onClick branches on.
     */
    public class MaterialViewHolder {
        public Material material;
        public FrameLayout itemLayout;
        public ImageView coverImage;
        public TextView nameText;
        public TextView paperText;
        public ImageView completeIcon;
        public ImageView updateIcon;
        public ImageView newIcon;

        public FrameLayout adContainer;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
        public Button   adAction;


        public int position;
        // download state: 0 not downloaded, 1 downloading, 3 downloaded, 4 update available, 5 paused
        public int state = 0;
        /**
         * getView resets this to false whenever it reuses an existing holder.
         */
        public boolean reused = false;
        public String iconUrl;
        /**
         * Filled by onClick's worker thread; downloadMaterial builds its own URL and does not read
         * this field.
         */
        public String requestUrl;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires every stored item to be a Material.
        Material m = (Material) getItem(position);
        MaterialViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row, since the ListView attaches it itself.
            convertView = inflater.inflate(R.layout.material_sticker_listview_item, parent, false);
        }
        // A recycled view keeps its holder in its tag. The tag is stored only when the item is
        // non-null, so a row bound to a null item is rebuilt next time.
        viewHolder = (MaterialViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new MaterialViewHolder();
            viewHolder.itemLayout=(FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            viewHolder.paperText = (TextView) convertView.findViewById(R.id.tv_paper_material_item);
            viewHolder.completeIcon = (ImageView) convertView.findViewById(R.id.iv_complete_material_item);
            viewHolder.updateIcon = (ImageView) convertView.findViewById(R.id.iv_update_material_item);
            viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);

            viewHolder.adContainer=(FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            viewHolder.adLayout=(RelativeLayout) convertView.findViewById(R.id.rl_ad);
            viewHolder.adCover=(ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            viewHolder.adName=(TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            viewHolder.adPaper=(TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            viewHolder.adAction=(Button) convertView.findViewById(R.id.btn_ad_action_material_item);

        } else {
            viewHolder.reused = false;
        }

        // A null item returns the row unchanged, including any content left from a recycled view.
        if (m != null) {
            // Every ad-type-1 row uses the same shared native ad object, so setting the listener
            // here replaces the listener set by any earlier row.
            if (m.getAdType() == 1) {
                //for facebook ad
                NativeAd ad = FaceBookNativeAdForThemeList.getInstace().ad;
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        LogUtil.debug("MaterialListViewAdapter","Ad failed to load");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        LogUtil.debug("MaterialListViewAdapter","Ad onAdLoaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        LogUtil.debug("MaterialListViewAdapter","Ad Clicked");
                        com.umeng.a.c.a(context,"CLICK_FACEBOOK_NATIVEAD_IN_STICKERDOWNLOAD");
                    }
                });
                // Rows are recycled, so each branch must set the visibility of both the material
                // layout and the ad container.
                viewHolder.itemLayout.setVisibility(View.GONE);
                viewHolder.adContainer.setVisibility(View.VISIBLE);
                viewHolder.adName.setText(ad.getAdTitle());
                viewHolder.adPaper.setText(ad.getAdBody());
                viewHolder.adAction.setText(ad.getAdCallToAction());
                ad.downloadAndDisplayImage(ad.getAdIcon(),viewHolder.adCover);
                // Registers the container with the ad SDK so that taps on it are handled as ad
                // clicks.
                FaceBookNativeAdForThemeList.getInstace().ad.registerViewForInteraction(viewHolder.adContainer);
                convertView.setTag(viewHolder);
            } else if (m.getAdType() == 2) {
                //for ping start ad
                com.dorlelor.adsdk.a.a ad = PingStartUtilAdMaterialListSolo.getInstace().ad;
                viewHolder.itemLayout.setVisibility(View.GONE);
                viewHolder.adContainer.setVisibility(View.VISIBLE);
                ad.a(viewHolder.adCover);
                viewHolder.adName.setText(ad.b());
                viewHolder.adPaper.setText(ad.c());
                viewHolder.adAction.setText(ad.a());
                PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager.a(ad,viewHolder.adContainer);
                convertView.setTag(viewHolder);
            } else {
                // Regular material row: the item layout is shown, the ad container is hidden, and
                // the texts are bound.
                viewHolder.itemLayout.setVisibility(View.VISIBLE);
                viewHolder.adContainer.setVisibility(View.GONE);
                viewHolder.nameText.setText(m.getMaterial_name());
                viewHolder.paperText.setText(m.getMaterial_paper());
                viewHolder.iconUrl = m.getMaterial_icon();



            // The pro badge wins over the new badge: a material with is_pro 1 and is_new 1 shows
            // only the pro image.
            if (m.getIs_pro()==1){
                viewHolder.newIcon.setImageResource(R.drawable.bg_pro_material_icon);
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else if (m.getIs_new() == 1) {
                viewHolder.newIcon.setImageResource(R.drawable.bg_new_version_mark);
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newIcon.setVisibility(View.GONE);
            }
            App.getInstance().displayImage(viewHolder.iconUrl, viewHolder.coverImage, imageOptions);


            // The state is reset because the holder may come from another row; missing map entries
            // stay at 0, meaning not downloaded.
            viewHolder.state = 0;
            int i = 0;
            // The map lookup happens twice, once for the null test and once for the value. An id
            // with no entry is logged and treated as 0.
            if (App.getInstance().getMaterialStateMap().get(m.getId()) != null) {
                i = App.getInstance().getMaterialStateMap().get(m.getId());
                LogUtil.debug("MaterialListViewAdapter", "not null   getMaterial_name" + m.getMaterial_name() + ";   material_id" + m.getId() + ";  i" + i);
            } else {
                LogUtil.debug("MaterialListViewAdapter", "null   getMaterial_name" + m.getMaterial_name() + ";   material_id" + m.getId() + ";  i" + "0");
            }

            // The update icon is hidden by default, and only case 4 shows it.
            viewHolder.updateIcon.setVisibility(View.GONE);

            switch (i) {
                case 0:
                    LogUtil.debug("MaterialListViewAdapter", "case0   iv_new     holder.state = 0  itemposition为" + position);
                    viewHolder.completeIcon.setVisibility(View.GONE);
                    viewHolder.state = 0;
                    break;
                case 1:
                    // A task-list entry with task state 6 leaves holder.state at the 0 set above;
                    // onClick then sends such a row to its resume-existing-task branch.
                    if (App.getInstance().getTaskList().get(m.getId()) != null && App.getInstance().getTaskList().get(m.getId()).state == 6) {
                        LogUtil.debug("MaterialListViewAdapter", "taskList state=6");
                        viewHolder.completeIcon.setVisibility(View.GONE);
                        SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(m.getId());

                    } else {
                        viewHolder.completeIcon.setVisibility(View.GONE);
                        LogUtil.debug("MaterialListViewAdapter", "case1   iv_loading     holder.state = 1   itemposition为" + position);
                        viewHolder.state = 1;
                        SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(m.getId());
                        if (siteInfoBean != null) {
                            File file = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                            int progress = 0;
                            if (file.exists()) {
                                // If the file on disk exists, its length is preferred over the
                                // recorded downloadLength. For example, 512000 of 1024000 bytes
                                // gives 0.5 × 1000 = 500, floored and divided by 10 in integers,
                                // which is 50. A fileSize of 0 gives Infinity (cast to
                                // Integer.MAX_VALUE) or NaN (cast to 0).
                                progress = (int) Math.floor((float) file.length() / siteInfoBean.fileSize * 1000) / 10;
                            } else {
                                progress = (int) Math.floor((float) siteInfoBean.downloadLength / siteInfoBean.fileSize * 1000) / 10;
                            }
                        }
                    }

                    break;
                // State 2 shows no icon, and onClick does nothing for it.
                case 2:
                    LogUtil.debug("MaterialListViewAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                    viewHolder.state = 2;
                    viewHolder.completeIcon.setVisibility(View.GONE);

                    break;
                // Downloaded: the complete icon shows, and a tap opens MateAc.
                case 3:
                    viewHolder.state = 3;
                    viewHolder.completeIcon.setVisibility(View.VISIBLE);
                    break;
                // An update is available: the update icon replaces the complete icon, and a tap
                // starts a download with the old version code.
                case 4:
                    viewHolder.completeIcon.setVisibility(View.GONE);
                    viewHolder.updateIcon.setVisibility(View.VISIBLE);
                    viewHolder.state = 4;
                    break;
                // Paused: a tap resumes the existing task if the task list still has it.
                case 5:
                    LogUtil.debug("MaterialListViewAdapter", "case1  iv_pause     holder.state = 5  itemposition为" + position);
                    viewHolder.completeIcon.setVisibility(View.GONE);
                    viewHolder.state = 5;
                    SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(m.getId());
                    break;
                // Any unknown map value is treated like 3, so the row is shown as downloaded.
                default:
                    LogUtil.debug("MaterialListViewAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
                    viewHolder.state = 3;
                    viewHolder.completeIcon.setVisibility(View.VISIBLE);
                    break;
            }




            // onClick depends on these: it reads the holder from coverImage's tag, then uses its
            // material and state.
            viewHolder.material = m;
            viewHolder.position = position;
            viewHolder.coverImage.setTag(viewHolder);
            // Gives the icon a tag string for each material; material 42 gets "play42".
            viewHolder.completeIcon.setTag("play" + m.getId());
            convertView.setTag(viewHolder);
        }
        }
        return convertView;
    }
    /**
     * Precondition: the clicked view's tag must be a MaterialViewHolder, or the cast throws.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case -1:
                currentHolder = (MaterialViewHolder) v.getTag();
                // A pro material tapped by a non-pro user only opens the purchase dialog; nothing
                // else runs.
                if  (currentHolder.material.getIs_pro()==1 && !App.isProUser()){
                    //show an dialog
                    PurchaseDialogs.showBuyProDialog(context);

                } else {
                    // Type-5 materials use the zone endpoint, whose prefix ends in "?"; all other
                    // types use the material endpoint, ending in "&". The chosen value stays in
                    // the field for the worker thread and downloadMaterial.
                    if (currentHolder.material.getMaterial_type() == 5) {
                        downloadUrl = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?";
                    } else {
                        downloadUrl = ConfigServer.getMaterialUrl() + "downMaterialItem&";
                    }

                    if (App.getInstance().getTaskList().get(currentHolder.material.getId()) != null) {
                        LogUtil.debug("MaterialListViewAdapter", "App.getInstance().getTaskList().get(holder1.item.getId()).state" + App.getInstance().getTaskList().get(currentHolder.material.getId()).state);
                    }
                    // An existing task in state 6 on a row not yet downloaded is re-queued as it
                    // is: the map is set to 1 and the same SiteInfoBean is added again, with no
                    // new URL.
                    if (App.getInstance().getTaskList().get(currentHolder.material.getId()) != null &&
                            App.getInstance().getTaskList().get(currentHolder.material.getId()).state == 6 &&
                            currentHolder.state != 3) {
                        LogUtil.debug("MaterialListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());
                        LogUtil.debug("MaterialListViewAdapter", "holder1.state" + currentHolder.state);
                        LogUtil.debug("MaterialListViewAdapter", "state == 6");

                        if (DeviceUtil.isNetworkAvailable(context)) {
                            SiteInfoBean dinfo = App.getInstance().getTaskList().get(currentHolder.material.getId());
                            App.getInstance().getMaterialStateMap().put(dinfo.materialID, 1);
                            DownloadUtils.addDownloadTask(dinfo, context);
                            currentHolder.state = 1;

                        } else {
                            ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                        }

                    } else {
                        // First download: the thread builds requestUrl with verCode 0 and the
                        // package name, then posts message 1 with oldVerCode 0, so the handler
                        // calls downloadMaterial with state 0.
                        if (currentHolder.state == 0) {

                            if (DeviceUtil.isNetworkAvailable(context)) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            currentHolder.requestUrl = downloadUrl + "lang=" + App.localeName + "&osType=1&materialId=" + currentHolder.material.getId() + "&verCode=" + 0
                                                    + "&newVerCode=" + currentHolder.material.getVer_code()
                                                    + "&pkgname=" + App.packageName;

                                            Message msg = Message.obtain();

                                            msg.what = 1;
                                            Bundle data = new Bundle();
                                            data.putInt("oldVerCode", 0);
                                            msg.setData(data);
                                            downloadHandler.sendMessage(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).start();


                            } else {
                                ToastHelper.showToast(R.string.network_bad, -1, 0);
                                // Returns early with no network; the other branches fall through
                                // to the end of the method, which has the same effect.
                                return;

                            }

                        } else if (currentHolder.state == 4) {
                            if (DeviceUtil.isNetworkAvailable(context)) {
                                LogUtil.debug("MaterialListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());
                                SiteInfoBean siteInfoBean = App.getInstance().getDownloadManager().store.getSiteInfo(currentHolder.material.getId());
                                int verCode = 0;
                                if (siteInfoBean != null) {
                                    verCode = siteInfoBean.materialVerCode;
                                }
                                // A final copy is needed so the anonymous Runnable can capture the
                                // value.
                                final int finalVerCode = verCode;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            currentHolder.requestUrl = downloadUrl + "lang=" + App.localeName + "&osType=1&materialId=" + currentHolder.material
                                                    .getId() + "&verCode=" + finalVerCode + "&newVerCode="
                                                    + currentHolder.material.getVer_code();
                                            Message msg = Message.obtain();

                                            msg.what = 1;
                                            Bundle data = new Bundle();
                                            data.putInt("oldVerCode", finalVerCode);
                                            msg.setData(data);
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
                            LogUtil.debug("MaterialListViewAdapter", "设置holder1.state = 5");
                            LogUtil.debug("MaterialListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());
                            currentHolder.state = 5;
                            SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(currentHolder.material.getId());
                            LogUtil.debug("MaterialListViewAdapter", "siteInfoBean" + siteInfoBean);
                            if (siteInfoBean != null) {
                                LogUtil.debug("MaterialListViewAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                                LogUtil.debug("MaterialListViewAdapter", "siteInfoBean.state " + siteInfoBean.state);
                            }
                            App.getInstance().getDownloadManager().pauseTask(siteInfoBean);
                            App.getInstance().getMaterialStateMap().put(currentHolder.material.getId(), 5);

                        } else if (currentHolder.state == 5) {
                            if (DeviceUtil.isNetworkAvailable(context)) {
                                if (App.getInstance().getTaskList().get(currentHolder.material.getId()) != null) {
                                    currentHolder.state = 1;
                                    SiteInfoBean dinfo = App.getInstance().getTaskList().get(currentHolder.material.getId());
                                    App.getInstance().getMaterialStateMap().put(currentHolder.material.getId(), 1);
                                    DownloadUtils.addDownloadTask(App.getInstance().getTaskList().get(currentHolder.material.getId()), context);
                                }

                            } else {
                                ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                            }

                        } else if (currentHolder.state == 2) {
                            currentHolder.state = 2;
                        } else if (currentHolder.state == 3) {
                            Intent intent = new Intent(context, MateAc.class);
                            intent.putExtra("material", currentHolder.material);
                            context.startActivity(intent);
                        }


                    }
                }
                break;
        }


    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * messages from the worker threads run on that thread. This is where the download is actually
     * queued.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.debug("MaterialListViewAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt
                            ("oldVerCode", 0));
                    LogUtil.debug("MaterialListViewAdapter", "holder1.state" + currentHolder.state);


                    // Reads currentHolder when the message is handled, not when it was posted: if
                    // another row was tapped in between, that newer holder is downloaded.
                    if (downloadMaterial(currentHolder.material, currentHolder.material.getMaterial_name(), currentHolder.state, msg.getData().getInt("oldVerCode", 0)))
                    {
                        if(fromPushMessage) {
                            com.umeng.a.c.a(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        // Marked as downloading only when downloadMaterial reports that the task
                        // was accepted.
                        currentHolder.state=1;

                    }
                    break;
                default:
                    break;
            }

        }

    };


    /**
     * Adds a download task for the material.
     *
     * @return true if the task was accepted
     */
    private boolean downloadMaterial(Material material, String imagePath, int state, int verCode) {
        // Built again from the current downloadUrl. Unlike the state-0 requestUrl, it has no
        // package name parameter.
        String requestUrl = downloadUrl + "lang=" + App.localeName + "&osType=1&materialId=" + material.getId() + "&verCode=" + verCode
                + "&newVerCode=" + material.getVer_code();

        String path = FileManager.getMaterialDir();
        // Type-5 materials are saved under the theme directory, and every other type under the
        // material directory.
        if (material.getMaterial_type() == 5) {
            path = FileManager.getNewThemeDir();

        }

        // The file name is the id as text, so material 42 is saved as "42".
        String fileName = "" + material.getId();
        SiteInfoBean dinfo;
        String materialName = material.getMaterial_name();
        int materialID = material.getId();
        int materialType = material.getMaterial_type();
        int materialVerCode = material.getVer_code();
        int file_size = material.getFile_size();
        double price2 = material.getPrice();
        String materialPaper = material.getMaterial_paper();
        String materialdetail = material.getMaterial_detail();
        String pubTime = material.getPub_time();
        int isNew = material.getIs_new();
        String materialPic = material.getMaterial_pic();
        int materialSort = material.getMaterial_sort();
        String content_path = material.getMaterial_icon();

        Gson gson = new Gson();
        // The item list is stored in the task as JSON text; if that text is empty or blank, no
        // task is created and the failure toast is shown.
        String itemList = gson.toJson(material.getItemlist());
        LogUtil.debug("MaterialListViewAdapter", "itemList为" + itemList);
        if (itemList != null && itemList.trim().length() > 0) {
            // The starting length is 0, and the holder state is passed through. A state of 4 tags
            // the task "supdate", and any other state gives an empty tag.
            dinfo = new SiteInfoBean(requestUrl, path, fileName, 0,
                    materialName, content_path, materialID, material.music_id, materialType,
                    verCode, materialVerCode, price2, materialPaper, materialdetail, pubTime,
                    isNew, materialPic, materialSort, itemList, file_size, state, 1, null,
                    null, null, state == 4 ? "supdate" : "");
            String[] s = DownloadUtils.startDownload(dinfo, context);

            // The task counts as accepted only when the second element of startDownload's result
            // is "0"; a null or any other value returns false.
            if (s[1] != null && s[1].equals("0")) {
                return true;
            }

        } else {
            ToastHelper.showToast(R.string.download_fail_try_again, -1, 0);
        }
        return false;
    }


}
