/*
 * Holds app-wide constants for network result codes, token prefixes and server addresses. The
 * static block fills the mutable URI fields from the production constants when the class loads, so
 * callers never see them empty.
 */
package com.torrelio;

import com.torrelio.util.Preferences;

public class TorreLio {
    public static final int NETWORK_SUCCESS = 1;
    public static final int NETWORK_FAIL = 0;
    public static final int NETWORK_NOT_AVAILABLE = -1;
    public static final String TAG = TorreLio.class.getSimpleName();

    public static final String SERVER_URI_PRO = "https://quizapp.example";
    public static final String SERVER_URI_PRO_WEBVIEW = "https://quizapp.example";
    public static final String TOKEN_TYPE_BASIC = "Basic ";
    public static final String TOKEN_TYPE_BEARER = "Bearer ";

    public static String serverDomain = "";
    public static String serverUri = "";
    public static String serverWebViewUri = "";
    static {
        serverUri = SERVER_URI_PRO;
        serverDomain = serverUri;
        // The web view address is the web view base with "/quiz" appended.
        serverWebViewUri = SERVER_URI_PRO_WEBVIEW + "/quiz";
    }

    // The stored server URI is read but the production URI is always used.
    private static String getUri() {
        Preferences.getServerUri();
        return SERVER_URI_PRO;
    }

    public static String BASIC_TOKEN = "";
}
