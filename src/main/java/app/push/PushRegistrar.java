/*
 * Drives push registration through the push library. onTokenReceived stores the device id and
 * token, saves the device id as the push identity too, then registers the device. DeviceListener
 * then calls registerIdentity, which sends the stored identity and ends in IdentityListener
 * passing the status code to the callback. A missing id, token or identity stops the flow and
 * gives the callback null. registerDeviceWithTag is a separate path that registers the device and
 * then sets a tag, reporting nothing back.
 */
package app.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONObject;

public class PushRegistrar {

    public static void registerIdentity(Context context, final ResultCallback callback) {

        // get identity from preferences
        String identity = Preferences.getPushIdentity();

        // An empty value covers both an unset identity and unreadable preferences; in either case
        // the callback gets null instead of a status code.
        if (TextUtils.isEmpty(identity)) {
            if (callback != null) {
                callback.onResult(null);
            }
        } else {
            // call the Finger Push library to set identity.
            BelnoVexManager.getInstance(context).setIdentity(identity, new IdentityListener(callback));
        }
    }

    public static void onTokenReceived(final ResultCallback callback, final Activity activity, final InstanceIdResult instanceIdResult) {
        String deviceId = instanceIdResult.getId();
        String token = instanceIdResult.getToken();

        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(token)) {
            Preferences.putString("device_id", deviceId);
            Preferences.putString("push_token", token);
            // The identity is the device id. registerIdentity reads it back after device
            // registration, and apply has already made it readable in memory.
            Preferences.putString("push_identity", deviceId);

            // The activity becomes the context for the later identity call.
            DeviceListener listener = new DeviceListener(activity, callback);

            // call device registration with device token
            BelnoVexManager.getInstance(activity).setDevice(listener);
        } else {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * tag may be null, as in the 504 path from DeviceListener.
     */
    public static void registerDeviceWithTag(final String tag, final Context context) {
        // call device registration with device token
        BelnoVexManager.getInstance(context).setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String statusCode, String message, JSONObject data) {
                int deviceAction;
                switch (statusCode) {
                    case "200": {
                        deviceAction = 0;
                        break;
                    }
                    case "201": {
                        deviceAction = 1;
                        break;
                    }
                    default:
                        deviceAction = -1;
                }

                // On 200 or 201 the tag is set; any other success code ends silently.
                if(deviceAction == 0 || deviceAction == 1) {

                    BelnoVexManager.getInstance(context).setTag(tag, new NetworkUtility.ObjectListener() {
                        @Override
                        public void onComplete(String statusCode, String message, JSONObject data) {
                        }

                        @Override
                        public void onError(String status, String description) {
                        }
                    });
                }
            }

            @Override
            public void onError(String statusCode, String message) {
                int deviceAction;
                switch (statusCode) {
                    case "504": {
                        deviceAction = 0;
                        break;
                    }
                    default:
                        deviceAction = -1;
                }

                // Only a 504 still leads to setTag; any other error code ends with no tag and no
                // report.
                if(deviceAction == 0)
                {
                    //timeout => set the tag anyway
                    BelnoVexManager.getInstance(context).setTag(tag, new NetworkUtility.ObjectListener() {
                        @Override
                        public void onComplete(String statusCode, String message, JSONObject data) {
                        }

                        @Override
                        public void onError(String status, String description) {
                        }
                    });
                }
            }
        });
    }
}
