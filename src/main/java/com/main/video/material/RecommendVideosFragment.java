/*
 * Shows a paged, pull-to-refresh list of videos fetched with ApiClient.fetchMediaPage for one
 * request type, and plays a tapped video inline in its row. Loading starts in loadIfReady once
 * both onCreateView and setUserVisibleHint(true) have run. Results come back through
 * handler-posted runnables into the shared videos list that RecommendVideosAdapter draws. The
 * adapter builds each row once and keeps it in itemViews, and the play, like, share and user click
 * listeners find their row through the position stored in view tags. playingPosition links the
 * listeners, the scroll handler and the lifecycle callbacks: -1 means nothing plays and -2 marks a
 * refresh in progress.
 */
package com.main.video.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.main.video.App;
import com.main.video.activity.BaseFragment;
import com.main.video.activity.DeviceIdStore;
import com.main.video.activity.InsLoginActivity;
import com.main.video.image.ImageLoader;
import com.main.video.model.PlayerSettings;
import com.main.video.net.ApiClient;
import com.main.video.net.StartConfigLoader;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ProgressWheel;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.main.video.util.superlistviewandgridview.LoadMoreListener;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.main.video.view.TextureVideoView;
import com.videoshow.editor.videoslide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * The fragment is its own refresh and load-more listener. init must run (from onAttach) before
 * onCreateView, because the handler, videos list and image options it creates are used by loading
 * and by the adapter.
 */
