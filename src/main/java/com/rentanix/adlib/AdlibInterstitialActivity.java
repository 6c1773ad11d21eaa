/*
 * Full-screen activity that shows the interstitial ad view held by the AdlibConfig singleton.
 * onCreate gives the view a handler that closes the ad and the activity after a close action or
 * after a successful launch for a click. It then broadcasts that the ad was shown and schedules an
 * automatic close after the "sec" extra. onPause broadcasts the close once the activity is
 * finishing, and closeActivity delays each finish by 200 ms.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

import org.json.JSONObject;

public class AdlibInterstitialActivity extends Activity {

	/**
	 * The "sec" extra times 1000, for example the default 30 gives 30000. The product is computed
	 * as an int, so sec above 2147483 overflows before widening.
	 */
	protected long durationMillis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, which happens below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// finish does not stop onCreate, so the ad is still attached and the timer is still
		// scheduled.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			finish();
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		durationMillis = this.getIntent().getIntExtra("sec", 30)*1000;
		
		try {
			// A null view makes setHandler throw, and the catch below finishes the activity
			// without the shown broadcast.
			final AdlibPreInterstitialView preInterstitial = AdlibConfig.getInstance().interstitialView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			preInterstitial.setHandler(new Handler(){
				public final void handleMessage(Message msg) {
					try {
						switch (msg.what) {
						case EConst.ACT_WEB_CLOSE:
							// Closes the ad view before the delayed finish.
							preInterstitial.close(true, false);
							closeActivity();
							break;
						case EConst.ACT_WEB_BROWSER:
							{
								String webURL = (String) msg.obj;
								
								Bundle bundle = new Bundle();
								bundle.putString("url", webURL);
								bundle.putInt("type", 1);
								
								Intent intent = new Intent(AdlibInterstitialActivity.this, AdlibWebBrowserActivity.class);
								intent.putExtras(bundle);
								try {
									// The ad and activity close only if startActivity succeeds. On
									// ActivityNotFoundException the ad stays up.
									startActivity(intent);
									preInterstitial.close(true, false);
									closeActivity();
								} catch (ActivityNotFoundException e) {
								}
							}
							break;
						case EConst.ACT_MARKET:
							{
								String marketURL = (String) msg.obj;
								
								Intent intent = null;
								Intent viewIntent = new Intent();
								viewIntent.setAction(Intent.ACTION_VIEW);
								viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
								viewIntent.setData(Uri.parse(marketURL));
								
								PackageManager pm = getPackageManager();
								// Same app choice as the dialog's market case: the first app not
								// matched by the "miniapp" test supplies a launch intent aimed at
								// the URL. An exception stops the search and leaves the plain view
								// intent as the fallback.
								List<ResolveInfo> apps = pm.queryIntentActivities(viewIntent, 0);
								if (apps.size() > 0) {
									for (ResolveInfo appinfo : apps) {
										String packagename = appinfo.activityInfo.applicationInfo.packageName;
										try {
											if (packagename.indexOf("miniapp") > 0) {
												
											} else {
												intent = getPackageManager().getLaunchIntentForPackage(packagename);
												intent.setAction(Intent.ACTION_VIEW);
												intent.addCategory(Intent.CATEGORY_BROWSABLE);
												intent.setData(Uri.parse(marketURL));
												break;
											}
										} catch (Exception e) {
											break;
										}
									}
								}
								if (intent == null) {
									intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse(marketURL));
								}
								try {
									startActivity(intent);
									preInterstitial.close(true, false);
									closeActivity();
								} catch (ActivityNotFoundException e) {
								}
							}
							break;
						case EConst.ACT_MRAID_BROWSER:
							{
								String webURL = (String) msg.obj;
								
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setData(Uri.parse(webURL));
								try {
									startActivity(intent);
									preInterstitial.close(true, false);
									closeActivity();
								} catch (ActivityNotFoundException e) {
								}
							}
							break;
						case EConst.ACT_VIDEO_PLAYER:
							{
								JSONObject json = (JSONObject) msg.obj;
								String video_url;
								String returnUrl;
								
								video_url = json.getString("url");
								returnUrl = json.getString("return");
								
								Bundle bundle = new Bundle();
								bundle.putString("URL", video_url);
								if(returnUrl == null) {
									bundle.putString("RETURN", "");
								} else {
									bundle.putString("RETURN", returnUrl);
								}
								try {
									Intent intent = new Intent(AdlibInterstitialActivity.this, AdlibVideoPlayer.class);
									intent.putExtras(bundle);
									startActivity(intent);
									preInterstitial.close(true, false);
									closeActivity();
								} catch (ActivityNotFoundException e) {
								}
							}
							break;
						}
					} catch (Exception e) {
					}
				}
			});
			setContentView(preInterstitial, layoutParams);
			preInterstitial.notifyShown();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		// Reached only when the view was attached without an exception.
		sendBroadcast(new Intent("com.rentanix.adlib.interstitial_showed"));
		
		/* 전면광고 유지 시간 설정 */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					closeActivity();
				} catch (Exception e) { }
			}
		}, durationMillis);
	}
	
	@Override
	protected void onPause() {
		// Broadcasts only when leaving for good, not when a launched browser or player merely
		// covers this activity.
		if (isFinishing()) {
			sendBroadcast(new Intent("com.rentanix.adlib.interstitial_closed"));
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * 0.2초 후에 액티비티 종료 
     */
    protected final void closeActivity() {
    	// Delays finish by 200 ms after the ad view's close call.
    	new Handler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			finish();
    		}
    	}, 200);
    }
}
