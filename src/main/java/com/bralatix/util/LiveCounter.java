/*
 * Shares one LiveClient among callers by reference count. An addRef() that leaves the count
 * positive while no client exists opens one with the current category name. A release() that
 * brings the count to zero or below closes it and drops it.
 */
package com.bralatix.util;

import android.content.Context;

public class LiveCounter {
	static LiveCounter _liveCounter = new LiveCounter();

	private Context _context = null;
	private int _refCount = 0;
	private LiveClient _live = null;
	private String _categoryName = null;

	private LiveCounter() {
	}

	public static LiveCounter instance() {
		return _liveCounter;
	}

	public void setContext(Context context) {
		_context = context;
	}

	public void addRef() {
		if (++_refCount > 0 && _live == null) {
			_live = new LiveClient(getCategoryName());
		}
	}

	public String getCategoryName() {
		// A null or empty name falls back, e.g. package a.b gives android.a.b; this needs
		// setContext() first.
		return _categoryName != null && _categoryName.length() > 0 ? _categoryName : "android." + _context.getPackageName();
	}
	
	public void setCategoryName(String name) {
		_categoryName = name;
	}

	public void release() {
		if (--_refCount <= 0 && _live != null) {
			_live.close();
			_live = null;
		}
	}
}
