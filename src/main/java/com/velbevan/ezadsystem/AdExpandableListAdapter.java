/*
 * Interleaves ad rows into one group of an expandable list. A subclass supplies the real group and
 * child data through the abstract methods, and the delegate returned by getAdapter calls the
 * package-level wrappers. Those wrappers turn a display child position into a real child index by
 * subtracting the ads stored at or before it. While rows of the enabled group are bound,
 * insertAdIfDue decides when the next ad is due and requestAds sends a request. processAdItem
 * builds a list web view for a returned item, and addEntry records entries in adEntries and
 * entriesByPosition, which must stay in step because counts scan the list and lookups read the
 * map.
 */
package com.velbevan.ezadsystem;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;

import com.velbevan.ezadsystem.util.AdSettingUtil;
import com.velbevan.ezadsystem.util.AdUtil;
import com.velbevan.ezadsystem.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AdExpandableListAdapter {
public interface OnAdListResultListener {
public void onResult(ArrayList<AdItem> items, int position);
}

/**
 * Extra key/value pairs sent with each ad request as one JSON object under extra_params; nothing
 * is sent while the map is empty.
 */
private Map extraParams = new HashMap();
abstract public Object getChild(int groupPosition, int childPosition);

abstract public int getChildrenCount(int groupPosition);

abstract public int getGroupCount();

abstract public Object getGroup(int groupPosition);

abstract public boolean isChildSelectable(int groupPosition, int childPosition);

abstract public boolean hasStableIds();

abstract public long getGroupId(int groupPosition);

abstract public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	ViewGroup parent);

abstract public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
	View convertView, ViewGroup parent);

abstract public long getChildId(int groupPosition, int childPosition);
/**
 * Index of the only group that receives ads; every other group passes positions straight through
 * to the subclass.
 */
private int enabledGroup = 0;

public AdExpandableListAdapter(Context context) {
    this.contextRef = new WeakReference(context);

    // placeAtStart is true only when no list_item_at_start setting is stored; then insertAdIfDue
    // requests a single ad, for the row at itemAtStart, until setAdConfig switches the mode off.
    this.placeAtStart =
	    AdSettingUtil.hasKey(context, "ezadsystem_list_item_at_start") ? false : true;
    this.itemCountPerImp =
	    (int)AdSettingUtil.getLong(context, "ezadsystem_list_item_count_per_imp", 20L);

    this.itemAtStart = (int)AdSettingUtil.getLong(context, "ezadsystem_list_item_at_start", 0L);
    this.impPosition =
	    AdSettingUtil.getFloat(context, "ezadsystem_list_imp_position", 0.5f);

    Common.logi("list setting - list_item_at_start: " + this.itemAtStart
		+ ", list_item_count_per_imp: " + this.itemCountPerImp + ", list_imp_position: "
		+ this.impPosition);

    // Out-of-range stored settings are replaced by defaults before any ad is placed.
    normalizeSettings();

    this.listAdapterWrapper = new AdListAdapterDelegate(this);
}

public void notifyDataSetChanged() {
    listAdapterWrapper.notifyDataSetChanged();
}

public void notifyDataSetInvalidated() {
    listAdapterWrapper.notifyDataSetInvalidated();
}

public void putParam(String key, String val) {
    extraParams.put(key, val);
}

/**
 * Forgets every placed ad and restarts the slot count, so the next due row starts from the first
 * slot; the list is not refreshed here, so call notifyDataSetChanged afterwards to drop ad rows
 * from view.
 */
public void removeAllAds() {
    adCount = 0;
    lastAdPosition = -1;

    adEntries = new ArrayList();
    entriesByPosition = new SparseArray();
}

public void removeAllParams() {
    extraParams = new HashMap();
}

public void removeParam(String key) {
    extraParams.remove(key);
}

/**
 * Only the first call takes effect and later calls are ignored. Values pass through
 * normalizeSettings, so a count per impression of 1 becomes 20 and a position of 1.5 becomes 0.5,
 * and the at-start-only mode is switched off.
 */
