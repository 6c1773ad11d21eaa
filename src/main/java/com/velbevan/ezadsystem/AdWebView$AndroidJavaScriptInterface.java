package com.velbevan.ezadsystem;

import android.webkit.JavascriptInterface;

public class AdWebView$AndroidJavaScriptInterface
{
	final AdWebView webView;
	
	public AdWebView$AndroidJavaScriptInterface(AdWebView webView)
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
