/*
 * Lists audio materials with a title, a duration and an add button; tapping a row previews its
 * audio. Each tap stops the previously selected row's task, records the new position and starts a
 * fresh AudioPreviewTask on the serial executor. The task is stored in playTasks by material, so
 * getView can reattach a running task to whatever recycled views now show that material. Durations
 * are read once with a MediaPlayer and kept in a static map shared by all instances. setMaterials
 * stops playback and clears the selection before swapping the list.
 */
package com.main.video.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.video.gsonentity.Material;
import com.main.video.audio.AudioPreviewTask;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

public class MaterialAudioAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Material> materials;
    /**
     * Holds the latest preview task per material; each tap replaces that material's entry.
     */
    private HashMap<Material, AudioPreviewTask> playTasks;
    private OnAddClickListener listener;
    // Audio durations keyed by audio path
    public static Map<String, Integer> durationCache = new HashMap<String, Integer>();

    public MaterialAudioAdapter2(Context context, ArrayList<Material> materials) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.playTasks = new HashMap<Material, AudioPreviewTask>();
        this.materials = materials;
    }

    public void setMaterials(List<Material> materials) {
        // Stopping must come before the swap, since selectedPosition indexes the old list and
        // would resolve to a different material afterwards.
        stopCurrentPlayback();
        selectedPosition = -1;
        this.materials = materials;
        notifyDataSetChanged();
    }

    public interface OnAddClickListener {
        void onAddClick(MaterialAudioAdapter2 adapter, Material material);
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.listener = listener;
    }

    /**
     * -1 means no row is selected, and stopCurrentPlayback then does nothing.
     */
    private int selectedPosition = -1;

    public void stopCurrentPlayback() {
        if (selectedPosition >= 0) {
            Material material = getMaterial(selectedPosition);
            AudioPreviewTask task = playTasks.get(material);
            if (task != null) {
                task.stop();
            }
        }
    }

    @Override
    public int getCount() {
        return materials == null ? 0 : materials.size();
    }

    public Material getMaterial(int position) {
        // Returns null instead of throwing when the list is empty or the position is at or past
        // its end.
        return materials.size() > 0 && position < materials.size() ? materials.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AudioViewHolder holder;
        if (convertView == null) {
            holder = new AudioViewHolder();
            convertView = inflater.inflate(R.layout.adapter_material_audio_picker, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.soundIcon = (ImageView) convertView.findViewById(R.id.iv_sound);
            holder.addButton=(Button)convertView.findViewById(R.id.bt_add);
            convertView.setTag(holder);
        } else {
            holder = (AudioViewHolder) convertView.getTag();
        }

        // Recycled rows may carry visibility left by a task, so the defaults are reset before
        // binding.
        holder.soundIcon.setVisibility(View.GONE);
        holder.duration.setVisibility(View.VISIBLE);
        holder.soundIcon.setImageResource(R.drawable.anim_sound_drawable);

        final Material material = getMaterial(position);
        final AudioPreviewTask task = playTasks.get(material);
        // Both views are tagged with this material's task, or null when it has none, replacing any
        // tag left by the row's previous use.
        holder.soundIcon.setTag(task);
        holder.duration.setTag(task);
        if (task != null) {
            // A task still running for this material takes over the newly bound views.
            task.attachViews(holder.soundIcon, holder.duration);
        }

        holder.title.setText(material.getMaterial_name());

        final ImageView icon = holder.soundIcon;
        final TextView duration = holder.duration;
        String filePath = materials.get(position).getAudioPath();
        if (durationCache.containsKey(filePath)) {
            int du = durationCache.get(filePath);
            holder.duration.setText(SystemUtility.getTimeMinSecFormt(du));
        } else {
            // Cleared first so a recycled row shows no stale duration if the player cannot be
            // created.
            holder.duration.setText("");
            Uri uri = Uri.parse(filePath);
            if (uri != null) {
                MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
                if (mediaPlayer != null) {
                    int du = mediaPlayer.getDuration();
                    // The player is needed only to read the duration, so it is released at once.
                    mediaPlayer.release();
                    holder.duration.setText(SystemUtility.getTimeMinSecFormt(du));
                    durationCache.put(filePath, du);
                }
            }

        }
        // Rebound on every getView so the listener captures this row's current position and
        // material.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCurrentPlayback();
                selectedPosition = position;
                // The row is disabled against repeated taps and handed to the task as its first
                // view.
                v.setEnabled(false);
                AudioPreviewTask task = new AudioPreviewTask(material, v, icon, duration);
                playTasks.put(material, task);
                // SERIAL_EXECUTOR runs preview tasks one at a time, in the order they were
                // started.
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled only while the listener runs synchronously and is
                // re-enabled once it returns.
                v.setEnabled(false);
                if (listener != null) {
                    listener.onAddClick(MaterialAudioAdapter2.this, material);
                }
                v.setEnabled(true);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's view lookups in the view tag so recycled rows skip findViewById.
     */
    private class AudioViewHolder {
        TextView title;
        TextView duration;
        ImageView soundIcon;
        Button addButton;
    }

}
