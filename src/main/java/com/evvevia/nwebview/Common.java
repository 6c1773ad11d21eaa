/*
 * Shared static settings for the library, plus a check for devices older than Jelly Bean.
 */
package com.evvevia.nwebview;

import android.os.Build;

public class Common 
{
	public static String VERSION = "1.1.2";
	public static int MAX_UPLOAD_PHOTO = 5;
	static int _heapSize = 0;


	public static boolean isCompactModel()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }
}
