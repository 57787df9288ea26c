/*
 * Runs push registration against BelnoVex as a chain of callbacks. saveLocalPushInfo gets the
 * Firebase instance id and token and saves them to Preferences. setDevice then registers the
 * device, and on an accepted code setIdentity sends the saved identity and setTag applies any
 * stored tag name. Each step starts inside the previous step's callback, and the final code, or
 * null, reaches the listener. Only a success listener is attached to the instance id request, so
 * if that request fails the listener is not called.
 */
package com.torrelio.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

/**
 * Registers this device with BelnoVex using the Firebase instance id. Listeners receive null
 * when there is nothing to register, otherwise a result code string.
 */
public class PushUtil {

  /**
   * Static, so it is shared by all calls. Only the three-argument saveLocalPushInfo assigns it,
   * and nothing clears it, so later two-argument calls still apply the last tag stored.
   */
  private static String mTagName;

  public static void saveLocalPushInfo(Activity activity,final OnEventListener listener) {
    FirebaseInstanceId.getInstance().getInstanceId()
        .addOnSuccessListener(activity, instanceIdResult -> {
          String deviceId = instanceIdResult.getId();
          String token = instanceIdResult.getToken();
          // Both values must be non-empty. Otherwise nothing is saved and the listener receives
          // null.
          if (!TextUtils.isEmpty(deviceId)&&!TextUtils.isEmpty(token)) {
            Preferences.setDeviceId(deviceId);
            Preferences.setPushToken(token);
            // The push identity is the same value as the device id.
            Preferences.setPushIdentity(deviceId);
            setDevice(activity, listener);
          } else {
            if (listener != null) {
              listener.onEvent(null);
            }
          }
        });
  }
  public static void saveLocalPushInfo(Activity activity, String tagName,final OnEventListener listener) {
    FirebaseInstanceId.getInstance().getInstanceId()
        .addOnSuccessListener(activity, instanceIdResult -> {
          String deviceId = instanceIdResult.getId();
          String token = instanceIdResult.getToken();
          if (!TextUtils.isEmpty(deviceId)&&!TextUtils.isEmpty(token)) {
            Preferences.setDeviceId(deviceId);
            Preferences.setPushToken(token);
            Preferences.setPushIdentity(deviceId);
            setDevice(activity, listener);
            // The field is assigned after setDevice is called. Its callback reads mTagName only
            // when it runs, and uses whatever the field holds at that moment.
            mTagName = tagName;
          } else {
            if (listener != null) {
              listener.onEvent(null);
            }
          }
        });
  }

  /**
   * Codes "200" and "201" from onComplete, and "504" from onError, count as accepted and continue
   * to setIdentity and the optional tag. Any other code goes straight to the listener, and the
   * chain stops there.
   */
  private static void setDevice(Context context, final OnEventListener listener) {
    BelnoVexManager manager = BelnoVexManager.getInstance(context);
    manager.setDevice(new NetworkUtility.ObjectListener() {
      @Override
      public void onComplete(String code, String msg, JSONObject json) {
        switch (code) {
          case "200":
          case "201":
            // 원활하게실행됨
            setIdentity(context, listener);
            // setTag makes its own setDevice call before tagging, so the device is registered a
            // second time on this path.
            if (mTagName!=null) {
              setTag(mTagName, context);
            }
            break;
          default:
            if (listener != null) {
              listener.onEvent(code);
            }
            break;
        }
      }

      @Override
      public void onError(String code, String msg) {
        switch (code) {
          case "504":
            // 원활하게실행됨
            setIdentity(context, listener);
            if (mTagName!=null) {
              setTag(mTagName, context);
            }
            break;
          default:
            if (listener != null) {
              listener.onEvent(code);
            }
            break;
        }
      }
    });
  }

