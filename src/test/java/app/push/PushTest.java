/*
 * Robolectric tests of push registration through PushRegistrar, the device and identity listeners,
 * and PushUtil. They are checked through the results handed to a callback and the state
 * BelnoVexManager keeps in its SharedPreferences file. Every callback adds to one shared list,
 * which is emptied before each test. awaitResult takes results from it oldest first, so assertions
 * read them in the order they arrived. A result is either a server code as a string or null.
 */
package app.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belnovex.android.BelnoVexManager;
import com.google.firebase.iid.InstanceIdResult;
import com.torrelio.TorreLio;
import com.torrelio.util.PushUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static com.torrelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file BelnoVexManager keeps device state in. The tests read the identity, the registered
     * flag, the tags and the ad-push flag from it.
     */
    private final SharedPreferences device = context.getSharedPreferences(BelnoVexManager.STATE, Context.MODE_PRIVATE);
    private final List<Object> results = new ArrayList<>();
    private final Set<String> none = Collections.emptySet();

    @Before
    public void noResultsYet() {
        results.clear();
    }

    /**
     * Removing the oldest entry keeps any extra result queued for the next wait.
     */
    private Object awaitResult() {
        waitFor("a result", () -> !results.isEmpty());
        return results.remove(0);
    }

    private static InstanceIdResult token(String id, String token) {
        return new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        };
    }

    @Test
    public void aTokenRegistersTheDeviceAndItsIdentity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A token with an empty id gives null and leaves the push identity empty.
        PushRegistrar.onTokenReceived(results::add, activity, token("", "t"));
        assertNull(awaitResult());
        assertEquals("", Preferences.getPushIdentity());

        // With still no identity, registering also gives null.
        PushRegistrar.registerIdentity(context, results::add);
        assertNull(awaitResult());

        // With an id, the result is 200, the token is saved under push_token, and the id becomes
        // the device identity.
        PushRegistrar.onTokenReceived(results::add, activity, token("id-1", "token-1"));
        assertEquals("200", awaitResult());
        assertEquals("token-1", Preferences.getString("push_token"));
        assertEquals("id-1", device.getString(BelnoVexManager.KEY_IDENTITY, null));
    }

    @Test
    public void deviceAndIdentityListenersPassOnTheServerAnswer() {
        // An identity the server does not know gets 404.
        Preferences.putString("push_identity", "id-2");
        PushRegistrar.registerIdentity(context, results::add);
        assertEquals("404", awaitResult());

        // Codes other than a timeout pass straight through, from onComplete and from onError
        // alike.
        new DeviceListener(context, results::add).onComplete("500", "error", null);
        assertEquals("500", awaitResult());
        new DeviceListener(context, results::add).onError("401", "denied");
        assertEquals("401", awaitResult());

        // A timeout: the identity is set and the device registered again.
        new DeviceListener(context, results::add).onError("504", "timeout");
        assertEquals("404", awaitResult());
        // The repeated registration finishes later, so the test waits for the registered flag
        // before going on.
        waitFor("the registration", () -> device.getBoolean(BelnoVexManager.KEY_REGISTERED, false));
        new DeviceListener(context, results::add).onComplete("200", "OK", null);
        assertEquals("200", awaitResult());
        assertEquals("id-2", device.getString(BelnoVexManager.KEY_IDENTITY, null));

        // IdentityListener passes an error code on unchanged.
        new IdentityListener(results::add).onError("500", "error");
        assertEquals("500", awaitResult());
    }

    @Test
    public void pushUtilRegistersTagsAndSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first save leaves a non-empty identity that matches the one in the device file.
        PushUtil.saveLocalPushInfo(activity, results::add);
        assertEquals("200", awaitResult());
        String identity = Preferences.getPushIdentity();
        assertFalse(identity.isEmpty());
        assertEquals(identity, device.getString(BelnoVexManager.KEY_IDENTITY, null));

        // The overload with a tag registers it. Tag changes reach the device file only later, so
        // each one is awaited.
        PushUtil.saveLocalPushInfo(activity, "news", results::add);
        assertEquals("200", awaitResult());
        waitFor("the tag", () -> device.getStringSet(BelnoVexManager.KEY_TAGS, none).contains("news"));

        PushUtil.setTag("sale", context);
        waitFor("the second tag", () -> device.getStringSet(BelnoVexManager.KEY_TAGS, none).contains("sale"));
        PushUtil.getTag(null, context);
        // getTag reports by logging the code under TorreLio.TAG, so the test watches the log.
        waitFor("the tags logged", () -> ShadowLog.getLogsForTag(TorreLio.TAG).stream().anyMatch(log -> log.msg.equals("200")));
        PushUtil.removeTag("news", context);
        waitFor("the tag's removal", () -> !device.getStringSet(BelnoVexManager.KEY_TAGS, none).contains("news"));

        // The ad-push flag is turned off, then on again, and each change shows up in the device
        // file.
        PushUtil.setAdvertisePushEnable(false, context);
        waitFor("ad push off", () -> !device.getBoolean(BelnoVexManager.KEY_AD_PUSH, true));
        PushUtil.setAdvertisePushEnable(true, context);
        waitFor("ad push on", () -> device.getBoolean(BelnoVexManager.KEY_AD_PUSH, false));

        // With an identity, removal returns 200 and drops the identity from the device file.
        PushUtil.removeIdentity(context, results::add);
        assertEquals("200", awaitResult());
        assertFalse(device.contains(BelnoVexManager.KEY_IDENTITY));
        // With the stored identity emptied, removal reports null.
        Preferences.putString("push_identity", "");
        PushUtil.removeIdentity(context, results::add);
        assertNull(awaitResult());
    }
}
