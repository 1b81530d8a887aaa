/*
 * Turns a started intent carrying a sender number and message body into one notification per
 * sender, then stops itself.
 */
package artificial.artifun;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Shows a received SMS as a notification: the sender's name from contacts and the text. Opening
 * it starts the main screen with the "Name" and "Number" extras, which open the conversation.
 */
public class SMSNotificationService extends Service {
    private static final String CHANNEL_ID = "sms";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String smsNumber = intent.getStringExtra("smsNumber");
        String smsBody = intent.getStringExtra("smsbody");
        String name = new mainFunctions().nameFromNumber(smsNumber, this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one again with the same id leaves the
        // existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "SMS", NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = new Intent(this, ArtiFun.class);
        open.putExtra("Name", name);
        open.putExtra("Number", smsNumber);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The number's hash is the request code, so each sender keeps its own pending intent, and
        // FLAG_UPDATE_CURRENT refreshes its extras on a later message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, smsNumber.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(name)
                .setContentText(smsBody)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // Using the same hash as the notification id makes a newer message from one sender replace
        // that sender's earlier notification.
        notificationManager.notify(smsNumber.hashCode(), builder.build());
        // stopSelf with startId stops the service only if no later start has arrived;
        // START_NOT_STICKY keeps the system from restarting it after that.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
