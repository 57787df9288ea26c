/*
 * Runs the ad consent flow. It initializes MoPub when an ad unit ID is given and reads advertising
 * ID info to set a shared limit-tracking flag. It may then check EEA location and show a consent
 * dialog, store the resulting state and pass it to MoPub's personal info manager. State lives in
 * static fields and in a private preferences file that holds the consent enum's ordinal. An init
 * method must run first so that mContext is set before the callbacks, getResultGDPR readers and
 * sendVersionInformation use it.
 */
package com.talralin.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;

public class ADXGDPR {

    public static final String TAG = ADXGDPR.class.getSimpleName();

    /**
     * Application context captured by the init methods; the callbacks and sendVersionInformation
     * use it instead of the caller's context.
     */
    public static Context mContext;
    /**
     * Set from each advertising info result: true when the info is null or limit ad tracking is
     * on. It forces getResultGDPR to Denied and makes changeMoPubConsent revoke.
     */
    public static boolean isLimitTracking = false;
    public static AdvertisingIdClient.Info mAdvertisingInfo;

    /**
     * Preference key holding the consent state as an enum ordinal; wasConsentShowing checks only
     * whether this key exists.
     */
    public static final String ADX_RESULT_GDPR = "adx_result_gdpr";
    public static String ADX_SDK_VERSION = "2.0.8";

    /**
     * Ordinals are saved and read back through values()[...], so reordering or inserting constants
     * changes what stored results mean.
     */
    public enum ADXConsentState { ADXConsentStateUnknown, ADXConsentStateNotRequired, ADXConsentStateDenied, ADXConsentStateConfirm }
    public enum ADXLocate { ADXLocateInEEAorUnknown, ADXLocateNotEEA, ADXLocateCheckFail }

    public interface ADXConsentListener {
        void onResult(ADXConsentState consentState);
    }

    public interface ADXLocateListener {
        void onResult(ADXLocate localeState);
    }

    public static void checkInEEAorUnknown(final ADXLocateListener locateListener) {
        (new CheckInEEATask(new CheckInEEATask.CheckInEEAListener() {
            @Override
            public void onResult(ADXLocate locate) {
                locateListener.onResult(locate);
            }
        })).execute();
    }

    /**
     * With the key removed, wasConsentShowing returns false, so the next showAdxConsent runs the
     * location check and dialog again.
     */
    public static void clearConsentShowing(Context context) {
        try {
            if (context != null) {
                SharedPreferences sharedPreferences = getSharedPreferences(context);
                sharedPreferences.edit().remove(ADX_RESULT_GDPR).apply();
            } else {
                MoPubLog.e("<CAUTION!> Context should not be null");
            }
        } catch (Exception e) { }
    }

    /**
     * Returns an ordinal, not the enum. Limit tracking overrides any stored value with Denied, an
     * empty store gives Unknown, and a null context or an exception gives NotRequired.
     */
    public static int getResultGDPR(Context context) {
        try {
            if (context != null) {
                if (isLimitTracking) {
                    return ADXConsentState.ADXConsentStateDenied.ordinal();
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences(context);
                    return  sharedPreferences.getInt(ADX_RESULT_GDPR, ADXConsentState.ADXConsentStateUnknown.ordinal());
                }
            } else {
                MoPubLog.e("<CAUTION!> Context should not be null");
            }
        } catch (Exception e) { }
        return ADXConsentState.ADXConsentStateNotRequired.ordinal();
    }

