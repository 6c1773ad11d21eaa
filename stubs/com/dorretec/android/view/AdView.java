// Stand-in for the video-ad SDK's banner AdView: keeps the values SampleHandler parses from an ad
// response. It downloads and shows no image.
package com.dorretec.android.view;

import android.content.Context;
import android.view.View;

import com.dorretec.android.bean.AdverTiseInfoBean;

public class AdView extends View {
	private final AdverTiseInfoBean info = new AdverTiseInfoBean();

	public AdView(Context context) {
		super(context);
	}

	public void AddVersion(String s) { info.setVersion(s); }
	public void AddRotatetime(String s) { info.setRotatetime(s); }
	public void AddAdsno(String s) { info.setAdsno(s); }
	public void AddImgno(String s) { info.setImgno(s); }
	public void AddImgpath(String s) { info.setImgpath(s); }
	public void AddImpsurl(String s) { info.setImpsurl(s); }
	public void AddClickurl(String s) { info.setClickurl(s); }
	public void AddRandingurl(String s) { info.setRandingurl(s); }
	public void AddClicktype(String s) { info.setClicktype(s); }
	public void AddInterstitial(String s) { info.setInterstitial(s); }
	public void AddFilename(String s) { info.setFilename(s); }
	public void AddEnddatetime(String s) { info.setEnddatetime(s); }
	public void AddAdType(String s) { info.setAd_type(s); }
	public void AddHouse(String s) { info.setHouse(s); }
	public void AddTextTitle(String s) { info.setText_title(s); }
	public void AddTextContent(String s) { info.setText_content(s); }
	public void AddTextColor(String s) { info.setText_color(s); }
	public void AddIconPath(String s) { info.setIcon_path(s); }
	public void AddIconfile(String s) { info.setIcon_file(s); }
	public void AddErrorCode(String s) { info.setError_code(s); }

	// no image is fetched: there is no ad to show
	public void ImageFileSave(String imgPath, String fileName) {
	}

	// parsing is done: nothing to show
	public void EndOperator() {
		setVisibility(GONE);
	}
}
