/*
 * Turns the result code of a phone-sent SMS broadcast into a stored status: RESULT_OK stores Sent
 * and every other code stores Failed, in the sms row named by the intent's index extra. It writes
 * only to the database; SMSStatusPoller picks up the change and redraws the item.
 */
package artificial.artifun;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class SentSMSReceiver extends BroadcastReceiver {

    private SharedFunctions sharedFunctions;

    @Override
    public void onReceive(Context context, Intent intent) {
        String result = "";

        switch (getResultCode()) {
            case Activity.RESULT_OK:
                result = "Transmission successful";
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                result = "Transmission failed";
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                result = "Radio off";
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                result = "No PDU defined";
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                result = "No service";
                break;
        }
        // Codes outside the listed cases leave result empty and so also give Failed; the texts
        // only decide between the two statuses.
        String status="Failed";
        if(result.equals("Transmission successful")){
            status="Sent";
        }
        sharedFunctions=new SharedFunctions(context);
        sharedFunctions.updateSMSToBase(intent.getStringExtra("index"),status);

    }

}
