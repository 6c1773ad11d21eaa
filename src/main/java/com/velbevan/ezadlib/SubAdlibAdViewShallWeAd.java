/*
 * Adapts ShallWeAdBanner to the SubAdlibAdViewCore contract. query() places the banner in this
 * view and calls failed() in two cases: when the banner listener reports a failed show, or when no
 * result arrives within three seconds. bGotAd is the state shared between the listener and that
 * timeout.
 */
package com.velbevan.ezadlib;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.ShallWeAdBanner;
import com.jm.co.shallwead.sdk.ShallWeAdBannerListener;
import com.rentanix.adlib.SubAdlibAdViewCore;

public class SubAdlibAdViewShallWeAd extends SubAdlibAdViewCore {
    protected ShallWeAdBanner ad;
    /**
     * Cleared at the start of each query and set by any banner result, success or failure, so the
     * timeout fires failed() only when the banner never answers.
     */
    protected boolean bGotAd = false;

    public SubAdlibAdViewShallWeAd(Context context) {
        this(context, null);
    }

    public SubAdlibAdViewShallWeAd(Context context, AttributeSet attrs) {
        super(context, attrs);

        ad = new ShallWeAdBanner(context);
        ad.setBannerListener(new ShallWeAdBannerListener()
        {
            @Override
            public void onShowBannerResult(boolean pResult) {
                // Set even on failure, so the pending timeout does not call failed() a second
                // time.
                bGotAd = true;

                if(pResult == false)
                    failed();
            }
        });

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ad.setLayoutParams(p);
    }

    @Override
    public void query() {
        bGotAd = false;

        // Removing the views first keeps the single banner from being added while it already has
        // this parent, which Android rejects on repeated queries.
        removeAllViews();
        addView(ad);

        queryAd();
        gotAd();

        // Report failure if no banner result arrives within 3 seconds
        Handler adHandler = new Handler();
        // new Handler() binds to the calling thread's Looper, so query() must run on a thread that
        // has one, such as the main thread.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(bGotAd == false)
                    failed();
            }
        }, 3000);
    }

    @Override
    public void clearAdView() {
        if (ad != null) {
            this.removeView(ad);
        }
        super.clearAdView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (ad != null) {
            this.removeView(ad);
            ad.destroy();
            // Cleared after destroy so clearAdView and a repeated onDestroy skip the banner.
            ad = null;
        }
        super.onDestroy();
    }
}
