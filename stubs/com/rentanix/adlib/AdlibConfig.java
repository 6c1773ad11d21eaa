// Stand-in for the Adlib SDK's AdlibConfig: holds the bound ad networks (type -> sub-view class name,
// in binding order) and the interstitial view AdlibInterstitialActivity shows; the app key is dropped.
package com.rentanix.adlib;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdlibConfig {
	private static final AdlibConfig instance = new AdlibConfig();

	public static AdlibConfig getInstance() {
		return instance;
	}

	public AdlibPreInterstitialView interstitialView;
	final Map<String, String> platforms = new LinkedHashMap<String, String>();

	public void setAdlibKey(String key) {
	}

	public void bindPlatform(String adType, String className) {
		platforms.put(adType, className);
	}
}
