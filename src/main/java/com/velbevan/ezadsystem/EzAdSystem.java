package com.velbevan.ezadsystem;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Locale;

public final class EzAdSystem {

	public final static int STORE_BACK_COLOR_RED = 0xFFFF6D6D;
	public final static int STORE_BACK_COLOR_BLUE = 0xFF1692B5;
	public final static int STORE_BACK_COLOR_GREEN = 0xFF8AA94A;
	public final static int STORE_BACK_COLOR_YELLOW = 0xFFFFC100;
	public final static int STORE_BACK_COLOR_GRAY = 0xFF797979;
	public final static int STORE_TITLE_COLOR_DEFAULT = 0xFFFFFFFF;

	/**
	 * Create ezAdSystem
	 * @param context
	 */
	public static void create(Context context) {
		try {
			pendingBye = false;

			AdManager.getInstance().create(context);
		} catch(Exception e) {
		}
	}

	/**
	 * Request AdWall
	 * @param context
	 */
	public static void requestWall(Context context) {
		AdManager.getInstance().requestWall(context, null);
	}
	/**
	 * Request AdWall
	 * @param context
	 * @param onResultListener
	 */
	public static void requestWall(Context context, OnResultListener onResultListener) {
		AdManager.getInstance().requestWall(context, onResultListener);
	}

	/**
	 * Request hello
	 * @param activity
	 */
	public static void hello(Activity activity) {
		AdManager.getInstance().hello(activity);
	}

	static boolean pendingBye = false;

	/**
	 * Request bye.
	 * @param activity
	 */
	public static void requestBye(final Activity activity) {
		requestBye(activity, "닫기", "앱종료", true);
	}
	/**
	 * Request bye.
	 * @param activity
	 * @param closeButtonTitle title of close button
	 * @param appCloseButtonTitle title of close app button
	 */
	public static void requestBye(final Activity activity, String closeButtonTitle, String appCloseButtonTitle, final boolean closeAppOnAppCloseButton) {
		if(pendingBye) {
			Common.logi("Pending wall dialog... !!");
			return;
		}

		final WallDialog wallDialog = new WallDialog(activity);

		WallButtonItem closeButton = new WallButtonItem(closeButtonTitle, new WallButtonItem.OnClickListener() {
			public void onClick(WallButtonItem wallButtonItem) {
				wallDialog.dismiss();
			}
		});
		WallButtonItem appCloseButton = new WallButtonItem(appCloseButtonTitle, new WallButtonItem.OnClickListener() {
			public void onClick(WallButtonItem wallButtonItem) {
				wallDialog.dismiss();
				if(closeAppOnAppCloseButton) activity.finish();
			}
		});
		wallDialog.setButtons(new WallButtonItem[] {closeButton, appCloseButton});

		wallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				pendingBye = false;
			}
		});
		wallDialog.setOnResultListener(new OnResultListener() {
			public void onResult(boolean withFill, Bundle bundle) {
				pendingBye = false;
				if(withFill && !closeAppOnAppCloseButton) {
					activity.finish();
				}
			}
		});

		pendingBye = true;

		wallDialog.requestBye();
	}

	/**
	 * Set cid
	 * @param cid
	 */
	public static void setCID(int cid) {
		AdManager.getInstance().setCID(cid);
	}

	/**
	 * Set Bubble bottom margin
	 * @param marginBottom
	 */
	public static void setBubbleBottomMargin(int marginBottom) {
		AdManager.getInstance().setBubbleBottomMargin(marginBottom);
	}
	
	/**
	 * Set optin dialog alpha value
	 * @param alpha
	 */
	public static void setOptinDialogAlpha(double alpha) {
		AdManager.getInstance().setOptinDialogAlpha(alpha);
	}
	
	/**
	 * Show OptIn dialog
	 * @param activity
	 */
	public static void showOptin(Activity activity) {
		AdManager.getInstance().showOptin(activity);
	}
	
	/**
	 * Send optin data
	 */
	public static void sendOptin() {
		AdManager.getInstance().sendOptin();
	}
	
	/**
	 * Send optout data
	 */
	public static void sendOptout() {
		AdManager.getInstance().sendOptout();
	}
	
	/**
	 * Add request data
	 * @param key data name
	 * @param value data value
	 */
	public static void addRequestData(String key, String value) {
		AdManager.getInstance().addRequestData(key, value);
	}
	
	/**
	 * Set test mode
	 * @param testMode
	 */
	public static void setTestMode(boolean testMode) {
		AdManager.getInstance().setTestMode(testMode);
	}
	
	/**
	 * Request dialog
	 * @param activity
	 */
	public static void requestDialog(Activity activity) {
		AdManager.getInstance().requestDialog(activity, null);
	}
	
	/**
	 * Request dialog
	 * @param activity
	 */
	public static void requestDialog(Activity activity, OnResultListener listener) {
		AdManager.getInstance().requestDialog(activity, listener);
	}
	
	/**
	 * Add available locale
	 * @param locale
	 */
	public static void addAvailableLocale(Locale locale) {
		AdManager.getInstance().addAvailableLocale(locale);
	}

	/**
	 * Request bubble
	 * @param activity
	 */
	public static void requestBubble(Activity activity) {
		try {
			AdManager.getInstance().requestBubble(activity, null);
		} catch(Exception e) {
		}
	}

	/**
	 * Request bubble
	 * @param activity
	 */
	public static void requestBubble(Activity activity, OnResultListener onResultListener) {
		try {
			AdManager.getInstance().requestBubble(activity, onResultListener);
		} catch(Exception e) {
		}
	}

	/**
	 * Destroy bubble
	 */
	@Deprecated
	public static void destroyBubble() {
		AdManager.getInstance().destroyAllPopup();
	}

	/**
	 * Destroy all popup
	 */
	public static void destroyAllPopup() {
		AdManager.getInstance().destroyAllPopup();
	}

	/**
	 * Bye.
	 * @param context
	 */
	public static void bye(Context context) {
		AdManager.getInstance().bye(context);
	}

	/**
	 * Request Store
	 * @param activity
	 */
	public static void requestStore(final Activity activity) {
		requestStore(activity, "닫기");
	}
	/**
	 * Request Store
	 * @param activity
	 * @param closeButtonTitle
	 */
	public static void requestStore(final Activity activity, String closeButtonTitle) {
		final WallDialog wallDialog = new WallDialog(activity);

		wallDialog.setButtons(new WallButtonItem[] {
				new WallButtonItem(closeButtonTitle, new WallButtonItem.OnClickListener() {
					public void onClick(WallButtonItem wallButtonItem) {
						wallDialog.dismiss();
					}
				})
		});
		wallDialog.setOnResultListener(new OnResultListener() {
			public void onResult(boolean withFill, Bundle bundle) {
				if(withFill) activity.finish();
			}
		});

		wallDialog.requestStore();
	}

	/**
	 * Set background and title color for Store
	 * @param back color
	 * @param title color
	 */
	public static void setStoreColor(int back, int title) {
		AdManager.getInstance().setStoreColor(back, title);
	}
}
