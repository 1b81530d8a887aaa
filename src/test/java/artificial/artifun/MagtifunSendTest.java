/*
 * Runs the conversation screen's Magtifun send path against the local MagtifunServer, which is
 * started once for the whole class. Each test gets a new app from AppTestSupport and signs in
 * through magtiFunConnection, installing a new default CookieManager first so no session carries
 * over from an earlier sign-in. It then opens a conversation, types a message and polls the newest
 * adapter row until its status reaches the expected value. Checks then compare that row with what
 * SharedFunctions stored, with the shared SMS counter in mainFunctions and with the shortcuts
 * table.
 */
package artificial.artifun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

import stubs.MagtifunServer;

/** Sending through Magtifun from the conversation and resending a failed message. */
@RunWith(RobolectricTestRunner.class)
public class MagtifunSendTest {
    private Application app;
    /**
     * Reads the app's SMS database, so a test can check what the screen persisted and not only
     * what it shows.
     */
    private SharedFunctions store;
    /**
     * Set by open; it stays null in a test that never opens a conversation, which tearDown checks
     * before destroying.
     */
    private ActivityController<smsPart> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        MagtifunServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
        store = new SharedFunctions((Context) app);
        // Every test starts signed in with the first account; a test that needs another account
        // signs in again over it.
        signIn("555000001", "artifun1");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopLoops();
        // Only the screen held last is destroyed here, so a test that opens a second screen must
        // destroy the first one itself.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * The status is asserted right after the call, so magtiAuthorization must have finished by the
     * time it returns. userStatus is cleared first so the assertion can only pass if this sign-in
     * set it.
     */
    private static void signIn(String number, String password) {
        CookieHandler.setDefault(new CookieManager());
        mainFunctions.userStatus = null;
        new magtiFunConnection().magtiAuthorization(number, password);
        assertEquals("online", mainFunctions.userStatus);
    }

    /**
     * Name and number may each hold several entries joined by "||", which opens one group
     * conversation.
     */
    private SMSRecyclerAdapter open(String name, String number) throws Exception {
        controller = AppTestSupport.openConversation(name, number);
        return AppTestSupport.messages(controller.get());
    }

    private void send(String text) {
        AppTestSupport.send(controller.get(), text);
    }

    /**
     * Takes the shortcut row with the highest _id, which the tests treat as the conversation the
     * last send moved to the top.
     */
    private String topConversation() {
        return AppTestSupport.stored("SELECT number FROM shortcuts ORDER BY _id DESC LIMIT 1");
    }

    /**
     * Reads the message of the newest dialog; if no dialog was shown, getLatestDialog gives null
     * and this throws.
     */
    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void messageGoesSendingSentDeliveredAndCountGoesDown() throws Exception {
        // The count is kept as a string after sign-in; one send must lower it by exactly one, e.g.
        // "10" becomes "9".
        int before = Integer.parseInt(mainFunctions.magtiUserSMSNum);
        SMSRecyclerAdapter adapter = open("ნინო", "555000011");
        send("გამარჯობა");
        // New messages are inserted at position 0, so index 0 is the one just sent.
        SMSRecyclerView row = adapter.smsList.get(0);
        // Right after send the row is still Sending because the request runs off this thread, so
        // Sent and then Delivered are awaited in that order.
        assertEquals("Sending", row.getRealStatus());
        assertEquals("გამარჯობა", row.getSms());
        AppTestSupport.waitFor(() -> row.getRealStatus().equals("Sent"));
        AppTestSupport.waitFor(() -> row.getRealStatus().equals("Delivered"));

        // The final status must also be written to the database under the row's index.
        assertEquals("Delivered", store.readSMSFromBase(row.getIndex()));
        assertEquals(String.valueOf(before - 1), mainFunctions.magtiUserSMSNum);
        assertEquals(mainFunctions.magtiUserSMSNum, ((TextView) controller.get().findViewById(R.id.smsNumSMSPart)).getText().toString());
        assertEquals("555000011", topConversation());
        assertEquals("1", app.getSharedPreferences("sentNumber", 0).getString("numberSent", null));
    }

    @Test
    public void groupGoesInOneRequestAndIsDelivered() throws Exception {
        // The joined numbers become a single message row and a single shortcut whose number is the
        // whole "||" string.
        SMSRecyclerAdapter adapter = open("ნინო||გიორგი", "555000011||555000012");
        send("ჯგუფს");
        SMSRecyclerView row = adapter.smsList.get(0);
        AppTestSupport.waitFor(() -> row.getRealStatus().equals("Delivered"));
        assertEquals("Delivered", store.readSMSFromBase(row.getIndex()));
        assertEquals("555000011||555000012", topConversation());
    }

