/*
 * Starts the main screen with the contacts and inbox providers from the stubs package and its
 * server running, then accepts permission requests one by one until none is pending. After the
 * inbox alarm fires and the conversation list fills, it prints the header, the banner when
 * visible, the ad label and every row to standard output.
 */
package artificial.artifun;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.MagtifunServer;
import stubs.PhoneContactsProvider;
import stubs.PhoneInboxProvider;

/**
 * The start (README): launches ArtiFun under Robolectric with the stand-ins from stubs/, allows
 * each permission it asks for as a user taps "allow", lets its inbox alarm fire and prints what
 * the main screen shows. Run by name only; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtiFunStart {

    @Test
    public void start() throws Exception {
        MagtifunServer.start();
        Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(PhoneInboxProvider.class, "sms");
        Application app = RuntimeEnvironment.getApplication();

        ActivityController<ArtiFun> controller = Robolectric.buildActivity(ArtiFun.class).setup();
        ShadowActivity.PermissionsRequest request;
        // Each pass grants the latest requested permission, reports it as granted, then rebuilds
        // the main screen from the next activity it started; the loop ends once a freshly built
        // screen asks for nothing more.
        while ((request = shadowOf(controller.get()).getLastRequestedPermission()) != null) {
            System.out.println("allowed: " + request.requestedPermissions[0]);
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // Only one result is passed, so each request is taken to hold a single permission, as
            // the print above also assumes.
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(ArtiFun.class, shadowOf(app).getNextStartedActivity()).setup();
        }
        ArtiFun artiFun = controller.get();

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the first scheduled alarm's PendingIntent runs the inbox reader at once instead
        // of waiting for its time.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        RecyclerView contacts = artiFun.findViewById(R.id.contacts);
        AppTestSupport.waitFor(() -> contacts.getAdapter().getItemCount() > 0);

        System.out.println("header: " + text(artiFun, R.id.userName) + " " + text(artiFun, R.id.userSMS));
        View notMainApp = artiFun.findViewById(R.id.notMainApp);
        if (notMainApp.getVisibility() == View.VISIBLE) System.out.println("banner: " + text(artiFun, R.id.notMainApp));
        System.out.println("ad: " + text(artiFun, R.id.adView));
        for (int i = 0; i < contacts.getAdapter().getItemCount(); i++) {
            View row = contacts.findViewHolderForAdapterPosition(i).itemView;
            System.out.println("row: " + text(row, R.id.name) + " | " + text(row, R.id.number) + " | " + text(row, R.id.contactTime) + " | unread " + text(row, R.id.smsNum));
        }
        // The loops are ended before destroy so no screen keeps polling after the run.
        AppTestSupport.stopLoops();
        controller.pause().stop().destroy();
    }

    /**
     * Accepts either a row view or the main activity so one helper reads both header texts and row
     * texts.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((ArtiFun) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
