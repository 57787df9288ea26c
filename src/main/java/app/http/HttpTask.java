/*
 * Performs one HTTP request per AsyncTask and reports the outcome to ResponseListeners.
 * RequestParams carries the method, URL, JSON body, expected response type and listener list.
 * doInBackground checks connectivity and may sleep first. It then rewrites the URL for DELETE and
 * PUT, sends through HttpClient and parses the body with Gson into the result field. onPostExecute
 * reads that field on the main thread, so result and responseBody are written in the background
 * and read only after doInBackground returns.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torrelio.TorreLio;
import com.torrelio.TorreLioApplication;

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

/**
 * Runs one HTTP request off the main thread. doInBackground returns the status code, or -1 with no
 * active network and 0 when sending fails or a 200/201 body can't be read or parsed.
 * onPostExecute turns that code into listener calls.
 */
public class HttpTask extends AsyncTask {
    public final String TAG = HttpTask.class.getSimpleName();
    public RequestParams params;

    /**
     * Holds the Gson-parsed response, taken from the success body or, when responseClass is set,
     * from the error stream; onPostExecute replaces a null here with a new responseClass instance.
     */
    public Object result = null;
    /**
     * Raw text of a non-empty 200/201 body; it stays empty for every other outcome and is what
     * ApiRequest.getResponseBody returns.
     */
    public String responseBody = "";

    public static class RequestParams {
        public ArrayList<ResponseListener> listeners;
        public HttpClient.HttpMethod method;
        public String url;
        public String body;
        public Class<?> responseClass;
        public Type responseType;
        public boolean showLoading;
        /**
         * Milliseconds doInBackground sleeps before sending; 0 skips the delay.
         */
        public int sleepTime = 0;

        /**
         * The listener list is kept by reference, so listeners the caller adds before
         * onPostExecute runs are still notified.
         */
        public RequestParams(ArrayList<ResponseListener> listeners,
                      HttpClient.HttpMethod method, String url, String body,
                      int id, Class<?> responseClass, Type responseType,
                      boolean showLoading,
                      int sleepTime,
                      boolean transparentLoading,
                      boolean keepShow) {
            this.listeners = listeners;
            this.method = method;
            this.url = url;
            this.body = body;
            this.responseClass = responseClass;
            this.responseType = responseType;
            this.showLoading = showLoading;
            this.sleepTime = sleepTime;
        }
    }

    public HttpTask(RequestParams params) {
        this.params = params;
    }

