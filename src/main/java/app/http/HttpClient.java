/*
 * Opens and prepares an HttpURLConnection for server calls and returns it for the caller to read,
 * or null when it cannot. sendRequest updates the security provider through Google Play services,
 * uses a TLSv1.2 context with the platform's default trust store for https, then sets the verb,
 * content type, device headers and authorization by HttpMethod, writes the body and retries once
 * after 200 ms on some failures. For HTTP_POST_KEY, toMap, toList and buildQuery turn the JSON
 * body into form data.
 */
package app.http;

import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.torrelio.TorreLioApplication;

import app.push.Preferences;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

  public final String tag = HttpClient.class.getSimpleName();

  /**
   * Joins entries as URL-encoded key=value pairs separated by &. Order follows map iteration,
   * e.g. {a:1, b:"x y"} gives "a=1&b=x+y" or "b=x+y&a=1".
   */
  public final String buildQuery(Map<String, Object> params) throws UnsupportedEncodingException {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      if (first) {
        first = false;
      } else {
        result.append('&');
      }
      result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
      result.append('=');
      result.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
    }
    return result.toString();
  }

  public HttpURLConnection sendRequest(HttpMethod method, String urlPath, String param,
      boolean isRetry) {
    // Stays null if any preparation step throws, including both Play services exceptions, which
    // leads to the null return below.
    HttpURLConnection urlConn = null;
    BufferedWriter writer = null;
    OutputStream out = null;
    try {
      // Google Play開発者サービス経由でセキュリティプロバイダを最新にする
      ProviderInstaller.installIfNeeded(TorreLioApplication.context);
      URL url = new URL(urlPath);
      urlConn = (HttpURLConnection) url.openConnection();
      if (url.getProtocol().equalsIgnoreCase("https")) {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
        trustManagerFactory.init((KeyStore) null);
        SSLContext sc = SSLContext.getInstance("TLSv1.2");
        sc.init(null, trustManagerFactory.getTrustManagers(), null);
        ((HttpsURLConnection) urlConn).setSSLSocketFactory(sc.getSocketFactory());
      }
      // Connect timeout 10 s, read timeout 60 s.
      urlConn.setConnectTimeout(10000);
      urlConn.setReadTimeout(60000);
      urlConn.setUseCaches(false);
    } catch (GooglePlayServicesRepairableException e) {
      int code = e.getConnectionStatusCode();
      // Google Play Serviceが無効化やアップデートなどで利用できないため、ユーザーにエラーの通知を促す
      GooglePlayServicesUtil.showErrorNotification(code, TorreLioApplication.context);
    } catch (GooglePlayServicesNotAvailableException e) {
      // Google Play Serviceが無効化されているため回復不能
    } catch (Exception e) {
      // 接続の準備に失敗した
      urlConn = null;
    }
    // 接続を準備できなかった
    if (urlConn == null) {
      return null;
    }
    try {
      // PUT and the POST variants send a body, HTTP_POST_KEY as form data and the others as JSON;
      // GET and DELETE send none.
      switch (method) {
        case HTTP_PUT:
          urlConn.setRequestProperty("Content-Type", "application/json");
          urlConn.setDoOutput(true);
          urlConn.setRequestMethod("PUT");
          break;
        case HTTP_POST_NOKEY:
        case HTTP_POST:
          urlConn.setRequestProperty("Content-Type", "application/json");
          urlConn.setDoOutput(true);
          urlConn.setRequestMethod("POST");
          break;
        case HTTP_POST_KEY:
          urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          urlConn.setDoOutput(true);
          urlConn.setRequestMethod("POST");
          break;
        case HTTP_DELETE:
          urlConn.setDoOutput(false);
          urlConn.setRequestMethod("DELETE");
          break;
        case HTTP_GET:
          urlConn.setDoOutput(false);
          urlConn.setRequestMethod("GET");
          break;
        default:
          urlConn.setDoInput(true);
      }
      urlConn.setRequestProperty("OS", "ANDROID");
      urlConn.setRequestProperty("OSVersion", String.valueOf(Build.VERSION.SDK_INT));
      urlConn.setRequestProperty("Model", Build.MODEL);
      if (method == HttpMethod.HTTP_POST_KEY) {
        urlConn.setRequestProperty("Authorization", "Basic ");
      } else if (!Preferences.getString("access_token").isEmpty()) {
        urlConn.setRequestProperty("Authorization", "Bearer " + Preferences.getString("access_token"));
      }
      if (method == HttpMethod.HTTP_POST_KEY) {
        // A body that is not valid JSON, or that gives an empty query, is sent unchanged; {"a":1}
        // becomes a=1.
        try {
          JSONObject obj = new JSONObject(param);
          Map<String, Object> map = toMap(obj);
          String paramValue = buildQuery(map);
          if (paramValue != null && !paramValue.equals("")) {
            param = paramValue;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      if ((method == HttpMethod.HTTP_POST ||
          method == HttpMethod.HTTP_POST_NOKEY ||
          method == HttpMethod.HTTP_PUT ||
          method == HttpMethod.HTTP_POST_KEY) && param != null) {
        // The body is written and the streams closed before connect; a null param sends no body.
        out = urlConn.getOutputStream();
        writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.write(param);
        writer.flush();
        writer.close();
        out.close();
      }
      urlConn.connect();
    } catch (IOException e) {
      e.printStackTrace();
      // A failure while writing or connecting drops the connection with no retry.
      urlConn.disconnect();
      return null;
    }
    try {
      int responseCode = urlConn.getResponseCode();
      // 400, 404 and -1 (no valid HTTP response) get one retry. The retried call does not retry
      // again, and returns its connection open for the caller to read.
      if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST
          || responseCode == HttpURLConnection.HTTP_NOT_FOUND
          || responseCode == -1) {
        if (!isRetry) {
          urlConn.disconnect();
          SystemClock.sleep(200);
          return sendRequest(method, urlPath, param, true);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      // If reading the status fails, only the first attempt retries, after 200 ms; a failing retry
      // returns null.
      if (!isRetry) {
        SystemClock.sleep(200);
        return sendRequest(method, urlPath, param, true);
      }
      return null;
    }
    return urlConn;
  }

  /**
   * Picks the verb, content type, authorization and body encoding in sendRequest; HTTP_POST and
   * HTTP_POST_NOKEY are handled identically there.
   */
  public enum HttpMethod {
    HTTP_POST, HTTP_POST_NOKEY, HTTP_GET, HTTP_DELETE, HTTP_PUT, HTTP_POST_KEY
  }

  /**
   * Recursively turns a JSON array into a list, nested arrays into lists and objects into maps;
   * other values keep their org.json type.
   */
  public List<Object> toList(JSONArray array) throws JSONException {
    List<Object> list = new ArrayList<Object>();
    for (int i = 0; i < array.length(); i++) {
      Object value = array.get(i);
      if (value instanceof JSONArray) {
        value = toList((JSONArray) value);
      } else if (value instanceof JSONObject) {
        value = toMap((JSONObject) value);
      }
      list.add(value);
    }
    return list;
  }

  /**
   * Builds a HashMap, so key order is not kept, which is why buildQuery output order can vary.
   */
  public final Map<String, Object> toMap(JSONObject object) throws JSONException {
    Map<String, Object> map = new HashMap<String, Object>();
    Iterator keysItr = object.keys();
    while (keysItr.hasNext()) {
      String key = (String) keysItr.next();
      Object value = object.get(key);
      if (value instanceof JSONArray) {
        value = toList((JSONArray) value);
      } else if (value instanceof JSONObject) {
        value = toMap((JSONObject) value);
      }
      map.put(key, value);
    }
    return map;
  }

}
