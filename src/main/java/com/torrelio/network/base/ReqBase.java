/*
 * Base for request objects, where subclass fields form the JSON body and the Exclude-marked fields
 * configure the call. request() serializes the body and bundles it with the URL, HTTP method,
 * response type and loading options into a RequestParam. It then runs an HttpRequestTask in the
 * background and keeps the task so that getResponseBody can read its body later.
 */
package com.torrelio.network.base;

import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.torrelio.TorreLio;
import com.torrelio.network.HttpClient;
import com.torrelio.network.HttpRequestTask;
import com.torrelio.network.OnNetworkResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ReqBase {

    @GsonHelper.Exclude
    public Type resType;
    @GsonHelper.Exclude
    protected String reqUri;
    @GsonHelper.Exclude
    protected HttpClient.HttpMethod method = HttpClient.HttpMethod.HTTP_POST;
    @GsonHelper.Exclude
    protected Class<?> resClass;
    @GsonHelper.Exclude
    private int mId = 0;
    @GsonHelper.Exclude
    private boolean mShowLoading = true;
    @GsonHelper.Exclude
    private boolean mTransparentLoading = false;
    @GsonHelper.Exclude
    private boolean mKeepShow = false;
    @GsonHelper.Exclude
    private int mSleepTime = 0;
    @GsonHelper.Exclude
    private Object mRawData;
    @GsonHelper.Exclude
    protected transient HttpRequestTask mTask;
    @GsonHelper.Exclude
    private ArrayList<OnNetworkResponseListener> mResponseListenerList = new ArrayList<OnNetworkResponseListener>();

    public void setId(int id) {
        this.mId = id;
    }

    public void setShowLoading(boolean show) {
        this.mShowLoading = show;
    }

    public void setTransparentLoading() {
        this.mTransparentLoading = true;
    }

    public void setTransparentLoading(boolean transparent) {
        this.mTransparentLoading = transparent;
    }

    public void setKeepShow(boolean showKeep) {
        this.mKeepShow = showKeep;
    }

    public void setSleepTime(int sleepTime) {
        this.mSleepTime = sleepTime;
    }

    public Object getRawData() {
        return mRawData;
    }

    public void setRawData(Object rawData) {
        mRawData = rawData;
    }

    public void addResponseListener(OnNetworkResponseListener responseListener)
    {
        if (responseListener != null) {
            mResponseListenerList.add(responseListener);
        }
    }

    public void request(OnNetworkResponseListener responseListener) {

        // Listeners added earlier through addResponseListener stay in the same list, so all of
        // them are handed to the task together with this one.
        mResponseListenerList.add(responseListener);

        String param;
        // Raw data replaces this object as the body only for HTTP_POST_NOKEY, and it goes through
        // a plain Gson, which applies no Exclude filtering and omits nulls.
        if (mRawData != null && method == HttpClient.HttpMethod.HTTP_POST_NOKEY) {
            param = new Gson().toJson(mRawData);
        } else {
            // The Exclude marks keep the configuration fields out, so only subclass payload fields
            // are sent, with nulls written explicitly.
            param = GsonHelper.getGson().toJson(this);
        }

        HttpRequestTask.RequestParam requestParam = new HttpRequestTask.RequestParam(mResponseListenerList,
                method, TorreLio.serverUri + reqUri, param, mId, resClass, resType, mShowLoading, mSleepTime, mTransparentLoading, mKeepShow);

        mTask = new HttpRequestTask(requestParam);
        // From Honeycomb on, execute runs tasks one at a time, so the thread pool executor is used
        // to let requests run at the same time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mTask.execute(new String[]{""});
        } else {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }
    }

    public String getResponseBody() {
        // mTask stays null until request has been called.
        if (mTask != null) {
            return mTask.getResBody();
        }
        return null;
    }

    public static class ResBase {

        public String timestamp;
        public int status;
        public String error;
        public String message;
        public String path;
    }
}
