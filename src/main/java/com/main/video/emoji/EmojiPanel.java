/*
 * Builds the sticker picker in code: a scrollable row of tab buttons above a five-column grid
 * whose cells showTab produces from the selected tab id. tabIds holds the ids in the same order as
 * the tab buttons, so a strip child index maps to its id; the store button comes last and has
 * none. Taps go through onItemChosen to the EmojiEventListener and into the recent list in shared
 * preferences, while long presses and touches on image cells go straight to the listener. Material
 * tabs come from the list refreshMaterials loads.
 */
package com.main.video.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.activity.ActivityLauncher;
import com.main.video.gsonentity.Material;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sticker picker of the sticker editor: a strip of tabs over a grid of items. Tab 0 holds the
 * options (1 camera, 2 picture, 3 GIF, 4 drawing), tab 1 the recently used stickers, and tab
 * 4 + n the stickers of the n-th downloaded sticker material. The last tab shown is kept in the
 * "emoji_preferences" file under "last_tab", the recent list under "user_addsticker_emoji".
 */
public class EmojiPanel extends LinearLayout {

    /**
     * Receives every event of the panel; calls stop once release clears it.
     */
    public interface EmojiEventListener {
        /** An option of tab 0 was chosen (type 1 camera, 2 picture, 3 GIF, 4 drawing). */
        void onOptionClick(Boolean status, int type, int position);

        /** Touches on an item, to move the long-press preview. */
        void onEmojiTouch(View v, MotionEvent event);

        /**
         * An item was tapped. path 0: value is a built-in emoji name; 1: a file; 2: a recent entry,
         * "t0" + a built-in name or a file.
         */
        void onEmojiClick(String value, int path);

        /** An item was long-pressed; its tag under its id is a Map with "type" and "emoji". */
        void onEmojiLongClick(AdapterView<?> adapterView, View v, int position, long id);
    }

    private static final String PREFS = "emoji_preferences";
    private static final String KEY_TAB = "last_tab";
    private static final String KEY_RECENT = "user_addsticker_emoji";
    /**
     * Upper bound on the entries addRecentSticker writes back.
     */
    private static final int MAX_RECENT = 35;
    private static final int TAB_OPTIONS = 0;
    private static final int TAB_RECENT = 1;
    /**
     * Id of the first material tab; the material at index n gets tab id 4 + n, so ids 2 and 3 are
     * never used.
     */
    private static final int TAB_MATERIAL = 4;

    private EmojiEventListener eventListener;
    private final LinearLayout tabStrip;
    private final GridView grid;
    private final ItemAdapter adapter = new ItemAdapter();
    /**
     * Tab ids in button order; refreshTabs rebuilds it together with the strip.
     */
    private final List<Integer> tabIds = new ArrayList<Integer>();
    private List<Material> materials = new ArrayList<Material>();
    private int currentTab = TAB_OPTIONS;
    /**
     * Cell size is a fifth of this, matching the five grid columns.
     */
    private int screenWidth;

