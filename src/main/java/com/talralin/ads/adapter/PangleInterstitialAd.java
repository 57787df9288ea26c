/*
 * Connects a Pangle full-screen video ad to the `IntersCustomEvent` contract, reporting results
 * through one `ICustomEventListener`. `loadAd` checks that it has an Activity, reads `app_id` and
 * `placement_id` from the extras, and starts the SDK if needed; `requestAd` then builds an
 * `AdSlot` and a fresh loader that requests the ad. The loader's two SDK listeners turn load,
 * error, impression, click and close events into listener calls. `show` only displays after a
 * successful load. `destroy` drops the listener, so SDK callbacks that arrive later go nowhere.
 */
package com.talralin.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talralin.ads.common.ICustomEventListener;
import com.talralin.ads.common.IntersCustomEvent;
import com.talralin.gdpr.ADXGDPR;
import com.talralin.util.ADXLogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.Map;

public class PangleInterstitialAd extends IntersCustomEvent {
    public static final String TAG = "PangleInterstitialAd";

    /**
     * Set only after `loadAd` confirms the context is an Activity; it supplies the context for the
     * SDK config, the loader and the ad native, and it is the Activity the ad is shown on.
     */
    public Activity mActivity;

    /**
     * Shared by the outer methods and every inner SDK callback, each of which checks it for null,
     * since `destroy` clears it while requests may still be running.
     */
    public ICustomEventListener mCustomEventListener;
    /**
     * Replaced by a new instance on each `requestAd`; while it is null, `show` only logs and calls
     * nothing on the listener.
     */
    public PangleAdInterstitialFullVideoLoader mFullVideoLoader;

    public String mAppId;
    public String mAdUnitId;

    /**
     * An inner, non-static class so its SDK listeners can reach the outer `mCustomEventListener`;
     * it owns the loaded ad and its ready flag.
     */
    public class PangleAdInterstitialFullVideoLoader {
        public Context mContext;
        public TTFullScreenVideoAd mTTFullScreenVideoAd;
        /**
         * Set true only when the SDK delivers a non-null ad; `showFullVideo` requires both this
         * flag and the ad.
         */
        public boolean mIsLoaded;

        public PangleAdInterstitialFullVideoLoader(Context context) {
            this.mContext = context;
        }

        public void destroy() {
            mContext = null;
            mTTFullScreenVideoAd = null;
            mLoadFullVideoAdListener = null;
            mFullScreenVideoAdInteractionListener = null;
        }

