/*
 * Main activity of the app. On creation it records analytics and decides whether SMS features are
 * shown: either the app is the default SMS app on KitKat or later, or the saved showOrHide value
 * is 1. It then applies the dark-mode background, resets static fields in mainFunctions, starts
 * ads, clears notifications, schedules the inbox-reading broadcast and starts the database once
 * per process. After that it requests permissions, and onlinePart is created only when that
 * request returns true; onlinePart then handles internet checks on resume and the back button.
 * Activity results from settings (code 5) reapply dark mode and rebind the contacts adapter, and a
 * default-SMS change (code 100) hides the banner and may restart the screen.
 */
package artificial.artifun;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ArtiFun extends Activity{
    private mainFunctions mFunc ;
    Tracker mTracker;
    private boolean reloadActivity = false;
    /**
     * Kept as a field because onActivityResult calls it again after the default-SMS change.
     */
    private PermissionsPart permissionsPart;
    /**
     * Stays null until permissions are granted, which is why onResume and onBackPressed check it.
     */
    private onlinePart onPart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("MainPage");
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());

        boolean showSMSFunctions = false;
        // getDefaultSmsPackage exists only from KitKat; below that the banner stays as the layout
        // defines it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if(getApplicationContext().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getApplicationContext()))) {
                showSMSFunctions = true;
                findViewById(R.id.notMainApp).setVisibility(View.GONE);
            }else{
                findViewById(R.id.notMainApp).setVisibility(View.VISIBLE);
            }
        }
        AdvertisementPart adPart = new AdvertisementPart();
        NotificationsPart notificationsPart = new NotificationsPart();
        DataClearPart dataClearPart = new DataClearPart();
        permissionsPart = new PermissionsPart();
        mFunc = new mainFunctions();
        SharedPreferences sharedPref = getSharedPreferences("werilebi", Context.MODE_PRIVATE);

        // The stored value is parsed as an integer, and 1 forces SMS features on even when the app
        // is not the default.
        Integer chveneba = Integer.valueOf(mFunc.returnSavedInfo(sharedPref, "showOrHide", "0"));
        if(chveneba == 1){
            findViewById(R.id.notMainApp).setVisibility(View.GONE);
            showSMSFunctions = true;
        }

        SharedPreferences sharedPref2 = getSharedPreferences("settingsInfo",Context.MODE_PRIVATE);
        String darkMode = mFunc.returnSavedInfo(sharedPref2, "darkMode", "false");
        if(darkMode.equals("true"))
            activateDarkMode(true);
        else
            activateDarkMode(false);

        // Static fields shared through mainFunctions are reset each time this screen is created,
        // and magtiLay is pointed at this activity.
        mainFunctions.numberOfContactsInAddStart = -2;
        mainFunctions.smschecktime = 0;
        mainFunctions.screenStatus =  true;
        mainFunctions.magtiLay = this;
        mainFunctions.shortcutRef = false;
        mainFunctions.allContacts = false;

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        notificationsPart.clearAllNotifications(this);
        adPart.loadAdvertisement(this);
        dataClearPart.clearDataFromMain();
        startSMSFromInboxReaderReceiver();

        SharedFunctions sf = new SharedFunctions(this);
        // The static sqlIsStarted guard makes startSQLBase run once per process, even when the
        // activity is recreated.
        if(!mainFunctions.sqlIsStarted) {
            sf.startSQLBase(this);
            mainFunctions.sqlIsStarted = true;
        }

        TextView userName = findViewById(R.id.userName);
        TextView authorization = findViewById(R.id.authorization);
        try {
            // Clears any contact chosen earlier before the permission flow runs.
            mainFunctions.Name = null;
            mainFunctions.Number = null;

            // Only when this call returns true are the user name and authorization views shown and
            // onlinePart created.
            if(permissionsPart.requestPermissionOnMain(this, showSMSFunctions)) {
                userName.setVisibility(View.VISIBLE);
                authorization.setVisibility(View.VISIBLE);

                onPart = new onlinePart();
            }

        }catch (Exception e){
            // Any exception from the block above falls back to the alk-sanet font on both views
            // and a logged error.
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/alk-sanet.ttf");
            userName.setTypeface(tf);
            authorization.setTypeface(tf);
            Log.e("მთავარი შეცდომა",e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the main screen as gone for code that reads screenStatus.
        mainFunctions.screenStatus =  false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainFunctions.checkInternet = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainFunctions.checkInternetSMS = true;
        mTracker.setScreenName("MainPage");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if(onPart != null) {
            // The flag is cleared before checkInternetStatus runs, and onPause sets it again.
            mainFunctions.checkInternet = false;
            onPart.checkInternetStatus();
        }
    }

    // schedules the repeating broadcast that reads SMS from the inbox
    private void startSMSFromInboxReaderReceiver() {
        // A PendingIntent with request code 0 and FLAG_UPDATE_CURRENT matches the earlier one, so
        // each call replaces the existing alarm rather than adding another.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent notifyintent = new Intent(this, ReadSMSFromInboxReceiver.class);
        notifyintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyintent.setAction("android.intent.action.READSMSFROMINBOX");
        PendingIntent notifysender = PendingIntent.getBroadcast(this, 0, notifyintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, 1000, 0, notifysender);
    }

    @Override
    public void onBackPressed() {
        // onlinePart can consume the back press by returning false; without onlinePart the
        // activity always finishes.
        boolean backClick = true;
        if(onPart != null)
            backClick = onPart.backFunction();
        if (backClick) {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // On a grant the activity restarts itself, so onCreate runs the permission path again;
            // a denial does nothing.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, this.getClass());
                    startActivity(intent);
                    finish();
                }
                break;
            }
        }
    }

    public void openArtiFunSettings(View view) {
        Intent intent = new Intent(this, ArtifunSettings.class);
        // Request code 5 is matched in onActivityResult to reapply settings.
        startActivityForResult(intent, 5);
    }

    /**
     * Paints the contacts list and the root layout in the same dark or light background color.
     */
    private void activateDarkMode(boolean status) {
        RecyclerView contacts = findViewById(R.id.contacts);
        RelativeLayout mainPageLayout = findViewById(R.id.mainPageLayout);
        if(status){
            contacts.setBackgroundColor(getResources().getColor(R.color.darkmodeONMainBackColor));
            mainPageLayout.setBackgroundColor(getResources().getColor(R.color.darkmodeONMainBackColor));
        }
        else{
            contacts.setBackgroundColor(getResources().getColor(R.color.darkmodeOFFMainBackColor));
            mainPageLayout.setBackgroundColor(getResources().getColor(R.color.darkmodeOFFMainBackColor));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK, which ArtifunSettings sets from its own back button, triggers a refresh.
        if(requestCode == 5) {//settings is open
            if (resultCode == RESULT_OK) {
                SharedPreferences sharedPref = getSharedPreferences("settingsInfo", Context.MODE_PRIVATE);
                String darkMode = mFunc.returnSavedInfo(sharedPref, "darkMode", "false");
                if(darkMode.equals("true"))
                    activateDarkMode(true);
                else
                    activateDarkMode(false);
                // Swapping in the same adapter with removeAndRecycleExistingViews discards all
                // current rows, so new rows are inflated with the layout for the current darkMode.
                mainFunctions.contactsList.swapAdapter(mainFunctions.ContAdapt, true);
            }
        }
        else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                findViewById(R.id.notMainApp).setVisibility(View.GONE);
                // If permissions are still missing after the app becomes the default, the activity
                // restarts to run the full setup again.
                if(!permissionsPart.requestPermissionOnMain(this, true)) {
                    Intent intent = new Intent(this, this.getClass());
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    public void openAllContacts(View view) {
        Intent intent = new Intent(this, AllContacts.class);
        startActivity(intent);
    }

    public void activateMainApp(View view) {
        // On KitKat or later this asks the system to make this package the default SMS app, using
        // code 100; nothing happens if it already is the default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if(getApplicationContext().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getApplicationContext()))) {

            }else{
                Intent setSmsAppIntent =
                        new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                setSmsAppIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                        getApplicationContext().getPackageName());
                startActivityForResult(setSmsAppIntent, 100);
            }
        }
    }
}
