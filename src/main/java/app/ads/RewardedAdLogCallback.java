/*
 * Logs the full-screen events of a rewarded ad for the activity reached through the load
 * callback's host, and keeps the ad cycle going: it drops the activity's ad reference once the ad
 * shows and requests a new ad once it is dismissed.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.torrelio.activity.PassActivity;

public class RewardedAdLogCallback extends FullScreenContentCallback {

  public final PassActivity.AdLoadCallback host;

  public RewardedAdLogCallback(PassActivity.AdLoadCallback host) {
    this.host = host;
  }

  @Override
  public void onAdImpression() {
    Log.d(host.activity.logTag, "onAdImpression");
  }

  @Override
  public void onAdFailedToShowFullScreenContent(AdError adError) {
    Log.d(host.activity.logTag, "onRewardedAdFailedToShow : " + adError.getCode());
  }

  @Override
  public void onAdShowedFullScreenContent() {
    // After this, the activity holds no ad until loadRewardedAd supplies one.
    host.activity.rewardedAd = null;
    Log.d(host.activity.logTag, "onAdShowedFullScreenContent");
  }

  @Override
  public void onAdDismissedFullScreenContent() {
    Log.d(host.activity.logTag, "onAdDismissedFullScreenContent");
    host.activity.loadRewardedAd();
  }

}
