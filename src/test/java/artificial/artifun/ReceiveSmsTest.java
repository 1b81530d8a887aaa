/*
 * Drives the app's SMS intake through Robolectric in two ways. The first test broadcasts an
 * SMS_DELIVER intent with two PDUs from one sender, checks the joined database rows, runs the
 * notification service the receiver started, then follows the notification's intent through
 * ArtiFun into smsPart. The second registers the PhoneInboxProvider stub, fires ArtiFun's
 * scheduled alarm three times and checks that no inbox message is stored twice. tearDown stops the
 * helper's loops before destroying whichever activities were built.
 */
package artificial.artifun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import stubs.PhoneInboxProvider;

/** Receiving an SMS as the default app and reading the phone's inbox on the alarm. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveSmsTest {
    private Application app;
    private ActivityController<ArtiFun> main;
    private ActivityController<smsPart> conversation;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopLoops();
        if (conversation != null) conversation.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    /** An SMS-DELIVER PDU from a "+" number, with the text in UCS-2. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The leading "+" is dropped because the 0x91 type byte below already marks the number as
        // international.
        String digits = from.substring(1);
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not octets, so "+995555123456" gives 12.
        out.write(digits.length());
        out.write(0x91);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        // Digits go two per octet with each pair swapped, so "12345", padded to "12345F", writes
        // 0x21, 0x43, 0xF5.
        for (int i = 0; i < padded.length(); i += 2) out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        // Protocol identifier 0, then data coding 0x08, which marks the user data as UCS-2.
        out.write(0x00);
        out.write(0x08);
        for (int i = 0; i < 7; i++) out.write(0x11);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The user data length is in octets, two per character, so "მეორე ნაწილი" (12 characters)
        // gives 24.
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void multipartSmsIsStoredWholeNotifiedAndOpensItsConversation() throws Exception {
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // Two parts from the same number, which must come back below as one joined message.
        deliver.putExtra("pdus", new Object[]{pdu("+995555123456", "პირველი ნაწილი, "), pdu("+995555123456", "მეორე ნაწილი")});
        deliver.putExtra("slot", 1);
        app.sendBroadcast(deliver);
        AppTestSupport.waitFor(() -> true);

        // The join on number means these reads find nothing unless a shortcuts row also exists for
        // the sender.
        String stored = "FROM sms s, shortcuts c WHERE s.number = c.number";
        assertEquals("პირველი ნაწილი, მეორე ნაწილი", AppTestSupport.stored("SELECT s.message " + stored));
        assertEquals("2", AppTestSupport.stored("SELECT s.sim " + stored));
        assertEquals("1", AppTestSupport.stored("SELECT c.newsms " + stored));

        // Robolectric only records started services, so the receiver's intent is taken and the
        // service is run by hand.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SMSNotificationService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("ნინო ბერიძე", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("პირველი ნაწილი, მეორე ნაწილი", notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's PendingIntent is not fired; its saved intent builds ArtiFun directly,
        // and the smsPart intent that ArtiFun starts is built the same way.
        main = Robolectric.buildActivity(ArtiFun.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(smsPart.class.getName(), opened.getComponent().getClassName());
        conversation = Robolectric.buildActivity(smsPart.class, opened).setup();
        RecyclerView list = conversation.get().findViewById(R.id.smsShow);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("პირველი ნაწილი, მეორე ნაწილი", ((SMSRecyclerAdapter) list.getAdapter()).smsList.get(0).getSms());
        assertEquals("ნინო ბერიძე", conversation.get().getTitle().toString());
    }

    @Test
    public void inboxMessagesAreStoredOnceHoweverOftenTheAlarmFires() throws Exception {
        Robolectric.setupContentProvider(PhoneInboxProvider.class, "sms");
        main = Robolectric.buildActivity(ArtiFun.class).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        // The alarm is sent twice before the list is waited for and once after, so a message
        // stored again on any later run would raise a count.
        alarm.send();
        alarm.send();
        RecyclerView contacts = main.get().findViewById(R.id.contacts);
        // Position 1 must have a view holder too, or the loop below would get null for it.
        AppTestSupport.waitFor(() -> contacts.getAdapter().getItemCount() == 2 && contacts.findViewHolderForAdapterPosition(1) != null);
        alarm.send();
        AppTestSupport.waitFor(() -> true);

        for (int i = 0; i < 2; i++) {
            assertEquals("1", ((TextView) contacts.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.smsNum)).getText().toString());
        }
        assertEquals("2", AppTestSupport.stored("SELECT COUNT(*) FROM sms"));
    }
}
