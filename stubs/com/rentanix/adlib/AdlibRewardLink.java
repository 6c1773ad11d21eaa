// Stand-in for the Adlib SDK's AdlibRewardLink (the floating reward icon): there is no reward
// programme, so no icon is shown.
package com.rentanix.adlib;

import android.app.Activity;

public class AdlibRewardLink {
	private static final AdlibRewardLink instance = new AdlibRewardLink();

	public static AdlibRewardLink getInstance() {
		return instance;
	}

	public void rewardLink(Activity activity, String adlibKey, int x, int y, int align) {
	}

	public void pauseRewardLink(Activity activity) {
	}
}
