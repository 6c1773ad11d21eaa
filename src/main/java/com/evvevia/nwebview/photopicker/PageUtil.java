/*
 * Starts an activity and plays the nwebview enter and exit animations, logging instead of throwing
 * if either step fails, as when the context is not an Activity.
 */
package com.evvevia.nwebview.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvevia.nwebview.R;

public class PageUtil
{
	public static void pushActivity(Context context, Intent i)
	{
		try
		{
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.nwebview_enter, R.anim.nwebview_exit);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
