/*
 * Lets a FragmentActivity host Adlib ads. Each instance owns one AdlibManager and forwards its
 * create, resume, pause and destroy callbacks to it. Pass-through methods expose banner
 * containers, interstitials and the pop ad. The reward icon follows the shared EzAdlibManager
 * settings: it is shown on resume and paused on pause when enabled. The key passed to rewardLink
 * is whatever setAdlibKey last stored, or null if it was never called.
 */
package com.velbevan.ezadlib;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibManager;
import com.rentanix.adlib.AdlibRewardLink;

public class EzAdlibFragmentActivity extends FragmentActivity {
    /**
     * Assigned only in onCreate, so calling any pass-through method before onCreate runs throws a
     * NullPointerException on this field.
     */
    private AdlibManager _amanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _amanager = new AdlibManager();
        _amanager.onCreate(this);
    }

    @Override
    protected void onResume() {
        // AdlibManager is resumed before the reward icon is linked and before super.onResume.
        _amanager.onResume(this);

        // Settings are read again on each resume, so a setUseRewardIcon or setRewardIconPos change
        // takes effect from the next resume.
        if (EzAdlibManager.instance().isAvailableRewardIcon()) {
            AdlibRewardLink.getInstance().rewardLink(this, EzAdlibManager.instance().getAdlibKey(), dpToPx(EzAdlibManager.instance().getRewardIconXDP()), dpToPx(EzAdlibManager.instance().getRewardIconYDP()), EzAdlibManager.instance().getRewardIconAlign());
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: AdlibManager pauses first, then the reward link, then super.onPause.
        _amanager.onPause();

        if (EzAdlibManager.instance().isAvailableRewardIcon()) {
            AdlibRewardLink.getInstance().pauseRewardLink(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        _amanager.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Takes a layout resource id, while bindAdsContainer takes an AdlibAdViewContainer instance.
     */
    public void setAdsContainer(int rid) {
        _amanager.setAdsContainer(rid);
    }

    public void bindAdsContainer(AdlibAdViewContainer container) {
        _amanager.bindAdsContainer(container);
    }

    public void loadInterstitialAd() {
        _amanager.loadInterstitialAd(this);
    }

    public void loadInterstitialAd(Handler handler) {
        _amanager.loadInterstitialAd(this, handler);
    }

    public void loadFullInterstitialAd() {
        _amanager.loadFullInterstitialAd(this);
    }

    public void loadFullInterstitialAd(Handler handler) {
        _amanager.loadFullInterstitialAd(this, handler);
    }

    public void setAdlibPopFrameColor(int color) {
        _amanager.setAdlibPopFrameColor(color);
    }

    public void setAdlibPopCloseButtonStyle(int style) {
        _amanager.setAdlibPopCloseButtonStyle(style);
    }

    public void setAdlibPopAnimationType(int type_in, int type_out) {
        _amanager.setAdlibPopAnimationType(type_in, type_out);
    }

    public void showAdlibPop(int align, int padding) {
        _amanager.showAdlibPop(this, align, padding);
    }

    public void hideAdlibPop() {
        _amanager.hideAdlibPop();
    }

    public void setVersionCheckingListner(AdlibManager.AdlibVersionCheckingListener avcl) {
        _amanager.setVersionCheckingListner(avcl);
    }

    public void destroyAdsContainer() {
        _amanager.destroyAdsContainer();
    }

    /**
     * Adds 0.5 and truncates to round: 150 dp at density 2 gives 300 + 0.5 = 300.5, cast to 300
     * px.
     */
    private int dpToPx(int dp) {
        return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
