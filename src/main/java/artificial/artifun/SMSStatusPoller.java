package artificial.artifun;

// Polls the stored status of a sent SMS until it is delivered or failed.
class SMSStatusPoller implements Runnable {
    final SMSSendFunction sendFunction;
    final long index;
    final SMSRecyclerView localValue;

    SMSStatusPoller(SMSSendFunction sendFunction, long index, SMSRecyclerView localValue) {
        this.sendFunction = sendFunction;
        this.index = index;
        this.localValue = localValue;
    }

    /**
     * Reads the stored status once a second. "Sending" is ignored and other statuses are pushed to
     * the UI. Delivered or Failed end the loop, and so does the closing of the screen, so a row
     * left at Sent stops being polled once the screen is gone.
     */
    public void run() {
        while (!sendFunction.cont.isDestroyed()) {
            String stat = sendFunction.sharedFunctions.readSMSFromBase(String.valueOf(index));
            if (!stat.equals("Sending")) {
                sendFunction.cont.runOnUiThread(new SMSStatusUpdater(this, stat));
                if (stat.equals("Delivered") || stat.equals("Failed")) {
                    break;
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
