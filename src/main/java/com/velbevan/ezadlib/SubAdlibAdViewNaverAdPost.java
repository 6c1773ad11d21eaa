package com.velbevan.ezadlib;

import android.content.Context;
import android.util.AttributeSet;

import com.rentanix.adlib.SubAdlibAdViewCore;

/**
 * Adlib sub-view for Naver AdPost. No Naver AdPost SDK is in the build, so every query reports
 * failure and Adlib moves on to the next network.
 */
public class SubAdlibAdViewNaverAdPost extends SubAdlibAdViewCore {
    public SubAdlibAdViewNaverAdPost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void query() {
        queryAd();
        failed();
    }
}
