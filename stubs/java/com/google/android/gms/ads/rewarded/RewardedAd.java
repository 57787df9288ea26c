/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): only the
 * members the app calls.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.regex.Pattern;

/**
 * Loads from no network: a well-formed ad unit id loads, a malformed one fails with the invalid
 * request code, as the service answers. Showing plays the whole ad: shown, reward earned,
 * dismissed.
 */
public class RewardedAd {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The request this ad was loaded with.
     */
    public final AdRequest request;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(AdRequest request) {
        this.request = request;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        MAIN.post(() -> {
            if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
                callback.onAdLoaded(new RewardedAd(adRequest));
            } else {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Plays later on the main thread, so a callback set right after this call gets the events.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        MAIN.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            rewardListener.onUserEarnedReward(new RewardItem() {
            });
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
