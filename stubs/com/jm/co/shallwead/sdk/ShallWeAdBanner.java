// Stand-in for the ShallWeAd SDK's banner view: it has no ad to show, so once on screen it reports
// a failed result to its listener.
package com.jm.co.shallwead.sdk;

import android.content.Context;
import android.view.View;

public class ShallWeAdBanner extends View {
	private ShallWeAdBannerListener listener;

	public ShallWeAdBanner(Context context) {
		super(context);
	}

	public void setBannerListener(ShallWeAdBannerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onShowBannerResult(false);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
