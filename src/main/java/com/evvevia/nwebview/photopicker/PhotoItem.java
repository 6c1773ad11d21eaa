/*
 * Holds one picked photo's path and its pending edits (quarter-turn rotation, crop as pixels and
 * fractions, filter number) plus an optional thumbnail. It travels between activities as a
 * Parcelable. getUploadFile applies the edits to a downscaled decode and writes the result to a
 * cache file.
 */
package com.evvevia.nwebview.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import cn.Ragnarok.BitmapFilter;

import com.evvevia.nwebview.Common;
import com.bralatix.util.ImageUtil;
import com.bralatix.util.Util;

import java.io.File;
import java.io.Serializable;

public class PhotoItem implements Parcelable, Serializable
{
	/**
	 * All three size limits take the smaller value when Common.isCompactModel() is true.
	 */
	public static final int MAX_UPLOAD_IMAGE_WIDTH = (Common.isCompactModel() ? 512 : 1024);
	public static final int MAX_IMAGE_WIDTH = (Common.isCompactModel() ? 300 : 500);
	public static final int MAX_THUMB_WIDTH = (Common.isCompactModel() ? 100 : 150);

	public String path = "";
	public int rotation = 0;
	public Rect cropRect = new Rect();
	/**
	 * Fractions of the image size, for example 0.25 to 0.75 across; an empty rect means
	 * getUploadFile skips cropping.
	 */
	public RectF cropRectRatio = new RectF();
	public int filterNo = 0;

	// thumbnail
	public String lastImagePath = "";
	public Bitmap thumbnail;

	/**
	 * Fields are read in the order writeToParcel writes them, so adding or reordering a field must
	 * change both.
	 */
	public PhotoItem(Parcel in)
	{
		path = in.readString();
		rotation = in.readInt();
		cropRect = Rect.unflattenFromString(in.readString());
		cropRectRatio = in.readParcelable(getClass().getClassLoader());
		filterNo = in.readInt();
		lastImagePath = in.readString();
		thumbnail = in.readParcelable(getClass().getClassLoader());
	}

	public PhotoItem(String path)
	{
		this.path = path;
	}

	/**
	 * Rects and the thumbnail are copied, so editing the copy does not touch this item.
	 */
	public PhotoItem copy()
	{
		PhotoItem i = new PhotoItem(path);

		i.rotation = rotation;
		i.cropRect = new Rect(cropRect);
		i.cropRectRatio = new RectF(cropRectRatio);
		i.filterNo = filterNo;

		i.lastImagePath = lastImagePath != null ? new String(lastImagePath) : null;
		i.thumbnail = thumbnail != null ? thumbnail.copy(Bitmap.Config.ARGB_8888, true) : null;

		return i;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(path);
		out.writeInt(rotation);
		out.writeString(cropRect.flattenToString());
		out.writeParcelable(cropRectRatio, 0);
		out.writeInt(filterNo);
		out.writeString(lastImagePath);
		out.writeParcelable(thumbnail, 0);
	}

	public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>()
	{
		public PhotoItem createFromParcel(Parcel in)
		{
			return new PhotoItem(in);
		}

		public PhotoItem[] newArray(int size)
		{
			return new PhotoItem[size];
		}
	};

	public static Bitmap rotateBitmap(Bitmap bm, float degrees)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	public File getUploadFile(Context context)
	{
		Bitmap bm = ImageUtil.decodeImage(path, MAX_UPLOAD_IMAGE_WIDTH);

		// Crop comes before rotation because the fractions are scaled by the unrotated decode:
		// with a 1024-wide decode and 0.25 to 0.75 across, the region spans x 256 to 768, 512
		// pixels wide.
		if(!cropRectRatio.isEmpty())
		{
			int w = bm.getWidth();
			int h = bm.getHeight();
			
			RectF rc = new RectF(cropRectRatio.left * w, cropRectRatio.top * h, cropRectRatio.right * w, cropRectRatio.bottom * h);
			
			bm = Bitmap.createBitmap(bm, (int)rc.left, (int)rc.top, (int)rc.width(), (int)rc.height());
		}

		if(rotation != 0)
			bm = rotateBitmap(bm, rotation * 90.0f);

		try
		{
			if(filterNo > 0)
				bm = BitmapFilter.changeStyle(bm, filterNo);
		}
		catch(Exception e)
		{
		}

		// The key depends only on the path, so rendering the same photo again overwrites the same
		// cache file.
		String key = Util.MD5(path + "upload");
		String cache;
		boolean sdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		cache = context.getCacheDir() + "/" + key;

		// With external storage mounted, the file goes in an images folder of the external cache,
		// created first; otherwise the internal cache path is kept.
		if (sdcard)
		{
			cache = context.getExternalCacheDir() + "/images/" + key;				
			new File(context.getExternalCacheDir() + "/images").mkdirs();
		}

		ImageUtil.saveBitmap(bm, cache);
		
		return new File(cache);
	}
}
