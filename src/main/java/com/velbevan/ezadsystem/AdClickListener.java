/*
 * Handles a tap on an ad view. AdExposer.openAdItem gets the first chance; if it takes the click,
 * nothing else runs. Otherwise the click URL is pinged and the market or intent URL opens in the
 * browser, or the click URL opens directly. The click is then reported to AdManager and item.cid
 * is marked clicked in the tracker.
 */
package com.velbevan.ezadsystem;

import android.view.View;

import com.velbevan.ezadsystem.util.AdUtil;

class AdClickListener implements View.OnClickListener {
	final AdExposer exposer;
	
	private final AdItem item;
	
	AdClickListener(AdExposer exposer, AdItem item) {
		this.exposer = exposer;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		try {
			if(AdExposer.openAdItem(exposer.context, item)) {
				return;
			}

			// market_url wins over intent_url, and a null or empty string counts as absent.
			if(item != null && item.market_url != null && item.market_url.length() > 0) {
				AdExposer.callUrl(item.click_url, true);
				AdUtil.openNativeBrowser(exposer.context.getApplicationContext(), item.market_url);
			} else {
				if(item != null && item.intent_url != null && item.intent_url.length() > 0) {
					AdExposer.callUrl(item.click_url, true);
					AdUtil.openNativeBrowser(exposer.context.getApplicationContext(), item.intent_url);
				} else {
					AdUtil.openNativeBrowser(exposer.context.getApplicationContext(), item.click_url);
				}
			}
			AdManager.getInstance().onAdClicked();	
		} catch(Exception e) {
			Common.log(e);
			// A click that threw returns here, so it is never marked in the tracker.
			return;
		}
		try {
			AdManager.getInstance().getTracker().markClicked(item.cid);
		} catch (Exception e) { }
	}
}
