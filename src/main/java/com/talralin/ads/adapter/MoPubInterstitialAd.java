/*
 * Adapts a MoPub interstitial to the host's interstitial custom-event type. loadAd checks the
 * context and the "adunit_id" entry, initializes the MoPub SDK if it is not yet running, and then
 * calls requestAd. requestAd builds a MoPubInterstitial and forwards each of its callbacks to the
 * stored listener. show and destroy act only on the interstitial that requestAd created, so
 * calling show before a request has been made does nothing. destroy clears the listener first, so
 * SDK callbacks that arrive later are dropped.
 */
package com.talralin.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talralin.ads.common.ICustomEventListener;
import com.talralin.ads.common.IntersCustomEvent;
import com.talralin.util.ADXLogUtil;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Map;

public class MoPubInterstitialAd extends IntersCustomEvent {
    public static final String TAG = MoPubInterstitialAd.class.getSimpleName();

    /**
     * Set only after loadAd has accepted an Activity context; requestAd builds the interstitial
     * against it.
     */
    public Activity mActivity;
    public ICustomEventListener mCustomEventListener;
    /**
     * Read from the "adunit_id" entry; it is also the ad unit handed to SdkConfiguration when the
     * SDK still needs initializing.
     */
    public String mAdUnitId;

    public MoPubInterstitial mMoPubInterstitial;

    @Override
    public void loadAd(Context context, Map<String, String> extraInfo, ICustomEventListener customEventListener) {
        ADXLogUtil.d(TAG, ":::loadAd:::" + extraInfo);

        // The listener is stored before any check so that every early return below can report
        // onAdError; with a null listener, failures are only logged.
        mCustomEventListener = customEventListener;
        if (context == null) {
            Log.d(TAG, "Context cannot be null.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        // MoPubInterstitial is constructed with an Activity, so a non-Activity context such as the
        // application context is rejected here.
        if (!(context instanceof Activity)) {
            Log.d(TAG, "An Activity Context is required.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        mActivity = (Activity) context;

        mAdUnitId = extraInfo.get("adunit_id");
        // isEmpty rejects both a missing key (null) and an empty string.
        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.d(TAG, "The AdUnitId cannot be null.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        // When the SDK is not initialized, the request is deferred to onInitializationFinished, so
        // loadAd returns before any ad is requested and the result always arrives through the
        // listener.
        if (!MoPub.isSdkInitialized()) {
            ADXLogUtil.d(TAG, ":::MoPub Initialize:::");
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mAdUnitId)
                    .withLogLevel(MoPubLog.LogLevel.INFO)
                    .build();

            MoPub.initializeSdk(mActivity, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    ADXLogUtil.d(TAG, ":::MoPub initialization completed:::");
                    requestAd();
                }
            });
        } else {
            requestAd();
        }
    }

    @Override
    public void show() {
        ADXLogUtil.d(TAG, ":::show:::");

        // Null until requestAd has run, for example while SDK initialization is still pending, and
        // again after destroy; in those cases show does nothing.
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.show();
        }
    }

    @Override
    public void destroy() {
        ADXLogUtil.d(TAG, ":::destroy:::");
        mCustomEventListener = null;

        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
            // Setting the field to null makes a second destroy, or a show after destroy, a no-op.
            mMoPubInterstitial = null;
        }
    }


    private void requestAd() {
        ADXLogUtil.logAdapterEvent("MoPub", "InterstitialAd", "Load");

        // Each call replaces mMoPubInterstitial with a new instance bound to the current Activity
        // and ad unit.
        mMoPubInterstitial = new MoPubInterstitial(mActivity, mAdUnitId);
        // The listener is attached before load() so that the load result is delivered to it.
        mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                ADXLogUtil.logAdapterEvent("MoPub", "InterstitialAd", "Click");

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClicked();
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                ADXLogUtil.logAdapterEvent("MoPub", "InterstitialAd", "Closed");

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClosed();
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                ADXLogUtil.logAdapterEvent("MoPub", "InterstitialAd", "Failure");

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                ADXLogUtil.logAdapterEvent("MoPub", "InterstitialAd", "Success");

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdLoaded();
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                // MoPub's shown callback is reported to the host as an impression.
                ADXLogUtil.logAdapterEvent("MoPub", "InterstitialAd", "Impression");

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdImpression();
                }
            }
        });

        mMoPubInterstitial.load();
    }
}
