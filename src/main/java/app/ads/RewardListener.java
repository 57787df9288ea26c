/*
 * When the ad SDK reports an earned reward, clears the activity's adEnabled flag, which
 * RewardedAdCallback reads on dismissal to tell the page the reward was earned.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.torrelio.activity.PassActivity;

public class RewardListener implements OnUserEarnedRewardListener {

  public final PassActivity activity;

  public RewardListener(PassActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onUserEarnedReward(RewardItem rewardItem) {
    Log.d(activity.logTag, "onUserEarnedReward");
    activity.adEnabled = false;
  }

}
