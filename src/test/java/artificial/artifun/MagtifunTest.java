/*
 * Drives Magtifun sign-in on the main ArtiFun screen: typing credentials into the authorization
 * dialog, signing in from saved preferences at start, retrying after a wrong password or an
 * unreachable server, and the balance and sign-out dialogs. start() closes any previous screen
 * before building a new one and clears mainFunctions.userStatus, so each screen begins signed out.
 * A new default CookieManager in every test keeps sessions apart. The sign-in finishes off the
 * calling thread, so each test polls the header texts with AppTestSupport.waitFor.
 */
package artificial.artifun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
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

import stubs.MagtifunServer;

/** Signing in to Magtifun from the main screen, and the balance, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MagtifunTest {
    private android.app.Application app;
    /**
     * Only one screen is live at a time: start() replaces it and close() ends it.
     */
    private ActivityController<ArtiFun> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        MagtifunServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
        CookieHandler.setDefault(new CookieManager());
    }

    @After
    public void tearDown() {
        AppTestSupport.stopLoops();
        close();
    }

    /** Finishes the screen as back does, so the sign-in waits it started end with it and show no dialog over the next one. */
    private void close() {
        // Nothing has been started before the first start(), so there is nothing to close.
        if (controller == null) return;
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    private ArtiFun start() {
        close();
        mainFunctions.userStatus = null;
        // setup() takes the new screen to the resumed, visible state, where any sign-in from saved
        // credentials begins.
        controller = Robolectric.buildActivity(ArtiFun.class).setup();
        return controller.get();
    }

    private static String text(ArtiFun artiFun, int id) {
        return ((TextView) artiFun.findViewById(id)).getText().toString();
    }

    private void saveUser(String prefs, String number, String password) {
        // commit writes synchronously, so the values are saved before the screen reads them at
        // start.
        SharedPreferences saved = app.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        saved.edit().putString("number", number).putString("password", password).commit();
    }

    /**
     * The dialog's fields have no layout ids: the number field is found by id 1, and the password
     * field is taken as the next child of the same parent, so reordering the dialog's views breaks
     * this lookup.
     */
    private static AlertDialog typeInDialog(String number, String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText user = dialog.findViewById(1);
        ViewGroup form = (ViewGroup) user.getParent();
        user.setText(number);
        ((EditText) form.getChildAt(form.indexOfChild(user) + 1)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void signInFromDialogShowsAccountAndSignsInAgainAtNextStart() throws Exception {
        ArtiFun artiFun = start();
        artiFun.findViewById(R.id.authorization).performClick();
        shadowOf(getMainLooper()).idle();
        typeInDialog("555000001", "artifun1");
        AppTestSupport.waitFor(() -> text(artiFun, R.id.userName).equals("გიორგი მაისურაძე"));
        // The SMS count must be digits only, e.g. "42".
        assertTrue(text(artiFun, R.id.userSMS).matches("[0-9]+"));

        // The second screen finds the credentials the first sign-in saved, so it signs in without
        // the dialog.
        ArtiFun next = start();
        AppTestSupport.waitFor(() -> text(next, R.id.userName).equals("გიორგი მაისურაძე"));
        // The header takes the last name from the list's refresh before the sign-in ends, so the count is awaited too.
        AppTestSupport.waitFor(() -> !text(next, R.id.userSMS).isEmpty());
        assertEquals(mainFunctions.magtiUserSMSNum, text(next, R.id.userSMS));
    }

    @Test
    public void wrongPasswordBringsDialogBackAndLastUserSignsIn() throws Exception {
        // The credentials are saved under lastSavedUser, not savedUser; the retry button of the
        // error dialog is what uses them here.
        saveUser("lastSavedUser", "555000001", "artifun1");
        ArtiFun artiFun = start();
        artiFun.findViewById(R.id.authorization).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog first = typeInDialog("555000001", "wrong");
        // A refused sign-in shows a new dialog, so the wait is for the latest dialog to be a
        // different object than the first.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != first);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("არასწორი ნომერი ან პაროლი!", ((TextView) again.findViewById(android.R.id.message)).getText().toString());

        // The view with id 0 in the error dialog signs in again with the last saved user.
        again.findViewById(0).performClick();
        AppTestSupport.waitFor(() -> text(artiFun, R.id.userName).equals("გიორგი მაისურაძე"));
    }

    @Test
    public void balanceAndSignOut() throws Exception {
        // Credentials under savedUser let the screen sign in at start without any dialog.
        saveUser("savedUser", "555000001", "artifun1");
        ArtiFun artiFun = start();
        AppTestSupport.waitFor(() -> text(artiFun, R.id.userName).equals("გიორგი მაისურაძე"));

        artiFun.findViewById(R.id.userSMS).performClick();
        Dialog balance = ShadowDialog.getLatestDialog();
        // The balance text is the SMS count, " SMS \n", then the money balance, e.g. "42 SMS
        // \n5.00 GEL".
        assertEquals(text(artiFun, R.id.userSMS) + " SMS \n5.00 GEL", ((TextView) balance.findViewById(R.id.infoCont)).getText().toString());

        artiFun.findViewById(R.id.userName).performClick();
        AlertDialog signOut = (AlertDialog) ShadowDialog.getLatestDialog();
        // The balance dialog is still the latest one, so this makes sure tapping the name opened a
        // new dialog.
        assertNotSame(balance, signOut);
        signOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("ავტორიზაცია", text(artiFun, R.id.userName));
        // After sign-out the saved number is an empty string, not absent, and the header shows the
        // signed-out title again.
        assertEquals("", app.getSharedPreferences("savedUser", Context.MODE_PRIVATE).getString("number", null));
    }

    @Test
    public void unreachableServerSaysSoAndTapRetries() throws Exception {
        saveUser("savedUser", "555000001", "artifun1");
        // Sends plain HTTP connections to a proxy on local port 9 so the sign-in at start cannot
        // connect; sign-in goes over HTTP here, while sending uses the https properties. They are
        // cleared in finally before the retry, so the tap reaches the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        ArtiFun artiFun;
        try {
            artiFun = start();
            AppTestSupport.waitFor(() -> text(artiFun, R.id.userName).equals("დაკავშირება ვერ მოხერხდა"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // After a connection error, tapping the header retries the sign-in.
        artiFun.findViewById(R.id.userName).performClick();
        AppTestSupport.waitFor(() -> text(artiFun, R.id.userName).equals("გიორგი მაისურაძე"));
    }
}
