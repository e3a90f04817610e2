/*
 * Shows promoted apps in a grid, each with an icon and a name. Entries are appended through
 * addAppInfos. Each row's icon is loaded through the App instance with display options fixed in
 * the constructor. Every item container is sized to half the screen width and 100 dp high.
 */
package com.main.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.main.video.App;
import com.main.video.bean.AdAppInfo;
import com.main.video.tool.DensityUtil2;
import com.main.video.tool.LogUtil;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

public class GvAdAdapter extends BaseAdapter {
    private List<AdAppInfo> appInfos;
    private final Context context;
    private DisplayImageOptions displayOptions;

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    public GvAdAdapter(Context context) {
        super();
        this.context = context;
        this.appInfos = new ArrayList<AdAppInfo>();
        // The photo drawable is shown while loading, for an empty URI and on failure. Images are
        // scaled exactly and decoded as RGB_565, and they are cached both in memory and on disk.
        // The view is reset before each load so a recycled cell does not show the old icon.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo)
                .showImageForEmptyUri(R.drawable.photo)
                .showImageOnFail(R.drawable.photo)
                .resetViewBeforeLoading(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .cacheInMemory(true)
                .build();

    }

    /**
     * Ignores null or empty input. New entries are always appended, but the grid is refreshed only
     * when isResetList is true. Otherwise the caller must call notifyDataSetChanged.
     */
    public void addAppInfos(List<AdAppInfo> addAppInfos, boolean isResetList){
        if(null != addAppInfos && addAppInfos.size() > 0){
            this.appInfos.addAll(addAppInfos);
            LogUtil.info("GVAdAdapter", "setList() adAppInfoList.size()" + this.appInfos.size());
            if(isResetList) {
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return null == appInfos ? 0 : appInfos.size();
    }

    public AdAppInfo getAppInfo(int position) {
        return null == appInfos ? null : appInfos.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final AdViewHolder holder;
        if (view == null) {
            holder = new AdViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_gv_ad, null);
            holder.container = (LinearLayout) view.findViewById(R.id.ll_gv_ad_item);

            // The size is set once, when the cell is first inflated. For example, a screen width
            // of 1080 px gives a 540 px wide container, and 100 dp is converted to pixels for the
            // current screen density.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(App.screenWidth / 2, DensityUtil2.dip2px(context, 100.0F));
            holder.container.setLayoutParams(lp);

            holder.icon = (ImageView) view.findViewById(R.id.iv_gv_ad_item);
            holder.name = (TextView) view.findViewById(R.id.tv_gv_ad_item);
            view.setTag(holder);
        } else {
            holder = (AdViewHolder) view.getTag();
        }
        AdAppInfo info = getAppInfo(i);
        // Looks the entry up on every bind, so a recycled cell always loads the icon and name for
        // its current position.
        App.getInstance().displayImage(info.getAppIconPath(), holder.icon, displayOptions);
        holder.name.setText(info.getAppName());
        return view;
    }

    class AdViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView name;
    }
}
