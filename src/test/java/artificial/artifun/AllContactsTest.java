/*
 * Drives the all-contacts screen through Robolectric, opening it from the main screen and checking
 * rows, filtering, the group panel and the static conversation fields. Each test starts from
 * freshApp's store and contacts provider, and tearDown ends the screens' loops before destroying
 * both activities.
 */
package artificial.artifun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The all-contacts screen: list, filter, opening a conversation, and group chats. */
@RunWith(RobolectricTestRunner.class)
public class AllContactsTest {
    private Application app;
    private ActivityController<ArtiFun> main;
    private ActivityController<AllContacts> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
        main = Robolectric.buildActivity(ArtiFun.class).setup();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopLoops();
        if (controller != null) controller.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * Taps a main-screen button, checks that it starts AllContacts, builds that screen from the
     * very same intent, then waits for the four provider contacts because they load on a
     * background thread.
     */
    private void open(int button) throws Exception {
        main.get().findViewById(button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AllContacts.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(AllContacts.class, started).setup();
        list = controller.get().findViewById(R.id.allContactsList);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    /**
     * Scrolling and idling binds the row first; without it findViewHolderForAdapterPosition can
     * return null for a row not yet laid out.
     */
    private View row(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(RecyclerView recycler, int position, int id) {
        return ((TextView) row(recycler, position).findViewById(id)).getText().toString();
    }

    /**
     * The text watcher refilters at once; idling lets the list rebind to the new rows.
     */
    private void filter(String text) {
        ((EditText) controller.get().findViewById(R.id.allContactsFilter)).setText(text);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsContactsFiltersAndOpensTheConversation() throws Exception {
        open(R.id.openAllContacts);
        assertEquals("Luka Smith", text(list, 1, R.id.name));
        assertEquals("599 88 77 66", text(list, 1, R.id.number));
        assertEquals("სამსახური", text(list, 1, R.id.contactType));
        assertEquals("Mobile", text(list, 3, R.id.contactType));
        // The first row is expected to show a TextDrawable image rather than a photo.
        assertTrue(((ImageView) row(list, 0).findViewById(R.id.contactImage)).getDrawable() instanceof TextDrawable);

        // Traced through filterContacts: "577" equals no stored number, so a generated row named
        // "577" comes first, followed by the one contact whose stripped number contains 577.
        filter("577");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("577", text(list, 0, R.id.name));
        assertEquals("გიორგი კაპანაძე", text(list, 1, R.id.name));

        // A name filter leaves one row; tapping it must start smsPart and put the contact's name
        // and its space-free number in the static fields.
        filter("ნინო");
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        assertEquals(smsPart.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ნინო ბერიძე", mainFunctions.Name);
        assertEquals("555123456", mainFunctions.Number);
    }

    @Test
    public void groupTakesFiveMembersAndOpensAsOneConversation() throws Exception {
        // The plus button opens the same screen; the group button then turns on group mode and
        // shows the panel.
        open(R.id.plusButton);
        controller.get().findViewById(R.id.groupChat).performClick();
        RecyclerView group = controller.get().findViewById(R.id.groupChatRecycler);
        // Four contacts plus one generated number make the five members the panel holds.
        for (int i = 0; i < 4; i++) row(list, i).performClick();
        filter("599000001");
        row(list, 0).performClick();
        assertEquals(5, group.getAdapter().getItemCount());

        // A sixth pick is turned away with a dialog and the member count stays at five.
        filter("599000002");
        row(list, 0).performClick();
        assertEquals("მაქსიმუმ 5 კონტაქტი", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(5, group.getAdapter().getItemCount());

        // Tapping a row in the group panel removes that member, leaving four.
        row(group, 0).performClick();
        assertEquals(4, group.getAdapter().getItemCount());
        controller.get().findViewById(R.id.openGroupChat).performClick();
        assertEquals("Luka Smith||გიორგი კაპანაძე||ნინო ბერიძე||599000001", mainFunctions.Name);
        // Members are joined with || in pick order; spaces are gone but the dashes in the second
        // number stay.
        assertEquals("599887766||+995577-11-22-33||555123456||599000001", mainFunctions.Number);
        assertEquals(smsPart.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
