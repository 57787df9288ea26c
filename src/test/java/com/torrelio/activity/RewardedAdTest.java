/*
 * Robolectric tests of how PassActivity loads, shows and reloads rewarded ads. The RewardedAd
 * class used here posts its load result to the main looper, so each test idles that looper before
 * checking `activity.rewardedAd`. A test drives the screen either through the page's JS bridge
 * (`showAdvertisement`) or by calling the ad callbacks directly. Results are read from the last
 * URL the WebView loaded, where `javascript:closeAd(n)` reports the outcome to the page.
 */
package com.torrelio.activity;

import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.talralin.gdpr.ADXGDPR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.RewardedAdCallback;
import app.ads.RewardedAdLogCallback;

import static com.torrelio.activity.PassActivityTest.lastUrl;
import static com.torrelio.activity.PassActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {

    @Before
    public void trackingNotLimited() {
        // The flag is static, so each test sets it first and starts from tracking not limited,
        // whatever an earlier test left in it.
        ADXGDPR.isLimitTracking = false;
    }

    /**
     * Idling runs the posted `onAdLoaded`, so the returned activity always holds a loaded ad.
     */
    private static PassActivity openWithAd() {
        PassActivity activity = open("/").setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.rewardedAd);
        return activity;
    }

    @Test
    public void theLoadedAdShowsAndReportsTheRewardThenTheNextLoads() {
        PassActivity activity = openWithAd();
        RewardedAd first = activity.rewardedAd;
        // A bundle for AdMobAdapter must exist here, since `getString` is called on it, but it has
        // no "npa" key while consent is not denied.
        assertNull(first.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // Code 1 is expected to play the ad, report `closeAd(1)` to the page, keep ads enabled and
        // swap in a freshly loaded ad for the shown one.
        PassActivityTest.bridge(activity).showAdvertisement(1);
        assertEquals("javascript:closeAd(1)", lastUrl(activity));
        assertTrue(activity.adEnabled);
        assertNotNull(activity.rewardedAd);
        assertNotSame(first, activity.rewardedAd);
    }

    @Test
    public void deniedConsentAsksForNonPersonalisedAds() {
        // Consent is stored before the screen opens, so the first ad request already carries npa
        // "1".
        ADXGDPR.saveResultGDPR(RuntimeEnvironment.getApplication(), ADXGDPR.ADXConsentState.ADXConsentStateDenied);
        PassActivity activity = openWithAd();
        assertEquals("1", activity.rewardedAd.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void anotherCodeShowsNothingAndNoAdYetLoadsOne() {
        PassActivity activity = openWithAd();
        RewardedAd loaded = activity.rewardedAd;
        PassActivity.JsBridge bridge = PassActivityTest.bridge(activity);

        // Code 3 is expected to do nothing: no script runs, so the last URL is still the page, and
        // the loaded ad is kept.
        bridge.showAdvertisement(3);
        assertEquals("https://spooky-web.example/", lastUrl(activity));
        assertSame(loaded, activity.rewardedAd);

        // With no ad loaded, a show request is expected to load one rather than report to the
        // page.
        activity.rewardedAd = null;
        bridge.showAdvertisement(0);
        assertEquals("https://spooky-web.example/", lastUrl(activity));
        assertNotNull(activity.rewardedAd);
    }

    @Test
    public void dismissalWithoutRewardReportsZeroAndLoadsTheNext() {
        PassActivity activity = openWithAd();
        // A dismissal seen by RewardedAdCallback, with no reward earned, reports 0 to the page.
        new RewardedAdCallback(activity).onAdDismissedFullScreenContent();
        assertEquals("javascript:closeAd(0)", lastUrl(activity));

        // The logging callback wraps the activity's load callback. Showing clears the held ad, and
        // dismissing starts the next load, which lands only after the looper idles.
        RewardedAdLogCallback logCallback = new RewardedAdLogCallback(activity.new AdLoadCallback());
        logCallback.onAdShowedFullScreenContent();
        assertNull(activity.rewardedAd);
        logCallback.onAdDismissedFullScreenContent();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.rewardedAd);
    }

    @Test
    public void moreThanThreeFailedLoadsCloseTheScreen() {
        PassActivity activity = openWithAd();
        // This id does not match `ca-app-pub-` + 16 digits + "/" + 10 digits, so every load fails
        // with the invalid-request code.
        activity.adUnitId = "ca-app-pub-bad";
        for (int i = 0; i < 3; i++) {
            activity.loadRewardedAd();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three failures leave the screen open; only the fourth load failure closes it.
        assertFalse(activity.isFinishing());

        activity.loadRewardedAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The closing result carries code 10127 and the message shown to the user under the
        // "TOAST" extra.
        assertEquals(10127, shadowOf(activity).getResultCode());
        assertEquals("광고 로드에 3회 이상 실패하여 게임을 종료합니다.", shadowOf(activity).getResultIntent().getStringExtra("TOAST"));
    }
}
