/*
 * Handles an incoming-SMS broadcast on KitKat and newer; on older versions it does nothing. It
 * joins the message bodies from all PDUs and saves the sender as a shortcut, then saves the
 * message as received through SharedFunctions. It then starts SMSNotificationService with the
 * number and body. Finally it stores the context and intent in mainFunctions' static fields, even
 * when the intent carries no extras.
 */
package artificial.artifun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class phoneStateReceiver extends BroadcastReceiver{

    private SharedFunctions sharedFunctions;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            sharedFunctions = new SharedFunctions(context);

            Bundle bundle = intent.getExtras();

            String smsNumber = "";
            String smsBody;

            if (bundle != null) {

                // A 0-based "slot" extra becomes a 1-based string, so slot 0 gives "1"; with no
                // slot the value is "false".
                int subscriptionId = bundle.getInt("slot", -1);

                String subId;

                if (subscriptionId > -1){
                    subscriptionId = subscriptionId + 1;
                    subId = String.valueOf(subscriptionId);
                }else {
                    subId = "false";
                }

                // A long message arrives as several PDUs. Their bodies are appended in order, and
                // the sender is taken from the last PDU.
                Object[] pdusArray = (Object[]) bundle.get("pdus");

                StringBuilder bodyText = new StringBuilder();

                assert pdusArray != null;
                for (Object anObjArr : pdusArray) {

                    byte[] pdu = (byte[]) anObjArr;

                    SmsMessage currentMessage = SmsMessage.createFromPdu(pdu);

                    bodyText.append(currentMessage.getMessageBody());

                    smsNumber = currentMessage.getOriginatingAddress();

                }

                smsBody = bodyText.toString();

                // The shortcut is saved before the message itself.
                sharedFunctions.saveShortcutToBase(smsNumber,false, true);

                sharedFunctions.saveSMSToBase(smsNumber,smsBody,"received","Received","",false,false,subId);

                //start notification service for notification sms

                Intent in2 = new Intent(context, SMSNotificationService.class);

                in2.putExtra("smsNumber", smsNumber);
                in2.putExtra("smsbody", smsBody);
                context.startService(in2);

            }

            mainFunctions.smsContext = context;
            mainFunctions.smsIntent = intent;

        }
    }


}
