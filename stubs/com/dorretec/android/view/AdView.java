// Stand-in for the video-ad SDK's banner AdView: takes the values SampleHandler parses from an ad
// response and keeps none. It downloads and shows no image.
package com.dorretec.android.view;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void AddVersion(String s) { }
	public void AddRotatetime(String s) { }
	public void AddAdsno(String s) { }
	public void AddImgno(String s) { }
	public void AddImgpath(String s) { }
	public void AddImpsurl(String s) { }
	public void AddClickurl(String s) { }
	public void AddRandingurl(String s) { }
	public void AddClicktype(String s) { }
	public void AddInterstitial(String s) { }
	public void AddFilename(String s) { }
	public void AddEnddatetime(String s) { }
	public void AddAdType(String s) { }
	public void AddHouse(String s) { }
	public void AddTextTitle(String s) { }
	public void AddTextContent(String s) { }
	public void AddTextColor(String s) { }
	public void AddIconPath(String s) { }
	public void AddIconfile(String s) { }
	public void AddErrorCode(String s) { }

	// no image is fetched: there is no ad to show
	public void ImageFileSave(String imgPath, String fileName) {
	}

	// parsing is done: nothing to show
	public void EndOperator() {
		setVisibility(GONE);
	}
}
