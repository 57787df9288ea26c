/*
 * Stand-in for the MoPub SDK (an ad service that is not rebuilt here): only the members the app
 * calls.
 */
package com.mopub.common.privacy;

/**
 * Holds the user's consent to personal data collection; none until granted.
 */
public class PersonalInfoManager {
    private boolean consentGranted = false;

    public void grantConsent() {
        consentGranted = true;
    }

    public void revokeConsent() {
        consentGranted = false;
    }

    public boolean canCollectPersonalInformation() {
        return consentGranted;
    }
}
