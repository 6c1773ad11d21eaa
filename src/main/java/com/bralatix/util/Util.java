/*
 * Static Android helpers: a form POST that carries the WebView cookie for the target host, MD5 hex
 * digests, cookie lookup, background work whose result returns to the caller's looper, a device
 * identifier, asset and file text I/O, intent: URL and app launching with a store fallback,
 * browser selection, and view helpers. Most methods catch every exception and return an empty
 * string, null, false or nothing instead of throwing.
 */
package com.bralatix.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class Util {
	/**
	 * Id source for platforms without View.generateViewId(); it starts at 4096 and wraps to 1 past
	 * 0xFFFFFF.
	 */
	private static final AtomicInteger _nextGeneratedId = new AtomicInteger(4096);

	/**
	 * Returns the response body with every line ending in '\n', or "" on any failure. The timeout,
	 * in milliseconds, applies to both connect and read; a negative value leaves the client
	 * defaults.
	 */
	public static String postHttp(String url, ArrayList<NameValuePair> data, int timeout, String userAgent) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			BasicCookieStore store = new BasicCookieStore();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, store);
			HttpPost post = new HttpPost(url);
			// A failure here, such as a bad URL, is only printed; the request is still sent.
			try {
				if (timeout >= 0) {
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, timeout);
					HttpConnectionParams.setSoTimeout(params, timeout);
				}

				String domain = new URL(url).getHost();
				// The WebView cookie store supplies the cookie for the URL's host, so the POST
				// shares the web session.
				String cookie = CookieManager.getInstance().getCookie(domain);
				post.addHeader("Cookie", cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (userAgent != null && userAgent.length() > 0) {
				post.addHeader("User-Agent", userAgent);
			}
			
			post.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
			InputStream content = httpClient.execute(post, localContext).getEntity().getContent();
			StringBuilder sb = new StringBuilder();
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			while ((line = reader.readLine()) != null) {
				sb.append(line + '\n');
			}
			reader.close();
			httpClient.getConnectionManager().shutdown();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String MD5(String input) {
		try {
			byte[] bytes = null;
			try {
				// UTF-16LE gives two bytes per char, so "A" is hashed as 0x41 0x00 and the digest
				// differs from one over UTF-8 or ASCII.
				bytes = input.getBytes("UTF-16LE");
			} catch (Exception e) {
				bytes = input.getBytes();
			}

			if (bytes != null) {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] msg = md5.digest(bytes);
				StringBuffer sb = new StringBuffer(32);
				for (int i = 0; i < msg.length; i++) {
					// & 255 maps the signed byte to 0..255 so each byte prints as exactly two hex
					// digits; 16 digest bytes give 32 characters.
					sb.append(String.format("%02x", msg[i] & 255));
				}
				return sb.toString().toLowerCase(Locale.ENGLISH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String MD5_Upper(String str) {
		return MD5(str).toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Splits the host's cookie string at ';' and then '=' and returns the value of the first name
	 * matching key, ignoring case. Returns "" if none matches or the host has no cookie.
	 */
	public static String getCookieValue(String host, String key) {
		try {
			CookieManager cm = CookieManager.getInstance();
			String[] fields = cm.getCookie(host).split(";\\s*");
			for (int i = 0; i < fields.length; i++) {
				String[] values = fields[i].split("=\\s*");
				if (values.length >= 2 && values[0].equalsIgnoreCase(key)) {
					return values[1];
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * run() is called on a worker thread, and result() is then called on the looper of the thread
	 * that called callAsync().
	 */
	public interface AsyncDelegate {
		public Object run();

		public void result(Object param);
	}

	public static void callAsync(final AsyncDelegate delegate) {
		if (delegate != null) {
			// Bound to the calling thread's looper, so callAsync() must be called from a thread
			// that has one, such as the main thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					delegate.result(msg.obj);
				}
			};
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Object o = null;
					try {
						// An exception from run() is dropped, and result() then receives null.
						o = delegate.run();
					} catch (Exception e) {
					}
					Message msg = new Message();
					msg.obj = o;
					handler.sendMessage(msg);
				}
			});
			thread.start();
		}
	}

	/**
	 * Tries, in order, the telephony device id (returned as is), then MD5 hashes of the build
	 * serial, the Wi-Fi MAC address and ANDROID_ID. A step that throws or gives null or empty
	 * moves on, and "" is returned if the last step also fails.
	 */
	@SuppressLint("NewApi")
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = telephonyManager.getDeviceId();
			if (id != null && id.length() > 0) {
				return id;
			}
		} catch (Exception e) {
		}

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				String id = Build.SERIAL;
				if (id != null && id.length() > 0) {
					return Util.MD5(id);
				}
			}
		} catch (Exception e) {
		}

		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			String id = wifiInfo.getMacAddress();
			if (id != null && id.length() > 0) {
				return Util.MD5(id);
			}
		} catch (Exception e) {
		}

		String android_id = "";
		
		try {
			android_id = Util.MD5(android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
		}
		
		return android_id;
	}

	public static boolean isInstalled(Context context, String packageName) {
		boolean found = false;
		try {
			// Throws for a package that is not installed, so only reaching the next line marks it
			// as found.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			found = true;
		} catch (Exception e) {
		}
		return found;
	}

	public static String getStringFromAsset(Context context, String name) {
		AssetManager assetManager = context.getAssets();
		StringBuffer sb = new StringBuffer();
		String result = "";
		try {
			InputStream istr = assetManager.open(name);
			try {
				// characters, not byte chunks, so a multi-byte character is never split
				InputStreamReader reader = new InputStreamReader(istr, "UTF-8");
				char[] buf = new char[4096];

				int size;
				while ((size = reader.read(buf)) >= 0) {
					sb.append(buf, 0, size);
				}
			} finally {
				istr.close();
			}
			// Set only after the whole asset was read, so any failure, including a missing asset,
			// yields "" rather than partial text.
			result = sb.toString();
		} catch (Exception e) {
		}
		return result;
	}
	
	public static Locale getSystemLocale(Context context) {
        Locale locale = null;
        try {
            locale = context.getResources().getConfiguration().locale;
        } catch(Exception e) {
        }
        return locale;
    }
	
	/**
	 * Returns null for an empty or null key, an empty or null decrypt result, or any exception, so
	 * callers need to test only for null.
	 */
	public static String decryptString(String text, String key) {
		String result = null;
		try {
			if(key.length() == 0) {
				result = null;
			}
			else {
				result = Encrypt.decrypt(key, text);
				if(result == null || result.length() == 0) {
					result = null;
				}
			}
		} catch(Exception e) {
			result = null;
		}
		return result;
	}
	
	public static int DP2PX(Context context, final int DP) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4 (4.5 cut down).
		return (int) (DP * scale);
	}
	
	public static boolean openIntentURL(Context context, String url) {
		boolean handled = false;
		
		try {
			if(url != null && url.startsWith("intent:")) {
				String pp = url.substring("intent:".length());
				int pos_intent = pp.indexOf("#Intent;");
				int pos_end = pp.lastIndexOf("end");
				
				// The #Intent; marker must come before the last end (with or without its ';'),
				// otherwise nothing is handled.
				if(pos_intent >= 0 && pos_end > pos_intent) {
					String host = pp.substring(0, pos_intent);
					String intent = pp.substring(pos_intent + "#Intent;".length(), pos_end);
					
					String package_name = null;
					String action = null;
					String category = null;
					String scheme = null;
					StringTokenizer st = new StringTokenizer(intent, ";");
					while(st.hasMoreTokens()) {
						String item = st.nextToken();
						StringTokenizer st2 = new StringTokenizer(item, "=");
						// A token that does not split into exactly two parts around '=', such as
						// "a=" or "a=b=c", is ignored, as are unknown keys.
						if(st2.countTokens() == 2) {
							String key = st2.nextToken();
							String val = st2.nextToken();
							
							if(key.equalsIgnoreCase("package")) {
								package_name = val;
							}
							else if(key.equalsIgnoreCase("action")) {
								action = val;
							}
							else if(key.equalsIgnoreCase("category")) {
								category = val;
							}
							else if(key.equalsIgnoreCase("scheme")) {
								scheme = val;
							}
						}
					}

					if(package_name != null && package_name.length() > 0) {
						if (isInstalled(context, package_name)) {
							Intent i = context.getPackageManager().getLaunchIntentForPackage(package_name);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Without an action key, the launch intent's action is replaced by
							// SEND; without a category, BROWSABLE is added.
							if(action != null) {
								i.setAction(action);
							}
							else {
								i.setAction(Intent.ACTION_SEND);
							}
							
							if(category != null) {
								i.addCategory(category);
							}
							else {
								i.addCategory(Intent.CATEGORY_BROWSABLE);
							}
							
							if(scheme != null) {
								if(host != null && host.length() > 0) {
									i.setData(Uri.parse(scheme + "://" + host));
								}
								else {
									i.setData(Uri.parse(scheme + "://"));
								}
							}
							else if (host != null && host.length() > 0) {
								i.setData(Uri.parse(host));
							}
							
							context.startActivity(i);
							handled = true;
						}
						else {
							// A package that is not installed opens its store listing instead,
							// which still counts as handled.
							Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
							browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(browse);
							handled = true;
						}
					}
				}
			}
		} catch(Exception e) {
			
		}
		return handled;
	}

	/**
	 * Hands intent: URLs to openIntentURL(). Otherwise a VIEW intent for the URL is resolved, and
	 * the first resolved activity whose class name contains either of two browser suffixes is
	 * targeted explicitly; if none matches, the plain VIEW intent is started.
	 */
	public static void openNativeBrowser(Context context, final String url) {
		boolean openedIntentURL = false;

	    openedIntentURL = Util.openIntentURL(context, url);

		try {
			if(!openedIntentURL) {
				Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW);
				PackageManager packageManager = context.getPackageManager();
				Uri uri = Uri.parse(url);
				browserIntent.setData(uri);

				List<ResolveInfo> list = packageManager.queryIntentActivities(browserIntent, 0);

				for (ResolveInfo resolveInfo : list) {
					String activityName = resolveInfo.activityInfo.name;

					if (activityName.contains(".BrowserActivity")
							|| activityName.contains(".SBrowserMainActivity")) {

						// Starts from the package's launch intent and overrides action, data and
						// component so that the matched activity opens the URL.
						browserIntent = packageManager
								.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);

						ComponentName comp = new ComponentName(
								resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

						browserIntent.setAction(Intent.ACTION_VIEW);
						browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						browserIntent.setComponent(comp);
						browserIntent.setData(uri);
						break;
					}
				}
				context.startActivity(browserIntent);
			}
		} catch (Exception e) {
			// Any failure above, such as the explicit component not starting, retries with a bare
			// VIEW intent and ignores a second failure.
			try {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(uri);
				context.startActivity(i);
			} catch (Exception ee) {
			}
		}
	}

	@SuppressLint("NewApi")
	public static void generateViewId(View v) {
		if (v.getId() == View.NO_ID) {
			int newId;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				newId = View.generateViewId();
			} else {
				// Compare-and-set loop so concurrent callers never get the same id. It returns the
				// stored value and advances it, e.g. 4096 is handed out and 4097 stored; from
				// 0xFFFFFF the stored value wraps to 1.
				for (;;) {
					int result = _nextGeneratedId.get();
					int newValue = result + 1;
					if (newValue > 0xFFFFFF)
						newValue = 1;
					if (_nextGeneratedId.compareAndSet(result, newValue)) {
						newId = result;
						break;
					}
				}
			}
			v.setId(newId);
		}
	}
	
	/**
	 * A view with no parent, or whose parent is not a ViewGroup, is left as is; the catch absorbs
	 * the failure.
	 */
	public static void removeView(View v) {
		try {
			ViewGroup vg = (ViewGroup) v.getParent();
			vg.removeView(v);
		} catch(Exception e) {
		}
	}
	
	public static View getRootView(View v) {
		View vg = v;
		try {
			// stops at the topmost view: one without a parent, or whose parent is the window's
			// root, which is no view and fails the cast
			while(vg.getParent() != null) {
				vg = (ViewGroup) vg.getParent();
			}
		} catch(Exception e) {
		}
		return vg;
	}
	
	/**
	 * Searches depth-first in child order and returns the first ListView or ExpandableListView, or
	 * null; non-group children fail the cast and are skipped.
	 */
	public static View getListChild(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v != null) {
				if (v instanceof ListView || v instanceof ExpandableListView) {
					return v;
				} else {
					try {
						View c = getListChild((ViewGroup) v);
						if (c != null) {
							return c;
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Overwrites f with the UTF-8 bytes of text and syncs them to storage before closing; returns
	 * true only if write, sync and close all succeed.
	 */
	public static boolean saveString(File f, String text) {
		boolean saved = false;
		try {
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(text.getBytes("UTF-8"));
				fo.getFD().sync();
			} finally {
				fo.close();						
			}
			saved = true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return saved;
	}
	
	/**
	 * Launches the installed app, or opens its store listing when it is not installed and
	 * openStoreIfNotInstalled is true; any failure is ignored.
	 */
	public static void openApp(Context context, String packageName, boolean openStoreIfNotInstalled) {
		try {
			if(Util.isInstalled(context, packageName)) {
				Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			else if(openStoreIfNotInstalled) {
				Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(browse);
			}
		} catch (Exception e) {
		}
	}
}