public void setAdConfig(int itemAtStart, int itemCountPerImp, double impPosition) {
    if (adConfigSet == false) {
	adConfigSet = true;

	this.itemAtStart = itemAtStart;
	this.itemCountPerImp = itemCountPerImp;
	this.impPosition = impPosition;

	normalizeSettings();

	placeAtStart = false;
    }
}

/**
 * Entries are keyed only by child position, so the stored ads move to the new group on refresh.
 */
public void setEnableGroup(int enabledGroup) {
    this.enabledGroup = enabledGroup;
    this.listAdapterWrapper.notifyDataSetChanged();
}

public void setMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
    this.marginLeft = leftMargin;
    this.marginRight = rightMargin;
    this.marginTop = topMargin;
    this.marginBottom = bottomMargin;
}

/**
 * Set on frames that hold ad views, so a recycled convertView can be recognised as an ad frame.
 */
private static final int VIEW_ID_AD = 17193;
private int marginLeft = 0, marginRight = 0, marginTop = 0, marginBottom = 0;
private boolean adConfigSet = false;
WeakReference<Context> contextRef;
/**
 * Ad entries keyed by display child position, so checking whether a row is an ad is a single
 * lookup.
 */
private SparseArray<AdExpandableListEntry> entriesByPosition = new SparseArray<AdExpandableListEntry>();
/**
 * All ad entries in insertion order; the position counts scan this list.
 */
private ArrayList<AdExpandableListEntry> adEntries = new ArrayList<AdExpandableListEntry>();
AdListAdapterDelegate listAdapterWrapper;
/**
 * Number of ad requests issued so far; it picks the slot for the next request.
 */
int adCount;
/**
 * Real-item start of the last requested slot, or -1 before the first; it gates when the next
 * request is due.
 */
int lastAdPosition = -1;
int itemCountPerImp;
int itemAtStart;
double impPosition;
boolean placeAtStart;

/**
 * A second entry at a position already used replaces the first in the map, but both stay in the
 * list. Exceptions are swallowed.
 */
void addEntry(AdExpandableListEntry ale) {
    try {
	adEntries.add(ale);
	entriesByPosition.put(ale.position, ale);
    }
    catch (Exception e) {
    }
}

/**
 * Collects the distinct cids of ads placed at display positions 0..lastIndex, separated by commas,
 * so the new request can exclude them. For example, entries a@10, b@31 and a@52 with lastIndex 60
 * collect a, then b, once each, before StringUtil.trimRight is applied to the trailing comma.
 */
private String buildExceptCids(int lastIndex) {
    String exceptCids = "";
    Set seen = new HashSet();

    for (int i = 0, size = adEntries.size(); i < size; i++) {
	AdItem item = adEntries.get(i).item;
	int pos = adEntries.get(i).position;

	if (pos < 0 || pos > lastIndex)
	    continue;

	if (!seen.contains(item.cid)) {
	    exceptCids += item.cid;
	    exceptCids += ",";
	    seen.add(item.cid);
	}
    }

    exceptCids = StringUtil.trimRight(exceptCids, ",");
    return exceptCids;
}

/**
 * Matches by reference, not by equals.
 */
boolean hasEntry(AdWebView view) {
    for (AdExpandableListEntry entry : adEntries) {
	if (entry.view == view)
	    return true;
    }

    return false;
}

