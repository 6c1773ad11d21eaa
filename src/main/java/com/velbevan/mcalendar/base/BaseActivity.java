/*
 * Common base for the app's activities, built on the ad library's fragment activity. onCreate
 * makes the window resize for the soft keyboard and registers with NotificationCenter, so a
 * "NotificationCookieChanged" post reaches the changedCookie hook. It also posts initAd to run
 * later. The other lifecycle callbacks work in pairs: cookie sync runs from onResume to onPause
 * below Lollipop, LiveCounter goes up in onStart and down in onStop, and the observer is removed
 * in onDestroy.
 */
package com.velbevan.mcalendar.base;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.velbevan.ezadlib.EzAdlibFragmentActivity;
import com.velbevan.ezadlib.EzAdlibManager;
import com.velbevan.mcalendar.R;
import com.bralatix.util.LiveCounter;
import com.bralatix.util.NotificationCenter;

public class BaseActivity extends EzAdlibFragmentActivity {
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// change soft keyboard
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The last argument names the handler method below, so rename both together.
		NotificationCenter.instance().addObserver(
				"NotificationCookieChanged", this,
				"notificationCookieChanged");

		// Posting waits until the whole onCreate chain, including a subclass's setContentView, has
		// returned, so R.id.content can be found.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				initAd();
			}
		});
	}

	@NotificationCenter.NotificationHandler
	public void notificationCookieChanged(Object arg) {
		changedCookie();
	}

	protected void changedCookie() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.getInstance().stopSync();

		super.onPause();
	}

	@Override
	protected void onStart() {
		LiveCounter.instance().addRef();
		super.onStart();
	}

	@Override
	protected void onStop() {
		LiveCounter.instance().release();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		NotificationCenter.instance().removeObserver(this);
		super.onDestroy();
	}

	protected void initAd() {
		View adView = findViewById(R.id.content);
		// A layout without R.id.content gets no ads; every source is registered before create is
		// called.
		if(adView != null) {
			EzAdlibManager.instance().addAdItem("ADAM", "YOUR_ADAM_ID");
			EzAdlibManager.instance().addAdItem("ADMOB",
					"YOUR_ADMOB_AD_UNIT_ID");
			EzAdlibManager.instance().addAdItem("NAVER",
					"YOUR_NAVER_AD_ID");
			EzAdlibManager.instance().addAdItem("TAD", "YOUR_TAD_ID");
			EzAdlibManager.instance().addAdItem("SHALLWEAD", "");

			EzAdlibManager.instance().create("YOUR_EZADLIB_APP_ID");

			setAdsContainer(R.id.content);
		}
	}
}
