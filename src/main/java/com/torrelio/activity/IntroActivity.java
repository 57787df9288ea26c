/*
 * Runs the intro screen: it keeps a push link from the launching intent, closes the app when the
 * device looks rooted, starts a version check with a callback tied to this activity, and records a
 * first-run time. The static start method moves on from the intro. It registers the push token and
 * opens the web screen with the kept link. Pressing volume-down five times in a row opens a hidden
 * menu popup, and any other key resets that count.
 */
package com.torrelio.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torrelio.R;
import com.torrelio.network.model.ReqVersionCheck;
import com.torrelio.ui.popup.HiddenMenuPopup;
import com.torrelio.util.CommonUtils;

import ext.core.tools.Utils;
import lib.app.ads.VersionCheckCallback;
import app.ads.dialog.BaseDialogActivity;
import app.popup.PopupDialog;
import app.push.Preferences;
import app.push.PushRegistrar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IntroActivity extends BaseDialogActivity
{
    /**
     * Moves on from the intro: hands the push token to push registration and opens the web screen
     * with the link kept from the push.
     */
    public static void start(IntroActivity activity) {
        // Token registration is asynchronous and its listener is tied to the activity's lifecycle,
        // so the web screen opens right away without waiting for the token.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(activity, result -> PushRegistrar.onTokenReceived(
                        code -> CommonUtils.debug("push registration : " + code), activity, result));
        PassActivity.openWithLink(activity, activity.linkUrl);
    }

    public String[] suPaths = {
            "/system/bin/su",
            "/system/xbin/su",
            "/system/app/SuperUser.apk",
            "/data/data/com.noshufou.android.su"
    };

    /**
     * Stays empty when the launching intent carries no linkUrl extra.
     */
    public String linkUrl = "";

    public PopupDialog helper = null;
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        //푸시로 다른페이지로 열기 처리
        //㉠단순 링크만 있는 경우
        if (getIntent() != null) {
            if (getIntent().getStringExtra("linkUrl") != null) {
                linkUrl = getIntent().getStringExtra("linkUrl");
            }
        }

        try {
            // Starting a su process without an exception counts as rooted. On a device without su,
            // exec throws, which leads into the file check below.
            Runtime.getRuntime().exec("su");
            Utils.finishAll(this);
            System.runFinalizersOnExit(true);
            System.exit(0);
        } catch (Exception e) {
            // "su" could not be run: fall back to looking for known root files
            boolean isRoot = false;
            File[] suFiles = new File[this.suPaths.length];
            for (int i = 0; i < this.suPaths.length; i++) {
                suFiles[i] = new File(this.suPaths[i]);
            }
            int index = 0;
            // Stops at the first path that exists as a regular file. For example, if only
            // /system/xbin/su exists, index 0 fails and index 1 sets isRoot.
            while (true) {
                if (index >= suFiles.length) {
                    break;
                } else if (suFiles[index] != null && suFiles[index].exists() && suFiles[index].isFile()) {
                    isRoot = true;
                    break;
                } else {
                    index++;
                }
            }
            if (isRoot) {
                Utils.finishAll(this);
                System.runFinalizersOnExit(true);
                System.exit(0);
            }
        }

        ReqVersionCheck versionCheck = new ReqVersionCheck();

        versionCheck.os = "AOS";


        // The version check runs even while the first-run check below is still pending; its result
        // is handled by the callback.
        versionCheck.request(new VersionCheckCallback(this));



        // The first-run time is written only when the stored value is non-null and empty.
        if(Preferences.getDeviceFirstRun() != null){
            if (Preferences.getDeviceFirstRun().isEmpty()) {
                try {
                    // The pattern puts no separator between the day and the hour.
                    long now = System.currentTimeMillis();
// 현재시간을 date 변수에 저장한다.
                    Date dates = new Date(now);
// 시간 출력을 원하는 형태의 SimpleDateFormat
                    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
// formatDate 변수에 값을 저장한다.
                    String formatDate = sdfNow.format(dates);
                    Preferences.putString("device_first_run", formatDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int volumeDownCount = 0;
    /**
     * This many volume-down presses in a row open the hidden menu.
     */
    public static final int HIDDEN_MENU_PRESSES = 5;

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            volumeDownCount++;
            // Opens the menu once, on exactly the fifth press. Later presses go past the threshold
            // and do not reopen it until another key resets the count.
            if (volumeDownCount == HIDDEN_MENU_PRESSES) {
                HiddenMenuPopup popup = new HiddenMenuPopup(this);
                popup.isShowingInIntro = true;
                showDialog(popup);
            }
        }
        else
        {
            volumeDownCount = 0;
        }

        // Every key, volume-down included, is still passed to the base class, so these presses are
        // not consumed here.
        return super.onKeyDown(keyCode, event);
    }
}
