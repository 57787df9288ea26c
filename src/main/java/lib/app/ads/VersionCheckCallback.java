package lib.app.ads;

import android.content.Intent;
import android.net.Uri;

import com.torrelio.BuildConfig;
import com.torrelio.R;
import com.torrelio.activity.IntroActivity;
import com.torrelio.network.OnNetworkResponseListener;
import com.torrelio.network.model.ReqVersionCheck;

import app.popup.SimplePopup;

/**
 * Answers the intro's version check: a newer server version asks for the update, anything else
 * moves on from the intro.
 */
public class VersionCheckCallback implements OnNetworkResponseListener {

    public final IntroActivity activity;

    public VersionCheckCallback(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkSuccess(Object obj) {
        String serverVersion = ((ReqVersionCheck.ResVersionCheck) obj).version;
        if (isNewer(serverVersion, BuildConfig.VERSION_NAME)) {
            SimplePopup dialog = new SimplePopup(
                    activity.getString(R.string.update_message),
                    activity.getString(R.string.update_ok));
            // Button 0 opens the store page and closes the intro.
            dialog.callback = (dialog1, buttonIndex) -> {
                if (buttonIndex == 0) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                    activity.finish();
                }
            };
            activity.showDialog(dialog);
        } else {
            IntroActivity.start(activity);
        }
    }

    @Override
    public void onNetworkFail(Object obj, int errorCode) {
        activity.showNetworkErrorPopup(errorCode);
    }

    /**
     * Compares dotted versions part by part as numbers, e.g. "1.10.0" is newer than "1.9.3". A
     * missing or unreadable server version is not newer.
     */
    private static boolean isNewer(String serverVersion, String appVersion) {
        if (serverVersion == null) {
            return false;
        }
        String[] server = serverVersion.trim().split("\\.");
        String[] app = appVersion.split("\\.");
        try {
            for (int i = 0; i < Math.max(server.length, app.length); i++) {
                int s = i < server.length ? Integer.parseInt(server[i]) : 0;
                int a = i < app.length ? Integer.parseInt(app[i]) : 0;
                if (s != a) {
                    return s > a;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }
}
