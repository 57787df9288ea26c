package com.torrelio;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrelio.server.ApiServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for background work and finds shown dialogs.
 */
public final class TestSupport {

    /**
     * Runs the main looper until done holds (AsyncTasks finish on real threads).
     */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Starts the API stand-in holding aosVersion for "AOS" (none when null) and points
     * TorreLio.serverUri at it.
     */
    public static ApiServer startServer(String aosVersion) throws IOException {
        File data = File.createTempFile("versions", ".properties");
        data.deleteOnExit();
        try (FileWriter out = new FileWriter(data)) {
            out.write(aosVersion == null ? "IOS=1.0.0\n" : "AOS=" + aosVersion + "\n");
        }
        ApiServer server = new ApiServer(data);
        TorreLio.serverUri = server.start();
        return server;
    }

    /**
     * The dialog of that type whose view is up, or null.
     */
    public static <T extends DialogFragment> T shownDialog(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
