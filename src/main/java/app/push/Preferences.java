/*
 * Gives static access to string settings in one private preferences file. context must be assigned
 * before any call. Until then, reads return an empty string and writes are dropped, with only an
 * error logged.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Preferences {

    public static Context context;

    public static String getDeviceFirstRun() {
        return getString("device_first_run");
    }

    public static String getPushIdentity() {
        return getString("push_identity");
    }

    public static SharedPreferences getPreferences() {
        if (context != null) {
            return context.getSharedPreferences("ShinbishauntedHose", Context.MODE_PRIVATE);
        }
        Log.e("d", "error preferences not init");
        return null;
    }

    public static String getString(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return "";
        }
        // A missing key also reads as "", so callers cannot tell an unset value from an empty one.
        return preferences.getString(key, "");
    }

    public static void putString(String key, String data) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }
}
