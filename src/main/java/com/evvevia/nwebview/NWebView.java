/*
 * A WebView subclass that sets up the page settings, exposes two JavaScript bridges, sends custom
 * URL schemes to native intents, and shows page dialogs and fullscreen video through the host
 * Activity. Bridge calls are reposted to _handler and then checked with isHomePage against
 * _homeHost, which loadUrl(String) takes from the last http(s) URL it is given. A photo request
 * starts ChooseImageActivity, and its result comes back through the NotificationCenter event
 * "NOTI_RESULT_PHOTO" into notiResultPhoto, which calls the JS function named in _callBackHandler.
 * A Kakao login stores _kakaoCallBackHandler and answers through callKakaoResult. onPageFinished
 * saves the current URL, which loadUrl reloads once when saved photo data exists.
 */
package com.evvevia.nwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.exception.KakaoException;
import com.evvevia.nwebview.photopicker.ChooseImageActivity;
import com.evvevia.nwebview.photopicker.PageUtil;
import com.bralatix.util.NotificationCenter;
import com.bralatix.util.SettingUtil;
import com.bralatix.util.Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class NWebView extends WebView
{
	/**
	 * Optional host callbacks; every call site checks _delegate for null first.
	 */
	public interface BrowserDelegate
	{
		void onProgressChanged(WebView view, int newProgress);
		/**
		 * Asked only for URLs that none of the built-in schemes in shouldOverrideUrlLoading
		 * matched; returning true consumes the navigation.
		 */
		boolean beforeNavigate(WebView view, String targetUrl);
		void onLoadBegin(WebView webView, String url);
		void onLoadEnd(WebView view, String url);
		void onCloseWindow(WebView view);
		/**
		 * Returning true skips the default WebChromeClient beforeunload handling.
		 */
		boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);
	}

	BrowserDelegate _delegate = null;
	/**
	 * Weak so the view does not keep its Activity alive; stays null when the constructing Context
	 * is not an Activity, because the failed cast is swallowed.
	 */
	WeakReference<Activity> _activity;

	public NWebView(Context context)
	{
		super(context);
		// init runs before _activity is assigned, so nothing in init may read _activity.
		init(null);

		try
		{
			_activity = new WeakReference<>((Activity)context);
		}
		catch(Exception ignore){}
	}

	public void setDelegate(BrowserDelegate d)
	{
		_delegate = d;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void init(AttributeSet attrs)
	{
		// Starts the page at 100 percent scale.
		setInitialScale(100);
		setVerticalScrollBarEnabled(false);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDatabaseEnabled(false);
		settings.setSavePassword(false);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);

		// setDisplayZoomControls exists only from API 11, so older devices skip it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			settings.setDisplayZoomControls(false);
		}

		try
		{
			// Remote content debugging is switched on only when the installed app carries the
			// debuggable flag; any lookup failure leaves it off.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), 0);
				if ((ai.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0)
				{
					WebView.setWebContentsDebuggingEnabled(true);
				}
			}
		}
		catch (Exception ignore){}

		// Pinch zoom is on while the on-screen zoom buttons were hidden above.
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		try
		{
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);

			// Appends "package/versionName" and "class name/Common.VERSION" to the default agent;
			// getClass() reports a subclass's own name, and if the package lookup throws, the
			// default agent is kept.
			String agent = settings.getUserAgentString() + " " + getContext().getPackageName() + "/" + packageInfo.versionName + " " + this.getClass().getName() + "/" + Common.VERSION;
			settings.setUserAgentString(agent);
		}
		catch (Exception ignore)
		{
		}

		setWebChromeClient(new XChromeClient());
		setWebViewClient(new XWebViewClient());

		bindJavascriptInterface();

		// notiResultPhoto is found by this method name, so renaming it breaks delivery of photo
		// results.
		NotificationCenter.instance().addObserver("NOTI_RESULT_PHOTO", this, "notiResultPhoto");

		// Takes focus on touch down and up; returning false still lets the WebView handle the
		// event itself.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus())
						{
							v.requestFocus();
						}
						break;
				}

				return false;
			}
		});
	}

	/**
	 * Tries an explicit browser activity first, then a plain ACTION_VIEW; failures are swallowed,
	 * so nothing reports whether any activity started.
	 */
	public static void openNativeBrowser(Context context, String url)
	{
		boolean success = false;

		try
		{
			List<ResolveInfo> list;

			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			PackageManager packageManager = context.getPackageManager();
			Uri uri = Uri.parse(url);
			// The text/html type lets the query below list browser activities for this URL.
			browserIntent.setDataAndType(uri, "text/html");
			list = packageManager.queryIntentActivities(browserIntent, 0);

			for(ResolveInfo resolveInfo : list)
			{
				String activityName = resolveInfo.activityInfo.name;
				// The first match whose class name contains one of these fragments wins; with no
				// match the generic typed intent is launched as is.
				if(activityName.contains(".BrowserActivity") || activityName.contains(".SBrowserMainActivity"))
				{
					// getLaunchIntentForPackage can return null; the following call then throws
					// and control falls to the untyped fallback below.
					browserIntent = packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
					ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name);
					browserIntent.setAction(Intent.ACTION_VIEW);
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					browserIntent.setComponent(comp);
					browserIntent.setData(uri);
					break;
				}
			}

			// NEW_TASK is required when context is not an Activity.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);

			success = true;
		}
		catch (Exception ignore)
		{
		}

		// Fallback without a MIME type, so any handler of the URI scheme can take it.
		if(!success)
		{
			try
			{
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			catch (Exception ignore)
			{
			}
		}
	}

	/**
	 * A Handler made with no Looper binds to the constructing thread, normally the UI thread;
	 * bridge methods are called on a WebView background thread and hop back here.
	 */
	Handler _handler = new Handler();

	/**
	 * Published to pages as window.nphoto.
	 */
	class PhotoJavascript
	{
		@JavascriptInterface
		public String getVersion()
		{
			return Common.VERSION;
		}

		@JavascriptInterface
		public void takePhoto(final String callBackHandler, final String postUrl, final int maxPhoto, final boolean camera)
		{
			_handler.post(new Runnable() {
				public void run()
				{
					// The host check runs inside the Runnable, so getUrl is read on the handler's
					// thread at the moment the job runs.
					if(isHomePage())
						NWebView.this.takePhoto(callBackHandler, postUrl, maxPhoto, camera);
				}
			});
		}

		@JavascriptInterface
		public boolean hasSavedData()
		{
			String script = SettingUtil.getString(getContext(), "nwebview_saved_photo_data");
			return script != null && script.length() > 0;
		}

		@JavascriptInterface
		public void performSavedData()
		{
			_handler.post(new Runnable() {
				public void run()
				{
					if(!isHomePage())
						return;

					String script = SettingUtil.getString(getContext(), "nwebview_saved_photo_data");

					if(script != null && script.length() > 0)
					{
						callScript(script);
					}

					SettingUtil.setString(getContext(), "nwebview_saved_photo_data", "");
				}
			});
		}
	}

	/**
	 * Published to pages as window.nwebview.
	 */
	class NJavascript
	{
		@JavascriptInterface
		public String getVersion()
		{
			return Common.VERSION;
		}

		@JavascriptInterface
		public void requestAuthForKakao(final String callBackHandler)
		{
			_handler.post(new Runnable() {
				public void run()
				{
					if(!isHomePage())
						return;

					// The callback name must be stored before login starts, because
					// callKakaoResult reads it when the Kakao callbacks fire.
					_kakaoCallBackHandler = callBackHandler;
					initKakao();
					loginWithKakaoTalk();
				}
			});
		}

		@JavascriptInterface
		public void openIntentURL(final String url)
		{
			_handler.post(new Runnable() {
				public void run()
				{
					if(isHomePage())
						Util.openIntentURL(getContext(), url);
				}
			});
		}
	}

	/** The bridges act only for pages on the host that the app itself opened with loadUrl. */
	private boolean isHomePage()
	{
		String url = getUrl();
		return _homeHost != null && url != null && _homeHost.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	private void bindJavascriptInterface()
	{
		addJavascriptInterface(new PhotoJavascript(), "nphoto");
		addJavascriptInterface(new NJavascript(), "nwebview");
	}

	private void callScript(String script)
	{
		// Goes through the overridden loadUrl(String): a javascript: URL leaves _homeHost
		// unchanged, its scheme skips the saved-URL swap, and the header overload still runs.
		this.loadUrl("javascript:" + script);
	}

	/**
	 * JS function name for photo results; each takePhoto overwrites it, so only the latest request
	 * receives results.
	 */
	String _callBackHandler;
	/**
	 * Passes the picker limits, post URL and callback through a "bundle" extra; with a live
	 * Activity it uses startActivityForResult and transition animations, otherwise
	 * PageUtil.pushActivity with the view's Context.
	 */
	private void takePhoto(String callBackHandler, String postUrl, int maxPhoto, boolean camera)
	{
		try
		{
			_callBackHandler = callBackHandler;

			Bundle bundle = new Bundle();
			bundle.putInt("max_select_count", maxPhoto);
			bundle.putBoolean("use_camera", camera);
			bundle.putString("post_url", postUrl);
			bundle.putString("callback", _callBackHandler);

			if(_activity != null && _activity.get() != null)
			{
				Intent i = new Intent(_activity.get(), ChooseImageActivity.class);
				i.putExtra("bundle", bundle);
				_activity.get().startActivityForResult(i, 39281);
				_activity.get().overridePendingTransition(R.anim.nwebview_enter, R.anim.nwebview_exit);
			}
			else
			{
				Intent i = new Intent(getContext(), ChooseImageActivity.class);
				i.putExtra("bundle", bundle);
				PageUtil.pushActivity(getContext(), i);
			}
		}
		catch(Exception e)
		{
			if(_callBackHandler != null)
			{
				// Reports a launch failure to the page: with callback "onPhoto" and message
				// "boom", the script is onPhoto("boom", '').
				String script = _callBackHandler + "(" + JSONObject.quote(e.getLocalizedMessage()) + ", '')";
				callScript(script);
			}
		}
	}

	@NotificationCenter.NotificationHandler
	public void notiResultPhoto(Object userInfo)
	{
		SettingUtil.setString(getContext(), "nwebview_saved_photo_data", "");

		try
		{
			Map<String, Object> params = (Map<String, Object>)userInfo;
			String error = (String)params.get("error");
			String return_data = (String)params.get("return_data");

			String script = _callBackHandler + "(" + JSONObject.quote(error) + "," + JSONObject.quote(return_data) + ")";
			callScript(script);
		}
		catch(Exception ignore){}

	}

	public boolean hasSavedPhotoData()
	{
		String nwebview_saved_photo_data = SettingUtil.getString(getContext(), "nwebview_saved_photo_data");
		return nwebview_saved_photo_data.length() > 0;
	}

	@Override
	public void loadUrl(String url)
	{
		try
		{
			Uri uri = Uri.parse(url);
			if(url.startsWith("http://") || url.startsWith("https://"))
				_homeHost = uri.getHost();

			if(hasSavedPhotoData() && (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")))
			{
				String nwebview_last_url = SettingUtil.getString(getContext(), "nwebview_last_url");
				if(nwebview_last_url.length() > 0)
				{
					url = nwebview_last_url;
					SettingUtil.setString(getContext(), "nwebview_last_url", "");
				}
			}
		}
		catch(Exception ignore){}

		try
		{
			// A fresh mutable map lets the overload add its header; if that path throws, the URL
			// loads without headers.
			this.loadUrl(url, new HashMap<String, String>());
		}
		catch(Exception ignore)
		{
			super.loadUrl(url);
		}
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders)
	{
		// Writes into the caller's map, so every load through this overload carries this header,
		// and a read-only map makes it throw.
		additionalHttpHeaders.put("velbevan_spec_photo_picker", Common.VERSION);
		super.loadUrl(url, additionalHttpHeaders);
	}

	public void loginWithKakaoTalk()
	{
		startIndicator();
		// The outcome arrives in MySessionStatusCallback.
		Session.getCurrentSession().open(mySessionCallback);
	}

	public void initKakao()
	{
		// Calls onSessionOpened right away when initialization reports success or a session is
		// already open; the login call that follows may answer again, but callKakaoResult answers
		// the page only once.
		if (Session.initializeSession(this.getContext().getApplicationContext(), mySessionCallback)) {
			onSessionOpened();
		} else if (Session.getCurrentSession().isOpened()) {
			onSessionOpened();
		}
	}

	/**
	 * One callback instance is shared by initializeSession and open.
	 */
	private final SessionCallback mySessionCallback = new MySessionStatusCallback();

	private class MySessionStatusCallback implements SessionCallback {
		@Override
		public void onSessionOpened() {
			stopIndicator();
			NWebView.this.onSessionOpened(); // 로그인 요청
		}

		@Override
		public void onSessionClosed(final KakaoException exception) {
			stopIndicator();
		}
	}

	private void startIndicator()
	{
	}

	private void stopIndicator()
	{
	}

	/**
	 * Does nothing unless the current session exists and is open; otherwise it asks the Kakao API
	 * for the user profile and relays the outcome through callKakaoResult.
	 */
	private void onSessionOpened()
	{
		Session kakaoSession = null;

		try
		{
			kakaoSession = Session.getCurrentSession();
		}
		catch(Exception e1){}

		if(kakaoSession != null && kakaoSession.isOpened())
		{
			startIndicator();
			UserManagement.requestMe(new MeResponseCallback() {
				@Override
				protected void onSuccess(UserProfile userProfile) {
					stopIndicator();

					try
					{
						// String concatenation turns the numeric id into text, so auth is the MD5
						// of, for example, "12345_user_id".
						String id = "" + userProfile.getId();
						String profileUrl = userProfile.getProfileImagePath();
						String nickName = userProfile.getNickname();

						JSONObject json = new JSONObject();
						json.put("user_id", id);
						json.put("profile_image_url", profileUrl);
						json.put("nick_name", nickName);
						json.put("auth", Util.MD5(id+"_user_id"));

						callKakaoResult("", json.toString());
					}
					catch(Exception e){}
				}

				@Override
				protected void onSessionClosedFailure(final APIErrorResult errorResult) {
					stopIndicator();
					// Failure paths send the error message with an empty JSON string.
					callKakaoResult(errorResult.getErrorMessage(), "");
				}

				@Override
				protected void onNotSignedUp() {
					stopIndicator();
					callKakaoResult("Not signed up", "");
				}

				@Override
				protected void onFailure(final APIErrorResult errorResult) {
					stopIndicator();
					callKakaoResult(errorResult.getErrorMessage(), "");
				}
			});
		}
	}

	/**
	 * JSON-quotes both arguments, so the page receives the profile as a string to parse; clearing
	 * the handler after the first call drops any later answer for the same request.
	 */
	private void callKakaoResult(String error, String json)
	{
		try
		{
			if(_kakaoCallBackHandler != null)
			{
				String script = "javascript:" + _kakaoCallBackHandler + "(" + JSONObject.quote(error) + "," + JSONObject.quote(json) + ");";
				loadUrl(script);
				_kakaoCallBackHandler = null;
			}
		}
		catch(Exception ignore){}
	}

	String _kakaoCallBackHandler;
	String _homeHost;

	class XWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean handled = false;

			do
			{
				if(url.startsWith("newtab:"))
				{
					try
					{
						String link = url.substring("newtab:".length());
						openNativeBrowser(getContext(), link);
					}
					catch (Exception ignore){}

					handled = true;
				}
				else if(url.startsWith("external://"))
				{
					try
					{
						url = url.replace("external://", "http://");
						openNativeBrowser(getContext(), url);
					}
					catch (Exception ignore){}

					handled = true;
				}
				else if(url.startsWith("externals://"))
				{
					try
					{
						url = url.replace("externals://", "https://");
						openNativeBrowser(getContext(), url);
					}
					catch (Exception ignore){}

					handled = true;
				}
				else if(url.startsWith("tel://"))
				{
					try
					{
						Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						getContext().startActivity(dial);
					}
					catch (Exception ignore){}

					handled = true;
				}
				else if (url.startsWith("sms:"))
				{
					try
					{
						Uri smsUri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
						intent.setType("vnd.android-dir/mms-sms"); // clears the data, so the number goes as "address"
						// For "sms:555?body=hi" the scheme-specific part is "555?body=hi", and the
						// text before "?" gives the address "555".
						intent.putExtra("address", smsUri.getSchemeSpecificPart().split("\\?")[0]);
						getContext().startActivity(intent);
					}
					catch (Exception ignore){}

					handled = true;
				}
				else if(url.startsWith("tt://mail?"))
				{
					try
					{
						Uri uri = Uri.parse(url);

						String to = uri.getQueryParameter("to");
						String subject = uri.getQueryParameter("subject");
						String body = uri.getQueryParameter("body");

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setType("text/html");
						// Missing query parameters become empty strings rather than null extras.
						intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to == null ? "" : to });
						intent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
						intent.putExtra(Intent.EXTRA_TEXT, body == null ? "" : body);
						getContext().startActivity(Intent.createChooser(intent, "보내기"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					handled = true;
				}
				else if(url.startsWith("intent:"))
				{
					try
					{
						// Needs "#Intent;" followed later by "end;"; otherwise nothing launches
						// but the URL is still consumed. Everything before "#Intent;" is kept as
						// host.
						String rest = url.substring("intent:".length());
						int pos_intent = rest.indexOf("#Intent;");
						int pos_end = rest.lastIndexOf("end;");

						if(pos_intent >= 0 && pos_end > pos_intent)
						{
							String host = rest.substring(0, pos_intent);
							String intent = rest.substring(pos_intent + "#Intent;".length(), pos_end);

							String package_name = null;
							String action = null;
							String category = null;
							String scheme = null;

							StringTokenizer st = new StringTokenizer(intent, ";");
							while(st.hasMoreTokens())
							{
								String item = st.nextToken();
								StringTokenizer st2 = new StringTokenizer(item, "=");

								// Only items with exactly two "=" tokens count: "package=p.q" sets
								// the package, while "end" or "a=b=c" are skipped.
								if(st2.countTokens() == 2)
								{
									String key = st2.nextToken();
									String val = st2.nextToken();

									if(key.equalsIgnoreCase("package"))
										package_name = val;
									else if(key.equalsIgnoreCase("action"))
										action = val;
									else if(key.equalsIgnoreCase("category"))
										category = val;
									else if(key.equalsIgnoreCase("component")) ;
									else if(key.equalsIgnoreCase("scheme"))
										scheme = val;
								}
							}

							if(package_name != null && package_name.length() > 0)
							{
								// Installed package: its launch intent, defaulting to ACTION_SEND
								// and CATEGORY_BROWSABLE, with data from the scheme and host when
								// present. Not installed: opens the store page for it.
								if(Util.isInstalled(getContext(), package_name))
								{
									Intent i = getContext().getPackageManager().getLaunchIntentForPackage(package_name);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									if(action != null)
										i.setAction(action);
									else
										i.setAction(Intent.ACTION_SEND);

									if(category != null)
										i.addCategory(category);
									else
										i.addCategory(Intent.CATEGORY_BROWSABLE);

									if(scheme != null)
									{
										if(host != null && host.length() > 0)
											i.setData(Uri.parse(scheme + "://" + host));
										else
											i.setData(Uri.parse(scheme + "://"));
									}
									else if(host != null && host.length() > 0)
										i.setData(Uri.parse(host));

									getContext().startActivity(i);
								}
								else
								{
									Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
									browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getContext().startActivity(browse);
								}
							}
						}
					}
					catch (Exception ignore){}

					handled = true;
				}

				// The delegate sees only URLs not consumed above.
				if (!handled && _delegate != null && _delegate.beforeNavigate(view, url))
					handled = true;

				if (!handled)
				{
					try
					{
						// Other non-web schemes go to any matching app; http(s) returns false so
						// the WebView loads it in place, as does a scheme with no handler, because
						// the exception leaves handled false.
						if(!url.startsWith("http://") && !url.startsWith("https://"))
						{
							Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(browse);
							handled = true;
						}
					}
					catch (Exception ignore){}
				}
			}
			while(false);

			return handled;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bm)
		{
			if (_delegate != null)
				_delegate.onLoadBegin(webView, url);
		}

		@Override
		public void onPageFinished(WebView webView, String url)
		{
			try
			{
				// Flushes cookies to storage after each page.
				CookieSyncManager.getInstance().sync();
			}
			catch(Exception ignore){}

			if (_delegate != null)
				_delegate.onLoadEnd(webView, url);

			// This URL is what loadUrl swaps in when saved photo data exists.
			SettingUtil.setString(getContext(), "nwebview_last_url", webView.getUrl());
			SettingUtil.setLong(getContext(), "nwebview_last_url_time", System.currentTimeMillis());
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
		{
			// Reports the load as ended on errors too, so a delegate waiting for onLoadEnd is not
			// left hanging.
			if(_delegate != null)
				_delegate.onLoadEnd(webView, failingUrl);
		}
	}

	class XChromeClient extends WebChromeClient
	{
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
		{
			boolean newWindow = false;

			try
			{
				WebView newWebView = new WebView (view.getContext());

				newWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.stopLoading();
						// getContext() here is the NWebView's own context.
						openNativeBrowser(getContext(), url);
						return true;
					}
				});

				WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
				transport.setWebView(newWebView);

				resultMsg.sendToTarget();
				newWindow = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return newWindow;
		}

		@Override
		public void onCloseWindow(WebView window)
		{
			if(_delegate != null)
				_delegate.onCloseWindow(window);

			super.onCloseWindow(window);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			try
			{
				new AlertDialog.Builder(_activity.get())
						.setTitle("Alert")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which)
									{
										result.confirm();
									}
								})
						.setCancelable(true)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog)
							{
								result.cancel();
							}
						})
						.create()
						.show();
			}
			catch(Exception ignore)
			{
				result.confirm();
			}

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			try
			{
				new AlertDialog.Builder(_activity.get())
						.setTitle("Confirm")
						.setMessage(message)
						.setPositiveButton(android.R.string.yes, new
								DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which)
									{
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.no, new
								DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which)
									{
										result.cancel();
									}
								})
						.setCancelable(true)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog)
							{
								result.cancel();
							}
						})
						.create()
						.show();
			}
			catch(Exception ignore)
			{
				result.cancel();
			}

			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
		{
			if(_delegate != null && _delegate.onJsBeforeUnload(view, url, message, result))
				return true;

			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView webView, int progress)
		{
            if(_delegate != null)
				_delegate.onProgressChanged(webView, progress);
		}

		/**
		 * mCustomView is non-null exactly while a fullscreen view is shown; the other fields hold
		 * what onHideCustomView needs to undo it.
		 */
		private View mCustomView;
		private FullscreenHolder mFullscreenContainer;
		private CustomViewCallback mCustomViewCallback;
		private int mOriginalOrientation;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// A second request while one is shown is refused at once through its own callback.
			if (mCustomView != null)
			{
				callback.onCustomViewHidden();
				return;
			}

			try
			{
				mOriginalOrientation = _activity.get().getRequestedOrientation();
				// The fullscreen holder is laid over the Activity's decor view.
				FrameLayout decor = (FrameLayout)_activity.get().getWindow().getDecorView();
				mFullscreenContainer = new FullscreenHolder(_activity.get());
				mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
				decor.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
				mCustomView = view;
				mCustomViewCallback = callback;
				_activity.get().setRequestedOrientation(mOriginalOrientation);
			}
			catch(Exception e) {}
		}

		/**
		 * Black backdrop that consumes every touch, so nothing underneath reacts while video is
		 * fullscreen.
		 */
		class FullscreenHolder extends FrameLayout
		{
			public FullscreenHolder(Context ctx)
			{
				super(ctx);
				setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
			}

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouchEvent(MotionEvent evt)
			{
				return true;
			}
		}

		@Override
		public void onHideCustomView()
		{
			// Ignored unless a custom view is showing.
			if(mCustomView == null)
				return;

			try
			{
				FrameLayout decor = (FrameLayout) _activity.get().getWindow().getDecorView();
				decor.removeView(mFullscreenContainer);
				mFullscreenContainer = null;
				mCustomView = null;
				// The player callback is told only after the holder is removed, then the saved
				// orientation is requested again.
				mCustomViewCallback.onCustomViewHidden();
				_activity.get().setRequestedOrientation(mOriginalOrientation);
			}
			catch(Exception ignore){}
		}
	}
}
