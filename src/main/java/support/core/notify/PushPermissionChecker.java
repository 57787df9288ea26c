package support.core.notify;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class PushPermissionChecker {

    public final Context context;

    public PushPermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Whether the app may show notifications, as its notification settings say.
     */
    public boolean isEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
