/*
 * Builds and starts a JSON API call. Fields not marked GsonExclude, such as those a subclass adds,
 * form the request body, while the marked fields here configure the call. request serializes the
 * object (or the raw data for HTTP_POST_NOKEY) and prefixes reqUri with a fixed base URL. It then
 * packs everything into HttpTask.RequestParams and starts an HttpTask on the thread pool. Results
 * reach the registered listeners, and getResponseBody exposes the raw text afterwards.
 */
package app.http.json;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.http.HttpClient;
import app.http.HttpTask;
import app.http.ResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ApiRequest {
    @GsonExclude
    public String reqUri;

    @GsonExclude
    public Class<?> resClass;

    @GsonExclude
    public Type resType;

    /**
     * Defaults to POST; DELETE and PUT make HttpTask move body values into the URL.
     */
    @GsonExclude
    public HttpClient.HttpMethod method = HttpClient.HttpMethod.HTTP_POST;

    @GsonExclude
    public int mId = 0;

    @GsonExclude
    public boolean mShowLoading = true;

    @GsonExclude
    public boolean mTransparentLoading = false;

    @GsonExclude
    public boolean mKeepShow = false;

    /**
     * Sent as the whole body only when method is HTTP_POST_NOKEY; otherwise request ignores it.
     */
    @GsonExclude
    public Object mRawData;

    /**
     * The task started by the latest request call; transient also keeps it out of Gson's default
     * output.
     */
    @GsonExclude
    public transient HttpTask mTask;

    @GsonExclude
    public int mSleepTime = 0;

    /**
     * Passed to HttpTask by reference, so a second request call also notifies the listener added
     * by the first.
     */
    @GsonExclude
    public ArrayList<ResponseListener> mResponseListenerList = new ArrayList<>();

    public void addResponseListener(ResponseListener listener) {
        if (listener != null) {
            mResponseListenerList.add(listener);
        }
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setKeepShow(boolean mKeepShow) {
        this.mKeepShow = mKeepShow;
    }

    public void setShowLoading(boolean showLoading) {
        this.mShowLoading = showLoading;
    }

    public void setTransparentLoading() {
        mTransparentLoading = true;
    }

    public void setTransparentLoading(boolean mTransparentLoading) {
        this.mTransparentLoading = mTransparentLoading;
    }

    public void setRawData(Object data) {
        this.mRawData = data;
    }

    public void setSleepTime(int time) {
        this.mSleepTime = time;
    }

    public Object getRawData() {
        return this.mRawData;
    }

    public String getResponseBody() {
        if (this.mTask != null) {
            return this.mTask.responseBody;
        }
        // Returns null before request; until a success body is read, the task's value is an empty
        // string.
        return null;
    }

    public void request(ResponseListener listener) {
        mResponseListenerList.add(listener);

        Gson gson;
        String reqJson = null;
        if (mRawData != null && this.method == HttpClient.HttpMethod.HTTP_POST_NOKEY) {
            gson = new Gson();
            reqJson = gson.toJson(mRawData);
        } else {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setExclusionStrategies(new AnnotationExclusionStrategy());
            // Null fields are written as explicit nulls rather than omitted.
            gsonBuilder.serializeNulls();
            gson = gsonBuilder.create();
            reqJson = gson.toJson(this);
        }
        String url = "https://service.example" + this.reqUri;
        HttpTask.RequestParams params = new HttpTask.RequestParams(mResponseListenerList, this.method, url, reqJson, this.mId, this.resClass, this.resType, this.mShowLoading,this.mSleepTime,this.mTransparentLoading, this.mKeepShow);
        mTask = new HttpTask(params);

        // THREAD_POOL_EXECUTOR lets requests run in parallel; the String[] argument matters only
        // because doInBackground casts its arguments to String[].
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /****************************************************************
     /*  ERROR - BASIC
     /****************************************************************/
    public static class ErrorBody
    {
        /**
         * Gson fills these by matching field names to the error JSON's keys.
         */
        public String timestamp;
        public int status;
        public String error;
        public String message;
        public String path;
    }
}
