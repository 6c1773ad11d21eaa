/*
 * Shows an interstitial ad page in a LinearLayout that holds one WebView, sized to a width:height
 * ratio. Each constructor works out the box, turns on JavaScript in the WebView and installs a
 * bridge named gotoAds that the page calls. Bridge calls are posted to the bridge's own Handler
 * and then forwarded as EConst messages to the Handler given to setHandler. The page gets its size
 * when it calls onReady, reports loadingEnd to the AdlibManager, and is told it is on screen
 * through notifyShown. clearWebView, run by close and on detach, removes and destroys the WebView.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdlibPreInterstitialView extends LinearLayout {
	/**
	 * The view's children hold the WebView strongly; clearWebView nulls this reference, so later
	 * callers check it for null first.
	 */
	private WeakReference<NonLeakingWebView> webView = null;
	private Handler handler;
	/**
	 * Set by loadingEnd and notifyShown, and reset by close.
	 */
	boolean loaded = false;
	boolean shown = false;
	
	private String url;
	private int width = 0;
	private int height = 0;
	/**
	 * Upper bound in dp on the height derived from the ratio in the sized constructor.
	 */
	private int maxHeight = 0;

	private AdlibManager manager = null;

	public AdlibPreInterstitialView(Context context)
	{
		super(context);
	}	
	
	/**
	 * width and height are in dp; height is recomputed from the ratio and capped at the given
	 * height. For example, width 320 at 16:9 gives 180, and a given height of 150 caps it to 150.
	 */
	public AdlibPreInterstitialView(Context context, String url, int width, int height, int ratiow, int ratioh, AdlibManager manager)
	{
		super(context);
		
		this.manager = manager;
		this.url = url;
		this.width = width;
		this.height = height;
		this.maxHeight = height;

		// webView is still null here, so only removeAllViews has an effect.
		this.clearWebView();
		
		this.height = (int) (((float) this.width / (float) ratiow) * ((float) ratioh));
		
		if(this.height > this.maxHeight)
			this.height = this.maxHeight;
		
		// Layout params take pixels, so both this layout and the WebView get converted sizes.
		int realWidth = dpToPx(this.width);
		int realHeight = dpToPx(this.height);

		LayoutParams webvp = new LinearLayout.LayoutParams(realWidth, realHeight);
		this.setLayoutParams(webvp);

		webView = new WeakReference<NonLeakingWebView>(new NonLeakingWebView(context));
		
		webView.get().setBackgroundColor(Color.BLACK);
		webView.get().setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.get().setHorizontalScrollBarEnabled(false);
		webView.get().setVerticalScrollBarEnabled(false);
		webView.get().getSettings().setJavaScriptEnabled(true);	
        webView.get().setWebViewClient(new UrlLoadingWebViewClient());
        webView.get().setWebChromeClient(new NoOpWebChromeClient());
        // Exposes AndroidBridge's @JavascriptInterface methods to the page as the global object
        // gotoAds.
        webView.get().addJavascriptInterface(new AndroidBridge(), "gotoAds");
		
		webView.get().setLayoutParams(new LinearLayout.LayoutParams(realWidth, realHeight));
		webView.get().loadUrl(this.url);
		this.addView(webView.get());
		
	}

	/**
	 * Fills the display at the ratio: full width unless the derived height overflows, in which
	 * case full height with a narrower width. At 1080x1920 px, 9:16 gives 1080x1920 and 1:1 gives
	 * 1080x1080. The context must be an Activity, because it is cast to reach the display.
	 */
	public AdlibPreInterstitialView(Context context, String url, int ratiow, int ratioh, AdlibManager manager)
	{
		super(context, null);

		this.setBackgroundColor(Color.BLACK);

		this.manager = manager;
		this.url = url;

		this.clearWebView();

		this.setGravity(Gravity.CENTER);

		// compute size
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		int realWidth = display.getWidth();
		int realHeight = display.getHeight();

		int rw = realWidth;
		int rh = (int) (((float) rw / (float) ratiow) * ((float) ratioh));

		if(rh <= realHeight)
			realHeight = rh;
		else
		{
			realWidth = (int) (((float) realHeight / (float) ratioh) * ((float) ratiow));
		}

		// Kept in dp so onReady reports the same unit as the other constructor.
		this.width = pxToDp(realWidth);
		this.height = pxToDp(realHeight);

		LayoutParams webvp = new LinearLayout.LayoutParams(realWidth, realHeight);
		this.setLayoutParams(webvp);

		webView = new WeakReference<NonLeakingWebView>(new NonLeakingWebView(context));

		webView.get().setBackgroundColor(Color.BLACK);
		webView.get().setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.get().setHorizontalScrollBarEnabled(false);
		webView.get().setVerticalScrollBarEnabled(false);
		webView.get().getSettings().setJavaScriptEnabled(true);
		webView.get().setWebViewClient(new UrlLoadingWebViewClient());
		webView.get().setWebChromeClient(new NoOpWebChromeClient());
		webView.get().addJavascriptInterface(new AndroidBridge(), "gotoAds");

		webView.get().setLayoutParams(new LinearLayout.LayoutParams(realWidth, realHeight));
		webView.get().loadUrl(this.url);
		this.addView(webView.get());
	}

	public class AndroidBridge
	{

		/**
		 * Built on the thread that creates the bridge. WebView calls JavaScript interface methods
		 * on a background thread, so each method posts its work here before it touches the view or
		 * the handler.
		 */
		private final Handler postHandler = new Handler();

		/**
		 * Sends the dp size into the page through its setWidthAndHeight function, e.g.
		 * setWidthAndHeight(320,180).
		 */
		@JavascriptInterface
		public void onReady()
		{
			this.postHandler.post(new Runnable() {
				public void run() {
					try {
						if (webView.get() != null) {
							webView.get().loadUrl("javascript:setWidthAndHeight(" + width + "," + height
									+ ")");
						}
					} catch (Exception e) {
					}
				}
			});
		}

		/**
		 * Marks the ad as loaded and tells the manager.
		 */
		@JavascriptInterface
		public void loadingEnd()
		{
			this.postHandler.post(new Runnable() {
				public void run() {
					loaded = true;
					manager.onPreInterstitialLoaded();
				}
			});
		}

		/**
		 * Asks the host to close with ACT_WEB_CLOSE; this view is not cleared here.
		 */
		@JavascriptInterface
		public void close()
		{
			this.postHandler.post(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(EConst.ACT_WEB_CLOSE);
				}
			});
		}

		/**
		 * www, banner and go all send the URL as ACT_MRAID_BROWSER, so they behave the same.
		 */
		@JavascriptInterface
		public void www(final String url)
		{
			this.postHandler.post(new Runnable() {
				public void run() {
					Message msg = Message.obtain(handler, EConst.ACT_MRAID_BROWSER, url);
					handler.sendMessage(msg);
				}
			});
		}

		@JavascriptInterface
		public void banner(final String url)
		{
			this.postHandler.post(new Runnable() {
				public void run() {
					Message msg = Message.obtain(handler, EConst.ACT_MRAID_BROWSER, url);
					handler.sendMessage(msg);
				}
			});
		}
		
		@JavascriptInterface
		public void go(final String url)
		{
			this.postHandler.post(new Runnable() {
				public void run() {
					Message msg = Message.obtain(handler, EConst.ACT_MRAID_BROWSER, url);
					handler.sendMessage(msg);
				}
			});
		}
		
		/**
		 * Requests the success URL through ResultRequester when it is non-empty, then opens the
		 * failed URL. It goes to the web browser only when flag is exactly "www"; a null or other
		 * flag takes the MRAID browser path.
		 */
		@JavascriptInterface
		public void go2(final String success, final String failed, final String flag)
		{
			this.postHandler.post(new Runnable() {
				public void run() {
					
					if(success != null && !success.equals("")){
						// the result of the request is not used
						Handler resultHandler = new Handler() {
							@SuppressWarnings("unused")
							@Override
							public void handleMessage(Message msg) {
								int result = msg.what;
							}
						};
						new ResultRequester(resultHandler).request(success, null);
					}		
					if((null != flag) && (flag.equals("www"))){
						Message msg = Message.obtain(handler, EConst.ACT_WEB_BROWSER, failed);
						handler.sendMessage(msg);						
					}else{
						Message msg = Message.obtain(handler, EConst.ACT_MRAID_BROWSER, failed);
						handler.sendMessage(msg);
					}
				}
			});
		}
		
		/**
		 * Hands the URL to the host as ACT_MARKET.
		 */
		@JavascriptInterface
		public void go3(final String url)
		{
			this.postHandler.post(new Runnable() {
				public void run() {
					Message msg = Message.obtain(handler, EConst.ACT_MARKET, url);
					handler.sendMessage(msg);
				}
			});
		}
		
		/**
		 * Packs url and return into a JSONObject, storing a null rtn as an empty string, and sends
		 * it as ACT_VIDEO_PLAYER. A JSONException drops the call without a message.
		 */
		@JavascriptInterface
		public void goVideo(final String url, final String rtn)
		{
			this.postHandler.post(new Runnable() {
				public void run() {
					JSONObject obj = new JSONObject();
					
					try {
						obj.put("url", url);
						
						if(rtn == null)
							obj.put("return", "");
						else
							obj.put("return", rtn);

						Message msg = Message.obtain(handler, EConst.ACT_VIDEO_PLAYER, obj);
						handler.sendMessage(msg);
					} catch (JSONException e) {
					}
				}
			});
		}
	}

	final class NoOpWebChromeClient extends WebChromeClient
	{
	}

    final class UrlLoadingWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Only the ad's own site stays in this view, which holds the bridge; another site
            // opens outside it, as the bridge's www() does.
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AdlibPreInterstitialView.this.url).getHost()))
                view.loadUrl(url);
            else if (handler != null)
                handler.sendMessage(Message.obtain(handler, EConst.ACT_MRAID_BROWSER, url));
            // Returning true stops WebView from navigating on its own; a foreign URL with no
            // handler set goes nowhere.
            return true;
        }
    }
    
    /**
     * Repeated calls find webView null and only run removeAllViews.
     */
    protected final void clearWebView() 
	{
		if (webView != null && webView.get() != null) 
		{
			this.removeView(webView.get());
			// Destroyed only after removeView, since a WebView should be out of the view tree
			// before destroy.
			webView.get().destroy();
			webView.clear();
			webView = null;
		}

        this.removeAllViews();
	}     

	/**
	 * Tears the ad down when its screen closes.
	 */
	public void close(boolean clear, boolean animate)
	{
		// Both flags go false before the WebView is destroyed.
		loaded = false;
		shown = false;
		this.clearWebView();
	}

	/**
	 * Bridge methods and foreign links send to this handler, so it needs to be set before the page
	 * calls them.
	 */
	public void setHandler(Handler handler) 
	{
		this.handler = handler;
	}

	/**
	 * 320 dp at density 2.0 gives 640 px; any fraction is truncated.
	 */
	private int dpToPx(int dimension) 
	{
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dimension, this.getResources()
						.getDisplayMetrics());
	}

	/**
	 * Truncates: 1081 px at density 3.0 gives 360 dp.
	 */
	private int pxToDp(int px) 
	{
		float scale = this.getResources().getDisplayMetrics().density;
		return (int) (px / scale);
	}

	/**
	 * Calls the page's shown() function; if the WebView is already cleared, only the flag changes.
	 */
	public final void notifyShown()
	{
		shown = true;
		
		if (webView != null && webView.get() != null) {
			webView.get().loadUrl("javascript:shown()");
		}		
	}
	
	/**
	 * Destroys the WebView when the view leaves the window, before the superclass handles the
	 * detach.
	 */
	@Override
	protected void onDetachedFromWindow() 
	{
		this.clearWebView();
		super.onDetachedFromWindow();
	}

}
