// Stand-in for the ShallWeAd SDK's banner listener.
package com.jm.co.shallwead.sdk;

public interface ShallWeAdBannerListener {
	void onShowBannerResult(boolean result);
}
