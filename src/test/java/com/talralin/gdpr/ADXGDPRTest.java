/*
 * Robolectric tests of the consent state ADXGDPR stores, its MoPub setup, and the EEA check that
 * decides whether ADXGDPRDialog appears. ADXGDPR keeps static state, namely isLimitTracking and
 * the mContext that CheckInEEATask reads, so reset restores both before each test. Results come
 * back through a callback into an AtomicReference, which awaitReport waits on. The SIM country set
 * on the shadow TelephonyManager steers the check.
 */
package com.talralin.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.mopub.common.MoPub;
import com.talralin.gdpr.ADXGDPR.ADXConsentState;
import com.torrelio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static com.torrelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ADXGDPRTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the latest reported state. Clearing it after each read means the next wait only ends
     * on a new report.
     */
    private final AtomicReference<ADXConsentState> reported = new AtomicReference<>();

    @Before
    public void reset() {
        ADXGDPR.isLimitTracking = false;
        ADXGDPR.mContext = context;
    }

    /**
     * getResultGDPR answers with an int, the enum's ordinal, so expected states are converted
     * here.
     */
    private int state(ADXConsentState s) {
        return s.ordinal();
    }

    private ADXConsentState awaitReport() {
        waitFor("the consent result", () -> reported.get() != null);
        return reported.getAndSet(null);
    }

    private void simCountry(String iso) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    @Test
    public void resultFollowsTheStoredStateAndAdTracking() {
        // With nothing stored, the result is Unknown and no consent counts as shown.
        assertEquals(state(ADXConsentState.ADXConsentStateUnknown), ADXGDPR.getResultGDPR(context));
        assertFalse(ADXGDPR.wasConsentShowing(context));

        ADXGDPR.saveResultGDPR(context, ADXConsentState.ADXConsentStateConfirm);
        assertEquals(state(ADXConsentState.ADXConsentStateConfirm), ADXGDPR.getResultGDPR(context));
        assertTrue(ADXGDPR.wasConsentShowing(context));

        // Limited ad tracking reports Denied even though Confirm is stored.
        ADXGDPR.isLimitTracking = true;
        assertEquals(state(ADXConsentState.ADXConsentStateDenied), ADXGDPR.getResultGDPR(context));
        ADXGDPR.isLimitTracking = false;

        // clearConsentShowing also drops the stored answer, so the result returns to Unknown.
        ADXGDPR.clearConsentShowing(context);
        assertFalse(ADXGDPR.wasConsentShowing(context));
        assertEquals(state(ADXConsentState.ADXConsentStateUnknown), ADXGDPR.getResultGDPR(context));
        // A null context gives NotRequired.
        assertEquals(state(ADXConsentState.ADXConsentStateNotRequired), ADXGDPR.getResultGDPR(null));
    }

    @Test
    public void initWithSaveGDPRStateSavesAndSetsMoPubConsent() {
        // With no MoPub unit, the state is only saved and reported.
        ADXGDPR.initWithSaveGDPRState(context, null, ADXConsentState.ADXConsentStateConfirm, reported::set);
        assertEquals(ADXConsentState.ADXConsentStateConfirm, awaitReport());
        assertEquals(state(ADXConsentState.ADXConsentStateConfirm), ADXGDPR.getResultGDPR(context));

        // With a unit, MoPub is initialised, and Denied stops the collection of personal
        // information.
        ADXGDPR.initWithSaveGDPRState(context, "mopub-unit", ADXConsentState.ADXConsentStateDenied, reported::set);
        assertEquals(ADXConsentState.ADXConsentStateDenied, awaitReport());
        assertTrue(MoPub.isSdkInitialized());
        assertFalse(MoPub.getPersonalInformationManager().canCollectPersonalInformation());

        // NotRequired allows the collection of personal information again.
        ADXGDPR.initWithSaveGDPRState(context, "mopub-unit", ADXConsentState.ADXConsentStateNotRequired, reported::set);
        assertEquals(ADXConsentState.ADXConsentStateNotRequired, awaitReport());
        assertTrue(MoPub.getPersonalInformationManager().canCollectPersonalInformation());

        // A null context reports Unknown straight away, which is why the reference is read without
        // waiting.
        ADXGDPR.initWithSaveGDPRState(null, null, ADXConsentState.ADXConsentStateConfirm, reported::set);
        assertEquals(ADXConsentState.ADXConsentStateUnknown, reported.get());
    }

    @Test
    public void outsideTheEEAConsentIsNotRequired() {
        // With kr outside the EEA, the check reports NotRequired, stores it and shows no dialog.
        simCountry("kr");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADXGDPR.initWithShowAdxConsent(activity, null, false, reported::set);
        assertEquals(ADXConsentState.ADXConsentStateNotRequired, awaitReport());
        assertEquals(state(ADXConsentState.ADXConsentStateNotRequired), ADXGDPR.getResultGDPR(context));

        // Stored now: reported again without a check.
        ADXGDPR.showAdxConsent(activity, true, reported::set);
        assertEquals(ADXConsentState.ADXConsentStateNotRequired, awaitReport());
        // Even with the true flag, the stored answer is reported and no dialog is shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void aFailedCheckReportsUnknownAndStoresNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With mContext null, getSystemService throws inside CheckInEEATask, and its catch returns
        // CheckFail. That is reported as Unknown, and nothing is stored.
        ADXGDPR.mContext = null;
        ADXGDPR.showAdxConsent(activity, false, reported::set);
        assertEquals(ADXConsentState.ADXConsentStateUnknown, awaitReport());
        assertFalse(ADXGDPR.wasConsentShowing(context));
    }

    private Dialog consentDialog() {
        // The dialog only appears after the check runs in the background, so the test waits until
        // the newest dialog is a showing ADXGDPRDialog.
        waitFor("the consent dialog", () -> ShadowDialog.getLatestDialog() instanceof ADXGDPRDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void insideTheEEAOrInDebugTheDialogAsks() {
        // CheckInEEATask upper-cases the lowercase de before the lookup, so it counts as EEA and
        // the dialog asks.
        simCountry("de");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADXGDPR.initWithShowAdxConsent(activity, "mopub-unit", false, reported::set);
        consentDialog().findViewById(R.id.gdpr_agree).performClick();
        assertEquals(ADXConsentState.ADXConsentStateConfirm, awaitReport());
        assertEquals(state(ADXConsentState.ADXConsentStateConfirm), ADXGDPR.getResultGDPR(context));

        // With the answer cleared, us is outside the EEA, yet the true flag still brings the
        // dialog up.
        ADXGDPR.clearConsentShowing(context);
        simCountry("us");
        ADXGDPR.showAdxConsent(activity, true, reported::set);
        Dialog dialog = consentDialog();
        // Disagree closes the dialog, reports Denied and stores it.
        dialog.findViewById(R.id.gdpr_disagree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ADXConsentState.ADXConsentStateDenied, awaitReport());
        assertEquals(state(ADXConsentState.ADXConsentStateDenied), ADXGDPR.getResultGDPR(context));
    }
}
