/*
 * The start: runs the app the way its host does here. It starts the API stand-in server on
 * 127.0.0.1, points TorreLio.serverUri at it, lets Robolectric load the app from its manifest and
 * start the LAUNCHER activity, follows the app to the web screen and prints what each screen shows.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
package com.torrelio.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrelio.TorreLio;
import com.torrelio.R;
import com.torrelio.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Starts the API server on the default data before anything reads `serverUri`. `start`
        // returns the address the app should call.
        ApiServer server = new ApiServer(ApiServer.DEFAULT_DATA);
        TorreLio.serverUri = server.start();
        System.out.println("API server: " + TorreLio.serverUri);
        try {
            // The package manager resolves the manifest's LAUNCHER activity; its class is then
            // loaded by name so that activity can be built.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity intro = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("[" + launcher.getSimpleName() + "] shows: " + texts(intro.getWindow().getDecorView()));

            Intent next = null;
            String dialog = null;
            // Polls for up to 30 s. Each pass idles the main looper so posted callbacks run, then
            // checks whether the intro started another activity or shows a dialog. The 20 ms sleep
            // gives the server thread time to answer, and the loop ends at whichever comes first.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && next == null && dialog == null; ) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(intro).getNextStartedActivity();
                dialog = dialogText((FragmentActivity) intro);
                Thread.sleep(20);
            }
            // No started activity means the version check stopped at a popup, or got no answer
            // within the 30 s.
            if (next == null) {
                System.out.println("version check: " + (dialog == null ? "no answer" : "popup \"" + dialog + "\""));
                return;
            }
            System.out.println("version check: the app is up to date; opening " + next.getComponent().getShortClassName()
                    + " with link \"" + next.getStringExtra("linkUrl") + "\"");

            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The next screen is built from the captured intent, so extras such as "linkUrl" reach
            // it.
            Activity web = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = web.findViewById(R.id.webview);
            System.out.println("[" + screen.getSimpleName() + "] loads: " + shadowOf(webView).getLastLoadedUrl());
        } finally {
            // Stops the server even when a step above throws.
            server.stop();
        }
    }

    /**
     * Depth-first walk that collects the text of each visible TextView, buttons included since
     * they extend TextView. Other views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the text of the first DialogFragment that has a view, joined with " / ". It returns
     * null when there is none, which the polling loop reads as no dialog yet.
     */
    private static String dialogText(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                return String.join(" / ", texts(fragment.getView()));
            }
        }
        return null;
    }
}
