/*
 * Adapts MoPub rewarded ads to the host's rewarded custom-event type. loadAd checks the context,
 * initializes MoPubRewardedAdManager with the Activity, checks "adunit_id", and initializes the
 * SDK if needed. requestAd then installs a listener and starts the load; the listener passes on
 * only the events whose ad unit matches mAdUnitId. show plays an ad only if MoPub reports one
 * ready for mAdUnitId. Once destroy has cleared the listener, no events reach the host.
 */
package com.talralin.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talralin.ads.common.RCustomEventListener;
import com.talralin.ads.common.RewardedCustomEvent;
import com.talralin.util.ADXLogUtil;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAdManager;
import com.mopub.mobileads.MoPubRewardedAds;

import java.util.Map;
import java.util.Set;

public class MoPubRewardedAd extends RewardedCustomEvent {
    public static final String TAG = MoPubRewardedAd.class.getSimpleName();

    public Activity mActivity;
    public RCustomEventListener mCustomEventListener;
    public String mAdUnitId;

    @Override
    public void loadAd(Context context, Map<String, String> extraInfo, RCustomEventListener customEventListener) {
        ADXLogUtil.d(TAG, ":::loadAd:::" + extraInfo);
        // The listener is stored before any check so that every early return can report onAdError.
        mCustomEventListener = customEventListener;

        if (context == null) {
            Log.d(TAG, "Context cannot be null.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        if (!(context instanceof Activity)) {
            Log.d(TAG, "An Activity Context is required.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        mActivity = (Activity) context;
        // The manager is initialized before the ad unit check, so this happens even when
        // "adunit_id" turns out to be missing.
        MoPubRewardedAdManager.init(mActivity);

        mAdUnitId = extraInfo.get("adunit_id");

        // isEmpty rejects both a missing key (null) and an empty string.
        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.d(TAG, "The AdUnitId cannot be null.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        // When the SDK is not initialized, requestAd runs only from the init callback, after
        // loadAd has already returned.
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
        // The readiness check means that calling show before the ad has loaded only logs, and the
        // host receives no callback.
        if (MoPubRewardedAds.hasRewardedAd(mAdUnitId)) {
            MoPubRewardedAds.showRewardedAd(mAdUnitId);
        } else {
            ADXLogUtil.d(TAG, "The rewarded ad wasn't loaded yet.");
        }
    }

    @Override
    public void destroy() {
        // The listener and Activity are let go, so MoPub callbacks no longer reach them after
        // destroy.
        ADXLogUtil.d(TAG, ":::destroy:::");
        mCustomEventListener = null;
        mActivity = null;
    }

    private void requestAd() {
        ADXLogUtil.logAdapterEvent("MoPub", "RewardedAd", "Load");

        // The manager is updated to the Activity stored by this loadAd call before the listener is
        // set and the load starts.
        MoPubRewardedAdManager.updateActivity(mActivity);
        // The rewarded listener is static, so the latest adapter to request replaces any earlier
        // one. Only events for this adapter's ad unit reach its listener.
        MoPubRewardedAds.setRewardedAdListener(new MoPubRewardedAdListener() {
            @Override
            public void onRewardedAdLoadSuccess(String adUnitId) {
                ADXLogUtil.logAdapterEvent("MoPub", "RewardedAd", "Success");

                // For example, suppose two adapters request "A" and "B", and "B" set the listener
                // last. A success for "A" then reaches the "B" adapter's listener, which drops it
                // because "A" does not equal "B".
                if (mCustomEventListener != null && adUnitId.equals(mAdUnitId)) {
                    mCustomEventListener.onAdLoaded();
                }
            }

            @Override
            public void onRewardedAdLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                ADXLogUtil.logAdapterEvent("MoPub", "RewardedAd", "Failure, " + errorCode.toString());

                if (mCustomEventListener != null && adUnitId.equals(mAdUnitId)) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onRewardedAdStarted(String adUnitId) {
                ADXLogUtil.logAdapterEvent("MoPub", "RewardedAd", "Impression");

                if (mCustomEventListener != null && adUnitId.equals(mAdUnitId)) {
                    mCustomEventListener.onAdImpression();
                }
            }

            @Override
            public void onRewardedAdShowError(String adUnitId, MoPubErrorCode errorCode) {
                ADXLogUtil.d(TAG, "onRewardedAdShowError");

                if (mCustomEventListener != null && adUnitId.equals(mAdUnitId)) {
                    // A show error is reported through onAdFailedToShow, which is separate from
                    // the load failure reported through onAdError.
                    mCustomEventListener.onAdFailedToShow();
                }
            }

            @Override
            public void onRewardedAdClicked(String adUnitId) {
                ADXLogUtil.logAdapterEvent("MoPub", "RewardedAd", "Click");

                if (mCustomEventListener != null && adUnitId.equals(mAdUnitId)) {
                    mCustomEventListener.onAdClicked();
                }
            }

            @Override
            public void onRewardedAdClosed(String adUnitId) {
                ADXLogUtil.logAdapterEvent("MoPub", "RewardedAd", "Closed");

                if (mCustomEventListener != null && adUnitId.equals(mAdUnitId)) {
                    mCustomEventListener.onAdClosed();
                }
            }

            @Override
            public void onRewardedAdCompleted(Set<String> adUnitIds, final MoPubReward reward) {
                ADXLogUtil.logAdapterEvent("MoPub", "RewardedAd", "Reward");

                // Completion reports a set of ad unit ids, so membership decides rather than
                // equality; for example, the set {"A","B"} rewards an adapter whose mAdUnitId is
                // "B". The MoPubReward itself is not passed on, because onAdRewarded takes no
                // arguments.
                if (mCustomEventListener != null && adUnitIds.contains(mAdUnitId)) {
                    mCustomEventListener.onAdRewarded();
                }
            }
        });

        // The load starts only after the listener is installed, so its result is routed through
        // the filtering above.
        MoPubRewardedAds.loadRewardedAd(mAdUnitId);
    }
}