  /**
   * The identity is read back from Preferences, not passed in. If it is empty, the listener gets
   * null and no request is sent.
   */
  private static void setIdentity(Context context, final OnEventListener listener) {
    String identity = Preferences.getPushIdentity();
    if (TextUtils.isEmpty(identity)) {
      if (listener != null) {
        listener.onEvent(null);
      }
    } else {
      BelnoVexManager manager = BelnoVexManager.getInstance(context);
      // Both callbacks pass the code on the same way, so the listener has to check the code value
      // to tell success from error.
      manager.setIdentity(identity, new NetworkUtility.ObjectListener() {
        @Override
        public void onComplete(String code, String msg, JSONObject json) {
          if (listener != null) {
            listener.onEvent(code);
          }
        }

        @Override
        public void onError(String code, String msg) {
          if (listener != null) {
            listener.onEvent(code);
          }
        }
      });
    }
  }

  /**
   * If no identity is saved, the listener gets null and no request is sent. The saved identity
   * stays in Preferences after removal.
   */
  public static void removeIdentity(Context context, final OnEventListener listener) {
    String identity = Preferences.getPushIdentity();
    if (TextUtils.isEmpty(identity)) {
      if (listener != null) {
        listener.onEvent(null);
      }
    } else {
      BelnoVexManager manager = BelnoVexManager.getInstance(context);
      // The listener gets the server's code, as for setIdentity.
      manager.removeIdentity(new NetworkUtility.ObjectListener() {
        @Override
        public void onComplete(String code, String msg, JSONObject json) {
          CommonUtils.debug("removeIdentity");
          if (listener != null) {
            listener.onEvent(code);
          }
        }

        @Override
        public void onError(String code, String msg) {
          if (listener != null) {
            listener.onEvent(code);
          }
        }
      });
    }
  }

  /**
   * Both results are ignored, so callers get no confirmation that the setting was applied.
   */
  public static void setAdvertisePushEnable(Boolean enable, Context context) {
    BelnoVexManager manager = BelnoVexManager.getInstance(context);
    manager.setAdvertisePushEnable(enable, new NetworkUtility.ObjectListener() {
      @Override
      public void onComplete(String code, String msg, JSONObject json) {
      }

      @Override
      public void onError(String code, String msg) {
      }
    });
  }

  /**
   * Registers the device first and adds the tag only after "200" or "201" on completion, or "504"
   * on error. Any other code drops the tag silently, and no result reaches the caller.
   */
  public static void setTag(String tag, Context context) {
    BelnoVexManager manager = BelnoVexManager.getInstance(context);
    manager.setDevice(new NetworkUtility.ObjectListener() {
      @Override
      public void onComplete(String code, String msg, JSONObject json) {
        switch (code) {
          case "200":
          case "201":
            // 원활하게실행됨
            manager.setTag(tag, new NetworkUtility.ObjectListener() {
              @Override
              public void onComplete(String code, String msg, JSONObject json) {
              }

              @Override
              public void onError(String code, String msg) {
              }
            });
            break;
          default:
            break;
        }
      }

      @Override
      public void onError(String code, String msg) {
        switch (code) {
          case "504":
            // 원활하게실행됨
            manager.setTag(tag, new NetworkUtility.ObjectListener() {
              @Override
              public void onComplete(String code, String msg, JSONObject json) {
              }

              @Override
              public void onError(String code, String msg) {
              }
            });
            break;
          default:

            break;
        }
      }
    });
  }

  /**
   * Asks for the device's tags and only writes the code and message to the debug log. Nothing is
   * returned to the caller.
   */
  public static void getTag(String tag, Context context) {
    BelnoVexManager manager = BelnoVexManager.getInstance(context);
    manager.getDeviceTag(new NetworkUtility.ObjectListener() {
      @Override
      public void onComplete(String code, String msg, JSONObject json) {
        CommonUtils.debug(code);
        CommonUtils.debug(msg);
      }

      @Override
      public void onError(String code, String msg) {
        CommonUtils.debug(code);
        CommonUtils.debug(msg);
      }
    });
  }

  /**
   * Both results are ignored, so a failed removal goes unreported.
   */
  public static void removeTag(String tag, Context context) {
    BelnoVexManager manager = BelnoVexManager.getInstance(context);
    manager.removeTag(tag, new NetworkUtility.ObjectListener() {
      @Override
      public void onComplete(String code, String msg, JSONObject json) {
      }

      @Override
      public void onError(String code, String msg) {
      }
    });
  }
}
