/*
 * Hosts a translucent, portrait-locked screen whose behavior onCreate picks from the intent's
 * "type" extra. "wall" shows an ad page in a framed web view. "push" records the click and opens a
 * market link, a declared activity or the browser. "store" shows a popup built from AdManager's
 * popup data, and any other value just finishes. The webView field drives back navigation, makes
 * onPause finish and is torn down in onDestroy, which also removes the notification observer and
 * pops the queued tasks.
 */
package com.velbevan.ezadsystem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velbevan.ezadsystem.util.AdHttpRequest;
import com.velbevan.ezadsystem.util.AdNotiCenter;
import com.velbevan.ezadsystem.util.AdNotiCenter.NotificationHandler;
import com.velbevan.ezadsystem.util.AdUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public final class AdActivity extends Activity
{
	/**
	 * Defaults to empty so that a missing "type" extra falls through the equalsIgnoreCase chain in
	 * onCreate to finish() instead of throwing.
	 */
	private String actionType = "";
	private AdItem item = null;
	private StoreItems popupData = null;
	/**
	 * Set only by showWallPage; showStorePage uses a local view of the same name, so for store
	 * pages this stays null and onPause does not finish early.
	 */
	private AdWebView webView = null;
	
	ProgressDialog progressDialog = null;
	
	/**
	 * Calls WebView.onPause through reflection; any failure is ignored so onBackPressed still goes
	 * on to goBack.
	 */
	private void pauseWebView() {
		try {
			Method method = Class.forName("android.webkit.WebView").getMethod( "onPause", new Class[0]);
			method.invoke(webView, (Object[])null);
		}
		catch(Exception e) {}
	}
	
	private void closeActivity() {
		finish();
	}
	
	private void showWallPage() {
		try {
			// Items marked open_external skip the in-app view: the URL goes to the system browser
			// and the activity finishes at once.
			if (item.open_external) {
				try {
					AdUtil.openNativeBrowser(getApplicationContext(), item.ctv_url);
					overridePendingTransition(0,0);
				}
				catch(Exception e) {
					Common.log(e);
				}
				finish();
				return;
			}
			
			// A preloaded view from AdManager is taken once and the cache cleared, so it cannot be
			// handed out again; without one, a new view loads the signed URL behind a cancelable
			// progress dialog.
			AdWebView childWebView = AdManager.instance().getCachedWebView();
			AdManager.instance().setCachedWebView(null);
			
			if (childWebView == null) {
				progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
				setTitle("Loading...");
				
				childWebView = new AdWebView(this, item);
				childWebView.setListener(new WebViewCloseListener(this));
				
				String url = AdItem.updateURLParam(item.ctv_url);
				childWebView.loadUrl(url);
			}
			else
				childWebView.setListener(new WebViewReuseListener(this));
			
			// The 1dp padding of a dark layout around the web view shows as a thin border.
			RelativeLayout borderLayout = new RelativeLayout(this);
			borderLayout.addView(childWebView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			int margin = AdUtil.DP2PX(this, 1);
			borderLayout.setPadding(margin, margin, margin, margin);
			borderLayout.setBackgroundColor(0xFF303030);
			
			RelativeLayout backDim = new RelativeLayout(this);
			// Ratios at or below 0.1 keep the page full screen. Otherwise the width ratio scales
			// the shorter screen side, the height ratio the longer one, and the rest becomes equal
			// padding; e.g. 1080x1920 with 0.8 and 0.7 gives an 864x1344 page with 108 px padding
			// at the sides and 288 px at top and bottom.
			if (item.wall_width_ratio > 0.1 && item.wall_height_ratio > 0.1) {
				WindowManager winMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				int minSize = Math.min(winMgr.getDefaultDisplay().getWidth(), winMgr.getDefaultDisplay().getHeight());
				int maxSize = Math.max(winMgr.getDefaultDisplay().getWidth(), winMgr.getDefaultDisplay().getHeight());
				
				int modifiedWidth = (int)(minSize * item.wall_width_ratio);
				int horizontal = (minSize - modifiedWidth) / 2;
				
				int modifiedHeight = (int)(maxSize * item.wall_height_ratio);
				int vertical = (maxSize - modifiedHeight) / 2;
				
				backDim.setPadding(horizontal, vertical, horizontal, vertical);
			}
			backDim.addView(borderLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			
			setContentView(backDim);
			// Assigned only after the layout is set, so back handling and onDestroy cleanup act on
			// the view actually shown.
			webView = childWebView;
			
			// The window fills the screen with a translucent dark background, which shows through
			// the padding set above.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(lp);
			getWindow().setBackgroundDrawable(new ColorDrawable(0xA0000000));
		}
		catch(Exception e) {
			Common.log(e);
		}
	}
	
	/**
	 * Called by AdNotiCenter for NOTI_DESTROY_STORE_POPUP; it is registered by method name in
	 * showStorePage, so renaming it needs that string changed too.
	 */
	@NotificationHandler
	public void notiDestroyStorePopup(Object param) {
		finish();
	}
	
	@SuppressLint("HandlerLeak")
	private void showStorePage() {
		try {
			ItemAdWebView webView = new ItemAdWebView(this, popupData);
			
			WallButtonItem closeButtonItem = new WallButtonItem("닫 기", new StoreButtonListener(this));
			ArrayList<WallButtonItem> buttonItems = new ArrayList<WallButtonItem>();
			buttonItems.add(closeButtonItem);
			
			View storeDialogView = StoreDialog.createView(this, webView, buttonItems, new StoreWebListener(this));
			setContentView(storeDialogView);
			// Removed again in onDestroy, so the notification cannot reach a destroyed activity.
			AdNotiCenter.instance().addObserver("NOTI_DESTROY_STORE_POPUP", this, "notiDestroyStorePopup");
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(lp);
			getWindow().setBackgroundDrawable(new ColorDrawable(0xA0000000));
			
			try {
				String html = popupData.html;
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				if (Build.VERSION.SDK_INT >= 9) {
					html.replaceAll("%", "&#37;");
				}
				webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
			catch(Exception e) {
				Common.log(e);
			}
		}
		catch(Exception e) {
			Common.log(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void processPush() {
		Intent intent = null;
		
		try {
			// The click is recorded before anything else; a tracker failure is swallowed so that
			// navigation still happens.
			AdDatabase tracker = AdManager.instance().getTracker();
			tracker.markClicked(item.cid);
		}
		catch(Exception e) {
		}
		
		try {
			Common.debug_log("processPush: " + item.cid + ", URL: " + item.click_url);
			
			// A market URL takes priority: the signed click URL is reported by a background
			// request and the market link opens in the browser.
			if (item != null && item.market_url != null && item.market_url.length() > 0) {
				final String click_url_with_sig = AdItem.updateURLParam(item.click_url);
				AdHttpRequest clickRequest = new AdHttpRequest("click_url", click_url_with_sig, null, null, null);
				clickRequest.start();
				
				try {
					AdUtil.openNativeBrowser(getApplicationContext(), item.market_url);
					overridePendingTransition(0,0);
				}
				catch(Exception e) {
					Common.log(e);
				}
			}
			else {
				// The activity named by act_nm is loaded by reflection and started only if the
				// manifest declares it and it is enabled; a missing class or manifest entry logs a
				// warning and leaves intent null, so nothing starts.
				if (item.act_nm != null && item.act_nm.length() > 0) {
					try {
						// launch the target activity only when it is declared and enabled
						if (getApplicationContext().getPackageManager().getActivityInfo(new ComponentName(getApplicationContext(), Class.forName(item.act_nm)), PackageManager.GET_META_DATA).enabled) {
							intent = new Intent(getApplicationContext(), Class.forName(item.act_nm));
							
							if (item.act_param != null) {
								// Each map in act_param supplies a string "key" and "val" pair
								// that is copied as an intent extra.
								for(Map cur_param: (ArrayList<Map>)item.act_param)
									intent.putExtra((String)cur_param.get("key"), (String)cur_param.get("val"));
							}
							intent.putExtra("__sender__", Common.descSDK());
							
							// A negative result from parseFlags is replaced by
							// FLAG_ACTIVITY_SINGLE_TOP.
							int act_flags = AdManager.instance().getTracker().parseFlags(item.act_flags);
							if (act_flags < 0)
								act_flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
							intent.setFlags(act_flags);
							
							// The click is reported only once a launch intent has been built, not
							// for a disabled activity.
							final String click_url_with_sig = AdItem.updateURLParam(item.click_url);
							AdHttpRequest clickRequest = new AdHttpRequest("click_url", click_url_with_sig, null, null, null);
							clickRequest.start();
							
							Common.debug_log(intent.toString());
						}
						else
							intent = null;
						
					} catch (ClassNotFoundException e) {
						Common.logw("'" + item.act_nm + "' class not found !!");
					} catch (PackageManager.NameNotFoundException e) {
						Common.logw("'" + item.act_nm + "' class not found !! - Please check AndroidManifest.xml");
					} catch(Exception e) {
						Common.log(e);
					}
				}
				else {
					// With neither a market URL nor an activity name, the click URL itself opens
					// in the browser.
					AdUtil.openNativeBrowser(getApplicationContext(), item.click_url);
					intent = null;
				}
				
				if (intent != null) startActivity(intent);
				overridePendingTransition(0,0);
			}
		}
		catch(Exception e) {
			Common.log(e);
		}
		
		// Reached after every branch, exceptions included, because a push has no screen of its own
		// to keep open.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back first walks the web view's history, pausing the view before each step; only when
		// there is no history left does the activity close.
		if (webView != null && webView.canGoBack()) {
			pauseWebView();
			webView.goBack();
		}
		else
			super.onBackPressed();
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before content is set; a failure here is ignored
			// so that setup continues.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		}
		catch(Exception e) {
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Each extra is read in its own try, so a missing bundle leaves actionType empty and item
		// null without stopping the other reads.
		try {
			actionType = getIntent().getExtras().getString("type");
		}
		catch(Exception e) {
		}
		
		try {
			item = (AdItem)getIntent().getSerializableExtra("item");
		}
		catch(Exception e) {
		}

		try {
			// Popup data comes from AdManager, not the intent. The store page needs it, and
			// onDestroy uses its task key.
			popupData = AdManager.instance().getPopupData();
		}
		catch(Exception e) {
		}

		
		if (actionType.equalsIgnoreCase("optin"))
			closeActivity();
		else if (actionType.equalsIgnoreCase("wall"))
			showWallPage();
		else if (actionType.equalsIgnoreCase("push"))
			processPush();
		else if (actionType.equalsIgnoreCase("store"))
			showStorePage();
		else {
			finish();
			return;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.e("onDestroy", "onDestroy");
		
		AdNotiCenter.instance().removeObserver(this);
		
		try {
			if (progressDialog != null) progressDialog.dismiss();
			// The web view is stopped, detached, stripped of its clients and destroyed, and the
			// field is then cleared so later callbacks see null.
			if (webView != null) {
				webView.stopLoading();
				webView.clearHistory();
				try {
					((ViewGroup)webView.getParent()).removeAllViews();
				}
				catch(Exception e) {
					
				}
				webView.setWebViewClient(null);
				webView.setWebChromeClient(null);
				webView.destroy();
				webView = null;
			}
		}
		catch(Exception e) {
			Common.log(e);
		}
		
		// pop task queue
		try {
			// Each closed ad frees its AdTaskQueue slot: the popup's task key, and the item's task
			// key when its command is queueable.
			if (popupData != null)
				AdTaskQueue.instance().popTask(popupData.taskKey);
			
			if (item != null && item.isQueueableCmd())
				AdTaskQueue.instance().popTask(item.task_key);
		}
		catch(Exception e) {
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		try {
	        // A wall page does not survive being paused: the activity finishes instead of staying
	        // resumable.
	        if (webView != null) {
	        	finish();
	        }
        }
        catch(Exception e) {
	    	Common.log(e);
        }
	}
}
