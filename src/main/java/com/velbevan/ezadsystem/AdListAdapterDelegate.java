/*
 * Presents an AdExpandableListAdapter to Android as a BaseExpandableListAdapter by forwarding
 * every call to it. Group calls go to methods of the same name. Child calls go to separate methods
 * (getChildItem, getChildIdAt, getChildViewWithAds, getChildrenCountWithAds, isChildSelectableAt),
 * so the adapter decides what each child position holds.
 */
package com.velbevan.ezadsystem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

class AdListAdapterDelegate extends BaseExpandableListAdapter {
	final AdExpandableListAdapter adapter;
	
	AdListAdapterDelegate(AdExpandableListAdapter adapter) {
		this.adapter = adapter;
	}
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return adapter.getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return adapter.getChildIdAt(groupPosition, childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {	
		return adapter.getChildViewWithAds(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The list only asks getChild, getChildId and getChildView about indexes below this count,
		// so those methods must accept every such index.
		return adapter.getChildrenCountWithAds(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return adapter.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return adapter.getGroupCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return adapter.getGroupId(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return adapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
		// Android uses this to decide whether ids from getGroupId and getChildId still point to
		// the same rows after the data changes.
		return adapter.hasStableIds();
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return adapter.isChildSelectableAt(groupPosition, childPosition);
	}
	
}
