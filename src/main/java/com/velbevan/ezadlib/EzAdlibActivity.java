/*
 * Base AdlibActivity that shows the reward icon on each resume and pauses it on each pause, but
 * only while EzAdlibManager has the icon enabled.
 */
package com.velbevan.ezadlib;

import com.rentanix.adlib.AdlibActivity;
import com.rentanix.adlib.AdlibRewardLink;

public class EzAdlibActivity extends AdlibActivity {
    @Override
    protected void onPause() {
        if (EzAdlibManager.instance().isAvailableRewardIcon()) {
            AdlibRewardLink.getInstance().pauseRewardLink(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (EzAdlibManager.instance().isAvailableRewardIcon()) {
            // Position and key are read from the shared manager on every resume, so changes made
            // with setRewardIconPos apply from the next resume.
            AdlibRewardLink.getInstance().rewardLink(this, EzAdlibManager.instance().getAdlibKey(), dpToPx(EzAdlibManager.instance().getRewardIconXDP()), dpToPx(EzAdlibManager.instance().getRewardIconYDP()), EzAdlibManager.instance().getRewardIconAlign());
        }
        super.onResume();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 3 dp gives 4.5
     * + 0.5 = 5 px.
     */
    private int dpToPx(int dp) {
        return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
