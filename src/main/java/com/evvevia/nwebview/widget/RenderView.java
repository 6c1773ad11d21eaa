/*
 * Draws a bitmap, cropped to _rectCrop when that rectangle is non-empty, scaled to fit the view
 * with its aspect ratio kept, centred and rotated by quarter turns. setBitmap() rebuilds the drawn
 * copy, while rotate() only redraws.
 */
package com.evvevia.nwebview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

public class RenderView extends View
{
	Bitmap _bitmap;
	Bitmap _bitmapDraw;
	int _rotate = 0;
	Rect _rectCrop = new Rect(0, 0, 0, 0);

	public RenderView(Context context)
	{
		super(context);
	}

	public void setBitmap(Bitmap bm)
	{
		_bitmap = bm;
		updateBitmap();
	}

	public void rotate(int rotate)
	{
		_rotate = rotate;
		invalidate();
	}

	private void updateBitmap()
	{
		Bitmap bm;

		if (!_rectCrop.isEmpty())
		{
			bm = Bitmap.createBitmap(_bitmap, _rectCrop.left, _rectCrop.top, _rectCrop.width(), _rectCrop.height(), null, true);
		}
		else
		{
			bm = _bitmap;
		}

		_bitmapDraw = bm;

		invalidate();
	}

	Matrix _matrix = new Matrix();

	private float getDegrees()
	{
		// Maps 1, 2 and 3 to 90, 180 and 270 degrees; any other value draws unrotated.
		return _rotate == 1 ? 90 : _rotate == 2 ? 180 : _rotate == 3 ? 270 : 0;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (_bitmapDraw != null)
		{
			final int vw = canvas.getWidth();
			final int vh = canvas.getHeight();
			// For quarter turns, width and height swap, so the fit is computed on the rotated
			// shape.
			final int bw = _rotate == 1 || _rotate == 3 ? _bitmapDraw.getHeight() : _bitmapDraw.getWidth();
			final int bh = _rotate == 1 || _rotate == 3 ? _bitmapDraw.getWidth() : _bitmapDraw.getHeight();

			final float vAR = (float) vw / (float) vh;
			final float bAR = (float) bw / (float) bh;
			float scale;

			// Example: a 1000x500 canvas and an 800x400 bitmap with _rotate 1 give bw 400 and bh
			// 800, so vAR 2 is not below bAR 0.5, and scale is 500 / 800 = 0.625.
			if (vAR < bAR)
			{
				scale = (float) vw / (float) bw;
			}
			else
			{
				scale = (float) vh / (float) bh;
			}

			// These offsets centre the scaled bitmap before rotation, and rotating about the
			// canvas centre keeps it centred; in the example, x = (1000 - 500) / 2 = 250 and y =
			// (500 - 250) / 2 = 125.
			final float x = (vw - (_bitmapDraw.getWidth() * scale)) / 2;
			final float y = (vh - (_bitmapDraw.getHeight() * scale)) / 2;

			Matrix m = _matrix;
			m.reset();
			m.postScale(scale, scale);
			m.postTranslate(x, y);
			m.postRotate(getDegrees(), vw / (float) 2, vh / (float) 2);

			canvas.drawBitmap(_bitmapDraw, m, null);
		}
	}
}