    @Test
    public void serverRefusalsFailTheMessageWithTheirAlert() throws Exception {
        // The server rejects this number, and its refusal must turn into a Failed row plus the
        // matching alert text.
        SMSRecyclerAdapter adapter = open("+9955123456", "+9955123456");
        send("არასწორი");
        SMSRecyclerView wrongNumber = adapter.smsList.get(0);
        AppTestSupport.waitFor(() -> wrongNumber.getRealStatus().equals("Failed"));
        assertEquals("არასწორი მობილურის ნომერი", alertText());
        // The first screen is destroyed here because open reassigns controller, and tearDown would
        // then destroy only the second one.
        controller.pause().stop().destroy();

        // The second account is the one the server refuses for lack of SMS credit.
        signIn("555000002", "artifun2");
        adapter = open("ნინო", "555000011");
        send("კრედიტი");
        SMSRecyclerView noCredit = adapter.smsList.get(0);
        AppTestSupport.waitFor(() -> noCredit.getRealStatus().equals("Failed"));
        assertEquals("Magtifun_ის SMS ბის რაოდენობა ამოიწურა", alertText());
        assertEquals("Failed", store.readSMSFromBase(noCredit.getIndex()));
    }

    @Test
    public void unreachableServerFailsTheMessage() throws Exception {
        SMSRecyclerAdapter adapter = open("ნინო", "555000011");
        // Routes HTTPS connections through a proxy on local port 9, where nothing is expected to
        // listen, so the send cannot connect; the test relies on sending going over HTTPS. The
        // properties are set only after the screen has opened, and cleared in finally so no later
        // test inherits them.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        SMSRecyclerView row;
        try {
            send("ვერ გავა");
            row = adapter.smsList.get(0);
            AppTestSupport.waitFor(() -> row.getRealStatus().equals("Failed"));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // A connection failure is persisted as Failed and reported with its own alert text.
        assertEquals("Failed", store.readSMSFromBase(row.getIndex()));
        assertEquals("დაკავშირება ვერ მოხერხდა", alertText());
    }

    @Test
    public void formCharactersInPasswordAndTextGoThroughIntact() throws Exception {
        // The password and the message both contain &, + and %, which have meaning in form data.
        // The test passes only if the sign-in succeeds and the message still reaches Delivered.
        signIn("555000003", "a&b+c%1");
        SMSRecyclerAdapter adapter = open("ნინო", "555000011");
        send("1+1 & 50% = ?");
        SMSRecyclerView row = adapter.smsList.get(0);
        AppTestSupport.waitFor(() -> row.getRealStatus().equals("Delivered"));
    }

    @Test
    public void foreignNumberIsRefusedBeforeSending() throws Exception {
        // This number is outside what Magtifun serves, so an alert appears before any status
        // change, and the row stays Sending instead of Failed.
        SMSRecyclerAdapter adapter = open("Ana", "+442079460958");
        send("hello");
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("MAGTIFUN ს არ შეუძლია +442079460958 ნომერზე SMS ის გაგზავნა", alertText());
        assertEquals("Sending", adapter.smsList.get(0).getRealStatus());
    }

    @Test
    public void tappingFailedMessageAlertSendsItAgain() throws Exception {
        // Seeds one Failed outgoing message before the screen opens, so it appears at list
        // position 0.
        store.saveSMSToBase("555000011", "ხელახლა", "me", "Failed", "", true, true, "magtifun");
        SMSRecyclerAdapter adapter = open("ნინო", "555000011");
        RecyclerView list = controller.get().findViewById(R.id.smsShow);
        // The list is laid out only when the main looper runs, so the view holder exists only
        // after this idle.
        shadowOf(getMainLooper()).idle();
        // Tapping the alert icon on a failed row sends that message again.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.alertICO).performClick();
        AppTestSupport.waitFor(() -> adapter.smsList.get(0).getRealStatus().equals("Delivered"));

        assertEquals("ხელახლა", adapter.smsList.get(0).getSms());
        // The resend must update the stored message and not add a copy: one row for this number,
        // with Delivered in column 3 and "1" in column 4.
        ArrayList<ArrayList<String>> stored = store.SMSFromBase("555000011", "", -1, -1);
        assertEquals(1, stored.size());
        assertEquals("Delivered", stored.get(0).get(3));
        assertEquals("1", stored.get(0).get(4));
    }
}
