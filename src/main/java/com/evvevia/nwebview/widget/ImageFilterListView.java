/*
 * Shows a horizontal strip of filter thumbnails for a single image. setImagePath decodes a small
 * thumbnail asynchronously, after which the adapter shows one cell per entry in _filters. Each
 * cell's image is rendered by a FilterTask on a serial background executor and cached in
 * _bitmapFilters by position. Selecting a cell, whether by tap, by setSelect or by restored state,
 * records _selectedIndex, checks the list item and reports the index to the listener later on the
 * message loop. The list stays empty until a thumbnail has been decoded.
 */
package com.evvevia.nwebview.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.Ragnarok.BitmapFilter;

import com.evvevia.nwebview.R;
import com.bralatix.util.ImageUtil;
import com.bralatix.util.Util;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;

public class ImageFilterListView extends LinearLayout {
	
	HListView _listView;
	FilterAdapter _adapter;
	Bitmap _bmThumb;
	/**
	 * This is a position in _filters, not a filter number; getView uses it to show the stroke, and
	 * it is saved across state restores.
	 */
	int _selectedIndex = 0;
	
	/**
	 * Filtered thumbnails keyed by list position; replaced by an empty array each time a new
	 * thumbnail is decoded, so results for an earlier image are not shown.
	 */
	SparseArray<Bitmap> _bitmapFilters = new SparseArray<Bitmap>();
	
	OnItemSelectListener _listener;
	
	public interface OnItemSelectListener {
		
		public void onItemSelect(int index);
	}
	
	/**
	 * name is the cell label; filterNo is the style number passed to applyStyle.
	 */
	public class Filter {
		
		public String name;
		public int filterNo;
		
		Filter(String name, int filterNo) {
			this.name = name;
			this.filterNo = filterNo;
		}
	}
	
	/**
	 * index is a position in _filters; an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Filter getFilter(int index) {
		return _filters[index];
	}
	
	/**
	 * The order here sets the list positions; filterNo is the value callers pass in and
	 * findFilterIndex maps back to a position.
	 */
	Filter[] _filters = {
			new Filter("원본", 0)
		,	new Filter("화사함", 16)
		,	new Filter("선명", 11)
		,	new Filter("흐림", 3)
		,	new Filter("과거", 10)
		,	new Filter("로모", 13)
		,	new Filter("인스타", 20)
		,	new Filter("앤젤", 21)
		,	new Filter("XPro", 23)
		,	new Filter("레트로", 24)
		,	new Filter("세피아", 26)
		,	new Filter("시아노", 27)
		,	new Filter("조지아", 28)
		,	new Filter("사하라", 29)
		,	new Filter("HDR", 14)
		,	new Filter("모자이크", 6)
		,	new Filter("유화", 4)
		,	new Filter("그레이", 1)};
	
	public ImageFilterListView(Context context) {
		super(context);
		init(context, null);
	}

