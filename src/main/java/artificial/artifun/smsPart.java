/*
 * Runs the conversation screen for one recipient or a group, kept as "||"-joined strings in
 * mainNumbers and mainNames. showSMSPageParts takes the recipient from static mainFunctions
 * fields, an sms/smsto link or a "sendto" extra, then builds the view and picks the "mobile" or
 * "magtifun" send type. It loads history into a reversed RecyclerView and starts background
 * threads that poll for incoming messages and connectivity. Those loops run until onDestroy sets
 * activityFinished and mainFunctions.checkInternetSMS. The list, adapter, RecyclerView and send
 * type are mirrored onto smsSendFunction, which sendSMS calls to deliver the typed text.
 */
package artificial.artifun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressWarnings("SpellCheckingInspection")
public class smsPart extends AppCompatActivity {

    // main variables
    private RecyclerView SMSShow;
    /**
     * Shares the screen with SMSShow; showFavoriteSMSList keeps exactly one of the two visible at
     * a time.
     */
    private RecyclerView SMSFavoritesShow;
    /**
     * Holds copies of this activity's list, adapter, RecyclerView, store and send type. Whenever
     * one of those is replaced here, the same value is also assigned on this object so both sides
     * act on the same state.
     */
    private SMSSendFunction smsSendFunction;
    /**
     * Number of message parts the current draft needs, set by changeSMSNumber on every text
     * change; sendSMS sends through the non-mobile path only while this is 3 or less.
     */
    private int smsRealNumber = 0;
    private  mainFunctions mFunc;
    /**
     * Set only in onDestroy; it ends the incoming-message polling loop and suppresses the
     * connectivity toasts.
     */
    private boolean activityFinished = false;
    private SharedFunctions sharedFunctions;
    /**
     * Reference to the activity for use inside anonymous Runnables, where this would name the
     * Runnable.
     */
    private smsPart smsThis = this;
    private TelephonyInfo telephonyInfo;
    /**
     * Holds "mobile" or "magtifun" once setup has run, and is empty before that; sendSMS branches
     * on it.
     */
    private String sendType = "";
    /**
     * Recipient names and numbers are joined with "||", with the k-th name matching the k-th
     * number; showInfo relies on that pairing.
     */
    private String mainNames = "";
    private String mainNumbers = "";
    /**
     * Cleared by checkNumbers when any recipient is not made only of digits and '+'; while false
     * the approximate-count view is never made visible.
     */
    private boolean canSendSMS = true;

    private InterstitialAd mInterstitialAd;
    private Tracker mTracker;

    /**
     * Radio buttons for the two send types; their visibility is also the condition sendSMS checks
     * before a non-mobile send.
     */
    private RadioButton smsmagti;
    private RadioButton smssms;
    /**
     * Adapters for the conversation list and the favorites list; each is rebuilt whenever its list
     * is reloaded.
     */
    private SMSRecyclerAdapter smsAdapt;
    private SMSRecyclerAdapter favoriteSMSAdapt;
    /**
     * Conversation rows with index 0 as the newest message, drawn at the bottom by the reversed
     * layout.
     */
    private ArrayList<SMSRecyclerView> smsList = new ArrayList<>();
    private ArrayList<SMSRecyclerView> favoriteSMSList;
    private TextView smsNumber;
    private TextView approxSMS;
    private EditText SMSText;
    /**
     * Set by the snackbar's undo action and read in its dismiss callback; it is reset after every
     * dismissal so the next delete prompt starts clear.
     */
    private boolean snackClick = false;

    /**
     * Stores the new intent so that onResume reads its link data and rebuilds the page for the new
     * recipient.
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
    /**
     * onCreate has already built the page and cleared the link data, so this rebuild only runs
     * when a later intent arrives through onNewIntent. A screen view is not reported while the
     * activity is finishing.
     */
    @Override
    protected void onResume(){
        super.onResume();
        mTracker.setScreenName("SMSPage");
        if (!isFinishing()) mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (getIntent().getData() != null) showSMSPageParts();
    }

