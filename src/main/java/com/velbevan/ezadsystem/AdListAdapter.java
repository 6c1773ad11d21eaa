/*
 * Inserts ad rows among the rows of a list whose real items come from a subclass through getCount,
 * getItem, getItemId and getView, all in the subclass's own positions. Placed ads are kept twice:
 * in entries, in the order they were added, and in entriesByPosition, keyed by list position.
 * getTotalCount, getListView and the getAdjusted methods turn a list position into a subclass
 * position by subtracting the ads at or before it. While getListView binds real rows,
 * maybeInsertAd decides when the next ad is due, and requestAds asks AdManager's requester for it
 * with an AdListResultHandler that holds this adapter.
 */
package com.velbevan.ezadsystem;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.velbevan.ezadsystem.util.AdUtil;
import com.velbevan.ezadsystem.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AdListAdapter
{
	public interface OnAdListResultListener
	{
		/**
		 * Receives the ad items returned for a list request and the list position they go to.
		 */
		void onResult(ArrayList<AdItem> entries, int position);
	}

	/**
	 * Set on every ad wrapper layout, so getListView never hands a recycled ad row to the subclass
	 * and wrapAdView can reuse one.
	 */
	private static final int adViewId = 17209;

	WeakReference<Context> contextRef;

	public void notifyDataSetChanged()
	{
		adapter.notifyDataSetChanged();
	}

	public void notifyDataSetInvalidated()
	{
		adapter.notifyDataSetInvalidated();
	}

	public void removeAllParams()
	{
		// Pairs in this map are sent as one JSON object under extra_params with every later ad
		// request.
		extraParams = new HashMap();
	}

	public void putParam(String key, String val)
	{
		extraParams.put(key, val);
	}

	public void removeParam(String key)
	{
		extraParams.remove(key);
	}

	/**
	 * When false, positions pass to the subclass unchanged and getListView requests no ads.
	 */
	boolean enabled = true;

	public AdListAdapter(Context context)
	{
		contextRef = new WeakReference(context);

		String keys[] = { "ezadsystem_list_item_at_start" };
		// True when no item-at-start setting is stored. maybeInsertAd then reacts only to subclass
		// row itemAtStart, and after that first request a second would need that same row to reach
		// itemCountPerImp*impPosition + itemCountPerImp/2, so only one ad is requested until
		// setAdConfig clears the flag.
		insertAtStart = !com.velbevan.ezadsystem.util.AdSettingUtil.hasKey(context, keys[0]);

		itemCountPerImp = (int)com.velbevan.ezadsystem.util.AdSettingUtil.getLong(context, "ezadsystem_list_item_count_per_imp", 20);
		itemAtStart = (int)com.velbevan.ezadsystem.util.AdSettingUtil.getLong(context, "ezadsystem_list_item_at_start", 0);
		impPosition = com.velbevan.ezadsystem.util.AdSettingUtil.getFloat(context, "ezadsystem_list_imp_position", 0.5F);

		// Runs after the stored values are read, so a bad stored value falls back to the same
		// defaults as the field initializers.
		validateConfig();

		adapter = new AdListViewAdapter(this);
	}

	public boolean isEnable()
	{
		return enabled;
	}

	public void setEnable(boolean enable)
	{
		enabled = enable;

		// Toggling ads changes the row count and every position after an ad, so the list is
		// redrawn.
		adapter.notifyDataSetChanged();
	}

	int itemCountPerImp = 20;
	int itemAtStart = 0;
	/**
	 * Fraction of a block at which its ad sits, from 0 to 1; with 20 rows per block, 0.5 puts the
	 * ad 10 rows in.
	 */
	double impPosition = 0.5D;
	boolean insertAtStart = true;
	private int leftMargin = 0;
	private int rightMargin = 0;
	private int topMargin = 0;
	private int bottomMargin = 0;
	private Map extraParams = new HashMap();
	/**
	 * Set by the first setAdConfig call so that later calls are ignored.
	 */
	private boolean configLocked = false;
	private ArrayList<AdListEntry> entries = new ArrayList<AdListEntry>();
	/**
	 * Holds the same entries as entries, keyed by list position, for the checks of whether a row
	 * is an ad; addEntry and removeAdView update both collections together.
	 */
	private SparseArray<AdListEntry> entriesByPosition = new SparseArray<AdListEntry>();
	private int adsInserted = 0;
	/**
	 * Start row of the block last requested, or -1 when none; removeAllAds resets it and
	 * adsInserted so spacing starts over.
	 */
	private int lastAdPosition = -1;
	AdListViewAdapter adapter;

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract int getCount();

	public abstract View getView(int position, View convertView, ViewGroup parent);

	public BaseAdapter getAdapter()
	{
		return adapter;
	}

	public void removeAllAds()
	{
		adsInserted = 0;
		lastAdPosition = -1;

		entries = new ArrayList();
		entriesByPosition = new SparseArray();
	}

	public void setMargin(int left, int top, int right, int bottom)
	{
		leftMargin = left;
		rightMargin = right;
		topMargin = top;
		bottomMargin = bottom;
	}

	/**
	 * Only the first call takes effect; it also clears insertAtStart, so ads then repeat every
	 * itemCountPerImp rows instead of appearing once.
	 */
	public void setAdConfig(int itemAtStart, int itemCountPerImp, double impPosition)
	{
		if (!configLocked)
		{
			configLocked = true;

			this.itemAtStart = itemAtStart;
			this.itemCountPerImp = itemCountPerImp;
			this.impPosition = impPosition;

			validateConfig();

			insertAtStart = false;
		}
	}

	/**
	 * Out-of-range values fall back to defaults, for example itemCountPerImp 1 becomes 20 and
	 * impPosition 1.5 becomes 0.5.
	 */
	final void validateConfig()
	{
		if (itemCountPerImp < 2) itemCountPerImp = 20;

		if (itemAtStart < 0) itemAtStart = 0;

		if ((impPosition < 0.0D) || (impPosition > 1.0D)) impPosition = 0.5D;
	}

	/**
	 * A later entry at the same position replaces the earlier one in entriesByPosition, while both
	 * stay in entries.
	 */
	void addEntry(AdListEntry entry)
	{
		try
		{
			entries.add(entry);
			entriesByPosition.put(entry.position, entry);
		}
		catch (Exception e)
		{}
	}

	// Requests the next ad once the list has scrolled far enough past the previous one
	private void maybeInsertAd(int position, int adCount)
	{
		// getListView passes the subclass's own index; rows before itemAtStart are skipped here.
		position -= itemAtStart;
		if ((position < 0) || ((position != 0) && insertAtStart)) return;

		int k = (int)(itemCountPerImp * impPosition);

		// The ad's list row is its offset k in the next block, plus the rows of earlier blocks and
		// the item-at-start rows; adding adCount shifts it past the ads already above.
		int distance = k + adsInserted * itemCountPerImp + itemAtStart;
		int blockStart = itemCountPerImp * adsInserted;
		distance += adCount;

		// With 20 rows per block, impPosition 0.5 and itemAtStart 0, k is 10. The first call
		// requests row 10 plus the ads above and sets lastAdPosition to 0. The next request waits
		// for row 20 and targets 10+20 plus the ads above, and the one after that waits for row
		// 40.
		if ((lastAdPosition < 0) || (position >= k + lastAdPosition + itemCountPerImp / 2))
		{
			lastAdPosition = blockStart;

			// The block start in subclass rows is what goes out as nitems.
			requestAds(distance, blockStart + itemAtStart);
			adsInserted += 1;
		}
	}

	/**
	 * Does nothing when AdManager has no requester; the extra map carries the target row and a
	 * handler holding this adapter, and except_cids names campaigns already placed at or before
	 * that row.
	 */
	private void requestAds(int position, int nitems)
	{
		AdManager adManager = AdManager.getInstance();
		AdRequester requester = adManager.getRequester();
		if (requester == null) return;

		Map extra = new HashMap();
		extra.put("position", Integer.valueOf(position));
		extra.put("list_listener", new AdListResultHandler(this));

		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("except_cids", buildExceptCids(position)));
		params.add(new BasicNameValuePair("nitems", "" + nitems));
		try
		{
			// Skipped for an empty map; if building the JSON fails, the request still goes out
			// without extra_params.
			if (extraParams.size() > 0)
			{
				JSONObject json = new JSONObject();
				Iterator iterator = extraParams.keySet().iterator();
				while (iterator.hasNext())
				{
					String key = (String)iterator.next();
					json.put(key, extraParams.get(key));
				}
				params.add(new BasicNameValuePair("extra_params", json.toString()));
			}
		}
		catch (Exception e)
		{}

		requester.request(null, "ez_native", params, null, extra);
	}

	final int getTotalCount()
	{
		int realCount = getCount();
		if (!isEnable()) return realCount;

		// Example: 30 real rows with ads at 10 and 30 give countAdsUntil(29) = 2, since the first
		// ad widens the range to 30, so the list shows 32 rows; an ad at 31 instead would not be
		// counted.
		return realCount + countAdsUntil(realCount - 1);
	}

	// Counts ads within the range, widening the range by one for each ad found
	private int countAdsUntil(int position)
	{
		int len = entries.size();
		int result = 0;
		// The widening only reaches entries that come later in the list, so the count depends on
		// entries being in ascending position order.
		for (int i = 0; i < len; i++)
		{
			int pos = entries.get(i).position;
			if (pos >= 0 && pos <= position)
			{
				result++;
				position++;
			}
		}
		return result;
	}

	/**
	 * Counts ads at or before position; its callers first rule out an ad at position itself, so it
	 * equals the number of ads above that row.
	 */
	private int countAdsBefore(int position)
	{
		int len = entries.size();
		int result = 0;
		for (int i = 0; i < len; i++)
		{
			int pos = entries.get(i).position;
			if (pos >= 0 && pos <= position) result++;
		}
		return result;
	}

	final View getListView(int position, View convertView, ViewGroup parent)
	{
		int adjusted = position;

		if (isEnable())
		{
			if (entriesByPosition.get(position) != null)
			{
				return wrapAdView(position, convertView, parent);
			}

			int numAds = countAdsBefore(position);
			// Example: with an ad at list row 10, list row 15 is subclass row 14.
			adjusted = position - numAds;
			maybeInsertAd(adjusted, numAds);
		}

		// Dropping a recycled ad wrapper means the subclass only ever gets back its own row views
		// to reuse.
		if ((convertView != null) && (convertView.getId() == adViewId))
		{
			convertView = null;
		}
		return getView(adjusted, convertView, parent);
	}

	@TargetApi(11)
	private View wrapAdView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			AdListEntry entry = entriesByPosition.get(position);
			// An entry whose view has not been built yet shows as an empty placeholder.
			if (entry.view == null) return new View(contextRef.get());

			// addView throws for a child that already has a parent, so the ad view, and below a
			// reused wrapper, first go through AdUtil.removeView.
			AdUtil.removeView(entry.view);

			FrameLayout layout;
			if ((convertView != null) && (convertView.getId() == adViewId) && ((convertView instanceof FrameLayout)))
			{
				layout = (FrameLayout)convertView;

				layout.removeAllViews();
				AdUtil.removeView(layout);
			}
			else
			{
				layout = new FrameLayout(contextRef.get());
				layout.setBackgroundColor(0);
			}

			// Margins come from setMargin.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = leftMargin;
			params.topMargin = topMargin;
			params.rightMargin = rightMargin;
			params.bottomMargin = bottomMargin;

			layout.addView(entry.view, params);
			layout.setId(adViewId);

			// Runs each time the row is bound, not once per ad.
			entry.view.exposure();
			if (Build.VERSION.SDK_INT >= 11) layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			layout.requestFocus();

			return layout;
		}
		catch (Exception e)
		{
			// Any failure is logged and the row falls back to an empty view.
			Common.log(e);
		}
		return new View(contextRef.get());
	}

	/**
	 * Matches by reference and removes only the first match from both collections; an unknown view
	 * is ignored.
	 */
	void removeAdView(AdWebView view)
	{
		try
		{
			Iterator<AdListEntry> iterator = entries.iterator();
			AdListEntry entry;
			do
			{
				if (!iterator.hasNext()) return;
				entry = iterator.next();
			}
			while (entry.view != view);

			entriesByPosition.remove(entry.position);
			entries.remove(entry);
		}
		catch (Exception e)
		{}
	}

	boolean hasAdView(AdWebView view)
	{
		Iterator<AdListEntry> iterator = this.entries.iterator();
		AdListEntry entry;
		while (iterator.hasNext())
		{
			entry = iterator.next();

			if (entry.view == view) return true;
		}

		return false;
	}

	/**
	 * Example: cid A at row 10, B at 30 and A again at 50, with position 55, give A,B; each id
	 * appears once and the trailing comma is trimmed.
	 */
	private String buildExceptCids(int position)
	{
		String cids = "";

		Set curCids = new HashSet();

		int len = entries.size();
		for (int i = 0; i < len; i++)
		{
			AdItem item = entries.get(i).item;
			int pos = entries.get(i).position;

			if ((pos < 0) || (pos > position)) continue;

			if (curCids.contains(item.cid)) continue;

			cids = cids + item.cid;
			cids = cids + ",";

			curCids.add(item.cid);
		}

		return StringUtil.trimRight(cids, ",");
	}

	void exposeAd(int position, AdItem item)
	{
		try
		{
			Common.debug_log("processAdItem: " + position);
			// The listener carries this adapter, the position and the item for when the web view
			// is built; failures are logged.
			AdExposer.createListWebView(contextRef.get(), item, new AdWebViewBuildListener(this, position, item));
		}
		catch (Exception e)
		{
			Common.log(e);
		}
	}

	final Object getAdjustedItem(int position)
	{
		if (!isEnable()) return getItem(position);

		// Ad rows have no item, so null comes back here, and getAdjustedItemId returns 0 for them.
		if (entriesByPosition.get(position) != null) return null;

		int numAds = countAdsBefore(position);
		int adjusted = position - numAds;
		return getItem(adjusted);
	}

	final long getAdjustedItemId(int position)
	{
		if (!isEnable()) return getItemId(position);

		if (entriesByPosition.get(position) != null) return 0L;

		int numAds = countAdsBefore(position);
		int adjusted = position - numAds;

		return getItemId(adjusted);
	}
}
