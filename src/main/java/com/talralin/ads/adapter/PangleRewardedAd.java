/*
 * Adapts the TTAdSdk rewarded-video library to the RewardedCustomEvent contract. loadAd checks the
 * Activity context and the app_id and placement_id extras, initializes the SDK if needed, and then
 * requestAd builds an AdSlot and hands it to an inner PangleAdRewardedAdLoader. The loader's two
 * listener fields turn SDK load and playback callbacks into calls on the shared
 * mCustomEventListener. show only works after a successful load, and destroy clears the listener
 * so any later SDK callback reports nothing.
 */
package com.talralin.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talralin.ads.common.RCustomEventListener;
import com.talralin.ads.common.RewardedCustomEvent;
import com.talralin.gdpr.ADXGDPR;
import com.talralin.util.ADXLogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Map;

public class PangleRewardedAd extends RewardedCustomEvent {

    public final static String TAG = "PangleRewardedAd";

    public Activity mActivity;
    public String mAppId;
    public String mAdUnitId;
    public PangleAdRewardedAdLoader mPangleAdRewardedAdLoader;
    public RCustomEventListener mCustomEventListener;
    
    @Override
    public void loadAd(Context context, Map<String, String> serverExtras, RCustomEventListener customEventListener) {
        ADXLogUtil.d(TAG, ":::loadAd:::" + serverExtras);

        // Stored before any check so that each early failure below can still report onAdError to
        // the caller.
        mCustomEventListener = customEventListener;

        if (context == null) {
            Log.d(TAG, "Activity cannot be null.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        // Application or service contexts are rejected here; the cast Activity is needed later by
        // buildConfig, requestAd and show.
        if (!(context instanceof Activity)) {
            Log.d(TAG, "An Activity Context is required.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }
        mActivity = (Activity) context;

        // serverExtras must be non-null here; a missing key yields null, which TextUtils.isEmpty
        // rejects below just like an empty string.
        mAppId = serverExtras.get("app_id");
        mAdUnitId = serverExtras.get("placement_id");

        if (TextUtils.isEmpty(mAppId)) {
            Log.d(TAG, "The app id cannot be null.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.d(TAG, "The placement id cannot be null.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        // Initialization is asynchronous, so requestAd runs from the success callback, or directly
        // when the SDK already reports success; a failed init ends the load with onAdError and no
        // request is made.
        if (!TTAdSdk.isInitSuccess()) {
            TTAdSdk.init(context, buildConfig(), new TTAdSdk.InitCallback() {
                @Override
                public void fail(int code, String msg) {
                    ADXLogUtil.d(TAG, "Pangle SDK failed to initialize. (" + code + ", " + msg + ")");
                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdError();
                    }
                }

                @Override
                public void success() {
                    ADXLogUtil.d(TAG, "Pangle SDK initialization is completed.");
                    requestAd();
                }
            });
        } else {
            requestAd();
        }
    }

    /**
     * Build Config
     *
     * @return TTAdConfig
     */
    private TTAdConfig buildConfig() {
        // Reads mAppId and mActivity, so it may only run after loadAd has set both. The consent
        // result maps to the SDK's GDPR flag as 2 to 1 and any other value to 0, e.g. a result of
        // 1 gives 0.
        return new TTAdConfig.Builder()
                .appId(mAppId)
                .setGDPR(ADXGDPR.getResultGDPR(mActivity.getApplicationContext()) == 2 ? 1 : 0)
                .useTextureView(false)
                .debug(true)
                .supportMultiProcess(true)
                .build();
    }

    private void requestAd() {
        ADXLogUtil.logAdapterEvent("Pangle", "RewardedAd", "Load");

        // A null ad manager ends the load with onAdError; otherwise a fresh loader replaces any
        // earlier one, so a second loadAd drops the reference to the previous ad.
        if (TTAdSdk.getAdManager() != null) {
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(mAdUnitId);

            builder.setImageAcceptedSize(1080, 1920);

            mPangleAdRewardedAdLoader = new PangleAdRewardedAdLoader(mActivity);
            mPangleAdRewardedAdLoader.loadAdRewardedAdListener(builder.build(), TTAdSdk.getAdManager().createAdNative(mActivity.getApplicationContext()));
        } else {
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
        }
    }

    @Override
    public void show() {
        ADXLogUtil.d(TAG, ":::show:::");

        // Without a loader nothing is reported to the listener; with one, showFullVideo itself
        // reports onAdFailedToShow when the ad has not yet arrived.
        if (mPangleAdRewardedAdLoader != null) {
            mPangleAdRewardedAdLoader.showFullVideo(mActivity);
        } else {
            ADXLogUtil.d(TAG, "The rewarded ad wasn't loaded yet.");
        }
    }

    @Override
    public void destroy() {
        ADXLogUtil.d(TAG, ":::destroy:::");

        // Clearing the listener first means SDK callbacks still in flight find null and report
        // nothing.
        mCustomEventListener = null;

        if (mPangleAdRewardedAdLoader != null) {
            mPangleAdRewardedAdLoader.destroy();
            mPangleAdRewardedAdLoader = null;
        }
    }

    /**
     * Inner, non-static class: its callbacks read the outer mCustomEventListener directly, so they
     * follow whatever that field holds at the moment they fire.
     */
    public class PangleAdRewardedAdLoader {
        public TTRewardVideoAd mTTRewardVideoAd;
        public Context mContext;
        public boolean mIsLoaded;

        public PangleAdRewardedAdLoader(Context context) {
            mContext = context;
        }

        /**
         * After this, loadAdRewardedAdListener fails fast on the null context and showFullVideo
         * reports onAdFailedToShow.
         */
        public void destroy() {
            mContext = null;
            mTTRewardVideoAd = null;
            mRewardedAdListener = null;
            mRewardAdInteractionListener = null;
        }

        public void loadAdRewardedAdListener(AdSlot adSlot, TTAdNative adNative) {
            // Any missing piece reports onAdError synchronously instead of calling the SDK.
            if (adNative == null || mContext == null || adSlot == null || TextUtils.isEmpty(adSlot.getCodeId())) {
                ADXLogUtil.logAdapterEvent("Pangle", "RewardedAd", "Failure");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            } else {
                // mRewardedAdListener is already non-null here because field initializers run
                // before the constructor body, even though it is declared lower in the class.
                adNative.loadRewardVideoAd(adSlot, mRewardedAdListener);
            }
        }

        public void showFullVideo(Activity mActivity) {
            // Needs both the ad and the loaded flag, which onRewardVideoAdLoad sets together.
            if (mTTRewardVideoAd != null && mIsLoaded) {
                mTTRewardVideoAd.showRewardVideoAd(mActivity);
            } else {
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdFailedToShow();
                }
            }
        }

        public TTAdNative.RewardVideoAdListener mRewardedAdListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                ADXLogUtil.logAdapterEvent("Pangle", "RewardedAd", "Failure, " + code + "(" + message + ")");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A null ad counts as a load failure. On success the interaction listener is
                // attached before onAdLoaded fires, so a caller that shows right away still gets
                // impression, click and close events.
                if (ad != null) {
                    mIsLoaded = true;
                    mTTRewardVideoAd = ad;
                    mTTRewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);
                    ADXLogUtil.logAdapterEvent("Pangle", "RewardedAd", "Success");
                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdLoaded();
                    }
                } else {
                    ADXLogUtil.logAdapterEvent("Pangle", "RewardedAd", "Failure");
                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdError();
                    }
                }
            }

            @Override
            public void onRewardVideoCached() {

            }
        };

        public TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                ADXLogUtil.logAdapterEvent("Pangle", "RewardedAd", "Impression");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdImpression();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                ADXLogUtil.logAdapterEvent("Pangle", "RewardedAd", "Click");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                ADXLogUtil.logAdapterEvent("Pangle", "RewardedAd", "Closed");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClosed();
                }
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError() {
                // Playback errors map to onAdFailedToShow, the same event reported when showing
                // before a load.
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdFailedToShow();
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                Log.d("PangleRewardedVideo", "onRewardVerify():" + rewardVerify + ", errorCode = " + errorCode + ", errorMsg = " + errorMsg);

                // Only a verified reward reaches onAdRewarded; when the flag is false, the error
                // code and message are only logged.
                if (rewardVerify) {
                    RewardItem rewardItem = new RewardItem() {
                        @Override
                        public String getType() {
                            return rewardName;
                        }

                        @Override
                        public int getAmount() {
                            return rewardAmount;
                        }
                    };

                    ADXLogUtil.logAdapterEvent("Pangle", "RewardedAd", "Reward");
                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdRewarded();
                    }
                }
            }

            @Override
            public void onSkippedVideo() {

            }
        };
    }
}
