/*
 * Exercises the main conversation list on ArtiFun: conversations are seeded through
 * SharedFunctions, the list loads them in pages as it scrolls, selected conversations are removed
 * with an undo, and settings saved in ArtifunSettings recolor both the list and the conversation
 * screen. start() must run before any helper because it sets main, artiFun and contacts, and
 * tearDown destroys main with no null check. row() scrolls and idles the main looper so the wanted
 * view holder is bound before a test touches it.
 */
package artificial.artifun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The main list's paging and removing conversations, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {
    private Application app;
    private SharedFunctions store;
    private ActivityController<ArtiFun> main;
    private ArtiFun artiFun;
    private RecyclerView contacts;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
        store = new SharedFunctions((Context) app);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopLoops();
        main.pause().stop().destroy();
    }

    private void start(int conversations) throws Exception {
        for (int i = 0; i < conversations; i++) {
            // Numbers are consecutive from 599000100, e.g. 25 conversations use 599000100 to
            // 599000124, each with one received message.
            String number = String.valueOf(599000100 + i);
            store.saveShortcutToBase(number, true, false);
            store.saveSMSToBase(number, "წერილი " + i, "received", "Received", "", true, false, "1");
        }
        main = Robolectric.buildActivity(ArtiFun.class).setup();
        artiFun = main.get();
        contacts = artiFun.findViewById(R.id.contacts);
        // Rows are bound only after the first page has loaded, so the test waits for row 0.
        AppTestSupport.waitFor(() -> contacts.findViewHolderForAdapterPosition(0) != null);
    }

    private View row(int position) {
        // A row off screen has no view holder, so the list scrolls to it and the looper runs
        // before the lookup.
        contacts.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return contacts.findViewHolderForAdapterPosition(position).itemView;
    }

    private String header() {
        return ((TextView) artiFun.findViewById(R.id.userName)).getText().toString();
    }

    private int storedShortcuts() {
        // stored returns text, so the count is parsed.
        return Integer.parseInt(AppTestSupport.stored("SELECT COUNT(*) FROM shortcuts"));
    }

    @Test
    public void pagesOnScrollAndRemovesSelectedConversations() throws Exception {
        start(25);
        // Only the first page, 20 of 25 conversations, is loaded at start.
        assertEquals(20, contacts.getAdapter().getItemCount());
        // Scrolls 10 pixels per step, at most 200 steps, stopping as soon as the adapter grows
        // past its first page; waitFor(() -> true) runs between steps.
        for (int i = 0; i < 200 && contacts.getAdapter().getItemCount() == 20; i++) {
            contacts.scrollBy(0, 10);
            AppTestSupport.waitFor(() -> true);
        }
        // The older page is read on a thread of its own, which may land after the scrolling ends.
        AppTestSupport.waitFor(() -> contacts.getAdapter().getItemCount() > 20);
        // Exactly 25 means the older page added the remaining 5 rows and none twice.
        assertEquals(25, contacts.getAdapter().getItemCount());

        // A long click starts selection mode and the header counts selected rows; each later plain
        // click toggles a row, so clicking row 2 twice leaves it unselected.
        row(0).performLongClick();
        assertEquals("1 კონტაქტი მოინიშნა", header());
        row(1).performClick();
        assertEquals("2 კონტაქტი მოინიშნა", header());
        row(2).performClick();
        row(2).performClick();
        // In selection mode back only clears the selection: the screen keeps running and the
        // header returns to the signed-out title.
        artiFun.onBackPressed();
        assertFalse(artiFun.isFinishing());
        assertEquals("ავტორიზაცია", header());

        row(0).performLongClick();
        row(1).performClick();
        // With rows selected, the plus button removes them from the list at once, 25 to 23, and
        // the snackbar action puts them back.
        artiFun.findViewById(R.id.plusButton).performClick();
        assertEquals(23, contacts.getAdapter().getItemCount());
        shadowOf(getMainLooper()).idle();
        artiFun.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(25, contacts.getAdapter().getItemCount());
        artiFun.findViewById(R.id.plusButton).performClick();
        // After the second removal the main looper runs for 5 seconds with no undo, and only then
        // must the database hold 23 shortcuts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppTestSupport.waitFor(() -> storedShortcuts() == 23);
    }

    @Test
    public void settingsAreSavedAndAppliedOnReturn() throws Exception {
        start(1);
        artiFun.findViewById(R.id.openSettings).performClick();
        // The settings screen is started for a result; the test builds it from the intent the main
        // screen recorded.
        Intent open = shadowOf(artiFun).getNextStartedActivityForResult().intent;
        ActivityController<ArtifunSettings> settings = Robolectric.buildActivity(ArtifunSettings.class, open).setup();
        settings.get().findViewById(R.id.darkmode).performClick();
        settings.get().findViewById(R.id.contactsWithColors).performClick();
        settings.get().findViewById(R.id.settingsBack).performClick();
        assertTrue(settings.get().isFinishing());
        // Settings are saved as the strings "true" and "false".
        assertEquals("true", app.getSharedPreferences("settingsInfo", 0).getString("darkMode", null));
        assertEquals("false", app.getSharedPreferences("settingsInfo", 0).getString("contactColors", null));

        // Delivering RESULT_OK back to the main screen makes it apply the new settings.
        shadowOf(artiFun).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        int dark = app.getResources().getColor(R.color.darkmodeONMainBackColor);
        assertEquals(dark, ((ColorDrawable) contacts.getBackground()).getColor());
        // With contact colors off, names are drawn in #858585.
        assertEquals(Color.parseColor("#858585"), ((TextView) row(0).findViewById(R.id.name)).getCurrentTextColor());

        // A new settings screen shows the saved values in its switches.
        ActivityController<ArtifunSettings> again = Robolectric.buildActivity(ArtifunSettings.class).setup();
        assertTrue(((Switch) again.get().findViewById(R.id.darkmode)).isChecked());
        assertFalse(((Switch) again.get().findViewById(R.id.contactsWithColors)).isChecked());
        settings.destroy();
        again.destroy();

        row(0).performClick();
        // Tapping a row starts smsPart, built here from the intent the app recorded.
        ActivityController<smsPart> conversation = Robolectric.buildActivity(smsPart.class, shadowOf(app).getNextStartedActivity()).setup();
        RecyclerView messages = conversation.get().findViewById(R.id.smsShow);
        AppTestSupport.waitFor(() -> messages.findViewHolderForAdapterPosition(0) != null);
        assertEquals(dark, ((ColorDrawable) messages.getBackground()).getColor());
        // In dark mode the message times are drawn in white.
        assertEquals(Color.WHITE, ((TextView) messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smsTime)).getCurrentTextColor());
        conversation.pause().stop().destroy();
    }
}
