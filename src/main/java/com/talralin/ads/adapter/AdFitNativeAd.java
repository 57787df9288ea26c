/*
 * Loads native ads from the AdFit SDK for the mediation layer. loadNativeAd reads the unit id and
 * test flag from the server extras and passes them to a new AdFitNativeAdService, which builds a
 * loader and request and starts an asynchronous load. On success the service keeps the delivered
 * binder and hands itself to the listener, so a renderer can later fetch that binder and bind
 * views.
 */
package com.talralin.ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talralin.ads.nativeads.BaseNativeAd;
import com.talralin.ads.nativeads.adapter.NativeCustomEvent;
import com.talralin.util.ADXLogUtil;
import com.kakao.adfit.ads.na.AdFitAdInfoIconPosition;
import com.kakao.adfit.ads.na.AdFitNativeAdBinder;
import com.kakao.adfit.ads.na.AdFitNativeAdLoader;
import com.kakao.adfit.ads.na.AdFitNativeAdRequest;
import com.kakao.adfit.ads.na.AdFitVideoAutoPlayPolicy;

import java.util.Map;

public class AdFitNativeAd extends NativeCustomEvent {

    public String TAG = AdFitNativeAd.class.getSimpleName();

    @Override
    public void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        ADXLogUtil.d(TAG, ":::loadNativeAd:::" + serverExtras);

        // serverExtras must be non-null; the AdFit unit id is read from its app_code key.
        String unitId = serverExtras.get("app_code");
        // TextUtils.isEmpty is true for a missing key and for an empty value, and either ends the
        // call with a failure callback and no request sent.
        if (TextUtils.isEmpty(unitId)) {
            Log.d(TAG, "The AdUnitId cannot be null.");
            customEventNativeListener.onNativeAdFailed();
            return;
        }

        // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" turns test mode on
        // while "1" or "yes" leave it off, as does a missing key.
        Boolean isTestMode = serverExtras.containsKey("test_mode") ? Boolean.valueOf(serverExtras.get("test_mode")) : Boolean.FALSE;

        // Each call builds a new service with its own loader and request, so nothing is shared
        // between loads.
        AdFitNativeAdService nativeAdService = new AdFitNativeAdService(context, customEventNativeListener, unitId, isTestMode);
        nativeAdService.load();
    }

    /**
     * Wraps one AdFit load, holding the listener, the loader and request built in the constructor,
     * and the binder delivered on success.
     */
    public static class AdFitNativeAdService extends BaseNativeAd {

        public final CustomEventNativeListener mCustomEventNativeListener;
        public final AdFitNativeAdLoader mAdFitNativeAdLoader;
        public final AdFitNativeAdRequest mAdFitNativeAdRequest;
        /**
         * Stays null until onAdLoaded runs; the renderer reads it through getAdFitNativeAdBinder.
         */
        public AdFitNativeAdBinder mAdFitNativeAdBinder;

        public AdFitNativeAdService(final Context context,
                                    final CustomEventNativeListener customEventNativeListener,
                                    final String unitId,
                                    final boolean isTestMode) {

            this.mCustomEventNativeListener = customEventNativeListener;

            mAdFitNativeAdLoader = AdFitNativeAdLoader.create(context, unitId);

            // The request puts the ad info icon at the top right, turns off video autoplay and
            // carries the test flag.
            mAdFitNativeAdRequest = new AdFitNativeAdRequest.Builder()
                    .setAdInfoIconPosition(AdFitAdInfoIconPosition.RIGHT_TOP)
                    .setVideoAutoPlayPolicy(AdFitVideoAutoPlayPolicy.NONE)
                    .setTestModeEnabled(isTestMode)
                    .build();
        }

        @Override
        public void prepare(final View view) {

        }

        @Override
        public void clear(final View view) {

        }

        @Override
        public void destroy() {

        }

        private void load() {
            ADXLogUtil.logAdapterEvent("AdFit", "Native", "Load");

            mAdFitNativeAdLoader.loadAd(mAdFitNativeAdRequest, new AdFitNativeAdLoader.AdLoadListener() {
                @Override
                public void onAdLoadError(final int errorCode) {
                    ADXLogUtil.logAdapterEvent("AdFit", "Native", "Failure, " + errorCode);

                    // The listener may be null, in which case a failure is only logged.
                    if (mCustomEventNativeListener != null) {
                        mCustomEventNativeListener.onNativeAdFailed();
                    }
                }

                @Override
                public void onAdLoaded(AdFitNativeAdBinder adFitNativeAdBinder) {
                    ADXLogUtil.logAdapterEvent("AdFit", "Native", "Success");

                    // The binder is stored before the listener is called, so code reached from
                    // onNativeAdLoaded can already read it.
                    mAdFitNativeAdBinder = adFitNativeAdBinder;

                    if (mCustomEventNativeListener != null) {
                        mCustomEventNativeListener.onNativeAdLoaded(AdFitNativeAdService.this);
                    }
                }
            });
        }

        public AdFitNativeAdBinder getAdFitNativeAdBinder() {
            return mAdFitNativeAdBinder;
        }
    }
}
