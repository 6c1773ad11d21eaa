package com.velbevan.ezadsystem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevan.ezadsystem.util.AdUtil;

import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class AdWebView extends WebView {

	/**
	 * What the page's host (bubble, dialog, wall, list row, ...) hears of it.
	 */
	public interface AdWebViewListener {
		void closeApp();
		void onDismiss(WebView view);
		void hide(WebView view);
		void onPageStarted(WebView view, String url, Bitmap favicon);
		void onPageFinished(WebView view, String url);
		boolean shouldOverrideUrlLoading(WebView view, String url);
		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
		void onScriptCommand(WebView view, String cmd, Map param);
	}

	AdWebViewListener listener = null;
	/**
	 * Set only through markLoaded, which the client calls on a load error, and read by isLoaded.
	 */
	boolean loaded = false;
	static final int BUFFER_SIZE = 4096;
	static final int CACHE_SIZE = 4096;

	@SuppressWarnings("deprecation")
	@SuppressLint({"NewApi", "ClickableViewAccessibility"})
	private void configureSettings() {
		// A page's window.open, allowed by the multiple-window settings below, gets a new
		// AdWebViewPopup bound to the request's transport and shown in a PopupDialog. Sending
		// resultMsg completes the request; any exception returns false, so no window is created.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, final boolean isDialog, boolean isUserGesture, final Message resultMsg) {
				try {
					WebViewTransport transport = (WebViewTransport)resultMsg.obj;
					AdWebViewPopup adWebViewPopup = new AdWebViewPopup(getContext());
					adWebViewPopup.setWebViewTransport(transport);
					PopupDialog dialog = new PopupDialog(getContext());
	
					dialog.addView(adWebViewPopup, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

					dialog.setTitle(" ");
					dialog.show();
	
					resultMsg.sendToTarget();
	
					return true;
				} catch(Exception e) {
					return false;
				}
			}
		});

		setWebViewClient(new WebViewClient() {
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// For open_external ads every navigation, whatever its URL, opens the ad's
					// ctv_url in the browser instead and is cancelled here.
					if(AdWebView.this.adItem != null && AdWebView.this.adItem.open_external) {
						AdUtil.openNativeBrowser(getContext(), adItem.ctv_url);
						return true;
					}

					if(url != null && url.startsWith("ezadsystem://")) {
						handleClose(view);

						return true;
					}

					if(listener != null && listener.shouldOverrideUrlLoading(view, url)) {
						return true;
					}
				}catch(Exception e) {
					Common.log(e);
				}

				// Reached when nothing claimed the URL, including after a caught exception. The
				// click is recorded, and returning false lets the WebView load the URL itself.
				updateDate(url);

				return false;
			}

			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(listener != null) {
					listener.onPageStarted(view, url, favicon);
				}
			}

			public void onPageFinished(WebView view, String url) {
				try {
					super.onPageFinished(view, url);

					if(listener != null) {
						listener.onPageFinished(view, url);
					}
				}catch(Exception e) {
					Common.log(e);
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A scheme WebView cannot load is offered to the system as an ACTION_VIEW intent,
				// but only when the context is an Activity; a failed start is ignored.
				if(errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME && getContext() instanceof Activity) {
					try {
						((Activity)getContext()).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl)));
					} catch(Exception e) {
					}
				}

				// a failed page is never shown
				markLoaded();
				if(listener != null) {
					listener.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
		});
		// Consuming ACTION_MOVE keeps drags from reaching the WebView, so the page cannot be
		// scrolled by touch; taps and other actions pass through.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		addJavascriptInterface(new AdJavaScriptInterface(getContext(), this), "ezadsystem");
		addJavascriptInterface(new AndroidJavaScriptInterface(this), "android");
		
		if (Build.VERSION.SDK_INT >= 5) settings.setDatabaseEnabled(false);
		if (Build.VERSION.SDK_INT >= 7) settings.setDomStorageEnabled(true);
		settings.setSavePassword(false);
		settings.setUseWideViewPort(false);
		settings.setSupportMultipleWindows(true);
		settings.setSupportZoom(false);
		if (Build.VERSION.SDK_INT >= 9) setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		if (Build.VERSION.SDK_INT >= 8) settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
	}
	
	/**
	 * Bubble ads, matched case-insensitively by adtype, are hidden at once and dismissed 1000 ms
	 * later on the handler. A failing hide is ignored so the dismiss is still scheduled. Every
	 * other type is dismissed right away.
	 */
	void handleClose(final WebView view) {
		// Bubble ads are hidden first and dismissed after a short delay
		if(adItem != null && adItem.adtype != null && adItem.adtype.equalsIgnoreCase("bubble")) {
			try {
				listener.hide(view);
			} catch(Exception e) {}
			handler.postDelayed(new Runnable() {
				public void run() {
					listener.onDismiss(view);
				}
			}, 1000);
		} else {
			listener.onDismiss(view);
		}
	}

	boolean isLoaded() {
		return loaded;
	}

	void markLoaded() {
		this.loaded = true;
	}

	AdItem adItem = null;
	/**
	 * Created with the view, so it posts to the thread that built it; handleClose and the bridge
	 * rely on it.
	 */
	Handler handler = new Handler();

	public AdWebView(Context context) {
		super(context);

		configureSettings();
	}

	public AdWebView(Context context, AdItem adItem) {
		super(context);

		this.adItem = adItem;

		configureSettings();
	}

	boolean exposed = false;
	/**
	 * Runs the page's ezadExposure() once per view; later calls do nothing.
	 */
	public void exposure() {
		if(!exposed) {
			exposed = true;
			loadUrl("javascript:ezadExposure();");
		}
	}

	public AdWebViewListener getListener() {
		return listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

		requestLayout();
	}

	public void setAdItem(AdItem adItem) {
		this.adItem = adItem;
	}

	public void setListener(AdWebViewListener listener) {
		this.listener = listener;
	}

	/**
	 * With an adItem, the click is marked by its cid in the tracker. Without one, the sid query
	 * parameter of the clicked URL is marked in the tracking store, so a URL with sid=7 marks 7.
	 * Any failure is dropped.
	 */
	protected void updateDate(String url) {
		try {
			if(adItem != null) {
				AdManager.getInstance().getTracker().markClicked(adItem.cid);
				Common.logi("updateDate cid: "+adItem.cid);
			} else {
				Uri uri = Uri.parse(url);
				String sid = uri.getQueryParameter("sid");
				AdManager.getInstance().getTrackingStore().markClicked(sid);
				Common.logi("updateDate sid: "+sid);
			}
		}catch(Exception e){
		}
	}

	/**
	 * Bridge methods are called off the UI thread, so both methods post handleClose to the view's
	 * handler and close only when a listener is set.
	 */
	public static class AndroidJavaScriptInterface
	{
		final AdWebView webView;
		
		public AndroidJavaScriptInterface(AdWebView webView)
		{
			this.webView = webView;
		}

	    @JavascriptInterface
		public void closeApp()
		{
			try {
				webView.handler.post(new Runnable() {
					@Override
					public void run() {
						if(webView.listener != null) {
							webView.handleClose(webView);
						}
					}
				});
			} catch(Exception e) {}
		}
	    @JavascriptInterface
		public void closeWindow()
		{
			try {
				webView.handler.post(new Runnable() {
					@Override
					public void run() {
						if(webView.listener != null) {
							webView.handleClose(webView);
						}
					}
				});
			} catch(Exception e) {}
		}
	}
}
