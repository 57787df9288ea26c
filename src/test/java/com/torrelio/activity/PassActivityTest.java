/*
 * Covers the web screen. It checks how the link given to openWithLink chooses what loads: game
 * entries with their code and looping music, raw URLs, paths on the web base, and a server URI
 * change. It also checks how the WebView client sends other schemes, new windows and downloads
 * outside, and how each JavaScript bridge call answers by loading a "javascript:callback…" URL in
 * the WebView. Activities are built from the exact intent openWithLink starts, so the extras it
 * writes are tested too. lastUrl idles the main looper before reading the last loaded URL, so
 * loads queued there are counted.
 */
package com.torrelio.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnovex.android.BelnoVexManager;
import com.torrelio.BuildConfig;
import com.torrelio.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Set;

import app.popup.SimplePopup;

import static com.torrelio.TestSupport.shownDialog;
import static com.torrelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassActivityTest {

    @Before
    public void playableSounds() {
        // Robolectric's media player needs media info for each data source before it can prepare;
        // this provider accepts every source, so the music player can start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Opens PassActivity with the intent that openWithLink starts.
     */
    static ActivityController<PassActivity> open(String link) {
        // A plain activity acts as the caller that openWithLink starts PassActivity from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PassActivity.openWithLink(host, link);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // openWithLink starts the screen for a result with request code 10125; closePath later
        // reports the same number as its result code.
        assertEquals(10125, started.requestCode);
        // Drains the same start from the host's plain started-activity queue.
        shadowOf(host).getNextStartedActivity();
        // The controller is returned before create, so each test picks create alone or the full
        // setup.
        return Robolectric.buildActivity(PassActivity.class, started.intent);
    }

    static String lastUrl(PassActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    static PassActivity.JsBridge bridge(PassActivity activity) {
        // The bridge is looked up under the JavaScript name "SinbiApp" that the activity registers
        // it with.
        return (PassActivity.JsBridge) shadowOf(activity.webView).getJavascriptInterface("SinbiApp");
    }

    @Test
    public void gameLinkLoadsTheGameWithItsBgmFollowingTheScreen() {
        // A game link is "name^url": the name before "^" picks the game code, and the URL after it
        // loads as given; game1, game2 and game3 map to 99521, 99522 and 99523.
        ActivityController<PassActivity> controller = open("game1^https://game.example/1");
        PassActivity activity = controller.create().get();
        // The game URL is already loaded during create, before start or resume.
        assertEquals("https://game.example/1", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(99521, activity.gameCode);
        assertNotNull(activity.bgmPlayer);

        controller.start().resume();
        // Resuming tells the page it is in the foreground and starts the music, looping; pausing
        // tells it background and pauses the music, and resuming plays it again.
        assertEquals("javascript:notifyGamePageState('foreground')", lastUrl(activity));
        assertTrue(activity.bgmPlayer.isPlaying());
        assertTrue(activity.bgmPlayer.isLooping());

        controller.pause();
        assertEquals("javascript:notifyGamePageState('background')", lastUrl(activity));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.bgmPlayer).getState());
        controller.resume();
        assertTrue(activity.bgmPlayer.isPlaying());

        assertEquals(99522, open("game2^https://game.example/2").create().get().gameCode);
        PassActivity third = open("game3^https://game.example/3").create().get();
        assertEquals(99523, third.gameCode);
        assertEquals("https://game.example/3", shadowOf(third.webView).getLastLoadedUrl());
    }

    @Test
    public void otherLinksLoadTheirPages() {
        // The "rawURL" prefix is cut off and the rest loads unchanged, so the space after the
        // prefix stays in the URL.
        PassActivity raw = open("rawURL https://raw.example/x").setup().get();
        assertEquals(" https://raw.example/x", lastUrl(raw));
        // Links that are not games keep game code -1, and pages cannot read other files through
        // file URLs.
        assertEquals(-1, raw.gameCode);
        assertFalse(raw.webSettings.getAllowFileAccessFromFileURLs());
        assertFalse(raw.webSettings.getAllowUniversalAccessFromFileURLs());
        // A path is appended to the web base, and an empty link loads the base itself.
        assertEquals("https://spooky-web.example/quiz/3", lastUrl(open("/quiz/3").setup().get()));
        assertEquals("https://spooky-web.example", lastUrl(open("").setup().get()));
    }

    @Test
    public void changeUriStoresTheServerUriAndCloses() {
        // A "changeUri" link stores everything after the prefix as the server URI and closes the
        // screen without loading a page.
        PassActivity activity = open("changeUrihttp://127.0.0.1:9000").setup().get();
        assertEquals("http://127.0.0.1:9000", Preferences.getServerUri());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void externalSchemesGoToAnotherApp() {
        PassActivity activity = open("/").setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // Non-web schemes return true, so the WebView skips them, and they are opened as
        // ACTION_VIEW intents carrying the URL as data.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "market://details?id=x"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=x", market.getDataString());

        // An "intent:" prefix is removed and the remainder becomes the intent's data.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "intent:kakaolink://send?a=1"));
        assertEquals("kakaolink://send?a=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:0101234"));
        assertEquals("tel:0101234", shadowOf(activity).getNextStartedActivity().getDataString());

        // An https URL returns false and stays in the WebView, with nothing started.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://spooky-web.example/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No app for the scheme: the store page for it loads instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "bandapp://create/post?text=hi"));
        assertEquals("http://play.google.com/store/apps/create?text=hi", lastUrl(activity));
    }

    @Test
    public void aNewWindowOpensItsLinkOutside() {
        PassActivity activity = open("/").setup().get();
        // The transport is filled in by onCreateWindow with the WebView it creates for the new
        // window.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        // Returning true tells the WebView the new window was supplied through the message.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onCreateWindow(activity.webView, false, true, message));
        WebView window = transport.getWebView();
        // In the new window, even an https link is sent to another app rather than loaded.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://partner.example/p"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://partner.example/p", outside.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // When no app can take the link, the window's client still returns true without throwing.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "noapp://x"));
    }

    @Test
    public void downloadsTakeTheFileNameFromTheHeader() {
        PassActivity activity = open("/").setup().get();
        DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

        // A filename in the Content-Disposition header becomes the download title; with a null
        // header the URL's last path segment is used, as in map.png.
        listener.onDownloadStart("https://spooky-web.example/f", "UA", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        assertEquals("report.pdf", shadowOf(downloads.getRequest(0)).getTitle().toString());
        listener.onDownloadStart("https://spooky-web.example/files/map.png", "UA", null, "image/png", 10);
        assertEquals(2, downloads.getRequestCount());
        assertEquals("map.png", shadowOf(downloads.getRequest(1)).getTitle().toString());
    }

    @Test
    public void bridgeReportsIdentityVersionAndInstallTime() {
        // Identity and install time are stored before the screen opens; the install time uses the
        // raw first-run key.
        Preferences.setPushIdentity("device-7");
        app.push.Preferences.putString("device_first_run", "2024-05-0112:00:00");
        PassActivity activity = open("/").setup().get();
        PassActivity.JsBridge bridge = bridge(activity);

        bridge.getUUID();
        // Each bridge answer loads a callback URL with the value in single quotes.
        assertEquals("javascript:callbackGetUUID('device-7')", lastUrl(activity));
        bridge.getVersion();
        assertEquals("javascript:callbackGetVersion('" + BuildConfig.VERSION_NAME + "')", lastUrl(activity));
        bridge.getInstallTime();
        assertEquals("javascript:callbackInstallTime('2024-05-0112:00:00')", lastUrl(activity));
    }

    @Test
    public void savedDataComesBackIntact() {
        PassActivity activity = open("/").setup().get();
        PassActivity.JsBridge bridge = bridge(activity);

        // The stored value comes back escaped for a single-quoted JavaScript string: ' becomes \',
        // a newline becomes \n and \ becomes \\, while double quotes stay as they are.
        bridge.saveData("note", "it's \"one\"\nline\\two");
        bridge.getData("note");
        assertEquals("javascript:callbackGetData('note','it\\'s \"one\"\\nline\\\\two')", lastUrl(activity));

        // Saving the same key again replaces the earlier value.
        bridge.saveData("note", "second");
        bridge.getData("note");
        assertEquals("javascript:callbackGetData('note','second')", lastUrl(activity));

        bridge.getData("missing");
        // A missing key calls back with the key alone and no value argument.
        assertEquals("javascript:callbackGetData('missing')", lastUrl(activity));
    }

    @Test
    public void pushSettingIsReportedOnReturn() {
        PassActivity activity = open("/").setup().get();
        PassActivity.JsBridge bridge = bridge(activity);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        bridge.getPush();
        // Notifications are enabled by default here, so the first report is 'Y'.
        assertEquals("javascript:callbackPush('Y')", lastUrl(activity));

        bridge.gotoPushSetting();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The app's notification settings are opened for a result, naming this package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals("com.torrelio", settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(notifications).setNotificationsEnabled(false);
        // On return the current setting is reported whatever the result code, so turning
        // notifications off gives 'N' even for RESULT_CANCELED.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:callbackPush('N')", lastUrl(activity));
    }

    @Test
    public void pushActionPopupOpensTheSettingsOrConfirms() {
        PassActivity activity = open("/").setup().get();
        PassActivity.JsBridge bridge = bridge(activity);

        // The popup's cancel button, labelled pushCancel, leads to the settings screen, and the
        // reply follows on return.
        bridge.gotoPushAction();
        SimplePopup popup = shownDialog(activity, SimplePopup.class);
        assertEquals(activity.getString(com.torrelio.R.string.pushMessage), popup.messageView.getText().toString());
        assertEquals(activity.getString(com.torrelio.R.string.pushCancel), popup.cancelText.getText().toString());
        popup.cancelButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:callbackPushAction('Y')", lastUrl(activity));

        // Loading about:blank clears the last URL, so the next assertion proves that confirming
        // sends the callback again, without opening settings.
        activity.webView.loadUrl("about:blank");
        bridge.gotoPushAction();
        shownDialog(activity, SimplePopup.class).confirmButton.performClick();
        assertEquals("javascript:callbackPushAction('Y')", lastUrl(activity));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void tagsAndMarketingPushReachThePushService() {
        PassActivity activity = open("/").setup().get();
        PassActivity.JsBridge bridge = bridge(activity);
        SharedPreferences device = activity.getSharedPreferences(BelnoVexManager.STATE, Context.MODE_PRIVATE);
        Set<String> none = Collections.emptySet();

        bridge.addTag("vip");
        // Tags reach the push library's state in the background, so each change is awaited rather
        // than checked at once.
        waitFor("the tag", () -> device.getStringSet(BelnoVexManager.KEY_TAGS, none).contains("vip"));
        bridge.delTag("vip");
        waitFor("the tag's removal", () -> device.getStringSet(BelnoVexManager.KEY_TAGS, none).isEmpty());

        bridge.saveMarketingPush("N");
        // Each default is the opposite of the awaited value, so a missing key cannot end the wait
        // early.
        waitFor("ad push off", () -> !device.getBoolean(BelnoVexManager.KEY_AD_PUSH, true));
        bridge.saveMarketingPush("Y");
        waitFor("ad push on", () -> device.getBoolean(BelnoVexManager.KEY_AD_PUSH, false));
    }

    @Test
    public void alertToastAndActionSheet() {
        PassActivity activity = open("/").setup().get();
        PassActivity.JsBridge bridge = bridge(activity);

        bridge.alert("hello");
        SimplePopup alert = shownDialog(activity, SimplePopup.class);
        assertEquals("hello", alert.messageView.getText().toString());
        // Alerts use a fixed confirm label instead of a string resource.
        assertEquals("확인", alert.confirmText.getText().toString());
        alert.confirmButton.performClick();

        bridge.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // Arguments are the callback id, title, subtitle, message, cancel label and confirm label;
        // the sheet shows only after the main looper runs.
        bridge.actionSheet("a1", "Title", "null", "Pick one", "Keep", "Delete");
        shadowOf(Looper.getMainLooper()).idle();
        SimplePopup sheet = shownDialog(activity, SimplePopup.class);
        assertEquals("Keep", sheet.cancelText.getText().toString());
        assertEquals("Delete", sheet.confirmText.getText().toString());
        sheet.cancelButton.performClick();
        // Cancel reports the id with the cancel label, and confirm reports it with the confirm
        // label.
        assertEquals("javascript:callbackActionSheet('a1','Keep')", lastUrl(activity));

        bridge.actionSheet("a2", "Title", "Sub", "Pick one", "Keep", "Delete");
        shadowOf(Looper.getMainLooper()).idle();
        shownDialog(activity, SimplePopup.class).confirmButton.performClick();
        assertEquals("javascript:callbackActionSheet('a2','Delete')", lastUrl(activity));

        bridge.actionSheet("", "Title", "Sub", "Pick one", "Keep", "Delete");
        shadowOf(Looper.getMainLooper()).idle();
        shownDialog(activity, SimplePopup.class).confirmButton.performClick();
        // An empty id sends no callback, so the last URL is still the one from the previous sheet.
        assertEquals("javascript:callbackActionSheet('a2','Delete')", lastUrl(activity));
    }

    @Test
    public void cacheResultsAndBgmCommands() {
        PassActivity activity = open("game1^https://game.example/1").setup().get();
        PassActivity.JsBridge bridge = bridge(activity);

        // Clearing the WebView cache is followed by a callback to the page.
        bridge.clearCache();
        assertEquals("javascript:callbackClearCahce()", lastUrl(activity));
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());

        bridge.startBGM();
        assertTrue(activity.bgmPlayer.isPlaying());
        bridge.stopBGM();
        // Stopping the music releases the player and clears the field; startBGM needs a game
        // screen to have a player.
        assertNull(activity.bgmPlayer);

        // closePath finishes with result code 10125 and the text in a "result" extra.
        bridge.closePath("done");
        assertTrue(activity.isFinishing());
        assertEquals(10125, shadowOf(activity).getResultCode());
        assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra("result"));

        PassActivity game = open("/").setup().get();
        // escapeGame finishes with result code 10127 and the URL in a "recURL" extra.
        bridge(game).escapeGame("https://spooky-web.example/rec");
        assertTrue(game.isFinishing());
        assertEquals(10127, shadowOf(game).getResultCode());
        assertEquals("https://spooky-web.example/rec", shadowOf(game).getResultIntent().getStringExtra("recURL"));
    }
}
