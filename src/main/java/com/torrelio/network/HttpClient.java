package com.torrelio.network;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.torrelio.TorreLio;
import com.torrelio.TorreLioApplication;
import com.torrelio.util.CommonUtils;
import com.torrelio.util.Preferences;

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

/**
 * Builds HttpURLConnection requests that carry fixed device headers and an Authorization header,
 * and retries once on some failures.
 */
public class HttpClient {
	public final String TAG = HttpClient.class.getSimpleName();
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_TYPE_DEFAULT = "application/x-www-form-urlencoded";
	public static final String CONTENT_TYPE_JSON = "application/json";
	public static final String PLATFORMTYPE = "platformType";
	public static final String AUTHORIZATION = "Authorization";


	public static final String LANG = "X-Requested-Lang";
	public static final String CURRENCY = "X-Requested-Currency";
	/**
	 * Timeouts are in milliseconds: 10 s to connect, 60 s to read.
	 */
	private static final int HTTP_CONNECTION_TIMEOUT = 10 * 1000;
	private static final int HTTP_SOCKET_TIMEOUT = 60 * 1000;
	public static final String APP_OS = "OS";
	public static final String APP_OS_VERSION = "OSVersion";
	public static final String APP_MODEL = "Model";

	/**
	 * CLIENT 정보 셋팅
	 * 
	 * @param url URL
	 * @return HttpURLConnection
	 */
	public HttpURLConnection getClient(String url){
		HttpURLConnection client = null;
		try {
			// If Play Services is missing or needs repair, no connection is made and null is
			// returned. The repairable case also posts a notification.
			try {
				// Google Play Services 의 Security Provider 패치
				ProviderInstaller.installIfNeeded(TorreLioApplication.getAppContext());
			} catch (GooglePlayServicesRepairableException e) {
				GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), TorreLioApplication.getAppContext());
				return null;
			} catch (GooglePlayServicesNotAvailableException e) {
				return null;
			}

			// URL 객체로 변환
			URL client_url = new URL(url);
			// Client 셋팅
			client = (HttpURLConnection)client_url.openConnection();
			// Https 일 경우 TLS1.2 적용
			if (client_url.getProtocol().equalsIgnoreCase("https")) {
				// A null KeyStore initialises the factory with the platform's default trusted CA
				// certificates.
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
				trustManagerFactory.init((KeyStore) null);

				// Only https URLs get the TLSv1.2 socket factory; http connections are used as
				// opened.
				SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
				javax.net.ssl.TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
				sslContext.init(null, trustManagers, null);
				HttpsURLConnection httpsConnection = (HttpsURLConnection) client;
				httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
			}

			client.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
			// 연결시도 제한시간.
			client.setReadTimeout(HTTP_SOCKET_TIMEOUT);
			// Read TimeOut
			client.setUseCaches(false);

