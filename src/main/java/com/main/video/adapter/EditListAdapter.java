/*
 * Fills a list of folders that can also hold native ad rows, all from the FolderItem list given to
 * setItems. getView uses one layout with two parts and switches between them: adType 1 hides the
 * folder content and fills the ad part from the ad held by the FaceBookNativeAdForEditorChoose
 * singleton, and any other item shows the folder's name, thumbnail and count. Folders whose id is
 * -1 use a fixed icon resource and a text label in place of a loaded thumbnail and clip count.
 * clearCache lets the owner clear the ImageLoader's cache.
 */
package com.main.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.main.video.ads.FaceBookNativeAdForEditorChoose;
import com.main.video.image.ImageLoader;
import com.main.video.tool.FolderItem;
import com.main.video.tool.LogUtil;
import com.videoshow.editor.videoslide.R;

import java.util.List;

public class EditListAdapter extends BaseAdapter {

    private List<FolderItem> items;
    private Context context;

    private LayoutInflater inflater;

    public ImageLoader imageLoader;
	private byte[] lock = new byte[0];

    /**
     * Builds the count label for fixed entries; for example "12" gives "total 12 photos".
     */
    public String GetStr(String value) {
        String aValue = "";
        aValue = "total " + value + " photos";
        return aValue;
    }

    public EditListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    /**
     * Replaces the backing list by reference and redraws; passing null empties the list.
     */
    public void setItems(List<FolderItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<FolderItem> getItems() {
        return this.items;
    }
    
    /**
     * 清除缓存
     */
    private void cleanImageCache() {
    	LogUtil.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
    	if(imageLoader != null) imageLoader.clearCache();
	}
    
    public void clearCache() {
    	cleanImageCache();
	}


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_edit_list_item, null);
            
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.editImage = (ImageView) convertView.findViewById(R.id.adapter_edit_image);
            holder.labelText = (TextView) convertView.findViewById(R.id.adapter_edit_label);
            holder.labelCount = (TextView) convertView.findViewById(R.id.adapter_edit_label_count);
            
            holder.adLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad);
            
			holder.adRootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
			holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad_cover);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_ad_cover);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_ad_name);
			holder.paperText = (TextView) convertView.findViewById(R.id.tv_ad_paper);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_ad_action);
            
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Guards against a list shorter than the requested position; in that case, or for a null
        // item, the view comes back with whatever a recycled view last showed.
        if (items != null && items.size() > position) {
            FolderItem folderItem = items.get(position);
            if (folderItem != null) {
            	// Ad rows bind to the single shared ad object, so every adType 1 row shows the
            	// same ad and registers its own layout for interaction with it.
            	if(folderItem.adType == 1) {
					NativeAd ad = FaceBookNativeAdForEditorChoose.getInstace().ad;

            		// Visibility is set on both parts in each branch because recycled views may
            		// switch between ad rows and folder rows.
            		holder.contentLayout.setVisibility(View.GONE);
                	holder.adLayout.setVisibility(View.VISIBLE);


					holder.titleText.setText(ad.getAdTitle());
					holder.paperText.setText(ad.getAdBody());
					holder.actionButton.setText(ad.getAdCallToAction());
					NativeAd.downloadAndDisplayImage(ad.getAdIcon(),holder.coverImage);

					FaceBookNativeAdForEditorChoose.getInstace().ad.registerViewForInteraction(holder.adLayout);

					convertView.setTag(holder);
				}else {
					holder.contentLayout.setVisibility(View.VISIBLE);
                	holder.adLayout.setVisibility(View.GONE);
					if(folderItem.name != null) {
						// Surrounding whitespace is trimmed from the folder name; a null name
						// clears the label so a recycled view does not keep an old name.
						holder.labelText.setText(String.format("%s", folderItem.name.trim()));
					} else {
						holder.labelText.setText("");
					}
					// Real folders load a thumbnail from folderName and show the clip count, with
					// 0 for a null clip list; id -1 marks a fixed entry whose folderName is passed
					// to GetStr as the count text.
					if(folderItem.id != -1) {
						imageLoader.displayImage(folderItem.folderName, holder.editImage, "hsview");
						holder.labelCount.setText(String.format("%s", folderItem.clips == null ? 0 :folderItem.clips.size()));
					} else {
						holder.editImage.setImageResource(folderItem.iconRes);
						holder.labelCount.setText(GetStr(folderItem.folderName));
					}
				}
            }
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout contentLayout;
        ImageView editImage;
        TextView labelText;
        TextView labelCount;
        
        public Button actionButton;
		public TextView paperText;
		public TextView titleText;
		public ImageView coverImage;

		public RelativeLayout coverLayout;

		public FrameLayout adLayout;

		public RelativeLayout adRootLayout;
    }
}
