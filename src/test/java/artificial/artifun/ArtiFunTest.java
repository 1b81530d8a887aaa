/*
 * Checks the main screen against conversations written straight into the store: row names come
 * from phone contacts, previews and unread counts from stored messages, along with the header, the
 * ad label and the scheduled alarm. One test covers matching numbers stored with and without the
 * country code, another the banner that asks to become the default SMS app. Each test starts from
 * freshApp, and tearDown ends the loops before destroying the screen.
 */
package artificial.artifun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Runs under Robolectric so the activity, content providers, preferences and alarm manager work on
 * the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtiFunTest {
    private Application app;
    private ActivityController<ArtiFun> controller;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopLoops();
        if (controller != null) controller.pause().stop().destroy();
    }

    private ArtiFun start() {
        controller = Robolectric.buildActivity(ArtiFun.class).setup();
        return controller.get();
    }

    /**
     * Reads a TextView from a bound row; callers first wait until that row's holder exists.
     */
    private String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsStoredConversationsWithContactNames() throws Exception {
        // A group conversation is keyed by its members' numbers joined with ||, one with a country
        // code and one without.
        SharedFunctions store = new SharedFunctions((Context) app);
        store.saveShortcutToBase("555123456||+995577112233", true, false);
        store.saveSMSToBase("555123456||+995577112233", "group hello", "me", "Sent", "", true, true, "magtifun");
        // Two received messages on the single conversation give it an unread count of 2 and make
        // the later one its preview.
        store.saveShortcutToBase("555123456", false, true);
        store.saveSMSToBase("555123456", "first", "received", "Received", "", false, false, "1");
        store.saveSMSToBase("555123456", "second", "received", "Received", "", false, false, "1");

        ArtiFun artiFun = start();
        RecyclerView contacts = artiFun.findViewById(R.id.contacts);
        // Waits for both rows to be bound, not just counted, because rowText needs the second
        // holder.
        AppTestSupport.waitFor(() -> contacts.getAdapter().getItemCount() == 2 && contacts.findViewHolderForAdapterPosition(1) != null);

        // The single conversation, whose messages were stored last, is expected in the first row.
        assertEquals("ნინო ბერიძე", rowText(contacts, 0, R.id.name));
        assertEquals("second", rowText(contacts, 0, R.id.number));
        assertEquals("2", rowText(contacts, 0, R.id.smsNum));
        // The group row shows each member's contact name joined by a comma, and its sent message's
        // preview carries a prefix.
        assertEquals("ნინო ბერიძე, გიორგი კაპანაძე", rowText(contacts, 1, R.id.name));
        assertEquals("თქვენ: group hello", rowText(contacts, 1, R.id.number));
        assertEquals("ავტორიზაცია", ((TextView) artiFun.findViewById(R.id.userName)).getText().toString());
        // The screen records its row count, 2, under cont in the contactsPartInfo preferences.
        assertEquals(2, app.getSharedPreferences("contactsPartInfo", Context.MODE_PRIVATE).getInt("cont", -1));
        assertEquals("რეკლამა", ((TextView) artiFun.findViewById(R.id.adView)).getText().toString());
        // An alarm must already be scheduled once the screen is set up.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void numbersHoldingTheCountryCodeDigitsAgainGetTheirContactNames() throws Exception {
        // One contact is stored without the country code and one with it, while each stored
        // conversation uses the other form.
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "ლევან ჯაფარიძე");
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "555 99 51 23");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "თამარ ლომიძე");
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+995 577 99 50 01");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        SharedFunctions store = new SharedFunctions((Context) app);
        // Both local numbers themselves contain the digits 995, as in 555995123 and 577995001; the
        // expected names require each still to match its contact.
        for (String number : new String[]{"+995555995123", "577995001"}) {
            store.saveShortcutToBase(number, true, false);
            store.saveSMSToBase(number, "გამარჯობა", "received", "Received", "", true, false, "1");
        }

        ArtiFun artiFun = start();
        RecyclerView contacts = artiFun.findViewById(R.id.contacts);
        AppTestSupport.waitFor(() -> contacts.getAdapter().getItemCount() == 2 && contacts.findViewHolderForAdapterPosition(1) != null);
        assertEquals("თამარ ლომიძე", rowText(contacts, 0, R.id.name));
        assertEquals("ლევან ჯაფარიძე", rowText(contacts, 1, R.id.name));
    }

    @Test
    public void notDefaultBannerAsksToBecomeTheDefaultApp() throws Exception {
        ArtiFun artiFun = start();
        View banner = artiFun.findViewById(R.id.notMainApp);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // Tapping the banner must request the default SMS role with ACTION_CHANGE_DEFAULT, started
        // for a result.
        Intent request = shadowOf(artiFun).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.getAction());

        // Becoming the default is set before the result arrives, so the screen sees itself as
        // default when it handles RESULT_OK.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(artiFun).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(View.GONE, banner.getVisibility());
        // A newly started screen must also keep the banner hidden.
        assertEquals(View.GONE, start().findViewById(R.id.notMainApp).getVisibility());
    }
}
