/*
 * Cancels every notification this app has posted, using the given activity to get the
 * NotificationManager.
 */
package artificial.artifun;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationsPart {
    public void clearAllNotifications(ArtiFun con) {
        NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