			// Any exception during setup falls through to the null return, so callers get null
			// rather than an exception.
			return client;
		} catch (final Exception e) {
			
		}

		return null;
	}


	public enum HttpMethod {
	    HTTP_POST,
	    HTTP_POST_NOKEY,
	    HTTP_GET,
	    HTTP_DELETE, 
	    HTTP_PUT, HTTP_POST_KEY,
	}

	/**
	 * HttpMethod.HTTP_POST 형태의 Method 를 이용하여 Http Request 전송
	 *  
	 * @param method HttpMethod.HTTP_POST 등
	 * @param reqUrl 전송할 URL
	 * @param entity json format 의 전송할 Data
	 * @return HttpURLConnection
	 */
	public HttpURLConnection httpRequest(HttpMethod method, String reqUrl, String entity) {
		// First attempt. The overload is called with isRetry true only for the single retry.
		return httpRequest(method, reqUrl, entity, false);
	}
	/**
	 * 
	 * @param method HttpMethod.HTTP_POST 등
	 * @param reqUrl 전송할 URL
	 * @param entity json format 의 전송할 data
	 * @param isRetry 재시도 여부 ( 재시도는 한 번만 한다 )
	 * @return HttpURLConnection
	 */
	public HttpURLConnection httpRequest(HttpMethod method, String reqUrl, String entity, boolean isRetry) {
		// If getClient returns null, the first call on connection throws NullPointerException. It
		// is not an IOException, so it passes to the caller, where HttpRequestTask catches it.
		HttpURLConnection connection = getClient(reqUrl);

		OutputStream os = null;

		try {
			switch (method) {
			case HTTP_POST:
			case HTTP_POST_NOKEY:
				connection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_JSON);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				break;

			case HTTP_POST_KEY:
				connection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_DEFAULT);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				break;

			case HTTP_GET:
				connection.setDoOutput(false);
				connection.setRequestMethod("GET");
				break;

			case HTTP_DELETE:
				connection.setDoOutput(false);
				connection.setRequestMethod("DELETE");
				break;

			case HTTP_PUT:
				connection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_JSON);
				connection.setDoOutput(true);
				connection.setRequestMethod("PUT");
				break;

			// Reached only by an HttpMethod not listed above; every current constant has its own
			// case.
			default:
				connection.setDoInput(true);
				break;
			}

			connection.setRequestProperty(APP_OS, "ANDROID");
			connection.setRequestProperty(APP_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
			connection.setRequestProperty(APP_MODEL, Build.MODEL);

			// Authorization 등록
			if(method == HttpMethod.HTTP_POST_KEY)
				connection.setRequestProperty(AUTHORIZATION, "Basic " + TorreLio.BASIC_TOKEN);
			else {
				// HTTP_POST_KEY always sends Basic with the fixed token. All other methods send
				// Bearer only when the stored access token is non-empty.
				if (!Preferences.getAccessToken().isEmpty())
					connection.setRequestProperty(AUTHORIZATION, "Bearer " + Preferences.getAccessToken());
			}

			// For HTTP_POST_KEY the JSON entity becomes form fields, e.g. {"a":"1 2","b":2} gives
			// a=1+2&b=2, in HashMap order and URL-encoded. Entity that is not valid JSON, or "{}",
			// is sent unchanged.
			if(method == HttpMethod.HTTP_POST_KEY){
				try {
					JSONObject obj = new JSONObject(entity);
					Map<String, Object> map = toMap(obj);
					String data = getPostData(map);
					if(data != null && !data.equals(""))
						entity = data;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (method == HttpMethod.HTTP_POST
					|| method == HttpMethod.HTTP_POST_NOKEY
					|| method == HttpMethod.HTTP_PUT
					|| method == HttpMethod.HTTP_POST_KEY) {
				// A null entity sends no body, even for POST and PUT.
				if (entity != null) {
					os = connection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(entity);
					writer.flush();
					writer.close();
					os.close();
				}
			}

			connection.connect();
		}
		catch (java.io.IOException e) {
			CommonUtils.debug(Log.ERROR, TAG, "HTTP SEND REQUEST ERROR : " + e);
			e.printStackTrace();
			connection.disconnect();
			return null;
		}

		try {
			int code = connection.getResponseCode();


			// Only 400, 404 and -1 are retried; other codes, including 5xx, return the connection
			// as is. If the retry also fails, its connection is returned open for the caller.
			if(code == HttpURLConnection.HTTP_BAD_REQUEST || code == HttpURLConnection.HTTP_NOT_FOUND || code == -1) {
				// Error
				CommonUtils.debug(Log.ERROR, TAG, "#################### HTTP REQUEST ERROR ####################");
				CommonUtils.debug(Log.ERROR, TAG, "HTTP RESPONSE ERROR : responseCode(" + code + ")");

				// Waits 200 ms, then resends with the entity as already converted. A POST_KEY
				// entity is now form text, so the retry's JSON parse fails and that text is sent
				// unchanged.
				if (!isRetry) {
					connection.disconnect();
					// retry http request
					SystemClock.sleep(200);
					CommonUtils.debug(Log.ERROR, TAG, "Retry request");
					return httpRequest(method, reqUrl, entity, true);
				}
			}

			return connection;

		} catch(java.io.IOException e) {
			CommonUtils.debug(Log.ERROR, TAG, "#################### HTTP REQUEST ERROR ####################\n" + e);
			e.printStackTrace();

			// An I/O error while reading the status gets the same single retry; a second failure
			// returns null.
			if (!isRetry) {
				// retry http request
				SystemClock.sleep(200);
				return httpRequest(method, reqUrl, entity, true);
			}
		}

		return null;
	}

	/**
	 * Map 을 key=value&key=value 형태의 Post data 로 변환
	 *
	 * @param printMap Post data Map
	 * @return Post data 문자열
	 */
	private String getPostData(Map<String, Object> printMap) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> item : printMap.entrySet()) {
			// '&' goes before every entry but the first, so an empty map yields "". Nested maps
			// and lists are written with toString.
			if (sb.length() != 0) sb.append('&');
			sb.append(URLEncoder.encode(item.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(String.valueOf(item.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * JSONObject to Map<String, Object>
	 *
	 * @param object JSONObject
	 * @return Map<String, Object>
	 * @throws JSONException
	 */
	private Map<String, Object> toMap(JSONObject object) throws JSONException {
		// Nested arrays and objects are converted recursively; other values, including
		// JSONObject.NULL, are kept as they are.
		Map<String, Object> map = new HashMap<>();

		Iterator keys = object.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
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

	/**
	 * JSONArray to List<Object>
	 *
	 * @param array JSONArray
	 * @return List<Object>
	 * @throws JSONException
	 */
	public List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<>();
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

}
