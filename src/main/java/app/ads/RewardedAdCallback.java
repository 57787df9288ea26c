/*
 * Handles the full-screen events of a rewarded ad, mostly by logging; on dismissal it reports the
 * outcome to the page and requests the next ad.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.torrelio.activity.PassActivity;

public class RewardedAdCallback extends FullScreenContentCallback {

  public final PassActivity activity;

  public RewardedAdCallback(PassActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdImpression() {
    Log.d(activity.logTag, "onAdImpression");
  }

  @Override
  public void onAdFailedToShowFullScreenContent(AdError adError) {
    Log.d(activity.logTag, "onRewardedAdFailedToShow : " + adError.getCode());
  }

  @Override
  public void onAdShowedFullScreenContent() {
    Log.d(activity.logTag, "onAdShowedFullScreenContent");
  }

  @Override
  public void onAdDismissedFullScreenContent() {
    Log.d(activity.logTag, "onAdDismissedFullScreenContent");
    // adEnabled still true means no reward was earned, so the page gets closeAd(0); false, as set
    // by RewardListener, gives closeAd(1).
    if (activity.adEnabled) {
      activity.webView.loadUrl("javascript:closeAd(0)");
    } else {
      activity.webView.loadUrl("javascript:closeAd(1)");
    }
    // Reset before loading the next ad so each showing starts out unrewarded.
    activity.adEnabled = true;
    Log.d(activity.logTag, "onRewardedAdClosed");
    activity.loadRewardedAd();
  }

}
