package com.velbevan.mcalendar.mainpages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvevia.nwebview.NWebView;
import com.velbevan.mcalendar.base.BaseFragment;

/**
 * The community ("talk") tab: the community site, whose ez_id login cookie MainApp watches.
 */
public class CommunityFragment extends BaseFragment {

	static final String HOME_URL = "http://www.ezday.co.kr/";

	NWebView _webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_webView = new NWebView(getActivity());
		_webView.loadUrl(HOME_URL);
		return _webView;
	}

	/** true when the page went back in its history */
	public boolean onBackPressed() {
		if (_webView != null && _webView.canGoBack()) {
			_webView.goBack();
			return true;
		}
		return false;
	}

	public void gotoHome() {
		if (_webView != null)
			_webView.loadUrl(HOME_URL);
	}
}