    public EmojiPanel(Context context) {
        super(context);
        // Fills the popup it is added to.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        tabScroll.addView(tabStrip);
        addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.emoji_tab_height)));
        grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemChosen(position);
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Option cells get no long-press preview; returning false leaves the press
                // unconsumed.
                if (currentTab == TAB_OPTIONS || eventListener == null) {
                    return false;
                }
                eventListener.onEmojiLongClick(parent, view, position, id);
                return true;
            }
        });
        // Zero height with weight 1 gives the grid all the space below the tab row.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Loads the materials and builds the tabs at once, so the panel is filled when first
        // shown.
        refreshMaterials();
    }

    public void setEventListener(EmojiEventListener listener) {
        eventListener = listener;
    }

    /**
     * Redrawing the cells makes them take the new size.
     */
    public void setScreenWidth(int width) {
        screenWidth = width;
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the listener and the adapter so the grid stops making cells and no events are sent.
     */
    public void release() {
        eventListener = null;
        grid.setAdapter(null);
    }

    /** Reloads the downloaded sticker materials and rebuilds the tabs. */
    public void refreshMaterials() {
        List<Material> list = null;
        try {
            // Type 1 materials fill the material tabs; any failure leaves an empty list, so only
            // the option and recent tabs appear.
            list = App.getInstance().getDatabase().materialDao.getMaterialsByType(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        materials = list != null ? list : new ArrayList<Material>();
        refreshTabs();
    }

    /** Rebuilds the tab strip and shows the tab last saved under "last_tab". */
    public void refreshTabs() {
        // Strip and id list are cleared together so their indexes stay aligned.
        tabStrip.removeAllViews();
        tabIds.clear();
        addTab(TAB_OPTIONS, "+");
        addTab(TAB_RECENT, getResources().getString(R.string.emoji_panel_recent));
        for (int i = 0; i < materials.size(); i++) {
            addTab(TAB_MATERIAL + i, materials.get(i).getMaterial_name());
        }
        // The sticker store; an applied sticker pack comes back to the editor as request 24.
        Button store = new Button(getContext());
        store.setText(R.string.emoji_panel_more);
        store.setAllCaps(false);
        store.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("categoryIndex", 2);
                bundle.putString("categoryTitle", getResources().getString(R.string.material_category_sticker));
                bundle.putBoolean("is_from_edit_page", true);
                ActivityLauncher.startMaterialCategoryForResult(getContext(), bundle, 24);
            }
        });
        tabStrip.addView(store);
        // A saved tab that no longer exists, such as the tab of a removed material, falls back to
        // the options.
        int tab = prefs().getInt(KEY_TAB, TAB_OPTIONS);
        showTab(tabIds.contains(tab) ? tab : TAB_OPTIONS);
    }

    private void addTab(final int tab, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(tab);
            }
        });
        tabStrip.addView(button);
        // Added after the button, keeping the tabIds index equal to the strip's child index.
        tabIds.add(tab);
    }

    private void showTab(int tab) {
        currentTab = tab;
        // Every switch is saved, so the panel reopens on the last tab shown.
        prefs().edit().putInt(KEY_TAB, tab).apply();
        // Marks only the chosen tab selected; the store button, at index tabIds.size(), is left
        // alone.
        for (int i = 0; i < tabIds.size(); i++) {
            tabStrip.getChildAt(i).setSelected(tabIds.get(i) == tab);
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        if (tab == TAB_OPTIONS) {
            int[] labels = {R.string.emoji_option_camera, R.string.emoji_option_picture,
                    R.string.emoji_option_gif, R.string.emoji_option_draw};
            for (int i = 0; i < labels.length; i++) {
                // Type -1 makes getView draw a text cell; the order of labels sets the option
                // types 1 to 4 sent by onItemChosen.
                items.add(item(-1, getResources().getString(labels[i])));
            }
        } else if (tab == TAB_RECENT) {
            for (String entry : recentList()) {
                // Entries keep type 2 whether they are built-in names with the t0 prefix or file
                // paths.
                items.add(item(2, entry));
            }
        } else if (tab - TAB_MATERIAL < materials.size()) {
            // Reached only for material tab ids, so tab - 4 is the material's index.
            String dir = materials.get(tab - TAB_MATERIAL).getSave_path();
            File[] files = dir != null ? new File(dir).listFiles() : null;
            if (files != null) {
                // Sorted by path so the order is stable, since listFiles gives no order.
                Arrays.sort(files);
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    // Only image files by extension, compared in lower case, become type 1 items;
                    // folders and other files are skipped.
                    if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg")
                            || name.endsWith(".webp") || name.endsWith(".gif"))) {
                        items.add(item(1, file.getAbsolutePath()));
                    }
                }
            }
        }
        adapter.setItems(items);
    }

    private static Map<String, Object> item(int type, String emoji) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("type", type);
        item.put("emoji", emoji);
        return item;
    }

    private void onItemChosen(int position) {
        if (eventListener == null) {
            return;
        }
        Map<String, Object> item = adapter.getItem(position);
        if (currentTab == TAB_OPTIONS) {
            // The option type is position + 1: the first cell, camera, sends 1.
            eventListener.onOptionClick(true, position + 1, position);
            return;
        }
        String value = (String) item.get("emoji");
        int type = (Integer) item.get("type");
        // Type 0 values get the t0 prefix, which marks them as built-in for getView and keeps them
        // through the existence check in addRecentSticker; other values are stored unchanged.
        addRecentSticker(type == 0 ? "t0" + value : value, type == 0 ? 0 : 3);
        eventListener.onEmojiClick(value, type);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<String> recentList() {
        List<String> list = new ArrayList<String>();
        // Entries are comma-separated with a trailing comma; empty entries and the fixed1 entry
        // are skipped, so an unset key gives an empty list.
        for (String entry : prefs().getString(KEY_RECENT, "").split(",")) {
            if (entry.length() > 0 && !"fixed1".equals(entry)) {
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * Puts a sticker first in the recent list. type 3 is a file of the user's own, which is kept
     * only while it exists.
     */
    public void addRecentSticker(String path, int type) {
        if (path == null || path.length() == 0) {
            return;
        }
        List<String> list = recentList();
        // Removing first keeps each entry once; re-adding an existing one just moves it to the
        // front.
        list.remove(path);
        list.add(0, path);
        StringBuilder value = new StringBuilder();
        int count = 0;
        for (String entry : list) {
            // Stops at 35 written entries; entries past that are dropped.
            if (count == MAX_RECENT) {
                break;
            }
            // Entries with the t0 prefix are always kept, others only while their file exists, and
            // dropped ones do not count toward the 35. Example: adding t0smile to "a.png,t0smile,"
            // gives "t0smile,a.png," if a.png exists, else "t0smile,".
            if (entry.startsWith("t0") || new File(entry).exists()) {
                value.append(entry).append(',');
                count++;
            }
        }
        prefs().edit().putString(KEY_RECENT, value.toString()).apply();
        // Redraws the recent tab when it is showing so the new order appears at once.
        if (currentTab == TAB_RECENT) {
            showTab(TAB_RECENT);
        }
    }

    private class ItemAdapter extends BaseAdapter {
        private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        void setItems(List<Map<String, Object>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> item = getItem(position);
            // With a 1080-pixel width each cell is 216 pixels square.
            int size = screenWidth / 5;
            int type = (Integer) item.get("type");
            String emoji = (String) item.get("emoji");
            View view;
            // Negative types are option labels; convertView is not reused, so each call builds a
            // new view.
            if (type < 0) {
                TextView text = new TextView(getContext());
                text.setText(emoji);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.WHITE);
                view = text;
            } else {
                LinearLayout box = new LinearLayout(getContext());
                ImageView image = new ImageView(getContext());
                image.setId(R.id.iv_emoji_item);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // t0 entries name a built-in emoji whose drawable App.getEmojiResId looks up from
                // the name after the prefix.
                if (emoji.startsWith("t0")) {
                    image.setImageResource(App.getEmojiResId(emoji.substring(2)));
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes files at a quarter of their width and height, a sixteenth of the
                    // pixels, to keep grid bitmaps small.
                    options.inSampleSize = 4;
                    image.setImageBitmap(BitmapFactory.decodeFile(emoji, options));
                }
                box.addView(image, new LinearLayout.LayoutParams(size, size));
                view = box;
                view.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (eventListener != null) {
                            eventListener.onEmojiTouch(v, event);
                        }
                        // Not consuming the touch lets the grid still see clicks and long presses.
                        return false;
                    }
                });
            }
            view.setId(R.id.iv_emoji_item_box);
            // The item map is tagged under the box id, which is where onEmojiLongClick listeners
            // read "type" and "emoji".
            view.setTag(view.getId(), item);
            view.setMinimumHeight(size);
            return view;
        }
    }
}
