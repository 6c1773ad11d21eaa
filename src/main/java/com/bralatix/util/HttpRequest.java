/*
 * Performs one HTTP request per instance and hands the result back on the thread that created it.
 * The constructor prepares a blocking client with timeout, user agent, locale header, a persistent
 * cookie store, and any WebView cookies for the URL's host. start() runs run() on a shared pool,
 * where the client executes the request synchronously. Its callbacks wrap each outcome in
 * ResultData and send it to _handler. The handler copies the cookies into the WebView cookie
 * manager on success and then calls the delegate.
 */
package com.bralatix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public final class HttpRequest {
	/**
	 * Shared by all requests: at most 10 run at once and the rest wait in the pool's queue.
	 */
	private static final ExecutorService _threadPool = Executors.newFixedThreadPool(10);

	String _identifier = null;
	Object _userInfo = null;
	String _url = null;
	RequestParams _params = null;
	
    /**
     * Held weakly so a pending request does not keep the Context alive; get() can return null once
     * it is collected.
     */
    WeakReference<Context> _context;
    HttpRequestDelegate _delegate = null;
    
	Handler _handler;
	
	SyncHttpClient _client;
	PersistentCookieStore _cookieStore;
	
	public interface HttpRequestDelegate
	{
		void onResult(HttpRequest request, int statusCode, String text, Throwable ex);
		void onProgress(int bytesWritten, int totalSize);
	}
	
	@SuppressLint("HandlerLeak")
	public HttpRequest(Context context, String identifier, String url, RequestParams params, HttpRequestDelegate delegate, Object userInfo) {
		try
		{
			_context = new WeakReference<Context>(context);
			_identifier = identifier;
			_url = url;
			_params = params;
			_delegate = delegate;
			_userInfo = userInfo;
			
			// Bound to the constructing thread's Looper, so the constructor must run on such a
			// thread, and onResult and onProgress are delivered there.
			_handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try
					{
						ResultData data = (ResultData)msg.obj;
						
						// Cookies are pushed to the WebView only when the request had no error.
						if (data.error == null) {
							try	{
								HttpRequest.setCookies(_context.get(), _cookieStore);
							} catch (Exception ex) {}
						}
						
						if (_delegate != null)
							_delegate.onResult(HttpRequest.this, data.statusCode, data.text, data.error);
					}
					catch(Exception ex) {}
				}				
			};
			
			_client = new SyncHttpClient();
			_client.setTimeout(10 * 1000);

			String version = "";
			try
			{
				PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = i.versionName;
			} catch (PackageManager.NameNotFoundException e) {}
			// Example: "com.app/1.0 android/19"; if the package lookup fails the version part is
			// empty.
			String userAgent = context.getPackageName() + "/" + version + " " + "android" + "/" + Build.VERSION.SDK_INT;
			_client.addHeader("User-Agent", userAgent);
			
			try
			{
				_client.addHeader("Locale", Util.getSystemLocale(context).toString());
			} catch (Exception ex)	{}			
			
			_cookieStore = new PersistentCookieStore(_context.get());
			_client.setCookieStore(_cookieStore);			
			
			// reuse the WebView cookies for this host
			URL u = new URL(url);
			String domain = u.getHost();
			CookieManager cm = CookieManager.getInstance();
			String cookie = cm.getCookie(domain);
			if (cookie != null && cookie.length() > 0) {
				// Removing first keeps a single Cookie header if the constructor's setup ever adds
				// one earlier.
				_client.removeHeader("Cookie");
				_client.addHeader("Cookie", cookie);
			}
		}
		catch(Exception ex) {}
	}
	
	/**
	 * Carries one outcome from the pool thread to the handler; error is null on success.
	 */
	class ResultData {
		public int statusCode = 0;
		public String text = "";
		public Throwable error = null;
		
		public ResultData(int statusCode, String text, Throwable error) {
			this.statusCode = statusCode;
			this.text = text;
			this.error = error;
		}
	} 
	
	public static void setCookies(final Context context, final CookieStore cookies)
	{
		try
		{
			// Nothing is done without a context or with an empty store.
			if (context == null || cookies == null || cookies.getCookies().size() <= 0)
				return;
			
			CookieSyncManager.createInstance(context);
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.setAcceptCookie(true);
	        
			for (Cookie cookie : cookies.getCookies()) {
		        // Only name=value is written under each cookie's domain; path and expiry are not
		        // passed on.
		        cookieManager.setCookie(cookie.getDomain(), cookie.getName() + "=" + cookie.getValue());
			}
			
	        // Flushes the written cookies to the WebView's persistent storage.
	        CookieSyncManager.getInstance().sync();
		} catch (Exception ex)
		{
			
		}
	}
	
	public void run() {
		try
    	{
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
	
				@Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try
					{
						Log.d("HttpRequest", "onSuccess");
				        if (_handler != null) {
				        	String text = "";
							// A null or undecodable body leaves text as the empty string.
							try { text = new String(responseBody, "UTF-8"); } catch (Exception e) {}
				        	Message msg = new Message();
				        	msg.obj = new ResultData(statusCode, text, null);
				        	_handler.sendMessage(msg);
				        }
					}
					catch(Exception ex) {}
				}
				
			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					try
					{
						Log.d("HttpRequest", "onFailure");
						if (_handler != null) {
				        	String text = "";
							try { text = new String(responseBody, "UTF-8"); } catch (Exception e) {}
				        	Message msg = new Message();
							msg.obj = new ResultData(statusCode, text, error);
							_handler.sendMessage(msg);
				        }
					}
					catch(Exception ex) {}
			    }
			    
			    @Override
		        public void onProgress(final int bytesWritten, final int totalSize) {
			    	if (_handler != null)
			    		_handler.post(new Runnable() {
							@Override
							public void run() {
								if (_delegate != null)
									_delegate.onProgress(bytesWritten, totalSize);
							}
			    		});
		        }
			    
			    @Override
			    public void onFinish() {
			    	Log.d("HttpRequest", "onFinish");
				}
			};
	
			// Non-null params select a POST; otherwise a GET with no parameters. The sync client
			// calls the handler's callbacks before returning.
			if (_params != null)
				_client.post(_context.get(), _url, _params, handler);
			else
				_client.get(_context.get(), _url, null, handler);    		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		Log.d("HttpRequest", "Thread end !!");
	}
	
	/**
	 * Each call queues another run of the same request, so calling it twice sends the request
	 * twice.
	 */
	public synchronized void start() {
		_threadPool.execute(new Runnable() {
			@Override
			public void run() {
				HttpRequest.this.run();
			}
		});
	}
	
}
