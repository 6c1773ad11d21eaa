/*
 * Shows a row of small dot indicators for paging. setCount rebuilds one dot per page, and
 * setPosition marks only the current dot as selected.
 */
package com.evvevia.nwebview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvevia.nwebview.R;
import com.bralatix.util.Util;

public class PagerControl extends LinearLayout {

	int _count = 0;
	
	public PagerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
	
	public void setCount(int count) {
		removeAllViews();
		
		_count = count;
		
		// Each dot is 8 dp square with 5 dp on each side.
		int margin = Util.DP2PX(getContext(), 5);
		int size = Util.DP2PX(getContext(), 8);		
		for(int i=0; i<count; i++) {
			
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.nwebview_icon_pager);
			// Each id is 76166 plus its index, which is how setPosition finds each dot again.
			iv.setId(76166 + i);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = margin;
			params.leftMargin = margin;
			
			addView(iv, params);
		}
	}
	
	/**
	 * Selects only the dot at pos; a pos outside 0 to _count - 1 leaves every dot unselected.
	 */
	public void setPosition(int pos) {
		
		for(int i=0; i<_count; i++) {
			View v = findViewById(76166 + i);
			v.setSelected(i == pos);
		}
	}
}