	public ImageFilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The AttributeSet is passed on to the inner HListView, so layout attributes also reach the
	 * list.
	 */
	private void init(Context context, AttributeSet attrs) {
		_listView = new HListView(context, attrs);
		Util.generateViewId(_listView);
		_listView.setAdapter(_adapter = new FilterAdapter());
		addView(_listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The selector is transparent; the stroke view drawn in getView marks the selection
		// instead.
		_listView.setSelector(new ColorDrawable(0));
		_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int index, long id) {
				setSelect(index);
			}
		});
	}
	
	/**
	 * Cells are not redrawn here; the stroke moves only when getView runs again. The listener call
	 * is posted, so it runs after the current call has returned.
	 */
	public void setSelect(int index) {
		
		_selectedIndex = index;
		_listView.setItemChecked(index, true);		
		
		new Handler().post(new Runnable() {
			
			 @Override
			 public void run() {
			     if(_listener != null)
			    	 _listener.onItemSelect(index);
			 }
			});		
	}
	
	/**
	 * filterNo is turned into a list position before decoding starts, and an unknown number
	 * selects position 0. 100 is the decode width handed to ImageUtil.
	 */
	public void setImagePath(String path, int filterNo) {
		
		final int index = findFilterIndex(filterNo);
		
		ImageUtil.decodeImageAsync(getContext(), path, 100, new ImageUtil.OnDecodeListener() {
			
			@Override
			public void onStart() {				
			}
			
			@Override
			public void onDecode(Bitmap bm) {
				// The cache is reset before notifying, so cells do not reuse images from the
				// previous thumbnail.
				_bitmapFilters = new SparseArray<Bitmap>();
				_bmThumb = bm;
				_adapter.notifyDataSetChanged();
				
				setSelect(index);
				// Scrolls the list so the selected cell is visible.
				_listView.setSelection(index);
			}
		});
	}
	
	/**
	 * Linear search that returns the first match, or 0, the first entry, when nothing matches.
	 */
	public int findFilterIndex(int filterNo) {
		
		for(int i=0; i<_filters.length; i++) {
			if(_filters[i].filterNo == filterNo) {
				return i;
			}
		}
		
		return 0;
	}
	
	public void setOnItemSelectListener(OnItemSelectListener l) {
		_listener = l;
	}
	
	/**
	 * Styles 3, 15, 16 and 12 take extra arguments; every other number uses the plain call. For
	 * style 12 on a 90×60 thumbnail the extra values are 30, 30 and 45.
	 */
	private Bitmap applyStyle(Bitmap originBitmap, int styleNo) {

		Bitmap result = null;
		switch (styleNo) {
		case 3:

			result = BitmapFilter.changeStyle(originBitmap, 3, 1);
			break;
		case 15:

			result = BitmapFilter.changeStyle(originBitmap, 15, 0.6);
			break;
		case 16:

			result = BitmapFilter.changeStyle(originBitmap, 16, 0.6);
			break;
		case 12:

			final int width = originBitmap.getWidth();
			final int height = originBitmap.getHeight();
			result = BitmapFilter.changeStyle(originBitmap, 12, width / 3, height / 2, width / 2);
			break;

		default:
			result = BitmapFilter.changeStyle(originBitmap, styleNo);
			break;
		}

		return result;
	}
	
	private Bitmap convertImage(int index) {
				
		// Each filter runs on its own mutable copy, so the shared thumbnail is never changed.
		Bitmap bm = _bmThumb.copy(_bmThumb.getConfig(), true);
		return applyStyle(bm, _filters[index].filterNo);
	}
	
	class FilterAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Reports zero cells until a thumbnail exists, so getView never reaches convertImage
			// while _bmThumb is null.
			return _bmThumb == null ? 0 : _filters.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			
			if (v == null) {
				// getContext() must be an Activity for this cast to succeed.
				v = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.nwebview_image_filter_cell, null);
			}
			
			ImageView imageView = (ImageView)v.findViewById(R.id.imageView);
			TextView textView = (TextView)v.findViewById(R.id.textView);
			View viewStroke = v.findViewById(R.id.viewStroke);			
						
			viewStroke.setVisibility(position == _selectedIndex ? View.VISIBLE : View.GONE);
			textView.setText(_filters[position].name);
			// a task still running for the cell's earlier position sees this and leaves the image alone
			imageView.setTag(position);
			
			// reuse an already filtered thumbnail if there is one
			if(_bitmapFilters != null) {
				Bitmap bm = _bitmapFilters.get(position);
				
				if(bm != null) {
					imageView.setImageBitmap(bm);
					return v;
				}
			}
			
			// From Honeycomb on, SERIAL_EXECUTOR runs the tasks one at a time; older versions use
			// plain execute.
			FilterTask task = new FilterTask(imageView);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, position);	
			else
				task.execute(position);
			
			return v;
		}
		
	}
	
	class FilterTask extends AsyncTask<Integer, Void, Bitmap> {

		private final WeakReference<ImageView> _imageView;
		/**
		 * Position this task renders; onPostExecute uses it as the cache key and compares it with
		 * the image's tag.
		 */
		int _index;

		public FilterTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			_imageView = new WeakReference<ImageView>(imageView);
		}

		// Apply the filter in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			
			Bitmap bitmap = null;
			try {
				// Any failure leaves bitmap null, and the null is what gets cached and shown.
				_index = params[0];
				
				int index = params[0];				
				bitmap = convertImage(index);
			} catch (Exception e) {}
			
			return bitmap;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap result) {
			
			try {
				// The result is cached even if the cell has moved on, so a later getView for this
				// position finds it. The image is set only when the view's tag still equals this
				// position, and exceptions such as a cleared reference are swallowed.
				_bitmapFilters.put(_index, result);				
				if(_imageView.get().getTag().equals(_index))
					_imageView.get().setImageBitmap(result);	
			} catch (Exception e) {}			
		}
	}
	
    /**
     * Only the selected position is saved; the thumbnail and cache come back through setImagePath.
     */
    @Override
    public Parcelable onSaveInstanceState(){
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedIndex = _selectedIndex;
        return savedState;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state){
    	try {
    		// State that is not a SavedState goes straight to the superclass.
    		if(!(state instanceof SavedState)){
    			super.onRestoreInstanceState(state);
    			return;
    		}
    		
    		SavedState savedState = (SavedState)state;
			// Restoring goes through setSelect, so the listener is also told the restored index.
			setSelect(savedState.selectedIndex);
			super.onRestoreInstanceState(savedState.getSuperState());
		} catch (Exception e) {
		}
    }
    
    /**
     * Writes the selected index after the superclass state, and the Parcel constructor reads it
     * back in that same order.
     */
    static class SavedState extends BaseSavedState {
    	
    	int selectedIndex;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedIndex);
        }

        /**
         * Parcelable requires this CREATOR to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
