package com.velbevan.ezadlib;

import android.content.Context;
import android.util.AttributeSet;

import com.rentanix.adlib.SubAdlibAdViewCore;

/**
 * Adlib sub-view for AdMob. No AdMob SDK is in the build, so every query reports failure and Adlib
 * moves on to the next network.
 */
public class SubAdlibAdViewAdmob extends SubAdlibAdViewCore {
    public SubAdlibAdViewAdmob(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void query() {
        queryAd();
        failed();
    }
}
