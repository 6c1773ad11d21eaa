/*
 * Hides and dismisses a bubble popup when a timed post from page finish fires.
 */
package com.velbevan.ezadsystem;

class DelayedPopupHider implements Runnable {
	final BubbleWebListener owner;
	private final AdPopupWindow window;
	
	DelayedPopupHider(BubbleWebListener owner, AdPopupWindow window) {
		this.owner = owner;
		this.window = window;
	}
	
	@Override
	public void run() {
		window.hideAndDismiss();
	}
}