    /**
     * Reads the whole stream as text and closes the reader in finally; an IOException mid-read is
     * logged and the text read so far is returned.
     */
    public final String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(is));
            String line;
            // readLine strips line breaks and they are not re-added, so a body "a\nb" comes back
            // as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The execute arguments must be a String[] or this cast throws.
        String[] strings = (String[])objects;
        String body = "";
        NetworkInfo networkInfo = ((ConnectivityManager) TorreLioApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only the presence of an active network is checked; with none, a popup is shown if an
        // activity is current and the request is never sent.
        boolean isConnected = networkInfo != null;
        HttpURLConnection conn = null;
        if (!isConnected) {
            BaseDialogActivity activity = (BaseDialogActivity) TorreLioApplication.currentActivity;
            if (activity != null) {
                activity.showNetworkErrorPopup(TorreLio.NETWORK_NOT_AVAILABLE);
            }
            return TorreLio.NETWORK_NOT_AVAILABLE;
        }
        if (params.sleepTime != 0) {
            SystemClock.sleep(params.sleepTime);
        }
        int rc = 0;
        HttpClient client = new HttpClient();
        String url = params.url;

        // GET and POST send the body unchanged; DELETE and PUT also move body values into the URL.
        switch (params.method) {
            case HTTP_GET:
                body = params.body;
                break;
            case HTTP_POST:
                body = params.body;
                break;
            case HTTP_DELETE:
                // the first value of the body is appended to the url as a path segment
                url = params.url;
                body = params.body;
                StringBuilder urlEncodedParams = new StringBuilder();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    Iterator iterator = jsonObject.keys();
                    String firstParam = "";
                    if (iterator.hasNext()) {
                        firstParam = jsonObject.getString((String) iterator.next());
                        firstParam = URLEncoder.encode(firstParam, "UTF-8");
                        urlEncodedParams.append(firstParam);
                        // For body {"id":"a b"} the URL becomes url + "/a+b", since URLEncoder
                        // encodes a space as a plus sign.
                        url = url + '/' + urlEncodedParams.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HTTP_PUT:
                // the body's key/value pairs are appended to the url as a query string
                url = params.url;
                body = params.body;
                // An empty body or "{}" leaves the URL without a query string.
                if (!TextUtils.isEmpty(body) && !body.equals("{}")) {
                    urlEncodedParams = new StringBuilder();
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = jsonObject.getString(key);
                            urlEncodedParams.append(key).append("=");
                            urlEncodedParams.append(URLEncoder.encode(value, "UTF-8"));
                            if (iterator.hasNext()) {
                                urlEncodedParams.append("&");
                            }
                        }
                        // For {"a":"1","b":"x y"} the URL gains "?a=1&b=x+y"; only values are
                        // encoded, keys are appended as they are.
                        url = url + "?" + urlEncodedParams.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // This case falls through to default, which assigns the same body.
            case HTTP_POST_NOKEY:
                body = params.body;
            default:
                body = params.body;
                break;
        }

        try {
            conn = client.sendRequest(params.method, url, body, false);
            rc = conn.getResponseCode();
        } catch (Exception e) {
            return TorreLio.NETWORK_FAIL;
        }

        if (!(rc == HttpURLConnection.HTTP_OK || rc == HttpURLConnection.HTTP_CREATED)) {
            InputStream is = null;
            String str = null;
            // Only responseClass is used for error bodies; responseType is ignored here.
            if (params.responseClass != null) {
                try {
                    is = conn.getErrorStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    str = readStream(bis);
                } catch (Exception e) {
                }

                try {
                    if (str != null && !str.isEmpty()) {
                        // An empty or unreadable error stream leaves result null.
                        this.result = new Gson().fromJson(str, params.responseClass);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows a popup with the HTTP status, but rc is still returned
                    // unchanged.
                    BaseDialogActivity activity = (BaseDialogActivity) TorreLioApplication.currentActivity;
                    if (activity != null) {
                        activity.showNetworkErrorPopup(rc);
                    }
                }
            }
        } else {
            try {
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                String str = readStream(bis);
                // An empty success body keeps rc, leaves result null and leaves responseBody
                // empty.
                if (!str.isEmpty()) {
                    this.responseBody = str;
                    // responseType takes precedence over responseClass, which lets generic types
                    // be parsed.
                    if (this.params.responseType != null) {
                        this.result = new Gson().fromJson(str,
                                params.responseType);
                    } else if (params.responseClass != null) {
                        this.result = new Gson().fromJson(str,
                                params.responseClass);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable or unparsable success body fails like a failed send.
                rc = TorreLio.NETWORK_FAIL;
            }
        }

        // The connection is released only after its body has been read.
        conn.disconnect();
        return rc;
    }

    @Override
    public void onPostExecute(Object result) {
        int responseCode = (int)result;
        // With no listeners, nothing is instantiated or reported.
        if (params.listeners!= null && params.listeners.size() > 0) {
            try {
                if (this.result == null) {
                    // A missing result becomes a fresh responseClass instance so listeners get a
                    // non-null object; if responseClass is null or cannot be instantiated, every
                    // listener gets onFailure with a null result, even after a 200.
                    this.result = params.responseClass.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
                for (ResponseListener l : params.listeners) {
                    l.onFailure(null, responseCode);
                }
                return;
            }

            // Only 200 and 201 count as success; the no-network and send-failure codes and every
            // other status go to onFailure with the parsed or empty result.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                for (ResponseListener listener : params.listeners) {
                    listener.onSuccess(this.result);
                }
            } else {
                for (ResponseListener listener : params.listeners) {
                    listener.onFailure(this.result,responseCode);
                }
            }
        }
        super.onPostExecute(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
