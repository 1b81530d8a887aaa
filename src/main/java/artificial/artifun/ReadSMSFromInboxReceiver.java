package artificial.artifun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.Telephony;

/**
 * Fired by the main screen's alarm. Stores the inbox messages newer than the last one it stored,
 * each under its conversation, and flags those conversations as having new SMS.
 */
public class ReadSMSFromInboxReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        mainFunctions mFunc = new mainFunctions();
        SharedPreferences sharedPref = context.getSharedPreferences("inboxReader", Context.MODE_PRIVATE);
        String lastDate = mFunc.returnSavedInfo(sharedPref, "lastDate", "0");
        Cursor c = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE},
                Telephony.Sms.DATE + " > ?", new String[]{lastDate}, Telephony.Sms.DATE + " ASC");
        if (c == null) return;
        SharedFunctions sharedFunctions = new SharedFunctions(context);
        while (c.moveToNext()) {
            String number = c.getString(0);
            sharedFunctions.saveShortcutToBase(number, false, true);
            sharedFunctions.saveSMSToBase(number, c.getString(1), "received", "Received", "", false, false, "false");
            lastDate = c.getString(2);
        }
        c.close();
        mFunc.saveInfo(sharedPref, "lastDate", lastDate);
    }
}
