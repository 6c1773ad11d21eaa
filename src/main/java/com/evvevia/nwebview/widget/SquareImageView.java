/*
 * An image view forced to be square, filled asynchronously from a file path with a fade-in.
 */
package com.evvevia.nwebview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evvevia.nwebview.R;
import com.bralatix.util.ImageUtil;

public class SquareImageView extends ImageView
{
	private String _path;

	public SquareImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		int size = 0;

		// An exact width wins, then an exact height, otherwise the smaller of the two offered
		// sizes; for example, AT_MOST 300 by AT_MOST 500 gives a 300x300 view.
		if (widthMode == View.MeasureSpec.EXACTLY && widthSize > 0)
		{
			size = widthSize;
		}
		else if (heightMode == View.MeasureSpec.EXACTLY && heightSize > 0)
		{
			size = heightSize;
		}
		else
		{
			size = widthSize < heightSize ? widthSize : heightSize;
		}

		size = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);

		super.onMeasure(size, size);
	}

	// thumbnail image
	public void setImagePath(final String path)
	{
		// Repeating the current path does nothing, so binding the same item again does not clear
		// and reload the image.
		if (_path != null && _path.equals(path))
			return;

		_path = path;

		ImageUtil.decodeImageAsync(getContext(), path, 120, new ImageUtil.OnDecodeListener()
		{
			@Override
			public void onStart()
			{
				setImageBitmap(null);
			}

			@Override
			public void onDecode(Bitmap bm)
			{
				// Drops the result when the view was given a different path while this one was
				// decoding.
				if (_path.equals(path))
				{
					setImageBitmap(bm);
					Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.nwebview_fade_in);
					startAnimation(myFadeInAnimation);
				}
			}
		});
	}
}
