/*
 * Adapts the Pangle rewarded video SDK to the mediation rewarded-ad interfaces. loadRewardedAd
 * checks for an Activity context and reads the app and placement IDs from a JSON string in the
 * server parameters. It then initializes the SDK and hands an AdSlot to the inner loader, which
 * requests the ad. The loader's listeners report the load result through the stored load callback.
 * Once the ad is loaded, they forward show, click, close, completion and reward events to the
 * rewarded-ad callback returned by onSuccess, and showAd plays the loader's ad on the Activity
 * stored during loading.
 */
package com.google.ads.mediation.pangle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talralin.gdpr.ADXGDPR;
import com.talralin.util.ADXLogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.ads.mediation.AdErrorUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.json.JSONObject;

public class PangleRewardedVideo extends Adapter implements MediationRewardedAd {

    /**
     * Error domain attached to every AdError this adapter creates, including errors whose codes
     * come straight from the SDK.
     */
    public static final String DOMAIN = "com.google.ads.mediation.pangle";

    /**
     * Adapter-defined error codes. SDK load errors reported in onError carry the SDK's own code
     * instead of one of these.
     */
    public static final int ERROR_INVALID_SERVER_PARAMETERS = 101;
    public static final int ERROR_CONTEXT_NOT_ACTIVITY = 102;
    public static final int ERROR_AD_NOT_READY = 103;
    public static final int ERROR_SDK_INITIALIZATION = 104;
    public static final int ERROR_INTERNAL_SDK = 105;

    /**
     * Keys are read from the JSON object held in the "parameter" server parameter, not from the
     * Bundle itself.
     */
    public static final String APP_ID_EXTRA_KEY = "app_id";
    public static final String AD_PLACEMENT_ID_EXTRA_KEY = "ad_placement_id";

    /**
     * Replaced on every load that gets past SDK init, and read by showAd.
     */
    public PangleAdRewardedAdLoader mPangleAdRewardedAdLoader;
    /**
     * Activity saved at load time. showAd plays the ad on this, not on its own argument.
     */
    public Context mContext;
    /**
     * Must be assigned before the loader starts, because the loader's failure path and listeners
     * report through this field.
     */
    public MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
        mMediationAdLoadCallback;
    /**
     * Null until onSuccess returns it. Every event forward checks it first, so events that arrive
     * before a successful load are dropped.
     */
    public MediationRewardedAdCallback mMediationRewardedAdCallback;

