/*
 * Robolectric tests of BaseActivity's dialog handling and of the popups in this package. They show
 * that dialogs requested while the activity is paused wait for resume, and that a higher priority
 * replaces the shown dialog while a lower one does not. They also cover where a network error
 * popup's click goes, which ids each SimplePopup button and cancel report, and which popups
 * PopupManager tracks. `shownDialog` finds the SimplePopup currently on screen, or null.
 */
package com.torrelio.ui.popup;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelio.R;
import com.torrelio.activity.base.BaseActivity;
import com.torrelio.ui.popup.base.PopupManager;
import com.torrelio.util.FontUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.torrelio.TestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityPopupTest {

    /**
     * A one-button popup. Priority is the only thing varied between the dialogs in the first test.
     */
    private static SimplePopup popup(String message, int priority) {
        SimplePopup popup = new SimplePopup(message, "OK");
        popup.setPriority(priority);
        return popup;
    }

    @Test
    public void dialogsWaitWhilePausedAndTheHigherPriorityWins() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();
        // While paused, both requests are held and nothing is on screen.
        controller.pause();
        SimplePopup held = popup("held", 2);
        activity.showDialog(held);
        activity.showDialog(popup("lower", 1));
        assertNull(shownDialog(activity, SimplePopup.class));

        controller.resume();
        // On resume only the priority-2 popup appears; the priority-1 one is not shown over or
        // after it.
        assertSame(held, shownDialog(activity, SimplePopup.class));

        // An equal-or-lower priority leaves the shown dialog in place, while priority 3 replaces
        // it.
        activity.showDialog(popup("lower", 1));
        assertSame(held, shownDialog(activity, SimplePopup.class));
        SimplePopup higher = popup("higher", 3);
        activity.showDialog(higher);
        assertSame(higher, shownDialog(activity, SimplePopup.class));

        // After dismissal nothing is shown, including the lower-priority popups requested earlier.
        activity.dismissDialog();
        assertNull(shownDialog(activity, SimplePopup.class));
    }

    @Test
    public void networkErrorPopupGoesToTheCallersListenerOrClosesTheActivity() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        // For status 500 the popup shows `server_error1` and carries the given tag "network".
        activity.showNetworkErrorPopup(null, 500, (dialog, id) -> clicks.add(id), "network");
        SimplePopup popup = shownDialog(activity, SimplePopup.class);
        assertEquals("network", popup.getTag());
        TextView message = popup.getView().findViewById(R.id.popup_message);
        assertEquals(activity.getString(R.string.server_error1), message.getText().toString());
        popup.getView().findViewById(R.id.popup_confirm_btn).performClick();
        // With a listener, the confirm click goes to it with id 0 and the activity stays open.
        assertEquals(Arrays.asList(0), clicks);
        assertFalse(activity.isFinishing());

        // Without a listener, confirming closes the activity.
        activity.showNetworkErrorPopup(null, 500, null);
        shownDialog(activity, SimplePopup.class).getView().findViewById(R.id.popup_confirm_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLayoutsTextViewsTakeTheFont() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.setContentView(R.layout.popup_simple);
        // The font is applied by the container's id, and the test expects the TextView
        // `popup_confirm` inside it to take the NB typeface.
        FontUtils.setFontNB(activity, R.id.popup_confirm_btn);
        assertSame(FontUtils.getFontNB(), ((TextView) activity.findViewById(R.id.popup_confirm)).getTypeface());
    }

    @Test
    public void simplePopupLabelsButtonsAndBack() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();

        // The four-argument form gives a title, a message and two labelled buttons; the cancel
        // button reports -1.
        SimplePopup two = new SimplePopup("Title", "Message", "Yes", "No");
        two.setDialogEventListener((dialog, id) -> clicks.add(id));
        activity.showDialog(two);
        View view = shownDialog(activity, SimplePopup.class).getView();
        assertEquals("Title", ((TextView) view.findViewById(R.id.popup_title)).getText().toString());
        assertEquals("Yes", ((TextView) view.findViewById(R.id.popup_confirm)).getText().toString());
        assertEquals("No", ((TextView) view.findViewById(R.id.popup_cancel)).getText().toString());
        view.findViewById(R.id.popup_cancel_btn).performClick();

        // The text "null" for a title or a cancel label hides that view instead of showing the
        // word.
        SimplePopup markers = new SimplePopup("null", "Sub", "Message", "null", "Go");
        markers.setDialogEventListener((dialog, id) -> clicks.add(id));
        activity.showDialog(markers);
        view = shownDialog(activity, SimplePopup.class).getView();
        assertEquals(View.GONE, view.findViewById(R.id.popup_title).getVisibility());
        assertEquals("Sub", ((TextView) view.findViewById(R.id.popup_bold)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.popup_cancel_btn).getVisibility());
        markers.getDialog().cancel();
        // A new popup with the same arguments is shown, and its listener, set after `showDialog`,
        // still receives the confirm click as 0.
        activity.showDialog(markers = new SimplePopup("null", "Sub", "Message", "null", "Go"));
        markers.setDialogEventListener((dialog, id) -> clicks.add(id));
        shownDialog(activity, SimplePopup.class).getView().findViewById(R.id.popup_confirm_btn).performClick();

        SimplePopup single = new SimplePopup("Message", "OK");
        single.setDialogEventListener((dialog, id) -> clicks.add(id));
        activity.showDialog(single);
        shownDialog(activity, SimplePopup.class).getDialog().cancel();
        // The cancel callback is delivered through the main looper, so it is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // Expected order: -1 from "No", 0 from "Go", -1 from cancelling the single-button popup.
        assertEquals(Arrays.asList(-1, 0, -1), clicks);
    }

    @Test
    public void onlyTheBarePopupIsTrackedAndTheToastShowsItsText() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Only the no-argument constructor registers the popup with PopupManager, and confirming
        // it removes the popup again.
        SimplePopup bare = new SimplePopup();
        assertTrue(PopupManager.getInstance().getPopupList().contains(bare));
        assertFalse(PopupManager.getInstance().getPopupList().contains(new SimplePopup("m", "ok")));
        activity.showDialog(bare);
        shownDialog(activity, SimplePopup.class).getView().findViewById(R.id.popup_confirm_btn).performClick();
        assertFalse(PopupManager.getInstance().getPopupList().contains(bare));

        SimpleToastPopup toast = new SimpleToastPopup(RuntimeEnvironment.getApplication(), "Saved");
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        // The toast shows the given text for the short duration.
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }
}
