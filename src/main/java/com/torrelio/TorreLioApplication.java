package com.torrelio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.torrelio.util.FontUtils;
import com.torrelio.util.Preferences;

/**
 * The manifest's application: keeps the application context and the activity on screen, and
 * hands the context to both preference stores and the fonts before any screen starts.
 */
public class TorreLioApplication extends Application {
    public static Context context;
    /**
     * Set by each screen in onResume.
     */
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        app.push.Preferences.context = context;
        Preferences.init(context);
        FontUtils.init(context);
    }

    public static Context getAppContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
