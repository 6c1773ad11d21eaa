package com.velbevan.ezadlib;

import android.content.Context;
import android.util.AttributeSet;

import com.rentanix.adlib.SubAdlibAdViewCore;

/**
 * Adlib sub-view for Ad@m. No Ad@m SDK is in the build, so every query reports failure and Adlib
 * moves on to the next network.
 */
public class SubAdlibAdViewAdam extends SubAdlibAdViewCore {
    public SubAdlibAdViewAdam(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void query() {
        queryAd();
        failed();
    }
}
