// Stand-in for the Adlib SDK's EConst: the click codes the interstitial page's bridge sends
// (AdlibPreInterstitialView) and the handlers switch on.
package com.rentanix.adlib;

public class EConst {
	public static final int ACT_WEB_CLOSE = 10;
	public static final int ACT_MRAID_BROWSER = 20;
	public static final int ACT_WEB_BROWSER = 30;
	public static final int ACT_MARKET = 40;
	public static final int ACT_VIDEO_PLAYER = 50;
}