    /**
     * Reports an analytics event when the screen is created, then builds the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("SMSPage");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build()
        );
        showSMSPageParts();
    }
    /**
     * Recipient sources are applied in order, each overriding the last: mainFunctions statics,
     * then an sms/smsto link, then the "sendto" extra. After that it sets colors, title and
     * subtitle, picks the send type, loads history and starts the polling threads. Each call
     * inflates a fresh layout, re-finds every view and starts new threads.
     */
    private void showSMSPageParts(){
        mainNames = mainFunctions.Name;
        mainNumbers = mainFunctions.Number;
        // Reset so that the scroll listener's paging check stays off until a page of history has
        // been loaded again.
        mainFunctions.numberOfSMSInAddStart = -2;
        setContentView(R.layout.activity_sms_part);
        sharedFunctions = new SharedFunctions(getBaseContext());
        telephonyInfo= TelephonyInfo.getInstance(this);

        android.support.v7.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        approxSMS = findViewById(R.id.smsNumSMSPart);
        if(mainFunctions.magtiUserSMSNum!=null)approxSMS.setText(mainFunctions.magtiUserSMSNum);

        // SMSShow and smsAdapt are assigned again later once they exist. Here they hold the
        // current field values, which are null on the first build.
        smsSendFunction =new SMSSendFunction();
        smsSendFunction.cont = this;
        smsSendFunction.SMSShow = SMSShow;
        smsSendFunction.smsAdapt = smsAdapt;
        smsSendFunction.smsList = smsList;
        smsSendFunction.sharedFunctions = sharedFunctions;
        smsSendFunction.mainNumbers = mainNumbers;

        mFunc = new mainFunctions();

        if(getIntent().getData() != null){
            // magtis shesvlisatvis
            final String SUserName = mFunc.returnSavedInfo(getSharedPreferences("savedUser", Context.MODE_PRIVATE), "number", "NoData");
            final String SUserPassword = mFunc.returnSavedInfo(getSharedPreferences("savedUser", Context.MODE_PRIVATE), "password", "NoData");
            // Polls once per second for as long as there is no connection, then logs in only when
            // both the saved number and the saved password exist.
            new Thread(new Runnable() {
                public void run() {
                    // Wait for an internet connection before logging in
                    while (!mFunc.internetTry(getBaseContext())) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(!SUserName.equals("NoData")  && !SUserPassword.equals("NoData")) {
                        magtiFunConnection magtiConn = new magtiFunConnection();
                        magtiConn.magtiAuthorization(SUserName, SUserPassword);
                    }
                }
            }).start();
            // Only three escapes are decoded: %2B to '+', %20 removed and %23 to '#'. For example,
            // "smsto:%2B1%20555" gives "+1555". The offset of 6 skips "smsto:" and 4 skips "sms:".
            // smsto is tested first because every smsto link also contains "sms".
            String numb = getIntent().getData().toString();
            if(numb.contains("smsto")){
                numb = numb.substring(numb.indexOf("smsto") + 6);
                numb = numb.replace("%2B", "+");
                numb = numb.replace("%20", "");
                numb = numb.replace("%23", "#");
                mainNumbers = numb;
                mainNames = mFunc.nameFromNumber(numb, this);
            }else if(numb.contains("sms")){
                numb = numb.substring(numb.indexOf("sms") + 4);
                numb = numb.replace("%2B", "+");
                numb = numb.replace("%20", "");
                numb = numb.replace("%23", "#");
                mainNumbers = numb;
                mainNames = mFunc.nameFromNumber(numb, this);
            }
        }
        // The extra is read as a list and only its first entry is used; a cast or index failure is
        // caught and printed, leaving the recipient found earlier in place.
        try {
            Object number1 = new Object();
            if(getIntent().getExtras() != null) number1 = getIntent().getExtras().get("sendto");
            ArrayList<String> numbers = (ArrayList<String>)number1;
            String number = null;
            if(number1 != null){
                number = numbers.get(0);
                // Keeps the part after the first ';'. With no ';', indexOf gives -1, so
                // substring(0) keeps the whole string; for example "x;+1 555" becomes "+1 555" and
                // then "+1555" once spaces are removed.
                int ind = number.indexOf(';');
                number = number.substring(ind + 1);
            }
            if(number != null) {
                String  numberFromAnotherApp = number.replace(" ", "");
                String nameFromAnotherApp = mFunc.nameFromNumber(numberFromAnotherApp, this);
                mainNumbers =  numberFromAnotherApp;
                mainNames = nameFromAnotherApp;
            }
        }catch(Exception e){e.printStackTrace();}
        // With no number from the link, the extras or mainFunctions there is no conversation to
        // show, so the main screen opens in its place.
        if(mainNumbers == null){
            startActivity(new Intent(this, ArtiFun.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return;
        }
        // With the contactColors setting on, the toolbar color comes from the material generator
        // keyed by the recipient name. A null or empty name uses "#" as the key, so every unnamed
        // chat gets the same color.
        ColorGenerator generator = ColorGenerator.MATERIAL;
        String contactColors = mFunc.returnSavedInfo(getSharedPreferences("settingsInfo", Context.MODE_PRIVATE),"contactColors", "true");
        if(contactColors.equals("true")){
            String localColor = mainNames;
            if(mainNames == null || mainNames.equals("")) localColor = "#";
            toolbar.setBackgroundColor(generator.getColor(localColor));
        }

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar gets a darker shade of the contact color
            int color = generator.getColor(mainNames);
            // Each channel is scaled to 80 % and rounded, keeping alpha: a red of 200 becomes 160
            // and a green of 51 becomes 41.
            float factor = 0.8f;
            int a = Color.alpha(color);
            int r = Math.round(Color.red(color) * factor);
            int g = Math.round(Color.green(color) * factor);
            int b = Math.round(Color.blue(color) * factor);
            color =  Color.argb( a,
                    Math.min(r,255),
                    Math.min(g,255),
                    Math.min(b,255));
            if(contactColors.equals("true"))window.setStatusBarColor(color);
        }

        AdView mAdView = findViewById(R.id.smsPartAds);
        assert mAdView != null;
        mAdView.setVisibility(View.GONE);
        // The title joins the name parts with commas, and parts made only of digits and '+' are
        // replaced by the matching contact name. For example, "Ann||+1555" gives "Ann," followed
        // by the contact name for +1555, or "+1555" if no contact matches.
        StringBuilder smsPartTitle = new StringBuilder();
        String names[] = mainNames.split("\\|\\|");
        for(int i=0;i<names.length;i++){
            if (!names[i].matches("[0-9+]+")){
                smsPartTitle.append(names[i]);
            }else {
                smsPartTitle.append(userName(names[i],"name"));
            }
            if(i != names.length-1) smsPartTitle.append(",");
        }
        // When every part produced empty text, the whole mainNames string goes through the contact
        // lookup instead.
        if(smsPartTitle.toString().equals(""))smsPartTitle = new StringBuilder(userName(mainNames, "name"));
        setTitle(smsPartTitle.toString());
        // Publishes this activity through a static field, and clears the flag that stops the
        // connectivity loop so the loop started next does not exit on its first check.
        mainFunctions.smsLay=this;
        mainFunctions.checkInternetSMS=false;
        checkInternetStatus();
        // Seeds the last known connectivity state; the checker thread toasts only when the live
        // state differs from this value.
        mainFunctions.internetStatusSMS = mFunc.internetTry(this);
        // Saved send choice: "0" is phone SIM 1, "2" is phone SIM 2 and "1" is the "magtifun"
        // type. It defaults to "0".
        String smsType = mFunc.returnSavedInfo(getSharedPreferences("smsType", Context.MODE_PRIVATE),"smsSend", "0");
        SMSText = findViewById(R.id.SMSTextEdit);
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.hideSoftInputFromWindow(SMSText.getWindowToken(), 0);
        smssms = findViewById(R.id.smsTypeSMS);
        smsmagti = findViewById(R.id.smsTypeMAGTIFUN);
        smsNumber = findViewById(R.id.smsNumber);
        smssms.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            // The phone option shows only while this app is the default SMS app, the one time the
            // phone can send.
            if(getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) smssms.setVisibility(View.VISIBLE);
        }
        // The subtitle shows the number only for a single recipient, after non-breaking spaces
        // (char 160) and plain spaces are removed.
        String subTitle = "";
        if(!mainNumbers.contains("||")){
            subTitle = mainNumbers;
            subTitle = subTitle.replace((char) 160, ' ');
            subTitle = subTitle.replace(" ", "");
        }
        String smsTextHint = "დაწერეთ შეტყობინება...";
        getSupportActionBar().setSubtitle(Html.fromHtml("<small><font color='#ffffff'>" + subTitle + "</font></small>"));
        SMSText.setHint(smsTextHint);
        // On every edit the send icon switches between its enabled and plain bitmap depending on
        // whether there is text, and the part counter is recomputed.
        SMSText.addTextChangedListener(new android.text.TextWatcher() {
            public void afterTextChanged(android.text.Editable s) {}
            public void  beforeTextChanged(CharSequence s, int start, int count,int after) {}
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                int size = SMSText.getText().length();
                Bitmap src ;
                if(size>0) src = BitmapFactory.decodeResource(getResources(), R.drawable.sendenable);
                else src = BitmapFactory.decodeResource(getResources(), R.drawable.ic_send_black_24dp);
                ImageView img = findViewById(R.id.SMSSend);
                Drawable contVi = RoundedBitmapDrawableFactory.create(getResources(), src);
                assert img != null;
                img.setImageDrawable(contVi);
                changeSMSNumber();
            }
        });
        if(mainNumbers == null){
            Intent intent = new Intent (getBaseContext(),ArtiFun.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            // checkNumbers has to run before the send-type branches below, because it sets
            // canSendSMS, which decides whether approxSMS becomes visible.
            sharedFunctions.updateShortcutToBase(mainNumbers,true);
            checkNumbers();
            // Saved choice "0" or "2" (phone). With a second SIM ready the label names the chosen
            // SIM; otherwise the choice is stored back as "0".
            if (smsType.equals("0") || smsType.equals("2")) {
                if(telephonyInfo.isSIM2Ready()){
                    TextView loc = findViewById(R.id.smsTypeSMS);
                    String inde = "1";
                    if(smsType.equals("2")) inde = "2";
                    loc.setText("SMS ( SIM " + inde + " )");
                }else {
                    mFunc.saveInfo(getSharedPreferences("smsType", Context.MODE_PRIVATE), "smsSend", "0");
                }
                sendType = "mobile";
                smsSendFunction.sendType = "mobile";
                smsNumber.setVisibility(View.GONE);
                approxSMS.setVisibility(View.GONE);
                // Both buttons are checked and sendType is assigned twice, and the later
                // assignment wins. As a result, this branch leaves the type as "magtifun" unless
                // the offline check just below switches it to "mobile".
                smssms.setChecked(true);
                smsmagti.setChecked(true);
                sendType = "magtifun";
                smsSendFunction.sendType = "magtifun";
                smsmagti.setVisibility(View.VISIBLE);
                smsNumber.setVisibility(View.VISIBLE);
                if (canSendSMS) approxSMS.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
                }
                if(mainFunctions.userStatus!=null &&mainFunctions.userStatus.equals("offline")) {
                    smsmagti.setVisibility(View.GONE);
                    sendType = "mobile";
                    smsSendFunction.sendType = "mobile";
                    smsNumber.setVisibility(View.GONE);
                    approxSMS.setVisibility(View.GONE);
                    assert smssms != null;
                    smssms.setChecked(true);

                }
            } else if (mainFunctions.userStatus!=null && mainFunctions.userStatus.equals("offline")) {
                smsmagti.setVisibility(View.GONE);
                sendType = "mobile";
                smsSendFunction.sendType = "mobile";
                smsNumber.setVisibility(View.GONE);
                approxSMS.setVisibility(View.GONE);
                smssms.setChecked(true);
            }else{
                smsmagti.setVisibility(View.VISIBLE);
                if (smsType.equals("1")){
                    smsmagti.setChecked(true);
                    sendType = "magtifun";
                    smsSendFunction.sendType = "magtifun";
                    smsNumber.setVisibility(View.VISIBLE);
                    if (canSendSMS) approxSMS.setVisibility(View.VISIBLE);
                }
            }
            // Group chats, whose numbers contain "||", are forced to "magtifun" and the phone
            // option is hidden, whatever was chosen above.
            if(mainNumbers.contains("||")){
                smsmagti.setChecked(true);
                sendType = "magtifun";
                smsSendFunction.sendType = "magtifun";
                assert smssms != null;
                smssms.setVisibility(View.GONE);
                smsNumber.setVisibility(View.VISIBLE);
                if (canSendSMS) approxSMS.setVisibility(View.VISIBLE);
            }
            // The Handler is created when this Runnable is constructed on the UI thread, so posts
            // through it update views on the main thread. The thread polls userStatus every 500 ms
            // while it is null, then applies the online or offline state once.
            if(mainFunctions.magtiTry) {
                new Thread(new Runnable() {
                    Handler handler = new Handler();
                    public void run() {
                        while (mainFunctions.userStatus == null) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if(mainFunctions.userStatus.equals("online")){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (smsType.equals("1")) {
                                        smsmagti.setChecked(true);
                                        sendType = "magtifun";
                                        smsSendFunction.sendType = "magtifun";
                                        smsNumber.setVisibility(View.VISIBLE);
                                        if (canSendSMS) approxSMS.setVisibility(View.VISIBLE);
                                    }
                                    smsmagti.setVisibility(View.VISIBLE);
                                }
                            });
                        }else if(mainFunctions.userStatus.equals("offline")){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    smssms.setChecked(true);
                                    if(sendType.equals("magtifun")){
                                        sendType = "mobile";
                                        smsSendFunction.sendType = "mobile";
                                    }
                                    smsNumber.setVisibility(View.GONE);
                                    approxSMS.setVisibility(View.GONE);
                                    smsmagti.setVisibility(View.VISIBLE);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            smsSendFunction.showSMSAlert("ავტორიზაცია წარუმატებლად დასრულდა");
                                        }
                                    });
                                }
                            });
                        }
                    }
                }).start();
            }
            // The RecyclerViews are looked up only now, so smsSendFunction got null for SMSShow
            // earlier and is given the real view here.
            SMSShow = findViewById(R.id.smsShow);
            SMSFavoritesShow = findViewById(R.id.smsFavorites);
            smsSendFunction.SMSShow = SMSShow;

            changeToolBarColor();
            SMSConf();
            // ShowSMS itself runs on the UI thread; the thread only makes it run as a later task,
            // after this method has returned.
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowSMS();
                        }
                    }
                    );
                }
            }).start();
            // Load DARKMODE
            String darkMode = mFunc.returnSavedInfo(getSharedPreferences("settingsInfo", Context.MODE_PRIVATE), "darkMode", "false");
            // The dark-mode setting colors the lists, the two containers, the divider, the denial
            // notice and the input text; only dark mode also sets a hint color.
            if(darkMode.equals("true")){
                int color = getResources().getColor(R.color.darkmodeONMainBackColor);
                SMSShow.setBackgroundColor(color);
                SMSFavoritesShow.setBackgroundColor(color);
                findViewById(R.id.relativeLayout2).setBackgroundColor(color);
                findViewById(R.id.relativeLayout3).setBackgroundColor(color);
                findViewById(R.id.smsPartLine).setBackgroundColor(Color.parseColor("#2b2b2b"));
                findViewById(R.id.cantSendMessage).setBackgroundColor(color);
                ((TextView)findViewById(R.id.cantSendMessage)).setTextColor(Color.parseColor("#ffffff"));
                ((TextView)findViewById(R.id.SMSTextEdit)).setTextColor(Color.parseColor("#ffffff"));
                ((TextView)findViewById(R.id.SMSTextEdit)).setHintTextColor(Color.parseColor("#a3a3a3"));
            }else{
                int color = getResources().getColor(R.color.darkmodeOFFMainBackColor);
                SMSShow.setBackgroundColor(color);
                SMSFavoritesShow.setBackgroundColor(color);
                findViewById(R.id.relativeLayout2).setBackgroundColor(color);
                findViewById(R.id.relativeLayout3).setBackgroundColor(color);
                findViewById(R.id.smsPartLine).setBackgroundColor(Color.parseColor("#d2d2d2"));
                findViewById(R.id.cantSendMessage).setBackgroundColor(color);
                ((TextView)findViewById(R.id.cantSendMessage)).setTextColor(Color.parseColor("#000000"));
                ((TextView)findViewById(R.id.SMSTextEdit)).setTextColor(Color.parseColor("#000000"));
            }
            // Poll for new incoming messages until the activity is destroyed
            new Thread(new Runnable() {
                public void run() {
                    do{
                        smsThis.runOnUiThread(new Runnable() {
                            public void run() {
                                if(!mainFunctions.smsRemoveIsActive) smsListener();
                            }
                        });
                        try {Thread.sleep(500);}
                        catch (InterruptedException e){e.printStackTrace();}
                    }while(!activityFinished);
                }
            }).start();

            // Clearing the link data means onResume after onCreate does not rebuild the page a
            // second time.
            getIntent().setData(null);
        }
    }
    /**
     * Splits and normalizes the numbers the same way sendSMS does. If any number contains a
     * character other than digits and '+', the send panel and call button are hidden and
     * canSendSMS is cleared; otherwise the send-denied notice is hidden. The call button is also
     * hidden when there is more than one number.
     */
    private void checkNumbers() throws NullPointerException {
        // Only plain phone numbers can receive SMS; otherwise the send panel is hidden
        String numbers[] = mainNumbers.split("\\|\\|");
        String names[] = mainNames.split("\\|\\|");
        boolean type = true;
        ImageView callPerson = findViewById(R.id.callNumber);
        if(numbers.length>1){
            callPerson.setVisibility(View.GONE);
        }
        for(int i=0;i<numbers.length;i++){
            numbers[i] = numbers[i].replace((char) 160, ' ');
            numbers[i] = numbers[i].replace(" ", "");
            if (!numbers[i].matches("[0-9+]+")) {type = false;break;}
        }
        // If any name part is made only of digits and '+', the subtitle is cleared.
        for (String name : names) {
            if (!name.matches("[0-9+]+")) continue;
            if (getSupportActionBar() != null) getSupportActionBar().setSubtitle("");
            break;
        }
        canSendSMS = type;
        if(!type){
            RelativeLayout smssendShow = findViewById(R.id.showSMSPart);
            assert smssendShow != null;
            smssendShow.setVisibility(View.GONE);
            callPerson.setVisibility(View.GONE);
            getSupportActionBar().setSubtitle("");
        }else{
            RelativeLayout smssendShow = findViewById(R.id.SendDenied);
            smssendShow.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the display name or photo URI of the first contact whose number matches, or the
     * input unchanged when it is not made only of digits and '+' or when no contact matches. A
     * null input gives null. Callers detect a miss by comparing the result with the number they
     * passed in.
     */
    private String userName(String number, String type){
        if(number==null) return null;
        if(number.matches("[0-9+]+")){
            try {
                // Every phone row is read in sort_key order, so when several contacts match, the
                // first in that order wins.
                Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "sort_key ASC");
                assert c != null;
                while (c.moveToNext()) {
                    String contactName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String contactImage = c.getString(c.getColumnIndex(ContactsContract.Data.PHOTO_URI));
                    String Tnumber = phNumber.replaceAll("-", "").replaceAll("\\s+","");
                    String TName = contactName.toLowerCase();
                    String TNameC = number.toLowerCase();
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    String returnVolume = "";
                    switch (type) {
                        case "name":
                            returnVolume = contactName;
                            break;
                        case "image":
                            returnVolume = contactImage;
                            break;
                    }
                    // With an empty region, parsing succeeds only for numbers written with a
                    // leading '+'. The first occurrence of the country-code digits and the '+' are
                    // then removed. For example "+1 202 555 0100" becomes "+12025550100", the
                    // country code is 1, and removing the first "1" and the '+' leaves
                    // "2025550100", which matches any input containing it.
                    String locNumber = Tnumber;
                    try {
                        // Compare without the country code
                        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(locNumber, "");
                        int countryCode = numberProto.getCountryCode();
                        locNumber = locNumber.replaceFirst(String.valueOf(countryCode), "").replace("+", "").replaceAll("-", "").replaceAll("\\s+","");
                        if (number.contains(locNumber) || TName.contains(locNumber) || number.equals("")) {
                            number = returnVolume;
                            break;
                        }
                    } catch (NumberParseException e) {e.printStackTrace();}
                    // Fallback comparison on the whole contact number with dashes and spaces
                    // removed, or the contact name containing the input. It also runs when parsing
                    // failed.
                    if (number.contains(Tnumber) || TName.contains(TNameC) || number.equals("")) {
                        number = returnVolume;
                        break;
                    }
                }
                // The cursor is closed only on the normal path; a RuntimeException is printed and
                // the input, or the value chosen before the exception, is returned.
                c.close();
            }catch(RuntimeException e){
                e.printStackTrace();
            }
        }
        return number;
    }
    /**
     * Builds an ad request with a test-device entry, asks mInterstitialAd to load it, and shows
     * the ad only if it already reports as loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .build();
        mInterstitialAd.loadAd(adRequest);
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    /**
     * Home finishes this screen and starts the main screen in a new, cleared task. The other three
     * items open their dialog or toggle the favorites view, then fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            Intent startApp =new Intent (this,ArtiFun.class);
            startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startApp);
            return true;
        }else if (id == R.id.moreInfo){
            showInfo(getCurrentFocus());
        }else if (id == R.id.deleteChat){
            deleteALLSMS(getCurrentFocus());
        }else if (id == R.id.favoriteSMS){
            showFavoriteSMSList(getCurrentFocus(),item);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * super is not called, so this activity is not finished directly. It leaves only through
     * CLEAR_TOP, which removes it when ArtiFun is below it in the task.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, ArtiFun.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void SMSConf(){
    }
    /**
     * attachFile uses request code 5, so a result with this code reaches an empty case.
     */
    static final protected int IMAGE_REQUEST_CODE = 1;

//--------------------------------------------------- Internet Status Check
    public void checkInternetStatus(){
        // Every 500 ms, while mainFunctions.magtiTry is set, the live connection is compared with
        // the shared internetStatusSMS. A toast is shown only on a change, so a lasting outage
        // shows one message. The loop ends once checkInternetSMS becomes true, which onDestroy
        // sets.
        new Thread(new Runnable() {
            public void run() {
                while(true){
                    if(mainFunctions.magtiTry){
                        smsThis.runOnUiThread(new Runnable() {
                            public void run() {
                                // internetTry is called a second time in the else-if, so a state
                                // change between the two calls can skip one toast until the next
                                // tick.
                                if(!mFunc.internetTry(smsThis) && mainFunctions.internetStatusSMS){
                                    mainFunctions.internetStatusSMS = false;
                                    smsThis.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!activityFinished)
                                                Toast.makeText(getBaseContext(),"ინტერნეტი მიუწვდომელია",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else if(mFunc.internetTry(smsThis) && !mainFunctions.internetStatusSMS){
                                    mainFunctions.internetStatusSMS = true;
                                    smsThis.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!activityFinished)
                                                Toast.makeText(getBaseContext(),"ინტენეტთან კავშირი აღდგა",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    if(mainFunctions.checkInternetSMS)break;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {e.printStackTrace();}
                }
            }
        }).start();
    }


    //------------------------------------------------------------------- SMS Sigrdis shecvla
    private void changeSMSNumber(){
        // Counts the draft in SMS characters and shows used/capacity and the number of parts.
        // Characters in doubleCharsp count as 2 and all others as 1. If any character encodes to
        // two or more bytes in the default charset, the whole text switches to the Unicode limits
        // instead.
        String symbols = SMSText.getText().toString();
        int anotherNum = 0;
        boolean notStan = false;
        // These characters take two places in a standard SMS
        char[] doubleCharsp = {'^','{', '}', '\\', '[', '~',']','|','€'};
        for(int i=0;i<symbols.length();i++){
            boolean ifDouble = false;
            // On Android the default charset is UTF-8, so any character outside ASCII takes this
            // path.
            if(String.valueOf(symbols.charAt(i)).getBytes().length>=2){notStan=true;break;}
            for (char aDoubleCharsp : doubleCharsp) {
                if (symbols.charAt(i) == aDoubleCharsp) {
                    anotherNum += 2;
                    ifDouble = true;
                    break;
                }
            }
            if(!ifDouble)anotherNum++;
        }
        String numberOfSMS;
        // Unicode limits: up to 56 UTF-16 units fit in one part, and n parts hold n*67-14. For
        // example, 57 units need 2 parts (120) and 130 units need 3 parts (187). More than 3 parts
        // shows the maximum-parts message instead of the counter.
        if(notStan){
            int messageNum = 1;
            int messageLength = 56;
            while(true){
                if(symbols.length()>56) {
                    messageNum += 1;
                    messageLength = messageNum * 67 - 14;
                    if (symbols.length() <= messageLength) break;
                }else break;
            }
            numberOfSMS = symbols.length() + "/" + messageLength +" ("+messageNum + " SMS)";
            if(messageNum>3)numberOfSMS="მაქსიმუმ 3 SMS";
            smsRealNumber = messageNum;
        }else{
            // Standard limits: up to 146 counted characters fit in one part, and n parts hold
            // n*153-14. For example, 147 gives 2 parts (292) and 300 gives 3 parts (445). The
            // doubled characters raise the count, so 100 '{' characters count as 200 and need 2
            // parts.
            int messageNum = 1;
            int messageLength = 146;
            while(true){
                if(anotherNum>146) {
                    messageNum += 1;
                    messageLength = messageNum * 153 - 14;
                    if (anotherNum <= messageLength) break;
                }else break;
            }
            numberOfSMS = anotherNum + "/" + messageLength+" ("+messageNum+")";
            smsRealNumber = messageNum;
            if(messageNum>3)numberOfSMS="მაქსიმუმ 3 SMS";
        }
        smsNumber.setText(numberOfSMS);
    }
    /**
     * Focuses the input and shows the keyboard, splits the numbers on "||" and removes spaces,
     * then sends according to sendType. The typed text is passed as it is and is not cleared here.
     */
    public void sendSMS(View view){
        findViewById(R.id.SMSTextEdit).setFocusable(true);
        findViewById(R.id.SMSTextEdit).setFocusableInTouchMode(true);
        findViewById(R.id.SMSTextEdit).requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(findViewById(R.id.SMSTextEdit), InputMethodManager.SHOW_IMPLICIT);
        String  number = mainNumbers; String sms = ((EditText)findViewById(R.id.SMSTextEdit)).getText()+"";
        ArrayList <String> numbers = new ArrayList<>();
        if(number.contains("||")){
            String[] locNumbers = number.split("\\|\\|");
            for(int i=0;i<locNumbers.length;i++){
                locNumbers[i] = locNumbers[i].replace((char) 160, ' ');
                locNumbers[i] = locNumbers[i].replace(" ", "");
                numbers.add(locNumbers[i]);
            }
        }else {
            number = number.replace((char) 160, ' ');
            number = number.replace(" ","");
            numbers.add(number);
        }
        // A "mobile" send makes one call per number, each with a one-element list. Every other
        // type sends once to the whole list, and only while the draft needs at most 3 parts.
        if(sendType.equals("mobile")) {
            // Phone SMS is sent to each number separately
            for(int i=0;i<numbers.size();i++) {
                ArrayList<String> locNum = new ArrayList<>();
                locNum.add(numbers.get(i));
                smsSendFunction.sendSMSFromMe(this, sms, locNum);
            }
        }
        else if(smsRealNumber<=3){
            // With both send options hidden, a "magtifun" send shows the maximum-parts alert and
            // nothing is sent.
            if(smssms.getVisibility()==View.GONE && smsmagti.getVisibility() == View.GONE ){
                if(sendType.equals("magtifun"))smsSendFunction.showSMSAlert("მაქსიმუმ 3 SMS");
            }else smsSendFunction.sendSMSFromMe(this, sms, numbers);
        }
        // Focus is requested again as a later task so it is applied after the sending call's own
        // work on the UI thread.
        SMSText.post(new Runnable() {
            @Override
            public void run() {
                SMSText.requestFocus();

            }
        });
    }
    /**
     * Reloads favorites from the store on each call, using -1 for both paging arguments, into a
     * new list and adapter. Each row must have at least ten columns: 0 text, 1 sender, 2 status, 3
     * real status, 4 flag, 5 index, 6 number, 7 favorite, 9 SIM.
     */
    private void ShowFavoriteSMS(){
        ArrayList<ArrayList<String>> smsCont = sharedFunctions.favoriteSMSFromBase(mainNumbers, "", -1, -1);
        favoriteSMSList = new ArrayList<>();
        favoriteSMSAdapt = new  SMSRecyclerAdapter(this,favoriteSMSList,mainNumbers);
        favoriteSMSAdapt.contactName = mainNames;
        favoriteSMSAdapt.contactImage = userName(mainNumbers, "image");
        // The contact image is dropped when the lookup missed, which userName signals by returning
        // the number itself.
        if(favoriteSMSAdapt.contactImage == null || mainNumbers == null || favoriteSMSAdapt.contactImage.equals(mainNumbers))favoriteSMSAdapt.contactImage = null;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(true);
        SMSFavoritesShow.setLayoutManager(layoutManager);
        SMSFavoritesShow.setItemAnimator(new DefaultItemAnimator());
        SMSFavoritesShow.setAdapter(favoriteSMSAdapt);
        favoriteSMSAdapt.smsList.clear();
        // Rows are walked from last to first and each is inserted at 0, so the list keeps the
        // store's order. The adapter is then notified once for the whole set.
        for (int i=smsCont.size()-1;i>-1;i--) {
            String status = smsCont.get(i).get(2);
            String sms = smsCont.get(i).get(0);
            String from = smsCont.get(i).get(1);
            String realStatus = smsCont.get(i).get(3);
            String index = smsCont.get(i).get(5);
            String number = smsCont.get(i).get(6);
            String favorite = smsCont.get(i).get(7);
            String sim = smsCont.get(i).get(9);
            boolean magti = false;
            // Column 4 equal to "1" sets the flag passed to SMSRecyclerView; any other value,
            // including a missing value, leaves it false.
            if (smsCont.get(i).get(4).equals("1")) magti = true;
            SMSRecyclerView smsInf = new SMSRecyclerView(status, sms, from,magti,realStatus,index,number,favorite,sim);
            favoriteSMSList.add(0,smsInf);
        }
        favoriteSMSAdapt.notifyDataSetChanged();
        SMSFavoritesShow.post(new Runnable() {
            @Override
            public void run() {
                SMSFavoritesShow.scrollToPosition(0);
            }
        });
    }
    /**
     * Loads the newest page of this conversation, using -2 as the start and numberOfSMSInAdd as
     * the size, into a fresh list and adapter, and mirrors both onto smsSendFunction. It scrolls
     * to the newest row and installs the listener that appends older pages.
     */
    private void ShowSMS(){
        mainFunctions.numberOfSMSInAddStart = -2;
        ArrayList<ArrayList<String>> smsCont = sharedFunctions.SMSFromBase(mainNumbers, "", -2, mainFunctions.numberOfSMSInAdd);
        smsList = new ArrayList<>();
        smsSendFunction.smsList = smsList;
        smsAdapt = new  SMSRecyclerAdapter(this,smsList,mainNumbers);
        smsSendFunction.smsAdapt = smsAdapt;
        smsAdapt.contactName = mainNames;
        smsAdapt.contactImage = userName(mainNumbers, "image");
        // When userName returned the number itself, meaning no contact matched, the image is
        // cleared so the adapter gets null.
        if(smsAdapt.contactImage == null || mainNumbers == null || smsAdapt.contactImage.equals(mainNumbers))smsAdapt.contactImage = null;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(true);
        SMSShow.setLayoutManager(layoutManager);
        SMSShow.setItemAnimator(new DefaultItemAnimator());
        SMSShow.setAdapter(smsAdapt);
        smsAdapt.smsList.clear();
        // Rows are walked from last to first and each is inserted at 0, so smsList ends up in
        // the same order as smsCont. With the reversed layout, index 0 sits at the bottom.
        for (int i=smsCont.size()-1;i>-1;i--) {
            String status = smsCont.get(i).get(2);
            String sms = smsCont.get(i).get(0);
            String from = smsCont.get(i).get(1);
            String realStatus = smsCont.get(i).get(3);
            String index = smsCont.get(i).get(5);
            String number = smsCont.get(i).get(6);
            String favorite = smsCont.get(i).get(7);
            String sim = smsCont.get(i).get(9);
            boolean magti = false;
            if (smsCont.get(i).get(4).equals("1")) magti = true;
            SMSRecyclerView smsInf = new SMSRecyclerView(status, sms, from,magti,realStatus,index,number,favorite,sim);
            smsList.add(0,smsInf);
            smsAdapt.notifyItemInserted(smsList.indexOf(smsInf));
        }
        SMSShow.post(new Runnable() {
            @Override
            public void run() {
                SMSShow.scrollToPosition(0);
            }
        });

        // Load older messages when scrolling near the end of the list
        SMSShow.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The static newSMSIsLoading works as a guard: it is set before the check, so
                // scroll callbacks during a load do nothing. It is cleared at once when no load is
                // due.
                if (!mainFunctions.newSMSIsLoading) {
                    mainFunctions.newSMSIsLoading = true;
                    int numb = smsAdapt.smsList.size();
                    int numb2 = layoutManager.findLastCompletelyVisibleItemPosition();
                    TextView load = findViewById(R.id.waitBar);
                    assert load != null;
                    // More messages load when the last fully visible item is within two of the
                    // end. For example, with 20 items and item 18 visible, 20 < 21 triggers a
                    // load. Only once a page was loaded: -2 would load the newest page again.
                    if (numb < numb2 + 3 && mainFunctions.numberOfSMS==0 && mainFunctions.numberOfSMSInAddStart > -1) {
                        new Thread(new Runnable() {
                            public void run() {
                                ArrayList<ArrayList<String>> smsCont = sharedFunctions.SMSFromBase(mainNumbers, "", mainFunctions.numberOfSMSInAddStart, mainFunctions.numberOfSMSInAdd);
                                for (int i = 0; i < smsCont.size(); i++) {
                                    String status = smsCont.get(i).get(2);
                                    String sms = smsCont.get(i).get(0);
                                    String from = smsCont.get(i).get(1);
                                    String realStatus = smsCont.get(i).get(3);
                                    String index = smsCont.get(i).get(5);
                                    String number = smsCont.get(i).get(6);
                                    String favorite = smsCont.get(i).get(7);
                                    String sim = smsCont.get(i).get(9);
                                    boolean magti = false;
                                    if (smsCont.get(i).get(4).equals("1")) magti = true;
                                    final SMSRecyclerView smsInf = new SMSRecyclerView(status, sms, from, magti, realStatus, index, number, favorite,sim);
                                    // Older messages are appended at the end, which is the top of
                                    // the reversed list. Each add and notify is posted to the UI
                                    // thread.
                                    SMSShow.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            smsList.add(smsInf);
                                            smsAdapt.notifyItemInserted(smsList.indexOf(smsInf));
                                        }
                                    });
                                }
                                // The flag is cleared once all inserts have been posted, which can
                                // be before they have run on the UI thread.
                                mainFunctions.newSMSIsLoading = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        load.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        mainFunctions.newSMSIsLoading = false;
                    }
                }
            }
        });
    }

    /**
     * Converts dp to pixels using the display density, rounding to nearest. For example, 15 dp at
     * density 2.0 gives 30.5, which truncates to 30.
     */
    private int dpToPixel(int dp){
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Ends both background loops: the polling loop sees activityFinished and the connectivity loop
     * sees checkInternetSMS.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        mainFunctions.checkInternetSMS=true;
        activityFinished = true;
    }
    /**
     * Called every 500 ms on the UI thread by the polling loop, and skipped while
     * mainFunctions.smsRemoveIsActive is set. It fetches rows with the "Read" filter and puts each
     * at the top of the list.
     */
    private void smsListener() {
        ArrayList<ArrayList<String>> smsCont = sharedFunctions.SMSFromBase(mainNumbers, "Read", -1, -1);
        for (int i = 0; i < smsCont.size(); i++) {
            // Every fetched row is shown as received with the flag false, and its number is taken
            // from mainNumbers rather than from the row.
            SMSRecyclerView smsInf = new SMSRecyclerView(smsCont.get(i).get(2), smsCont.get(i).get(0), smsCont.get(i).get(1),false
            , "Received", smsCont.get(i).get(5), mainNumbers, smsCont.get(i).get(7),smsCont.get(i).get(9));
            smsList.add(0,smsInf);
            SMSShow.post(new Runnable() {
                @Override
                public void run() {
                    smsAdapt.notifyItemInserted(0);
                    // The previous newest row, now at position 1, is rebound as well, so that any
                    // layout depending on its neighbour is refreshed.
                    if (smsAdapt.getItemCount() > 1) smsAdapt.notifyItemChanged(1);
                }
            });
            SMSText.post(new Runnable() {
                @Override
                public void run() {
                    SMSText.requestFocus();
                }
            });
        }
        if (smsCont.size() > 0) {
            // Scroll to the newest message only if the list was already at the bottom
            boolean scrollSMS = false;
            // The offset is compared with range minus extent, which detects a list scrolled fully
            // to one end.
            if (SMSShow.computeVerticalScrollOffset() == (SMSShow.computeVerticalScrollRange() - SMSShow.computeVerticalScrollExtent()))
                scrollSMS = true;
            if (scrollSMS) SMSShow.post(new Runnable() {
                @Override
                public void run() {
                    SMSShow.scrollToPosition(0);
                }
            });
        }
     // Runs on every poll, whether or not any new rows were found.
     sharedFunctions.updateShortcutToBase(mainNumbers, true);
    }
    /**
     * Saves choice "1" and switches to "magtifun", showing both counters. canSendSMS is not
     * checked here.
     */
    public void smsTypeMAGTIFUN(View view) {
        mFunc.saveInfo(getSharedPreferences("smsType",Context.MODE_PRIVATE),"smsSend","1");
        sendType = "magtifun";
        smsSendFunction.sendType = "magtifun";
        smsNumber.setVisibility(View.VISIBLE);
        approxSMS.setVisibility(View.VISIBLE);
    }
    /**
     * Switches to "mobile" and hides the counters. A saved "1" is reset to "0" (SIM 1). With a
     * second SIM ready, the SIM picker opens so the choice can be "0" or "2".
     */
    public void smsTypeSMS(View view) {
        boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
        String smsIndex = mFunc.returnSavedInfo(getSharedPreferences("smsType",Context.MODE_PRIVATE),"smsSend","0");
        if(smsIndex.equals("1")) {
            mFunc.saveInfo(getSharedPreferences("smsType",Context.MODE_PRIVATE), "smsSend", "0");
            // findViewById on the clicked view returns that view itself when it is the SMS radio
            // button.
            TextView loc = view.findViewById(R.id.smsTypeSMS);
            if(isSIM2Ready){
                loc.setText("SMS ( SIM 1 )");
            }
        }
        sendType = "mobile";
        smsSendFunction.sendType = "mobile";
        smsNumber.setVisibility(View.GONE);
        approxSMS.setVisibility(View.GONE);
        if(isSIM2Ready)showSimSelect();
    }
    public void addContactToChat(View view){
    }
    /**
     * Pre-checks SIM 1 for a saved "0" and SIM 2 for a saved "2". Tapping either option stores "0"
     * or "2", relabels the SMS button and closes the dialog. The dialog is shown only when the
     * activity is not finishing.
     */
    public void showSimSelect(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // this is set the view from XML inside AlertDialog
        View infoView = LayoutInflater.from(this).inflate(R.layout.select_sim, null);
        final String smsIndex = mFunc.returnSavedInfo(getSharedPreferences("smsType",Context.MODE_PRIVATE),"smsSend","0");
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/alk-sanet.ttf");
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        TextView infoTitle = infoView.findViewById(R.id.infoTitle);
        final RadioButton sim1 = infoView.findViewById(R.id.sim1);
        final RadioButton sim2 = infoView.findViewById(R.id.sim2);
        infoTitle.setTypeface(tf);
        sim1.setTypeface(tf1);
        sim2.setTypeface(tf1);
        if(smsIndex.equals("0")){sim1.setChecked(true);}else if(smsIndex.equals("2")){sim2.setChecked(true);}
        infoTitle.setShadowLayer(2, 0, 0, Color.BLACK);
        alert.setView(infoView);
        final AlertDialog alert1 = alert.create();
        sim1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mFunc.saveInfo(getSharedPreferences("smsType",Context.MODE_PRIVATE),"smsSend","0");
                ((TextView) findViewById(R.id.smsTypeSMS)).setText("SMS ( SIM 1 )");
                alert1.dismiss();
            }
        });
        sim2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mFunc.saveInfo(getSharedPreferences("smsType",Context.MODE_PRIVATE),"smsSend","2");
                ((TextView) findViewById(R.id.smsTypeSMS)).setText("SMS ( SIM 2 )");
                alert1.dismiss();
            }
        });
        if (!isFinishing()){
            alert1.show();
            alert1.setCanceledOnTouchOutside(true);
        }
    }
    /**
     * Adds one text row per recipient, "name (number)", to the dialog's container, with a 1 dp
     * divider between rows. It expects mainNumbers to hold at least as many "||" parts as
     * mainNames.
     */
    public void showInfo(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View infoView = inflater.inflate(R.layout.info_form, null);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/alk-sanet.ttf");
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        RelativeLayout infoRel = infoView.findViewById(R.id.infoFormCont);
        TextView infoTitle = infoView.findViewById(R.id.infoTitle);
        TextView infoCont = infoView.findViewById(R.id.infoCont);
        infoTitle.setTypeface(tf);
        infoCont.setTypeface(tf1);
        infoCont.setVisibility(View.GONE);infoCont.setHeight(0);
        infoTitle.setShadowLayer(2, 0, 0, Color.BLACK);
        String[] names = mainNames.split("\\|\\|");
        String[] numbers = mainNumbers.split("\\|\\|");
        if(names.length>0){
            // Each contact gets a text row (id i+1) followed by a divider line (id i+2)
            for(int i = 0;i<names.length*2;i+=2){
                RelativeLayout locLine = new RelativeLayout(this);
                TextView locContInfo = new TextView(this);
                // i steps 0, 2, 4..., so i/2 is the recipient index. Recipient k gets id 2k+1 and
                // its divider id 2k+2.
                locContInfo.setText(names[i/2] + " (" + numbers[i/2] + ")");
                locContInfo.setTextColor(Color.parseColor("#565656"));
                RelativeLayout.LayoutParams locPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Each row after the first is placed below id i, the previous divider. For
                // example, the third row (i = 4) is placed below id 4.
                if(i>0) locPar.addRule(RelativeLayout.BELOW,i);
                locContInfo.setPadding(dpToPixel(15),dpToPixel(15),dpToPixel(15),dpToPixel(15));
                locContInfo.setLayoutParams(locPar);
                locContInfo.setId(i+1);

                RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dpToPixel(1));
                lineParam.addRule(RelativeLayout.BELOW,i+1);
                locLine.setBackgroundColor(Color.parseColor("#ececec"));
                locLine.setLayoutParams(lineParam);
                locLine.setId(i+2);

                infoRel.addView(locContInfo);
                // No divider is added after the last row.
                if(i!=(names.length*2)-2)infoRel.addView(locLine);
            }

        }

        if (!isFinishing()){
            alert.setView(infoView);
            alert.create().show();
            alert.create().setCanceledOnTouchOutside(true);
        }
    }
    /**
     * Switches between the conversation and favorites by comparing the item title with the
     * favorites label. Favorites are reloaded each time they are shown, and the title is swapped
     * so the next tap reverses the switch.
     */
    public void showFavoriteSMSList(View v,MenuItem item){
        if(item.getTitle().equals(getResources().getString(R.string.smsPageFavoriteSMS))){

            ShowFavoriteSMS();
            SMSShow.setVisibility(View.GONE);
            SMSFavoritesShow.setVisibility(View.VISIBLE);

            item.setTitle(R.string.standardPage);
        }else{
            SMSShow.setVisibility(View.VISIBLE);
            SMSFavoritesShow.setVisibility(View.GONE);
            item.setTitle(R.string.smsPageFavoriteSMS);
        }

    }
    private void addPopupFunction(){
        Log.e("Index","Ok");
    }
    /**
     * Confirms deleting the whole conversation. "No" closes the dialog. "Yes" shows an undo
     * snackbar and closes the dialog, but only when a view has focus, since the snackbar is
     * attached to the focused view; otherwise the tap does nothing.
     */
    public void deleteALLSMS(final View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View infoView = inflater.inflate(R.layout.delete_all_sms, null);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/alk-sanet.ttf");
        TextView infoTitle = infoView.findViewById(R.id.infoTitle);
        Button no = infoView.findViewById(R.id.button2);
        Button yes = infoView.findViewById(R.id.button3);
        infoTitle.setTypeface(tf);
        no.setTypeface(tf);
        yes.setTypeface(tf);
        alert.setView(infoView);
        final AlertDialog alert1 = alert.create();
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert1.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(getCurrentFocus()!= null) {
                    // Deletion happens when the snackbar closes, unless it was undone
                    final Snackbar snackbar = Snackbar.make(getCurrentFocus(), "მიმოწერის წაშლა", Snackbar.LENGTH_LONG)
                            .setAction("გაუქმება", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackClick = true;
                                }
                            }).setActionTextColor(Color.parseColor("#d21947"));
                    snackbar.show();
                    snackbar.setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // If undo was not tapped, the shortcut and all messages for
                            // mainNumbers are deleted and the main screen starts in a new, cleared
                            // task.
                            if(!snackClick){
                                sharedFunctions.deleteShortcutFromBase(mainNumbers);
                                sharedFunctions.deleteAllSMSFromBase(mainNumbers);
                                    Intent startApp = new Intent(getBaseContext(), ArtiFun.class);
                                    startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(startApp);
                            }
                            snackClick = false;
                            super.onDismissed(snackbar, event);
                        }
                    });
                    alert1.dismiss();
                }
             }
        });
        alert1.show();
        alert1.setCanceledOnTouchOutside(true);
    }
    /**
     * Dials mainNumbers directly, and only when CALL_PHONE is granted; without it the tap does
     * nothing. The button is hidden for groups, so the number here is a single one.
     */
    public void callPerson(@SuppressWarnings("UnusedParameters") View view) {
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + mainNumbers));
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) startActivity(call);
    }
    private void changeToolBarColor() {
    }
    /**
     * Opens an image picker with request code 5, which onActivityResult handles.
     */
    public void attachFile(@SuppressWarnings("UnusedParameters") View view) {
              Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
             photoPickerIntent.setType("image/*");
         startActivityForResult(photoPickerIntent,5);
    }
    /**
     * For code 5, a picked image is decoded and shown inline in the input at one tenth of its
     * size. If no image was picked, a toast is shown; a read failure is printed and also shown as
     * a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode){
            case IMAGE_REQUEST_CODE :{}break;
            case 5:
                // When an Image is picked
                if (resultCode == RESULT_OK) {
                    try {
                        Uri imageUri = data.getData();
                        assert imageUri != null;
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        Drawable drawImage = new BitmapDrawable(getResources(),selectedImage);
                        int width = drawImage.getIntrinsicWidth();
                        int height = drawImage.getIntrinsicHeight();
                        // Bounds are one tenth of the intrinsic size, with integer division: a
                        // 1000 x 805 image is drawn at 100 x 80.
                        drawImage.setBounds(0, 0, (width/10), (height/10) );
                        // Insert a placeholder character and attach the image span to it
                        int EditTextCursor = SMSText.getSelectionStart();
                        // A "." is inserted at the cursor as the character the ImageSpan replaces.
                        // After the insert the cursor sits just past it, so the span covers the
                        // one character before the cursor.
                        SMSText.getText().insert(EditTextCursor, ".");
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(SMSText.getText());
                        EditTextCursor = SMSText.getSelectionStart();
                        spannableStringBuilder.setSpan(new ImageSpan(drawImage), EditTextCursor - ".".length(), EditTextCursor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // setText resets the selection, so the cursor is put back right after the
                        // image.
                        SMSText.setText(spannableStringBuilder);
                        SMSText.setSelection(EditTextCursor);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "შეცდომა", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, "სურათი არ აგირჩევიათ", Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Returns true to consume every touch event that reaches the activity and is not handled by
     * its views.
     */
    @Override
    public boolean onTouchEvent(@SuppressWarnings("NullableProblems") MotionEvent event) {
        return true;
    }
}