    /**
     * Only checks that the context is an Activity. The SDK itself is initialized on each load in
     * loadRewardedAd, and the mediation configurations are not read.
     */
    @Override
    public void initialize(
        Context context,
        InitializationCompleteCallback initializationCompleteCallback,
        List<MediationConfiguration> mediationConfigurations) {
        if (!(context instanceof Activity)) {
            initializationCompleteCallback
                .onInitializationFailed("Pangle SDK requires an Activity context to initialize");
            return;
        }

        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadRewardedAd(
        final MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
        final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
            mediationAdLoadCallback) {

        ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Load");

        final Context context = mediationRewardedAdConfiguration.getContext();
        // A non-Activity context fails at once with ERROR_CONTEXT_NOT_ACTIVITY, before any parsing
        // or SDK set-up.
        if (!(context instanceof Activity)) {
            ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Failure");

            AdError error = AdErrorUtil
                .createSDKError(
                    ERROR_CONTEXT_NOT_ACTIVITY,
                    "Pangle SDK requires an Activity context to load ads.",
                    DOMAIN);

            mediationAdLoadCallback.onFailure(error);
            return;
        }

        String appId;
        String adPlacementId;

        // Any failure here lands in the catch and reports ERROR_INVALID_SERVER_PARAMETERS: a
        // missing Bundle entry, a null or malformed JSON string, or an absent key. For example, a
        // parameter of {"app_id":"a","ad_placement_id":"b"} gives appId a and adPlacementId b.
        try {
            Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();
            String parameter = serverParameters.getString("parameter");

            JSONObject ob = new JSONObject(parameter);
            appId = ob.getString(APP_ID_EXTRA_KEY);
            adPlacementId = ob.getString(AD_PLACEMENT_ID_EXTRA_KEY);
        } catch(Exception e) {
            ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Failure");

            AdError error = AdErrorUtil
                .createSDKError(
                    ERROR_INVALID_SERVER_PARAMETERS,
                    "Pangle SDK Internal Error",
                    DOMAIN);

            mediationAdLoadCallback.onFailure(error);
            return;
        }

        // The SDK config is rebuilt on every load. The consent result is mapped so that 2 sets
        // GDPR to 1 and any other value sets it to 0.
        TTAdConfig config = new TTAdConfig.Builder()
            .appId(appId)
            .useTextureView(false)
            .appName("pangle_network")
            .setGDPR(ADXGDPR.getResultGDPR(context.getApplicationContext()) == 2 ? 1 : 0)
            .allowShowPageWhenScreenLock(false)
            .debug(true)
            .supportMultiProcess(true)
            .build();

        TTAdManager adManager = TTAdSdk.init(context, config);

        // A null manager stops the load with ERROR_SDK_INITIALIZATION and leaves the stored
        // context and callback as they were.
        if (adManager == null) {
            ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Failure");

            AdError error = AdErrorUtil
                .createSDKError(
                    ERROR_SDK_INITIALIZATION,
                    "Pangle SDK Internal Error: Failed to create adManager",
                    DOMAIN);
            mediationAdLoadCallback.onFailure(error);
            return;
        }

        // Stored only after init succeeds. The callback must be in place before the loader runs,
        // since the loader's checks and listeners read this field.
        mContext = context;
        mMediationAdLoadCallback = mediationAdLoadCallback;

        AdSlot.Builder mAdSlotBuilder = new AdSlot.Builder();
        mAdSlotBuilder.setCodeId(adPlacementId);
        // Requests a 1080 by 1920 creative size for the slot.
        mAdSlotBuilder.setImageAcceptedSize(1080, 1920);

        // A new loader per load replaces any earlier one, so showAd uses the most recently created
        // loader.
        mPangleAdRewardedAdLoader = new PangleAdRewardedAdLoader(context);
        mPangleAdRewardedAdLoader.loadAdRewardedAdListener(mAdSlotBuilder.build(), adManager.createAdNative(context.getApplicationContext()));

    }

    /**
     * The context argument is ignored. If there is no loader or no saved Activity, the failure is
     * reported only when onSuccess has already supplied a rewarded-ad callback.
     */
    @Override
    public void showAd(Context context) {
        if (mPangleAdRewardedAdLoader != null && mContext instanceof Activity) {
            mPangleAdRewardedAdLoader.showFullVideo((Activity) mContext);
        } else {
            if (mMediationRewardedAdCallback != null) {
                AdError error = AdErrorUtil
                    .createSDKError(ERROR_AD_NOT_READY, "No ad to show.", DOMAIN);

                mMediationRewardedAdCallback.onAdFailedToShow(error);
            }
        }
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        String versionString = TTAdSdk.getAdManager().getSDKVersion();
        String[] versionArry = versionString.split("\\.");
        int major = Integer.parseInt(versionArry[0]);
        int minor = Integer.parseInt(versionArry[1]);
        int subminor = Integer.parseInt(versionArry[2]) * 100 + Integer.parseInt(versionArry[3]);

        return new VersionInfo(major, minor, subminor);
    }

    @Override
    public VersionInfo getVersionInfo() {
        // The adapter reports the same numbers as the SDK version.
        return getSDKVersionInfo();
    }

    /**
     * Non-static inner class that reports through the outer instance's load and rewarded-ad
     * callbacks. Its two listeners are field initializers, so they exist as soon as the
     * constructor runs.
     */
    public class PangleAdRewardedAdLoader {
        public boolean                 mIsLoaded;
        public Context                 mContext;
        public TTRewardVideoAd         mTTRewardVideoAd;

        public PangleAdRewardedAdLoader(Context context) {
            this.mContext = context;
        }

        /**
         * Drops the loader's references to the context, the loaded ad and both listeners.
         */
        public void destroy() {
            mContext = null;
            mTTRewardVideoAd = null;
            mRewardedAdListener = null;
            mRewardAdInteractionListener = null;
        }

        /**
         * Fails with ERROR_INTERNAL_SDK if the native loader, context or slot is missing, or if
         * the slot's placement ID is null or empty. Otherwise the request result arrives in
         * mRewardedAdListener.
         */
        public void loadAdRewardedAdListener(AdSlot adSlot, TTAdNative ttAdNative) {
            if (ttAdNative == null || mContext == null || adSlot == null || TextUtils.isEmpty(adSlot.getCodeId())) {
                ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Failure");

                if (mMediationAdLoadCallback != null) {
                    AdError error = AdErrorUtil
                        .createSDKError(
                            ERROR_INTERNAL_SDK,
                            "Pangle SDK Internal Error",
                            DOMAIN);

                    mMediationAdLoadCallback.onFailure(error);
                }
                return;
            }

            ttAdNative.loadRewardVideoAd(adSlot, mRewardedAdListener);
        }

        public TTAdNative.RewardVideoAdListener mRewardedAdListener = new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {

                // Passes the SDK's own code and message through as the AdError.
                ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Failure, " + code + "(" + message + ")");

                if(mMediationAdLoadCallback != null) {
                    AdError error = AdErrorUtil
                        .createSDKError(
                            code,
                            message,
                            DOMAIN);

                    mMediationAdLoadCallback.onFailure(error);
                }
            }

            // Caching needs no action here. The ad counts as ready once onRewardVideoAdLoad
            // delivers it.
            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                if(rewardVideoAd != null) {
                    // Sets the loaded flag and the ad together, since showFullVideo requires both.
                    // The interaction listener is attached before success is announced.
                    mIsLoaded = true;
                    mTTRewardVideoAd = rewardVideoAd;
                    mTTRewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);

                    ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Success");

                    if (mMediationAdLoadCallback != null) {
                        // The callback returned here becomes the target of every interaction event
                        // forwarded below.
                        mMediationRewardedAdCallback = mMediationAdLoadCallback.onSuccess(PangleRewardedVideo.this);
                    }

                } else {
                    ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Failure");

                    if(mMediationAdLoadCallback != null) {
                        AdError error = AdErrorUtil
                            .createSDKError(
                                ERROR_INTERNAL_SDK,
                                "Pangle SDK Internal Error : TTRewardVideoAd is null.",
                                DOMAIN);

                        mMediationAdLoadCallback.onFailure(error);
                    }
                }
            }
        };

        public TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Reports the ad as opened and then the video as started, in that order.
                ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Impression");

                if (mMediationRewardedAdCallback != null) {
                    mMediationRewardedAdCallback.onAdOpened();
                    mMediationRewardedAdCallback.onVideoStart();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Click");

                if (mMediationRewardedAdCallback != null) {
                    mMediationRewardedAdCallback.reportAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Closed");

                if (mMediationRewardedAdCallback != null) {
                    mMediationRewardedAdCallback.onAdClosed();
                }
            }

            @Override
            public void onVideoComplete() {
                // Logged under the Reward event name, but this only signals video completion. The
                // reward itself is granted in onRewardVerify.
                ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Reward");

                if (mMediationRewardedAdCallback != null) {
                    mMediationRewardedAdCallback.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {

                // A playback error is reported as a show failure with ERROR_INTERNAL_SDK.
                if (mMediationRewardedAdCallback != null) {
                    AdError error = AdErrorUtil
                        .createSDKError(
                            ERROR_INTERNAL_SDK,
                            "A video error occurred.",
                            DOMAIN);

                    mMediationRewardedAdCallback.onAdFailedToShow(error);
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerified, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // Grants a reward only when the SDK verifies it, wrapping the SDK's reward name
                // and amount in a RewardItem. An unverified result is only logged with its error
                // code and message.
                Log.d("PangleRewardedVideo", "onRewardVerify():"+ rewardVerified +", errorCode = " + errorCode + ", errorMsg = "+errorMsg);
                if(rewardVerified == true) {
                    final String type = rewardName;
                    final int amount  = rewardAmount;
                    RewardItem rewardItem = new RewardItem() {
                        @Override
                        public String getType() {
                            return type;
                        }

                        @Override
                        public int getAmount() {
                            return amount;
                        }
                    };

                    if (mMediationRewardedAdCallback != null) {
                        mMediationRewardedAdCallback.onUserEarnedReward(rewardItem);
                    }

                }
            }

            @Override
            public void onSkippedVideo() {

            }
        };

        public void showFullVideo(Activity activity) {
            // Plays only when an ad was delivered and flagged as loaded. Otherwise it reports
            // ERROR_AD_NOT_READY if a rewarded-ad callback exists.
            if(mTTRewardVideoAd != null && mIsLoaded) {
                mTTRewardVideoAd.showRewardVideoAd(activity);
            } else {
                ADXLogUtil.logOtherEvent("Pangle", "RewardedAd", "Failure");

                if (mMediationRewardedAdCallback != null) {
                    AdError error = AdErrorUtil
                        .createSDKError(
                            ERROR_AD_NOT_READY,
                            "No ad to show.",
                            DOMAIN);

                    mMediationRewardedAdCallback.onAdFailedToShow(error);
                }
            }
        }
    }
}
