/*
 * A SurfaceView whose measured size is whatever setSize last stored, ignoring the parent's measure
 * specs.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceView_Custom extends SurfaceView {
	private int _w=0,_h=0;

	public SurfaceView_Custom(Context context) {
		super(context);
	}
	public SurfaceView_Custom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SurfaceView_Custom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes effect at the next measure pass; until it is called the view measures 0 by 0.
	 */
	public void setSize(int w, int h) {
		_w=w;
		_h=h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.setMeasuredDimension(_w, _h);
	}

}
