/*
 * Shows an ad's page in a dimmed full-screen dialog, or hands it to the device browser. The
 * constructor runs setupContent once. For open_external ads it opens ctv_url externally and the
 * dialog dismisses itself. Other ads get an AdWebView, either the one passed in or a new one
 * loading the ad URL, framed by a thin border and inset to the fraction of the screen set by the
 * wall ratios. The page's close signals reach dismiss() through the listener it installs.
 */
package com.velbevan.ezadsystem;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.velbevan.ezadsystem.util.AdUtil;

import java.util.Map;

public class AdWallDialog extends Dialog {
	AdItem adItem;
	AdWebView webView;

	public AdWallDialog(Context context, AdItem adItem, AdWebView webView) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.adItem = adItem;
		this.webView = webView;

		setupContent();
	}
	
	private void setupContent() {
		try {
			if(adItem.open_external) {
				try {
					AdUtil.openNativeBrowser(getContext(), adItem.ctv_url);
				}catch(Exception e) {
					Common.log(e);
				}
				dismiss();
			} else {
				AdWebView adWebView = webView;
				
				Context context = getContext();
				
				// A passed-in view keeps whatever page it already holds and only gets a new
				// listener, so nothing is loaded for it here.
				if(adWebView == null) {
					setTitle("Loading...");
					adWebView = new AdWebView(context, adItem);
					// Only onDismiss and closeApp act, and both close this dialog. Returning false
					// from shouldOverrideUrlLoading leaves each navigation to AdWebView's own
					// handling, which records the click and lets the page load.
					adWebView.setListener(new AdWebView.AdWebViewListener() {
						@Override
						public void onPageStarted(WebView webView, String url, Bitmap favicon) {
						}
						
						@Override
						public boolean shouldOverrideUrlLoading(WebView webView, String url) {
							return false;
						}
						
						@Override
						public void onReceivedError(WebView webView, int errorCode, String description, String url) {
						}
						
						@Override
						public void onScriptCommand(WebView webView, String cmd, Map param) {
						}
						
						@Override
						public void onDismiss(WebView webView) {
							AdWallDialog.this.dismiss();
						}
						
						@Override
						public void closeApp() {
							AdWallDialog.this.dismiss();
						}
						
						@Override
						public void hide(WebView webView) {
						}
						
						@Override
						public void onPageFinished(WebView webView, String url) {
						}
					});
					adWebView.loadUrl(AdItem.updateURLParam(adItem.ctv_url));
				} else {
					adWebView.setListener(new AdWebView.AdWebViewListener() {
						@Override
						public void onPageStarted(WebView webView, String url, Bitmap favicon) {
						}
						
						@Override
						public boolean shouldOverrideUrlLoading(WebView webView, String url) {
							return false;
						}
						
						@Override
						public void onReceivedError(WebView webView, int errorCode, String description, String url) {
						}
						
						@Override
						public void onScriptCommand(WebView webView, String cmd, Map param) {
						}
						
						@Override
						public void onDismiss(WebView webView) {
							AdWallDialog.this.dismiss();
						}
						
						@Override
						public void closeApp() {
							AdWallDialog.this.dismiss();
						}
						
						@Override
						public void hide(WebView webView) {
						}
						
						@Override
						public void onPageFinished(WebView webView, String url) {
						}
					});
				}

				RelativeLayout contentLayout = new RelativeLayout(context);
				contentLayout.addView(adWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// The 1dp padding lets the opaque dark gray background show as a border around the
				// page.
				int padding = AdUtil.DP2PX(getContext(), 1);
				contentLayout.setPadding(padding, padding, padding, padding);
				contentLayout.setBackgroundColor(0xFF303030);
				
				RelativeLayout layout = new RelativeLayout(context);
				// Both ratios must exceed 0.1 for the inset; otherwise the frame fills the screen.
				// With a 1080x1920 display and ratios 0.8 and 0.9, cw is 864 and ch is 1728, so
				// the padding is 108 px left and right and 96 px top and bottom.
				if(adItem.wall_width_ratio > 0.1 && adItem.wall_height_ratio > 0.1) {
					WindowManager wm = (WindowManager) AdWallDialog.this.getContext().getSystemService(Context.WINDOW_SERVICE);
					int sw = wm.getDefaultDisplay().getWidth();
					int cw = (int) ((sw * adItem.wall_width_ratio));
					int ec = sw - cw;
					
					int sh = wm.getDefaultDisplay().getHeight();
					int ch = (int) ((sh * adItem.wall_height_ratio));
					int eh = sh - ch;

					layout.setPadding(ec/2, eh/2, ec/2, eh/2);
				}
				layout.addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				setContentView(layout);
				
				// From here on the field refers to the view on screen, whether it was passed in or
				// created above.
				webView = adWebView;

				// The window is stretched to the whole display, so the inset layout, not the
				// window size, decides where the page sits. The 0xA0 alpha background dims the
				// screen behind it.
				LayoutParams params = getWindow().getAttributes();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				getWindow().setAttributes(params);
				getWindow().setBackgroundDrawable(new ColorDrawable(0xA0000000));
				setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
					}
				});

			} 
		} catch(Exception e){
			Common.log(e);
		}
	}

	@Override
	public void show() {
		super.show();
	}

}
