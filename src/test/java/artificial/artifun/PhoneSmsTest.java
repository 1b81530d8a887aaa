/*
 * Covers sending through the phone's SIMs while mainFunctions.userStatus is "offline", using
 * Robolectric's telephony shadows. setUp makes this app the default SMS package and registers one
 * active SIM with subscription id 1. A send hands the text to the SmsManager for the chosen
 * subscription. The test then fires the captured sent and delivery PendingIntents with a result
 * code, and the newest row's status follows them from Sending to Sent, Delivered or Failed. The
 * tests also check that the status polling threads end once the conversation screen is destroyed.
 */
package artificial.artifun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephony;

import java.util.Arrays;

/** Sending from the phone's SIMs and receiving an SMS with its notification. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSmsTest {
    private Application app;
    private SharedFunctions store;
    private ActivityController<smsPart> controller;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
        store = new SharedFunctions((Context) app);
        // Sending from the phone requires this app to be the default SMS app;
        // notTheDefaultAppAsksToSignIn changes it to another package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        mainFunctions.userStatus = "offline";
        // One SIM in slot 0 with subscription id 1; twoSims replaces this list.
        subscriptions(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
    }

    private void subscriptions(SubscriptionInfo... sims) {
        // Each call replaces the whole list of active subscriptions.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfoList(Arrays.asList(sims));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopLoops();
        if (controller != null) controller.pause().stop().destroy();
    }

    private SMSRecyclerAdapter open(String number) throws Exception {
        controller = AppTestSupport.openConversation(number, number);
        return AppTestSupport.messages(controller.get());
    }

    private void send(String text) {
        AppTestSupport.send(controller.get(), text);
    }

    private static ShadowSmsManager.TextMultipartParams sentFrom(int subscription) {
        // Reads the last multipart send captured on that subscription's SmsManager, which is null
        // when nothing was sent on it, so sends from SIM 1 and SIM 2 can be told apart.
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(subscription)).getLastSentMultipartTextMessageParams();
    }

    private void twoSims() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone reports two slots with the second SIM ready, and both subscriptions are
        // active, which is the case in which the SIM chooser is shown.
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        subscriptions(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
    }



    @Test
    public void sendsFromEachSimGoingSendingSentDelivered() throws Exception {
        twoSims();
        SMSRecyclerAdapter adapter = open("599887766");
        send("პირველი SIM");
        SMSRecyclerView first = adapter.smsList.get(0);
        // The row stays Sending until its sent intent fires.
        assertEquals("Sending", first.getRealStatus());
        ShadowSmsManager.TextMultipartParams params = sentFrom(1);
        assertEquals("599887766", params.getDestinationAddress());
        // A short text is a single part, so index 0 holds its only intents: sent with RESULT_OK
        // moves the row to Sent, then delivery with RESULT_OK moves it to Delivered.
        params.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> first.getRealStatus().equals("Sent"));
        params.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> first.getRealStatus().equals("Delivered"));
        assertEquals("Delivered", store.readSMSFromBase(first.getIndex()));

        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.smsTypeSMS).getVisibility());
        controller.get().findViewById(R.id.smsTypeSMS).performClick();
        // Picking SIM 2 saves "2" under smsType/smsSend, and later sends go out on subscription 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.sim2).performClick();
        assertEquals("2", app.getSharedPreferences("smsType", 0).getString("smsSend", null));
        send("მეორე SIM");
        SMSRecyclerView second = adapter.smsList.get(0);
        // The row records which SIM it was sent from.
        assertEquals("2", second.getSim());
        sentFrom(2).getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        sentFrom(2).getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> second.getRealStatus().equals("Delivered"));
    }

    @Test
    public void failedSendShowsFailedAndItsAlertSendsAgain() throws Exception {
        SMSRecyclerAdapter adapter = open("599887766");
        send("ვერ გავა");
        SMSRecyclerView row = adapter.smsList.get(0);
        sentFrom(1).getSentIntents().get(0)
                .send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        AppTestSupport.waitFor(() -> row.getRealStatus().equals("Failed"));
        assertEquals("Failed", store.readSMSFromBase(row.getIndex()));

        RecyclerView list = controller.get().findViewById(R.id.smsShow);
        // The alert icon resends at once: the same row goes back to Sending, and a new send is
        // captured on subscription 1 whose intents then take it to Delivered.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.alertICO).performClick();
        assertEquals("Sending", row.getRealStatus());
        sentFrom(1).getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        sentFrom(1).getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> adapter.smsList.get(0).getRealStatus().equals("Delivered"));
        assertEquals("ვერ გავა", adapter.smsList.get(0).getSms());
    }

    @Test
    public void failedDeliveryReportShowsFailedAndClosingTheScreenEndsThePolling() throws Exception {
        SMSRecyclerAdapter adapter = open("599887766");
        send("არ მივა");
        SMSRecyclerView failed = adapter.smsList.get(0);
        sentFrom(1).getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        // A canceled delivery report counts as Failed, even though the sent report succeeded.
        sentFrom(1).getDeliveryIntents().get(0).send(app, Activity.RESULT_CANCELED, null);
        AppTestSupport.waitFor(() -> failed.getRealStatus().equals("Failed"));
        assertEquals("Failed", store.readSMSFromBase(failed.getIndex()));

        // This message gets a sent report but no delivery report, so its status is still being
        // polled when the screen closes.
        send("ანგარიში არ მოვა");
        SMSRecyclerView undelivered = adapter.smsList.get(0);
        sentFrom(1).getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> undelivered.getRealStatus().equals("Sent"));
        controller.pause().stop().destroy();
        // Set to null so tearDown does not destroy the screen a second time.
        controller = null;
        // Waits until no live thread has an SMSStatusPoller frame on its stack, which shows that
        // destroying the screen ended the polling.
        AppTestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(SMSStatusPoller.class.getName())));
    }

    @Test
    public void notTheDefaultAppAsksToSignIn() throws Exception {
        // With another package as the default SMS app the send is refused before anything is
        // queued: no row is added, a snackbar asks the user to sign in, the SIM chooser is hidden
        // and nothing is sent on subscription 1.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
        SMSRecyclerAdapter adapter = open("599887766");
        send("არ გაიგზავნება");
        // The snackbar only appears after the main looper runs.
        shadowOf(getMainLooper()).idle();
        TextView snackbar = controller.get().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("გაიარეთ ავტორიზაცია, რომ შეძლოთ წერილის გაგზავნა", snackbar.getText().toString());
        assertEquals(0, adapter.smsList.size());
        assertEquals(View.GONE, controller.get().findViewById(R.id.smsTypeSMS).getVisibility());
        assertNull(sentFrom(1));
    }
}
