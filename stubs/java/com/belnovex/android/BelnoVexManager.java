/*
 * Stand-in for the BelnoVex push SDK and its server: only the members the app calls. It keeps this
 * device's registration (registered or not, identity, tags, ad-push flag) in the app's storage
 * and answers from it as the server would, on the main thread.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class BelnoVexManager {
    public static final String STATE = "belnovex_device";
    public static final String KEY_REGISTERED = "registered";
    public static final String KEY_IDENTITY = "identity";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_AD_PUSH = "ad_push";

    private final SharedPreferences state;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BelnoVexManager(Context context) {
        state = context.getApplicationContext().getSharedPreferences(STATE, Context.MODE_PRIVATE);
    }

    public static BelnoVexManager getInstance(Context context) {
        return new BelnoVexManager(context);
    }

    /**
     * "201" when the device is first registered, "200" after.
     */
    public void setDevice(NetworkUtility.ObjectListener listener) {
        boolean registered = state.getBoolean(KEY_REGISTERED, false);
        state.edit().putBoolean(KEY_REGISTERED, true).apply();
        complete(listener, registered ? "200" : "201");
    }

    public void setIdentity(String identity, NetworkUtility.ObjectListener listener) {
        if (registered(listener) && argument(identity, listener)) {
            state.edit().putString(KEY_IDENTITY, identity).apply();
            complete(listener, "200");
        }
    }

    public void removeIdentity(NetworkUtility.ObjectListener listener) {
        if (registered(listener)) {
            state.edit().remove(KEY_IDENTITY).apply();
            complete(listener, "200");
        }
    }

    public void setTag(String tag, NetworkUtility.ObjectListener listener) {
        if (registered(listener) && argument(tag, listener)) {
            Set<String> tags = new HashSet<>(state.getStringSet(KEY_TAGS, new HashSet<String>()));
            tags.add(tag);
            state.edit().putStringSet(KEY_TAGS, tags).apply();
            complete(listener, "200");
        }
    }

    public void removeTag(String tag, NetworkUtility.ObjectListener listener) {
        if (registered(listener) && argument(tag, listener)) {
            Set<String> tags = new HashSet<>(state.getStringSet(KEY_TAGS, new HashSet<String>()));
            tags.remove(tag);
            state.edit().putStringSet(KEY_TAGS, tags).apply();
            complete(listener, "200");
        }
    }

    /**
     * The data holds the device's tags under "tags".
     */
    public void getDeviceTag(NetworkUtility.ObjectListener listener) {
        if (registered(listener)) {
            JSONObject data = new JSONObject();
            try {
                data.put(KEY_TAGS, new JSONArray(state.getStringSet(KEY_TAGS, new HashSet<String>())));
            } catch (Exception e) {
                error(listener, "500", e.toString());
                return;
            }
            main.post(() -> listener.onComplete("200", "OK", data));
        }
    }

    public void setAdvertisePushEnable(boolean enable, NetworkUtility.ObjectListener listener) {
        if (registered(listener)) {
            state.edit().putBoolean(KEY_AD_PUSH, enable).apply();
            complete(listener, "200");
        }
    }

    private boolean registered(NetworkUtility.ObjectListener listener) {
        if (!state.getBoolean(KEY_REGISTERED, false)) {
            error(listener, "404", "device not registered");
            return false;
        }
        return true;
    }

    private boolean argument(String value, NetworkUtility.ObjectListener listener) {
        if (TextUtils.isEmpty(value)) {
            error(listener, "400", "empty value");
            return false;
        }
        return true;
    }

    private void complete(NetworkUtility.ObjectListener listener, String code) {
        main.post(() -> listener.onComplete(code, "OK", new JSONObject()));
    }

    private void error(NetworkUtility.ObjectListener listener, String code, String message) {
        main.post(() -> listener.onError(code, message));
    }
}