    public static final String ADX_RESULT_MIGRATE_SHAREDPREF = "adx_result_migrate_sharedpref";
    public static SharedPreferences getSharedPreferences(Context context) {
        try {
            // From API 24 the file lives in device-protected storage. The migrated flag is kept in
            // the destination file, so the move is tried until it succeeds once and then skipped;
            // a failed move is logged and tried again on the next call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Move the preferences once into device protected storage
                Context deviceContext = context.createDeviceProtectedStorageContext();
                SharedPreferences originalPref = deviceContext.getSharedPreferences("talralin", Context.MODE_PRIVATE);
                if (! originalPref.getBoolean(ADX_RESULT_MIGRATE_SHAREDPREF, false)) {
                    if (deviceContext.moveSharedPreferencesFrom(context, "talralin")) {
                        originalPref.edit().putBoolean(ADX_RESULT_MIGRATE_SHAREDPREF, true).apply();
                    } else {
                        MoPubLog.e("Failed to migrate shared preferences.");
                    }
                }
                // Every later read and write uses the device-protected file, even after a failed
                // move.
                context = deviceContext;
            }
            return context.getSharedPreferences("talralin", Context.MODE_PRIVATE);
        } catch (Exception e) { }
        // Reached only when something threw; the callers wrap their use of the result in their own
        // try blocks.
        return null;
    }

    /**
     * Saves a consent state the caller already knows instead of showing a dialog. The advertising
     * info lookup comes first so that isLimitTracking is current when saveResultGDPR passes the
     * state to MoPub. MoPub is initialized first when needed, because changeMoPubConsent does
     * nothing on an uninitialized SDK.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static void initWithSaveGDPRState(final Context context, final String mopubAdUnitId, final ADXConsentState consentState, final ADXConsentListener gdprListener) {
        Log.d(TAG, "ADXLibrary Android ver - " + ADX_SDK_VERSION);

        try {
            // Errors from either ad library here are ignored, so consent handling still goes on.
            MobileAds.setAppMuted(true);
            MoPub.setBrowserAgent(MoPub.BrowserAgent.NATIVE);
        } catch (Exception e) { }

        Log.d(TAG, "Call initWithShowAdxConsent");
        if (context != null) {
            mContext = context.getApplicationContext();
            (new AdvertisingInfoTask(new AdvertisingInfoTask.AdvertisingInfoListener() {
                @Override
                public void onInfoReceived(AdvertisingIdClient.Info info) {
                    mAdvertisingInfo = info;
                    if (mAdvertisingInfo == null || mAdvertisingInfo.isLimitAdTrackingEnabled()) {
                        isLimitTracking = true;
                    } else {
                        isLimitTracking = false;
                    }

                    // With an empty ad unit ID, initialization is skipped; the state is still
                    // saved but reaches MoPub only if MoPub was initialized elsewhere.
                    if (MoPub.isSdkInitialized() || TextUtils.isEmpty(mopubAdUnitId))
                    {
                        saveResultGDPR(mContext, consentState);
                        gdprListener.onResult(consentState);
                    }else {
                        MoPub.initializeSdk(context, new SdkConfiguration.Builder(mopubAdUnitId).build(), new SdkInitializationListener() {
                            @Override
                            public void onInitializationFinished() {
                                saveResultGDPR(mContext, consentState);
                                gdprListener.onResult(consentState);
                            }
                        });
                    }
                }
            })).execute(mContext);
        } else {
            MoPubLog.e("<CAUTION!> Context should not be null");
            // With no context, the listener gets Unknown at once and nothing is saved;
            // sendVersionInformation still runs with whatever mContext holds.
            gdprListener.onResult(ADXConsentState.ADXConsentStateUnknown);
        }

        sendVersionInformation();
    }

    /**
     * Initializes MoPub at INFO log level when needed and then runs showAdxConsent, so the consent
     * update has an SDK to act on. Here the stored result comes from the location check or the
     * dialog, not from the caller.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static void initWithShowAdxConsent(final Activity activity, final String adUnitId, final boolean isDebug, final ADXConsentListener gdprListener) {
        Log.d(TAG, "ADXLibrary Android ver - " + ADX_SDK_VERSION);

        try {
            MobileAds.setAppMuted(true);
            MoPub.setBrowserAgent(MoPub.BrowserAgent.NATIVE);
        } catch (Exception e) { }

        Log.d(TAG, "Call initWithShowAdxConsent");
        if (activity != null) {
            // Set before showAdxConsent, whose callbacks read and write preferences through
            // mContext.
            mContext = activity.getApplicationContext();
            if (MoPub.isSdkInitialized() || TextUtils.isEmpty(adUnitId))
            {
                showAdxConsent(activity, isDebug, gdprListener);
            }else {
                MoPub.initializeSdk(activity, new SdkConfiguration.Builder(adUnitId).withLogLevel(MoPubLog.LogLevel.INFO).build(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        showAdxConsent(activity, isDebug, gdprListener);
                    }
                });
            }
        } else {
            MoPubLog.e("<CAUTION!> Context should not be null");
            gdprListener.onResult(ADXConsentState.ADXConsentStateUnknown);
        }

        sendVersionInformation();
    }

    /**
     * Saving and updating MoPub happen together: a null context skips both, and any exception is
     * swallowed.
     */
    public static void saveResultGDPR(Context context, ADXConsentState consentState) {
        try {
            if (context != null) {
                SharedPreferences sharedPreferences = getSharedPreferences(context);
                sharedPreferences.edit().putInt(ADX_RESULT_GDPR, consentState.ordinal()).apply();

                changeMoPubConsent(consentState);
            } else {
                MoPubLog.e("<CAUTION!> Context should not be null");
            }
        } catch (Exception e) { }
    }

    /**
     * Grants only for Confirm or NotRequired with limit tracking off, and revokes in every other
     * case. Example: NotRequired with isLimitTracking true revokes.
     */
    public static void changeMoPubConsent(ADXConsentState consentState) {
        try {
            // When the SDK is not initialized, the state stays only in preferences.
            if (MoPub.isSdkInitialized()) {
                PersonalInfoManager pim = MoPub.getPersonalInformationManager();
                if ((consentState == ADXConsentState.ADXConsentStateConfirm || consentState == ADXConsentState.ADXConsentStateNotRequired) && !isLimitTracking) {
                    pim.grantConsent();
                } else {
                    pim.revokeConsent();
                }
            }
        } catch (Exception e) { }
    }

    public static void sendVersionInformation() {
        (new SendSDKVersionTask()).execute(mContext);
    }

    /**
     * When a result is already stored, the listener gets it without any check. Otherwise the
     * location check decides. NotEEA saves and reports NotRequired, and a failed check reports
     * Unknown and saves nothing. EEA or unknown shows the dialog. With isDebug true, the location
     * result is ignored and the dialog always shows.
     */
    public static void showAdxConsent(final Activity activity, final boolean isDebug, final ADXConsentListener gdprListener) {
        (new AdvertisingInfoTask(new AdvertisingInfoTask.AdvertisingInfoListener() {
            @Override
            public void onInfoReceived(AdvertisingIdClient.Info info) {
                mAdvertisingInfo = info;
                if (mAdvertisingInfo == null || mAdvertisingInfo.isLimitAdTrackingEnabled()) {
                    isLimitTracking = true;
                } else {
                    isLimitTracking = false;
                }

                // wasConsentShowing also returns true on a null context or a read error, so those
                // cases skip the dialog and report whatever getResultGDPR yields.
                if (!wasConsentShowing(activity)) {
                    checkInEEAorUnknown(new ADXLocateListener() {
                        @Override
                        public void onResult(ADXLocate locate) {
                            if (!isDebug) {
                                if (locate == ADXLocate.ADXLocateNotEEA) {
                                    Log.d(TAG, "Locate Not EEA");
                                    saveResultGDPR(mContext, ADXConsentState.ADXConsentStateNotRequired);
                                    gdprListener.onResult(ADXConsentState.ADXConsentStateNotRequired);
                                    return;
                                } else if (locate == ADXLocate.ADXLocateCheckFail) {
                                    Log.d(TAG, "Locate Check fail");
                                    gdprListener.onResult(ADXConsentState.ADXConsentStateUnknown);
                                    return;
                                }
                            }

                            try {
                                Log.d(TAG, "Locate EEA");
                                Dialog dialog = new ADXGDPRDialog(activity);
                                dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Reads back whatever is stored after dismissal: Unknown
                                        // if nothing was saved, or Denied while limit tracking is
                                        // on.
                                        gdprListener.onResult(ADXConsentState.values()[getResultGDPR(mContext)]);
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) {
                                // If the dialog cannot be shown, the current stored result is
                                // reported so that the listener is still called.
                                Log.d(TAG, "Fail Showing Consent");
                                gdprListener.onResult(ADXConsentState.values()[getResultGDPR(mContext)]);
                            }
                        }
                    });
                } else {
                    Log.d(TAG, "Already Showing Consent");
                    gdprListener.onResult(ADXConsentState.values()[getResultGDPR(mContext)]);
                }
            }
        })).execute(mContext);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean wasConsentShowing(Context context) {
        try {
            if (context != null) {
                SharedPreferences sharedPreferences = getSharedPreferences(context);
                return sharedPreferences.contains(ADX_RESULT_GDPR);
            } else {
                MoPubLog.e("<CAUTION!> Context should not be null");
            }
        } catch (Exception e) { }
        return true;
    }

    public static String getPrivacyURL() {
        return "https://assets.talralin.kr/privacy/partners";
    }
}
