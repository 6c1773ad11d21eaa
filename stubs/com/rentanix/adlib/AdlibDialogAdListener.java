// Stand-in for the Adlib SDK's AdlibDialogAdListener: AdlibDialogAd's button callbacks.
package com.rentanix.adlib;

public interface AdlibDialogAdListener {
	void onLeftClicked();

	void onRightClicked();
}
