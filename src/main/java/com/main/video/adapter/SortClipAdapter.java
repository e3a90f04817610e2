/*
 * Drives a four-column grid of media clips that can be reordered, deleted and selected. Each cell
 * shows a thumbnail (rotated for images), a duration strip for videos, its index and a delete
 * button. Cells are not recycled: each position's view is built once and kept in viewCache, so any
 * change to what a cell shows must evict it. The overridden notifyDataSetChanged clears the whole
 * cache, while setSelectedPosition evicts only the old and new selected cells. moveClip and
 * removeClip edit the list passed to setClips in place.
 */
package com.main.video.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videoshow.editor.videoslide.R;
import com.main.video.image.ImageLoader;
import com.main.video.image.BitmapRotator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.VideoEditData;

public class SortClipAdapter extends BaseAdapter {
    public int lastIndex = -1;
    public List<MediaClip> clips;
    /**
     * Set by moveClip and consumed by the first getView of moveTarget, which hides that cell once
     * and resets the flag.
     */
    public boolean dragPending = false;
    private int moveTarget;
    private FrameLayout.LayoutParams itemLayoutParams;
    private RelativeLayout.LayoutParams imageLayoutParams;
    private RelativeLayout.LayoutParams durationLayoutParams;
    private ImageLoader imageLoader;
    private DisplayMetrics displayMetrics;
    private Context context;
    private ClipActionListener actionListener;
    /**
     * When true, the cell at a move target is not hidden after a move.
     */
    private boolean keepVisible = false;
    private boolean deleteVisible = true;
    private int selectedPosition = -1;
    /**
     * -1 keeps the marker background from the layout; it is applied only to cells built after this
     * is set.
     */
    private int markerBackground = -1;
    private boolean showSelection;
    /**
     * Records which cell's delete button fired clickListener, so that listener can read it through
     * getClickedPosition.
     */
    private int clickedPosition = -1;
    /**
     * Reads the position from the tag set in getView. clickListener takes precedence over
     * actionListener, and both are looked up at click time.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final int position = ((Integer) view.getTag()).intValue();
            // Position 0 is ignored here; triggerClick is the path that acts on position 0.
            if (position != 0) {
                if (clickListener != null) {
                    clickedPosition = position;
                    clickListener.onClick(view);
                } else if (actionListener != null) {
                    actionListener.onClipSelected(position);
                }
            }
        }
    };
    private View.OnClickListener clickListener;
    // Item views are cached per position instead of being recycled
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();

    /**
     * All layout params are computed once, so every cell shares the same size objects.
     */
    public SortClipAdapter(Context context) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        imageLoader = new ImageLoader(context);

