/*
 * Wraps a PopupWindow that shows an AdPopupLayout along the bottom of the screen and slides it in
 * and out. Callers set the layout with setContentView, then call make to configure the popup,
 * measure the layout and place it invisibly. show then reveals it, sliding it up by the measured
 * height. hide and hideAndDismiss slide it back down and pass the end of the animation to listener
 * objects, or dismiss at once if show has not run; dismiss acts only once.
 */
package com.velbevan.ezadsystem;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class AdPopupWindow
{
	protected WindowManager _windowManager;
	protected WeakReference<AdPopupLayout> _rootView;
	protected WeakReference _context;
	/**
	 * Content height measured in make and used as the slide distance.
	 */
	protected int _rootHeight = 0;
	protected boolean _closeAtTouch = false;

	/**
	 * showing is set by show and decides whether hide animates or dismisses at once; dismissed
	 * makes dismiss act only once.
	 */
	boolean showing = false;
	boolean dismissed = false;

	protected PopupWindow _popupWindow;

	public AdPopupWindow(Context context)
	{
		_context = new WeakReference(context);
		_popupWindow = new PopupWindow(context);
		getPopup().setTouchInterceptor(new AdPopupTouchListener(this));

		_windowManager = ((WindowManager)context.getSystemService("window"));
	}

	final AdPopupLayout getRootLayout()
	{
		return _rootView.get();
	}

	public void dismiss()
	{
		try
		{
			if (!dismissed)
			{
				dismissed = true;

				getPopup().dismiss();
			}
		}
		catch (Exception ex)
		{
			Common.log(ex);
		}
	}

	public PopupWindow getPopup()
	{
		return _popupWindow;
	}

	public void hide()
	{
		AdPopupLayout layout = getRootLayout();
		if (!showing)
		{
			dismiss();
		}
		else
		{
			Animation slideAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, _rootHeight);

			slideAnim.setDuration(500L);
			// Fill-after keeps the layout at its slid-down place once the animation ends, so it
			// stays out of sight.
			slideAnim.setFillAfter(true);

			slideAnim.setAnimationListener(new AdHideAnimationListener(this));

			if (layout != null)
			{
				layout.clearAnimation();
				layout.startAnimation(slideAnim);
			}
		}
	}

	/**
	 * Same slide as hide but without fill-after, and AdDismissAnimationListener receives the end
	 * of the animation.
	 */
	public void hideAndDismiss()
	{
		AdPopupLayout layout = getRootLayout();
		if (!showing)
		{
			dismiss();
		}
		else
		{
			Animation slideAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, _rootHeight);

			slideAnim.setDuration(500L);

			slideAnim.setAnimationListener(new AdDismissAnimationListener(this));

			if (layout != null)
			{
				layout.clearAnimation();
				layout.startAnimation(slideAnim);
			}
		}
	}

	public boolean isShow()
	{
		return showing;
	}

	public void make(View v, int yOffset)
	{
		// Throws IllegalStateException unless setContentView ran first.
		preShow();

		AdPopupLayout layout = getRootLayout();

		if (layout != null)
		{
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.measure(-2, -2);

			// Example: a measured height of 120 with 10 padding at top and bottom gives a
			// 100-pixel slide.
			_rootHeight = (layout.getMeasuredHeight() - layout.getPaddingTop() - layout.getPaddingBottom());

			// Kept invisible until show() slides it in
			layout.setVisibility(View.INVISIBLE);

			// With Gravity.BOTTOM, yOffset is measured up from the bottom edge.
			getPopup().showAtLocation(v, Gravity.BOTTOM, 0, yOffset);
			Common.debug_log("show PopupWindow !!");
		}
	}

	protected void onDismiss()
	{
	}

	protected void onShow()
	{
	}

	/**
	 * Runs onShow, then sets the popup to full width and content height, touchable and
	 * outside-touchable but not focusable.
	 */
	protected void preShow()
	{
		if (_rootView == null) throw new IllegalStateException("setContentView was not called with a view to display.");

		onShow();

		PopupWindow popup = getPopup();
		if (popup != null)
		{
			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setTouchable(true);
			popup.setFocusable(false);
			popup.setOutsideTouchable(true);
			popup.setContentView(getRootLayout());
		}
	}

	public void setCloseAtTouch(boolean closeAtTouch)
	{
		_closeAtTouch = closeAtTouch;
	}

	public void setContentView(AdPopupLayout layout)
	{
		_rootView = new WeakReference(layout);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener)
	{
		try
		{
			getPopup().setOnDismissListener(listener);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns false when the layout has been collected or starting the animation fails.
	 */
	public boolean show()
	{
		try
		{
			AdPopupLayout layout = getRootLayout();

			if (layout != null)
			{
				// The layout slides up from _rootHeight below to its place.
				layout.setVisibility(View.VISIBLE);

				showing = true;

				Animation slideAnim = new TranslateAnimation(0.0F, 0.0F, _rootHeight, 0.0F);

				slideAnim.setDuration(500L);

				layout.clearAnimation();
				layout.startAnimation(slideAnim);
				return true;
			}
		}
		catch (Exception ex)
		{
			Common.log(ex);
		}
		Common.debug_log("AdPopupLayout show failed !!");
		return false;
	}
}
