/*
 * Wraps an already-built AdContentView as a BannerCustomEvent: the constructor supplies the
 * context and view, getAdView returns that view, and destroy releases it.
 */
package com.talralin.ads.mediation.adapter;

import android.content.Context;
import android.view.View;

import com.talralin.ads.common.AdConstants;
import com.talralin.ads.common.BCustomEventListener;
import com.talralin.ads.common.BannerCustomEvent;
import com.talralin.ads.mediation.ui.AdContentView;

import java.util.Map;

public class AdxBannerCustomEvent extends BannerCustomEvent {
    public Context mContext;
    public AdContentView mAdView;

    public AdxBannerCustomEvent(Context context, AdContentView view) {
        mContext = context;
        mAdView = view;
    }

    @Override
    public void loadAd(Context context, Map<String, String> serverExtras, BCustomEventListener bCustomEventListener) {

    }

    @Override
    public void setBannerAdSize(AdConstants.BANNER_AD_SIZE eBannerAdSize) {

    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public void destroy() {
        // Nulling after onDestroy makes repeated destroy calls skip onDestroy, and getAdView
        // returns null afterwards.
        if (mAdView != null) {
            mAdView.onDestroy();
            mAdView = null;
        }
    }
}
