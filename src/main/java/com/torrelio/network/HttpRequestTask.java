/*
 * Runs one HTTP request off the UI thread and delivers the result to listeners on the UI thread.
 * doInBackground checks connectivity, optionally waits, and turns the JSON entity into query or
 * path parameters for GET and DELETE. It then sends the request through HttpClient and parses the
 * body with Gson into mResObj, returning the HTTP status or a local code of 0 or -1. onPostExecute
 * reads that code and mResObj to call onNetworkSuccess for 200 or 201 and onNetworkFail otherwise.
 * Per-request state lives in fields, and an AsyncTask executes only once.
 */
package com.torrelio.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.torrelio.TorreLioApplication;
import com.torrelio.activity.base.BaseActivity;
import com.torrelio.ui.popup.PopupListenerFactory;
import com.torrelio.util.CommonUtils;

import app.ads.dialog.BaseDialogActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class HttpRequestTask extends AsyncTask<String, Integer, Integer> {
    public final String TAG = HttpRequestTask.class.getSimpleName();
    /**
     * Local result codes outside the HTTP range, so onPostExecute treats them as failures: 0 when
     * the request or body handling fails, -1 when no network is available.
     */
    private static final int NETWORK_FAIL = 0;
    private static final int NETWORK_NOT_AVAILABLE = -1;

    /**
     * Parsed response: filled from the success body or the error body, or later replaced by a
     * default instance in onPostExecute.
     */
    private Object mResObj = null;
    /**
     * Raw success body, set only when it is non-empty; stays empty for errors and empty bodies.
     */
    private String mResBody ="";

    private RequestParam mParam;

    /**
     * Request description built by the caller. For success bodies resType is preferred over
     * resClass; resClass alone is used to parse error bodies and to build a default object when
     * nothing was parsed.
     */
    public static class RequestParam {
        public ArrayList<OnNetworkResponseListener> listener;
        public HttpClient.HttpMethod method;
        public String reqUrl;
        public String entity;

        public int id;

        public Class<?> resClass;
        public Type resType;

        public boolean showLoading;
        public boolean transparentLoading;
        public boolean keepShow;

        /**
         * Delay in milliseconds before sending; 0 skips the wait.
         */
        public int sleepTime = 0;

        /**
         * Same as the other constructor, with keepShow forced to false.
         */
        public RequestParam(ArrayList<OnNetworkResponseListener> listener, HttpClient.HttpMethod method, String reqUrl, String entity, int id,
                            Class<?> resClass, Type resType, boolean showLoading, int sleepTime, boolean transparentLoading) {
            this.listener = listener;
            this.method = method;
            this.reqUrl = reqUrl;
            this.entity = entity;
            this.id = id;
            this.resClass = resClass;
            this.resType = resType;
            this.showLoading = showLoading;
            this.sleepTime = sleepTime;
            this.transparentLoading = transparentLoading;
            this.keepShow = false;
        }

        public RequestParam(ArrayList<OnNetworkResponseListener> listener, HttpClient.HttpMethod method, String reqUrl, String entity, int id,
                            Class<?> resClass, Type resType, boolean showLoading, int sleepTime, boolean transparentLoading, boolean keepShow) {
            this.listener = listener;
            this.method = method;
            this.reqUrl = reqUrl;
            this.entity = entity;
            this.id = id;
            this.resClass = resClass;
            this.resType = resType;
            this.showLoading = showLoading;
            this.sleepTime = sleepTime;
            this.transparentLoading = transparentLoading;
            this.keepShow = keepShow;
        }
    }

    public HttpRequestTask(RequestParam param) {
        this.mParam = param;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Network 가 연결되지 않은 경우
        if(!CommonUtils.isAvailableNetwork()) {
            // With no network the popup is shown and -1 is returned without contacting the server,
            // so listeners get onNetworkFail with -1.
            CommonUtils.debug(Log.INFO, TAG, "#################### HTTP REQUEST ERROR ####################");
            CommonUtils.debug(Log.INFO, TAG, "Network is not available");
            CommonUtils.debug(Log.INFO, TAG, "URL : " + mParam.reqUrl);
            CommonUtils.debug(Log.INFO, TAG, "#################### REQUEST END ####################");

            showNetworkErrorPopup(NETWORK_NOT_AVAILABLE);

            return NETWORK_NOT_AVAILABLE;
        }

        if(mParam.sleepTime != 0)
            SystemClock.sleep(mParam.sleepTime);

        // Network 연결된 경우
        // Set HTTP Client
        HttpClient httpclient = new HttpClient();

        HttpURLConnection resHttp;

        String url = mParam.reqUrl;
        int statusCode = NETWORK_FAIL;

        CommonUtils.debug(Log.INFO, TAG, ">>>>>>>>>>>>>>>>>>>> HTTP REQUEST >>>>>>>>>>>>>>>>>>>>");

        // Only GET and DELETE rewrite the URL from the entity; POST-like methods and PUT send the
        // entity as the body inside HttpClient. The entity is still passed for GET and DELETE, but
        // HttpClient writes no body for them.
        switch(mParam.method) {
            case HTTP_POST:
            case HTTP_POST_NOKEY:
            case HTTP_POST_KEY:
            case HTTP_PUT:
                CommonUtils.debug(Log.INFO, TAG, "Method : POST");
                CommonUtils.debug(Log.INFO, TAG, "entity : " + mParam.entity);
                break;

            case HTTP_GET:
                CommonUtils.debug(Log.INFO, TAG, "Method : GET");
                url = convertGetParam(mParam.reqUrl, mParam.entity);
                break;

            case HTTP_DELETE:
                CommonUtils.debug(Log.INFO, TAG, "Method : DELETE");
                url = convertDeleteParam(mParam.reqUrl, mParam.entity);
                break;
        }
        CommonUtils.debug(Log.INFO, TAG, "URL : " + url);
        CommonUtils.debug(Log.INFO, TAG, ">>>>>>>>>>>>>>>>>>>> REQUEST END >>>>>>>>>>>>>>>>>>>>");

        try {
            // httpRequest returns null when the client cannot be set up or sending fails. The
            // resulting NullPointerException is caught below and mapped to NETWORK_FAIL, as are
            // failures reading the status.
            resHttp = httpclient.httpRequest(mParam.method, url, mParam.entity);
            statusCode = resHttp.getResponseCode();

            CommonUtils.debug(Log.INFO, TAG, "message    : " + resHttp.getResponseMessage());

        }catch (Exception e) {
            CommonUtils.debug(Log.ERROR, TAG, "#################### HTTP REQUEST ERROR ####################\n" + e);
            return NETWORK_FAIL;
        }

        CommonUtils.debug(Log.INFO, TAG, "<<<<<<<<<<<<<<<<<<<< HTTP RESPONSE <<<<<<<<<<<<<<<<<<<<");
        CommonUtils.debug(Log.INFO, TAG, "statusCode : " + statusCode);

        String strResEntity = null;
        // Only 200 and 201 count as success; any other status, including 204, takes the error
        // path.
        if( statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED ) {
            // 에러가 있을 경우
            if(mParam.resClass != null) {

                // The error body is read only when a response class is given, since without one
                // there is nothing to parse it into. If there is no error stream or reading fails,
                // strResEntity stays null or empty and no object is parsed.
                try {
                    InputStream errorStream = new BufferedInputStream(resHttp.getErrorStream());
                    strResEntity = getStringFromInputStream( errorStream );
                }catch (Exception e) { // In case of responseEntity = null
                }

                try {
                    if(strResEntity != null && !strResEntity.isEmpty()) {
                        Gson mGson = new Gson();
                        mResObj = mGson.fromJson(strResEntity, mParam.resClass);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // The popup appears only when an error body exists but cannot be parsed into
                    // resClass; the status code is still returned.
                    showNetworkErrorPopup(statusCode);
                }

                CommonUtils.debug(Log.INFO, TAG, "ERROR MSG : " + strResEntity);
            }

            CommonUtils.debug(Log.INFO, TAG, "HTTP ERROR" );
            CommonUtils.debug(Log.INFO, TAG, "<<<<<<<<<<<<<<<<<<<< RESPONSE END <<<<<<<<<<<<<<<<<<<<");

        } else {
            // 정상 응답인 경우
            try {
                InputStream is = new BufferedInputStream(resHttp.getInputStream());
                strResEntity = getStringFromInputStream(is);

                CommonUtils.debug(Log.INFO, TAG, "Method : " + (mParam.method == HttpClient.HttpMethod.HTTP_GET?"GET":
                        mParam.method == HttpClient.HttpMethod.HTTP_POST?"POST":
                                mParam.method == HttpClient.HttpMethod.HTTP_DELETE?"DELETE":
                                        mParam.method == HttpClient.HttpMethod.HTTP_POST_KEY?"POST_KEY":"PUT") );
                CommonUtils.debug(Log.INFO, TAG, "URL : " + url);
                CommonUtils.debug(Log.INFO, TAG, "entity : " + strResEntity);

                CommonUtils.debug(Log.INFO, TAG, "<<<<<<<<<<<<<<<<<<<< RESPONSE END <<<<<<<<<<<<<<<<<<<<");

                // An empty success body leaves mResObj null and mResBody empty; onPostExecute then
                // supplies a default instance.
                if(!strResEntity.isEmpty()) {

                    mResBody = strResEntity;

                    Gson mGson = new Gson();

                    if(mParam.resType != null) {
                        mResObj = mGson.fromJson(strResEntity, mParam.resType);
                    }else if(mParam.resClass != null) {
                        mResObj = mGson.fromJson(strResEntity, mParam.resClass);
                    }

                }
            } catch(Exception e) {
                CommonUtils.debug(Log.ERROR, TAG, "#################### HTTP REQUEST ERROR ####################: " + e);
                e.printStackTrace();
                // An unreadable or unparsable success body is reported as a failure.
                return NETWORK_FAIL;
            }

        }

        return statusCode;
    }



    @Override
    protected void onPostExecute(Integer result) {

        // Runs on the UI thread. Without listeners nothing is reported.
        if( mParam.listener != null && mParam.listener.size() > 0 ) {
            boolean responseError = false;
            try {
                // 통신에러가 발생했어도 message 가 사용될 수 있도록 예외처리 해 놓음
                if(mResObj == null) {
                    // When nothing was parsed, a resClass instance from its no-argument
                    // constructor is passed instead, so failures still carry an object. If
                    // resClass is null or cannot be instantiated, every listener gets
                    // onNetworkFail(null, result) and the status branch below is skipped.
                    mResObj = mParam.resClass.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseError = true;
                for (OnNetworkResponseListener listener : mParam.listener)
                    listener.onNetworkFail(null, result);
            }
            if( !responseError ) {
                // Example: 201 calls onNetworkSuccess; 404, 0 or -1 call onNetworkFail with the
                // parsed or default object and that code. Listeners are called in list order.
                if(result != HttpURLConnection.HTTP_OK && result != HttpURLConnection.HTTP_CREATED ) {
                    for (OnNetworkResponseListener listener : mParam.listener)
                        listener.onNetworkFail(mResObj, result);
                } else {
                    for (OnNetworkResponseListener listener : mParam.listener)
                        listener.onNetworkSuccess(mResObj);
                }
            }
        }
        super.onPostExecute(result);
    }

    /**
     * 응답 body 원문 반환
     **/
    public String getResBody() {
        return mResBody;
    }


    /**
     * Appends the entity's fields as a query string, e.g. {"q":"a b","n":2} gives url?q=a+b&n=2.
     * Values are read with getString and URL-encoded, while keys are appended as is, in the
     * JSONObject's key order. An empty, {} or unparsable entity leaves the URL unchanged, because
     * url is only reassigned after the loop finishes.
     */
    private String convertGetParam(String url, String entity) {
        if(!TextUtils.isEmpty(entity) && !entity.equals("{}")){
            StringBuilder sb = new StringBuilder();

            try{
                JSONObject jsonObject = new JSONObject(entity);
                Iterator<String> keys = jsonObject.keys();

                while( keys.hasNext() ){
                    String key = keys.next();
                    String value = jsonObject.getString(key);

                    sb.append(key);
                    sb.append("=");
                    sb.append(URLEncoder.encode(value, "UTF-8"));

                    if( keys.hasNext() )
                        sb.append("&");
                }

                url = url + "?" + sb.toString();

            }catch(Exception e){
                e.printStackTrace();
            }

        }

        return url;
    }

    /**
     * Uses only the first key's value as an extra path segment, e.g. {"id":"7 8"} turns url into
     * url/7+8; further keys are ignored. An empty object or a parse failure returns the URL
     * unchanged.
     */
    private String convertDeleteParam(String url, String entity) {

        StringBuilder sb = new StringBuilder();

        try{
            JSONObject jsonObject = new JSONObject(entity);
            Iterator<String> keys = jsonObject.keys();

            if( keys.hasNext() ){
                String key = keys.next();
                String value = jsonObject.getString(key);

                sb.append(URLEncoder.encode(value, "UTF-8"));

                url = url + "/" + sb.toString();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return url;
    }

    /**
     *  InputStream 을 String 형으로 변환
     **/
    private String getStringFromInputStream(InputStream is) {

        // readLine drops line terminators, so lines are concatenated without separators; a read
        // error returns what was read so far. Closing the reader also closes the given stream.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    /**
     * Shows the network error popup on the current activity. Dialog activities handle it
     * themselves; otherwise the activity is cast to BaseActivity, and nothing is shown when there
     * is no current activity.
     */
    private void showNetworkErrorPopup(int errorCode) {
        Activity current = TorreLioApplication.getCurrentActivity();
        if (current instanceof BaseDialogActivity) {
            ((BaseDialogActivity) current).showNetworkErrorPopup(errorCode);
            return;
        }
        BaseActivity activity = (BaseActivity) current;
        if(activity == null) return;

        // The popup's button callback does nothing.
        PopupListenerFactory.SimplePopupListener listener = ((dialog, which) -> {

        });

        activity.showNetworkErrorPopup(null, errorCode, listener);

    }
}
