package ext.core.tools;

import android.app.Activity;

import com.torrelio.activity.base.ActivityManager;

public class Utils {

    /**
     * Finishes every open activity that ActivityManager holds, the given one included.
     */
    public static void finishAll(Activity activity) {
        ActivityManager.getInstance().finishAllActivity(false);
        activity.finish();
    }
}
