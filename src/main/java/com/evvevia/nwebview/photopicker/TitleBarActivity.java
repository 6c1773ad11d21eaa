/*
 * Builds an activity screen with a fixed-height title bar above a content area, assembled in code
 * rather than from a layout file. onCreate reads an optional "title" extra, asks the subclass for
 * its content view and hands it to makeLayout, which calls the overridable hooks for the left,
 * right and center title views, the background and the height. A tap on a left or right item calls
 * onClickLeft or onClickRight with that item's position in its array. Both finish and
 * finishActivity apply the pop transition through onFinish.
 */
package com.evvevia.nwebview.photopicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evvevia.nwebview.R;
import com.bralatix.util.Util;

/**
 * Subclasses must supply onCreateContentView; every other hook has a default and can be overridden
 * to change the title bar.
 */
public abstract class TitleBarActivity extends Activity {
	
	/**
	 * Root view, assigned at the end of makeLayout; it stays null until onCreate has run.
	 */
	View _layoutMain;
	/**
	 * Outer title container with a generated id, which the content area uses as its anchor to sit
	 * below.
	 */
	RelativeLayout _layoutTitle;
	View _layoutContents;
	/**
	 * Assigned only when the center view is a TextView; with any other center view it stays null.
	 */
	TextView _titleView;

	/**
	 * Default left item is one back icon, which together with the default onClickLeft closes the
	 * activity. Returning null or an empty array leaves out the left group.
	 */
	protected View[] onCreateTitleLeftView() {
		View[] views = {new ImageView(this)};		
		((ImageView)views[0]).setImageResource(R.drawable.nwebview_icon_back);
		return views;
	}

	/**
	 * Default right item is one empty transparent TextView, which still takes a wrap-content slot
	 * in the bar.
	 */
	protected View[] onCreateTitleRightView() {

		View[] views = {new TextView(this)};
		((TextView)views[0]).setBackgroundColor(Color.TRANSPARENT);
		
		return views;
	}

	protected abstract View onCreateContentView();

	protected View onCreateTitleCenterView() {
		View view = new TextView(this);
		
		return view;
	}	
	
	protected Drawable getTitleBackgroundDrawable() {
		return new ColorDrawable(0xff1a1d23);
	}

	protected String getTitleText() {
		return getTitle() != null ? getTitle().toString() : "";
	}

	/**
	 * The side items' padding and size are derived from this value.
	 */
	protected int getTitleHeight() {
		return Util.DP2PX(this, 50);
	}

	/**
	 * index is the tapped item's position in the array returned by onCreateTitleLeftView.
	 */
	protected void onClickLeft(View v, int index) {
		finish();
	}

	protected void onClickRight(View v, int index) {

	}

	/**
	 * Replaces the layout fields each time it runs, so it is meant to be called once, from
	 * onCreate.
	 */
	@SuppressLint("NewApi")
	private View makeLayout(View contentView) {

		RelativeLayout layoutMain = new RelativeLayout(this);
		Util.generateViewId(layoutMain);

		_layoutTitle = new RelativeLayout(this);
		_layoutContents = new RelativeLayout(this);
		Util.generateViewId(_layoutTitle);
		Util.generateViewId(_layoutContents);

		// Inner bar that holds the side groups and the center view; it is then wrapped by
		// _layoutTitle.
		RelativeLayout layoutTitle = new RelativeLayout(this);

		// setBackground exists from API 16; older devices fall back to setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			layoutTitle.setBackground(getTitleBackgroundDrawable());
		}
		else {
			layoutTitle.setBackgroundDrawable(getTitleBackgroundDrawable());
		}

		View[] leftView = onCreateTitleLeftView();
		View[] rightView = onCreateTitleRightView();
		final int heightTitle = getTitleHeight();
		// Padding is 10/35 of the bar height in integer math, so a 100 px bar gives 1000 / 35 = 28
		// px.
		int margin = heightTitle * 10 / 35;
		int size = heightTitle;

