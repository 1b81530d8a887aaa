/*
 * Every broadcast delivered here makes onReceive throw UnsupportedOperationException, so no intent
 * is handled.
 */
package artificial.artifun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MMSReceiver extends BroadcastReceiver {
    public MMSReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
