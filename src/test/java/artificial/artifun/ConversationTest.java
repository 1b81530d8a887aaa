/*
 * Exercises the conversation screen against messages written straight into the store: how it
 * opens, how it pages and counts characters, and what long-press and menu actions do to the list
 * and to the store. Each test starts from freshApp; open builds a screen, waits until its message
 * adapter is set and returns that adapter, and tearDown ends the loops before destroying the
 * screen. Stored counts are checked with SQL on the app's database.
 */
package artificial.artifun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** The conversation screen and its message actions, favourites, deletion and attaching. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private Application app;
    private SharedFunctions store;
    /**
     * Holds one screen at a time; open destroys the previous one first.
     */
    private ActivityController<smsPart> controller;
    private smsPart screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
        store = new SharedFunctions((Context) app);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopLoops();
        if (controller != null) controller.pause().stop().destroy();
    }

    private SMSRecyclerAdapter open(Intent intent) throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(smsPart.class, intent).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.smsShow);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.SMSTextEdit)); // the text field has the focus, as on a phone
        return (SMSRecyclerAdapter) list.getAdapter();
    }

    private SMSRecyclerAdapter openNino() throws Exception {
        mainFunctions.Name = "ნინო ბერიძე";
        mainFunctions.Number = "555123456";
        return open(new Intent(app, smsPart.class));
    }

    /**
     * Stores one received message from the number openNino uses and returns the id saveSMSToBase
     * gives it, which a later check reads back.
     */
    private long received(String text) {
        store.saveShortcutToBase("555123456", true, false);
        return store.saveSMSToBase("555123456", text, "received", "Received", "", true, false, "1");
    }

    private String subtitle() {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getSubtitle().toString();
    }

    /**
     * Calls onOptionsItemSelected directly with the toolbar's item, then idles so posted work
     * runs.
     */
    private void menu(int id) {
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
        screen.onOptionsItemSelected(item);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Scrolls so the row is bound, long-presses its text and taps the chosen action in the dialog
     * that opens.
     */
    private void longPressAndChoose(int position, int action) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.smsText).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Counts rows through SQL, the table and any condition given together as where.
     */
    private int stored(String where) {
        return Integer.parseInt(AppTestSupport.stored("SELECT COUNT(*) FROM " + where));
    }

    @Test
    public void opensFromListLinkAndExtraWithNamesFromContacts() throws Exception {
        received("გამარჯობა");
        ActivityController<ArtiFun> main = Robolectric.buildActivity(ArtiFun.class).setup();
        RecyclerView contacts = main.get().findViewById(R.id.contacts);
        AppTestSupport.waitFor(() -> contacts.findViewHolderForAdapterPosition(0) != null);
        contacts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row must start smsPart, which is then built from that same intent.
        SMSRecyclerAdapter adapter = open(shadowOf(app).getNextStartedActivity());
        main.pause().stop().destroy();
        assertEquals("ნინო ბერიძე", screen.getTitle().toString());
        assertEquals("555123456", subtitle());
        AppTestSupport.waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Received", adapter.smsList.get(0).getRealStatus());
        // A message stored while the screen is open must appear at index 0, so the newest message
        // is first.
        store.saveSMSToBase("555123456", "ახალი", "received", "Received", "", false, false, "1");
        AppTestSupport.waitFor(() -> adapter.getItemCount() == 2);
        assertEquals("ახალი", adapter.smsList.get(0).getSms());
        screen.findViewById(R.id.callNumber).performClick();
        assertEquals(Uri.parse("tel:555123456"), shadowOf(app).getNextStartedActivity().getData());

        // The smsto address is URL-encoded; %2B decodes to +, giving the subtitle +995577112233.
        open(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:%2B995577112233")));
        assertEquals("გიორგი კაპანაძე", screen.getTitle().toString());
        assertEquals("+995577112233", subtitle());

        // The sendto extra carries name;number, and the title is expected to be the contact's name
        // for that number.
        open(new Intent(app, smsPart.class).putExtra("sendto", new ArrayList<>(Arrays.asList("Luka;599887766"))));
        assertEquals("Luka Smith", screen.getTitle().toString());
    }

    @Test
    public void withNoNumberTheMainScreenOpensInstead() throws Exception {
        mainFunctions.Name = null;
        mainFunctions.Number = null;
        // With no name or number set, the screen starts the main screen and finishes itself.
        controller = Robolectric.buildActivity(smsPart.class).setup();
        assertEquals(ArtiFun.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void messageTimeIsShownUnderAGeorgianLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The time label must equal the stored time column even under a Georgian default locale;
        // the previous locale is restored in finally.
        Locale.setDefault(new Locale("ka", "GE"));
        try {
            received("დრო");
            SMSRecyclerAdapter adapter = openNino();
            AppTestSupport.waitFor(() -> adapter.getItemCount() == 1);
            assertEquals(AppTestSupport.stored("SELECT time FROM sms"), adapter.smsList.get(0).getStatus());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void olderMessagesLoadOnScrollAndCounterAndInfo() throws Exception {
        for (int i = 0; i < 40; i++) received("შეტყობინება " + i);
        SMSRecyclerAdapter adapter = openNino();
        // Of 40 stored messages only 35 show at first; scrolling to the last shown row loads the
        // other 5, with the oldest at index 39.
        AppTestSupport.waitFor(() -> adapter.getItemCount() == 35);
        list.scrollToPosition(34);
        AppTestSupport.waitFor(() -> adapter.getItemCount() == 40);
        assertEquals("შეტყობინება 0", adapter.smsList.get(39).getSms());

        EditText text = screen.findViewById(R.id.SMSTextEdit);
        TextView counter = screen.findViewById(R.id.smsNumber);
        // Expected counter values: 5 Latin letters give 5/146 (1), 9 Georgian letters give 9/56 (1
        // SMS), and 200 Georgian letters give the limit text instead.
        text.setText("hello");
        assertEquals("5/146 (1)", counter.getText().toString());
        text.setText("გამარჯობა");
        assertEquals("9/56 (1 SMS)", counter.getText().toString());
        text.setText(new String(new char[200]).replace('\0', 'ა'));
        assertEquals("მაქსიმუმ 3 SMS", counter.getText().toString());

        // The info dialog's first child shows the name with the number in parentheses.
        menu(R.id.moreInfo);
        ViewGroup info = ShadowDialog.getLatestDialog().findViewById(R.id.infoFormCont);
        assertEquals("ნინო ბერიძე (555123456)", ((TextView) info.getChildAt(0)).getText().toString());
    }

    @Test
    public void longPressCopiesFavouritesAndDeletesUnlessUndone() throws Exception {
        received("პირველი");
        long second = received("მეორე");
        SMSRecyclerAdapter adapter = openNino();
        AppTestSupport.waitFor(() -> adapter.getItemCount() == 2);

        // Index 0 holds the newer message, so copying it puts that text on the clipboard.
        longPressAndChoose(0, R.id.smsCopy);
        assertEquals("მეორე", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Favouriting the older message sets the flag on its row and favorite = 1 in the sms
        // table.
        longPressAndChoose(1, R.id.smsFav);
        assertTrue(adapter.smsList.get(1).getFavorites());
        assertEquals(1, stored("sms WHERE favorite = 1 AND message = 'პირველი'"));
        // The favourites item switches to the favourites list, which holds the one starred
        // message, and a second use brings the message list back.
        menu(R.id.favoriteSMS);
        RecyclerView favourites = screen.findViewById(R.id.smsFavorites);
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(1, favourites.getAdapter().getItemCount());
        menu(R.id.favoriteSMS);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Removal drops the row at once; undo in the snackbar restores it, and after 5 seconds the
        // store still holds both messages.
        longPressAndChoose(0, R.id.smsRemove);
        assertEquals(1, adapter.getItemCount());
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(2, adapter.getItemCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, stored("sms"));

        // Without undo the deletion reaches the store after the delay, and reading the removed id
        // gives Error.
        longPressAndChoose(0, R.id.smsRemove);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppTestSupport.waitFor(() -> stored("sms") == 1);
        assertEquals("Error", store.readSMSFromBase(String.valueOf(second)));
    }

    @Test
    public void deletingTheConversationRemovesMessagesAndShortcut() throws Exception {
        received("წასაშლელი");
        openNino();
        menu(R.id.deleteChat);
        // button3 confirms the delete dialog; after the delay both the messages and the
        // conversation's shortcut are gone and the main screen is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppTestSupport.waitFor(() -> stored("sms") == 0);
        assertEquals(0, stored("shortcuts"));
        assertEquals(ArtiFun.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void attachedImageGoesIntoTheText() throws Exception {
        openNino();
        screen.findViewById(R.id.attachFile).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A drawable from the project's resources is used as the picked image.
        Uri image = Uri.fromFile(new File("src/main/res/drawable/checked.png"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Spanned text = ((EditText) screen.findViewById(R.id.SMSTextEdit)).getText();
        // The image is placed as one ImageSpan over a single . character in the text field.
        assertEquals(".", text.toString());
        assertEquals(1, text.getSpans(0, 1, ImageSpan.class).length);
    }
}
