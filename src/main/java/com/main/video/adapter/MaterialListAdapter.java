/*
 * Binds a list of Material entries to rows that show an icon, a name and a remove button, and
 * handles removing an entry. getView builds each row, tags its remove button with the row
 * position, and, when a drag state is set, hides the held row and slides its neighbours. A tap on
 * the remove button opens a confirm dialog through confirmRemove. On confirmation, a worker thread
 * deletes the record from the database, drops the id from app-wide state and publishes an event,
 * while the adapter removes the row from its list and refreshes. setMaterials swaps in a new list.
 */
package com.main.video.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.main.video.App;
import com.main.video.event.EventBus;
import com.main.video.gsonentity.Material;
import com.main.video.image.ImageLoader;
import com.main.video.tool.ListenerMarker;
import com.main.video.tool.LogUtil;
import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the caller's list reference, so the removal in confirmRemove changes that same
 * list object.
 */
public class MaterialListAdapter extends BaseAdapter {
    private Context context;
    private List<Material> materials;
    private DisplayImageOptions imageOptions;

    private Material currentMaterial = null;
    private List<Material> materialList = new ArrayList<>();

    /**
     * Reads the position that getView stored as the view's tag. The isShowing check stops a second
     * tap from opening another dialog while one is already up.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = ((int) v.getTag());
            if ((confirmDialog == null || !confirmDialog.isShowing())) {
                confirmRemove(position);
            }
        }
    };

    public ImageLoader cacheManager;    /*图片缓存管理*/

