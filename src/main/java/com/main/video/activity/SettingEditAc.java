/*
 * Shows the three quality labels as radio rows, each backed by a map holding a "text" label and a
 * "check" flag. setupList builds the maps, hands the same list to SettingEditAdapter and marks the
 * stored quality as checked. On each tap it rewrites every flag so that only the tapped row is
 * "true", then saves that row's index with PrefUtil. Both the back button and the title finish the
 * activity.
 */
package com.main.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick one of three export qualities (manual, fast, HD). The choice is the export
 * quality of PrefUtil, the value the settings screens show.
 */
public class SettingEditAc extends BaseActivity {
    private Context context;
    private Button backButton;
    private TextView titleView;
    private ListView listView;
    SettingEditAdapter adapter;
    /**
     * Shared by reference with the adapter through setItems, so changing a map here or through
     * getItemMap changes what getView draws.
     */
    private List<HashMap<String,String>> items = new ArrayList<>();
    /**
     * Index of the last tapped row, which is also the saved export quality: 0 manual, 1 fast, 2
     * HD, following the order of modes.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_editor_activity);
        context = this;

        initViews();
        setupList();
    }

    public void initViews() {
        backButton = (Button)findViewById(R.id.bt_back);
        titleView = (TextView)findViewById(R.id.textView2);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (ListView)findViewById(R.id.st_editor_listview);
    }

    public void setupList() {
        String[] modes = new String[]{
                context.getString(R.string.export_mode_manual),context.getString(R.string.export_mode_fast),context.getString(R.string.export_mode_hd),
        };
        for (int i = 0; i < modes.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("text", String.valueOf(modes[i]));
            // Rows start with an empty flag, which getView draws as unchecked because only "true"
            // shows the enabled radio image.
            map.put("check", "");
            items.add(map);
        }
        adapter = new SettingEditAdapter(context);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Every row is rewritten on each tap, which clears the previous choice and leaves
                // exactly one flag set to "true"; the preference is written after the redraw
                // request.
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String ,String> map = (HashMap<String, String>) adapter.getItemMap(i);
                    if(position == i) {
                        map.put("check", "true");
                        selectedIndex = position;
                    } else {
                        map.put("check", "false");
                    }
                }
                adapter.notifyDataSetChanged();
                PrefUtil.setExportQuality(context, selectedIndex);
            }
        });

        // The stored quality is used directly as a row index to preselect a row; nothing is saved
        // until the user taps a row.
        int type = PrefUtil.getExportQuality(context, 0);
        HashMap<String ,String> map = (HashMap<String, String>) adapter.getItemMap(type);
        map.put("check", "true");
        adapter.notifyDataSetChanged();
    }

    public class SettingEditAdapter extends BaseAdapter {
        private final Context context;
        private List<HashMap<String,String>> items;

        @Override
        public Object getItem(int position) {
            return getItemMap(position);
        }

        public SettingEditAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public Map<String,String> getItemMap(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public void setItems(List<HashMap<String,String>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call rather than reusing convertView; the radio image
            // follows the row's "check" flag.
            View rowView = LayoutInflater.from(context).inflate(R.layout.setting_editor_item, null);
            TextView textView = (TextView)rowView.findViewById(R.id.tx_st_item);
            ImageView imageView = (ImageView)rowView.findViewById(R.id.img_st_item);

            Map<String,String> map = getItemMap(position);
            textView.setText(map.get("text"));

            if (map.get("check").equals("true")) {
                imageView.setImageResource(R.drawable.radio_enable);
            } else {
                imageView.setImageResource(R.drawable.radio_disable);
            }
            return rowView;
        }
    }

}
