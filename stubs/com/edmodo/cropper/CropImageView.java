// The project's CropImageView: stands in for the fork of com.edmodo:cropper's CropImageView (the
// served class is left out of the build). The crop window is the served cropwindow.CropOverlayView,
// whose edges (cropwindow.edge.Edge) are in view coordinates; this class adds the fork's members
// getBitmap, getBitmapRect, getRectCenterInside, setInitRect and setSelectFull.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;

public class CropImageView extends FrameLayout {
	private final ImageView _imageView;
	private final CropOverlayView _overlay;
	private Bitmap _bitmap;
	private int _degrees;
	private Rect _initRect;
	private Rect _shown = new Rect();
	private boolean _placeInitRect;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
		_imageView = (ImageView) findViewById(R.id.ImageView_image);
		_overlay = (CropOverlayView) findViewById(R.id.CropOverlayView);
		_overlay.setBitmapRect(new Rect());
	}

	public void setImageBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
		_degrees = 0;
		_imageView.setImageBitmap(bitmap);
		requestLayout();
	}

	/** Turns the bitmap clockwise; the crop window starts over on the new image. */
	public void rotateImage(int degrees) {
		if (degrees % 360 == 0)
			return;
		int turned = (_degrees + degrees) % 360;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		setImageBitmap(Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), m, true));
		_degrees = turned;
	}

	public Bitmap getBitmap() {
		return _bitmap;
	}

	/** The whole (rotated) bitmap in its own pixels. */
	public Rect getBitmapRect() {
		return new Rect(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
	}

	/** Where the bitmap is shown inside this view. */
	public Rect getRectCenterInside() {
		return ImageViewUtil.getBitmapRectCenterInside(_bitmap.getWidth(), _bitmap.getHeight(), getWidth(), getHeight());
	}

	/** The crop window in pixels of the rotated bitmap. */
	public RectF getActualCropRect() {
		Rect shown = getRectCenterInside();
		float sx = (float) _bitmap.getWidth() / shown.width(), sy = (float) _bitmap.getHeight() / shown.height();
		RectF rc = new RectF((Edge.LEFT.getCoordinate() - shown.left) * sx, (Edge.TOP.getCoordinate() - shown.top) * sy,
				(Edge.RIGHT.getCoordinate() - shown.left) * sx, (Edge.BOTTOM.getCoordinate() - shown.top) * sy);
		rc.intersect(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
		return rc;
	}

	/** Sets the crop window from a rect in pixels of the bitmap before rotation. */
	public void setInitRect(Rect rect) {
		_initRect = new Rect(rect);
		if (getWidth() > 0)
			applyInitRect();
	}

	public void setSelectFull() {
		Rect shown = getRectCenterInside();
		Edge.LEFT.setCoordinate(shown.left);
		Edge.TOP.setCoordinate(shown.top);
		Edge.RIGHT.setCoordinate(shown.right);
		Edge.BOTTOM.setCoordinate(shown.bottom);
		_overlay.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (_bitmap == null)
			return;
		// the crop window starts over only when the shown image moves (the overlay sets it up as it
		// gets its size), so a new layout keeps the user's window
		Rect shown = ImageViewUtil.getBitmapRectCenterInside(_bitmap.getWidth(), _bitmap.getHeight(),
				getMeasuredWidth(), getMeasuredHeight());
		if (!shown.equals(_shown)) {
			_shown = shown;
			_overlay.setBitmapRect(shown);
			_placeInitRect = _initRect != null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (_placeInitRect) {
			_placeInitRect = false;
			applyInitRect();
		}
	}

	private void applyInitRect() {
		// the rect turns with the bitmap: rotate it about the unrotated centre, then move it into the
		// rotated bitmap's frame
		int w = _bitmap.getWidth(), h = _bitmap.getHeight();
		boolean quarter = _degrees == 90 || _degrees == 270;
		float uw = quarter ? h : w, uh = quarter ? w : h;
		RectF rc = new RectF(_initRect);
		Matrix m = new Matrix();
		m.postRotate(_degrees, uw / 2, uh / 2);
		m.postTranslate((w - uw) / 2, (h - uh) / 2);
		m.mapRect(rc);
		Rect shown = getRectCenterInside();
		float sx = (float) shown.width() / w, sy = (float) shown.height() / h;
		Edge.LEFT.setCoordinate(shown.left + rc.left * sx);
		Edge.TOP.setCoordinate(shown.top + rc.top * sy);
		Edge.RIGHT.setCoordinate(shown.left + rc.right * sx);
		Edge.BOTTOM.setCoordinate(shown.top + rc.bottom * sy);
		_overlay.invalidate();
	}
}
