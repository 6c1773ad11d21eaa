/*
 * Takes the first AdItem of a list-ad result and saves its list placement settings to preferences.
 * It then hands the item to the adapter's processAdItem at a position.
 */
package com.velbevan.ezadsystem;

import com.velbevan.ezadsystem.util.AdSettingUtil;

import java.util.ArrayList;

class AdListResultListener implements AdExpandableListAdapter.OnAdListResultListener {
	final AdExpandableListAdapter adapter;
	
	AdListResultListener(AdExpandableListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onResult(ArrayList<AdItem> items, int position) {
		try {
			// An empty list throws here and is logged, so nothing is saved or placed.
			AdItem item = items.get(0);
			AdSettingUtil.setLong(adapter.contextRef.get(), "ezadsystem_list_item_at_start", item.list_item_at_start);
			AdSettingUtil.setLong(adapter.contextRef.get(), "ezadsystem_list_item_count_per_imp", item.list_item_count_per_imp);
			AdSettingUtil.setFloat(adapter.contextRef.get(), "ezadsystem_list_imp_position", (float)item.list_imp_position);
			// Only the first result that arrives while placeAtStart is set copies the settings
			// into the adapter and recomputes position. The flag is then cleared, so later results
			// keep the position they came with.
			if(adapter.placeAtStart) {
				adapter.itemAtStart = item.list_item_at_start;
				adapter.itemCountPerImp = item.list_item_count_per_imp;
				adapter.impPosition = item.list_imp_position;

				Common.logi("list setting - list_item_at_start: " + adapter.itemAtStart 
						+ ", list_item_count_per_imp: " + adapter.itemCountPerImp 
						+ ", list_imp_position: " + adapter.impPosition);
				
				adapter.normalizeSettings();
				
				adapter.placeAtStart = false;
				// Uses values after normalizeSettings; e.g. itemAtStart 3, itemCountPerImp 10,
				// impPosition 0.5 gives 3 + (int)(10 * 0.5) = 8.
				position = adapter.itemAtStart + (int)(adapter.itemCountPerImp * adapter.impPosition);
			}
			adapter.processAdItem(position, item);
		} catch(Exception e) {
			Common.log(e);
		}
	}
}
