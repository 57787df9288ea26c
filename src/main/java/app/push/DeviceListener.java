/*
 * Handles the result of device registration and picks the next step. Status 200 or 201 moves on to
 * identity registration, which reports to the same callback. A 504 timeout starts both identity
 * and device registration again, and any other code goes straight to the callback.
 */
package app.push;

import android.content.Context;

import com.belnovex.android.NetworkUtility;

import org.json.JSONObject;

public class DeviceListener implements NetworkUtility.ObjectListener {

    public final Context context;
    public final ResultCallback callback;

    public DeviceListener(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onComplete(String statusCode, String message, JSONObject data) {
        // Example: "201" gives 1 and continues to identity; "400" gives -1 and the callback
        // receives "400".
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

        if(deviceAction == 0 || deviceAction == 1) {
            PushRegistrar.registerIdentity(context, callback);
        }
        else
        {
            if (callback != null) {
                callback.onResult(statusCode);
            }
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

        if(deviceAction == 0)
        {
            //timeout setting => try again
            PushRegistrar.registerIdentity(context, callback);
            // The repeated device registration uses a null tag and its own listener, so the
            // callback hears only from the identity step.
            PushRegistrar.registerDeviceWithTag(null, context);
        }
        else
        {
            if (callback != null) {
                callback.onResult(statusCode);
            }
        }
    }
}
