/*
 * Turns a typed message into a stored row and a list item, sends it, and moves that row through
 * Sending, Sent, Delivered or Failed. sendSMSFromMe picks the path by sendType. The phone path
 * hands the text to SmsManager and lets SentSMSReceiver and SMSStatusPoller carry the result back.
 * The web path runs a background thread that fetches a token, posts the message, retries after a
 * fresh log-in, then polls a delivery page. Both paths write the status to the database through
 * sharedFunctions and to the item through updateSMS on the UI thread. Setting realIndex and
 * realView before a call turns it into a resend of an existing row instead of a new message.
 */
package artificial.artifun;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Sends one outgoing SMS through the web service, or for the "mobile" send type from the phone
 * when this app is the default SMS app (else it shows a sign-in prompt). It keeps the stored row
 * and the on-screen list in step. sendType, sharedFunctions, cont, smsList, smsAdapt and SMSShow are read without null checks and must be
 * set before sending.
 */
public class SMSSendFunction {
    /**
     * Holds the connection flag, the stored login and the number filter used by the web path;
     * internetStatus decides at send time whether the web thread starts at all.
     */
    public mainFunctions mFunc = new mainFunctions();
    public SharedFunctions sharedFunctions;
    /**
     * Checked before every status redraw posted from a background thread; while it is true, list
     * items are no longer updated.
     */
    public boolean activityFinished = false;
    public smsPart cont;
    public SMSRecyclerAdapter smsAdapt;
    public String mainNumbers;
    public RecyclerView SMSShow;
    public ArrayList<SMSRecyclerView> smsList;
    /**
     * -1 means no stored row yet, so a send creates one. Any other value names the row that a
     * resend reuses, and with realView also set, a final status moves that row to the top under a
     * new index.
     */
    public long realIndex = -1;
    public SMSRecyclerView realView = null;
    /**
     * null means the SIM saved under smsSend in the smsType preferences is used.
     */
    public String simIndex = null;
    public String sendType;
    public additionalFunctions addFunc=new additionalFunctions();
    /**
     * Created on the UI thread in loadInterstitialAdd and read by displayInterstitial once the ad
     * has loaded.
     */
    private InterstitialAd interstitial;
    /**
     * Does nothing for a blank or whitespace-only message. The mobile path sends only to
     * numbers.get(0), while the web path sends to every number in one request. Results arrive as
     * row and item updates, not as a return value.
     */
    public void sendSMSFromMe(Context context, final String sms, final ArrayList<String> numbers) {
if(!sms.trim().equals("")) {
    // A one-element array, so the anonymous thread below can replace the latest page or reply text
    // while the variable itself stays final.
    final String[] info = {""};

    // The phone sends only while this app is the default SMS app; otherwise the user is asked to
    // sign in to Magtifun.
    if (sendType.equals("mobile")) {
        try {
            String shetyobineba = "გაიარეთ ავტორიზაცია, რომ შეძლოთ წერილის გაგზავნა";
            // Requires KITKAT or later because getDefaultSmsPackage exists from that level; on
            // older phones the sign-in prompt is shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                sendFromPhone(context, sms, numbers.get(0));
            } else {
                Snackbar snackbar = Snackbar
                        .make(((Activity) context).findViewById(R.id.mainLayout), shetyobineba, Snackbar.LENGTH_LONG);

                snackbar.show();
            }
        } catch (Exception e) {
            // Any exception from the check or the phone send is only printed, and the user is not
            // told.
            e.printStackTrace();
        }
    } else if (sendType.equals("magtifun")) {
        // Joins the numbers with || for the stored row, e.g. [555111, 599222] becomes
        // 555111||599222; a single number is stored unchanged.
        String saveNumbers = "";
        for (int i = 0; i < numbers.size(); i++) {
            saveNumbers = saveNumbers + numbers.get(i);
            if (i != numbers.size() - 1) {
                saveNumbers = saveNumbers + "||";
            }
        }
        String statusLoc = "Sending";
        // With no connection the row is stored as Failed and no thread starts, so Failed is the
        // final status for this call.
        if (!mFunc.internetStatus) {
            statusLoc = "Failed";
        }
        final long index;
        // A new message gets a new row; a resend reuses realIndex and does not rewrite that row's
        // stored status here.
        if (realIndex == -1) {
            index = sharedFunctions.saveSMSToBase(saveNumbers, sms, "me", statusLoc, "", true, true, "magtifun");
        } else
            index = realIndex;
        final SMSRecyclerView localValue;
        if (realView == null) {
            // addSMS reads the text box, so the box is cleared only after that call, and only for
            // new messages; a resend takes its text from the arguments.
            localValue = this.addSMS(statusLoc, String.valueOf(index));
        } else {
            localValue = realView;
        }
        if (realView == null) {
            ((EditText) cont.findViewById(R.id.SMSTextEdit)).setText("");
        }

        if (mFunc.internetStatus) {
            new Thread(new Runnable() {
                // Counts page reads that came back non-empty but without a token; see the loop
                // condition below.
                int noTokenReads = 0;

                public void run() {
                    // Re-reads the send page every 100 ms until a non-empty CSRF token comes back,
                    // then runs the send once and leaves the loop. No page, or no token in 10
                    // reads, fails the message as no connection does.
                    while (true) {
                        info[0] = addFunc.connectionTest("https://www.magtifun.ge/index.php?page=2&lang=ge");
                        String token = addFunc.getCsrfToken(info[0]);
                        if (!token.equals("")) {
                            ArrayList<String> localNumbers = new ArrayList<String>();
                            String failedNumbers="";
                            int failedCount=0;
                            for (int i = 0; i < numbers.size(); i++) {
                                // A null from the filter marks a number the service cannot take.
                                // Such numbers are joined with commas for the alert, and if there
                                // is any, nothing is sent.
                                String num = mFunc.filterNumberForMagtiFun(numbers.get(i));
                                if(num==null) {
                                    failedCount++;
                                    if(!failedNumbers.equals("")){
                                        failedNumbers+=", ";
                                    }
                                    failedNumbers+=numbers.get(i);
                                }
                                localNumbers.add(num);
                            }
                            if(!failedNumbers.equals("")){
                                String nomrebi="ნომერზე";
                                // Picks the second word when more than one number failed.
                                if(failedCount>1){
                                    nomrebi="ნომრებზე";
                                }
                                showSMSAlert("MAGTIFUN ს არ შეუძლია "+failedNumbers + " "+nomrebi+" SMS ის გაგზავნა");
                            }else {
                                // Sends to all numbers in one request with the fresh token,
                                // passing the count of numbers alongside the list.
                                info[0] = addFunc.getSMS("https://www.magtifun.ge/scripts/sms_send.php", localNumbers, sms, token, numbers.size());
                                // Starts as Failed, so every reply other than success, including
                                // the credit, money and bad-number replies, ends as Failed.
                                String status = "Failed";
                                if (info[0].equals("success")) {
                                    status = "Sent";
                                } else if (info[0].equals("not_logged_in")) {
                                    // A logged-out session is handled by logging in with the
                                    // stored user number and password, reading the page again for
                                    // a new token and sending once more. Only a success on that
                                    // second try gives Sent.
                                    info[0] = addFunc.getMain("https://www.magtifun.ge/index.php?page=11&lang=ge", mFunc.UserNum, mFunc.UserPas);
                                    info[0] = addFunc.connectionTest("https://www.magtifun.ge/index.php?page=11&lang=ge");
                                    token = addFunc.getCsrfToken(info[0]);
                                    info[0] = addFunc.getSMS("https://www.magtifun.ge/scripts/sms_send.php", localNumbers, sms, token, numbers.size());
                                    if (info[0].equals("success")) {
                                        status = "Sent";
                                    }
                                } else if (info[0].equals("not_enough_credit")) {
                                    cont.runOnUiThread(new Runnable() {
                                        public void run() {
                                            showSMSAlert("Magtifun_ის SMS ბის რაოდენობა ამოიწურა");
                                        }
                                    });
                                } else if (info[0].equals("not_enough_money")) {
                                    cont.runOnUiThread(new Runnable() {
                                        public void run() {
                                            showSMSAlert("Magtifun_ის ანგარიშზე არ არის საკმარისი თანხა");
                                        }
                                    });
                                } else if (info[0].equals("incorrect_mobile")) {
                                    cont.runOnUiThread(new Runnable() {
                                        public void run() {
                                            showSMSAlert("არასწორი მობილურის ნომერი");
                                        }
                                    });
                                } else if (info[0].equals("CSRF token validation failed.")) {
                                    try {
                                        // A rejected token waits one second, then takes the same
                                        // log-in and resend path once; an interrupt skips the
                                        // retry and leaves the status at Failed.
                                        Thread.sleep(1000);
                                        info[0] = addFunc.getMain("https://www.magtifun.ge/index.php?page=11&lang=ge", mFunc.UserNum, mFunc.UserPas);
                                        info[0] = addFunc.connectionTest("https://www.magtifun.ge/index.php?page=11&lang=ge");
                                        token = addFunc.getCsrfToken(info[0]);
                                        info[0] = addFunc.getSMS("https://www.magtifun.ge/scripts/sms_send.php", localNumbers, sms, token, numbers.size());
                                        if (info[0].equals("success")) {
                                            status = "Sent";
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // An empty reply means nothing was read, so the connection alert
                                // is shown in addition to the Failed status.
                                if (info[0].equals("")) {
                                    cont.runOnUiThread(new Runnable() {
                                        public void run() {
                                            showSMSAlert("დაკავშირება ვერ მოხერხდა");
                                        }
                                    });
                                }
                                // Copied into a final local because status is reassigned above,
                                // and the anonymous Runnable below can capture only a final value.
                                final String finalStatus = status;
                                if (status.equals("Sent")) {
                                    addPopupFunction();
                                }
                                // Rebuilt here because the outer saveNumbers is reassigned while
                                // joining and so cannot be captured by this thread.
                                String saveNumbers = "";
                                for (int i = 0; i < numbers.size(); i++) {
                                    saveNumbers = saveNumbers + numbers.get(i);
                                    if (i != numbers.size() - 1) {
                                        saveNumbers = saveNumbers + "||";
                                    }
                                }
                                addToShortCut(saveNumbers);
                                // The database is written first; the item is then redrawn on the
                                // UI thread, and only while the screen is still active.
                                sharedFunctions.updateSMSToBase(String.valueOf(index), finalStatus);
                                cont.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!activityFinished) {
                                            updateSMS(localValue, finalStatus, index);
                                        }
                                    }
                                });
                                if (status.equals("Sent")) {
                                    // The remaining SMS count is kept as a string in a static
                                    // field. A successful send lowers it by one, e.g. 20 becomes
                                    // 19. Text that does not parse stays as it was, and the label
                                    // is refreshed either way.
                                    if (mainFunctions.magtiUserSMSNum != null) {
                                        try {

                                            mainFunctions.magtiUserSMSNum = String.valueOf(Integer.valueOf(mainFunctions.magtiUserSMSNum) - 1);
                                        } catch (Exception e) {

                                        }
                                        cont.runOnUiThread(new Runnable() {
                                            public void run() {
                                                ((TextView) cont.findViewById(R.id.smsNumSMSPart)).setText(mainFunctions.magtiUserSMSNum);
                                            }
                                        });
                                    }
                                    // Counts this send towards the ad interval; see
                                    // loadInterstitialAdd.
                                    loadInterstitialAdd();
                                    // Polls the delivery page for this text, checking only the
                                    // first number. The first matched reply stores and shows
                                    // Delivered. The second means not yet delivered and triggers
                                    // another read after 500 ms. Any other reply ends polling and
                                    // leaves the row at Sent.
                                    while (true) {
                                        String result = addFunc.ifReceived("https://www.magtifun.ge/index.php?page=10&lang=ge", sms, localNumbers.get(0));
                                        if (result.equals("მიწოდებულია")) {

                                            sharedFunctions.updateSMSToBase(String.valueOf(index), "Delivered");
                                            cont.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (!activityFinished) {
                                                        updateSMS(localValue, "Delivered", index);
                                                    }
                                                }
                                            });
                                            break;
                                        } else if (result.equals("არ არის მიწოდებული")) {
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else

                                        {
                                            break;
                                        }
                                    }
                                }
                                addToShortCut(saveNumbers);
                            }
                            // Leaves the token loop after a single send attempt, whatever its
                            // outcome.
                            break;
                        } else if (info[0].equals("") || ++noTokenReads == 10) {
                            // Failed is stored before the item is redrawn. showSMSAlert can be
                            // called here off the UI thread because it posts its own dialog.
                            sharedFunctions.updateSMSToBase(String.valueOf(index), "Failed");
                            showSMSAlert("დაკავშირება ვერ მოხერხდა");
                            cont.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!activityFinished) {
                                        updateSMS(localValue, "Failed", index);
                                    }
                                }
                            });
                            break;
                        } else {
                            try {
                                // A page that came back without a token is read again after 100
                                // ms.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            ).start();
        }
    }
}
    }

    /**
     * Sends from the chosen SIM ("2" the second, when it is ready; else the first). The row is
     * stored and shown as Sending, the sent and delivered intents carry its "index" to
     * SentSMSReceiver and DeliveredSMSReceiver, and SMSStatusPoller brings what they store to the
     * screen. A resend keeps its row.
     */
    private void sendFromPhone(Context context, String sms, String number) {
        // simIndex takes priority over the saved choice; the saved default "0" counts as the first
        // SIM.
        String smsIndex = simIndex != null ? simIndex : mFunc.returnSavedInfo(cont.getSharedPreferences("smsType", Context.MODE_PRIVATE), "smsSend", "0");
        // The second SIM is used only if it was chosen and is ready, e.g. a saved "2" with SIM 2
        // not ready sends from SIM 1. The result is also stored as the row's sim value.
        String sim = smsIndex.equals("2") && TelephonyInfo.getInstance(context).isSIM2Ready() ? "2" : "1";
        long index = realIndex;
        if (realIndex == -1) {
            index = sharedFunctions.saveSMSToBase(number, sms, "me", "Sending", "", true, false, sim);
        } else {
            // A resend marks its existing row Sending again, because the poller ignores Sending;
            // an old final status left in place would be picked up at once and end polling.
            sharedFunctions.updateSMSToBase(String.valueOf(realIndex), "Sending");
        }
        SMSRecyclerView localValue = realView;
        if (realView == null) {
            // As in the web path, addSMS reads the text box before it is cleared.
            localValue = this.addSMS("Sending", String.valueOf(index));
            ((EditText) cont.findViewById(R.id.SMSTextEdit)).setText("");
        } else {
            updateSMS(realView, "Sending", index);
        }
        // Slot indices are zero-based, so SIM 1 is slot 0 and SIM 2 is slot 1. With no active
        // subscription in that slot, the default SmsManager sends.
        SubscriptionInfo subscription = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(sim.equals("2") ? 1 : 0);
        SmsManager smsManager = subscription == null ? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId(subscription.getSubscriptionId());
        // divideMessage splits text longer than one SMS. Every part gets the same sent and
        // delivered intents, so each part's result updates the same row.
        ArrayList<String> parts = smsManager.divideMessage(sms);
        // The row index, narrowed to int, is the request code, so messages with different indices
        // get separate pending intents. FLAG_UPDATE_CURRENT refreshes the extra when a matching
        // intent already exists.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, (int) index, new Intent(context, SentSMSReceiver.class).putExtra("index", String.valueOf(index)), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deliveredIntent = PendingIntent.getBroadcast(context, (int) index, new Intent(context, DeliveredSMSReceiver.class).putExtra("index", String.valueOf(index)), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveredIntents = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            sentIntents.add(sentIntent);
            deliveredIntents.add(deliveredIntent);
        }
        smsManager.sendMultipartTextMessage(number, null, parts, sentIntents, deliveredIntents);
        // Saves the number as a shortcut, then starts a poller thread that carries whatever the
        // receivers store back to the item.
        addToShortCut(number);
        new Thread(new SMSStatusPoller(this, index, localValue)).start();
    }

    /**
     * Builds a list item from the current text box, the present time, and the given status and row
     * index, inserts it at position 0 and scrolls there. The sim label is 1 unless the chosen SIM
     * is 2; the web path replaces it with its own label and sets the item's service flag.
     */
    private SMSRecyclerView addSMS(String status, String index) {
        String sms = String.valueOf(((EditText) this.cont.findViewById(R.id.SMSTextEdit)).getText());
        String time = DateFormat.getDateTimeInstance().format(new Date());
        String smsIndex = "";
        if (simIndex != null) {
            smsIndex = simIndex;
        } else {
            smsIndex = mFunc.returnSavedInfo(cont.getSharedPreferences("smsType", Context.MODE_PRIVATE), "smsSend", "0");
        }
        String simNum = "1";
        if (smsIndex.equals("2")) {
            simNum = "2";
        }
        boolean type = false;
        if (sendType.equals("magtifun")) {
            type = true;
            simNum = "magtifun";
        }
        SMSRecyclerView smsInf = new SMSRecyclerView(time, sms, "me", type, status, index, mainNumbers, "0",simNum);
        smsList.add(0, smsInf);
        smsAdapt.notifyItemInserted(0);
        // Rebinds every row after the insert, since all earlier items shift down by one position.
        smsAdapt.notifyItemRangeChanged(0, smsList.size());
        // Scrolls in a posted task, so the scroll runs after the inserted row is laid out.
        SMSShow.post(new Runnable() {
            public void run() {
                SMSShow.scrollToPosition(0);
            }
        });
        // Returns the inserted item, so later updateSMS calls can find it by identity in smsList.
        return smsList.get(0);
    }

    /**
     * Can be called from any thread because it posts the dialog to the UI thread; nothing is shown
     * once the screen is finishing. The button only closes the dialog.
     */
    public void showSMSAlert(final String alertCont) {
        if (!cont.isFinishing()) {
            cont.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(cont).setTitle("ARTIFUN").setMessage(alertCont)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * Sets the item's status, time and index, then redraws its row. An item no longer in smsList
     * is changed in memory but not redrawn.
     */
    final void updateSMS(final SMSRecyclerView value, final String status, final long index) {
        String time = DateFormat.getDateTimeInstance().format(new Date());
        value.setRealStatus(status);
        // The status field holds the time of the last change, while realStatus holds the state
        // word.
        value.setStatus(time);
        value.setIndex(String.valueOf(index));
        // The lookup is by identity, so the item returned by addSMS or passed as realView must
        // still be in the list.
        final int realLocalIndex = smsList.indexOf(value);
        if (realLocalIndex != -1) {
            SMSShow.post(new Runnable() {
                public void run() {
                    smsAdapt.notifyItemChanged(realLocalIndex);
                    // A resend that reaches a final state replaces its row: the old row is
                    // deleted, the message is saved again with the current status, and a new item
                    // with the new index goes to position 0. E.g. a resent item at position 3 that
                    // turns Delivered is removed from 3 and reinserted at 0 with a fresh index.
                    if (realView != null && (status.equals("Delivered") || status.equals("Failed"))) {
                        sharedFunctions.deleteSMSFromBase(smsAdapt.smsList.get(realLocalIndex).getIndex());
                        long newIndex = sharedFunctions.saveSMSToBase(mainNumbers, smsAdapt.smsList.get(realLocalIndex).getSms(),
                                "me", smsAdapt.smsList.get(realLocalIndex).getRealStatus(), "", true, smsAdapt.smsList.get(realLocalIndex).getMagti(),
                                smsAdapt.smsList.get(realLocalIndex).getSim());
                        SMSRecyclerView smsInf = new SMSRecyclerView(time,
                                smsAdapt.smsList.get(realLocalIndex).getSms(), "me",
                                smsAdapt.smsList.get(realLocalIndex).getMagti(), status, String.valueOf(newIndex), mainNumbers,
                                String.valueOf(smsAdapt.smsList.get(realLocalIndex).getFavorites()),smsAdapt.smsList.get(realLocalIndex).getSim());
                        smsAdapt.notifyItemRemoved(realLocalIndex);
                        smsAdapt.smsList.remove(realLocalIndex);
                        smsAdapt.smsList.add(0, smsInf);
                        smsAdapt.notifyItemInserted(0);
                        SMSShow.post(new Runnable() {
                            public void run() {
                                SMSShow.scrollToPosition(0);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Records the number, or the ||-joined list of numbers, in the shortcuts table through
     * sharedFunctions.
     */
    private void addToShortCut(String realNumber) {
        sharedFunctions.saveShortcutToBase(realNumber, true, false);
    }

    private void addPopupFunction() {
        Log.e("Index", "Ok");
    }

    /**
     * Shows an interstitial ad every 14 counted sends unless showOrHide is saved as 1. The counter
     * lives in the sentNumber preferences. Stored values from 0 to 13 rise by one, and a stored 14
     * loads the ad and stores 1. From a fresh 0, the ad therefore comes on the 15th send and then
     * on every 14th send after that.
     */
    private void loadInterstitialAdd() {
        String showOrHide = mFunc.returnSavedInfo(cont.getSharedPreferences("savedAdd", Context.MODE_PRIVATE), "showOrHide", "0");
        if (Integer.valueOf(showOrHide) != 1) {
            int sendOnIndex = 14;
            String sentNumber = mFunc.returnSavedInfo(cont.getSharedPreferences("sentNumber", Context.MODE_PRIVATE), "numberSent", "0");
            int sentNum = Integer.valueOf(sentNumber);
            if (sentNum >= sendOnIndex) {
                // The ad is created on the UI thread, and its listener shows it as soon as it
                // loads.
                cont.runOnUiThread(new Runnable() {
                    public void run() {
                        interstitial = new InterstitialAd(cont);
                        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitial.loadAd(adRequest);
                        interstitial.setAdListener(new AdListener() {
                            public void onAdLoaded() {
                                displayInterstitial();
                            }
                        });
                    }
                });
                sentNum = 0;
            }
            if (sentNum < sendOnIndex) {
                sentNum++;
            } else {
                sentNum = 0;
            }
            mFunc.saveInfo(cont.getSharedPreferences("sentNumber", Context.MODE_PRIVATE), "numberSent", String.valueOf(sentNum));
        }
    }

    /**
     * Shows the ad only if it has loaded; otherwise does nothing.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
