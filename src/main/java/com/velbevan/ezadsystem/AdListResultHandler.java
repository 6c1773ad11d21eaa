/*
 * Receives fetched list ads and saves the first item's list layout settings. On the first result
 * it also adopts those settings into the adapter, then exposes the ad at a position.
 */
package com.velbevan.ezadsystem;

import com.velbevan.ezadsystem.util.AdSettingUtil;

import java.util.ArrayList;

class AdListResultHandler implements AdListAdapter.OnAdListResultListener {
    final AdListAdapter adapter;

    AdListResultHandler(AdListAdapter adListAdapter) {
        this.adapter = adListAdapter;
    }

    @Override
    public void onResult(ArrayList<AdItem> items, int position) {
        try {
            // Only the first item is used; an empty list throws here and is logged by the catch,
            // so no settings are written.
            AdItem adItem = items.get(0);
            AdSettingUtil.setLong(this.adapter.contextRef.get(), "ezadsystem_list_item_at_start", adItem.list_item_at_start);
            AdSettingUtil.setLong(this.adapter.contextRef.get(), "ezadsystem_list_item_count_per_imp", adItem.list_item_count_per_imp);
            AdSettingUtil.setFloat(this.adapter.contextRef.get(), "ezadsystem_list_imp_position", (float) adItem.list_imp_position);
            if (this.adapter.insertAtStart) {
                this.adapter.itemAtStart = adItem.list_item_at_start;
                this.adapter.itemCountPerImp = adItem.list_item_count_per_imp;
                this.adapter.impPosition = adItem.list_imp_position;
                this.adapter.validateConfig();
                this.adapter.insertAtStart = false;
                // The position comes from the config after validateConfig. For example,
                // itemAtStart 2, itemCountPerImp 10 and impPosition 0.5 give 2 + (int) 5.0 = 7;
                // the cast truncates toward zero.
                position = this.adapter.itemAtStart + ((int) (this.adapter.itemCountPerImp * this.adapter.impPosition));
            }
            this.adapter.exposeAd(position, adItem);
        } catch (Exception e) {
            Common.log(e);
        }
    }
}
