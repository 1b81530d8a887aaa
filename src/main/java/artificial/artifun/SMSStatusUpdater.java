/*
 * Applies a status read by SMSStatusPoller to its item through updateSMS on the UI thread, but
 * only while the screen is open and the status has changed.
 */
package artificial.artifun;

class SMSStatusUpdater implements Runnable {
    final SMSStatusPoller poller;
    final String stat;

    SMSStatusUpdater(SMSStatusPoller poller, String stat) {
        this.poller = poller;
        this.stat = stat;
    }

    public void run() {
        if (poller.sendFunction.activityFinished == false) {
            if (!stat.equals(poller.localValue.getRealStatus())) {
                poller.sendFunction.updateSMS(poller.localValue, stat, poller.index);
            }
        }
    }
}
