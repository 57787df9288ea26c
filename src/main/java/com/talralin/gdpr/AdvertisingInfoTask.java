package com.talralin.gdpr;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the device's advertising id info off the main thread; the listener gets null when it
 * cannot be read.
 */
public class AdvertisingInfoTask extends AsyncTask<Context, Void, AdvertisingIdClient.Info> {

    public interface AdvertisingInfoListener {
        void onInfoReceived(AdvertisingIdClient.Info info);
    }

    public final AdvertisingInfoListener listener;

    public AdvertisingInfoTask(AdvertisingInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Context... contexts) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(contexts[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info info) {
        listener.onInfoReceived(info);
    }
}
