/*
 * Ends the identity step by passing the raw status code to the callback on success and error
 * alike. The receiver must tell the two apart by the code value itself.
 */
package app.push;

import com.belnovex.android.NetworkUtility;

import org.json.JSONObject;

public class IdentityListener implements NetworkUtility.ObjectListener {

    public final ResultCallback callback;

    public IdentityListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(String statusCode, String message, JSONObject data) {
        if (callback != null) {
            callback.onResult(statusCode);
        }
    }

    @Override
    public void onError(String status, String description) {
        if (callback != null) {
            callback.onResult(status);
        }
    }
}
