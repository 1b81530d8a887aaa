/*
 * Handles SMS delivery-report broadcasts. It stores Delivered or Failed through SharedFunctions
 * for the message whose key arrives in the "index" extra, then logs the result code.
 */
package artificial.artifun;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeliveredSMSReceiver extends BroadcastReceiver {
    private SharedFunctions sharedFunctions;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedFunctions = new SharedFunctions(context);

        // Only a report with RESULT_OK stores Delivered; any other code stores Failed.
        String realStatus = getResultCode() == Activity.RESULT_OK ? "Delivered" : "Failed";
        sharedFunctions.updateSMSToBase(intent.getStringExtra("index"), realStatus);

        // Only RESULT_OK and RESULT_CANCELED are logged; any other code logs nothing.
        int code = getResultCode();
        if (code == Activity.RESULT_OK) {
            Log.e("SHedegi", "OK");
        } else if (code == Activity.RESULT_CANCELED) {
            Log.e("SHedegi", "CANCELLED");
        }
    }
}
