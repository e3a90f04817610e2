/*
 * Builds the home screen: a top strip of advert pictures in a flipper that rotates on its own and
 * reacts to swipes and taps, and below it a three-column tile grid whose taps open the editor
 * pickers, camera, material store, studio and toolbox. onCreateView sizes the strip, fills the
 * grid and requests the advert list. After 300 ms it starts two version requests, and their
 * callbacks light the store tile's new badge when any remote material version is higher than the
 * local one. Camera results come back through onActivityResult, become a MediaDatabase, and then
 * either open the editor or show a toast chosen by the code addClip returns. The static loadType
 * and MainActivity's pendingUri and isReady are shared with other screens and change as tiles and
 * results are handled.
 */
package com.main.video.material;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.main.video.AdAvailabilityUtil;
import com.main.video.App;
import com.main.video.Cam;
import com.main.video.activity.BaseFragment;
import com.main.video.activity.EditAc;
import com.main.video.activity.EditorChooseActivityNew;
import com.main.video.activity.MainActivity;
import com.main.video.activity.MyStudioActivity;
import com.main.video.bean.HomeAdvViewBean;
import com.main.video.image.ImageLoader;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.event.EventBus;
import com.main.video.model.FxFilterEntity;
import com.main.video.net.ApiClient;
import com.main.video.net.CameraVideoSaver;
import com.main.video.net.MaterialUpdateControl;
import com.main.video.net.StartConfigLoader;
import com.main.video.tool.AdvDialog;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.CameraUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.main.video.util.FileUtil;
import com.main.video.view.GridLayout;
import com.elvolor.StartActivity;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 程序首页，包括广告和功能网格
 * 
 */