        int sortGridViewSpacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int clipItemMargin = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        // Four cells and five gaps fill the screen width: 1080 px with 12 px spacing gives (1080 -
        // 60) / 4 = 255 px. With an item margin of 4 px, the image is then 247 x 247.
        int clipImageWidth = (displayMetrics.widthPixels - (5 * sortGridViewSpacing)) / 4;
        itemLayoutParams = new FrameLayout.LayoutParams(clipImageWidth, clipImageWidth);
        imageLayoutParams = new RelativeLayout.LayoutParams(clipImageWidth - 2 * clipItemMargin,
                clipImageWidth - 2 * clipItemMargin);
        // -1 is RelativeLayout.TRUE, which enables the rule.
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        int durationHeight = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_duration_height);
        durationLayoutParams = new RelativeLayout.LayoutParams(clipImageWidth - 2 * clipItemMargin,
                durationHeight);
        durationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        durationLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        durationLayoutParams.bottomMargin = clipItemMargin;
        if (viewCache == null) {
            viewCache = new HashMap<Integer, View>();
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.notifyDataSetChanged();
    }

    public void setClickedPosition(int clickedPosition) {
        this.clickedPosition = clickedPosition;
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    public void setMarkerBackground(int markerBackground) {
        this.markerBackground = markerBackground;
    }

    /**
     * Clears the cache so every cell is rebuilt with the new delete-button visibility.
     */
    public void setDeleteVisible(boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only on cells built after the next cache eviction.
     */
    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Evicts only the old and new selected cells and then calls super, so the full-cache clear in
     * the override is skipped. Moving the selection from 2 to 5 rebuilds just cells 2 and 5.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (viewCache != null) {
            viewCache.remove(this.selectedPosition);
            viewCache.remove(selectedPosition);
        }
        this.selectedPosition = selectedPosition;
        super.notifyDataSetChanged();
    }

    /**
     * Every data change must go through here, because cached views would otherwise keep showing
     * old clips, indices and flags.
     */
    public void notifyDataSetChanged() {
        if (viewCache != null)
            viewCache.clear();
        super.notifyDataSetChanged();
    }

    /**
     * No bounds check: the selection can leave the list, and getSelectedClip then returns null.
     */
    public void offsetSelectedPosition(int offset) {
        this.selectedPosition += offset;
        notifyDataSetChanged();
    }

    public void setActionListener(ClipActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Expects clips to be set, since size() is read before the range test.
     */
    public MediaClip getSelectedClip() {
        if (selectedPosition >= 0 && selectedPosition < clips.size())
            return getClip(selectedPosition);
        return null;
    }

    public int getCount() {
        return (clips == null) ? 0 : clips.size();
    }

    /**
     * Null for a missing list, a negative index or one at or past the end.
     */
    public MediaClip getClip(int position) {
        if ((clips != null) && (position >= 0)
                && (clips.size() > 0) && (clips.size() > position)) {
            return clips.get(position);
        }
        return null;
    }

    public Object getItem(int position) {
        return getClip(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored; the cache keyed by position decides between returning a stored view
     * and building a new one.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (!viewCache.containsKey(position)) {
            ClipViewHolder holder = new ClipViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.sort_clip_item, null);
            holder.itemLayout = ((RelativeLayout) view.findViewById(R.id.rl_subscribe));
            holder.thumbnail = ((ImageView) view.findViewById(R.id.clip_src));
            holder.selectMarker = ((ImageView) view.findViewById(R.id.clip_select_marker));
            holder.indexText = ((TextView) view.findViewById(R.id.clip_index));
            holder.deleteButton = ((ImageView) view.findViewById(R.id.clip_del));
            holder.durationText = ((TextView) view.findViewById(R.id.clip_duration));
            holder.videoLayout = (LinearLayout) view.findViewById(R.id.clip_ln_video);
            holder.itemLayout.setLayoutParams(itemLayoutParams);
            holder.thumbnail.setLayoutParams(imageLayoutParams);
            holder.selectMarker.setLayoutParams(imageLayoutParams);
            holder.videoLayout.setLayoutParams(durationLayoutParams);
            if (markerBackground != -1)
                holder.selectMarker.setBackgroundResource(markerBackground);
            if (deleteVisible) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            if (showSelection && (selectedPosition == position))
                holder.selectMarker.setSelected(true);
            else {
                holder.selectMarker.setSelected(false);
            }
            // Assumed non-null, since the grid asks only for positions below getCount.
            MediaClip clip = getClip(position);
            String imageUrl = clip.path;
            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                // Unless the clip's rotation was changed, the angle is read from the image path.
                // Otherwise the clip's stored video_rotate value is applied.
                if (!clip.rotate_changed) {
                    int rotate = BitmapRotator.readRotation(imageUrl);
                    BitmapRotator.applyRotation(rotate, holder.thumbnail);
                } else {
                    BitmapRotator.applyRotation(clip.video_rotate, holder.thumbnail);
                }
                holder.videoLayout.setVisibility(View.GONE);
            } else if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                try {
                    holder.videoLayout.setVisibility(View.VISIBLE);
                    holder.durationText.setText(SystemUtility.getTimeMinSecFormt(clip.duration));
                } catch (NumberFormatException ex) {
                    holder.durationText.setText("00:00");
                    ex.printStackTrace();
                }
            }
            imageLoader.displayImage(imageUrl, holder.thumbnail, "sortclip", true);
            holder.indexText.setText(position + "");
            // The tag carries the position that deleteClickListener reads.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(deleteClickListener);
            // Only the first build of the target cell after a move is hidden, because the flag is
            // reset here; later rebuilds show it again.
            if (dragPending && (position == moveTarget)
                    && !keepVisible) {
                view.setVisibility(View.INVISIBLE);
                dragPending = false;
            }
            viewCache.put(position, view);
        } else {
            view = viewCache.get(position);
        }
        return view;
    }

    /**
     * Acts only on position 0 and only when actionListener is set. clickListener is still
     * preferred, and it receives a null view, so it must read getClickedPosition.
     */
    public void triggerClick(int selectedPosition) {
        if (selectedPosition == 0 && actionListener != null) {
            if (clickListener != null) {
                clickedPosition = selectedPosition;
                clickListener.onClick(null);
            } else if (actionListener != null) {
                actionListener.onClipSelected(selectedPosition);
            }
        }
    }

    /**
     * Inserts the clip at its new index and then removes the original. For [A,B,C,D], moving 1 to
     * 3 adds at 4 to give [A,B,C,D,B], then removes 1 to give [A,C,D,B]. Moving 3 to 1 adds at 1
     * to give [A,D,B,C,D], then removes 4 to give [A,D,B,C].
     */
    public void moveClip(int sourcePos, int targetPos) {
        moveTarget = targetPos;
        MediaClip sourceClip = getClip(sourcePos);
        // a target of -1 means the front: the insert at 0 shifts the source up by one, as moving back
        if ((targetPos != -1) && (sourcePos < targetPos)) {
            clips.add(targetPos + 1, sourceClip);
            if ((sourcePos > -1) && (sourcePos < clips.size())) {
                clips.remove(sourcePos);
            }
        } else {
            clips.add(Math.max(targetPos, 0), sourceClip);
            if ((sourcePos > -1) && (sourcePos < clips.size())) {
                clips.remove(sourcePos + 1);
            }
        }

        dragPending = true;
        // The listener sees the list already reordered, before the cache is cleared.
        if (actionListener != null) {
            actionListener.onClipMoved(this, sourcePos, targetPos);
        }
        // Clearing the cache here lets getView rebuild the target cell and hide it while
        // dragPending is set.
        notifyDataSetChanged();
    }

    public List<MediaClip> getClips() {
        return clips;
    }

    public void removeClip(int position) {
        // Positions at or past the end leave the list unchanged, but the cache is still cleared.
        if ((clips != null) && (position < clips.size())) {
            clips.remove(position);
        }
        notifyDataSetChanged();
    }

    public void setClips(List<MediaClip> clips) {
        // The reference is kept as given, so moves and removals change the caller's list.
        this.clips = clips;
        notifyDataSetChanged();
    }

    public void setKeepVisible(boolean keepVisible) {
        this.keepVisible = keepVisible;
    }

    public interface ClipActionListener {
        public abstract void onClipSelected(int position);

        public abstract void onClipMoved(SortClipAdapter adapter, int sourcePos, int targetPos);
    }

    /**
     * Used only while a cell is built; it is not attached as a tag, because cached views are
     * returned as they were built.
     */
    private class ClipViewHolder {
        RelativeLayout itemLayout;
        ImageView thumbnail;
        ImageView selectMarker;
        TextView indexText;
        TextView durationText;
        ImageView deleteButton;
        LinearLayout videoLayout;
    }
}
