/*
 * Shows a cropped, rotated preview of a PhotoItem, with a filtered layer drawn over the original.
 * setPhotoItem compares the new item with its last copy: a rotation change rotates both
 * RenderViews, and a crop change decodes the image again and reapplies the filter. Filtering
 * depends on _loaded, so a filter number set before decoding ends is recorded in _requestedFilter
 * and applied from onDecode. Holding a press for 200 ms hides the filtered layer until release.
 */
package com.evvevia.nwebview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.Ragnarok.BitmapFilter;

import com.evvevia.nwebview.photopicker.PhotoItem;
import com.bralatix.util.ImageUtil;

import java.lang.ref.WeakReference;

public class ImagePreView extends RelativeLayout {

	public static final int MAX_IMAGE_WIDTH = PhotoItem.MAX_IMAGE_WIDTH;
	/**
	 * _viewFiltered is added after _viewOriginal, so it draws on top of it.
	 */
	RenderView _viewOriginal, _viewFiltered;
	ProgressBar _prog;
	PhotoItem _item;
	Bitmap _bmOriginal;
	boolean _loaded = false;
	int _filterNo = 0;
	boolean _requestedFilter = false;
	
	public ImagePreView(Context context, PhotoItem item) {
		super(context);

		_viewOriginal = new RenderView(context);
		_viewFiltered = new RenderView(context);
		_viewOriginal.setBackgroundColor(Color.TRANSPARENT);
		_viewFiltered.setBackgroundColor(Color.TRANSPARENT);
		
		_prog = new ProgressBar(context);
		_prog.setVisibility(View.GONE);
		
		addView(_viewOriginal, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(_viewFiltered, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		addView(_prog, params);
		
		setPhotoItem(item);
	}
	
	/**
	 * On the first call _item is null, so both crop and rotation count as changed. A copy is kept
	 * so later edits to the caller's item do not affect the next comparison.
	 */
	public void setPhotoItem(PhotoItem item) {
		
		boolean changedCrop = true;
		boolean changedRotation = true;
		
		if(_item != null) {
			if(_item.cropRect.equals(item.cropRect))
				changedCrop = false;
			if(_item.rotation == item.rotation)
				changedRotation = false;
		}
		
		_item = item.copy();
		
		if(changedRotation) {
			_viewOriginal.rotate(_item.rotation);
			_viewFiltered.rotate(_item.rotation);
		}
		
		if(changedCrop) {
			// Setting -1 makes setFilterNo see a change even when the number is the same, so the
			// new crop gets filtered again.
			_filterNo = -1;
			_loaded = false;
			setFilterNo(_item.filterNo);
			load();
		}
	}
	
	private void startProg() {
		_prog.setVisibility(View.VISIBLE);
	}
	
	private void stopProg() {
		_prog.setVisibility(View.GONE);
	}

	private void load() {
		
		startProg();
		
		ImageUtil.decodeImageAsync(getContext(), _item.path, MAX_IMAGE_WIDTH, new ImageUtil.OnDecodeListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onDecode(Bitmap bm) {
				
				stopProg();
				
				// The previous original is recycled before it is replaced.
				if(_bmOriginal != null)
					_bmOriginal.recycle();
				
				_bmOriginal = cropBitmap(bm);
				_viewOriginal.setBitmap(_bmOriginal);
				_loaded = true;
				
				if(_requestedFilter) {
					filter();
				}
			}
		});
	}
	
	/**
	 * A repeated number is ignored; otherwise the filter runs now if the image is loaded, or is
	 * deferred to onDecode.
	 */
	public void setFilterNo(int filterNo) {
		
		if(_filterNo == filterNo)
			return;
		
		_filterNo = filterNo;
		_requestedFilter = true;
		
		if(_loaded)
			filter();
	}
	
	private void filter() {		
		
		startProg();
		
		// The request flag is cleared right away, so a later onDecode does not start a second task
		// for the same request.
		FilterTask task = new FilterTask(_viewFiltered);
		task.execute(_filterNo);
		
		_requestedFilter = false;
	}
	
	public void showFilteredImage(boolean show) {
		_viewFiltered.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	class FilterTask extends AsyncTask<Integer, Void, Bitmap> {

		private final WeakReference<RenderView> _renderView;

		public FilterTask(RenderView renderView) {
			// Use a WeakReference to ensure the RenderView can be garbage
			// collected
			_renderView = new WeakReference<RenderView>(renderView);
		}

		// Apply the filter in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			
			Bitmap bitmap = null;
			try {
				int filterNo = params[0];
				// Reads _bmOriginal on the background thread.
				bitmap = BitmapFilter.changeStyle(_bmOriginal, filterNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return bitmap;
		}

		// Once complete, see if RenderView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap result) {
			
			try {
				
				stopProg();
				
				_renderView.get().setBitmap(result);
				showFilteredImage(true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Set on press and cleared on release; the delayed runnable checks it, so a tap shorter than
	 * 200 ms keeps the filtered image showing.
	 */
	boolean _requestDown = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean consumed = true;
		final int action = event.getAction();
		
		if(action == MotionEvent.ACTION_DOWN) {
			_requestDown = true;
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(_requestDown) {
						showFilteredImage(false);
					}
					_requestDown = false;
				}
			}, 200);
		}
		else {
			if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				_requestDown = false;
				showFilteredImage(true);
			}
			else {
				// Other actions, such as moves, get the default handling.
				consumed = super.onTouchEvent(event);
			}
		}
		
		return consumed;
	}
	
	/**
	 * An empty cropRect means no crop, and the input bitmap itself is returned.
	 */
	private Bitmap cropBitmap(Bitmap bitmap) {
		
		Rect rect = _item.cropRect;
		
		Bitmap cropped = bitmap;
		if(!rect.isEmpty()) {			
			cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), null, true);
		}
		
		return cropped;
	}
}
