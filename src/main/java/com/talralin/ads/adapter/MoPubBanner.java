/*
 * Adapts the MoPub banner view to the banner custom-event interface. loadAd checks the context and
 * the "adunit_id" server extra, initializes the MoPub SDK on first use, then runs requestAd either
 * at once or from the initialization callback. requestAd builds a new MoPubView, applies the size
 * given earlier through setBannerAdSize, and attaches a listener that forwards load, failure and
 * click to mCustomEventListener, while expand and collapse are ignored. setBannerAdSize therefore
 * has to be called before loadAd.
 */
package com.talralin.ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talralin.ads.common.AdConstants;
import com.talralin.ads.common.BCustomEventListener;
import com.talralin.ads.common.BannerCustomEvent;
import com.talralin.util.ADXLogUtil;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

/**
 * MoPub Custom Event Banner
 */
public class MoPubBanner extends BannerCustomEvent {
    /**
     * Class log tag
     */
    public static final String TAG = "MoPubBanner";
    /**
     * MoPub Banner size type
     */
    public AdConstants.BANNER_AD_SIZE mBannerAdSize;
    /**
     * MoPub banner view
     */
    public MoPubView mMoPubView;
    /**
     * Banner event listener
     */
    public BCustomEventListener mCustomEventListener;
    /**
     * MoPub ad unit id
     */
    public String mAdUnitId;
    /**
     * Context used to load the ad
     */
    public Context mContext;

    /**
     * Maps sizes as follows: 320x50 to HEIGHT_50, 320x100 to MATCH_VIEW, 300x250 to HEIGHT_250 and
     * 728x90 to HEIGHT_90; any other value leaves the view's default. mBannerAdSize must be set
     * first, since switching on a null enum throws NullPointerException.
     */
    private void applyBannerAdSize() {
        if (mMoPubView != null) {
            switch (mBannerAdSize) {
                case AD_SIZE_320x50:
                    mMoPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
                    break;
                case AD_SIZE_320x100:
                    mMoPubView.setAdSize(MoPubView.MoPubAdSize.MATCH_VIEW);
                    break;
                case AD_SIZE_300x250:
                    mMoPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);
                    break;
                case AD_SIZE_728x90:
                    mMoPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_90);
                    break;
            }
        }
    }

    private void requestAd() {
        ADXLogUtil.logAdapterEvent(
                "MoPub",
                "Banner",
                "Load"
        );

        // A new view is created on each request and replaces the previous reference, so getAdView
        // returns it even before loading finishes.
        mMoPubView = new MoPubView(mContext);
        mMoPubView.setAdUnitId(mAdUnitId);
        // The size has to be applied after the view exists and before loadAd starts the request.
        applyBannerAdSize();

        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                ADXLogUtil.logAdapterEvent(
                        "MoPub",
                        "Banner",
                        "Success"
                );

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdLoaded();
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // The MoPub error code is not passed on; every failure is logged and reported the
                // same way.
                ADXLogUtil.logAdapterEvent(
                        "MoPub",
                        "Banner",
                        "Failure"
                );

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                ADXLogUtil.logAdapterEvent(
                        "MoPub",
                        "Banner",
                        "Click"
                );

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClicked();
                }
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });

        mMoPubView.loadAd();
    }

    // BannerCustomEvent

    @Override
    public void setBannerAdSize(AdConstants.BANNER_AD_SIZE size) {
        mBannerAdSize = size;
    }

    @Override
    public void loadAd(Context context, Map<String, String> serverExtras, BCustomEventListener broadcastReceiver) {
        ADXLogUtil.d(TAG, ":::" + "loadAd" + ":::" + serverExtras);
        mCustomEventListener = broadcastReceiver;

        if (context == null) {
            String eMsg = "Activity cannot be null.";
            Log.d(TAG, eMsg);
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }
            return ;
        }

        mContext = context;

        // This adapter reads the unit id from "adunit_id", unlike the Cauly adapters; a missing
        // key gives null and is rejected below.
        mAdUnitId = serverExtras.get("adunit_id");

        if (TextUtils.isEmpty(mAdUnitId)) {
            String eMsg = "The AdUnitId cannot be null.";
            Log.d(TAG, eMsg);
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }
            return ;
        }

        if (mContext == null) {
            String eMsg = "Context cannot be null.";
            Log.d(TAG, eMsg);
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }
            return ;
        }

        ADXLogUtil.d(TAG, ":::" + "MoPub isSdkInitialized:::" + MoPub.isSdkInitialized());
        // The SDK is initialized only once per process, with this ad unit id, and the request
        // waits for the init callback so the view is never built before the SDK is ready.
        if (!MoPub.isSdkInitialized()) {
            ADXLogUtil.d(TAG, ":::" + "MoPub Initialize:::");
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mAdUnitId)
                    .withLogLevel(MoPubLog.LogLevel.INFO)
                    .build();
            MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    ADXLogUtil.d(TAG, ":::" + "MoPub initialization completed:::");
                    requestAd();
                }
            });
        } else {
            requestAd();
        }
    }

    @Override
    public View getAdView() {
        // Null before the first requestAd and after destroy; otherwise it is the latest view,
        // loaded or not.
        return mMoPubView;
    }

    @Override
    public void destroy() {
        ADXLogUtil.d(TAG, ":::" + "destroy" + ":::");

        // The view is emptied and destroyed, then dropped, so getAdView returns null afterwards
        // and a new loadAd builds a fresh view.
        if (mMoPubView != null) {
            mMoPubView.removeAllViews();
            mMoPubView.destroy();
            mMoPubView = null;
        }
    }
}
