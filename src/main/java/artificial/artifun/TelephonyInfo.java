package artificial.artifun;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the state of the phone's SIM slots.
 */
public class TelephonyInfo {
    private final TelephonyManager telephonyManager;

    private TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static TelephonyInfo getInstance(Context context) {
        return new TelephonyInfo(context);
    }

    /**
     * True when the phone has a second slot and the SIM in it is ready.
     */
    public boolean isSIM2Ready() {
        return telephonyManager.getPhoneCount() > 1 && telephonyManager.getSimState(1) == TelephonyManager.SIM_STATE_READY;
    }
}
