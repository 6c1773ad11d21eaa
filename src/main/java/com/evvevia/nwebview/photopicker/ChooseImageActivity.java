/*
 * Lets the user pick photos from the device's MediaStore images, grouped by parent folder, or take
 * a new one with the camera, then hands the selection on to ImageEditActivity. reload() fills
 * _paths (folder to file list, sorted by folder) and _totalPaths; the title spinner lists an
 * all-images entry followed by each folder, and its choice sets _selectedPath, which
 * getCurrentList() uses to feed the grid. Tapping a cell toggles a PhotoItem in _photoItems, the
 * ordered selection whose positions are shown on the cells. The right title button or a camera
 * result calls nextStep(), and when the edit screen returns OK its items become this activity's
 * result.
 */
package com.evvevia.nwebview.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.evvevia.nwebview.Common;
import com.evvevia.nwebview.R;
import com.evvevia.nwebview.widget.SquareImageView;
import com.bralatix.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class ChooseImageActivity extends TitleBarActivity implements ImageChooserListener {
	ImageChooserManager _imageChooserManager;
	SortedMap<String, ArrayList<String>> _paths;
	ArrayList<String> _totalPaths;
	CategoryAdapter _adapterCategory;
	String _selectedPath;
	ImageAdapter _adapter;
	TextView _textViewSelectedCount;
	TextView _btnNext;
	/**
	 * Cap on the selection size; loadBundle replaces it only with a positive max_select_count from
	 * the extras.
	 */
	int _maxSelectCount = Common.MAX_UPLOAD_PHOTO - 1;
	boolean _useCamera = false;

	/**
	 * Output path returned by the chooser for the picture being taken; reinitializeImageChooser
	 * rebuilds the manager from it.
	 */
	String _filePath;
	/**
	 * Request code for the chooser; onActivityResult sends results with this code to the
	 * ImageChooserManager.
	 */
	int _chooserType = 294;
	/**
	 * Selected photos in tap order; an item's index plus one is the number shown on its grid cell.
	 */
	ArrayList<PhotoItem> _photoItems = new ArrayList<PhotoItem>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Extras are loaded first so the selection and the cap are already set when super.onCreate
		// runs.
		loadBundle(getIntent().getExtras());
		super.onCreate(savedInstanceState);
		
		// After a restart the camera is already open; its picture goes to the saved path.
		if(savedInstanceState != null)
		{
			_filePath = savedInstanceState.getString("file_path");
		}
		else if(_useCamera)
		{
			takePicture();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Without this the path would be lost and reinitializeImageChooser would have nothing to
		// point the rebuilt manager at.
		outState.putString("file_path", _filePath);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls, such as the one in nextStep, see the new
		// extras.
		setIntent(intent);

		loadBundle(intent.getExtras());
		updateControls();
		
		if(_useCamera)
		{
			takePicture();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadBundle(Bundle bd)
	{
		try {
			_photoItems = bd.getParcelableArrayList("photo_items");
						
			Bundle bundle = bd.getBundle("bundle");
			int maxSelectCount = bundle.getInt("max_select_count");
			// getInt gives 0 when the key is absent, so the existing cap is kept in that case.
			if(maxSelectCount > 0)
			{
				_maxSelectCount = maxSelectCount;
			}
			
			_useCamera = bundle.getBoolean("use_camera");
		} catch (Exception e) { }
		
		if(_photoItems == null)
			_photoItems = new ArrayList<PhotoItem>();
	}

	@Override
	protected View onCreateContentView()
	{
		View v = getLayoutInflater().inflate(R.layout.nwebview_choose_image, null);
		
		Button btnCamera = (Button)v.findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				onClickCamera(v);
			}
		});
		
		_textViewSelectedCount = (TextView) v.findViewById(R.id.textCount);

		GridView gridView = (GridView) v.findViewById(R.id.gridView);
		gridView.setAdapter(_adapter = new ImageAdapter());

		reload();
		
		return v;
	}
	
	private void reload()
	{
		// Sorted by DATE_ADDED descending, so newest images come first in every folder list and in
		// _totalPaths.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");

		_paths = new TreeMap<String, ArrayList<String>>();
		_totalPaths = new ArrayList<String>();
		
		// An exception, for example from a null or empty cursor, ends the scan with whatever was
		// collected and skips updateControls; the cursor is still closed below.
		try {
		    cursor.moveToFirst();
		    do {
		    	String file_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		    	
		    	// Rows without a file path, or whose file no longer exists, are left out.
		    	if(file_path == null || new File(file_path).exists() == false)
		    		continue;
		    	
		    	Uri uri = Uri.parse(file_path);
		    	String filename = uri.getLastPathSegment();
		    	// The folder key is the path with the file name removed, e.g.
		    	// /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera/.
		    	String path =uri.getPath().replace(filename, "");
		    	
		    	ArrayList<String> list = _paths.get(path);
		    	
		    	if(list == null)
		    	{
		    		list = new ArrayList<String>();
		    	}

		    	list.add(file_path);
		    	_paths.put(path, list);
		    	_totalPaths.add(file_path);
		    	
		    } while(cursor.moveToNext());
		    
		    updateControls();
		}
		catch (Exception e) {
		}
		if(cursor != null)
			cursor.close();
	}
	
	/**
	 * Refreshes both adapters and shows selected / cap, e.g. "2 / 8"; the Next button is enabled
	 * and drawn opaque white only while something is selected.
	 */
	private void updateControls()
	{
		_adapter.notifyDataSetChanged();
		_adapterCategory.notifyDataSetChanged();
		
		int selectedCount = _photoItems != null ? _photoItems.size() : 0;
		_textViewSelectedCount.setText(selectedCount + " / " + _maxSelectCount);
		_btnNext.setEnabled(selectedCount > 0);
		_btnNext.setTextColor(selectedCount > 0 ? 0xFFFFFFFF : 0x20000000);
	}

	/**
	 * An empty or unknown _selectedPath, as set by the spinner's first entry, means all images.
	 */
	private ArrayList<String> getCurrentList()
	{
		if(_selectedPath == null ||
				_selectedPath.length() == 0 ||
				_paths.get(_selectedPath) == null)
			return _totalPaths;
		
		return _paths.get(_selectedPath);
	}
	
	/**
	 * Linear search by path, ignoring case; the index returned is the item's selection order, or
	 * -1 if it is not selected.
	 */
	private int indexOfSelectedItem(String path)
	{
		if(_photoItems != null)
		{
			int i = 0;
			for(PhotoItem item : _photoItems)
			{
				if(item.path.equalsIgnoreCase(path))
					return i;
				
				i++;
			}
			
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Toggles the image at grid position pos of the current list: tapping a selected image removes
	 * it, which moves every later item's order number down by one; adding is ignored once the cap
	 * is reached, e.g. with cap 3 and three selected a fourth tap does nothing.
	 */
	private void selectImage(int pos)
	{
		ArrayList<String> list = getCurrentList();
		
		String path = list.get(pos);
		
		if(_photoItems == null)
		{
			_photoItems = new ArrayList<PhotoItem>();
		}
		
		int index = indexOfSelectedItem(path);
		if(index >= 0)
		{
			_photoItems.remove(index);
		}
		else
		{
			if(_photoItems.size() >= _maxSelectCount)
				return;
			
			_photoItems.add(new PhotoItem(path));
		}
		
		updateControls();
	}
	
	@Override
	protected View[] onCreateTitleRightView()
	{
		TextView tv = new TextView(this);
		tv.setText(R.string.nwebview_next);
		
		// Kept so updateControls can enable and recolour it.
		_btnNext = tv;
		
		return new View[] { tv };
	}

	@Override
	protected View onCreateTitleCenterView()
	{
		View v = getLayoutInflater().inflate(R.layout.nwebview_spinner, null);
		
		Spinner spinner = (Spinner)v.findViewById(R.id.spinner);
		spinner.setAdapter(_adapterCategory = new CategoryAdapter());
		spinner.setBackgroundColor(0x00000000);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position 0 is the all-images entry; position n maps to the (n-1)th folder key in
				// sorted order, the same mapping CategoryAdapter uses.
				_selectedPath = position == 0 ? "" : getCategory(position - 1);
				_adapter.notifyDataSetChanged();
				updateControls();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		return v;
	}

	@Override
	protected void onClickLeft(View v, int pos)
	{
		if(pos == 0)
		{
			finish();
		}
	}

	@Override
	protected void onClickRight(View v, int pos)
	{
		// Does nothing with an empty selection, which matches the button's disabled state.
		if(_photoItems != null && _photoItems.size() > 0)
		{
			ArrayList<PhotoItem> files = new ArrayList<PhotoItem>();
			files.addAll(_photoItems);
			
			nextStep(files);
		}
	}
	
	/**
	 * Walks the sorted key set to the key at index position, so each call is linear in the folder
	 * count; returns null past the end or while _paths is still null.
	 */
	private String getCategory(int position)
	{
		int i = 0;
		Iterator<String> iter = null;
		
		try {
			iter = _paths.keySet().iterator();
		}
		catch (Exception e) {
			return null;
		}
		
		try {
			while(iter.hasNext())
			{
				String s = iter.next();
				
				if(i++ == position)
					return s;
			}
		} catch (Exception e) { }
		
		return null;
	}
	
	/**
	 * Spinner entries: index 0 is the total, then one per folder; getCount falls back to 0 while
	 * _paths is null.
	 */
	class CategoryAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			int count = 0;
			
			try {
				count = _paths.size() + 1;
			}
			catch (Exception e) {
			}
			
			return count;
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			TextView textView = (TextView) convertView;
			if(textView == null)
			{
				textView = new TextView(ChooseImageActivity.this);
				textView.setGravity(Gravity.CENTER_VERTICAL);
			}
			
			textView.setTextColor(0xFFFFFFFF);
			
			String key = position == 0 ? getString(R.string.nwebview_total) : getCategory(position - 1); 
			ArrayList<String> value = position == 0 ? _totalPaths : _paths.get(key);
					
			if(position > 0)
			{
				// Only the folder name is displayed, e.g. /sdcard/DCIM/Camera/ shows as Camera.
				key = Uri.parse(key).getLastPathSegment();
			}
			
			String text = key + " (" + value.size() + ")";
			
			// The img tag is drawn by the ImageGetter below, which returns the dropdown indicator
			// whatever the source name.
			text += "<img src='dropdown_indicator'>";
			textView.setText(Html.fromHtml(text, new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source)
				{
					BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.nwebview_icon_dropdown_indicator);
					
					int width = Util.DP2PX(getApplicationContext(), 10);
					// Keeps the drawable's aspect ratio at a 10dp width, e.g. a 20x12 bitmap is
					// drawn 10dp wide and 6dp high.
					int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
					
					drawable.setBounds(0, 0, width, height);
					
					return drawable;
				}
			}, null));
			
			return textView;
		}
		
		/**
		 * The open list shows the same "name (count)" labels without the indicator, in the spinner
		 * item layout.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if(view == null)
			{
				view = getLayoutInflater().inflate(R.layout.nwebview_spinner_item, null);
			}
			
			TextView textView = (TextView) view.findViewById(R.id.textView);
			
			String key = position == 0 ? getString(R.string.nwebview_total) : getCategory(position - 1); 
			ArrayList<String> value = position == 0 ? _totalPaths : _paths.get(key);
					
			if(position > 0)
			{
				key = Uri.parse(key).getLastPathSegment();
			}
			
			String text = key + " (" + value.size() + ")";
			textView.setText(text);
			
			return view;
		}
	}
	
	/**
	 * Grid over getCurrentList(), so it follows the folder chosen in the spinner.
	 */
	class ImageAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			int count = 0;
			
			try {
				count = getCurrentList().size();
			}
			catch (Exception e) {
			}
			
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if(view == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.nwebview_choose_image_cell, null);
				view = convertView;
			}

			// Set on every bind because a recycled cell would otherwise keep the position it was
			// first built for.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectImage(position);
				}
			});

			ArrayList<String> list = getCurrentList();
			
			SquareImageView iv = (SquareImageView)view.findViewById(R.id.imageThumb);
			View layoutOrder = view.findViewById(R.id.layoutOrder);
			TextView textOrder = (TextView)view.findViewById(R.id.textOrder);

			String path = list.get(position);
			// A selected cell shows its 1-based order in the selection, e.g. the second photo
			// picked shows 2.
			int index = indexOfSelectedItem(path);
			if(index < 0)
			{
				layoutOrder.setVisibility(View.GONE);
				textOrder.setText("");
			}
			else
			{
				layoutOrder.setVisibility(View.VISIBLE);
				textOrder.setText((index + 1) + "");
			}

			iv.setBackgroundColor(0x00000000);
			iv.setImagePath(path);

			return view;
		}
	}

	public void onClickCamera(View v)
	{
		takePicture();
	}

	/**
	 * Builds a new manager for each capture and stores the output path choose() returns; a failure
	 * is shown to the user through onError.
	 */
	private void takePicture()
	{
		_imageChooserManager = new ImageChooserManager(this, _chooserType, "myfolder", false);
		_imageChooserManager.setImageChooserListener(this);
		try {
			_filePath = _imageChooserManager.choose();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			onError(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Used when a result arrives with no manager, as after recreation while the camera was open:
	 * the manager is rebuilt and pointed at the saved _filePath so submit can find the picture.
	 */
	private void reinitializeImageChooser() {
		_imageChooserManager = new ImageChooserManager(this, _chooserType, "myfolder", false);
		_imageChooserManager.setImageChooserListener(this);
		_imageChooserManager.reinitialize(_filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			if(requestCode == _chooserType)
			{
				if(_imageChooserManager == null)
				{
					reinitializeImageChooser();
				}
				_imageChooserManager.submit(requestCode, data);
			}
			else if(requestCode == 34960)
			{
				// Result of the edit screen started by nextStep: its items become this activity's
				// result and the picker closes.
				ArrayList<PhotoItem> photoItems = data.getParcelableArrayListExtra("photo_items");
				Intent i = new Intent();
				i.putExtra("photo_items", photoItems);
				setResult(RESULT_OK, i);
				
				finish();
			}
		}
	}

	@Override
	public void onImageChosen(final ChosenImage image)
	{
		// Posted to the UI thread because starting an activity and touching views must happen
		// there.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(image != null)
				{
					ArrayList<PhotoItem> files = new ArrayList<PhotoItem>();
					// With multi-select the photo is appended to the current selection, kept under the
					// cap; with a cap of 1 it is sent alone.
					if(_maxSelectCount > 1 && _photoItems != null)
					{
						// E.g. with cap 5 and 4 selected, all 4 are kept and the photo makes 5;
						// with 5 selected, only the first 4 are kept.
						files.addAll(_photoItems.subList(0, Math.min(_photoItems.size(), _maxSelectCount - 1)));
					}
					
					files.add(new PhotoItem(image.getFilePathOriginal()));
					nextStep(files);
				}
			}
		});
	}

	@Override
	public void onError(final String reason)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Toast.makeText(ChooseImageActivity.this, reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Starts the edit screen with these items and the nested bundle from the current intent; with
	 * SINGLE_TOP and CLEAR_TOP, an edit screen already in the task has the activities above it
	 * cleared and gets the intent through onNewIntent rather than a new instance being created.
	 * Its result comes back to onActivityResult under the request code used here.
	 */
	private void nextStep(ArrayList<PhotoItem> photoItems)
	{
		Intent i = new Intent(ChooseImageActivity.this, ImageEditActivity.class);
		i.putParcelableArrayListExtra("photo_items", photoItems);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Bundle bd = getIntent().getBundleExtra("bundle");
		if(bd != null)
		{
			i.putExtra("bundle", bd);
		}
		
		startActivityForResult(i, 34960);
		overridePendingTransition(R.anim.nwebview_enter, R.anim.nwebview_exit);
	}
}
