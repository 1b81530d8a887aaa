package artificial.artifun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.PhoneContactsProvider;

/** What every test starts from: a fresh store, the contacts stand-in and the granted permissions. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Application freshApp() throws Exception {
        for (String name : new String[]{"SQLBase", "sqlLite"}) {
            Field field = SharedFunctions.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        mainFunctions.sqlIsStarted = false;
        mainFunctions.userStatus = null;
        mainFunctions.magtiTry = false;
        mainFunctions.magtiUserName = null;
        mainFunctions.magtiUserSMSNum = null;
        mainFunctions.magtiUserSMSGEL = null;
        mainFunctions.userNameCont = "";
        mainFunctions.internetStatus = true;
        mainFunctions.ContAdapt = null;
        Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        return app;
    }

    /** Ends the loops that the screens leave running. */
    static void stopLoops() {
        mainFunctions.shortcutRef = true;
        mainFunctions.checkInternet = true;
        mainFunctions.checkInternetSMS = true;
    }

    /** The first column of the first row that the query finds in the app's store. */
    static String stored(String query) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().openOrCreateDatabase("ArtiFun", 0, null).rawQuery(query, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Opens the conversation with this name and number, as a tap on it does, once its list is set. */
    static ActivityController<smsPart> openConversation(String name, String number) throws Exception {
        mainFunctions.Name = name;
        mainFunctions.Number = number;
        ActivityController<smsPart> controller = Robolectric.buildActivity(smsPart.class).setup();
        waitFor(() -> messages(controller.get()) != null);
        return controller;
    }

    static SMSRecyclerAdapter messages(smsPart screen) {
        return (SMSRecyclerAdapter) ((RecyclerView) screen.findViewById(R.id.smsShow)).getAdapter();
    }

    /** Types the text and taps send. */
    static void send(smsPart screen, String text) {
        ((EditText) screen.findViewById(R.id.SMSTextEdit)).setText(text);
        screen.findViewById(R.id.SMSSend).performClick();
    }
}
