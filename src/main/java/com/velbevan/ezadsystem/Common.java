/*
 * Shared static helpers for the SDK: preference key names with list defaults, the choice of API
 * server, and logging. Log output goes to Logcat and, once setLogEditText has been called, to an
 * on-screen EditText. setLogOption sets the flags that decide whether exceptions are printed,
 * whether debug_log writes anything and whether it also shows a toast.
 */
package com.velbevan.ezadsystem;

import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class Common {
	
	public static final double LIST_IMP_POSITION_DEFAULT = 0.5;
	
	public static final int LIST_ITEM_COUNT_PER_IMP_DEFAULT = 20;
	public static final int LIST_ITEM_AT_START_DEFAULT = 0;
	
	public static final String EZ_ADD_INFO_SEND_TIME_KEY_NAME = "ezadsystem_ez_add_info_send_time";
	public static final String LIST_IMP_POSITION_KEY_NAME = "ezadsystem_list_imp_position";
	public static final String LIST_ITEM_AT_START_KEY_NAME = "ezadsystem_list_item_at_start";
	public static final String LIST_ITEM_COUNT_PER_IMP_KEY_NAME = "ezadsystem_list_item_count_per_imp";
	public static final String UPDATE_EXPOSE_TIME_INTERVAL_KEY_NAME = "ezadsystem_update_expose_time_interval";
	public static final String  UPDATE_LAST_EXPOSE_TIME_KEY_NAME= "ezadsystem_update_last_expose_time";
	public static final String OPT_IN_KEY_NAME = "ezadsystem_optin";
	public static final String OPT_IN_DONOT_EXPOSE_KEY_NAME = "ezadsystem_optin_donot_expose";
	public static final String OPT_IN_PENDING_KEY_NAME = "ezadsystem_optin_request_pending";
	public static final String OPT_IN_LAST_EXPOSE_TIME_KEY_NAME = "ezadsystem_optin_last_expose_time";
	public static final String OPT_IN_EXPOSE_TIME_INTERVAL_KEY_NAME = "ezadsystem_optin_expose_time_interval";
	public static final String LOOKUP_INTERVAL_KEY_NAME = "ezadsystem_lookup_interval";
	public static final String LOOKUP_LAST_SET_TIME_KEY_NAME = "ezadsystem_last_lookup_set_time";
	public static final String LOOKUP_LAST_STATUS_TIME_KEY_NAME = "ezadsystem_last_status_time";

	public final static String MAIN_HOST = "adplatform.example";
	private final static String SERVER_URL = "http://api." + MAIN_HOST + "/api/api_ezad.html";
	private final static String DEV_SERVER_URL = "http://apidev." + MAIN_HOST + "/api/api_ezad.html";
	public final static String SDK_NAME = "EZADSYSTEM_SDK";
	public final static String SDK_VERSION = "1.4.2";
	public final static int SDK_VERSION_INT = 142;

	/**
	 * Defaults are stack traces and debug output off and toasts on, so a toast appears only once
	 * debug_log is enabled or when log_toast is called directly.
	 */
	private static boolean logStackTrace = false;
	private static boolean debugEnabled = false;
	private static boolean toastEnabled = true;
	/**
	 * Held weakly so logging never keeps the EditText alive; it is null until setLogEditText is
	 * called, and writes fail silently until then.
	 */
	private static WeakReference<EditText> logEditRef = null;

	public static boolean devServer = false;

	private static final Common INSTANCE = new Common();
	public static Common instance() {
		return INSTANCE;
	}

	/**
	 * The ezadsystem.server system property overrides both built-in URLs; without it, devServer
	 * picks the dev host.
	 */
	public static String getServerURL() {
		return System.getProperty("ezadsystem.server", !devServer ? SERVER_URL : DEV_SERVER_URL);
	}

	/**
	 * Silent unless logStackTrace is set; then the trace goes to standard error and the message to
	 * the EditText.
	 */
	public static void log(Exception e) {
		if(logStackTrace) {
			e.printStackTrace();
			logEdit(e.getLocalizedMessage());
		}
	}

	/**
	 * Each message gets a "<<LOG>> " prefix and a blank line after it; a missing or collected
	 * EditText raises an exception that is swallowed.
	 */
	public static void logEdit(String message) {
		try {
			logEditRef.get().append("<<LOG>> "+message+"\r\n\r\n");
		} catch(Exception e) {}
	}
	
	public static void loge(String message) {
		Log.e(logTag(), message);
		logEdit(message);
	}

	public static void logw(String message) {
		Log.w(logTag(), message);
		logEdit(message);
	}

	public static void logi(String message) {
		Log.i(logTag(), message);
		logEdit(message);
	}

	/**
	 * Does nothing unless debugEnabled is set. The Logcat tag gets a " DEBUG" suffix, and the
	 * EditText copy has no space after the prefix.
	 */
	public static void debug_log(String message) {
		if(debugEnabled) {
			Log.d(logTag()+" DEBUG", message);
			try {
				logEditRef.get().append("<<LOG>>"+message+"\r\n\r\n");
			} catch(Exception e) {}
			if(toastEnabled) {
				log_toast(message);
			}
		}
	}
	
	public static void errorNotInit() {
		loge("EzAdSystem is not created..!! Please call 'EzAdSystem.create(context);' once.");
	}
	

	@DontObfuscation
	public static void setLogOption(boolean debug, boolean logstacktrace, boolean toast) {
		// 서버 운영에서는 debug 속성을 모두 false 로 설정 하세요. 화면에 로그가 표시 됩니다.
		logStackTrace = logstacktrace;
		debugEnabled = debug;
		toastEnabled = toast;
	}
	
	public static void setLogEditText(EditText editText) {
		logEditRef = new WeakReference<>(editText);
	}

	/**
	 * Same text as descSDK, for example "EZADSYSTEM_SDK 1.4.2".
	 */
	public static String logTag() {
		return SDK_NAME + " " + SDK_VERSION;
	}

	public static String descSDK() {
		return SDK_NAME + " " + SDK_VERSION;
	}

	/**
	 * Checks toastEnabled again so direct calls honour it. The toast uses the AdManager context,
	 * and any failure is only printed.
	 */
	public static void log_toast(String message) {
		try {
			if(toastEnabled)	Toast.makeText(AdManager.getInstance().getContext(), descSDK() + "\r\n\r\n" + message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
