/*
 * Drives the launcher activity under Robolectric against the HTTP server that
 * TestSupport.startServer sets up, whose versions file holds an "AOS" entry or none. The tests
 * check where the intro goes next: on to PassActivity, to the update popup or to the network error
 * popup. They also check push registration, the first-run stamp and a hidden volume-key menu. Each
 * test prepares the server, network state or preferences before launching, then uses waitFor to
 * pump the main looper until the asynchronous result appears. The After hook stops any server kept
 * in the field.
 */
package com.torrelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.belnovex.android.BelnoVexManager;
import com.torrelio.R;
import com.torrelio.TorreLio;
import com.torrelio.TorreLioApplication;
import com.torrelio.server.ApiServer;
import com.torrelio.ui.popup.HiddenMenuPopup;
import com.torrelio.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.dialog.BaseDialogActivity;
import app.popup.SimplePopup;
import ext.core.tools.Utils;

import static com.torrelio.TestSupport.shownDialog;
import static com.torrelio.TestSupport.startServer;
import static com.torrelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Kept so stopServer can shut it down after each test; tests that stop their own server leave
     * it null.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Launches the manifest's LAUNCHER activity as the host does.
     */
    private IntroActivity launch(Intent extras) {
        Context app = RuntimeEnvironment.getApplication();
        // Taken from the package manager, so this is the same launch intent the device would use
        // for the app icon.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Fails if the manifest's launcher entry names any activity other than IntroActivity.
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the version check is already under way when this
        // returns.
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private static SimplePopup errorPopup(IntroActivity intro) {
        // Both server failures and a missing network are expected to show this same popup with the
        // server_error1 text.
        waitFor("the network error popup", () -> shownDialog(intro, SimplePopup.class) != null);
        SimplePopup popup = shownDialog(intro, SimplePopup.class);
        assertEquals(intro.getString(R.string.server_error1), popup.messageView.getText().toString());
        return popup;
    }

    @Test
    public void currentVersionOpensTheWebScreenWithThePushLink() throws Exception {
        // The versions file is written to a temporary file and TorreLio.serverUri now points at
        // this server, so the intro's version request reaches it.
        server = startServer("1.2.0");
        assertTrue(RuntimeEnvironment.getApplication() instanceof TorreLioApplication);
        Intent extras = new Intent().putExtra("linkUrl", "/event/7");
        IntroActivity intro = launch(extras);

        // The next screen is started for a result, so the poll uses the for-result queue rather
        // than the plain started-activity queue.
        waitFor("the web screen", () -> shadowOf(intro).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(PassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/event/7", next.getStringExtra("linkUrl"));
        assertNull(shownDialog(intro, SimplePopup.class));
    }

    @Test
    public void olderServerVersionAlsoMovesOnWithAnEmptyLink() throws Exception {
        server = startServer("1.1.9");
        IntroActivity intro = launch(null);
        waitFor("the web screen", () -> shadowOf(intro).peekNextStartedActivityForResult() != null);
        // With no linkUrl extra on the launch intent, the forwarded link is expected to be the
        // empty string, not null.
        assertEquals("", shadowOf(intro).getNextStartedActivityForResult().intent.getStringExtra("linkUrl"));
    }

    @Test
    public void newerServerVersionAsksForTheUpdate() throws Exception {
        // This holds only if versions are compared part by part as numbers: 10 beats 2 in the
        // second part, whereas a plain string comparison would put "1.10.0" below "1.2.0".
        server = startServer("1.10.0");
        IntroActivity intro = launch(null);
        waitFor("the update popup", () -> shownDialog(intro, SimplePopup.class) != null);
        SimplePopup popup = shownDialog(intro, SimplePopup.class);
        assertEquals(intro.getString(R.string.update_message), popup.messageView.getText().toString());
        // Nothing is started while the update popup is waiting for an answer.
        assertNull(shadowOf(intro).peekNextStartedActivityForResult());

        // Confirming opens the store page for the app's own package and finishes the intro.
        popup.confirmButton.performClick();
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torrelio", store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void errorStatusShowsTheNetworkErrorPopupWhoseOkClosesTheIntro() throws Exception {
        // A null version writes only an IOS entry, so the server has no AOS version to give and
        // the intro is expected to fall back to the error popup.
        server = startServer(null);
        IntroActivity intro = launch(null);
        SimplePopup popup = errorPopup(intro);
        assertNull(shadowOf(intro).peekNextStartedActivityForResult());
        popup.confirmButton.performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void noServerShowsTheNetworkErrorPopup() throws Exception {
        // Starting and then stopping the server leaves TorreLio.serverUri pointing at a port where
        // nothing listens, so the request fails to connect.
        startServer("1.2.0").stop();
        IntroActivity intro = launch(null);
        errorPopup(intro);
        assertNull(shadowOf(intro).peekNextStartedActivityForResult());
    }

    @Test
    public void noNetworkShowsThePopupOnTheIntro() throws Exception {
        server = startServer("1.2.0");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline, and the error popup is expected
        // even though the server is running.
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity intro = launch(null);
        errorPopup(intro).confirmButton.performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).peekNextStartedActivityForResult());
    }

    @Test
    public void startRegistersTheDeviceForPush() throws Exception {
        server = startServer("1.2.0");
        launch(null);
        SharedPreferences device = RuntimeEnvironment.getApplication().getSharedPreferences(BelnoVexManager.STATE, Context.MODE_PRIVATE);
        // Registration finishes in the background, so the wait polls the push library's state
        // preferences until an identity is stored there.
        waitFor("the push identity", () -> device.contains(BelnoVexManager.KEY_IDENTITY));

        String deviceId = Preferences.getDeviceId();
        assertFalse(deviceId.isEmpty());
        assertFalse(Preferences.getPushToken().isEmpty());
        // The device id is used as the push identity, both in the app's preferences and in the
        // push library's state.
        assertEquals(deviceId, Preferences.getPushIdentity());
        assertTrue(device.getBoolean(BelnoVexManager.KEY_REGISTERED, false));
        assertEquals(deviceId, device.getString(BelnoVexManager.KEY_IDENTITY, null));
    }

    @Test
    public void firstRunIsWrittenOnceAndKept() throws Exception {
        server = startServer("1.2.0");
        launch(null);
        // The stamp is a date with the time glued on, for example "2024-05-0112:00:00", where
        // "0112" is day 01 followed by hour 12.
        assertTrue(Preferences.getFirstRun().matches("\\d{4}-\\d{2}-\\d{4}:\\d{2}:\\d{2}"));

        // The stored first-run value is overwritten under its raw key; the second launch must keep
        // it, so the stamp is written only when it is missing.
        app.push.Preferences.putString("device_first_run", "2020-01-0100:00:00");
        launch(null);
        assertEquals("2020-01-0100:00:00", Preferences.getFirstRun());
    }

    /**
     * Calls onKeyDown directly, as if each key went down once.
     */
    private static void press(IntroActivity intro, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            intro.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    @Test
    public void volumeDownRunOpensTheHiddenMenuWhichStoresTheServerUri() throws Exception {
        server = startServer("1.2.0");
        IntroActivity intro = launch(null);
        // Only an unbroken run of volume-down presses counts: a run one short, an up press, and
        // another run one short must not open the menu.
        press(intro, KeyEvent.KEYCODE_VOLUME_DOWN, IntroActivity.HIDDEN_MENU_PRESSES - 1);
        press(intro, KeyEvent.KEYCODE_VOLUME_UP, 1);
        press(intro, KeyEvent.KEYCODE_VOLUME_DOWN, IntroActivity.HIDDEN_MENU_PRESSES - 1);
        assertNull(shownDialog(intro, HiddenMenuPopup.class));

        // This press completes an unbroken run of HIDDEN_MENU_PRESSES, so the menu appears.
        press(intro, KeyEvent.KEYCODE_VOLUME_DOWN, 1);
        HiddenMenuPopup popup = shownDialog(intro, HiddenMenuPopup.class);
        assertNotNull(popup);
        assertTrue(popup.isShowingInIntro);
        EditText uri = popup.getView().findViewById(R.id.popup_edit_text);
        // With nothing stored, the field shows the current TorreLio.serverUri, which is this test
        // server's address.
        assertEquals(TorreLio.serverUri, uri.getText().toString());

        uri.setText("http://127.0.0.1:8080");
        // Confirming saves the edited address as the server URI and finishes the intro.
        popup.getView().findViewById(R.id.popup_confirm_btn).performClick();
        assertEquals("http://127.0.0.1:8080", Preferences.getServerUri());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void hiddenMenuShowsTheStoredUriAndItsCancelClosesTheIntro() throws Exception {
        server = startServer("1.2.0");
        // A stored URI set before launch is shown in the field instead of TorreLio.serverUri.
        Preferences.setServerUri("http://stored.example");
        IntroActivity intro = launch(null);
        press(intro, KeyEvent.KEYCODE_VOLUME_DOWN, IntroActivity.HIDDEN_MENU_PRESSES);
        HiddenMenuPopup popup = shownDialog(intro, HiddenMenuPopup.class);
        assertEquals("http://stored.example", ((TextView) popup.getView().findViewById(R.id.popup_edit_text)).getText().toString());

        // Cancelling finishes the intro but leaves the stored URI as it was.
        popup.getView().findViewById(R.id.popup_cancel_btn).performClick();
        assertTrue(intro.isFinishing());
        assertEquals("http://stored.example", Preferences.getServerUri());
    }

    @Test
    public void finishAllFinishesEveryOpenActivity() {
        // Two separate activities; finishing through the second must also finish the first, so
        // finishAll reaches activities other than the one it is given.
        Activity first = Robolectric.buildActivity(BaseDialogActivity.class).create().get();
        Activity second = Robolectric.buildActivity(BaseDialogActivity.class).create().get();
        Utils.finishAll(second);
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
