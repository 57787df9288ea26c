/*
 * RxJava mapping step that passes a JSONObject through unchanged after handing it, with the stored
 * activity, to ProviderRegistry.addCountry; any other input fails the cast.
 */
package app.rx;

import androidx.activity.ComponentActivity;

import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityJsonFunction implements Function {
    public final ComponentActivity activity;

    public ActivityJsonFunction(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object apply(Object o) throws JSONException {
        JSONObject json = (JSONObject) o;
        ProviderRegistry.addCountry(activity, json);
        return json;
    }
}
