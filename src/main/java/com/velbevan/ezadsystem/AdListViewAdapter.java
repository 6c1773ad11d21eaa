package com.velbevan.ezadsystem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Thin BaseAdapter: the count, items, ids and views all come from AdListAdapter, so positions
 * follow its mapping.
 */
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
    public Object getItem(int i) {
        return this.adapter.getAdjustedItem(i);
    }

    @Override
    public long getItemId(int i) {
        return this.adapter.getAdjustedItemId(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return this.adapter.getListView(i, view, viewGroup);
    }
}
