/*
 * Holds process-wide ad settings in one eagerly created instance: the Adlib key, the ad networks
 * to enable with their values, and where the reward icon goes. Callers register networks with
 * addAdItem and then call create. create stores the key in AdlibConfig and binds a view class for
 * each added network that has one. The activities read the key and the reward icon settings from
 * this same instance on every resume and pause.
 */
package com.velbevan.ezadlib;

import android.util.Log;

import com.rentanix.adlib.AdlibConfig;

import java.util.HashMap;
import java.util.Map;

public class EzAdlibManager {
    public static final String AD_TYPE_ADAM = "ADAM";
    public static final String AD_TYPE_ADMOB = "ADMOB";
    public static final String AD_TYPE_NAVER = "NAVER";
    public static final String AD_TYPE_SHALLWEAD = "SHALLWEAD";
    public static final String AD_TYPE_MEZZO = "MEZZO";

    public static final String AD_TYPE_TAD = "TAD";
    public static final String AD_TYPE_CAULY = "CAULY";

    /**
     * Created when the class is initialised, so instance() never returns null.
     */
    private static EzAdlibManager _manager = new EzAdlibManager();

    public static EzAdlibManager instance() {
        return _manager;
    }

    private EzAdlibManager() {};

    /**
     * Network type to the value given in addAdItem; adding the same key again replaces the earlier
     * value.
     */
    Map<String, String> _ads = new HashMap<String, String> ();
    boolean _useRewardIcon = true;
    int _rewardIconXDP = 40;
    int _rewardIconYDP = 150;
    /**
     * X and Y are in dp and converted to pixels by each activity; align is passed to rewardLink
     * unchanged.
     */
    int _rewardIconAlign = 3;

    public void setUseRewardIcon(boolean value) {
        _useRewardIcon = value;
    }

    public boolean isAvailableRewardIcon() {
        return _useRewardIcon;
    }

    public void setRewardIconPos(int xdp, int ydp, int align) {
        _rewardIconXDP = xdp;
        _rewardIconYDP = ydp;
        _rewardIconAlign = align;
    }

    public int getRewardIconXDP() {
        return _rewardIconXDP;
    }

    public int getRewardIconYDP() {
        return _rewardIconYDP;
    }

    public int getRewardIconAlign() {
        return _rewardIconAlign;
    }

    public void addAdItem(String key, String value) {
        _ads.put(key, value);
    }

    /**
     * Reverse lookup: finds the network type whose bound class equals c and returns that type's
     * value from _ads. Returns null before bind has filled _adClass, or when no item was added for
     * that type. For example, after addAdItem(AD_TYPE_ADMOB, v) and bind(),
     * getAdKey(SubAdlibAdViewAdmob.class) returns v.
     */
    public String getAdKey(Class<?> c) {
        try {
            for (String k : _adClass.keySet()) {
                Class<?> v = _adClass.get(k);
                if (v.equals(c)) {
                    return _ads.get(k);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filled only by bind; maps each network type to the view class registered for it.
     */
    Map<String, Class<?>> _adClass = new HashMap<String, Class<?>> ();

    String _adlibKey;

    public void setAdlibKey(String key) {
        _adlibKey = key;
        AdlibConfig.getInstance().setAdlibKey(_adlibKey);
    }

    public void bind() {
        try {
            // Ad ID = ADAM, ADMOB, NAVER, SHALLWEAD, MEZZO
            _adClass.put(AD_TYPE_ADAM, SubAdlibAdViewAdam.class);
            _adClass.put(AD_TYPE_ADMOB, SubAdlibAdViewAdmob.class);
            _adClass.put(AD_TYPE_NAVER, SubAdlibAdViewNaverAdPost.class);
            _adClass.put(AD_TYPE_SHALLWEAD, SubAdlibAdViewShallWeAd.class);
            _adClass.put(AD_TYPE_MEZZO, SubAdlibAdViewMezzo.class);

            // Only types present in _ads at this moment are bound, so addAdItem calls made after
            // bind have no effect until bind runs again. A key with no class in _adClass is
            // skipped.
            for(String adKey : _ads.keySet()) {
                Class<?> c = _adClass.get(adKey);
                if (c != null) {
                    String path = c.getName();
                    if (path != null & path.length() > 0) {
                        try {
                            Log.i("Adlib", "bind - " + path);
                            // Registers the class by its fully qualified name. A failure is
                            // printed and the loop moves on to the next type.
                            AdlibConfig.getInstance().bindPlatform(adKey, path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the key first, so AdlibConfig already has it when the platforms are bound.
     */
    public void create(String adlibKey) {
        setAdlibKey(adlibKey);
        bind();
    }

    public String getAdlibKey() {
        return _adlibKey;
    }
}
