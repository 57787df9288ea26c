/*
 * Derives two strings from the installed app and the device. The first is a SHA-1 fingerprint of
 * the first signing certificate. The second is a token that joins the caller's data with
 * SecurityCore's app id, the device id and the current time in seconds, then passes it to native
 * code. Both methods catch every Throwable and return a fixed fallback instead of throwing.
 */
package com.welvarix.sys.device;

import android.content.Context;
import android.content.pm.PackageInfo;

import lib.common.base.util.AppUtils;

import java.security.MessageDigest;
import java.util.Calendar;

public final class DeviceSigner {
    // Upper-case hex SHA-1 of the first signing certificate; all zeros on failure
    public static String getSignatureHash() {
        try {
            Context xContext = SecurityCore.getInstance().context != null ? SecurityCore.getInstance().context : AppUtils.getApp().getApplicationContext();
            // 64 is PackageManager.GET_SIGNATURES, which is needed for the signatures array to be
            // filled in.
            PackageInfo xInfo = xContext.getPackageManager().getPackageInfo(xContext.getPackageName(), 64);
            byte[] byCerts = xInfo.signatures[0].toByteArray();
            MessageDigest xSHA1 = MessageDigest.getInstance("SHA1");
            byte[] xb = xSHA1.digest(byCerts);
            String result = AppUtils.bytesToHex(xb);
            return result.toUpperCase();
        } catch (Throwable th) {
            return "0000000000000000000000000000000000000000";
        }
    }

    // Passes "data_aid_did_timestamp" to native code 601 and returns the result as hex
    public static String createSignedToken(String dataString) {
        Calendar xCalendar = Calendar.getInstance();
        // Seconds since the epoch, cast to int.
        int xTimestamp = (int) (xCalendar.getTimeInMillis() / 1000);
        SecurityCore xBkg = SecurityCore.getInstance();
        String aid = xBkg.getAppId();
        String did = SecurityCore.getDeviceId();
        String xRaw = dataString + "_" + aid + "_" + did + "_" + xTimestamp;
        // Stays empty if the native call or the hex conversion throws.
        String signed = "";
        try {
            byte[] sig = (byte[]) NativeLib.meta(601, null, xRaw.getBytes());
            signed = AppUtils.bytesToHex(sig);
        } catch (Throwable th) {
        }
        return signed;
    }
}
