/*
 * When a bubble popup is dismissed, this makes sure it is hidden, removes it from the exposer, and
 * pops the item's queued task for queueable items.
 */
package com.velbevan.ezadsystem;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	private final AdPopupWindow window;
	private final AdItem item;
	final BubbleWebListener owner;
	
	PopupDismissListener(BubbleWebListener owner, AdPopupWindow window, AdItem item) {
		this.owner = owner;
		this.window = window;
		this.item = item;
	}
	
	@Override
	public void onDismiss() {
		window.hideAndDismiss();
		owner.exposer.removePopupWindow(window);
		
		if (item.isQueueableCmd()) {
			AdTaskQueue.instance().popTask(item.task_key);
		}
	}
}
