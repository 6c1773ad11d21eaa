/*
 * Bridges JavaScript in an ad web view to native actions. Page scripts call the annotated methods,
 * which record click tracking, open store or browser links, fire click URLs, or post task objects
 * to one of two Handlers. The handlers make that work run on the thread that built this object
 * rather than on the JavaScript bridge thread. notifyScriptCommand passes commands back to the web
 * view's listener.
 */
package com.velbevan.ezadsystem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.velbevan.ezadsystem.util.AdHttpRequest;
import com.velbevan.ezadsystem.util.AdUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;

public final class AdJavaScriptInterface {
	/**
	 * Both handlers bind to the Looper of the constructing thread, so this object must be created
	 * on a thread that has one, normally the UI thread.
	 */
	final Handler actionHandler = new Handler();
	final Handler uiHandler = new Handler();

	Context context;
	/**
	 * Held weakly so the bridge does not keep the web view alive.
	 */
	private WeakReference<AdWebView> webViewRef;

	public AdJavaScriptInterface(Context context, AdWebView webView) {
		this.context = context;
		webViewRef = new WeakReference(webView);
	}

	@JavascriptInterface
	public void clickItem(final String url, final String clickUrl, final String pid, String target) {
		// A fresh session id links the tracking record to the click that follows.
		final String sid = UUID.randomUUID().toString();

		reserveTracking(sid, pid, target);
		clickStoreItem(sid, url, clickUrl);
	}

	@JavascriptInterface
	public void clickAd(String sid, String url, String eventUrl, String pid, String ctvUrl, String clickUrl, String target, String target2) {
		this.actionHandler.post(new AdClickTask(this, pid, target, target2, eventUrl, clickUrl, sid, ctvUrl, url));
	}

	@JavascriptInterface
	public void reserveTracking(String sid, String pid, String target) {
		try {
			AdManager.getInstance().getTrackingStore().saveItem(sid, pid, target);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void clickStoreItemWithPid(final String sid, final String url, final String clickUrl,
			String pid, String target) {

		reserveTracking(sid, pid, target);
		clickStoreItem(sid, url, clickUrl);
	}

	@JavascriptInterface
	public void clickStoreItem(String sid, String url, String clickUrl) {
		try {
			AdManager.getInstance().getTrackingStore().markClicked(sid);
			Common.logi("updateDate sid: " + sid);
		} catch (Exception e) {
		}

		try {
			Uri uri = Uri.parse(url);

			if (uri.getScheme().equalsIgnoreCase("market")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else
				AdUtil.openNativeBrowser(context, AdItem.updateURLParam(url));
		} catch (Exception e) {
		}

		try {
			new AdHttpRequest("click_url", AdItem.updateURLParam(clickUrl), null, null, null)
					.start();
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void callHandler(String function) {
		this.uiHandler.post(new DelayedUrlCall(this, function));
	}

	@JavascriptInterface
	public void showNative() {
		this.uiHandler.post(new DelayedShowNative(this));
	}

	@JavascriptInterface
	public void showWall() {
		this.uiHandler.post(new DelayedShowWall(this));
	}

	@JavascriptInterface
	public void cancelWall() {
		this.uiHandler.post(new DelayedCancelWall(this));
	}

	@JavascriptInterface
	public void showDialog() {
		this.uiHandler.post(new DelayedShowDialog(this));
	}

	@JavascriptInterface
	public void cancelDialog() {
		this.uiHandler.post(new DelayedCancelDialog(this));
	}

	@JavascriptInterface
	public void showBubble() {
		this.uiHandler.post(new DelayedShowBubble(this));
	}

	@JavascriptInterface
	public void cancelBubble() {
		this.uiHandler.post(new DelayedCancelBubble(this));
	}

	@JavascriptInterface
	public String getDeviceId() {
		try {
			return AdUtil.getDeviceId(context);
		} catch (Exception e) {
			Common.log(e);
		}

		return "";
	}

	@JavascriptInterface
	public boolean isInstalledApp(String pkgName) {
		return AdUtil.isInstalled(context, pkgName);
	}

	@JavascriptInterface
	public void launchApp(String url) {
		try {
			this.actionHandler.post(new LaunchAppTask(this, url));
		} catch (Exception e) {
			Common.log(e);
		}
	}

	@JavascriptInterface
	public void openBrowser(final String url) {
		try {
			this.actionHandler.post(new NativeBrowserOpener(this, url));
		} catch (Exception e) {
			Common.log(e);
		}
	}

	@JavascriptInterface
	public void openStore(String url) {
		try {
			this.actionHandler.post(new MarketOpener(this, url));
		} catch (Exception e) {
			Common.log(e);
		}
	}
	
	@JavascriptInterface
	public void launchApp(String url, String pid, String target) {
		this.actionHandler.post(new AdExposeTask(this, pid, target, url));
	}
	
	/**
	 * Fails silently when the web view has been collected or has no listener.
	 */
	final void notifyScriptCommand(String cmd, Map param) {
		try {
			webViewRef.get().getListener().onScriptCommand(webViewRef.get(), cmd, param);
		} catch (Exception e) {
			
		}
	}
}
