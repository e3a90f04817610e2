// Stand-in for the adapter interface of the third-party sticky-header grid (com.tt): the two
// members an adapter gives for its section headers.
package com.tt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface HeaderAdapter extends ListAdapter {
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
