/*
 * Builds every screen of this base activity from three stacked regions: a title bar, the
 * subclass's content and, unless enableAdLayout returns false, a 50 dp banner at the bottom.
 * onCreate applies an optional "title" extra, asks the subclass for its content view and hands it
 * to makeLayout. makeLayout then calls the overridable hooks for the left buttons, right buttons,
 * centre view, background, title text and height. Button taps come back through onClickLeft and
 * onClickRight with the button's index, and a tap on the centre view scrolls a list found under
 * the root view back to the top. Both finish and finishActivity also set the exit transition.
 */
package com.velbevan.mcalendar.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.mcalendar.R;
import com.bralatix.util.Util;

public abstract class TitleBarActivity extends BaseActivity {

	/**
	 * Outer title container; it wraps the inner bar that carries the background and the button
	 * groups.
	 */
	RelativeLayout _layoutTitle;
	/**
	 * Assigned only when the centre view is a TextView.
	 */
	TextView _titleView;
	/**
	 * Holder the subclass content is added into; it sits below the title and above the banner or
	 * the bottom edge.
	 */
	View _layoutContents;

	/**
	 * Root view handed to setContentView.
	 */
	View _layoutMain;

	/**
	 * Assembles the whole view tree and reads several overridable hooks, so any subclass override
	 * of them runs here, during onCreate. The NewApi suppression covers setBackground, which is
	 * only reached on Jelly Bean and later.
	 */
	@SuppressLint("NewApi")
	private View makeLayout(View contentView) {

		RelativeLayout layoutOuter = new RelativeLayout(this);
		Util.generateViewId(layoutOuter);

		_layoutTitle = new RelativeLayout(this);
		_layoutContents = new RelativeLayout(this);
		// The RIGHT_OF, LEFT_OF and BELOW rules below find views through getId(), so these
		// containers need ids before they are laid out.
		Util.generateViewId(_layoutTitle);
		Util.generateViewId(_layoutContents);

		// Inner bar holding the background and the three groups; _layoutTitle wraps it at the
		// title height.
		RelativeLayout layoutTitle = new RelativeLayout(this);
		// setBackgroundDrawable is the name used before API 16; both branches apply the same
		// drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			layoutTitle.setBackground(getTitleBackgroundDrawable());
		else
			layoutTitle.setBackgroundDrawable(getTitleBackgroundDrawable());

		View[] leftView = onCreateTitleLeftView();
		View[] rightView = onCreateTitleRightView();

		final int titleHeight = getTitleHeight();
		// Default padding for buttons that arrive with none, 10/35 of the bar height with integer
		// division; a 140 px bar gives 1400 / 35 = 40 px.
		final int margine = titleHeight * 10 / 35;
		final int mainSize = titleHeight;

		LinearLayout layoutLeft = null;
		LinearLayout layoutRight = null;

		int i;

		// left
		if (leftView != null && leftView.length > 0) {
			layoutLeft = new LinearLayout(this);
			Util.generateViewId(layoutLeft);

			for (i = 0; i < leftView.length; i++) {
				View buttonView = leftView[i];
				if (buttonView instanceof ImageView) {
					ImageView imageView = (ImageView) buttonView;
					imageView.setScaleType(ScaleType.FIT_CENTER);
				} else if (buttonView instanceof TextView) {
					TextView textView = (TextView) buttonView;
					textView.setGravity(Gravity.CENTER);
				}

				// Padding is filled in only when all four sides are zero, so a view that sets any
				// padding of its own keeps it.
				if (buttonView.getPaddingLeft() == 0
						&& buttonView.getPaddingTop() == 0
						&& buttonView.getPaddingRight() == 0
						&& buttonView.getPaddingBottom() == 0) {
					buttonView.setPadding(margine, margine, margine, margine);
				}

				RelativeLayout layoutItem = new RelativeLayout(this);
				// Image buttons get a square cell as tall as the bar; other views keep their own
				// width at the bar's height.
				RelativeLayout.LayoutParams lpChild = new RelativeLayout.LayoutParams(
						(buttonView instanceof ImageView) ? mainSize
								: LayoutParams.WRAP_CONTENT, mainSize);
				lpChild.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

				layoutItem
						.addView(buttonView, lpChild);

				// The array index is stored as the tag and read back on click, so onClickLeft gets
				// the button's position, 0 for the first; the view it receives is this wrapping
				// layout, not the button itself.
				layoutItem.setTag(i);
				layoutItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();

						onClickLeft(v, position);
					}
				});
				layoutLeft.addView(layoutItem, LayoutParams.WRAP_CONTENT,
						titleHeight);
			}

			RelativeLayout.LayoutParams lpLeft = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, titleHeight);
			// The group hugs the left edge; the centre view is later placed to its right.
			lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

			layoutTitle.addView(layoutLeft, lpLeft);
		}

		// right
		if (rightView != null && rightView.length > 0) {
			layoutRight = new LinearLayout(this);
			Util.generateViewId(layoutRight);

			// Same wrapping as the left side; taps report to onClickRight with the index.
			for (i = 0; i < rightView.length; i++) {
				View buttonView = rightView[i];
				if (buttonView instanceof ImageView) {
					ImageView imageView = (ImageView) buttonView;
					imageView.setScaleType(ScaleType.FIT_CENTER);
				} else if (buttonView instanceof TextView) {
					TextView textView = (TextView) buttonView;
					textView.setGravity(Gravity.CENTER);
				}

				if (buttonView.getPaddingLeft() == 0
						&& buttonView.getPaddingTop() == 0
						&& buttonView.getPaddingRight() == 0
						&& buttonView.getPaddingBottom() == 0) {
					buttonView.setPadding(margine, margine, margine, margine);
				}

				RelativeLayout layoutItem = new RelativeLayout(this);
				RelativeLayout.LayoutParams lpChild = new RelativeLayout.LayoutParams(
						(buttonView instanceof ImageView) ? titleHeight
								: LayoutParams.WRAP_CONTENT, titleHeight);

				lpChild.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

				layoutItem
						.addView(buttonView, lpChild);

				layoutItem.setTag(i);
				layoutItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();

						onClickRight(v, position);
					}
				});

				layoutRight.addView(layoutItem, LayoutParams.WRAP_CONTENT,
						titleHeight);
			}

			RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, titleHeight);
			lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

			layoutTitle.addView(layoutRight, lpRight);
		}

		// center
		View centerView = onCreateTitleCenterView();
		// Only a TextView centre view is styled and filled with the title; any other view is added
		// as it is.
		if (centerView instanceof TextView) {
			_titleView = (TextView) centerView;
			_titleView.setGravity(Gravity.CENTER);
			// getTitleText reads getTitle(), so the setTitle call in onCreate has to run before
			// this for a title extra to show.
			_titleView.setText(getTitleText());
			_titleView.setTextColor(Color.WHITE);
			_titleView.setTextSize(17);

			_titleView.setMaxLines(2);
			_titleView.setEllipsize(TextUtils.TruncateAt.END);
			_titleView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		// Full width, then narrowed by RIGHT_OF and LEFT_OF so the centre fills the gap between
		// whichever groups exist.
		RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, titleHeight);

		if (layoutLeft != null)
			lpCenter.addRule(RelativeLayout.RIGHT_OF, layoutLeft.getId());
		if (layoutRight != null)
			lpCenter.addRule(RelativeLayout.LEFT_OF, layoutRight.getId());

		// centerView is used without a null check, so onCreateTitleCenterView must return a view.
		layoutTitle.addView(centerView, lpCenter);

		centerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCenterViewClick(v);
			}
		});

		_layoutTitle.addView(layoutTitle, LayoutParams.MATCH_PARENT, titleHeight);

		boolean withAd = enableAdLayout();

		// A null content view leaves the area empty.
		if (contentView != null)
			((ViewGroup) _layoutContents).addView(contentView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutOuter.addView(_layoutTitle, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);


		RelativeLayout.LayoutParams lpContents = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		lpContents.addRule(RelativeLayout.BELOW, _layoutTitle.getId());


		// With the banner the content stops above it; without it, the content reaches the bottom.
		if (withAd)
			lpContents.addRule(RelativeLayout.ABOVE, R.id.banner);
		else
			lpContents.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

		if (withAd) {
			View adView = getLayoutInflater().inflate(R.layout.ad_layout, null);
			View v = adView.findViewById(R.id.banner);

			// The banner comes from an inflated layout and goes through Util.removeView before
			// addView; Android throws if a view being added still has a parent.
			Util.removeView(v);
			RelativeLayout.LayoutParams lpAd = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Util.DP2PX(getApplicationContext(), 50));
			lpAd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			layoutOuter.addView(v, lpAd);
		}


		layoutOuter.addView(_layoutContents, lpContents);

		_layoutMain = layoutOuter;

		return _layoutMain;
	}

	/**
	 * Return false to drop the banner and let the content reach the bottom.
	 */
	protected boolean enableAdLayout() { return true; }

	protected View onCreateTitleCenterView() {
		TextView view = new TextView(TitleBarActivity.this);
		return view;
	}

	/**
	 * Default left group is a single back image whose tap reaches onClickLeft, which finishes.
	 */
	protected View[] onCreateTitleLeftView() {
		ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.btn_back_selector);
        return new View[] {
        		imageView
        };
	}

	/**
	 * Default right group is one empty transparent TextView, so the bar keeps a right group unless
	 * a subclass returns null or an empty array.
	 */
	protected View[] onCreateTitleRightView() {
		TextView view = new TextView(TitleBarActivity.this);
		view.setBackgroundColor(Color.TRANSPARENT);
		return new View[] {
    		view
    	};
	}

	protected Drawable getTitleBackgroundDrawable() {
		return getResources().getDrawable(2131296292);
	}

	protected String getTitleText() {
		if (getTitle() != null)
			return getTitle().toString();
		else
			return "";
	}

	/**
	 * Bar height in pixels; button cells and the default padding are derived from it.
	 */
	protected int getTitleHeight() {
		return Util.DP2PX(this, 50);
	}

	/**
	 * position is the index in the array from onCreateTitleLeftView; the default ignores it and
	 * closes the screen.
	 */
	protected void onClickLeft(View v, int position) {
		finish();
	}

	protected void onClickRight(View v, int position) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure here, such as an intent without extras leaving b null, is caught and the
		// existing title stays.
		try {
			Bundle b = getIntent().getExtras();
			String title = b.getString("title");
			if (title != null)
				setTitle(title);
		} catch (Exception e){}

		// The content view is created inside this onCreate, so a subclass must prepare whatever
		// onCreateContentView needs before calling super.onCreate.
		setContentView(makeLayout(onCreateContentView()));
	}

	protected abstract View onCreateContentView();

	/**
	 * overridePendingTransition takes effect only when called right after the call that closes the
	 * activity, which is why finish and finishActivity call this last.
	 */
	protected void onFinish() {
		overridePendingTransition(R.anim.hold, R.anim.move_exit_fromright);
	}

	@Override
	public void finish() {
		super.finish();
		onFinish();
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
		onFinish();
	}

	/**
	 * Scrolls a list found from the root view back to row 0; lookup failures and non-list children
	 * are ignored.
	 */
	private  void handleCenterViewClick(View v) {
		try {
			View rootView = Util.getRootView(v);
			if (rootView == null)
				return;

			View childView = Util.getListChild((ViewGroup) rootView);
			if (childView instanceof ListView) {
				final ListView listView = (ListView) childView;
				// Start a smooth scroll, then 300 ms later halt any scroll still running with a
				// zero-distance scroll and jump straight to row 0, so a long list ends exactly at
				// the top.
				listView.smoothScrollToPosition(0);
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.smoothScrollBy(0, 0);
						listView.setSelection(0);
					}
				}, 300);
			} else if (childView instanceof ExpandableListView) {
				final ExpandableListView listView = (ExpandableListView) childView;
				listView.smoothScrollToPosition(0);
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.smoothScrollBy(0, 0);
						listView.setSelection(0);
					}
				}, 300);
			}
		} catch (Exception e) {}
	}
}
