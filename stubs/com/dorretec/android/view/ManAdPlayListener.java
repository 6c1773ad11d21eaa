// Stand-in for the video-ad SDK's ManAdPlayListener: AdPlayerInterface's answer, the video URL or ""
// when there is no ad.
package com.dorretec.android.view;

public interface ManAdPlayListener {
	void onResponseVideoURI(AdPlayerInterface view, String videoUri);
}