@SuppressLint("ValidFragment")
public class RecommendVideosFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    /**
     * Static, so one count is shared by every instance for the life of the process. The first
     * three onScroll calls that see a new first visible item, counted across all instances, return
     * without tracking it or running playback handling.
     */
    private static int scrollCount = 0;

    private SuperListview listView;
    private Activity activity;

    /**
     * Created in init on the thread that runs onAttach. Every network callback posts its UI work
     * here, so list and view changes run on that thread.
     */
    public Handler handler;
    private ProgressWheel progressWheel;
    private DisplayImageOptions imageOptions;

    private LinearLayout floatLayout ;
    private TextView hintView ;
    private ImageView dismissButton ;

    /**
     * Set while a page request is outstanding. loadVideos drops any call made while it is true, so
     * a refresh started during a load-more is ignored.
     */
    private boolean loading;
    /**
     * The last page number that came back successfully, even when it was empty. onLoadMore asks
     * for page + 1, so after page 2 the next request is for page 3.
     */
    private int page;
    private boolean noMoreVideos;
    private int screenWidth, screenHeight;
    /**
     * The same list object the adapter holds through setItems, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    List<PlayerSettings> videos;
    RecommendVideosAdapter adapter;
    /**
     * Picks the feed to fetch, and in onPrepared and onError it also picks which play-count event
     * name is used. Each of the two ConfigServer types has its own loaded flag below.
     */
    private String requestType = ConfigServer.REQUEST_TYPE_RECOMMENT;
    /**
     * Reset to false in onAttach and onDestroyView. setUserVisibleHint uses it so that only the
     * first visible hint tries a load, and so that hiding the page stops playback only after a
     * load was requested.
     */
    private boolean dataRequested;
    /**
     * The first visible item last recorded by onScroll after the three-call warm-up. A different
     * firstVisibleItem is what counts as reaching a new item.
     */
    private int lastScrolledItem = -1;
    
    private boolean recommendLoaded;//限定推荐列表是否已经加载过标志
    private boolean recentLoaded;//限定最新列表是否已经加载过标志
    /**
     * Holds this device's like states, keyed by video URL, user id and user name. It is rebuilt in
     * init on every attach.
     */
    DeviceIdStore likeRecorder = null;

    /**
     * Only swaps the type. Unlike resetRequest it neither clears the loaded flag nor reloads, so
     * the change takes effect on the next loadIfReady, refresh or load-more.
     */
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Runs from onAttach, so each attach starts with a new empty videos list and a new handler.
     * resetRequest clears the loaded flag for the current type, so loadIfReady will fetch page 1
     * again. Thumbnails are decoded as RGB_565 and cached in memory and on disk.
     */
    public void init(Activity ctx) {
        activity = ctx;
        handler = new Handler();
        LogUtil.debug("cxs", "init RecommendVideosFragment");
        likeRecorder = new DeviceIdStore(activity);
        videos = new ArrayList<PlayerSettings>();
        resetRequest(requestType);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .resetViewBeforeLoading(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).cacheInMemory(true)
                .build();
    }

    @Override
    public void onAttach(Activity activity) {
        // init needs the activity. dataRequested is cleared so the next visible hint can start a
        // load.
        init(activity);
        dataRequested = false;
        super.onAttach(activity);
    }

    /**
     * Does the same as setRequestType; resetRequest calls this one.
     */
    public void setRequest(String request) {
        requestType = request;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The screen size is read here because itemLayoutParams, the square size of every row's
        // video and thumbnail, is derived from the width.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        View rootView = inflater.inflate(R.layout.fragment_recommendvideos,
                null);
        floatLayout = (LinearLayout)rootView.findViewById(R.id.ln_recommend_float);
        hintView = (TextView)rootView.findViewById(R.id.tv_marquee_hint);
        dismissButton = (ImageView)rootView.findViewById(R.id.iv_recommend_dismiss);
        // Both sides are the screen width minus recommend_item_margin. For example, a 1080 px wide
        // screen with a 40 px margin gives a 1040 x 1040 square, centred in its FrameLayout.
        itemLayoutParams = new FrameLayout.LayoutParams(
                screenWidth - getResources().getDimensionPixelSize(R.dimen.recommend_item_margin) ,
                screenWidth - getResources().getDimensionPixelSize(R.dimen.recommend_item_margin));
        itemLayoutParams.gravity = Gravity.CENTER;
        listView = (SuperListview) rootView
                .findViewById(R.id.recommendvideo_listview);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        // Load-more calls come back through onLoadMore below.
        listView.setLoadMoreListener(this, 1);
        progressWheel = (ProgressWheel) rootView
                .findViewById(R.id.progress_wheel_recommend);
        // Hides the floating hint bar for this view only.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatLayout.setVisibility(View.GONE);
            }
        });
        // Scroll handling runs in order: it skips while a tap has set ignoreScroll, it tracks the
        // first visible item after a warm-up, and it lets handleScrollPlayback stop a video whose
        // row is no longer the active one.
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Any change of scroll state, such as the user starting a drag, ends the ignore
                // window early instead of waiting for the 800 ms reset.
                ignoreScroll = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(ignoreScroll){
                    return;
                }
                if(lastScrolledItem != firstVisibleItem){
                    // While scrollCount is below 3 the call returns before lastScrolledItem is
                    // updated, so the same item counts as new on the next call. For example, the
                    // first three calls with firstVisibleItem 0 all return, and the fourth records
                    // 0 and goes on to playback handling.
                    if(scrollCount < 3){
                        scrollCount++;
                        return;
                    }else{
                        // Only positions 0 to 4 are passed on, which keeps the index inside the
                        // five-entry browseEvents array.
                        if(firstVisibleItem <= 4){
                            com.umeng.a.c.a(getActivity(), browseEvents[firstVisibleItem]);
                        }
                        LogUtil.debug("cxs", "滑动到新ITEM了" + firstVisibleItem);
                        lastScrolledItem = firstVisibleItem;
                    }
                }

                handleScrollPlayback(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
		// Together with visibleToUser this gates the first load. Whichever of onCreateView and
		// setUserVisibleHint(true) comes last triggers it.
		viewCreated = true;
		loadIfReady();
        return rootView;
    }
    
    /**
     * Loads page 1 with the progress wheel only when the view exists, the page is visible and the
     * current type has not loaded yet. A type other than the two known ones is never loaded from
     * here.
     */
    private void loadIfReady(){
    	if(viewCreated && visibleToUser){
    		if(!recommendLoaded && requestType.equals(ConfigServer.REQUEST_TYPE_RECOMMENT)){
    			dataRequested = true;
    			loadVideos(1, requestType, true);
    		}else if(!recentLoaded && requestType.equals(ConfigServer.REQUEST_TYPE_RECENT)){
    			dataRequested = true;
    			loadVideos(1, requestType, true);
    		}
    	}
    }

    /**
     * Clears the loaded flag for the given type so the next loadIfReady fetches it again, then
     * calls InsLoginActivity.syncToken and stores the type.
     */
    private void resetRequest(String requestType){
    	if(requestType.equals(ConfigServer.REQUEST_TYPE_RECOMMENT)){
    		recommendLoaded = false;
    	}else if(requestType.equals(ConfigServer.REQUEST_TYPE_RECENT)){
    		recentLoaded = false;
    	}
    	InsLoginActivity.syncToken(activity);
    	setRequest(requestType);
    }
    
	private boolean viewCreated = false;
	private boolean visibleToUser = false;

	/**
	 * Clearing paused and ignoreScroll lets onPrepared start a video and lets scroll tracking
	 * resume once the page is back in view. The load attempt and its page-entry event happen only
	 * while dataRequested is false, so repeated visible hints within one attach don't reload.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.verbose("11111", "setUserVisibleHint  " + isVisibleToUser);
		if (isVisibleToUser) {
			paused = false;
			visibleToUser = true;
			ignoreScroll = false;
			if (!dataRequested) {
				com.umeng.a.c.a(getActivity(), "INTO_INSPIRATIONPAGE");
				dataRequested = true;
				loadIfReady();
			}
		} else {
			// Leaving the page stops any playing video. This happens only once a load was
			// requested, since nothing can be playing before that.
			visibleToUser = false;
			if (dataRequested) {
				stopPlayingVideo(true);
			}
		}

		super.setUserVisibleHint(isVisibleToUser);
	}
    
    /**
     * Built in onCreateView and shared by every row's video and thumbnail views, so all rows use
     * the same square.
     */
    private FrameLayout.LayoutParams itemLayoutParams = null; 

    /**
     * True for up to 800 ms after a play or pause tap. onScroll returns at once while it is set,
     * so scroll events fired while the icon and wheel swap don't reach handleScrollPlayback.
     */
    private boolean ignoreScroll = false;
    /**
     * -2 is set by onRefresh and stays until the page-1 reply or failure sets it back to -1.
     */
    public int playingPosition = -1;//当前正在播放的视频在列表中的位置。-1表示没有在播放内容
    /**
     * Row views keyed by adapter position. getView builds each position's view once and then
     * reuses it from here, ignoring convertView, and the click, scroll and lifecycle code reach a
     * row's ViewHolder through this map. It is cleared after a refresh succeeds and in
     * onDestroyView.
     */
    private Map<Integer, View> itemViews = new HashMap<Integer, View>();
    /**
     * Formats each video's creation time using the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * True from onStop or onPause until onStart, a visible hint or a play tap. onPrepared won't
     * start playback while it is set.
     */
    private boolean paused = true;

    /**
     * Works out which row should be active from the visible range and, when that differs from the
     * playing row, stops the playing row and resets its flags. It never starts a video and leaves
     * playingPosition unchanged. Nothing happens during a refresh (-2), when no rows are built, or
     * when DeviceUtil.updateNetworkView returns false.
     */
    public void handleScrollPlayback(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtil.debug("videoHanler", "firstVisibleItem=" + firstVisibleItem + " | visibleItemCount=" + visibleItemCount
                + " | totalItemCount=" + totalItemCount
                + " | listItemViewMap.size()=" + (itemViews != null ? itemViews.size() : 0));
        if(playingPosition != -2 && visibleItemCount > 0 && itemViews != null && itemViews.size() > 0
                && DeviceUtil.updateNetworkView(activity, true, R.string.network_connect_error, null)){
            // playIndex is worked out one-based here and lowered by one below. With one visible
            // item at firstVisibleItem 7 it is 8, then 7. With three or more visible at
            // firstVisibleItem 5 it is 6, then 5. With two visible and the first at 0 it is 1,
            // then 0.
            if(visibleItemCount == 1){
                playIndex = firstVisibleItem + 1;
            }else if(visibleItemCount == 2){
                if(firstVisibleItem == 0){
                    playIndex = 1;
                }else{
                    View itemView = itemViews.get(firstVisibleItem);
                    if(itemView != null){
                        ViewHolder holder = (ViewHolder)itemView.getTag();
                        if(holder != null){
                            View videoView = holder.videoContainer;
                            final int[] location = new int[2];
                            videoView.getLocationOnScreen(location);
                            int positionY = location[1];
                            LogUtil.debug("videoHanler", "positionY="+positionY);
                            if (location[1] == 0 && location[0] == 0) {
                                // 位置无效时保持第一个可见项
                                playIndex = firstVisibleItem + 1;
                            }else if(positionY < App.screenHeight/1.6f){
                                playIndex = firstVisibleItem + 1;
                            }else{
                                playIndex = firstVisibleItem + 1;
                            }
                        }
                    }
                }
            }else{
                playIndex = firstVisibleItem + 1;
            }
            playIndex--;
            LogUtil.info("videoHanler", "playVideoIndex="+playIndex+" | lastPlayVideoIndex="+playingPosition);
            // A negative playingPosition means there is no row to stop.
            if(playIndex != playingPosition && playingPosition >= 0){
                View lastItemView = itemViews.get(playingPosition);
                if(lastItemView != null){
                    ViewHolder holder = (ViewHolder)lastItemView.getTag();
                    if(holder != null){
                        holder.videoView.stop();
                        holder.progressWheel.setVisibility(View.GONE);
                        // The thumbnail is put back only if the video never prepared; a prepared
                        // row keeps its thumbnail hidden.
                        if(!holder.videoView.isPrepared()){
                            holder.thumbImage.setVisibility(View.VISIBLE);
                        }
                        holder.playIcon.setVisibility(View.VISIBLE);
                        // Removing the click listener turns off tap-to-pause on the stopped row
                        // until its play icon is tapped again.
                        holder.videoView.setOnClickListener(null);

                        // playingPosition still holds the stopped row's index after this, until
                        // another play tap or stopPlayingVideo changes it.
                        PlayerSettings playerSettings = (PlayerSettings) adapter.getItem(playingPosition);
                        playerSettings.setLoading(false);
                        playerSettings.setPlaying(false);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        // The page is marked paused so that a video finishing preparation after this is stopped in
        // onPrepared instead of started.
        paused = true;
        LogUtil.debug(null, "暂停");
        super.onStop();
    }

    /**
     * Fetches one page for requestType. For page 1 it first empties the list and refreshes the
     * adapter, so old rows vanish while waiting. Calls made while a request is outstanding are
     * dropped. Both callbacks post to handler before touching views.
     */
    public void loadVideos(final int pageNumber, final String requestType, final boolean showDialog) {
        if (loading) {
            return;
        }
        loading = true;
        if (pageNumber == 1) {
            // 首次载入
            videos.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Only the first load from loadIfReady asks for the wheel. Refresh has its own
            // spinner, and load-more shows the list's more-progress.
            if (showDialog) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressWheel.setVisibility(View.VISIBLE);
                        progressWheel.setIsShow(true);
                    }
                });
            }
        }

        ApiClient.fetchMediaPage(pageNumber, requestType, new StartConfigLoader.StartConfigCallback() {

            @Override
            public void onSuccess(final Object result) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        @SuppressWarnings("unchecked")
                        List<PlayerSettings> ss = (List<PlayerSettings>) result;
                        // A refresh in progress ends here. The old row views are dropped so the
                        // new adapter builds fresh rows for positions that now hold other videos.
                        if(playingPosition == -2){
                            playingPosition = -1;
                            itemViews.clear();
                        }
                        showVideos(ss, pageNumber);
                        loading = false;
                        // page is stored even when the reply is empty, so the next load-more asks
                        // for the page after it.
                        page = pageNumber;
                        listView.hideMoreProgress();
                        progressWheel.setVisibility(View.GONE);
                        progressWheel.setIsShow(false);
                        // Marking the type as loaded stops loadIfReady from fetching page 1 again
                        // on later visible hints.
                        if(requestType.equals(ConfigServer.REQUEST_TYPE_RECOMMENT)){
                    		recommendLoaded = true;
                    	}else if(requestType.equals(ConfigServer.REQUEST_TYPE_RECENT)){
                    		recentLoaded = true;
                    	}
                    }
                });
            }

            @Override
            public void onFailed(final String message) {
                // On failure the wheels are hidden and a refresh marker is cleared. itemViews is
                // kept, so rows built before the refresh are reused.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(message, -1, 0);
                        try{
                            listView.hideMoreProgress();
                            progressWheel.setVisibility(View.GONE);
                            progressWheel.setIsShow(false);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        if(playingPosition == -2){
                            playingPosition = -1;
                        }
                    }
                });
                LogUtil.debug("cxs", "message a =" + message);
                // loading is cleared right away on the callback's thread, not in the posted
                // runnable, so a new request may start before the failure toast shows.
                loading = false;
            }
        });
    }

    /**
     * 增加视频
     * 
     * @param ss
     */
    void showVideos(final List<PlayerSettings> ss, final int pageNumber) {
        // A null or empty page only sets noMoreVideos and shows the no-more toast; the list, the
        // adapter and the rows stay as they were.
        if (ss == null || ss.size() == 0) {
            noMoreVideos = true;
            LogUtil.debug("cxs", "最后页了");
            ToastHelper.showToast(R.string.recomment_video_no_more_videos, -1, 0);
        } else {
            noMoreVideos = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Page 1 or lower builds a new adapter on the shared videos list and sets it
                    // on the list view. Later pages append to that list and notify the existing
                    // adapter. This runs in a second posted runnable, one message after loadVideos
                    // has updated page and loading.
                    if(pageNumber <= 1){
                        videos.addAll(ss);
                        adapter = new RecommendVideosAdapter(activity);
                        adapter.setItems(videos);
                        adapter.setRequestType(requestType);
                        listView.setAdapter(adapter);
                    }else{
                        videos.addAll(ss);
                        adapter.setRequestType(requestType);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

/**
 * Stored as each row view's tag. position is the adapter position the row was built for, and
 * onPrepared compares it with playingPosition.
 */
class ViewHolder{
    public int position;
    public LinearLayout userInfoLayout;
    public RelativeLayout shareLikeLayout;
    public ImageView userIcon;
    public TextView userName ;
    public TextView timeText;
    public FrameLayout videoContainer;
    public TextureVideoView videoView;
    public ImageView thumbImage;
    public ImageView playIcon;
    public ProgressWheel progressWheel;
    public TextView likeCountText;
    public RelativeLayout shareButton;
    public RelativeLayout likeButton;
    public ImageView likeIcon;
}

    /**
     * Draws the list given to setItems. Each row's clickable views carry their position as a tag,
     * and the shared listeners below parse it back with Integer.valueOf to find both the item and
     * the row in itemViews.
     */
    public class RecommendVideosAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<PlayerSettings> items;
        private final Context context;
        public ImageLoader imageCache;
        private String requestType;

        /**
         * Bound to both the user icon and the user name of each row.
         */
        private View.OnClickListener userClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 try {
                    int index = Integer.valueOf(v.getTag().toString());
                    if(index >= 0 && index < items.size()){
                        PlayerSettings playerSettings = items.get(index);
                        PlayerSettings.VideoInfo videoInfo = playerSettings.videoInfo;

                        // The video's link is opened as a URI with ACTION_VIEW, and a null or empty
                        // link does nothing. Any exception, such as a non-numeric tag or no app
                        // for the URI, is swallowed.
                        if(videoInfo!=null&&videoInfo.getLink()!=null&&!"".equals(videoInfo.getLink())){
                            LogUtil.debug(null, "webSite:"+videoInfo.getLink());
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(videoInfo.getLink());
                            intent.setData(content_url);
                            startActivity(intent);
                            com.umeng.a.c.a(activity, "CLICK_FEATURED_USER_ICON_LINK_URL");
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        /**
         * Starts the tapped row's video. If another row is playing it is stopped first. If this
         * row is already playing (icon INVISIBLE) the tap is ignored. The data source is set only
         * once per view, and later taps reuse it.
         */
        public View.OnClickListener playClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                paused = false;
                ignoreScroll = true;
                int index = Integer.valueOf(v.getTag().toString());
                if(index < 0 || index >= items.size()){
                    return;
                }
                View view = itemViews.get(index);
                if (view == null) {
                    return;
                }
                final ViewHolder holder = (ViewHolder) view.getTag();
                PlayerSettings playerSettings = null;
                try {
                    playerSettings = items.get(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (playerSettings == null || holder == null) {
                    return;
                }
                final PlayerSettings current = playerSettings;
                if(playingPosition != index){
                    stopPlayingVideo(true);
                }else if(playingPosition == index && holder.playIcon.getVisibility() == View.INVISIBLE){
                    return;
                }
                // getIndex was set to the position in getView. Values 0 to 4 pick one of the five
                // playEvents entries.
                if(playerSettings.getIndex() <= 4){
                    com.umeng.a.c.a(context, playEvents[playerSettings.getIndex()]);
                }

                if(!holder.videoView.hasDataSource()){
                    holder.videoView.setDataSource(playerSettings.videoInfo.getUrl());
                }
                holder.videoView.start();
                // playingPosition is set before preparation finishes, so onPrepared can tell that
                // this row is still the one wanted.
                playingPosition = index;

                holder.playIcon.setVisibility(View.INVISIBLE);
                holder.progressWheel.setVisibility(View.VISIBLE);
                current.setLoading(true);
                LogUtil.debug("11111", "点击在播放");
                current.setPlaying(true);

                // A view that prepared earlier can show at once. Otherwise the wheel stays until
                // onPrepared hides it.
                if (holder.videoView.isPrepared()) {
                    holder.thumbImage.setVisibility(View.GONE);
                    holder.progressWheel.setVisibility(View.GONE);
                }

                // Tapping the playing video pauses it and shows the play icon again.
                // playingPosition still points at this row, so the next play tap starts it again
                // here instead of stopping another row.
                holder.videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ignoreScroll = true;
                        holder.videoView.pause();
                        LogUtil.debug("11111", "videofm 点击暂停");
                        current.setLoading(false);
                        current.setPlaying(false);
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.progressWheel.setVisibility(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ignoreScroll = false;
                            }
                        }, 800);
                    }
                });
                // Ends the ignore window after 800 ms, unless a scroll-state change ends it first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ignoreScroll = false;
                    }
                }, 800);
                LogUtil.debug("11111", "videoClickListener = "+playerSettings.videoInfo.getUrl());
            }
        };

        /**
         * The position whose like request is in flight, or -1. A second tap on the same row is
         * ignored until the reply comes, while a tap on another row replaces it and sends its own
         * request. For example, taps on rows 3, 3 and 5 send requests for 3 and 5.
         */
        private int likingPosition = -1;
        private View.OnClickListener likeClickListener = new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (!DeviceUtil.updateNetworkView(activity, true, R.string.network_connect_error, null)) {
                    return;
                }
                int index = Integer.valueOf(v.getTag().toString());
                if(index < 0 || index >= items.size()){
                    return;
                }
                final int position = index;
                final PlayerSettings item = items.get(index);
                // A like state of 1 means the item is already liked, so no request is sent.
                if(item.getLikeState() == 1){
                    ToastHelper.showToast(R.string.recomment_video_has_liked, 1, 0);
                }else if (likingPosition != position){
                    likingPosition = position;
                    // Without a token the login screen opens with the token URL and the tap is
                    // dropped. The user must tap like again after logging in.
                    if (ConfigServer.token == null || ConfigServer.token.equals("")){
                        Intent intent = new Intent();
                        intent.setClass(activity, InsLoginActivity.class);
                        intent.putExtra("url", ConfigServer.getHostUrl() + ConfigServer.TOKER_URL);
                        startActivity(intent);

                        likingPosition = -1;
                    }else{
                        v.setBackgroundResource(R.drawable.recomment_video_unlike_sel);
                        // The request starts on a new thread. Both callbacks post back to handler
                        // before touching views or likingPosition.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ApiClient.likeMedia(item.videoInfo.getId(), new StartConfigLoader.StartConfigCallback() {

                                    @Override
                                    public void onSuccess(Object result) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                likingPosition = -1;
                                                try {
                                                    ToastHelper.showToast(R.string.recomment_video_like_successful, -1, 0);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The like is saved under the video URL, user id and
                                                // user name, so getView can restore it on this
                                                // device later.
                                                likeRecorder.saveLikeState(item.videoInfo.getUrl(), 1, item.sourceInfo.getUserId(),item.sourceInfo.getUserName());

                                                item.setLikeState(1);
                                                View itemView = itemViews.get(position);
                                                if (itemView != null) {
                                                    ViewHolder holder = (ViewHolder) itemView.getTag();
                                                    if (holder != null) {
                                                        holder.likeIcon.setBackgroundResource(R.drawable.recomment_video_liked);
                                                        // The shown count is the server's count plus one.
                                                        // The count stored in videoInfo is left as it was.
                                                        holder.likeCountText.setText(Html.fromHtml(String.format(
                                                                activity.getResources().getString(R.string.recomment_video_liked_count_tip)
                                                                ,"" + (Integer.parseInt(item.videoInfo.getLikeCount()) + 1))));
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(String message) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                likingPosition = -1;
                                                try {
                                                    ToastHelper.showToast(R.string.recomment_video_like_failed, -1, 0);
                                                    // Puts back the normal background, replacing the
                                                    // pressed look set when the request started.
                                                    v.setBackgroundResource(R.drawable.recomment_video_unlike_normal);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                        }}).start();
                    }
                }
            }
        };
        
        /**
         * Bound to each row's share button; the position tag picks the item.
         */
        private View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.valueOf(v.getTag().toString());
                if(index < 0 || index >= items.size()){
                    return;
                }
                final PlayerSettings item = items.get(index);
                if(item != null){
                    // The video's link, not getVideoUrl, is what gets shared.
                    shareVideo(item.videoInfo.getLink());
                }
            }
        };

        /**
         * Each adapter gets its own ImageLoader, whose cache release clears. Thumbnails and
         * avatars are drawn through App.getInstance().displayImage.
         */
        public RecommendVideosAdapter(Context ctx) {
            this.context = ctx;
            imageCache = new ImageLoader(this.context);
            inflater = LayoutInflater.from(context);
        }
        
        public void setRequestType(String requestType){
        	this.requestType = requestType;
        }

        /**
         * Keeps the caller's list itself, not a copy, so the fragment's later addAll calls show up
         * after notifyDataSetChanged.
         */
        public void setItems(List<PlayerSettings> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Returns the view cached in itemViews for the position, building and binding it only the
         * first time. Because binding happens only at creation, later changes to a row are made by
         * the listeners directly on the holder's views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = itemViews.get(position);
            if (view == null) {
                view = inflater.inflate(R.layout.fragment_recommendvideos_item, null);

                ViewHolder holder = new ViewHolder();
                holder.userInfoLayout = (LinearLayout)view.findViewById(R.id.ll_userinfo_recommendvideos_item);
                holder.shareLikeLayout = (RelativeLayout)view.findViewById(R.id.ll_video_share_like_recommendvideos_item);
                holder.userIcon = (ImageView) view.findViewById(R.id.usericon);
                holder.userName = (TextView) view.findViewById(R.id.username);
                holder.timeText = (TextView) view.findViewById(R.id.time);
                holder.videoContainer = (FrameLayout)view.findViewById(R.id.video_fm);
                holder.videoView = (TextureVideoView) view.findViewById(R.id.videoView1);
                holder.thumbImage = (ImageView) view.findViewById(R.id.videothumb_img);
                holder.playIcon = (ImageView) view.findViewById(R.id.videopreicon);
                holder.progressWheel = (ProgressWheel)view.findViewById(R.id.progress_wheel);
                holder.shareButton = (RelativeLayout) view.findViewById(R.id.bt_video_share);
                holder.likeButton = (RelativeLayout) view.findViewById(R.id.bt_video_like_layout);
                holder.likeIcon = (ImageView) view.findViewById(R.id.bt_video_like);
                holder.likeCountText = (TextView) view.findViewById(R.id.tx_video_like);

                holder.videoView.setLayoutParams(itemLayoutParams);
                holder.thumbImage.setLayoutParams(itemLayoutParams);

                final PlayerSettings item = items.get(position);
                // The item learns its position here; playClickListener uses it to pick the play
                // event.
                item.setIndex(position);
                final ViewHolder thisHolder = holder;
                
                holder.videoView.setTag(Integer.valueOf(position));
                holder.position = position;
                holder.userName.setText(item.sourceInfo.getUserName());
                Date date = new Date(item.videoInfo.getCreatedTime());
                holder.timeText.setText(dateFormat.format(date));
                if(imageOptions != null ){
                    App.getInstance().displayImage(item.videoInfo.getThumbnail(), holder.thumbImage, imageOptions);
                    App.getInstance().displayImage(item.sourceInfo.getProfilePicture(), holder.userIcon, imageOptions);
                }

                holder.playIcon.setOnClickListener(playClickListener);
                holder.playIcon.setTag(Integer.valueOf(position));//记录当前item的位置。也是playClickListener可以确定点击哪一个item的原因
                
                // A state of -1 means the like state has not been read yet. It is looked up in
                // likeRecorder by video URL, user id and user name, the same key saveLikeState
                // writes. The server's like count is shown as it is.
                if(item.getLikeState() == -1){
                    item.setLikeState(likeRecorder.getLikeState(item.videoInfo.getUrl(), item.sourceInfo.getUserId(), item.sourceInfo.getUserName()));
                }
                if(item.getLikeState() == 1){
                    holder.likeIcon.setBackgroundResource(R.drawable.recomment_video_liked);
                }else{
                    holder.likeIcon.setBackgroundResource(R.drawable.recomment_video_unlike_normal);
                }
                holder.likeCountText.setText(Html.fromHtml(String.format(activity.getResources().getString
                        (R.string.recomment_video_liked_count_tip), item.videoInfo.getLikeCount())));
                holder.likeButton.setOnClickListener(likeClickListener);
                holder.likeButton.setTag(Integer.valueOf(position));

                holder.shareButton.setOnClickListener(shareClickListener);
                holder.shareButton.setTag(Integer.valueOf(position));

                LogUtil.debug("videoHanler", "recommendVideos position "+position+" | isload() "+item.isLoading()+" | isplay() "+item.isPlaying());
                // The play flags stored on the item decide the row's first look. A row that is
                // neither playing nor loading has its video view released.
                if (item.isPlaying()) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbImage.setVisibility(View.GONE);
                    holder.progressWheel.setVisibility(View.GONE);
                }else if (item.isLoading()) {
                    holder.progressWheel.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbImage.setVisibility(View.VISIBLE);
                } else {
                    holder.videoView.release();
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.thumbImage.setVisibility(View.VISIBLE);
                }
                
                holder.userIcon.setOnClickListener(userClickListener);
                holder.userIcon.setTag(Integer.valueOf(position));
                holder.userName.setOnClickListener(userClickListener);
                holder.userName.setTag(Integer.valueOf(position));

                holder.videoView.setListener(new TextureVideoView.PlaybackListener() {
                    @Override
                    public void onPrepared() {
                        // Playback starts only if the page is not paused, is visible, this row is
                        // still playingPosition and the tap has hidden its play icon. A row that
                        // was scrolled away, paused or stopped while it was preparing is stopped
                        // and reset instead.
                        if (!paused && visibleToUser && playingPosition == thisHolder.position
                                && thisHolder.playIcon.getVisibility() != View.VISIBLE) {
                            LogUtil.debug("11111", "setOnPreparedListener 开始播放");
                            item.setLoading(false);
                            item.setPlaying(true);
                            // Looping is turned on for every video started here.
                            thisHolder.videoView.setLooping(true);
                        	thisHolder.videoView.start();
                        	thisHolder.playIcon.setVisibility(View.INVISIBLE);
                    		thisHolder.progressWheel.setVisibility(View.GONE);
                    		thisHolder.thumbImage.setVisibility(View.GONE);
                    		
                            if(ConfigServer.REQUEST_TYPE_RECENT.equalsIgnoreCase(RecommendVideosFragment.this.requestType)){
                                com.umeng.a.c.a(context, "VIDEO_PLAY_CNT_RECENT");
                            }else{
                                com.umeng.a.c.a(context, "VIDEO_PLAY_CNT_RECOMMEND");
                            }
                        } else {
                            thisHolder.videoView.stop();
                            thisHolder.thumbImage.setVisibility(View.VISIBLE);
                            thisHolder.playIcon.setVisibility(View.VISIBLE);
                            thisHolder.progressWheel.setVisibility(View.GONE);
                            item.setLoading(false);
                            item.setPlaying(false);
                        }
                    }

                    @Override
                    public void onCompletion() {
                        LogUtil.debug("11111", "setOnCompletionListener 播放完成");
                        // Seeks to 0, starts and then pauses, leaving the row with its play icon
                        // shown and its flags cleared.
                        holder.videoView.seekTo(0);
                        holder.videoView.start();
                        holder.videoView.pause();
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.videoView.setOnClickListener(null);
                        item.setLoading(false);
                        item.setPlaying(false);
                    }

                    @Override
                    public void onError() {
                        // An error puts the row back to its idle look and flags and shows a toast.
                        // playingPosition still names this row.
                        holder.thumbImage.setVisibility(View.VISIBLE);
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.videoView.setOnClickListener(null);
                        item.setLoading(false);
                        item.setPlaying(false);
                        ToastHelper.showToast(R.string.recomment_video_play_error);
                        if(ConfigServer.REQUEST_TYPE_RECENT.equalsIgnoreCase(RecommendVideosFragment.this.requestType)){
                            com.umeng.a.c.a(context, "VIDEO_PLAY_ERR_CNT_RECENT");
                        }else{
                            com.umeng.a.c.a(context, "VIDEO_PLAY_ERR_CNT_RECOMMEND");
                        }
                    }
                });
                // The holder becomes the tag before the view is cached, so every reader of
                // itemViews can get it with getTag.
                view.setTag(holder);
                itemViews.put(position, view);
            }else{
                ViewHolder holder = (ViewHolder) view.getTag();
            }
            return view;
        }

        /**
         * 清除缓存
         */
		private void clearCache() {
            LogUtil.info("cleanCacheTest","RecommendVideosFragment clean");
            if(imageCache != null){
                imageCache.clearCache();
            }
        }

        /**
         * Called from the fragment's onDestroy; it clears the adapter's ImageLoader cache.
         */
        public void release(){
            clearCache();
        }
    }
    
    /**
     * Opens a chooser for a plain-text share of the given link and also copies the link to the
     * clipboard. If starting the chooser throws, the copy is skipped; any exception is only
     * printed.
     */
    public void shareVideo(String videoUrl){
    	try{
    		// 分享
    		final Intent intent = new Intent(Intent.ACTION_SEND);
    		intent.setType("text/plain");
    		intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
    		intent.putExtra(Intent.EXTRA_TEXT, videoUrl);
    		intent.putExtra(Intent.EXTRA_TITLE, "Share");
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(Intent.createChooser(intent, "Share Videos"));
    		
    		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
      		clipboard.setText(videoUrl);
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Stops the playing video whenever the page leaves the foreground.
        stopPlayingVideo(true);
    }

    @Override
    public void onStart() {
        paused = false;
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page that comes back starts with nothing playing, and the user taps play again.
        stopPlayingVideo(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only the playing row's video. When playingPosition is -1 or -2 there is no such
        // key in itemViews, so nothing is released here.
        View view = itemViews.get(playingPosition);
        if(view != null){
            ViewHolder holder = (ViewHolder) view.getTag();
            if(holder != null){
                holder.videoView.release();
            }
        }
        if(adapter != null){
            adapter.release();
        }
        LogUtil.debug("cxs", "onDestroy");
    }


    @Override
    public void onDestroyView() {
        LogUtil.debug("cxs", "onDestroyView");
        super.onDestroyView();
		// The rows belong to the destroyed view, so they are dropped, and dataRequested is cleared
		// so the next visible hint asks for a load again. The loaded flags are kept, so
		// loadIfReady won't fetch a type that already loaded.
		dataRequested = false;
        if(itemViews != null){
            itemViews.clear();
        }
    }

    @Override
    public void onDetach() {
        LogUtil.debug("cxs", "onDetach");
        super.onDetach();
    }

    /**
     * Stops the row at playingPosition and sets playingPosition to -1. Without a valid playing
     * position it does nothing and never touches adapter, so it can be called before any adapter
     * exists. A missing row view or holder returns early and leaves playingPosition unchanged.
     */
    private void stopPlayingVideo(Boolean isNeedUpdate) {
        LogUtil.debug("RecommendVideosFragment", "stopLastestVideo()");
        if(playingPosition >= 0 && playingPosition < adapter.getCount()){
            View view = itemViews.get(playingPosition);
            if (view == null) {
                return;
            }
            ViewHolder holder = (ViewHolder) view.getTag();

            if (holder == null) {
                return;
            }
            holder.videoView.stop();
            holder.progressWheel.setVisibility(View.GONE);
            if(!holder.videoView.isPrepared()){
                holder.thumbImage.setVisibility(View.VISIBLE);
            }
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.videoView.setOnClickListener(null);

            // The old position is kept so the item flags below are cleared on the row that was
            // stopped, after playingPosition has been reset.
            int stoppedPosition = playingPosition;
            playingPosition = -1;
            LogUtil.info("1111","stopLastestVideo 停止播放的视频");
            if(isNeedUpdate){
                try {
                    PlayerSettings playerSettings = (PlayerSettings) adapter.getItem(stoppedPosition);
                    playerSettings.setLoading(false);
                    playerSettings.setPlaying(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onLoadMore(int paramInt1, int paramInt2, int paramInt3) {
        // Shows the list's more-progress and asks for the page after the last one that came back.
        // If a request is already running, loadVideos drops this call, and the progress stays
        // until that request ends.
        listView.showMoreProgress();

        loadVideos(page + 1, requestType,false);
    }

    @Override
    public void onRefresh() {
        // Releases the playing row's video and sets playingPosition to -2. handleScrollPlayback
        // then does nothing until the page-1 reply sets it back to -1.
        View view = itemViews.get(playingPosition);
        if(view != null){
            ViewHolder holder = (ViewHolder) view.getTag();
            if(holder != null){
                holder.videoView.release();
            }
        }
        playingPosition = -2;
        loadVideos(1, requestType,false);
    }

    /**
     * As a field, playIndex keeps its value between scroll calls.
     */
    int playIndex = 1;//将要在播放的视频在列表中的位置
    ImageView thumbnailView = findThumbnailView(R.id.videoView1);
    private ImageView findThumbnailView(int id) {
        return null;
    }

/***  统计每日推荐页下面各个位置浏览的人数 */
    private String[] browseEvents = {"FEATURED_BROWSR_VIDEO_POSITION_1", "FEATURED_BROWSR_VIDEO_POSITION_2",
                        "FEATURED_BROWSR_VIDEO_POSITION_3", "FEATURED_BROWSR_VIDEO_POSITION_4", "FEATURED_BROWSR_VIDEO_POSITION_5"};
     /***  统计在每日推荐页下面各个位置播放的人数 */
    private String[] playEvents = {"FEATURED_PLAY_VIDEO_POSITION_1", "FEATURED_PLAY_VIDEO_POSITION_2",
                        "FEATURED_PLAY_VIDEO_POSITION_3", "FEATURED_PLAY_VIDEO_POSITION_4", "FEATURED_PLAY_VIDEO_POSITION_5"};
    
}
