/*
 * Adapts the Cauly interstitial SDK to the interstitial custom-event interface. loadAd requires an
 * Activity context and an "app_code" server extra, reads an optional "test_mode" flag, then
 * requestAd builds a new SDK interstitial whose listener forwards load, failure, leave (as click)
 * and close events to mCustomEventListener. show is meant to follow onAdLoaded: it displays the ad
 * only when the SDK says it can and reports the impression at that moment. destroy detaches the
 * listener and drops the SDK object.
 */
package com.talralin.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talralin.ads.common.ICustomEventListener;
import com.talralin.ads.common.IntersCustomEvent;
import com.talralin.util.ADXLogUtil;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.fsn.cauly.CaulyAdInfoBuilder;

import java.util.Map;

/**
 * Cauly Custom Event Interstitial
 */
public class CaulyInterstitialAd extends IntersCustomEvent {
    /**
     * Class log tag
     */
    public static final String TAG = "CaulyInterstitialAd";
    /**
     * Interstitial event listener
     */
    public ICustomEventListener mCustomEventListener;
    /**
     * Activity used to request the ad
     */
    public Activity mActivity;
    /**
     * Cauly App Code
     */
    public String mAdUnitId;
    /**
     * Cauly interstitial ad
     */
    public com.fsn.cauly.CaulyInterstitialAd mInterstitial;
    /**
     * Test Mode
     */
    public Boolean mTestMode;

    /**
     * A new SDK interstitial is created on every call, replacing any earlier one held in
     * mInterstitial.
     */
    private void requestAd() {
        ADXLogUtil.logAdapterEvent(
                "Cauly",
                "InterstitialAd",
                "Load"
        );

        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(mAdUnitId).build();
        mInterstitial = new com.fsn.cauly.CaulyInterstitialAd();
        mInterstitial.setAdInfo(adInfo);
        mInterstitial.setInterstialAdListener(new CaulyInterstitialAdListener() {
            @Override
            public void onReceiveInterstitialAd(com.fsn.cauly.CaulyInterstitialAd caulyInterstitial, boolean isChargeableAd) {
                // A non-chargeable ad counts as a failure unless test mode was explicitly set to
                // true; a null mTestMode counts as false.
                if (isChargeableAd || Boolean.TRUE.equals(mTestMode)) {
                    ADXLogUtil.logAdapterEvent(
                            "Cauly",
                            "InterstitialAd",
                            "Success"
                    );

                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdLoaded();
                    }
                } else {
                    ADXLogUtil.logAdapterEvent(
                            "Cauly",
                            "InterstitialAd",
                            "Failure, (This Ad is not charged.)"
                    );

                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdError();
                    }
                }
            }

            @Override
            public void onFailedToReceiveInterstitialAd(com.fsn.cauly.CaulyInterstitialAd caulyInterstitial, int errorCode, String errorMsg) {
                // Codes 200 and -200 are logged as "(NO FILL)"; any other code has its message
                // appended in parentheses.
                ADXLogUtil.logAdapterEvent(
                        "Cauly",
                        "InterstitialAd",
                        "Failure, " + errorCode + (errorCode != 200 && errorCode != -200 ? "("+errorMsg+")" : " (NO FILL)")
                );

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onLeaveInterstitialAd(com.fsn.cauly.CaulyInterstitialAd caulyInterstitial) {
                // Leaving the interstitial is treated as the ad's click and forwarded as
                // onAdClicked.
                ADXLogUtil.logAdapterEvent(
                        "Cauly",
                        "InterstitialAd",
                        "Click"
                );

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClicked();
                }
            }

            @Override
            public void onClosedInterstitialAd(com.fsn.cauly.CaulyInterstitialAd caulyInterstitial) {
                ADXLogUtil.logAdapterEvent(
                        "Cauly",
                        "InterstitialAd",
                        "Closed"
                );

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClosed();
                }
            }
        });

        // The request is tied to the Activity kept by loadAd, which is why loadAd rejects any
        // other kind of context.
        mInterstitial.requestInterstitialAd(mActivity);
    }

    @Override
    public void loadAd(Context context, Map<String, String> serverExtras, ICustomEventListener broadcastReceiver) {
        ADXLogUtil.d(TAG, ":::" + "loadAd" + ":::" + serverExtras);
        mCustomEventListener = broadcastReceiver;

        if (context == null) {
            String eMsg = "Activity cannot be null.";
            Log.d(TAG, eMsg);
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }
            return ;
        } else if (!(context instanceof Activity)) {
            String eMsg = "An Activity Context is required.";
            Log.d(TAG, eMsg);
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }
            return ;
        }

        mActivity = (Activity) context;

        // A missing "app_code" gives null and is rejected by the isEmpty check below.
        mAdUnitId = serverExtras.get("app_code");

        // Boolean.valueOf yields true only for "true" in any letter case; without the key,
        // mTestMode keeps its earlier value.
        if (serverExtras.containsKey("test_mode")) {
            mTestMode = Boolean.valueOf(serverExtras.get("test_mode"));
        }

        if (TextUtils.isEmpty(mAdUnitId)) {
            String eMsg = "The AdUnitId cannot be null.";
            Log.d(TAG, eMsg);
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }
            return ;
        }

        // 로드
        requestAd();
    }

    @Override
    public void show() {
        ADXLogUtil.d(TAG, ":::" + "show" + ":::");

        // When canShow is false, only a debug line is logged and the listener gets no callback at
        // all.
        if (mInterstitial.canShow()) {
            mInterstitial.show();

            // The impression is reported right after the show call returns, not on any
            // confirmation from the SDK.
            ADXLogUtil.logAdapterEvent(
                    "Cauly",
                    "InterstitialAd",
                    "Impression"
            );

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdImpression();
            }
        } else {
            ADXLogUtil.d(TAG, "Interstitial ad wasn't loaded yet.");
        }
    }

    @Override
    public void destroy() {
        ADXLogUtil.d(TAG, ":::" + "destroy" + ":::");

        // Nulling the listener makes callbacks from an in-flight request report nothing to the
        // host afterwards.
        mCustomEventListener = null;

        if (mInterstitial != null) {
            mInterstitial.setInterstialAdListener(null);
            mInterstitial = null;
        }
    }
}
