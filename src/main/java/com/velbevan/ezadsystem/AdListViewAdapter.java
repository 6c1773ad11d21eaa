/*
 * Forwards each ListView query to the owning AdListAdapter, which maps positions across content
 * rows and ad rows. This class keeps no state beyond that reference.
 */
package com.velbevan.ezadsystem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class AdListViewAdapter extends BaseAdapter {
    final AdListAdapter adapter;

    AdListViewAdapter(AdListAdapter adListAdapter) {
        this.adapter = adListAdapter;
    }

    @Override
    public int getCount() {
        return this.adapter.getTotalCount();
    }

    @Override
    public Object getItem(int position) {
        return this.adapter.getAdjustedItem(position);
    }

    @Override
    public long getItemId(int position) {
        return this.adapter.getAdjustedItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.adapter.getListView(position, convertView, parent);
    }
}
