/*
 * Robolectric tests of how BaseDialogActivity shows dialogs and how SimplePopup lays out its views
 * and reports clicks. The first test checks three things: while paused, showDialog holds one
 * pending popup; that popup is shown on resume; and a popup replaces the shown one only when its
 * style is equal or higher. The second test checks that the string "null" or an empty string hides
 * a view. It also checks which index the callback receives for the cancel button, the confirm
 * button and a back cancel. The third test checks that DialogRegistry lists the no-argument popup
 * only until its button closes it.
 */
package app.popup;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.dialog.BaseDialogActivity;
import app.popup.base.DialogRegistry;

import static com.torrelio.TestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * The tests rank popups by style, which is set here after construction.
     */
    private static SimplePopup popup(String message, int style) {
        SimplePopup popup = new SimplePopup(message, "OK");
        popup.style = style;
        return popup;
    }

    @Test
    public void dialogsWaitWhilePausedAndTheHigherStyleWins() {
        ActivityController<BaseDialogActivity> controller = Robolectric.buildActivity(BaseDialogActivity.class).setup();
        BaseDialogActivity activity = controller.get();
        // While paused nothing is shown, and the style-1 popup does not displace the held style-2
        // one.
        controller.pause();
        SimplePopup held = popup("held", 2);
        activity.showDialog(held);
        activity.showDialog(popup("lower", 1));
        assertNull(shownDialog(activity, SimplePopup.class));
        assertSame(held, activity.pendingDialog);

        // Resuming shows the held popup and empties pendingDialog.
        controller.resume();
        assertSame(held, shownDialog(activity, SimplePopup.class));
        assertNull(activity.pendingDialog);

        // A lower style is ignored while another popup is shown.
        activity.showDialog(popup("lower", 1));
        assertSame(held, shownDialog(activity, SimplePopup.class));

        // An equal style replaces the shown popup, and the old one is removed from the activity.
        SimplePopup equal = popup("equal", 2);
        activity.showDialog(equal);
        assertSame(equal, shownDialog(activity, SimplePopup.class));
        assertFalse(held.isAdded());
    }

    @Test
    public void simplePopupLabelsButtonsAndBack() {
        BaseDialogActivity activity = Robolectric.buildActivity(BaseDialogActivity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();

        // As the assertions show, the arguments are title, bold text, message, cancel label and
        // confirm label. A "null" title is hidden, and a "null" cancel label leaves cancelButton
        // unset.
        SimplePopup single = new SimplePopup("null", "Bold", "Message", "null", "Go");
        single.callback = (dialog, which) -> clicks.add(which);
        activity.showDialog(single);
        shownDialog(activity, SimplePopup.class);
        assertEquals(View.GONE, single.titleText.getVisibility());
        assertEquals("Bold", single.boldTextView.getText().toString());
        assertEquals("Message", single.messageView.getText().toString());
        assertEquals("Go", single.confirmText.getText().toString());
        assertNull(single.cancelButton);
        single.getDialog().cancel();
        assertTrue(clicks.isEmpty());

        // Here a "null" bold text and an empty message are both hidden, and the cancel button
        // shows its label.
        SimplePopup two = new SimplePopup("Title", "null", "", "No", "Yes");
        two.callback = (dialog, which) -> clicks.add(which);
        activity.showDialog(two);
        shownDialog(activity, SimplePopup.class);
        assertEquals("Title", two.titleText.getText().toString());
        assertEquals(View.GONE, two.boldTextView.getVisibility());
        assertEquals(View.GONE, two.messageView.getVisibility());
        assertEquals(View.VISIBLE, two.cancelButton.getVisibility());
        assertEquals("No", two.cancelText.getText().toString());
        two.cancelButton.performClick();

        // The two-argument popup has only a message and a confirm label.
        SimplePopup alert = new SimplePopup("Alert", "OK");
        alert.callback = (dialog, which) -> clicks.add(which);
        activity.showDialog(alert);
        shownDialog(activity, SimplePopup.class).confirmButton.performClick();
        // The callback is set after showDialog but before the cancel, so the cancel still reaches
        // it.
        activity.showDialog(alert = new SimplePopup("Alert", "OK"));
        alert.callback = (dialog, which) -> clicks.add(which);
        shownDialog(activity, SimplePopup.class).getDialog().cancel();
        // Dialog cancel callbacks are delivered through the main looper, so it is run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // -1 comes from two's cancel button, 0 from the first alert's confirm, and -1 from the
        // second alert's back cancel. single's cancel added nothing.
        assertEquals(Arrays.asList(-1, 0, -1), clicks);
    }

    @Test
    public void onlyTheBarePopupIsRegistered() {
        BaseDialogActivity activity = Robolectric.buildActivity(BaseDialogActivity.class).setup().get();
        // Only the no-argument constructor puts the popup in DialogRegistry, and its confirm click
        // takes it out again.
        SimplePopup bare = new SimplePopup();
        SimplePopup labelled = new SimplePopup("m", "ok");
        assertTrue(DialogRegistry.getInstance().dialogs.contains(bare));
        assertFalse(DialogRegistry.getInstance().dialogs.contains(labelled));
        activity.showDialog(bare);
        shownDialog(activity, SimplePopup.class).confirmButton.performClick();
        assertFalse(DialogRegistry.getInstance().dialogs.contains(bare));
    }
}