    /**
     * Only the reference is stored, so later changes made by the caller to this list show up on
     * the next refresh.
     */
    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    public MaterialListAdapter(Context context, List<Material> materials) {
        inflater = LayoutInflater.from(context);
        this.cacheManager = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        cacheManager = new ImageLoader(this.context);

        // Every icon uses these options: the same placeholder while loading, for an empty URI and
        // on failure; RGB_565 at 2 bytes per pixel; and caching both in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)			// resource or drawable
                .showImageOnFail(R.drawable.empty_photo)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    private class ItemHolder {
        private ImageView imageView;        /*缩略图*/
        private TextView titleTextView;                /*显示名称*/
        private RelativeLayout rl_remove_view;                  /*删除显示item*/
    }
    private boolean animateEnabled = true;    /*是否进行位移动画，默认是*/
    private int moveDirection = -1;        /*移动的方向（位移动画的类型），初始为-1，即-1:未移动; 0:移动方向向上；1:移动方向向下*/

    private int slideDistance;    /*位移距离*/

    private int pendingPosition  = -1;
    /**
     * Index of the held row. With the initial -1, no position matches the hide check in getView.
     */
    private int holdPosition = -1;
    private boolean animationEnabled = true;        /*是否进行动画*/
    private boolean showHoldItem = false;    /*是否显示Item*/


    private LayoutInflater inflater;

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after a removal every later row's id drops by one.
        return position;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows, not an error.
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the holder is
        // built fresh each time and never stored on the view.
        ItemHolder holder = new ItemHolder();
        convertView = inflater.inflate(R.layout.emoji_setting_item, null);
        holder.imageView = (ImageView) convertView.findViewById(R.id.iv_material_icon);
        holder.rl_remove_view = (RelativeLayout)convertView.findViewById(R.id.rl_remove_emoji_setting_item);
        holder.titleTextView = ((TextView) convertView.findViewById(R.id.tv_material_name));
        //如果有动画执行，则需要对显示进行控制
        if(animationEnabled){
            LogUtil.debug("EmojiSettingAdapter", "position == "+position);
            LogUtil.debug("EmojiSettingAdapter","holdPosition == "+holdPosition);
            // Only the held row is hidden, and only while showHoldItem is false. Its views are
            // INVISIBLE, so the row keeps its space in the list.
            if (position == holdPosition && !showHoldItem) {    /*保持holditem不可见*/
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.rl_remove_view.setVisibility(View.INVISIBLE);
                holder.titleTextView.setVisibility(View.INVISIBLE);
            }

            // Example: with moveDirection 1, holdPosition 2 and slideDistance 60, rows 3 and up
            // move 60 px upward while rows 0 to 2 stay put. With direction 0, rows above the held
            // one move down instead.
            if (moveDirection != -1){    /*如果有拖动，则进行拖动动画*/
                if(moveDirection == 1){    /*方向向下*/
                    if (position > holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, -slideDistance));
                    }
                }else if(moveDirection == 0){    /*方向向上*/
                    if(position < holdPosition){
                        convertView.startAnimation(createSlideAnimation(0, slideDistance));
                    }
                }
            }

        }
        // Skips binding when the position is past the end of the list, for example after the list
        // has shrunk.
        if (materials != null && materials.size() > position) {
            // currentMaterial is left as the last row bound here. confirmRemove reads the tapped
            // row from the list for the dialog text and the posted event.
            currentMaterial = materials.get(position);
            holder.titleTextView.setText(currentMaterial.getMaterial_name());
            // itemClickListener reads this tag to know which row to remove.
            holder.rl_remove_view.setTag(position);
            holder.rl_remove_view.setOnClickListener(itemClickListener);
            App.getInstance().displayImage(currentMaterial.getMaterial_icon(),holder.imageView,imageOptions);
        }

        return convertView;
    }


    public ListenerMarker toolHelper = new ListenerMarker() {

    };

    private Dialog confirmDialog = null;

    private void confirmRemove(final int position) {

        // Taps whose position is no longer in the list open no dialog.
        if (materials != null && position < materials.size()) {
            final Material material = materials.get(position);
            // Material type 5 gets the theme confirmation text; all other types get the emoji
            // setting text.
            String msg = material.getMaterial_type()==5?context.getString(R.string.theme_remove_confirm):context.getString(R.string.emoji_setting_remove_confirm);
            confirmDialog = DialogUtil.showConfirmDialog(context
                                    , context.getString(R.string.editor_exit_title)
                                    , msg
                                    , true
                                    , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read from the list when the user confirms, at the same position
                    // that was captured when the dialog opened.
                    final int id = materials.get(position).getId();
                    // The database delete and the state removal run on a new thread; the list
                    // change below goes ahead without waiting for them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                App.getInstance().getDatabase().materialDao.deleteById(id);
                                // The material's list state and download record go, so the store
                                // offers it for download again.
                                App.getInstance().getMaterialStateMap().remove(Integer.valueOf(id));
                                App.getInstance().getTaskList().remove(Integer.valueOf(id));
                                // The published event carries the removed row's position, with a
                                // different event code for type 5.
                                if (material.getMaterial_type()==5)
                                    EventBus.getInstance().publish(7,position);//通知主题已删除
                                else
                                    EventBus.getInstance().publish(2, position);//通知素材已删除
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The bounds are checked again because the list may have changed while the
                    // dialog was open.
                    if (position>-1 && position<materials.size())
                        materials.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 创建平移动画，结束后停留在最终位置
     */
    public Animation createSlideAnimation(int toXDelta,int toYDelta){
        // The animation starts at the row's own position and ends toXDelta and toYDelta pixels
        // away, since the end values are ABSOLUTE.
        TranslateAnimation slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, toXDelta,
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, toYDelta);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter keeps the row at its moved offset after the 100 ms run ends, instead of
        // letting it snap back.
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(100l);
        // This later call replaces the interpolator set above, so the motion accelerates all the
        // way through.
        slideAnimation.setInterpolator(new AccelerateInterpolator());
        return slideAnimation;
    }

    public void clearCache(){
        cleanCache();
    }

    /**
     * Does nothing when cacheManager is null; otherwise it clears that loader's cache.
     */
    private void cleanCache(){
        LogUtil.info("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (cacheManager != null){
            cacheManager.clearCache();
        }
    }

}
