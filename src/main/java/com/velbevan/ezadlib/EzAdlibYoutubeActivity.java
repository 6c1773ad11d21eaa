/*
 * Gives a YouTubeBaseActivity the same Adlib wiring as the fragment activity. A per-instance
 * AdlibManager receives the lifecycle callbacks and backs the banner, interstitial and pop ad
 * methods. The reward icon is linked on resume and paused on pause when EzAdlibManager enables it.
 * The position is converted from dp to pixels, and the key is whatever setAdlibKey last stored.
 */
package com.velbevan.ezadlib;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibManager;
import com.rentanix.adlib.AdlibRewardLink;

public class EzAdlibYoutubeActivity extends YouTubeBaseActivity {
    /**
     * Null until onCreate runs, so every method that forwards to it must be called after onCreate.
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
        // AdlibManager resumes before the reward link is created and before super.onResume.
        _amanager.onResume(this);

        // Enable flag, key and position come from the shared manager on every resume, so a change
        // applies from the next resume.
        if (EzAdlibManager.instance().isAvailableRewardIcon()) {
            AdlibRewardLink.getInstance().rewardLink(this, EzAdlibManager.instance().getAdlibKey(), dpToPx(EzAdlibManager.instance().getRewardIconXDP()), dpToPx(EzAdlibManager.instance().getRewardIconYDP()), EzAdlibManager.instance().getRewardIconAlign());
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses AdlibManager first, then the reward link, then calls super.onPause.
        _amanager.onPause();

        if (EzAdlibManager.instance().isAvailableRewardIcon()) {
            AdlibRewardLink.getInstance().pauseRewardLink(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Lets AdlibManager release its resources before the activity itself is destroyed.
        _amanager.onDestroy(this);
        super.onDestroy();
    }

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
     * Rounds to the nearest pixel: 40 dp at density 1.5 gives 60 + 0.5 = 60.5, truncated to 60 px.
     */
    private int dpToPx(int dp) {
        return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
