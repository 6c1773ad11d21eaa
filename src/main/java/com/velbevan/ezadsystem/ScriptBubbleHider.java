/*
 * Hides and dismisses a bubble popup when a timed post from the show_bubble script command fires.
 */
package com.velbevan.ezadsystem;

class ScriptBubbleHider implements Runnable {
	private final AdPopupWindow window;
	final BubbleWebListener owner;
	
	ScriptBubbleHider(BubbleWebListener owner, AdPopupWindow window) {
		this.owner = owner;
		this.window = window;
	}
	
	@Override
	public void run() {
		window.hideAndDismiss();
	}
}
