/*
 * Hosts a full-screen WebView page chosen by the "linkUrl" extra and gives that page a JavaScript
 * bridge through which it reads device data, drives notification settings, shows dialogs, toasts
 * and rewarded ads, and closes the screen with a result. onCreate configures the WebView, picks
 * what to load from the extra's prefix and starts loading a rewarded ad, while onPause and
 * onResume pause or restart looping game music and tell the page its state. Bridge calls arrive
 * off the main thread, so several of them hand work to the shared handler or runOnUiThread, and
 * answers go back to the page as javascript: URLs calling named callback functions. Notification
 * settings are opened for a result, and onActivityResult uses the request code to choose which
 * callback receives the permission state.
 */
package com.torrelio.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talralin.gdpr.ADXGDPR;
import com.belnovex.android.BelnoVexManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torrelio.R;

import support.core.notify.PushPermissionChecker;

import app.ads.CallbackDataLoader;
import app.ads.RewardListener;
import app.ads.RewardedAdCallback;
import app.ads.RewardedAdLogCallback;
import app.common.ads.SaveDataRunnable;
import app.ads.dialog.BaseDialogActivity;
import app.popup.SimplePopup;
import app.popup.base.BaseDialog;
import app.push.AppVersionProvider;
import app.push.EmptyListener;
import app.push.EmptyResultListener;
import app.push.Preferences;
import app.push.PushRegistrar;

public class PassActivity extends BaseDialogActivity {
    /**
     * Tag for the Log.d calls made while loading and showing rewarded ads.
     */
    public final String logTag = PassActivity.class.getSimpleName();

    public WebView webView;
    public WebSettings webSettings;
    /**
     * Stays -1 unless linkUrl carried one of the three game prefixes; while it is -1, onPause
     * skips the music and onResume sends no foreground notice.
     */
    public int gameCode = -1;

    /**
     * Created with the activity on the main thread, so every Runnable posted here runs on the main
     * looper, where WebView calls are allowed.
     */
    public final Handler handler = new Handler();

    /**
     * Null unless a game prefix chose a track, and set back to null by stopBGM after release, so
     * every use checks for null first.
     */
    public MediaPlayer bgmPlayer = null;
    /**
     * Defaults to empty, so with no extra the last branch in onCreate loads the base address with
     * nothing appended.
     */
    public String linkUrl = "";

    /**
     * Ad unit passed to RewardedAd.load by loadRewardedAd.
     */
    public String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Null until AdLoadCallback.onAdLoaded stores an ad; showAdvertisement starts a new load when
     * it finds null.
     */
    public RewardedAd rewardedAd;
    public boolean adEnabled = true;