        /**
         * Built during construction, as is the interaction listener declared further down, so both
         * exist before any load request can call back.
         */
        public TTAdNative.FullScreenVideoAdListener mLoadFullVideoAdListener = new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Failure, " + code + "(" + message + ")");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A null ad counts as a failure and gets the same `onAdError` as an SDK error.
                if (ad != null) {
                    mIsLoaded = true;
                    mTTFullScreenVideoAd = ad;
                    // The interaction listener is attached before `onAdLoaded` fires, so a caller
                    // that shows the ad at once still gets impression, click and close events.
                    mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(mFullScreenVideoAdInteractionListener);

                    ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Success");
                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdLoaded();
                    }
                } else {
                    ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Failure");
                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdError();
                    }
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        };

        /**
         * Reports `onAdError` right away, without contacting the SDK, when the ad native, context
         * or slot is missing or the slot has an empty code id; a loader whose `destroy` has run
         * has a null context and always fails here.
         */
        public void loadAdFullVideoListener(AdSlot adSlot, TTAdNative ttAdNative) {
            if (ttAdNative != null
                    && mContext != null
                    && adSlot != null
                    && !TextUtils.isEmpty(adSlot.getCodeId())) {
                ttAdNative.loadFullScreenVideoAd(adSlot, mLoadFullVideoAdListener);
            } else {
                ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Failure");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }
        }

        /**
         * If show is called before a load succeeds, or after the loaded ad was cleared,
         * `onAdFailedToShow` is called instead of displaying anything.
         */
        public void showFullVideo(Activity activity) {
            if (mTTFullScreenVideoAd != null && mIsLoaded) {
                mTTFullScreenVideoAd.showFullScreenVideoAd(activity);
            } else {
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdFailedToShow();
                }
            }
        }

        /**
         * Forwards impression, click and close; video completion and skip have no counterpart on
         * the listener and are dropped.
         */
        public TTFullScreenVideoAd.FullScreenVideoAdInteractionListener mFullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Impression");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdImpression();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Click");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Closed");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClosed();
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        };
    }

    /**
     * Reads `mAppId` and `mActivity`, so it can only run after `loadAd` has validated and stored
     * both.
     */
    private TTAdConfig buildConfig() {
        // Pangle's GDPR flag is 1 when the stored consent result is 2 (denied)
        return new TTAdConfig.Builder()
                .appId(mAppId)
                .setGDPR(ADXGDPR.getResultGDPR(mActivity.getApplicationContext()) == 2 ? 1 : 0)
                .useTextureView(false)
                .debug(true)
                .supportMultiProcess(true)
                .build();
    }

    /**
     * Runs either straight from `loadAd` or from the init success callback; if the SDK returns no
     * manager, the request fails with `onAdError`.
     */
    private void requestAd() {
        ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Load");

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        if (ttAdManager != null) {
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(mAdUnitId);
            // Requests a portrait 1080×1920 image size for the full-screen creative.
            builder.setImageAcceptedSize(1080, 1920);

            mFullVideoLoader = new PangleAdInterstitialFullVideoLoader(mActivity);
            mFullVideoLoader.loadAdFullVideoListener(builder.build(), ttAdManager.createAdNative(mActivity.getApplicationContext()));
        } else {
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
        }
    }

    @Override
    public void destroy() {
        ADXLogUtil.d(TAG, ":::destroy:::");

        // The listener is cleared before the loader is torn down, so any callback fired during
        // teardown is dropped.
        mCustomEventListener = null;

        if (mFullVideoLoader != null) {
            mFullVideoLoader.destroy();
            mFullVideoLoader = null;
        }
    }

    /**
     * Checks run in order: null context, non-Activity context, empty app id, empty placement id.
     * Each failure calls `onAdError` once and returns before the SDK is touched.
     */
    @Override
    public void loadAd(Context context, Map<String, String> localExtras, ICustomEventListener customEventListener) {
        ADXLogUtil.d(TAG, ":::loadAd:::" + localExtras);

        mCustomEventListener = customEventListener;
        if (context == null) {
            Log.d(TAG, "Activity cannot be null.");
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

        // Both values come from the local extras under the keys `app_id` and `placement_id`; a
        // missing key yields null, which the empty checks below reject.
        mAppId = localExtras.get("app_id");
        mAdUnitId = localExtras.get("placement_id");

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

        // The SDK is started only once per process; later loads skip straight to `requestAd`,
        // while the first one waits for the init callback before requesting.
        if (!TTAdSdk.isInitSuccess()) {
            TTAdSdk.init(context, buildConfig(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    ADXLogUtil.d(TAG, "Pangle SDK initialization is completed.");
                    requestAd();
                }

                @Override
                public void fail(int code, String msg) {
                    ADXLogUtil.d(TAG, "Pangle SDK failed to initialize. (" + code + ", " + msg + ")");
                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdError();
                    }
                }
            });
        } else {
            requestAd();
        }
    }

    @Override
    public void show() {
        ADXLogUtil.d(TAG, ":::show:::");

        // A null loader means `loadAd` never reached `requestAd`; this is only logged, and no
        // listener callback is made.
        if (mFullVideoLoader != null) {
            mFullVideoLoader.showFullVideo(mActivity);
        } else {
            ADXLogUtil.d(TAG, "Interstitial ad wasn't loaded yet.");
        }
    }
}
