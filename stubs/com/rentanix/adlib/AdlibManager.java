// Stand-in for the Adlib SDK's AdlibManager. It serves no ad: the bound banner container asks the
// bound networks (see AdlibAdViewContainer) and stays empty, interstitial requests report failure
// (what = -1) to their handler, and there is no pop ad or version check.
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class AdlibManager {
	public interface AdlibVersionCheckingListener {
	}

	private Context context;
	private AdlibAdViewContainer container;

	public AdlibManager() {
	}

	// the key is AdlibConfig's; this form's own key is not used
	public AdlibManager(String cpcd) {
	}

	public void onCreate(Context context) {
		this.context = context;
	}

	public void onResume(Context context) {
		if (container != null && container.current() != null)
			container.current().onResume();
	}

	public void onPause() {
		if (container != null && container.current() != null)
			container.current().onPause();
	}

	public void onDestroy(Context context) {
		destroyAdsContainer();
		this.context = null;
	}

	public void setAdsContainer(int resId) {
		View v = context instanceof Activity ? ((Activity) context).findViewById(resId) : null;
		if (v instanceof AdlibAdViewContainer)
			bindAdsContainer((AdlibAdViewContainer) v);
	}

	public void bindAdsContainer(AdlibAdViewContainer container) {
		destroyAdsContainer();
		this.container = container;
		container.start();
	}

	public void destroyAdsContainer() {
		if (container != null)
			container.stop();
		container = null;
	}

	public void stopRefresh() {
	}

	public void requestInterstitial(Context context, boolean forReload, Handler handler) {
		failInterstitial(handler);
	}

	// a loaded interstitial page; none is requested here
	public void onPreInterstitialLoaded() {
	}

	public void loadInterstitialAd(Context context) {
	}

	public void loadInterstitialAd(Context context, Handler handler) {
		failInterstitial(handler);
	}

	public void loadFullInterstitialAd(Context context) {
	}

	public void loadFullInterstitialAd(Context context, Handler handler) {
		failInterstitial(handler);
	}

	private void failInterstitial(Handler handler) {
		if (handler != null)
			handler.sendEmptyMessage(-1);
	}

	public void setAdlibPopFrameColor(int color) {
	}

	public void setAdlibPopCloseButtonStyle(int style) {
	}

	public void setAdlibPopAnimationType(int typeIn, int typeOut) {
	}

	public void showAdlibPop(Context context, int align, int padding) {
	}

	public void hideAdlibPop() {
	}

	public void setVersionCheckingListner(AdlibVersionCheckingListener listener) {
	}
}