		// left view
		LinearLayout layoutLeft = null;
		if(leftView != null && leftView.length > 0) {
			layoutLeft = new LinearLayout(this);
			Util.generateViewId(layoutLeft);
			for(int i=0; i<leftView.length; i++) {
				final View v = leftView[i];

				if(v instanceof ImageView) {
					ImageView imageView = (ImageView)v;
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				else if(v instanceof TextView) {
					TextView textView = (TextView)v;
					textView.setGravity(Gravity.CENTER);
				}

				// Default padding is applied only when the item has none at all, so padding set by
				// the subclass is kept.
				if( v.getPaddingLeft() == 0
				&&	v.getPaddingTop() == 0
				&&	v.getPaddingRight() == 0
				&&	v.getPaddingBottom() == 0 ) {
					v.setPadding(margin, margin, margin, margin);
				}

				RelativeLayout layout = new RelativeLayout(this);
				// Image items are square at the bar height; text items take their own width.
				LayoutParams params = new LayoutParams(v instanceof ImageView ? size : LayoutParams.WRAP_CONTENT, size);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
				layout.addView(v, params);
				// The wrapper cell's tag holds the item's index, and onClick reads it back because
				// the view passed to onClick is this cell, not the item.
				layout.setTag(i);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickLeft(v, (Integer)v.getTag());
					}
				});

				layoutLeft.addView(layout, LayoutParams.WRAP_CONTENT, heightTitle);
			}

			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, heightTitle);
			params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			layoutTitle.addView(layoutLeft, params1);
		}

		// right view
		LinearLayout layoutRight = null;
		if(rightView != null && rightView.length > 0) {

			layoutRight = new LinearLayout(this);
			Util.generateViewId(layoutRight);
			for(int i=0; i<rightView.length; i++) {
				final View v = rightView[i];

				if(v instanceof ImageView) {
					ImageView imageView = (ImageView)v;
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}

				else if(v instanceof TextView) {
					TextView textView = (TextView)v;
					textView.setGravity(Gravity.CENTER);
				}

				if( v.getPaddingLeft() == 0
				&&	v.getPaddingTop() == 0
				&&	v.getPaddingRight() == 0
				&&	v.getPaddingBottom() == 0 ) {
					v.setPadding(margin, margin, margin, margin);
				}

				RelativeLayout layout = new RelativeLayout(this);
				// Same sizing as the left group, since size equals heightTitle.
				LayoutParams params = new LayoutParams(v instanceof ImageView ? heightTitle : LayoutParams.WRAP_CONTENT, heightTitle);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
				layout.addView(v, params);
				layout.setTag(i);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickRight(v, (Integer)v.getTag());
					}
				});

				layoutRight.addView(layout, LayoutParams.WRAP_CONTENT, heightTitle);
			}

			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, heightTitle);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			layoutTitle.addView(layoutRight, params1);
		}

		// center view
		View centerView = onCreateTitleCenterView();
		// Styling applies only when the center view is a TextView; any other view is added without
		// it.
		if(centerView instanceof TextView) {
			_titleView = (TextView)centerView;
			_titleView.setGravity(Gravity.CENTER);
			_titleView.setText(getTitleText());
			_titleView.setTextColor(0xffffffff);
			_titleView.setTextSize(17);
			_titleView.setMaxLines(2);
			_titleView.setEllipsize(TextUtils.TruncateAt.END);
			_titleView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		// The center view fills the space between the side groups; RIGHT_OF and LEFT_OF need the
		// generated ids, and without a side group it reaches that edge.
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, heightTitle);
		if(layoutLeft != null) {
			params2.addRule(RelativeLayout.RIGHT_OF, layoutLeft.getId());
		}

		if(layoutRight != null) {
			params2.addRule(RelativeLayout.LEFT_OF, layoutRight.getId());
		}

		layoutTitle.addView(centerView, params2);
		_layoutTitle.addView(layoutTitle, LayoutParams.MATCH_PARENT, heightTitle);

		// A null content view leaves the content area empty.
		if(contentView != null) {
			((ViewGroup)_layoutContents).addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		layoutMain.addView(_layoutTitle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Content starts just under the title and stretches to the bottom of the screen.
		params4.addRule(RelativeLayout.BELOW, _layoutTitle.getId());
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		layoutMain.addView(_layoutContents, params4);

		_layoutMain = layoutMain;

		return _layoutMain;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Any failure, such as an intent with no extras, is swallowed and the activity keeps its
		// own title.
		try {
			String title = getIntent().getExtras().getString("title");
			if(title != null) {
				setTitle(title);
			}
		}catch(Exception e){}

		setContentView(makeLayout(onCreateContentView()));
	}

	/**
	 * Called after closing; subclasses can override it to change or drop the pop animation.
	 */
	protected void onFinish() {
		overridePendingTransition(R.anim.nwebview_pop_enter, R.anim.nwebview_pop_exit);		
	}

	@Override
	public void finish() {
		// overridePendingTransition takes effect when called right after finish, which is why
		// onFinish comes second.
		super.finish();

		onFinish();
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);

		onFinish();
	}
}