    /**
     * Counts rewarded-ad load failures over the activity's life; it is not reset when an ad loads,
     * and the fourth failure closes the screen.
     */
    public short failedAdCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass);

        if(this.getIntent() != null ) {
            if(this.getIntent().getStringExtra("linkUrl") != null){
                linkUrl = this.getIntent().getStringExtra("linkUrl");
            }
        }

        webView = findViewById(R.id.webview);

        // WebView settings for the hosted page: wide viewport, JavaScript, DOM storage, multiple
        // windows and mixed content.
        webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        String userAgent = webSettings.getUserAgentString();
        // The page can detect this app by the suffix on the user agent, the same name under which
        // the bridge is registered.
        webSettings.setUserAgentString(userAgent+"; SinbiApp");

        // Exposes the public @JavascriptInterface methods of JsBridge to page scripts under that
        // name.
        webView.addJavascriptInterface(new JsBridge(webView, this), "SinbiApp");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("market://") || url.startsWith("kakaolink://") || url.startsWith("storylink://") || url.startsWith("bandapp://") || url.startsWith("linn://") || url.startsWith("whatsapp://") ||
                        url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:") || url.startsWith("https://play.google.com/store")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        Activity host = (Activity) view.getContext();
                        host.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse(url);
                        view.loadUrl("http://play.google.com/store/apps/"+uri.getHost()+"?"+uri.getQuery());
                        return false;
                    }
                }
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                CookieManager.getInstance().flush();
            }
        });

        // External schemes are routed by IntentSchemeWebViewClient and popup windows by
        // WindowWebChromeClient.
        webView.setWebViewClient(new IntentSchemeWebViewClient());
        webView.setWebChromeClient(new WindowWebChromeClient());
        // Consuming the long press keeps the WebView's default selection and context menu from
        // appearing.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Scripts loaded from file URLs may not read other files or other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Fixes the text scale at 100 percent so the system font size does not change the page
        // layout.
        webSettings.setTextZoom(100);

        // Downloads started by the page go to the system DownloadManager and land in the public
        // Downloads folder; any exception is swallowed, so a bad request neither crashes the
        // activity nor reaches the page.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String contentType,
                                        long contentLength) {
                try {
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));

                    request.setMimeType(contentType);

                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file");
                    // The name comes from Content-Disposition when present, else from the URL,
                    // with the MIME type used for the extension.
                    String fileName = URLUtil.guessFileName(url, contentDisposition, contentType);
                    request.setTitle(fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                } catch ( Exception e) {

                }
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView so embedded content can keep its
        // sessions.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // The extra's prefix picks the action: "changeUriX" stores X under SERVER_URI_TEST and
        // closes, "game2^/play" loads "/play" with gameCode 99522 and its track, "rawURL" loads
        // the rest as is, and anything else is appended to the base address. replace removes every
        // occurrence of the marker, not only the leading one.
        if (linkUrl.startsWith("changeUri")) {
            linkUrl = linkUrl.replace("changeUri", "");
            Preferences.putString("SERVER_URI_TEST", linkUrl);
            finish();
        } else if (linkUrl.startsWith("game")) {
            if(linkUrl.startsWith("game1^")) {
                gameCode = 99521;
                linkUrl = linkUrl.replace("game1^", "");

                // MediaPlayer.create returns null when the track cannot be prepared, which is one
                // more reason for the null checks on bgmPlayer.
                bgmPlayer = MediaPlayer.create(this, R.raw.game1_main_bg);
            } else if(linkUrl.startsWith("game2^")) {
                gameCode = 99522;
                linkUrl = linkUrl.replace("game2^", "");
                bgmPlayer = MediaPlayer.create(this, R.raw.game2_main_bg);

            } else if(linkUrl.startsWith("game3^")) {
                linkUrl = linkUrl.replace("game3^", "");
                gameCode = 99523;

                bgmPlayer = MediaPlayer.create(this, R.raw.game3_main_bg);
            }
            // A "game" value without one of the three markers is loaded unchanged, with gameCode
            // left at -1 and no player.
            webView.loadUrl(linkUrl);
        } else if(linkUrl.startsWith("rawURL")){
            linkUrl = linkUrl.replace("rawURL", "");
            webView.loadUrl(linkUrl);
        } else {
            webView.loadUrl("https://spooky-web.example"+linkUrl);
        }
        // Starts loading early so an ad may be ready when the page first calls showAdvertisement.
        loadRewardedAd();
    }

    @Override
    public void onDestroy() {
        rewardedAd = null;
        if (bgmPlayer != null) {
            // Release frees the native player; after stopBGM it is already null and skipped.
            bgmPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            // Back always closes the screen instead of going back in WebView history; with no
            // result set, the caller receives RESULT_CANCELED.
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPause() {
        super.onPause();

        if(gameCode != -1) {
            if (bgmPlayer != null) {
                bgmPlayer.pause();
            }
        }

        // Unlike onResume, this notice is sent whether or not a game is running.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:notifyGamePageState('background')");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if(gameCode != -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:notifyGamePageState('foreground')");
                }
            });
            if (bgmPlayer != null) {
                // Looping is set again on each resume before start; once stopBGM has released the
                // player, music cannot restart in this instance.
                bgmPlayer.setLooping(true);
                bgmPlayer.start();
            }
        }
    }


    /**
     * The request code picks the page callback in notifyPushState: callbackPush for
     * REQ_PUSH_SETTING, callbackPushAction for REQ_PUSH_ACTION.
     */
    private static final int REQ_PUSH_SETTING = 10123;
    private static final int REQ_PUSH_ACTION = 10124;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is passed on, but notifyPushState answers only for the two codes
        // above.
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the notification settings: the page learns the current state.
        notifyPushState(this, requestCode);
    }

    /**
     * Bridge object whose methods the page calls; they run on a WebView thread, not the main
     * thread.
     */
    public class JsBridge {

        public WebView webView;
        public PassActivity activity;

        public JsBridge(WebView webView, PassActivity activity) {
            this.webView = webView;
            this.activity = activity;
        }

        @JavascriptInterface
        public void getUUID() {
            // The identity is read on the bridge thread, and only the WebView call is posted to
            // the main thread.
            final String uuid = Preferences.getPushIdentity();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PassActivity.this.webView.loadUrl("javascript:callbackGetUUID('"+uuid+"')");
                }
            });
        }

        @JavascriptInterface
        public void getPush() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Answers at once with the current state through callbackPush, without opening
                    // settings.
                    notifyPushState(PassActivity.this, REQ_PUSH_SETTING);
                }
            });
        }

        @JavascriptInterface
        public void gotoPushAction() {
            SimplePopup baseDialog = new SimplePopup("null", getString(R.string.pushSubTitle), getString(R.string.pushMessage), getString(R.string.pushCancel), getString(R.string.pushOk));
            // which -1 opens settings under REQ_PUSH_ACTION, so the answer arrives later through
            // onActivityResult, while 0 answers 'Y' at once; any other value sends nothing.
            baseDialog.callback = (dialog, which) -> {
                switch (which) {
                    case -1 :
                        requestPushSettings(PassActivity.this, true);
                        break;
                    case 0 :
                        PassActivity.this.webView.loadUrl("javascript:callbackPushAction('Y')");
                        break;
                }
            };
            showDialog(baseDialog);
        }

        @JavascriptInterface
        public void gotoPushSetting() {
            // Opens settings under REQ_PUSH_SETTING, so on return the page receives callbackPush
            // with the new state.
            launchNotificationSettings(PassActivity.this);
        }


        @JavascriptInterface
        public void clearCache() {
            // 캐쉬 삭제
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Passing true also deletes disk cache files; history is cleared before the
                    // page is told through its callback, spelled as the page defines it.
                    PassActivity.this.webView.clearCache(true);
                    PassActivity.this.webView.clearHistory();
                    PassActivity.this.webView.loadUrl("javascript:callbackClearCahce()");
                }
            });
        }

        @JavascriptInterface
        public void closePath(String result) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            // The code 10125 matches the request code openWithLink uses; the caller finds the
            // page's string under "result".
            setResult(10125, intent);
            finish();
        }

        @JavascriptInterface
        public void alert(String message) {
            showAlert(PassActivity.this, message);
        }

        @JavascriptInterface
        public void getVersion() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The version is read inside the posted Runnable, on the main thread.
                    final String version = AppVersionProvider.getAppVersion(PassActivity.this);
                    PassActivity.this.webView.loadUrl("javascript:callbackGetVersion('"+version+"')");
                }
            });
        }
        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(PassActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void addTag(String tag) {
            // Registration with the tag is handled by PushRegistrar; no answer goes back to the
            // page.
            PushRegistrar.registerDeviceWithTag(tag, PassActivity.this);
        }

        @JavascriptInterface
        public void delTag(String tag) {
            // Removes the tag through the push manager instance; the outcome is not reported to
            // the page.
            BelnoVexManager.getInstance(PassActivity.this).removeTag(tag, new EmptyResultListener());
        }

        @JavascriptInterface
        public void saveMarketingPush(String code) {
            // Only the exact string "Y" enables marketing pushes; "y", "N" or any other value
            // disables them, and null throws a NullPointerException.
            boolean isMarketingUse = code.equals("Y");
            BelnoVexManager.getInstance(PassActivity.this).setAdvertisePushEnable(isMarketingUse, new EmptyListener());
        }
        @JavascriptInterface
        public void getInstallTime() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Sends the stored first-run value to the page as a quoted string.
                    PassActivity.this.webView.loadUrl("javascript:callbackInstallTime('"+ Preferences.getDeviceFirstRun()+"')");
                }
            });
        }



        @JavascriptInterface
        public void saveData(String key, String value) {
            // Storage is done by SaveDataRunnable on the main thread, with the bridge's activity
            // reference.
            handler.post(new SaveDataRunnable(activity, key, value));
        }

        @JavascriptInterface
        public void getData(String key) {
            // Lookup and reply are delegated to CallbackDataLoader, run on the main thread.
            handler.post(new CallbackDataLoader(activity, key));
        }

        @JavascriptInterface
        public void actionSheet(final String actionId, final String title, final String subtitle, final String cancelValue, final String confirmValue, final String destructiveValue) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SimplePopup baseDialog = new SimplePopup(title, subtitle, cancelValue, confirmValue, destructiveValue);
                    // With an empty actionId the sheet shows but never answers; otherwise -1
                    // returns confirmValue and 0 returns destructiveValue, so actionId "del" and
                    // confirm "OK" yield callbackActionSheet('del','OK'), both arguments escaped
                    // by escapeJs.
                    if(!actionId.isEmpty()){
                        baseDialog.callback = (dialog, which) -> {
                            switch (which) {
                                case -1 :
                                    PassActivity.this.webView.loadUrl("javascript:callbackActionSheet('"+CallbackDataLoader.escapeJs(actionId)+"','"+CallbackDataLoader.escapeJs(confirmValue)+"')");
                                    break;
                                case 0 :
                                    PassActivity.this.webView.loadUrl("javascript:callbackActionSheet('"+CallbackDataLoader.escapeJs(actionId)+"','"+CallbackDataLoader.escapeJs(destructiveValue)+"')");
                                    break;
                            }
                        };
                    }
                    showDialog(baseDialog);
                }
            });
        }

        @JavascriptInterface
        public void startBGM() {
            System.out.println("startBGM      PassActivity");
        }

        @JavascriptInterface
        public void stopBGM() {
            // Stop, release and null happen together on the UI thread, so onPause, onResume and
            // onDestroy later skip the player.
            runOnUiThread(() -> {
                if (bgmPlayer != null) {
                    bgmPlayer.stop();
                    bgmPlayer.release();
                    bgmPlayer = null;
                }
            });
            System.out.println("stopBGM       PassActivity");
        }

        @JavascriptInterface
        public void escapeGame(String recUrl) {
            Intent intent = new Intent();
            intent.putExtra("recURL", recUrl);
            // Uses 10127, the same result code as the exit after repeated ad load failures, with
            // the page's URL under "recURL".
            setResult(10127, intent);
            finish();
        }

        /*
            광고부분
         */
        @JavascriptInterface
        public void showAdvertisement(int code) {
            // Only codes 0, 1 and 2 do anything, and all three act alike; other values are
            // ignored.
            if (code == 0 || code == 1 || code == 2) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (rewardedAd != null) {
                            // RewardListener receives the reward, and RewardedAdCallback replaces
                            // the logging callback installed at load.
                            rewardedAd.show(PassActivity.this, new RewardListener(PassActivity.this));
                            rewardedAd.setFullScreenContentCallback(new RewardedAdCallback(PassActivity.this));
                        }
                        else {
                            Log.d(logTag, "The rewarded ad wasn't loaded yet.");
                            // Without a loaded ad the call only starts a new load; the page gets
                            // no answer and must call again.
                            loadRewardedAd();
                        }
                    }
                });
            }
        }
    }

    public class IntentSchemeWebViewClient extends WebViewClient {

        public IntentSchemeWebViewClient() {
            super();
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The single intent: variant in the list is stripped to its inner scheme so the check
            // below can match it.
            if (url.toLowerCase().startsWith("intent:kakaolink://")) {
                url = url.replace("intent:", "");
            }
            // Listed schemes and store pages are opened by an external app through ACTION_VIEW,
            // and returning true keeps them out of the WebView; all other URLs return false and
            // load in place.
            if (url.startsWith("market://") || url.startsWith("kakaolink://") || url.startsWith("storylink://") || url.startsWith("bandapp://") || url.startsWith("linn://") || url.startsWith("whatsapp://") ||
                    url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:") || url.startsWith("https://play.google.com/store")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    Activity host = (Activity) view.getContext();
                    host.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse(url);
                    // With no app to handle the link, the store web page is built from the URI's
                    // host and query: host "details" with query "id=a.b" gives the path
                    // apps/details?id=a.b.
                    view.loadUrl("http://play.google.com/store/apps/"+uri.getHost()+"?"+uri.getQuery());
                    return false;
                }
            }
            return false;
        }
    }

    public class WindowWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(final WebView view, final boolean isDialog,
                                      final boolean isUserGesture, final Message resultMsg) {
            // Serves window.open and target windows: a new WebView, never added to the layout, is
            // handed back through the transport message, and returning true reports the window as
            // created.
            final WebView newWebView = new WebView(PassActivity.this);
            final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            // 뷰 등록하기
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles the link's scheme: it is not opened.
                    }
                    return true;
                }
            });
            return true;
        }
    }

    public void loadRewardedAd() {
        Bundle extras = new Bundle();
        // The stored consent result is used as an index into ADXConsentState's values.
        ADXGDPR.ADXConsentState consentState = ADXGDPR.ADXConsentState.values()[ADXGDPR.getResultGDPR(this)];

        if (consentState == ADXGDPR.ADXConsentState.ADXConsentStateDenied) {
            // With consent denied, the "npa" extra makes the AdMob adapter request
            // non-personalized ads.
            extras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        // Loading is asynchronous; the outcome arrives in AdLoadCallback.
        RewardedAd.load(this, adUnitId, adRequest, new AdLoadCallback());
    }

    public class AdLoadCallback extends RewardedAdLoadCallback {

        public final PassActivity activity = PassActivity.this;

        @Override
        public void onAdLoaded(RewardedAd ad) {
            Log.d(logTag, "onAdLoaded");
            rewardedAd = ad;

            // Until showAdvertisement installs its own callback, full-screen events on this ad are
            // only logged.
            rewardedAd.setFullScreenContentCallback(new RewardedAdLogCallback(this));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d(logTag, "onRewardedAdFailedToLoad : " + loadAdError.getCode());
            // No retry happens here; a new load starts only from showAdvertisement, so the count
            // rises once per failed attempt.
            failedAdCount++;

            // Failures 1 to 3 leave the screen open; the fourth makes the count 4, which closes it
            // with result 10127 and a message under "TOAST" for the caller.
            if (failedAdCount > 3) {
                // 3번 넘게 광고로드실패하면 나감.
                Intent intent = new Intent();
                intent.putExtra("TOAST", "광고 로드에 3회 이상 실패하여 게임을 종료합니다.");
                setResult(10127, intent);
                finish();
            }
        }
    }

    public final void openPushActionSettings() {
        Intent intent = new Intent();
        // Android 8 and above use the official action and package extra; older systems get the
        // settings action string with the "app_package" and "app_uid" extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }
        // Opened under REQ_PUSH_ACTION, so onActivityResult reports the state through
        // callbackPushAction.
        startActivityForResult(intent, REQ_PUSH_ACTION);
    }

    public static void notifyPushState(PassActivity activity, int reqID) {
        String push;
        // PushPermissionChecker decides the answer: "Y" when notifications are enabled, "N"
        // otherwise.
        if(new PushPermissionChecker(activity).isEnabled()) {
            push = "Y";
        } else {
            push = "N";
        }

        // Request codes other than the two push codes send nothing to the page.
        if(reqID == REQ_PUSH_SETTING) {
            activity.webView.loadUrl("javascript:callbackPush('"+push+"')");
        } else if(reqID == REQ_PUSH_ACTION) {
            activity.webView.loadUrl("javascript:callbackPushAction('"+push+"')");
        }
    }

    public static void requestPushSettings(PassActivity activity, boolean isPermit) {
        // Delegates to openPushActionSettings, so the answer returns under REQ_PUSH_ACTION.
        activity.openPushActionSettings();
    }

    public static void launchNotificationSettings(PassActivity activity) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //for Android 8 and above
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        activity.startActivityForResult(intent, REQ_PUSH_SETTING);
    }

    public static void showAlert(PassActivity activity, String message) {
        // Shows a one-button popup carrying the page's message.
        activity.showDialog(new SimplePopup(message, "확인"));
    }

    /**
     * Starts this screen with a link in the "linkUrl" extra for onCreate to parse; the caller's
     * onActivityResult then sees request code 10125 with result 10125 from closePath or 10127 from
     * escapeGame or ad failure.
     */
    public static void openWithLink(Context context, String link) {
        Intent intent = new Intent(context, PassActivity.class);
        intent.putExtra("linkUrl", link);

        ((Activity)context).startActivityForResult(intent, 10125);
    }
}