/**
 * Wraps the stored ad web view for this row in a FrameLayout with the configured margins, reusing
 * convertView when it is an earlier ad frame. The view is first detached from any old parent,
 * because a view can have only one parent and addView would otherwise throw. exposure() runs each
 * time the row is built. When the entry holds no view, or anything throws, an empty View is
 * returned so the row still renders.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
private View buildAdView(int groupPosition, int childPosition, boolean isLastChild,
	View convertView, ViewGroup parent) {
    try {
	AdExpandableListEntry entry = entriesByPosition.get(childPosition);

	if (entry.view != null) {
	    // remove reference if the view already attached to another parent view
	    // before re-using it
	    AdUtil.removeView(entry.view);

	    FrameLayout layout = null;

	    // Only a FrameLayout tagged with VIEW_ID_AD is reused; it is emptied and detached before
	    // the ad view goes in.
	    if (convertView != null && convertView.getId() == VIEW_ID_AD
		    && convertView instanceof FrameLayout) {

		layout = (FrameLayout)convertView;
		layout.removeAllViews();
		AdUtil.removeView(layout);
	    }
	    else {
		layout = new FrameLayout(contextRef.get());
		layout.setBackgroundColor(0);
	    }

	    FrameLayout.LayoutParams params =
		    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			    FrameLayout.LayoutParams.WRAP_CONTENT);
	    params.leftMargin = marginLeft;
	    params.topMargin = marginTop;
	    params.rightMargin = marginRight;
	    params.bottomMargin = marginBottom;

	    layout.addView(entry.view, params);
	    layout.setId(VIEW_ID_AD);

	    entry.view.exposure();

	    // setLayerType exists only from API 11, hence the version check.
	    if (Build.VERSION.SDK_INT >= 11)
		layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	    layout.requestFocus();

	    return layout;
	}
    }
    catch (Exception e) {
	Common.log(e);
    }

    return new View(contextRef.get());
}

/**
 * Counts ad entries at display positions 0..position, which is the offset between a display row
 * and its real child index. With ads at 10 and 31, display row 15 is real child 14 and row 40 is
 * real child 38.
 */
private int countAdsAtOrBefore(int position) {
    int count = 0;

    for (int i = 0, size = adEntries.size(); i < size; i++) {
	int pos = adEntries.get(i).position;

	if (pos >= 0 && pos <= position)
	    count++;
    }

    return count;
}

/**
 * lastIndex starts at the last real child and grows by one for each ad found, scanning in list
 * order. With 20 children (lastIndex 19) and ads at 10 and 20: 10 counts and the range grows to
 * 20, then 20 counts, giving 22 rows. An empty group passes -1 and counts none.
 */
private int countAdsThrough(int lastIndex) {
    int count = 0;

    for (int i = 0, size = adEntries.size(); i < size; i++) {
	int pos = adEntries.get(i).position;

	// every ad counted pushes the end of the range one item further
	if (pos >= 0 && pos <= lastIndex) {
	    count++;
	    lastIndex++;
	}
    }

    return count;
}

/**
 * Ad rows have no data item, so they return null; other rows map to their real child index.
 */
final Object getChildItem(int groupPosition, int childPosition) {
    if (isEnabledGroup(groupPosition)) {
	if (entriesByPosition.get(childPosition) != null)
	    return null;

	childPosition -= countAdsAtOrBefore(childPosition);
    }

    return getChild(groupPosition, childPosition);
}

/**
 * Ads are requested lazily: each non-ad row bound in the enabled group gets its real index and may
 * trigger insertAdIfDue.
 */
final View getChildViewWithAds(int groupPosition, int childPosition, boolean isLastChild,
	View convertView, ViewGroup parent) {

    if (isEnabledGroup(groupPosition)) {
	if (entriesByPosition.get(childPosition) != null)
	    return buildAdView(groupPosition, childPosition, isLastChild, convertView,
		    parent);

	int adsBefore = countAdsAtOrBefore(childPosition);

	childPosition -= adsBefore;

	insertAdIfDue(groupPosition, childPosition, adsBefore);
    }

    // An ad frame must not reach the subclass for reuse, so it is replaced by null and the
    // subclass creates a fresh view.
    if (convertView != null && convertView.getId() == VIEW_ID_AD) {
	convertView = null;
    }

    return getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
}

final long getChildIdAt(int groupPosition, int childPosition) {
    if (isEnabledGroup(groupPosition)) {
	// Every ad row reports id 0.
	if (entriesByPosition.get(childPosition) != null)
	    return 0;

	childPosition -= countAdsAtOrBefore(childPosition);
    }

    return getChildId(groupPosition, childPosition);
}

final int getChildrenCountWithAds(int groupPosition) {
    int groupCnt = getChildrenCount(groupPosition);

    if (isEnabledGroup(groupPosition))
	return groupCnt + countAdsThrough(groupCnt - 1);

    return groupCnt;
}

boolean isEnabledGroup(int groupPosition) {
    return (groupPosition == enabledGroup);
}

