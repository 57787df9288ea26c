package com.talralin.gdpr;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells from the device's region whether consent is needed: the SIM's country, else the locale's.
 * An EEA country or no country at all counts as in the EEA; a region that cannot be read is a
 * failed check.
 */
public class CheckInEEATask extends AsyncTask<Void, Void, ADXGDPR.ADXLocate> {

    public interface CheckInEEAListener {
        void onResult(ADXGDPR.ADXLocate locate);
    }

    /**
     * The EU members with Iceland, Liechtenstein and Norway.
     */
    public static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    public final CheckInEEAListener listener;

    public CheckInEEATask(CheckInEEAListener listener) {
        this.listener = listener;
    }

    @Override
    protected ADXGDPR.ADXLocate doInBackground(Void... voids) {
        try {
            TelephonyManager tm = (TelephonyManager) ADXGDPR.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = Locale.getDefault().getCountry();
            }
            if (TextUtils.isEmpty(country) || EEA_COUNTRIES.contains(country.toUpperCase(Locale.US))) {
                return ADXGDPR.ADXLocate.ADXLocateInEEAorUnknown;
            }
            return ADXGDPR.ADXLocate.ADXLocateNotEEA;
        } catch (Exception e) {
            return ADXGDPR.ADXLocate.ADXLocateCheckFail;
        }
    }

    @Override
    protected void onPostExecute(ADXGDPR.ADXLocate locate) {
        listener.onResult(locate);
    }
}
