/*
 * Root view of an ad popup that, when it leaves its window, reports its AdPopupWindow to
 * AdManager.onPopupDetached.
 */
package com.velbevan.ezadsystem;

import android.content.Context;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class AdPopupLayout extends RelativeLayout
{
	private WeakReference<AdPopupWindow> windowRef;

	public AdPopupLayout(Context context, AdPopupWindow window)
	{
		super(context);
		windowRef = new WeakReference(window);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		try
		{
			AdPopupWindow window = windowRef.get();
			// Cleared so that a later detach fails inside the try and reports nothing; errors
			// never block the base call below.
			windowRef = null;

			AdManager.getInstance().onPopupDetached(window);
		}
		catch (Exception e)
		{
		}

		super.onDetachedFromWindow();
	}
}