final boolean isChildSelectableAt(int groupPosition, int childPosition) {
    if (isEnabledGroup(groupPosition)) {
	if (entriesByPosition.get(childPosition) != null)
	    return false;

	childPosition -= countAdsAtOrBefore(childPosition);
    }

    return isChildSelectable(groupPosition, childPosition);
}

/**
 * Decides whether the real child at childPosition triggers the next request, and for which display
 * slot. With 20 items per impression, position 0.5 and start 0, shiftPos is 10. Real child 0 asks
 * for slot 10 and sets lastAdPosition to 0. Rows up to 19 fail the gap check (below 0+10+10). Real
 * child 20 asks for slot 1*20+10+adsBefore, and the next gap ends at 40.
 */
private void insertAdIfDue(int groupPosition, int childPosition, int adsBefore) {
    int adjChildPos = childPosition - itemAtStart;

    // Rows before itemAtStart never trigger a request; in at-start-only mode, only the row at
    // itemAtStart does.
    if (adjChildPos < 0 || (placeAtStart && adjChildPos != 0))
	return;

    int shiftPos = (int)(itemCountPerImp * impPosition);
    int adcnt = adCount;
    int adWantedPos = adCount * itemCountPerImp + itemAtStart + shiftPos + adsBefore;

    if (lastAdPosition >= 0
	    && (adjChildPos < lastAdPosition + shiftPos + itemCountPerImp / 2))
	return;

    lastAdPosition = adcnt * this.itemCountPerImp;

    // Real-item index of this slot, sent as nitems.
    int commonPosition = lastAdPosition + itemAtStart;

    requestAds(adWantedPos, commonPosition);
    // adCount advances even when requestAds finds no requester, so that slot is not asked for
    // again.
    adCount++;
}

public BaseExpandableListAdapter getAdapter() {
    return listAdapterWrapper;
}

/**
 * Passes the display position and item to the builder through a ListAdBuildListener; failures are
 * only logged.
 */
void processAdItem(int position, AdItem item) {
    try {
	Common.debug_log("processAdItem: " + position);

	AdExposer.createListWebView(contextRef.get(), item, new ListAdBuildListener(this,
		position, item));
    }
    catch (Exception e) {
	Common.log(e);
    }
}

/**
 * Fewer than 2 items per impression becomes 20, a negative start becomes 0, and a position outside
 * 0..1 becomes 0.5.
 */
void normalizeSettings() {
    if (this.itemCountPerImp < 2)
	this.itemCountPerImp = 20;

    if (this.itemAtStart < 0)
	this.itemAtStart = 0;

    if (this.impPosition < 0.0 || this.impPosition > 1.0)
	this.impPosition = 0.5;
}

/**
 * Sends one ez_native request whose callbackData carries the wanted display position and an
 * AdListResultListener bound to this adapter. Nothing is sent when AdManager has no requester. A
 * failure while building extra_params drops only that parameter.
 */
private void requestAds(int position, int commonPosition) {
    AdRequester requester = AdManager.getInstance().getRequester();

    if (requester != null) {
	Map callbackData = new HashMap();
	callbackData.put("position", position);
	callbackData.put("list_listener", new AdListResultListener(this));
	ArrayList params = new ArrayList();
	// Cids already placed up to the wanted position are excluded from the new request.
	params.add(new BasicNameValuePair("except_cids", this.buildExceptCids(position)));
	params.add(new BasicNameValuePair("nitems", "" + commonPosition));

	try {
	    if (extraParams.size() > 0) {
		JSONObject obj = new JSONObject();

		for (Object key : extraParams.keySet())
		    obj.put((String)key, extraParams.get(key));

		params.add(new BasicNameValuePair("extra_params", obj.toString()));
	    }
	}
	catch (Exception e) {
	}

	requester.request(null, "ez_native", params, null, callbackData);
    }
}

/**
 * The break right after removal is needed, since the for-each iterator could throw
 * ConcurrentModificationException on its next step once the list has changed.
 */
void removeEntry(AdWebView view) {
    try {
	for (AdExpandableListEntry entry : adEntries) {
	    if (entry.view == view) {
		entriesByPosition.remove(entry.position);
		adEntries.remove(entry);
		break;
	    }
	}
    }
    catch (Exception e) {
    }
}
}
