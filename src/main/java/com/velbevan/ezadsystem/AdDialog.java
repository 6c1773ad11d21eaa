/*
 * Builds a dimmed, translucent dialog for an AdItem with OK and Cancel buttons. start() sets the
 * window dim, builds the layout with createLayout, and shows the dialog itself only when no web
 * view was created. When ctv_type is "url", AdExposer supplies a web view that is handed this
 * dialog and sized from the screen's shorter side. Otherwise the item's title and description are
 * rendered as HTML text. The shown flag records whether show() has run.
 */
package com.velbevan.ezadsystem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.velbevan.ezadsystem.util.AdHttpRequest;
import com.velbevan.ezadsystem.util.AdUtil;

public class AdDialog extends Dialog {
	/**
	 * Fixed view id given to the button row.
	 */
	static final int buttonLayoutId = 0x1001;
	
	View contentView;
	AdWebView webView;
	/**
	 * Set by show() and read through isShown, since start() skips show() when the content is a web
	 * view.
	 */
	boolean shown = false;
	AdItem item;
	View.OnClickListener clickListener;
	
	public AdDialog(Context context, AdItem item, View.OnClickListener clickListener) {
		// The translucent, no-title theme lets the custom layout draw its own frame over the
		// dimmed screen.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.item = item;
		this.clickListener = clickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public void show() {
		super.show();
		shown = true;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Button createButton(Context context, String text, int bgColor, int fgColor, View.OnClickListener clickListener) {
		Button b = new Button(context);
		b.setText(text);
		b.setOnClickListener(clickListener);
		b.setTextSize(17);
		b.setTextColor(fgColor);
		int px30 = AdUtil.DP2PX(context, 30);
		int px9 = AdUtil.DP2PX(context, 9);
		b.setPadding(px30, px9, px30, px9);
		
		// Rounded 3dp background in bgColor; setBackground exists only from API 16, so older
		// versions use the deprecated setter.
		Drawable background = AdUtil.getShape(AdUtil.DP2PX(context, 3), bgColor, 0, bgColor);
		if (Build.VERSION.SDK_INT >= 16)
			b.setBackground(background);
		else
			b.setBackgroundDrawable(background);
		
		return b;
	}
	
	@SuppressLint("NewApi")
	private View createLayout() {
		RelativeLayout frameLayout = new RelativeLayout(getContext());
		
		ScrollView scrollLayout = new ScrollView(getContext());
		
		LinearLayout contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout containerLayout = new LinearLayout(getContext());
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Spacing used for text dialogs; the web view branch tightens these to 3dp and 5dp.
		int scrollPaddingPX = AdUtil.DP2PX(getContext(), 6);
		int dialogMarginPX = AdUtil.DP2PX(getContext(), 20);
		
		if (isUrlType()) {
			webView = AdExposer.createDialogWebView(getContext(), item, this);
			if (webView != null) {
				// The local variable refers to the same object as the field, so the default aspect
				// ratio written below stays on the item.
				AdItem item = AdDialog.this.item;
				
				WindowManager winMgr = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				int minSize = Math.min(winMgr.getDefaultDisplay().getWidth(), winMgr.getDefaultDisplay().getHeight());
				int dialogWidth = (int)(minSize * 0.9);
				// A ratio near zero means unset and defaults to 3.4, which also avoids dividing by
				// zero; e.g. a 1080 px short side gives a width of 972 and a height of 285.
				if (item.dialog_aspect_ratio < 0.001)
					item.dialog_aspect_ratio = 680.0 / 200.0;
				containerLayout.addView(webView, dialogWidth, (int)(dialogWidth / item.dialog_aspect_ratio));
				
				scrollPaddingPX = AdUtil.DP2PX(getContext(), 3);
				dialogMarginPX = AdUtil.DP2PX(getContext(), 5);
			}
		}
		
		// Also reached when a URL item yields no web view, so that item falls back to the text
		// layout.
		if (webView == null)
		{
			AdTextView titleTextView = new AdTextView(this, getContext());
			AdTextView descTextView = new AdTextView(this, getContext());
			titleTextView.setTextColor(Color.WHITE);
			descTextView.setTextColor(Color.WHITE);
			titleTextView.setTextSize(22);
			descTextView.setTextSize(16);
			titleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			descTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			
			AdTagHandler titleHandler = new AdTagHandler(this, getContext(), titleTextView);
			AdTagHandler descHandler = new AdTagHandler(this, getContext(), descTextView);
			// Both texts are parsed as HTML, and an AdTagHandler handles the tags that Html does
			// not know.
			titleTextView.setText(Html.fromHtml(item.title, titleHandler, null));
			descTextView.setText(Html.fromHtml(item.desc, descHandler, null));
			
			// hide empty title / description
			if (item.title == null || item.title.length() == 0)
				titleTextView.setVisibility(View.GONE);
			if (item.desc == null || item.desc.length() == 0)
				descTextView.setVisibility(View.GONE);
			
			containerLayout.addView(titleTextView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams descLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			descLP.topMargin = AdUtil.DP2PX(getContext(), 5);
			containerLayout.addView(descTextView, descLP);
			
			int px = AdUtil.DP2PX(getContext(), 15);
			int pxVertical = AdUtil.DP2PX(getContext(), 5);
			contentLayout.setPadding(px, pxVertical, px, pxVertical);
		}
		
		LinearLayout buttonLayout = new LinearLayout(getContext());
		// A weight of 1 on both buttons splits the row width evenly between them.
		LinearLayout.LayoutParams buttonLA = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		buttonLA.leftMargin = buttonLA.rightMargin = AdUtil.DP2PX(getContext(), 6);
		buttonLayout.setPadding(0, scrollPaddingPX, 0, 0);
		buttonLayout.setId(buttonLayoutId);
		Button okButton = AdDialog.createButton(getContext(), getContext().getString(android.R.string.ok), item.dialog_color, Color.WHITE, new AdDialogClickListener(this));
		Button cancelButton = AdDialog.createButton(getContext(), getContext().getString(android.R.string.cancel), Color.WHITE, 0xFF404040, new CancelButtonListener(this));
		{
	        // dialog_ok_button_left decides whether OK or Cancel comes first.
	        if (item.dialog_ok_button_left == true) {
	        	buttonLayout.addView(okButton, buttonLA);
	        	buttonLayout.addView(cancelButton, buttonLA);
	        }
	        else {
	        	buttonLayout.addView(cancelButton, buttonLA);
	        	buttonLayout.addView(okButton, buttonLA);
	        }
		}
        // Tapping the content area counts as a click only when the item enables it.
        if (item.dialog_enable_content_click)
        	containerLayout.setOnClickListener(new ContentClickListener(this));
        
        contentLayout.addView(containerLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        LinearLayout.LayoutParams buttonLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayoutLayoutParams.bottomMargin = scrollPaddingPX;
		buttonLayoutLayoutParams.topMargin = scrollPaddingPX;
		buttonLayoutLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        contentLayout.addView(buttonLayout, buttonLayoutLayoutParams);
        
        // The scroll frame's shape from AdUtil.getShape uses the item's dialog_color, the same
        // color as the OK button, and is applied with the same API 16 split.
        Drawable shape = AdUtil.getShape(AdUtil.DP2PX(getContext(), 10), 0x80000000, AdUtil.DP2PX(getContext(), 4), item.dialog_color);
        if (Build.VERSION.SDK_INT >= 16)
        	scrollLayout.setBackground(shape);
        else
        	scrollLayout.setBackgroundDrawable(shape);
        int px10 = AdUtil.DP2PX(getContext(), 10);
        scrollLayout.setPadding(px10, px10, px10, px10);
        scrollLayout.addView(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        RelativeLayout.LayoutParams contentLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered in the full-window frame with equal margins, so the dialog sits in the middle
        // and scrolls when it is taller than the screen.
        contentLayoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        contentLayoutLayoutParams.bottomMargin = contentLayoutLayoutParams.topMargin = contentLayoutLayoutParams.rightMargin = contentLayoutLayoutParams.leftMargin = dialogMarginPX;
        frameLayout.addView(scrollLayout, contentLayoutLayoutParams);
        
        return frameLayout;
	}

	public void start() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// A fresh attributes object replaces the window's, and of these only the dim flag and the
		// 0.8 dim amount are set before the content is added.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.8f;
		getWindow().setAttributes(lp);

		contentView = createLayout();
		setContentView(contentView);
		// A text dialog is shown here and its ctv_url reported at once; with a web view, this
		// method neither shows the dialog nor sends that request.
		if (webView == null) {
			this.show();
			
			String click_url_with_sig = AdItem.updateURLParam(item.ctv_url);
			AdHttpRequest clickRequest = new AdHttpRequest("ctv_url", click_url_with_sig, null, null, null);
			clickRequest.start();
		}
	}
	
	boolean isUrlType() {
        // A null ctv_type counts as not "url"; the match ignores case.
        return item.ctv_type != null && item.ctv_type.equalsIgnoreCase("url");
	}
	
	boolean isShown()
	{
		return shown;
	}
}