public class HomeItemFragment extends BaseFragment implements View.OnTouchListener,
        Animation.AnimationListener {
    /**
     * Shared by every instance and read by importClip and the editor intents; grid taps overwrite
     * it, so the value at import time is whatever the last tile tap set.
     */
    public static String loadType = "";// 选择器类型
    public Activity activity;
    private final String tag = "HomeItemFragment";
    private FrameLayout advView;

    /**
     * ViewFlipper
     */
    private ViewFlipper advFlipper;
    private LinearLayout advIndicator;
    /**
     * Animation
     */
    private Animation enterLeftToRight;
    private Animation exitLeftToRight;
    private Animation enterRightToLeft;
    private Animation exitRightToLeft;
    private Animation enterRightToLeftAuto;
    private Animation exitRightToLeftAuto;
    /**
     * X of the last ACTION_DOWN on the flipper; onTouch subtracts it from the ACTION_UP X to tell
     * swipes from taps.
     */
    private float touchStartX;
    /**
     * Filled by the advert request callback: an empty list on failure, the server list on success,
     * and null until either arrives.
     */
    private List<HomeAdvViewBean> advList;

    /**
     * Kept in the saved instance state so onActivityCreated can import a recording after the
     * fragment is recreated; reset to empty once the editor is launched.
     */
    private String recordPath;
    // 广告Adapter
    private HomeAdvAdapter advAdapter;

    /**
     * Created in onCreateView on the thread that builds the views, so runnables posted from
     * network callbacks touch views on that thread.
     */
    private Handler handler;
    private GridLayout gridLayout;

    /**
     * Passed to every advert picture load in HomeAdvAdapter.getView: the default drawable shows
     * while loading, for an empty URI and on failure, and pictures are cached in memory and on
     * disk.
     */
    private DisplayImageOptions displayOptions;
    private final int codeOne = 1;
    /**
     * Request code whose results onActivityResult treats as a camera recording.
     */
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    // 应用语言
    private String language;
    // 用于标记拍摄视频是否返回了消息
    private static boolean recordHandled = false;
    //gridView item图片数组
    private int[] fullIcons = new int[] {R.drawable.home_edit,
        R.drawable.home_video, R.drawable.home_trim,
        R.drawable.home_camera, R.drawable.home_store, 
        R.drawable.home_studio, R.drawable.home_box,
        R.drawable.home_edit_tips,R.drawable.home_appwall};
    
    /**
     * Indexed by grid position; the basic arrays are the full arrays without the ninth app-store
     * entry, so tiles 0 to 7 look the same in both modes, and the title arrays follow the same
     * order.
     */
    private int[] basicIcons = new int[] {R.drawable.home_edit,
            R.drawable.home_video, R.drawable.home_trim,
            R.drawable.home_camera, R.drawable.home_store, 
            R.drawable.home_studio, R.drawable.home_box,
            R.drawable.home_edit_tips};
    
    //gridView item 文本数组
    private int[] fullTitles = new int[] {R.string.home_adv_edit,
            R.string.home_photo_movie,R.string.main_trim,R.string.home_record_video,
            R.string.material_new_shop_title,
            R.string.home_my_studio,R.string.home_tool_box,
            R.string.home_edit_tips,R.string.home_app_store};
    
    private int[] basicTitles = new int[] {R.string.home_adv_edit,
            R.string.home_photo_movie,R.string.main_trim,R.string.home_record_video,
            R.string.material_new_shop_title,
            R.string.home_my_studio,R.string.home_tool_box,
            R.string.home_edit_tips};
    /**
     * Decided once in initGrid; picks between the full and basic arrays and makes the grid hold
     * nine tiles instead of eight.
     */
    private boolean showAppStore = false;
    /**
     * True only when more than one advert was loaded; it gates auto-flipping, the indicator dots
     * and swipe handling.
     */
    private boolean hasMultipleAds = false;

    public HomeItemFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for starting activities, building the adapter and loading animations from callbacks
        // that run later.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Read by initGrid, so it must be set before the grid is filled.
        language = DeviceUtil.getAppLocale();
        handler = new Handler();
        View view = inflater.inflate(R.layout.fragment_home_views, container,
                false);
        advView = (FrameLayout) view.findViewById(R.id.home_adv_view);
        int adPadding = getResources().getDimensionPixelSize(
                R.dimen.home_adview_padding);
       
        // The strip starts at half the screen width and shrinks only when the height-to-width
        // ratio is 1.5 or less. Example for an 800 x 1200 screen: adHeight 400, tmpAdHeight
        // 4320000 / 12800 = 337, ratio exactly 1.5, reduction (int)(1.2 + 63 * 0.84375) = 54,
        // final height 346. On 1080 x 1920 the ratio is about 1.78, so the height stays 540.
        int adHeight = App.screenWidth / 2;
        LogUtil.debug(null,"TEST-AAA adHeight:"+adHeight);
        // The product is divided as an int, so any fraction is dropped before the comparison
        // below.
        int tmpAdHeight = (int) (adHeight * 9 * App.screenHeight * 1.0f) / (App.screenWidth * 16);
        LogUtil.debug(null,"TEST-AAA tmpAdHeight:"+tmpAdHeight);
        //重新设置广告位视频高度
        if((1.0f*App.screenHeight/App.screenWidth)<=1.5f){
         adHeight -=(int)(1.2+(adHeight-tmpAdHeight)*(1.0f*App.screenHeight*9/(16*App.screenWidth)));
        }
        LogUtil.debug(null,"TEST-AAA adHeight2:"+adHeight);
        // The box spans the full screen width, and the padding set next sits inside it.
        LinearLayout.LayoutParams advParams = new LinearLayout.LayoutParams(App.screenWidth, adHeight);
        advView.setLayoutParams(advParams);

        advView.setPadding(adPadding, adPadding, adPadding, adPadding);
        advFlipper = (ViewFlipper) view.findViewById(R.id.home_advFlipper);
        gridLayout = (GridLayout) view.findViewById(R.id.home_gridlayout);

        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_adv_default)
                .showImageForEmptyUri(R.drawable.home_adv_default)
                .showImageOnFail(R.drawable.home_adv_default).resetViewBeforeLoading(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).cacheInMemory(true).build();

        // 动态填充GridLayout数据
        initGrid();
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_adv_default)
                .showImageForEmptyUri(R.drawable.home_adv_default)
                .showImageOnFail(R.drawable.home_adv_default).resetViewBeforeLoading(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).cacheInMemory(true).build();

        // 加载广告信息
        loadAdvs(1, 5, view);

        // Runs 300 ms after the view is built. The two requests finish independently, and each
        // callback rechecks all four version codes, so whichever finishes later sees both sets.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateMaterialInfo();
                checkThemeUpdates();
            }

        }, 300);
        return view;
    }

    /**
     * 初始化 gridlayout
     */
    private void initGrid() {
        // The app-store tile appears only outside the zh-CN locale and when App does not disable
        // it.
        if (!language.equals("zh-CN") && !App.isAppStoreDisabled()) {
            //appstore 功能
            showAppStore = true;
        } else {
            //屏蔽appstore功能
            showAppStore = false;
        }
        
        // Every tile comes from the same layout, and getCount returns 9 or 8 depending on
        // showAppStore, which is already set at this point.
        gridLayout.setGridAdapter(new GridLayout.GridAdapter() {
            @Override
            public View getView(int position) {
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.actions_item, null);
                LinearLayout gridContent = (LinearLayout)view.findViewById(R.id.ll_action_item);
                LinearLayout appStore = (LinearLayout)view.findViewById(R.id.ll_app_store);
                ImageView im = (ImageView) view.findViewById(R.id.grid_iv);
                ImageView newIM = (ImageView) view.findViewById(R.id.grid_new);
                TextView tv = (TextView) view.findViewById(R.id.grid_tv);
                View rightLine = view.findViewById(R.id.grid_right_line);
                View bottomLine = view.findViewById(R.id.grid_bottom_line);
                //添加图标
                if(showAppStore){
                    im.setImageResource(fullIcons[position]);
                    tv.setText(getResources().getString(fullTitles[position]));
                }else{
                    im.setImageResource(basicIcons[position]);
                    tv.setText(getResources().getString(basicTitles[position]));
                }
                
                // The tag lets the version callbacks find tile 4's badge with
                // findViewWithTag("ic_new4") without keeping a reference.
                newIM.setTag("ic_new" + position);
                // Only the material-store tile at position 4 can show the new badge, driven by the
                // stored flag.
                if (position == 4 && PrefUtil.isMaterialStoreNew(App.getAppContext())) {
                    newIM.setVisibility(View.VISIBLE);
                } else {
                    newIM.setVisibility(View.GONE);
                }

                // Three tiles per row: positions 2, 5 and 8 end a row, so their right divider is
                // hidden.
                if (position % 3 == 2) {// 如果是每行最后一个元素则取消画右边框
                    rightLine.setVisibility(View.GONE);
                } else {
                    rightLine.setVisibility(View.VISIBLE);
                }
                // Positions 6 to 8 form the third row; with eight tiles only 6 and 7 exist there.
                if (position > 5) {// 如果最后一行，则需要取消画底边框
                    bottomLine.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
                // Position 8 swaps the icon-and-text content for the app-store part of the same
                // inflated view; in basic mode both parts are left as the layout inflates them.
                if(showAppStore){
                    if(position == 8){
                        gridContent.setVisibility(View.GONE);
                        appStore.setVisibility(View.VISIBLE);
                    }else{
                        gridContent.setVisibility(View.VISIBLE);
                        appStore.setVisibility(View.GONE);
                    }
                }
                return view;
            }

            @Override
            public int getCount() {
                return showAppStore ? fullIcons.length :
                    basicIcons.length;
            }
        });

        // Each tap is forwarded with the tile view, so onGridItemClick can hide the badge on that
        // exact view.
        gridLayout.setOnItemClickListener(new GridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onGridItemClick(view, position);
            }
        });
        
        if (showAppStore) {
            // The ninth child is the app-store tile; its image and new-tip views are tagged so
            // they can be found by tag through the grid.
            ViewGroup appStore = (ViewGroup)gridLayout.getChildAt(8);
            App.getInstance();
            
            View imageview = appStore.findViewById(R.id.imageview);
            imageview.setTag("imageview");
            View newTip = appStore.findViewById(R.id.newtip_area);
            newTip.setTag("newtip");
        }
    }

    /**
     * 更新广告信息
     */
    private void loadAdvs(int filter_type, int filter_level, final View view) {
        // On failure the list becomes empty and the strip keeps its size with no pages. On success
        // with a non-empty list, the adapter and flipper are built in a runnable posted to
        // handler.
        ApiClient.fetchHomeAdverts(filter_type, filter_level,
                new StartConfigLoader.StartConfigCallback() {
                    @Override
                    public void onFailed(String msg) {
                        advList = new ArrayList<HomeAdvViewBean>();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object result) {
                        advList = (List<HomeAdvViewBean>) result;
                        if (advList.size() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    advAdapter = new HomeAdvAdapter(activity,
                                            advList);
                                    setupFlipper(view);
                                }

                            });
                        }
                    }
                });

    }

    /**
     * Expects advAdapter to be built over the same advList. Each advert becomes one flipper child,
     * created through the adapter's getView with no parent.
     */
    private void setupFlipper(View view) {
        if(advList != null && advList.size() >1){
            hasMultipleAds = true;
        }
        
        for (int i = 0; i < advList.size(); i++) {
            advFlipper.addView(advAdapter.getView(i, null, null));
        }

        // The dot row is looked up in the view passed from onCreateView, so it belongs to the same
        // inflated layout as the flipper.
        advIndicator = (LinearLayout) view.findViewById(R.id.adv_ind);

        // All six animations are loaded even for one advert; onTouch uses the manual swipe pairs
        // only when hasMultipleAds is true.
        enterLeftToRight = AnimationUtils.loadAnimation(activity,
                R.anim.enter_lefttoright);
        exitLeftToRight = AnimationUtils.loadAnimation(activity,
                R.anim.exit_lefttoright);
        enterRightToLeft = AnimationUtils.loadAnimation(activity,
                R.anim.enter_righttoleft);
        exitRightToLeft = AnimationUtils.loadAnimation(activity,
                R.anim.exit_righttoleft);
        enterRightToLeftAuto = AnimationUtils.loadAnimation(activity,
                R.anim.enter_righttoleft_auto);
        exitRightToLeftAuto = AnimationUtils.loadAnimation(activity,
                R.anim.exit_righttoleft_auto);

        if(hasMultipleAds){
            // Automatic rotation every 10000 ms uses the auto right-to-left pair. The listener on
            // the in-animation keeps the dots in step with each flip.
            advFlipper.setAutoStart(true);
            advFlipper.setInAnimation(enterRightToLeftAuto);
            advFlipper.setOutAnimation(exitRightToLeftAuto);
            advFlipper.getInAnimation().setAnimationListener(this);
            advFlipper.setFlipInterval(10000);
            advFlipper.setAnimationCacheEnabled(false);
            // Guards against starting a flipper that is already flipping.
            if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
                advFlipper.startFlipping();
            }
            
            // One dot per page, with the displayed page drawn as selected, which is the first page
            // right after adding. With a single advert no dots are created.
            for (int i = 0; i < advFlipper.getChildCount(); i++) {
                ImageView indictor = new ImageView(activity);
                indictor.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == advFlipper.getDisplayedChild()) {
                    indictor.setImageResource(R.drawable.home_adv_indictor_select);
                } else {
                    indictor.setImageResource(R.drawable.home_adv_indictor_normal);
                }
                indictor.setPadding(5, 0, 5, 0);
                advIndicator.addView(indictor);
            }
        }

        // Set even for a single advert so that a tap still opens it.
        advFlipper.setOnTouchListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug(tag, "onActivityCreated===>" + savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        // After recreation, a non-empty saved recordPath is imported, so a recording made while
        // the fragment was gone still reaches the editor.
        if (savedInstanceState != null) {
            recordPath = savedInstanceState.getString("recordPath");
            if (!recordHandled && recordPath != null
                    && !"".equals(recordPath)) {
                importClip(recordPath);// 导入剪辑信息
                savedInstanceState.putString("recordPath", "");
                recordHandled = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.debug(tag, "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        // Saves the current value, which is empty after the editor was launched, so nothing is
        // imported again on restore.
        outState.putString("recordPath", recordPath);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.debug(tag, "isVisibleToUser=" + isVisibleToUser);
        if (isVisibleToUser) {
            if (!App.localeName.equals("zh-CN")) {
                com.umeng.a.c.a(getActivity(), "INTO_MAINPAGE");
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        LogUtil.debug(tag, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.debug(tag, "onResume");
        super.onResume();
    }

    /**
     * Returns a file Uri in the X_VIDEO folder under the public Movies directory, named VID_ plus
     * a yyyyMMdd_HHmmss stamp and .mp4. Returns null when external storage is not mounted or the
     * folder cannot be created.
     */
    public Uri createVideoUri() {
        Uri path = null;
        
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 判断SD卡存在
            File vecordDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"X_VIDEO");
            if (!vecordDir.exists()) {// 录像存放路径
                if (!vecordDir.mkdirs()) {
                    return path;
                }
            }
            // 文件名字
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date(System
                            .currentTimeMillis()));
            File currentRecordFile = new File(vecordDir.getPath()
                    + File.separator + "VID_" + timeStamp + ".mp4");

            // A file with the same second-resolution name is removed, so the recording starts from
            // a fresh file.
            if (currentRecordFile.exists()) {
                currentRecordFile.delete();
            }

            path = Uri.fromFile(currentRecordFile);
        }
        
        return path;
    }

    /**
     * 获取当前摄像视频的保存地址
     */
    private String currentVideoPath() {
        // pendingUri is created lazily and kept static, so the same path comes back until an
        // editor launch clears it. An empty string means no Uri could be made.
        String pathUrl = "";
        if (MainActivity.pendingUri == null) {
            MainActivity.pendingUri = createVideoUri();
            if (MainActivity.pendingUri == null) {
                return pathUrl;
            }
        }
        if (MainActivity.pendingUri.getPath() != null) {
            pathUrl = MainActivity.pendingUri.getPath();
        }
        return pathUrl;
    }

    /**
     * 把视频保存地址赋值给静态变量
     * 
     * @param path
     */
    private void setVideoPath(String path) {
        // A null path leaves the previous pendingUri in place.
        if (path != null) {
            MainActivity.pendingUri = Uri.parse(path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the result code is 11090 and data is present, the extras carry three lists that are
        // read together by index: clip paths, filter types and sounds.
        if (resultCode == 11090 && data != null) {
            // 拍摄界面返回拍摄的片段数据
            String path = FileManager.getDcimDirByType(3);
            String language = App.localeName;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Each result builds a new project in the DCIM folder that FileManager returns for
            // type 3, and that folder is created first if it is missing.
            MediaDatabase media = new MediaDatabase(path, language);
            Bundle bundle = data.getExtras();
            List<String> list = bundle.getStringArrayList("capture_data_path");
            List<Integer> flist = bundle
                    .getIntegerArrayList("capture_data_filter");
            List<SoundEntity> slist = (List<SoundEntity>) bundle
                    .getSerializable("capture_data_sound");
            MediaClip clip;
            SoundEntity newSound;
            // Index i pairs the i-th path with the i-th filter and sound, so flist and slist need
            // at least as many entries as list. A clip that addClipEntity rejects is skipped
            // without shifting the pairing.
            for (int i = 0; i < list.size(); i++) {
                clip = media.addClipEntity(list.get(i));
                if (clip != null) {
                    applyFilter(clip, flist.get(i));
                    newSound = slist.get(i);
                    // A null sound keeps the clip as it is; any non-null sound marks the whole
                    // project as using camera audio.
                    if(newSound != null){
                      clip.videoSound = newSound;
                      media.isCameraAudio = true;
                    }
                }
            }

            // 进入预览编辑页
            Intent intent = new Intent(this.getActivity(), EditAc.class);
            // The editor gets the project serialized, the current loadType, and a playlist holding
            // the first clip's path, or an empty playlist if no clip was added.
            Bundle editbundle = new Bundle();
            editbundle.putString("load_type", HomeItemFragment.loadType);
            editbundle.putString("editor_type", "editor_video");
            editbundle.putSerializable("serializableImgData", media);
            intent.putExtras(editbundle);
            ArrayList<String> _playerList = new ArrayList<String>();
            if (media.getClipArray().size() > 0) {
                _playerList.add(media.getClipArray().get(0).path);
            }
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", _playerList);
            intent.putExtra("is_from_editor_choose", true);
            startActivity(intent);
            // Clearing pendingUri makes the next recording create a new file, and an empty
            // recordPath stops a later restore from importing the same clip again.
            MainActivity.pendingUri = null;
            recordPath = "";
        }
        else if (data == null) {
            // 拍摄视频返回但没有数据
            if (requestCode == codeTwo) {
                // With no returned data, the recording, if any, sits at the path prepared in
                // pendingUri.
                String videoPath = currentVideoPath();
                // 如果文件存在则导入剪辑信息
                if (FileUtil.isFileExist(videoPath)) {
                    // The import holds the App instance's monitor, so it cannot overlap other code
                    // that synchronizes on the same object.
                    synchronized (App.getInstance()) {
                        importClip(videoPath);// 导入剪辑信息
                    }
                }
            }
        } else {
            // ######拍摄视频成功过后,返回此事件#####
            if (codeTwo == requestCode && data.getData() != null) {
                // 从返回的 Uri 获取录像路径
                String recordPath_content = FileUtil.getPathFromUri(getActivity(),
                        data.getData());
                // The returned path replaces pendingUri before the existence check, so it is kept
                // even when the file is not found.
                setVideoPath(recordPath_content);// 保存录像路径，如果文件存在则导入剪辑信息
                if (FileUtil.isFileExist(recordPath_content)) {
                    String recordPath_path = recordPath_content;
                    // A content URI string is resolved to a file path through the media DATA
                    // column. An empty cursor, or one with no columns, ends the handling with
                    // nothing imported.
                    if (recordPath_content.startsWith("content")) {
                        Uri uri = Uri.parse(recordPath_content);
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver()
                                .query(uri, proj, null, null, null);
                        if (cursor.getCount() == 0) {
                            cursor.close();
                            return;
                        }
                        if (cursor.getColumnCount() == 0) {
                            cursor.close();
                            return;
                        }
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        recordPath_path = cursor.getString(column_index);
                        cursor.close();
                        LogUtil.debug("HOMEVIDEOEDIT", "record video path: "
                                + recordPath_content);
                        LogUtil.debug("HOMEVIDEOEDIT", "real video path: "
                                + recordPath_path);
                    }
                    // 交给 CameraVideoSaver 处理录制的视频文件
                    new CameraVideoSaver(getActivity(),
                            new File(recordPath_path));
                    MainActivity.isReady = true;
                    importClip(recordPath_path);// 导入剪辑信息

                }
            }
        }
    }

    /**
     * 增加滤镜
     * @param cf
     * @param ftype
     */
    private void applyFilter(MediaClip cf, int ftype) {
        // The filter range starts at time 0 and ends at a very large time. FxManager maps the
        // filter type passed from the camera to its id.
        FxFilterEntity filterApply = new FxFilterEntity();
        filterApply.index = ftype;
        filterApply.startTime = 0;
        filterApply.endTime = 10000000000.0F ;
        filterApply.filterId = FxManager.getFxTypeId(ftype);
        cf.setFxFilter(filterApply);
    }

    /**
     * 导入剪辑信息
     * 
     * @param url
     */
    private void importClip(String url) {
        // SD卡工作目录
        String path_id = FileManager.getDcimDirByType(3);
        String language_id = App.localeName;

        File path_file = new File(path_id);
        if (!path_file.exists()) {
            path_file.mkdirs();
        }

        // addClip's return code picks the outcome. 1 shows too_big_video, 2 and 3 show the same
        // unregnizeformat message, 4 shows exceed_cliplimit, 5 shows add_video_format only when
        // loadType is image or video, and 6 opens the purchase dialog. Any other value opens the
        // editor.
        MediaDatabase media = new MediaDatabase(path_id, language_id);
        switch (media.addClip(url, HomeItemFragment.loadType, true)) {
            case 1:
                ToastHelper.showToast(getResources()
                        .getString(R.string.too_big_video),
                        -1, 1);
                break;
            case 2:
                ToastHelper.showToast(getResources().getString(
                        R.string.unregnizeformat), -1, 1);
                break;
            case 3:
                ToastHelper.showToast(getResources().getString(
                        R.string.unregnizeformat), -1, 1);
                break;
            case 4:
                ToastHelper.showToast(R.string.exceed_cliplimit, -1, 1);
                break;
            case 5:
                if ("image"
                        .equals(HomeItemFragment.loadType)) {
                    ToastHelper.showToast(R.string.add_video_format,
                            -1, 1);
                } else if ("video"
                        .equals(HomeItemFragment.loadType)) {
                    ToastHelper.showToast(R.string.add_video_format,
                            -1, 1);
                }
                break;
            case 6:
                showPurchaseDialog();
                break;
            default:
                // 进入预览编辑页
                Intent intent = new Intent(this.getActivity(), EditAc.class);
                Bundle bundle = new Bundle();
                bundle.putString("load_type", HomeItemFragment.loadType);
                bundle.putString("editor_type", "editor_video");
                bundle.putSerializable("serializableImgData", media);
                intent.putExtras(bundle);
                ArrayList<String> _playerList = new ArrayList<String>();
                if (media.getClipArray().size() > 0) {
                    _playerList.add(media.getClipArray().get(0).path);
                }
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", _playerList);
                intent.putExtra("is_from_editor_choose", true);
                startActivity(intent);
                MainActivity.pendingUri = null;
                recordPath = "";
                break;
        }
    }

    /**
     * Builds a confirm dialog from the choose_4k strings, and its positive action opens the pro
     * purchase flow. It then relabels the OK button and recolors Cancel, which needs the dialog
     * layout to contain bt_dialog_ok and bt_dialog_cancel.
     */
    public void showPurchaseDialog() {
        com.umeng.a.c.a(getActivity(),
                "EDITORCHOOSE_4KVIDEO_PRO_CLICK");
        String bt_dialog_ok = getString(R.string.setting_purchase);
        String msg_error = getString(R.string.choose_4k_buypro_title);
        String bt_dialog_cancel = getString(R.string.choose_4k_buypro_content);
        Dialog dialog = DialogUtil.showConfirmDialog(getActivity(), msg_error,
                bt_dialog_cancel, true, false,
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.umeng.a.c.a(getActivity(),
                                "EDITORCHOOSE_4KVIDEO_PRO_BUY");
                        App.openProPurchase(
                                getActivity(),
                                "utm_source%3D4kbanner%26utm_medium%3Dbanner");
                    }
                }, null);

        Button bt_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        bt_ok.setText(bt_dialog_ok);

        Button bt_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        bt_cancel.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    /**
     * 首页gridlayout 的点击事件.
     * @param view 被点击的 item
     * @param position GridLayout 索引
     */
    public void onGridItemClick(View view, int position) {
        // One Intent is reused by the cases that start the editor picker or the studio; the camera
        // and store cases build their own.
        Intent intent = new Intent();
        switch (position) {
            case 0:
                // Changing the shared loadType also sets MainActivity.isReady; repeated taps on
                // the same tile leave both unchanged.
                if (!HomeItemFragment.loadType.equals("image/video")) {
                    HomeItemFragment.loadType = "image/video";
                    MainActivity.isReady = true;
                }
                // 视频编辑(制作视频)
                com.umeng.a.c
                        .a(activity,
                                "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
                intent.setClass(activity, EditorChooseActivityNew.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", HomeItemFragment.loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                activity.startActivity(intent);
                break;
            case 1:
                if (!HomeItemFragment.loadType.equals("image")) {
                    HomeItemFragment.loadType = "image";
                    MainActivity.isReady = true;
                }
                // 相册(制作影集)
                com.umeng.a.c
                        .a(activity,
                                "CLICK_MAINMENU_MAKE_VIDEO_MAKE_MUSIC_PHOTOS");
                intent.setClass(activity, EditorChooseActivityNew.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", HomeItemFragment.loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_photo");

                activity.startActivity(intent);

                break;
            case 2:
                // 剪辑
                com.umeng.a.c.a(activity,
                        "CLICK_MAINMENU_QUICK_TRIM_BY_MAIN_SCREEN");
                // Trim always asks for video, passed straight in without changing the shared
                // loadType, and hides the bottom bar.
                intent.setClass(activity, EditorChooseActivityNew.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "trim");
                startActivity(intent);
                break;
            case 3:
                // 拍摄视频建工程
                com.umeng.a.c.a(activity,
                        "CLICK_SHOOT_BY_MAIN_SCREEN");
                // The camera screen opens only when CameraUtil finds a camera; otherwise a toast
                // says there is none.
                final Intent intentTwo = new Intent(HomeItemFragment.this.getActivity(), Cam.class);
                intentTwo.setAction("com.xvideostudio.videoeditor.intent.action.CAMERA");
                if (CameraUtil.hasCamera(activity)) {
                    activity.startActivity(intentTwo);
                } else {
                    ToastHelper.showToast(R.string.camera_util_no_camera_tip);
                }
                break;
            case 4:
                // 素材商店
                if (PrefUtil.isMaterialStoreNew(App.getAppContext())) {
                    PrefUtil.setMaterialStoreNew(App.getAppContext(), false);
                    ((ImageView) view.findViewById(R.id.grid_new))
                            .setVisibility(View.GONE);
                }
                Intent startIntent = new Intent(getActivity(),
                        StartActivity.class);
                startActivity(startIntent);
                break;
            case 5:
                // 梦工厂
                if (!HomeItemFragment.loadType.equals("image/video")) {
                    HomeItemFragment.loadType = "image/video";
                    MainActivity.isReady = true;
                }
                // 进入可视梦工厂页面
                intent.setClass(activity, MyStudioActivity.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", HomeItemFragment.loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor");
                activity.startActivity(intent);
                break;
            // Tiles 7 and 8 fall to the default and do nothing here.
            case 6:
                // 工具箱
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showToolbox();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN returns true so that the flipper keeps receiving the gesture and gets
        // ACTION_UP; other actions such as MOVE return false.
        boolean handledHere = false;

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            handledHere = true;
            touchStartX = event.getX();
            if(hasMultipleAds){
               // With several adverts the parent is asked not to intercept, so a horizontal swipe
               // reaches this listener instead of the container.
               advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            handledHere = true;
            float touchEndX = event.getX();
            // Distances are in pixels. More than 100 to the right shows the previous page, more
            // than 100 to the left shows the next, and under 30 either way is a tap; moves from 30
            // to 100 do nothing. Example: down at 200 and up at 350 gives 150, so the previous
            // advert slides in from the left.
            float movedX = touchEndX - touchStartX;
            if (hasMultipleAds && movedX > 100) {
                advFlipper.setInAnimation(enterLeftToRight);
                advFlipper.setOutAnimation(exitLeftToRight);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showPrevious();
                // Stopping and restarting makes the next automatic flip wait a full interval after
                // the swipe, and the auto pair is then put back for those flips.
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                advFlipper.setInAnimation(enterRightToLeftAuto);
                advFlipper.setOutAnimation(exitRightToLeftAuto);
            } else if (hasMultipleAds && movedX < -100) {
                advFlipper.setInAnimation(enterRightToLeft);
                advFlipper.setOutAnimation(exitRightToLeft);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showNext();
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                advFlipper.setInAnimation(enterRightToLeftAuto);
                advFlipper.setOutAnimation(exitRightToLeftAuto);
            } else if (Math.abs(movedX) < 30) {
                // A tap opens the advert currently shown. Any exception from the lookup or the
                // click handling is printed, and the touch is still consumed.
                try {
                    HomeAdvViewBean item = (HomeAdvViewBean) advAdapter
                            .getItem(advFlipper.getDisplayedChild());
                    onAdvClick(item);
                    com.umeng.a.c.a(getActivity(), "CLICK_HOMEITEM_AD_" + (advFlipper.getDisplayedChild() + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            handledHere = false;
        }
        return handledHere;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Runs when an in-animation starts, when getDisplayedChild already points at the new page,
        // so the dot at that index is drawn selected and the rest normal.
        for (int i = 0; i < advFlipper.getChildCount(); i++) {
            ImageView img = (ImageView) advIndicator.getChildAt(i);
            if (i == advFlipper.getDisplayedChild()) {
                img.setImageResource(R.drawable.home_adv_indictor_select);
            } else {
                img.setImageResource(R.drawable.home_adv_indictor_normal);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void onAdvClick(HomeAdvViewBean advBean) {
        // Types 1, 2 and 3 open an activity, a dialog or a URL; any other type does nothing.
        switch (advBean.type) {
            case 1:// 启动另一个Activity
                openAdvActivity(advBean);
                break;
            case 2:// 弹出一个对话框
                showAdvDialog(advBean);
                break;
            case 3:// 启动外部链接
                openAdvUrl(advBean);
                break;
        }
    }

    private void openAdvUrl(HomeAdvViewBean advBean) {
        try {
            com.umeng.a.c.a(activity, "CLICK_HOME_ADV_"
                    + advBean.name.toUpperCase());
            // The URL is trimmed before parsing. A null URL, or no app able to view it, throws,
            // and the exception is only printed.
            Uri uri = Uri.parse(advBean.advert_url.trim());
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri); // url为你要链接的地址
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAdvDialog(HomeAdvViewBean advBean) {
        com.umeng.a.c.a(activity, "CLICK_HOME_ADV_"
                + advBean.name.toUpperCase());
        // AdvDialog receives the whole bean and decides its own content.
        AdvDialog advDialog = new AdvDialog(activity, advBean);
        advDialog.show();
    }

    /**
     * advert_activity is a class name under com.main.video.activity, optionally followed by
     * @-separated parts. The second part selects a material category; for musicType, the third and
     * fourth give a numeric type and a title. Example: "SomeActivity@font" opens SomeActivity with
     * categoryIndex 4 and the font title.
     */
    private void openAdvActivity(HomeAdvViewBean advBean) {
        try {
            com.umeng.a.c.a(activity, "CLICK_HOME_ADV_" + advBean.name.toUpperCase());
            Intent intent = new Intent();
            // An empty advert_activity does nothing at all.
            if (!TextUtils.isEmpty(advBean.advert_activity)) {
                String[] activity_arr = null;
                if (advBean.advert_activity.contains("@")) {
                    activity_arr = advBean.advert_activity.split("@");
                } else {
                    activity_arr = new String[] {advBean.advert_activity};
                }
                // the app's screens live in com.main.video.activity
                intent.setClassName(activity, "com.main.video.activity." + activity_arr[0]);
                if (activity_arr.length > 1) {
                    Bundle bundle = new Bundle();
                    // "feature" is compared case-sensitively. Outside zh-CN it publishes event 11
                    // and returns without starting anything; in zh-CN the intent goes on with no
                    // extras.
                    if(activity_arr[1].equals("feature")){
                        if(!DeviceUtil.getLocaleString(activity).equals("zh-CN")){
                            EventBus.getInstance().publish(11, null);
                            return;
                        }
                    } else if (activity_arr[1].equalsIgnoreCase("theme")) {
                        bundle.putInt("categoryIndex", 0);
                        bundle.putString("categoryTitle",
                                getString(R.string.material_category_theme));
                        intent.putExtras(bundle);
                    } else if (activity_arr[1].equalsIgnoreCase("audio")
                            || activity_arr[1].equalsIgnoreCase("sound")) {
                        bundle.putInt("categoryIndex", 3);
                        bundle.putString("categoryTitle",
                                getString(R.string.material_category_audio));
                        intent.putExtras(bundle);
                    } else if (activity_arr[1].equalsIgnoreCase("font")) {
                        bundle.putInt("categoryIndex", 4);
                        bundle.putString("categoryTitle",
                                getString(R.string.material_category_font));
                        intent.putExtras(bundle);
                    } else if (activity_arr[1].equalsIgnoreCase("music")) {
                        bundle.putInt("categoryIndex", 1);
                        bundle.putString("categoryTitle",
                                getString(R.string.toolbox_music));
                        intent.putExtras(bundle);
                    } else if (activity_arr[1].equalsIgnoreCase("musicType")) {
                        bundle.putBoolean("pushOpen", true);
                        // Example: "X@musicType@5@Pop" gives category_type 5 and category_title
                        // "Pop". A missing part or a non-number throws and is caught below.
                        bundle.putInt("category_type", Integer.parseInt(activity_arr[2]));
                        bundle.putString("category_title", activity_arr[3]);
                        intent.putExtras(bundle);
                    } else {
                        // Any other second part falls back to the sticker category, index 2.
                        bundle.putInt("categoryIndex", 2);
                        bundle.putString("categoryTitle",
                                getString(R.string.material_category_sticker));
                        intent.putExtras(bundle);
                    }
                }
                // A target named MainActivity is never started, though a feature part can still
                // publish its event before this point.
                if (!activity_arr[0].equals("MainActivity")) {
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure, including a class that cannot be started, is logged with the full class
            // name and printed.
            LogUtil.info("dev3", "com.main.video.activity."
                    + advBean.advert_activity + " There is no(路径不存在)");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // advAdapter stays null when no adverts arrived, so release is skipped in that case.
        if (advAdapter != null) {
            advAdapter.release();
        }
    }

    /**
     * Builds one view per advert for the flipper. getView always inflates a new layout and ignores
     * convertView, which matches its one-time use in setupFlipper. Pictures load through App's
     * displayImage with the fragment's displayOptions, while the ImageLoader field is only cleared
     * on release.
     */
    class HomeAdvAdapter extends BaseAdapter {

        int[] positions = null;
        private Context context;
        private List<HomeAdvViewBean> advItems;
        private ImageLoader imageCache;

        public HomeAdvAdapter(Context activity, List<HomeAdvViewBean> advItems) {
            context = activity;
            this.advItems = advItems;
            imageCache = new ImageLoader(activity);
        }

        @Override
        public int getCount() {
            return advItems.size();
        }

        @Override
        public Object getItem(int position) {
            return advItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 重写getView方法
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final LayoutInflater mInflater = LayoutInflater.from(context);
            View layout = mInflater.inflate(
                    R.layout.fragment_home_adv_flipper, null);
            ImageView iv = (ImageView) layout.findViewById(R.id.adv_image);
            HomeAdvViewBean advBean = advItems.get(position);

            // A null pic_url shows the default drawable instead of loading.
            if (advBean.pic_url != null) {
                App.getInstance().displayImage(advBean.pic_url, iv,
                        displayOptions);
            } else {
                iv.setImageDrawable(getResources().getDrawable(
                        R.drawable.home_adv_default));
            }

            return layout;
        }

        private void releaseCache() {
            if (imageCache != null) {
                imageCache.clearCache();
            }
        }

        public void release() {
            releaseCache();
        }
    }
    
    /**
     * Reads the remote material_type and ver_code and stores ver_code in
     * MaterialUpdateControl.materialVerCode. It also records in the material_update_info
     * preferences whether an update is needed.
     */
    private void updateMaterialInfo(){
        final SharedPreferences sp = App.getInstance().getSharedPreferences(
                "material_update_info", Context.MODE_PRIVATE);
        MaterialUpdateControl.fetchMaterialVersion(App.getInstance(), new StartConfigLoader.StartConfigCallback() {
            
            @Override
            public void onSuccess(Object result) {
                String response = (String)result;
                LogUtil.info("initMaterialUpdateInfo", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int type = obj.getInt("material_type");
                    int version = obj.getInt("ver_code");
                    MaterialUpdateControl.materialVerCode = version;
                    // Any remote code above the local one from AdAvailabilityUtil sets the store's
                    // new flag and shows the tile-4 badge on the handler's thread. Codes from
                    // checkThemeUpdates count only if that request has already finished.
                    if (MaterialUpdateControl.themeVerCode > AdAvailabilityUtil.getThemeVerCode(getActivity()) 
                            || MaterialUpdateControl.musicVerCode > AdAvailabilityUtil.getMusicVerCode(getActivity()) 
                            || MaterialUpdateControl.materialVerCode > AdAvailabilityUtil.getMaterialVerCode(getActivity()) 
                            || MaterialUpdateControl.soundVerCode > AdAvailabilityUtil.getSoundVerCode(getActivity())) {
                        PrefUtil.setMaterialStoreNew(App.getAppContext(), true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The tag comes from the grid adapter; a null result skips the
                                // update.
                                ImageView iv = (ImageView)gridLayout.findViewWithTag("ic_new4");
                                if (iv != null && iv.getVisibility() != View.VISIBLE) {
                                    iv.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("material_type", type);
                    editor.putInt("ver_code", version);
                    // sp still holds the previous value because the editor is not committed yet.
                    // With no stored value the default equals version, so a first run gives false.
                    // Example: stored 7, remote 9 gives need_update true.
                    if (sp.getInt("ver_code", version) < version) {
                        editor.putBoolean("need_update", true);
                    } else {
                        editor.putBoolean("need_update", false);
                    }
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void onFailed(String msg) {
                // A failed request records need_update false and leaves the stored type and
                // version as they were.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("need_update", false);
                editor.commit();
            }
        });
        
    }
    

    /**
     * 检查主题、声音、音乐版本更新
     */
    private void checkThemeUpdates() {
        // Stores the theme, sound and music codes, then runs the same comparison as
        // updateMaterialInfo. A missing key throws JSONException, which is printed, and codes
        // assigned before it stay in place.
        MaterialUpdateControl.requestMaterialVersion(App.getInstance(),
                new StartConfigLoader.StartConfigCallback() {

                    // A failed request leaves the previous version codes and the badge unchanged.
                    @Override
                    public void onFailed(String msg) {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            JSONObject json = new JSONObject(String.valueOf(result));
                            MaterialUpdateControl.themeVerCode = json.getInt("themeVerCode");
                            MaterialUpdateControl.soundVerCode = json.getInt("soundVerCode");
                            MaterialUpdateControl.musicVerCode = json.getInt("musicVerCode");
                            //更新新功能图标
                            if (MaterialUpdateControl.themeVerCode > AdAvailabilityUtil
                                    .getThemeVerCode(getActivity())
                                    || MaterialUpdateControl.musicVerCode > AdAvailabilityUtil
                                            .getMusicVerCode(getActivity())
                                    || MaterialUpdateControl.materialVerCode > AdAvailabilityUtil
                                            .getMaterialVerCode(getActivity())
                                    || MaterialUpdateControl.soundVerCode > AdAvailabilityUtil
                                            .getSoundVerCode(getActivity())) {
                                PrefUtil.setMaterialStoreNew(App.getAppContext(), true);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageView iv = (ImageView) gridLayout
                                                .findViewWithTag("ic_new4");
                                        if (iv != null
                                                && iv.getVisibility() != View.VISIBLE) {
                                            iv.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
