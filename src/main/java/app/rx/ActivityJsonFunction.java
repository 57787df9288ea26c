package app.rx;

import androidx.activity.ComponentActivity;

import i.a.w.c;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityJsonFunction implements c {
    public final ComponentActivity activity;

    public ActivityJsonFunction(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object apply(Object o) throws JSONException {
        ComponentActivity activity = this.activity;
        JSONObject json = (JSONObject) o;
        ProviderRegistry.addCountry(activity, json);
        return json;
    }
}
