/*
 * Pairs a button title with the listener that receives this item when the button is clicked.
 */
package com.velbevan.ezadsystem;

/**
 * A button under the bye/store page.
 */
public class WallButtonItem {
	public interface OnClickListener {
		void onClick(WallButtonItem item);
	}

	final String title;
	final OnClickListener listener;

	public WallButtonItem(String title, OnClickListener listener) {
		this.title = title;
		this.listener = listener;
	}
}
