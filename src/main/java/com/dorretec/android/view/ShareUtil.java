/*
 * Builds the query-string pieces and click URLs sent to the ad server. The advertising id and
 * device details are looked up once and cached in static fields. In those fields a null or empty
 * value means not yet known and triggers another lookup on the next call. getDeviceInfo and the id
 * helpers feed the click URL builders, which append a random parameter last.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dorretec.android.bean.AdverTiseInfoBean;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class ShareUtil {
	  /**
	   * Base of every click URL; public and mutable, so changing it affects URLs built afterward.
	   */
	  public static String Domain = "http://ads.example";
	  public static String m_adID = "";
	  public static String m_telecom = "";
	  public static final int NETWORK_WIFI = 1;      //无线网络 
	  public static final int NETWORK_3G = 2;        //3G网络
	  public static final int NETWORK_WIMAX = 3;     //Wimax网络
	  public static final int NETWORK_NONE = 4;      //无任何网络
	  /**
	   * Caches filled by getDeviceInfo; once non-empty each keeps its value for the life of the
	   * process, so later network changes are not reflected in nt.
	   */
	  public static String m_netwrok="";
	  public static String m_language="";
	  public static String m_osversion="";
	  public static String m_maker="";
	  public static String m_model="";
	  public static String m_disp="";
	  //获取广告ID
	  public static synchronized String getgoogleAdvertiseID(final Context ctx) {
		  // A cached id skips both the availability check and the thread.
		  if((m_adID != null) && (m_adID.length() > 0)){
			  return m_adID;
		  }
		  
		  int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
		  if(isAvailable == ConnectionResult.SUCCESS){
			  final Context context = ctx;
			  // getAdvertisingIdInfo may not be called on the main thread, so the lookup runs on
			  // its own thread; the method is synchronized, so concurrent callers wait instead of
			  // starting duplicate lookups.
			  Thread t = new Thread(new Runnable() {
	       		  public void run() {
	       			  try {
	       				  AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
	       				  if(adInfo != null){
	       					  // Failures leave m_adID as it was, so the next call retries; a null
	       					  // id from the service is also caught by the check at the top.
	       					  m_adID = adInfo.getId();
	       				  }
	       			  } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
	       			  }
	       		  }
	       	  });
	       	  t.start();
	       	  // wait for the lookup, so the first URL carries the id too
	       	  try {
	       		  t.join();
	       	  } catch (InterruptedException e) {
	       	  }
	      }

	      // Returns the cached value untouched when Play services is not available or the join was
	      // interrupted.
	      return m_adID;
	  }
	  
	  //获取拼装的广告ID
	  public static String getGoogleAdvertiseIDParameter(Context ctx){
		  // Example: id abc gives "&adid=abc" for appending after other parameters; the 2 variant
		  // omits the ampersand for use as the first parameter.
		  String strAdid = "&adid=";
		  String advertiseID = getgoogleAdvertiseID(ctx);
		  strAdid = strAdid + advertiseID;
		  
		  return strAdid;
	  }
	  
	  public static String getGoogleAdvertiseIDParameter2(Context ctx){
		  String strAdid = "adid=";
		  String advertiseID = getgoogleAdvertiseID(ctx);
		  strAdid = strAdid + advertiseID;
		  
		  return strAdid;
	  }
	  
	  //获取设备信息
	  public static String getDeviceInfo(Context context){
		  if((m_telecom == null) || (m_telecom.length() <= 0)){
		      TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		      if(telManager != null){
		    	  String telecom = telManager.getNetworkOperatorName();
		    	  if((telecom != null) && (telecom.length() > 0)){
		    		  // Spaces are removed and letters uppercased, e.g. "ab cd" becomes "ABCD";
		    		  // with no operator name the field stays empty and is retried on the next
		    		  // call.
		    		  m_telecom = telecom.replaceAll(" ", "").toUpperCase();
		    	  }
		      }
		  }

	      if((m_netwrok == null) || (m_netwrok.length() <= 0)){
		      ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		      if(manager != null){
		    	  NetworkInfo networkInfo_3G = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    	  NetworkInfo networkInfo_WIFI = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    	  NetworkInfo networkInfo_WIMAX = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		    	  
		    	  // Wi-Fi wins over mobile, mobile over WiMAX, and "4" is stored when none is
		    	  // connected or connecting; the strings match the NETWORK_ constants.
		    	  if((networkInfo_WIFI != null) && (networkInfo_WIFI.isConnectedOrConnecting())){
		    		  m_netwrok = "1";
		    	  }else if((networkInfo_3G != null) && (networkInfo_3G.isConnectedOrConnecting())){
		    		  m_netwrok = "2";
		    	  }else if((networkInfo_WIMAX != null) && (networkInfo_WIMAX.isConnectedOrConnecting())){
		    		  m_netwrok = "3";
		    	  }else{
		    		  m_netwrok = "4";
		    	  }

		      }
	      }
	      
	      if((m_language == null) || (m_language.length() <= 0)){
		      Locale locale = context.getResources().getConfiguration().locale;     
		      String language = locale.getLanguage();     
		      m_language = language;
	      }
	      
	      if((m_osversion == null) || (m_osversion.length() <= 0)){
				String strVersion = android.os.Build.VERSION.RELEASE;
				m_osversion = strVersion;
	      }

	      if((m_maker == null) || (m_maker.length() <= 0)){
		      String strMaker = Build.MANUFACTURER;
		      strMaker = strMaker.replaceAll(" ", "");
		      m_maker = strMaker;
	      }

	      if((m_model == null) || (m_model.length() <= 0)){
		      String strModel = Build.MODEL;
		      strModel = strModel.replaceAll(" ", "");
		      m_model = strModel;
	      }

	      if((m_disp == null) || (m_disp.length()<= 0)){
	          WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	          Display disp = wm.getDefaultDisplay();
	          if(disp != null){
	        	  int width = disp.getWidth();
	        	  int height = disp.getHeight();
	        	  // Carries its own parameter keys, e.g. "&width=720&height=1280", unlike the
	        	  // other cached values, which get their keys when the result is assembled below.
	        	  m_disp = "&width=" + Integer.toString(width) + "&height=" + Integer.toString(height);
	          }
	      }

	      // Shape of the result:
	      // "&mc=ABCD&nt=1&lang=en&ver=...&maker=...&model=...&width=720&height=1280"; every key
	      // starts with an ampersand so the string can follow existing parameters.
	      String strTag = "&mc=" + m_telecom + "&nt=" + m_netwrok + "&lang=" + m_language + 
	    		          "&ver=" + m_osversion + "&maker=" + m_maker + "&model=" + m_model +
	    		          m_disp;

		  return strTag; 
	  } 
	  
	  //获取点击跳转URL
	  public static String getClickRandURL(Context ctx, String appID, String strAdswindID, AdverTiseInfoBean adverInfoBean){
		  String strURL = "";
		  String strParam = "";
		  // A null bean yields an empty string rather than a URL.
		  if(adverInfoBean != null){
			  // appID and strAdswindID are joined with no separator: "A1" and "W2" give path
			  // "/A1W2".
			  strParam = "/" + appID + strAdswindID + "?ads_no=" + adverInfoBean.getAdsno() + "&img_no=" + adverInfoBean.getImgno() + "&house=" 
				        + adverInfoBean.getHouse() + getGoogleAdvertiseIDParameter(ctx) + getDeviceInfo(ctx);
			  
			  strURL = Domain + "/click.mezzo" + strParam + getRandParam();
		  }

		  return strURL;
	  }
	  
	  public static String getClickRandURL2(Context ctx, String appID, String strAdswindID, String adsno, String imgno, String house){
		  String strURL = "";
		  String strParam = "";

		  // Builds the same URL as getClickRandURL from raw values, with no null check on them.
		  strParam = "/" + appID + strAdswindID + "?ads_no=" + adsno + "&img_no=" + imgno + "&house=" 
				        + house + getGoogleAdvertiseIDParameter(ctx) + getDeviceInfo(ctx);
			  
		  strURL = Domain + "/click.mezzo" + strParam + getRandParam();

		  return strURL;
	  }
	  
	  //获取随机数参数
	  public static String getRandParam(){
		  // A fresh Random on each call; nextInt may be negative, so the parameter can read
		  // "&na=-42", and successive URLs usually differ.
		  Random rd = new Random();
		  String strRand = "&na=" + Integer.toString(rd.nextInt());
		  return strRand;
	  }
}
