/*
 * A View subclass that asks an ad server for a video and reports the result through a
 * ManAdPlayListener. initalize checks the ids and the network, records the device model and OS
 * version, and then runs the request on a worker thread. A JSON reply with error_code "0" fills
 * the video URI and four tracking URLs. A non-empty video URI is delivered through the Handler,
 * while failures on the worker thread report "" from that thread. start_chromecast and
 * end_chromecast later send the stored tracking URLs once each, and set the listener before
 * initalize so the result is not missed.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.dorretec.android.network.NetWork;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AdPlayerInterface extends View {

	// OS 구분자
	private final String m_strOS = "3";


	// video play url ( 해당 url on server 서버에서 app id, windowID, device info 으로 요청하게 되면 동영상 URL
	// parsing data return.)
	private final String URL_VIDEO = ShareUtil.Domain + "/movie.mezzo";
	// Window ID
	private String mWindowID = "";
	// App ID
	private String mAppID = "";
	// network manager
	private NetWork network = null;

	public Context mContext;
	
	// OS version
	private String mdeviceVersion = "";
	// device model
	private String mdeviceModel = "";
	// OS name
	private String mdeviceOS = "Android OS";
	private String m_strOsversion = null;
	// Device ID
	private String m_strDeviceID = null;
	
	
	/**
	 * Bound to the Looper of the thread that constructs the view, so posted callbacks run on that
	 * thread.
	 */
	private Handler handler = new Handler();

	public AdPlayerInterface(Context context) {
		super(context);
		mContext = context;
		// 네트워크 쓰레드 객체 생성...
		network = new NetWork(context);
	}

	private String mVideoURI = "";
	/**
	 * Filled only by a response whose error_code is "0". Each tracking URL is consumed once and
	 * reset to "" by start_chromecast or end_chromecast.
	 */
	private String mImps_api = "";	
	private String mView_api = "";
	private String mSec_api = "";
	private String mTnt_api = "";
		
	/**
	 * If either id is null or empty, the method returns without calling the listener at all.
	 */
	public void initalize(String appId, String windowID) {
		if( appId != null && appId.length() > 0 && windowID != null && windowID.length() > 0 ) {
			mWindowID = windowID;
			mAppID = appId;
			
			if( mAppID != null && mAppID.length() > 0 && mWindowID != null && mWindowID.length() > 0) {
				// connect network
				// video parsing info
				if (network.IsNetWorkConnected()) {
					GetDeviceInfo();
					SendRequestVideoInfo(mAppID, mWindowID);						
					
				} else {
					// 비동기 호출이 필요 조치 필요....
					if( mAdListener != null )
						mAdListener.onResponseVideoURI(AdPlayerInterface.this, "");
				}
			}else {
				// 비동기 호출이 필요 조치 필요....
				if( mAdListener != null )
					mAdListener.onResponseVideoURI(AdPlayerInterface.this, "");
			}		
		}
			
	}

	/**
	 * Before a successful response, both URLs are "" and nothing is sent. After sending, they are
	 * cleared, so a second call is a no-op. Only the mImps_api request gets the advertising-id and
	 * device parameters.
	 */
	public void start_chromecast() {
		if( mImps_api != null && mImps_api.length() > 0 )  {
			SendRequestAd_Server(mImps_api, true);
			mImps_api = "";
		}
		
		if( mTnt_api != null && mTnt_api.length() > 0 )  {
			SendRequestAd_Server(mTnt_api, false);
			mTnt_api = "";
		}
	}
	
	public void end_chromecast() {
		if( mView_api != null && mView_api.length() > 0 )  {
			SendRequestAd_Server(mView_api, true);
			mView_api = "";
		}
	}
	
	private ManAdPlayListener mAdListener = null;
	
	/**
	 * A null argument is ignored, so an existing listener cannot be removed through this method.
	 */
	public void setAdPlayListener(ManAdPlayListener manAdPlayListener) {
		if(manAdPlayListener != null) mAdListener = manAdPlayListener;
	}

	private String GetDeviceSerialNumber() {
		return m_strDeviceID;
	}

	/**
	 * Fills the model and OS version that SendRequestVideoInfo and SendRequestAd_Server place in
	 * the User-Agent header, so it must run before those requests.
	 */
	private void GetDeviceInfo() {
		String strVersion = Build.VERSION.RELEASE;
		mdeviceVersion = strVersion;
		mdeviceModel = Build.MODEL;

		if (strVersion.length() > 3) strVersion.substring(0, 3);
	}
	
	private void SendRequestVideoInfo(final String appid, final String winID) {
		new Thread() {
			@Override
			public void run() {
				try {
					
					GetDeviceSerialNumber();
					

					StringBuilder html = new StringBuilder();

					String strGoogleAdvertiseID = ShareUtil.getGoogleAdvertiseIDParameter2(mContext);
					String strdeviceInfo = ShareUtil.getDeviceInfo(mContext);
					// For app id "A1" and window "W2", the path starts "/A1W2?" and is followed by
					// the advertising-id parameter, "&os=3" and the device info string.
					String strParam = "/" + appid + winID + "?" + strGoogleAdvertiseID + "&os=" + m_strOS
							+ strdeviceInfo;

					URL url = new URL(URL_VIDEO + strParam);

					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();

					if (connection != null) {
						
						String header = mdeviceModel + " " + mdeviceVersion + " " + mdeviceOS + " MezzoSDKVer=1.0";
						
						connection.setRequestProperty("User-Agent", header);
						
						// A connect or read timeout of 5 seconds throws into the outer catch,
						// which reports "".
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);

						int resCode = connection.getResponseCode();

						if (resCode == HttpURLConnection.HTTP_OK) {
							InputStreamReader isr = new InputStreamReader(
									connection.getInputStream());
							BufferedReader br = new BufferedReader(isr);

							try {
								while (true) {
									String line = br.readLine();
									if (line == null) {
										break;
									}
									// Lines are rejoined with "\n", so the body reaches the JSON
									// parser intact apart from line endings.
									html.append(line + "\n");
								}
							} finally {
								br.close();
							}
						
						} else {

							if( mAdListener != null )
								mAdListener.onResponseVideoURI(AdPlayerInterface.this, "");
							connection.disconnect();
							return;
						}
						
						connection.disconnect();
					
						String strmdJSon = html.toString();
						html.delete(0, html.length());
						
						if( strmdJSon.length() > 0 ) {
	
							try {
								JSONObject jsonobject = new JSONObject(strmdJSon);
								// getString throws if any of the six keys is missing, which leads
								// to the catch that reports "". Fields read before the missing key
								// keep their new values, for example mVideoURI and mImps_api when
								// view_api is absent.
								String errorcode = jsonobject.getString("error_code");
								if( errorcode != null && errorcode.length() > 0) {
									if( errorcode.equalsIgnoreCase("0")) {
										mVideoURI = jsonobject.getString("movie_api");
										mImps_api = jsonobject.getString("imps_api");
										mView_api = jsonobject.getString("view_api");
										mSec_api = jsonobject.getString("sec_api");
										mTnt_api = jsonobject.getString("tnt_api");
										
										if( mVideoURI != null && mVideoURI.length() > 0 ) {
											 // 핸들을 사용[Video object에 직접 접속 불가 (runOnUiThread 도 동일)]
											handler.post(new Runnable() {
												@Override
												public void run() {
													if( mAdListener != null )
														mAdListener.onResponseVideoURI(AdPlayerInterface.this, mVideoURI);
												}
											});
											
										} else {
											if( mAdListener != null )
												mAdListener.onResponseVideoURI(AdPlayerInterface.this, "");
										}											
										
									} else {
										// non-zero error code
										if( mAdListener != null )
											mAdListener.onResponseVideoURI(AdPlayerInterface.this, "");
									}

								} else {
									// empty error code
									if( mAdListener != null )
										mAdListener.onResponseVideoURI(AdPlayerInterface.this, "");
								}												
			
							}catch( Exception e ){
								if( mAdListener != null )
									mAdListener.onResponseVideoURI(AdPlayerInterface.this, "");
							}

						} else {
							if( mAdListener != null )
								mAdListener.onResponseVideoURI(AdPlayerInterface.this, "");
						}

					}
				}catch( Exception e ) {
					if( mAdListener != null )
						mAdListener.onResponseVideoURI(AdPlayerInterface.this, "");
				}
			}
		}.start();
	}
  

	/**
	 * Sends a fire-and-forget request on a new thread. When bparam is true, the advertising-id and
	 * device-info parameters are appended directly to strURL. The response body is never read and
	 * the result is not reported to the listener.
	 */
	public void SendRequestAd_Server(final String strURL, final boolean bparam) {
		
		new Thread() {
			@Override
			public void run() {
				try {
					
					GetDeviceSerialNumber();
					
					String strParam = "";

					if( bparam ) {
						strParam = ShareUtil.getGoogleAdvertiseIDParameter(mContext) + ShareUtil.getDeviceInfo(mContext);
					}
					
					URL url = new URL( strURL + strParam );
					
                    // Server Http Connection
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					
					if (connection != null) {
						
						String header = mdeviceModel + " " + mdeviceVersion + " " + mdeviceOS + " MezzoSDKVer=1.0";
						
						connection.setRequestProperty("User-Agent", header);

						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);

						// Reading the response code is what forces the request to be sent; its
						// value is not checked.
						connection.getResponseCode();

						connection.disconnect();
					}
					
				}catch( Exception e ) {
					// request failures are ignored
				}
			}
		}.start();
	}
	

    

	
}
