/*
 * Lets the user step through a list of photos in a pager and edit each one's rotation, crop and
 * color filter. When done, it either returns the edited list to the caller or renders every photo
 * to a file and uploads them as one multipart request. The list arrives as a parcelable extra, and
 * each PhotoItem is changed in place as the title-bar buttons, the filter strip and the crop
 * screen report edits. Pager pages are found again by view id, so the adapter's id scheme and
 * getPagerImageView must stay in step. The upload renders files on a worker thread and then posts
 * back to the main thread to send them. On reply it finishes with the list as its result, stores a
 * callback script in settings and broadcasts a notification.
 */
package com.evvevia.nwebview.photopicker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.evvevia.nwebview.R;
import com.evvevia.nwebview.widget.ImageFilterListView;
import com.evvevia.nwebview.widget.ImagePreView;
import com.evvevia.nwebview.widget.PagerControl;
import com.bralatix.util.HttpRequest;
import com.bralatix.util.NotificationCenter;
import com.bralatix.util.SettingUtil;
import com.bralatix.util.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageEditActivity extends TitleBarActivity
{
	/**
	 * Shared by the adapter, the page listener and every edit handler; each index is a pager
	 * position, and edits change the items in place.
	 */
	ArrayList<PhotoItem> _photoItems = new ArrayList<PhotoItem>();

	PagerAdapter _pagerAdapter;
	ViewPager _viewPager;
	PagerControl _controlPager;

	ImageFilterListView _viewFilter;

	@Override
	protected int getTitleHeight()
	{
		return Util.DP2PX(this, 50);
	}

	@Override
	protected View[] onCreateTitleLeftView()
	{
		ImageView v = new ImageView(this);
		v.setImageResource(R.drawable.nwebview_icon_back);
		return new View[] { v };
	}

	@Override
	protected void onClickLeft(View v, int index)
	{
		finish();
	}

	/**
	 * Reads the "photo_items" extra; if it is missing or reading it throws, the list becomes empty
	 * rather than null, so later size() calls never see null.
	 */
	private void loadParams(Intent intent)
	{
		try
		{
			_photoItems = intent.getParcelableArrayListExtra("photo_items");
		}
		catch (Exception e)
		{
		}
		if(_photoItems == null)
			_photoItems = new ArrayList<PhotoItem>();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Only the list is replaced here; the adapter and page indicator are not rebuilt in this
		// method.
		loadParams(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View onCreateContentView()
	{
		// The list must be loaded before the adapter and the offscreen limit below read its size.
		loadParams(getIntent());

		View v = getLayoutInflater().inflate(R.layout.nwebview_image_filter, null);

		_viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		_controlPager = (PagerControl) v.findViewById(R.id.controlPager);
		_viewFilter = (ImageFilterListView) v.findViewById(R.id.viewFilter);

		_pagerAdapter = new ImageAdapter();
		_viewPager.setAdapter(_pagerAdapter);
		// With the limit at the item count, every page stays instantiated, so getPagerImageView
		// can find any position's view by id instead of getting null for a dropped page.
		_viewPager.setOffscreenPageLimit(_photoItems.size());
		_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				selectItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		_viewFilter.setOnItemSelectListener(new ImageFilterListView.OnItemSelectListener()
		{
			@Override
			public void onItemSelect(int index)
			{
				ImageFilterListView.Filter f = _viewFilter.getFilter(index);

				// The chosen filter is stored on the item shown now, so it survives paging away
				// and is applied later by getUploadFile.
				PhotoItem item = _photoItems.get(_viewPager.getCurrentItem());
				item.filterNo = f.filterNo;

				ImagePreView v = getPagerImageView(_viewPager.getCurrentItem());
				// A null view means no page with that id is attached; the item still keeps the new
				// filter number.
				if (v != null)
					v.setFilterNo(item.filterNo);
			}
		});

		// Sizes the page indicator before the first selectItem sets its position.
		updateControls();
		// With no photo there is nothing to edit, and _photoItems.get(0) would throw.
		if(_photoItems.isEmpty())
			finish();
		else
			selectItem(0);

		return v;
	}

	@Override
	protected View onCreateTitleCenterView()
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		ImageView btnRotate = new ImageView(this);
		ImageView btnCrop = new ImageView(this);
		ImageView btnFilter = new ImageView(this);

		btnRotate.setImageResource(R.drawable.nwebview_icon_image_rotate);
		btnCrop.setImageResource(R.drawable.nwebview_icon_image_crop);
		btnFilter.setImageResource(R.drawable.nwebview_icon_image_filter);

		int p = Util.DP2PX(this, 8);
		btnRotate.setPadding(p, p, p, p);
		btnCrop.setPadding(p, p, p, p);
		btnFilter.setPadding(p, p, p, p);

		// One LayoutParams object is shared by all three buttons, so they get the same 5 dp
		// margins and centering.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int m = Util.DP2PX(this, 5);
		params.bottomMargin = m;
		params.topMargin = m;
		params.rightMargin = m;
		params.leftMargin = m;
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

		layout.addView(btnRotate, params);
		layout.addView(btnCrop, params);
		layout.addView(btnFilter, params);

		RelativeLayout root = new RelativeLayout(this);
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		paramsLayout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		root.addView(layout, paramsLayout);

		btnRotate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickRotate();
			}
		});

		btnCrop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickCrop();
			}
		});

		btnFilter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickFilter();
			}
		});

		return root;
	}

	private void updateControls()
	{
		_controlPager.setCount(_photoItems.size());
	}

	/**
	 * Keeps the page indicator and the filter strip in step with the page shown, giving the strip
	 * that photo's path and current filter so it can preview and mark it.
	 */
	private void selectItem(int pos)
	{
		_controlPager.setPosition(pos);

		PhotoItem item = _photoItems.get(pos);
		_viewFilter.setImagePath(item.path, item.filterNo);
	}

	private ImagePreView getPagerImageView(int pos)
	{
		ImagePreView view = null;

		try
		{
			// Pages get the id position + 29074 in ImageAdapter.instantiateItem; this lookup uses
			// the same offset, so changing one without the other makes every edit skip the
			// on-screen refresh.
			view = (ImagePreView) _viewPager.findViewById(pos + 29074);
		}
		catch (Exception e)
		{
		}

		return view;
	}

	private void onClickRotate()
	{
		PhotoItem item = _photoItems.get(_viewPager.getCurrentItem());
		// Rotation counts quarter turns and wraps after 3: pressing at 3 gives 4, which resets to
		// 0, and getUploadFile turns the count into degrees by multiplying by 90.
		item.rotation++;
		if (item.rotation > 3)
			item.rotation = 0;

		ImagePreView v = getPagerImageView(_viewPager.getCurrentItem());
		if (v != null)
			v.setPhotoItem(item);
	}

	private void onClickCrop()
	{
		Intent i = new Intent(this, CropImageActivity.class);
		i.putExtra("photo_item", (Parcelable) _photoItems.get(_viewPager.getCurrentItem()));

		// The request code 0x100 is what onActivityResult checks to recognise the crop result.
		startActivityForResult(i, 0x100);
	}

	private void onClickFilter()
	{
		if (_viewFilter.getVisibility() == View.VISIBLE)
			_viewFilter.setVisibility(View.GONE);
		else
			_viewFilter.setVisibility(View.VISIBLE);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			if(requestCode == 0x100)
			{
				try
				{
					// Only the two crop fields are copied from the returned item into the one at
					// the current position, so rotation and filter edits made here are kept; any
					// failure, such as a missing extra, is swallowed and leaves the item
					// unchanged.
					PhotoItem item = data.getExtras().getParcelable("photo_item");
				
					PhotoItem pitem = _photoItems.get(_viewPager.getCurrentItem());
					pitem.cropRect = item.cropRect;
					pitem.cropRectRatio = item.cropRectRatio;

					_pagerAdapter.notifyDataSetChanged();

					ImagePreView v = getPagerImageView(_viewPager.getCurrentItem());
					if (v != null)
						v.setPhotoItem(pitem);
				}
				catch(Exception e)
				{
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected View[] onCreateTitleRightView()
	{
		RelativeLayout layout = new RelativeLayout(this);
		layout.setPadding(1, 1, 1, 1);

		TextView v = new TextView(this);

		String strBtn = getString(R.string.nwebview_upload);

		try
		{
			// A missing "bundle" extra throws here and is caught, leaving the default upload
			// label; an empty title also keeps the default.
			String title = getIntent().getBundleExtra("bundle").getString("button_title");
			if (title != null && title.length() > 0)
				strBtn = title;
		}
		catch (Exception e)
		{
		}

		v.setText(strBtn);
		v.setTextColor(Color.WHITE);
		v.setBackgroundResource(R.drawable.nwebview_shape_border_round_button_fill_2dp);
		v.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		
		int p = Util.DP2PX(this, 5);
		v.setPadding(p, p, p, p);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.DP2PX(this, 70), RelativeLayout.LayoutParams.WRAP_CONTENT);
		int m = Util.DP2PX(this, 5);
		params.bottomMargin = m;
		params.topMargin = m;
		params.rightMargin = m;
		params.leftMargin = m;
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

		layout.addView(v, params);

		return new View[] { layout };
	}

	@Override
	protected void onClickRight(View v, int index)
	{
		// When the caller's bundle sets "send_result", the edited list goes straight back as the
		// result and nothing is rendered or uploaded.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null)
		{
			try
			{
				if(bundle.getBoolean("send_result"))
				{
					Intent data = new Intent();
					data.putExtra("photo_items", _photoItems);
					ImageEditActivity.this.setResult(RESULT_OK, data);
					finish();

					return;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		final ProgressDialog dlg = new ProgressDialog(this);
		// The dialog cannot be cancelled, so the user waits until upload dismisses it.
		dlg.setCancelable(false);
		dlg.setMessage(getString(R.string.nwebview_pending_process_picture));
		dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlg.show();

		final RequestParams params = new RequestParams();
		// Created here on the main thread, so posts from the worker run upload back on the main
		// thread once every file is rendered.
		final Handler handlerUpload = new Handler();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				dlg.setMax(_photoItems.size());

				for (int i = 0; i < _photoItems.size(); i++)
				{
					try
					{
						final PhotoItem item = _photoItems.get(i);
						// Each photo is rendered to a file and added under a 1-based key, so three
						// photos give q_tx_images1, q_tx_images2 and q_tx_images3; a
						// FileNotFoundException skips only that photo.
						params.put("q_tx_images" + (i + 1), item.getUploadFile(getApplicationContext()), "image/jpeg");
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}

					dlg.setProgress(i);
				}

				handlerUpload.post(new Runnable()
				{
					@Override
					public void run()
					{
						upload(dlg, params);
					}
				});
			}

		}).start();
	}

	private void upload(final ProgressDialog dlg, RequestParams params)
	{
		String url = null;
		try
		{
			url = getIntent().getBundleExtra("bundle").getString("post_url");
		}
		catch (Exception e)
		{
		}

		// With no "post_url" in the bundle, only the dialog is dismissed: no result is set and the
		// activity stays open.
		if (url == null || url.length() == 0)
		{
			dlg.dismiss();
		}
		else
		{
			dlg.setMessage(getString(R.string.nwebview_pending_upload));
			// The same dialog is reused for the network phase and reset to a 0 to 100 scale;
			// onProgress later replaces the max with the real byte total.
			dlg.setMax(100);
			dlg.setProgress(0);

			new HttpRequest(getApplicationContext(), "upload", url, params, new HttpRequest.HttpRequestDelegate()
			{
				@Override
				public void onResult(HttpRequest request, int statusCode, String text, Throwable error)
				{
					dlg.dismiss();

					// At most one of these is filled: an HTTP error gives "status message", a
					// reply that is not valid JSON gives the parse error, and a valid reply gives
					// the JSON as re-serialised by JSONObject.
					String errorMessage = "";
					String json_text = "";

					try
					{
						if (error != null)
						{
							errorMessage = statusCode + " " + error.getLocalizedMessage();
							error.printStackTrace();
						}
						else
						{
							JSONObject json = new JSONObject(text);
							json_text = json.toString();
						}
					}
					catch (Exception e)
					{
						errorMessage = e.getLocalizedMessage();
						e.printStackTrace();
					}

					// The activity finishes with the edited list as its result whether the upload
					// succeeded or failed; the outcome is reported through the saved script and
					// the notification below.
					Intent data = new Intent();
					data.putExtra("photo_items", _photoItems);
					ImageEditActivity.this.setResult(RESULT_OK, data);
					finish();

					Map<String, Object> userInfo = new HashMap<String, Object>();
					userInfo.put("error", errorMessage);
					userInfo.put("return_data", json_text);

					try
					{	
						String callBackHandler = getIntent().getBundleExtra("bundle").getString("callback");
						// Builds "callback(a,b)" with both arguments as quoted JSON strings.
						String script = callBackHandler + "(" + JSONObject.quote(errorMessage) + "," + JSONObject.quote(json_text) + ")"; 
						// The script is stored under "nwebview_saved_photo_data" rather than run
						// here; a missing bundle throws and is ignored, and the notification is
						// still posted.
						SettingUtil.setString(ImageEditActivity.this, "nwebview_saved_photo_data", script);
					}
					catch(Exception e)
					{
					}
					
					// userInfo carries the same two strings, under "error" and "return_data", for
					// any observer of NOTI_RESULT_PHOTO.
					NotificationCenter.instance().post("NOTI_RESULT_PHOTO", userInfo);
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize)
				{
					if(dlg != null)
					{
						dlg.setMax(totalSize);
						dlg.setProgress(bytesWritten);
					}
				}

			}, null).start();
		}
	}

	/**
	 * Builds one ImagePreView per photo on demand; the page count follows _photoItems directly.
	 */
	class ImageAdapter extends PagerAdapter
	{
		public ImageAdapter()
		{
		}

		@Override
		public int getCount()
		{
			return _photoItems.size();
		}

		@Override
		public Object instantiateItem(View pager, int position)
		{
			PhotoItem item = _photoItems.get(position);

			ImagePreView v = new ImagePreView(ImageEditActivity.this, item);
			v.setId(position + 29074);

			((ViewPager) pager).addView(v, 0);

			// Applies the stored filter, so a page created again later shows the filter chosen
			// earlier.
			v.setFilterNo(item.filterNo);

			return v;
		}

		@Override
		public void destroyItem(View pager, int position, Object view)
		{
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj)
		{
			return pager == obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public void finishUpdate(View container)
		{
		}
	}
}
