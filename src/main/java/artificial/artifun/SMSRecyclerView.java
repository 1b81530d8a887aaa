package artificial.artifun;

/**
 * One message row. status holds the time label shown under the bubble and realStatus the send
 * state (Sending, Sent, Delivered, Failed or Received). favorite comes as "0"/"1" from the store
 * and as "true"/"false" from updateSMS.
 */
public class SMSRecyclerView {
    private String status;
    private String sms;
    private String from;
    private boolean magti;
    private String realStatus;
    private String index;
    private String number;
    private boolean favorite;
    private String sim;

    public SMSRecyclerView(String status, String sms, String from, boolean magti, String realStatus, String index, String number, String favorite, String sim) {
        this.status = status;
        this.sms = sms;
        this.from = from;
        this.magti = magti;
        this.realStatus = realStatus;
        this.index = index;
        this.number = number;
        this.favorite = "1".equals(favorite) || "true".equals(favorite);
        this.sim = sim;
    }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getSms() { return sms; }

    public String getFrom() { return from; }

    public boolean getMagti() { return magti; }

    public String getRealStatus() { return realStatus; }

    public void setRealStatus(String realStatus) { this.realStatus = realStatus; }

    public String getIndex() { return index; }

    public void setIndex(String index) { this.index = index; }

    public boolean getFavorites() { return favorite; }

    public void setFavorites(boolean favorite) { this.favorite = favorite; }

    public String getSim() { return sim; }
}
