/*
 * Shows a two-button confirmation dialog and, once AdlibManager has delivered an interstitial ad
 * view, places that ad above the message. The constructors create and start the manager and build
 * the view tree in code, and that build sends the first ad request. managerHandler stores a
 * delivered ad view (what 1) or clears it (what -1), and clickHandler turns clicks on the ad into
 * a browser, market, external viewer or video player launch. The style setters only store values
 * that onCreate applies, so they must be called before the dialog is first shown. start, stop and
 * destroy pass host lifecycle calls to the manager.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

public class AdlibDialogAd extends Dialog{
	 
	/**
	 * Used for resources, for starting activities and, when no listener is set, cast to Activity
	 * by the right button, so it must then be an Activity.
	 */
	private Context context;
	private AdlibManager adManager;
	/**
	 * Null until managerHandler delivers an ad view, and reset to null by clearAdView.
	 */
	private AdlibPreInterstitialView preInterstitial = null;
	
	private LinearLayout rootLayout;
	private LinearLayout dialogLayout;
	private LinearLayout adContainer;
	private TextView messageView;
	private View topDivider;
	private View buttonDivider;
	private Button leftButton;
	private Button rightButton;
	
	private AdlibDialogAdListener listener;
	/**
	 * Set to true in show only when an ad was attached, and set back to false in dismiss.
	 */
	private boolean showing = false;
	/**
	 * Default message and button labels, used unless the setters replace them before onCreate.
	 */
	private String contentText = "종료하시겠습니까?";
	private String leftButtonText = "취소";
	private String rightButtonText = "확인";
	private int backgroundColor = 0xfff5f5f5;
	private int pressedColor = 0xffa8a8a8;
	private int textColor = 0xff262626;
	private int highlightTextColor = 0xff262626;
	private int lineColor = 0xffa8a8a8;
	
	/**
	 * Order matters: ColorStateList takes the first set that matches, so the empty default set
	 * must come last or it would match every state. The colors array in onCreate follows the same
	 * order.
	 */
	int[][] stateSets = {
            {android.R.attr.state_pressed}, // pressed
            {android.R.attr.state_selected}, // selected
            new int [] {} // default
        };
	
	/**
	 * Assigns context before buildLayout because dpToPx reads its resources. The field handlers
	 * already exist here because field initializers run before the constructor body.
	 */
	public AdlibDialogAd(Context context, String cpcd) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		adManager = new AdlibManager(cpcd);
		adManager.onCreate(this.context);
		buildLayout(context);
	}
	
	/**
	 * forFull only picks the fullscreen theme; its value is not read, so false also gives
	 * fullscreen.
	 */
	public AdlibDialogAd(Context context, String cpcd, boolean forFull) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
		adManager = new AdlibManager(cpcd);
		adManager.onCreate(this.context);
		buildLayout(context);
	}
	
	/**
	 * A null listener makes the right button destroy the manager and finish the host Activity.
	 */
	public void setAdlibDialogAdListener(AdlibDialogAdListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 메세지 텍스트 설정
	 */
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	
	/**
	 * 버튼 텍스트 설정
	 */
	public void setButtonText(String leftButtonText, String rightButtonText) {
		this.leftButtonText = leftButtonText;
		this.rightButtonText = rightButtonText;
	}
	
	/**
	 * 배경색 & 버튼 눌렸을 때 색깔 설정
	 */
	public void setBackgroundColor(int backgroundColor, int pressedColor) {
		this.backgroundColor = backgroundColor;
		this.pressedColor = pressedColor;
	}
	
	/**
	 * 텍스트 & 버튼 텍스트 색깔 설정
	 */
	public void setTextColor(int textColor, int highlightTextColor) {
		this.textColor = textColor;
		this.highlightTextColor = highlightTextColor;
	}
	
	/**
	 * 각종 라인 색상 설정
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the window attributes with fresh ones that only dim behind by 0.1; the darker
		// backdrop comes from rootLayout's 0x88000000 color.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.1f;
		getWindow().setAttributes(lpWindow);
		
		dialogLayout.setBackgroundDrawable(createBackground(backgroundColor));
		messageView.setTextColor(textColor);
		topDivider.setBackgroundColor(lineColor);
		
		// Indexes match stateSets: pressed and selected use the highlight color, and anything else
		// uses textColor.
		int[] colors = {
	            highlightTextColor, // pressed
	            highlightTextColor, // selected
	            textColor // default
	        };
		ColorStateList csl = new ColorStateList(stateSets, colors);
		leftButton.setTextColor(csl);
		// Each button gets its own StateListDrawable because the left one rounds only its
		// bottom-left corner and the right one only its bottom-right corner, matching the dialog's
		// rounded bottom.
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, createLeftBackground(pressedColor));
		d.addState(new int[]{android.R.attr.state_selected}, createLeftBackground(pressedColor));
		d.addState(new int[]{}, createLeftBackground(backgroundColor));
		leftButton.setBackgroundDrawable(d);
		
		buttonDivider.setBackgroundColor(lineColor);
		
		rightButton.setTextColor(csl);
		d = new StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, createRightBackground(pressedColor));
		d.addState(new int[]{android.R.attr.state_selected}, createRightBackground(pressedColor));
		d.addState(new int[]{}, createRightBackground(backgroundColor));
		rightButton.setBackgroundDrawable(d);
		
		messageView.setText(contentText);
		leftButton.setText(leftButtonText);
		rightButton.setText(rightButtonText);
		
		setContentView(rootLayout);
	}
	
	@Override
	public void show() {
		// An ad is attached only if it was delivered before show. The message padding shrinks from
		// 20dp to 8dp to make room, and refresh stops so the visible ad stays fixed.
		if(preInterstitial!=null) {
			messageView.setPadding(0, dpToPx(8), 0, dpToPx(8));
			adContainer.addView(preInterstitial);
			preInterstitial.notifyShown();
			
			showing = true;
			if(adManager!=null) {
				adManager.stopRefresh();
			}
		}
		super.show();
	}
	
	@Override
	public void dismiss() {
		// A shown ad is cleared and a reload is requested with forReload true. A delivered but
		// unshown ad is kept for the next show. With no ad, clearAdView only resets padding and
		// the container.
		super.dismiss();
		showing = false;
		if(preInterstitial!=null) {
			if(preInterstitial.shown) {
				clearAdView();
				loadAd(true);
			}
		} else {
			clearAdView();
		}
	}
	
	/**
	 * 광고 관리자 재개 및 광고 요청
	 */
	public void start() {
		// Skips a new request while a shown ad is still held. loadAd calls onResume again before
		// requesting.
		if(adManager!=null) {
			adManager.onResume(context);
			if(preInterstitial==null || !preInterstitial.shown) {
				loadAd(false);
			}
		}
	}
	
	/**
	 * 광고 관리자 일시정지
	 */
	public void stop() {
		if(adManager!=null) {
			adManager.stopRefresh();
			adManager.onPause();
			// Drops an ad that was never shown, so the next start requests a fresh one.
			if(preInterstitial != null && !preInterstitial.shown) {
				clearAdView();
			}
		}
	}
	
	/**
	 * 광고 관리자 해제
	 */
	public void destroy() {
		if(adManager!=null) {
			adManager.stopRefresh();
			adManager.onDestroy(context);
			// After this, start, stop and loadAd do nothing, because each checks the manager for
			// null.
			adManager=null;
		}
	}
	
	/**
	 * 기본 다이얼로그 레이아웃 생성
	 */
	@SuppressWarnings("deprecation")
	private void buildLayout(Context context) {
		// Builds root > dialog (250dp wide) > ad container, message, divider and button row.
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(0x88000000);
		rootLayout.setGravity(Gravity.CENTER);
		
		dialogLayout = new LinearLayout(context);
		dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(250), LinearLayout.LayoutParams.WRAP_CONTENT));
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		
		adContainer = new LinearLayout(context);
		adContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		messageView = new TextView(context);
		messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		messageView.setPadding(0, dpToPx(20), 0, dpToPx(20));
		messageView.setTextSize(15);
		messageView.setGravity(Gravity.CENTER);
		
		topDivider = new View(context);
		topDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)));
		
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40)));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		leftButton = new Button(context);
		// Width 0 with weight 1 on both buttons, and weight 0 on the 1dp divider, splits the
		// remaining row width equally between them.
		leftButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		leftButton.setTextSize(15);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before notifying, so the ad reload in dismiss starts before the
				// listener runs.
				dismiss();
				if(listener != null) {
					listener.onLeftClicked();
				}
			}
		});
		
		buttonDivider = new View(context);
		buttonDivider.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(1), LinearLayout.LayoutParams.MATCH_PARENT, 0f));
		
		rightButton = new Button(context);
		rightButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		rightButton.setTextSize(15);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onRightClicked();
				} else {
					destroy();
					((Activity) AdlibDialogAd.this.context).finish();
				}
			}
		});
		
		buttonLayout.addView(leftButton);
		buttonLayout.addView(buttonDivider);
		buttonLayout.addView(rightButton);
		
		dialogLayout.addView(adContainer);
		dialogLayout.addView(messageView);
		dialogLayout.addView(topDivider);
		dialogLayout.addView(buttonLayout);
		rootLayout.addView(dialogLayout);
		
		// Sends the first ad request at construction, so an ad can arrive before the first show.
		loadAd(false);
	}
	
	/**
	 * 전면광고 클릭 핸들러
	 */
	private Handler clickHandler = new Handler() {
		public final void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case EConst.ACT_WEB_BROWSER:
					{
						String webURL = (String) msg.obj;
						
						Bundle bundle = new Bundle();
						bundle.putString("url", webURL);
						bundle.putInt("type", 1);
						
						Intent intent = new Intent(context, AdlibWebBrowserActivity.class);
						intent.putExtras(bundle);
						try {
							context.startActivity(intent);
							clearAdView();
						} catch (Exception e) {
						}
					}
					break;
				case EConst.ACT_MARKET:
					{
						String marketURL = (String) msg.obj;
						
						Intent intent = null;
						Intent viewIntent = new Intent();
						viewIntent.setAction(Intent.ACTION_VIEW);
						viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						viewIntent.setData(Uri.parse(marketURL));
						
						PackageManager pm = context.getPackageManager();
						// Picks the first app that can view the URL and whose name holds "miniapp"
						// at no index above 0. It reuses that app's launch intent aimed at the
						// URL. A null launch intent throws inside the try, leaving intent null.
						List<ResolveInfo> apps = pm.queryIntentActivities(viewIntent, 0);
						if (apps.size() > 0) {
							for (ResolveInfo appinfo : apps) {
								try {
									String packagename = appinfo.activityInfo.applicationInfo.packageName;
									if (packagename.indexOf("miniapp") > 0) {
										
									} else {
										intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
										intent.setAction(Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										intent.setData(Uri.parse(marketURL));
										break;
									}
								} catch (Exception e) {
									intent = null;
									break;
								}
							}						
						}
						// Falls back to a plain browsable view intent when no app was chosen.
						if (intent == null) {
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse(marketURL));
						}
						try {
							context.startActivity(intent);
							clearAdView();
						} catch (Exception e) {
						}
					}
					break;
				case EConst.ACT_MRAID_BROWSER:
					{
						String webURL = (String) msg.obj;
						
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(webURL));
						try {
							context.startActivity(intent);
							clearAdView();
						} catch (Exception e) {
						}
					}
					break;
				case EConst.ACT_VIDEO_PLAYER:
					{
						// getString throws if "url" or "return" is missing, and the outer catch
						// then ends the message with nothing launched.
						JSONObject json = (JSONObject) msg.obj;
						String video_url;
						String returnUrl;
						
						video_url = json.getString("url");
						returnUrl = json.getString("return");
						
						Bundle bundle = new Bundle();
						bundle.putString("URL", video_url);
						if(returnUrl == null) {
							bundle.putString("RETURN", "");
						} else {
							bundle.putString("RETURN", returnUrl);
						}
						try {
							Intent intent = new Intent(context, AdlibVideoPlayer.class);
							intent.putExtras(bundle);
							context.startActivity(intent);
							clearAdView();
						} catch (ActivityNotFoundException e) {
						}
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * AdManager Message 핸들링
	 */
	private Handler managerHandler = new Handler() {
		public final void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					preInterstitial = (AdlibPreInterstitialView) msg.obj;
					preInterstitial.setHandler(clickHandler);
					break;
				case -1:
					clearAdView();
					break;
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * 광고 View 삭제
	 */
	private void clearAdView() {
		// Restores the 20dp message padding that show reduced.
		messageView.setPadding(0, dpToPx(20), 0, dpToPx(20));
		adContainer.removeAllViews();
		preInterstitial = null;
	}
	
	/**
	 * 광고 요청
	 */
	private void loadAd(boolean forReload) {
		if(adManager!=null) {
			adManager.onResume(context);
			adManager.requestInterstitial(context, forReload, managerHandler);
		}
	}
	
	/**
	 * dp -> px 변환
	 */
	private int dpToPx(int dp) {
		// Truncates toward zero: 7dp at density 1.5 gives 10.5, which becomes 10px.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Background Drawable 생성
	 */
	private ShapeDrawable createBackground(int color) {
		float r = dpToPx(7);
		// Eight radii as x/y pairs for top-left, top-right, bottom-right and bottom-left, all
		// rounded here.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		background.getPaint().setColor(color);
		return background;
	}
	
	/**
	 * 왼쪽 버튼 Background Drawable 생성
	 */
	private ShapeDrawable createLeftBackground(int color) {
		float r = dpToPx(7);
		// Only the last pair, bottom-left, is rounded.
		float[] outerR = new float[] { 0, 0, 0, 0, 0, 0, r, r };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		background.getPaint().setColor(color);
		return background;
	}
	
	/**
	 * 오른쪽 버튼 Background Drawable 생성
	 */
	private ShapeDrawable createRightBackground(int color) {
		float r = dpToPx(7);
		// Only the third pair, bottom-right, is rounded.
		float[] outerR = new float[] { 0, 0, 0, 0, r, r, 0, 0 };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		background.getPaint().setColor(color);
		return background;
	}
}
