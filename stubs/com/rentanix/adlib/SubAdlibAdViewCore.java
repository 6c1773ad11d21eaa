// Stand-in for the Adlib SDK's SubAdlibAdViewCore: base of the per-network banner views. A sub-view
// reports the result of query() through gotAd()/failed() to the container that asked it.
package com.rentanix.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class SubAdlibAdViewCore extends LinearLayout {
	AdlibAdViewContainer container;

	public SubAdlibAdViewCore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void query();

	// marks the start of a request; nothing to count here
	public void queryAd() {
	}

	public void gotAd() {
		if (container != null)
			container.onResult(this, true);
	}

	public void failed() {
		if (container != null)
			container.onResult(this, false);
	}

	public void clearAdView() {
		removeAllViews();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
