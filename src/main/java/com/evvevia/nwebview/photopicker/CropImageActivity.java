/*
 * Lets the user crop one PhotoItem and returns it with the crop stored in the item. The image is
 * decoded at a limited width via ImageUtil, shown turned by the item's rotation in quarter turns,
 * and a stored cropRect, if any, becomes the starting selection. The right title button calls
 * cropImage, which records an empty crop for a full-image selection or else the rectangle mapped
 * back into unrotated bitmap coordinates plus its fractions, then finishes with the item as
 * result. The centre revert button resets the selection to the full image.
 */
package com.evvevia.nwebview.photopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.evvevia.nwebview.R;
import com.evvevia.nwebview.widget.ImagePreView;
import com.bralatix.util.ImageUtil;

public class CropImageActivity extends TitleBarActivity
{
	CropImageView _cropImageView;
	PhotoItem _item;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read first so the item is set before any view is created from it.
		_item = getIntent().getExtras().getParcelable("photo_item");

		super.onCreate(savedInstanceState);
	}

	@Override
	protected View onCreateContentView()
	{
		View contentView = getLayoutInflater().inflate(R.layout.nwebview_crop_image_activity, null);
		_cropImageView = (CropImageView) contentView.findViewById(R.id.cropImageView);
		_cropImageView.setBackgroundColor(0xFF000000);
		_cropImageView.setImageBitmap(ImageUtil.decodeImage(_item.path, ImagePreView.MAX_IMAGE_WIDTH));
		// rotation counts quarter turns, e.g. 1 rotates the image by 90 degrees.
		_cropImageView.rotateImage(_item.rotation * 90);
		
		// An empty cropRect means no crop was stored, so the view keeps its default selection.
		if(!_item.cropRect.isEmpty())
		{
			_cropImageView.setInitRect(_item.cropRect);
		}

		return contentView;
	}

	@Override
	protected View[] onCreateTitleLeftView()
	{
		TextView textView = new TextView(this);
		textView.setText(android.R.string.cancel);
		textView.setTextColor(0xFFAAAAAA);

		return new View[] { textView };
	}

	@Override
	protected View[] onCreateTitleRightView()
	{
		TextView textView = new TextView(this);
		textView.setText(android.R.string.ok);
		textView.setTextColor(0xFFFFFFFF);

		return new View[] { textView };
	}

	@Override
	protected View onCreateTitleCenterView()
	{
		LinearLayout layout = new LinearLayout(this);
		
		TextView textView = new TextView(this);
		textView.setText(R.string.nwebview_crop_image_revert);
		textView.setTextColor(0xFFFFFFFF);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				onRevertRect();
			}
		});
		
		layout.setGravity(Gravity.CENTER);
		layout.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		return layout;
	}

	@Override
	protected void onClickRight(View v, int pos)
	{
		cropImage();
	}

	@Override
	protected Drawable getTitleBackgroundDrawable()
	{
		return new ColorDrawable(0xFF1A1D23);
	}
	
	@Override
	protected void onFinish() { }

	private void onRevertRect()
	{
		_cropImageView.setSelectFull();
	}
	
	private void cropImage()
	{
		Bitmap bm = _cropImageView.getBitmap();
		RectF rc = _cropImageView.getActualCropRect();
		
		// A selection within 1 pixel of the whole bitmap on every edge counts as uncropped and
		// clears both rects, e.g. left 0.4, top 0.3, width 999.6, height 799.8 on a 1000x800
		// bitmap.
		if(Math.abs(rc.left) < 1 && Math.abs(rc.top) < 1 && Math.abs(rc.width() - bm.getWidth()) < 1 && Math.abs(rc.height() - bm.getHeight()) < 1)
		{
			_item.cropRect.setEmpty();
			_item.cropRectRatio.setEmpty();
		}
		else
		{
			// Maps the crop from the rotated display back into the unrotated bitmap before it is
			// stored.
			rc = convertRect(rc, true);
			_item.cropRect.set(Math.round(rc.left), Math.round(rc.top), Math.round(rc.right), Math.round(rc.bottom));
			
			int width = bm.getWidth();
			int height = bm.getHeight();
			// For rotation 1 or 3 the width and height are swapped before dividing, e.g. rotation
			// 1 on an 800x1000 bitmap gives width 1000, so a left edge of 100 is stored as 0.1.
			if(_item.rotation == 1 || _item.rotation == 3)
			{
				int t = width;
				width = height;
				height = t;
			}
			
			_item.cropRectRatio.set(rc.left / width, rc.top / height, rc.right / width, rc.bottom / height);
		}
		
		Intent i = new Intent();
		i.putExtra("photo_item", (Parcelable) _item);
		
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Rotates rc about the bitmap centre by rotation*90 degrees, negated when toRealInBitmap, then
	 * shifts it so the rotated bitmap's bounds start at 0,0; the other direction also scales to
	 * the view's centre-inside rect. With rotation 0 it returns an unchanged copy.
	 */
	private RectF convertRect(RectF rc, boolean toRealInBitmap)
	{
		RectF rcConvert = new RectF(rc);

		if(_item.rotation != 0)
		{
			Rect rect = _cropImageView.getBitmapRect();

			float degree =  _item.rotation * 90;

			if(toRealInBitmap)
				degree = -degree;

			Matrix m = new Matrix();
			m.reset();

			RectF rcBitmap = new RectF(rect);

			// This first pass only finds where the rotated bitmap bounds land, giving the offset
			// the second matrix subtracts.
			m.setRotate(degree, rect.width() / 2, rect.height() / 2);
			m.mapRect(rcBitmap);

			m.reset();
			m.postRotate(degree, rect.width() / 2, rect.height() / 2);
			m.postTranslate(-rcBitmap.left, -rcBitmap.top);
			
			if(!toRealInBitmap)
			{
				Rect rcRotate = _cropImageView.getRectCenterInside();
				float scale = (float) Math.max(rcRotate.width(), rcRotate.height()) / Math.max(rect.width(), rect.height());
				m.postScale(scale, scale);
			}

			m.mapRect(rcConvert);
		}

		return rcConvert;
	}
}
