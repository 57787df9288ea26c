/*
 * Static wrapper around one private SharedPreferences file. It offers named getters and setters,
 * all string-valued, for the device id, push token, push identity, access token, first-run flag
 * and a server URI. init must be called first: until then each write is dropped and each read
 * returns a fallback, with an error logged. Writes use apply, so they are queued rather than
 * confirmed before the call returns.
 */
package com.torrelio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Preferences {
  private static final String TAG = Preferences.class.getSimpleName();
  private static final String NAME = "ShinbishauntedHose";
  /**
   * Set only by init and read by getPreferences on every access.
   */
  private static Context mApplicationContext = null;

  /**
   * The file is looked up by name on each call. Android caches SharedPreferences per name, so
   * repeated lookups return the same instance.
   */
  private static SharedPreferences getPreferences() {
    if (mApplicationContext == null) {
      Log.e(TAG, "error preferences not init");
      return null;
    }
    return mApplicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  }

  private static void putString(final String key, final String value) {
    SharedPreferences pref = getPreferences();

    if (pref == null) {
      return;
    }

    SharedPreferences.Editor editor = pref.edit();
    editor.putString(key, value);
    // apply updates the in-memory values at once and writes to disk in the background, with no
    // success result.
    editor.apply();
  }

  private static void putBoolean(final String key, final boolean value) {
    SharedPreferences pref = getPreferences();

    if (pref == null) {
      return;
    }

    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  private static void putInt(final String key, final int value) {
    SharedPreferences pref = getPreferences();

    if (pref == null) {
      return;
    }

    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  private static void putLong(final String key, final long value) {
    SharedPreferences pref = getPreferences();

    if (pref == null) {
      return;
    }

    SharedPreferences.Editor editor = pref.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  private static String getString(final String key) {
    SharedPreferences pref = getPreferences();
    if (pref == null) {
      // Returns "" both before init and for a missing key, so callers cannot tell these cases
      // apart.
      return "";
    }
    return pref.getString(key, "");
  }

  private static boolean getBoolean(final String key) {
    SharedPreferences pref = getPreferences();
    if (pref == null) {
      return false;
    }
    return pref.getBoolean(key, false);
  }

  private static boolean getBoolean(final String key, boolean defaultValue) {
    SharedPreferences pref = getPreferences();
    if (pref == null) {
      // Before init this returns false whatever defaultValue is. For example, getBoolean(k, true)
      // gives false when the store is not set up.
      return false;
    }
    return pref.getBoolean(key, defaultValue);
  }

  private static int getInt(final String key, int defaultValue) {
    SharedPreferences pref = getPreferences();
    if (pref == null) {
      // Before init this returns 0 rather than defaultValue.
      return 0;
    }
    return pref.getInt(key, defaultValue);
  }

  /**
   * defaultValue is an int widened to long. For example, a missing key with defaultValue 5 returns
   * 5L.
   */
  private static long getLong(final String key, int defaultValue) {
    SharedPreferences pref = getPreferences();
    if (pref == null) {
      return 0;
    }
    return pref.getLong(key, defaultValue);
  }

  private static final String KEY_DEVICE_ID = "device_id";

  public static void setDeviceId(final String deviceId) {
    putString(KEY_DEVICE_ID, deviceId);
  }

  public static String getDeviceId() {
    return getString(KEY_DEVICE_ID);
  }

  private static final String KEY_PUSH_TOKEN = "push_token";

  public static void setPushToken(final String token) {
    putString(KEY_PUSH_TOKEN, token);
  }

  public static String getPushToken() {
    return getString(KEY_PUSH_TOKEN);
  }

  private static final String KEY_PUSH_IDENTITY = "push_identity";

  public static void setPushIdentity(final String identity) {
    putString(KEY_PUSH_IDENTITY, identity);
  }

  public static String getPushIdentity() {
    return getString(KEY_PUSH_IDENTITY);
  }

  private static final String KEY_ACCESS_TOKEN = "access_token";

  public static void setAccessToken(final String deviceToken) {
    putString(KEY_ACCESS_TOKEN, deviceToken);
  }

  public static String getAccessToken() {
    return getString(KEY_ACCESS_TOKEN);
  }

  private static final String KEY_FIRST_RUN = "device_first_run";

  /**
   * Every accessor in this class depends on this Context, so init has to run before any of them.
   */
  public static void init(Context context) {
    mApplicationContext = context;
  }

  /**
   * The first-run flag is stored as a string, not as a boolean.
   */
  public static void setFirstRun(final String firstRun) {
    putString(KEY_FIRST_RUN, firstRun);
  }

  public static String getFirstRun() {
    return getString(KEY_FIRST_RUN);
  }


  private static final String KEY_DEVICE_UUID = "device_uuid";

  /**
   * server uri test.
   */
  private static final String KEY_SERVER_URI_TEST = "SERVER_URI_TEST";

  /**
   * Reads the SERVER_URI_TEST key, which gives "" when it is unset or before init.
   */
  public static String getServerUri() {
    return Preferences.getString(KEY_SERVER_URI_TEST);
  }

  public static void setServerUri(final String uri) {
    Preferences.putString(KEY_SERVER_URI_TEST, uri);
  }
}
