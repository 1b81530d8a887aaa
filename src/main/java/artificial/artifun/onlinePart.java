/*
 * Runs the top bar of the contacts screen held in mFunc.magtiLay. It signs in with the saved
 * number and password and shows the account name and SMS count. It watches connectivity and lets
 * the user multi-select shortcut contacts and delete them behind an undo snackbar. The constructor
 * looks up the views and starts sign-in, waiting for the network first when needed. It also starts
 * a shortcut-refresh loop and a connectivity loop, then attaches click handlers. authorization()
 * hands the request to magtiConn on one thread, while a second thread waits for mFunc.userStatus
 * to leave null and then updates the bar. State is shared through mFunc fields and the static
 * ContAdapt adapter, whose shortAddFunc count is above zero while contacts are selected.
 */
package artificial.artifun;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

import static artificial.artifun.mainFunctions.ContAdapt;

class onlinePart {
    /**
     * The activity taken from mFunc.magtiLay; every view lookup, preference read and UI-thread
     * post in this class goes through it.
     */
    private ArtiFun artifun;
    private RelativeLayout infoTop;
    private TextView userName;
    private TextView authorization;
    private TextView userSMS;
    private ImageView backButton;
    /**
     * Acts as the delete action while contacts are selected; otherwise it opens AllContacts or
     * returns from the all-contacts mode (see addContactSMS).
     */
    private FloatingActionButton addChatButton;
    private magtiFunConnection magtiConn;
    private mainFunctions mFunc = new mainFunctions();
    /**
     * Set by the snackbar's undo action so the dismiss callback skips deleting shortcuts from
     * storage; it is reset on every dismiss.
     */
    private boolean snackClick = false;
    private SharedFunctions sharedFunctions;
    /**
     * True while a removal snackbar is showing; the refresh loop skips showShortCuts meanwhile, so
     * contacts whose removal is still pending are not redrawn.
     */
    private boolean snackIsActive = false;


    /**
     * Reads its activity from mFunc.magtiLay, so that field must already hold the current screen
     * when this object is built.
     */
    onlinePart() {
        // Clearing the flag lets the checkInternetStatus loop started below keep running; that
        // loop returns once the flag becomes true.
        mFunc.checkInternet = false;
        artifun = mFunc.magtiLay;
        infoTop = artifun.findViewById(R.id.relativeLayout);
        userName = artifun.findViewById(R.id.userName);
        authorization = artifun.findViewById(R.id.authorization);
        userSMS = artifun.findViewById(R.id.userSMS);
        backButton = artifun.findViewById(R.id.backButton);
        addChatButton = artifun.findViewById(R.id.plusButton);

        magtiConn = new magtiFunConnection();

        userSMS.setShadowLayer(2, 0, 0, Color.BLACK);
        // A font that fails to load is only logged, so the screen still opens with default
        // typefaces.
        try {
            Typeface tf = Typeface.createFromAsset(artifun.getAssets(), "fonts/alk-sanet.ttf");
            userName.setTypeface(tf);
            authorization.setShadowLayer(2, 0, 0, Color.BLACK);
            authorization.setTypeface(tf);
        } catch (Exception e) {
            Log.e("Shecdoma", e.toString());
        }

        sharedFunctions = new SharedFunctions(artifun);
        final String SUserName = mFunc.returnSavedInfo(artifun.getSharedPreferences("savedUser", Context.MODE_PRIVATE), "number", "NoData");
        final String SUserPassword = mFunc.returnSavedInfo(artifun.getSharedPreferences("savedUser", Context.MODE_PRIVATE), "password", "NoData");
        // magtiTry is true only when both number and password are stored and non-empty; "NoData"
        // is the default returned for a missing key.
        mFunc.magtiTry = !SUserName.equals("NoData") && !SUserPassword.equals("NoData") && !SUserName.equals("") && !SUserPassword.equals("");
        // Seeds internetStatus so the connectivity loop reacts only when connectivity later
        // differs from its state at this moment.
        mFunc.internetStatus = mFunc.internetTry(artifun);

        // With saved credentials but no connection, a background thread polls once a second and
        // runs authorization on the UI thread once the network is back.
        if (!mFunc.internetTry(artifun) && mFunc.magtiTry) {
            userName.setText("ინტერნეტი მიუწვდომელია");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!mFunc.internetTry(artifun)) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    artifun.runOnUiThread(new Runnable() {
                        public void run() {
                            authorization(SUserName, SUserPassword);
                        }
                    });
                }

            }).start();
        } else if (mFunc.magtiTry) {
            // The thread only hops straight back to the UI thread, so authorization runs after the
            // constructor has returned rather than inside it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    artifun.runOnUiThread(new Runnable() {
                        public void run() {
                            authorization(SUserName, SUserPassword);
                        }
                    });
                }

            }).start();
        } else {
            // With no saved credentials, the bar shows the signed-out label; onAuthorizationClick
            // compares the bar text against this label to decide when to open the sign-in dialog.
            userName.setText("ავტორიზაცია");
            mFunc.userStatus = "offline";
        }
        sharedFunctions.showShortCuts();
        // About every 2.8 seconds, this redraws the shortcuts when refreshShortcutsNewSMS reports
        // a change. It skips the redraw while all-contacts mode is open, a removal snackbar is
        // pending, contacts are selected or the activity is going away.
        new Thread(new Runnable() {
            public void run() {
                do {
                    artifun.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!artifun.isDestroyed() && !mFunc.allContacts && sharedFunctions.refreshShortcutsNewSMS() && !snackIsActive && ContAdapt.shortAddFunc == 0 && !artifun.isFinishing()) {
                                sharedFunctions.showShortCuts();
                            }
                        }
                    });
                    try {
                        Thread.sleep(2800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A screen made again, as on rotation, runs its own loop; this one ends with
                    // its screen, so it takes no new-SMS mark from the new one.
                } while (!mFunc.shortcutRef && !artifun.isDestroyed());
            }
        }).start();

        checkInternetStatus();
        addContactSMS();
        userNameList();
        // A launch intent carrying "Name" opens smsPart straight for that contact; setting
        // shortcutRef also ends the refresh loop above after its current pass.
        if (mFunc.magtiLay.getIntent().getStringExtra("Name") != null) {
            mFunc.Name = mFunc.magtiLay.getIntent().getStringExtra("Name");
            mFunc.Number = mFunc.magtiLay.getIntent().getStringExtra("Number");
            mFunc.runSMSPart = false;
            mFunc.shortcutRef = true;
            Intent intent = new Intent(artifun, smsPart.class);
            artifun.startActivity(intent);
        }
        backClick();
    }

    /**
     * Returns false after clearing the selection when contacts are selected, so the caller can
     * consume the back press; otherwise it returns true. Example: shortAddFunc 3 clears the three
     * checks and returns false; shortAddFunc 0 returns true with no change.
     */
    boolean backFunction() {
        boolean canGoBack;
        if (ContAdapt != null && ContAdapt.shortAddFunc > 0) {
            loadDeleteBackFunction();
            canGoBack = false;
        } else {
            canGoBack = true;
        }
        return canGoBack;
    }

    private void backClick() {
        ImageView backButton = artifun.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDeleteBackFunction();
            }
        });
    }

    /**
     * Polls every half second and acts only while magtiTry is set. On losing the connection, it
     * shows the no-internet text and hides the SMS count. On regaining it, it rereads the saved
     * credentials and signs in again. Flipping internetStatus makes each transition fire once, not
     * on every pass.
     */
    void checkInternetStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (mFunc.magtiTry) {
                        if (!mFunc.internetTry(artifun) && mFunc.internetStatus) {
                            mFunc.internetStatus = false;
                            artifun.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!artifun.isFinishing()) {
                                        userName.setText("ინტერნეტი მიუწვდომელია");
                                        userSMS.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else if (mFunc.internetTry(artifun) && !mFunc.internetStatus) {
                            mFunc.internetStatus = true;
                            artifun.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!artifun.isFinishing()) {
                                        String SUserName = mFunc.returnSavedInfo(artifun.getSharedPreferences("savedUser", Context.MODE_PRIVATE), "number", "NoData");
                                        String SUserPassword = mFunc.returnSavedInfo(artifun.getSharedPreferences("savedUser", Context.MODE_PRIVATE), "password", "NoData");
                                        authorization(SUserName, SUserPassword);
                                    }
                                }
                            });
                        }
                    }
                    // The exit check comes after the status check, so the loop always makes at
                    // least one pass before it ends.
                    if (mFunc.checkInternet) {
                        return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dpToPixel(int dp) {
        float scale = artifun.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * Shows an undo snackbar for removed contacts and defers deleting them from storage until it
     * is dismissed without undo. contacts is the selection count, selectedContacts holds the
     * removed items, and positions holds their former list indices in the same order.
     */
    private void contRemove(final int contacts, final ArrayList<ContactsRecyclerView> selectedContacts, final ArrayList<Integer> positions) {
        snackIsActive = true;
        String contR = "კონტაქტი მიმოწერიდან წაიშალა";
        // Picks the plural text when more than one contact was removed.
        if (contacts > 1)
            contR = "კონტაქტები მიმოწერიდან წაიშალა";
        Snackbar snackbar = Snackbar
                .make(artifun.findViewById(android.R.id.content), contR, Snackbar.LENGTH_LONG)
                .setAction("გაუქმება", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo restores selection mode with the same count. It stores the current
                        // bar text in userNameCont so leaving selection can restore it, then
                        // reinserts each removed item.
                        snackClick = true;
                        ContAdapt.notifyDataSetChanged();
                        ContAdapt.shortAddFunc = contacts;
                        TextView userName = artifun.findViewById(R.id.userName);
                        mFunc.userNameCont = userName.getText().toString();
                        userName.setText(contacts + " კონტაქი მოინიშნა");
                        userName.setBackground(null);
                        ImageView backButton = artifun.findViewById(R.id.backButton);
                        backButton.setVisibility(View.VISIBLE);
                        addChatButton.setVisibility(View.VISIBLE);
                        TextView userSMS = artifun.findViewById(R.id.userSMS);
                        userSMS.setVisibility(View.GONE);
                        // Positions were recorded in ascending order, so inserting in list order
                        // puts each item back at its old index. Example: with A,B,C and B,C
                        // checked, positions are 1 and 2; adding B at 1 and then C at 2 rebuilds
                        // A,B,C.
                        for (int i = 0; i < selectedContacts.size(); i++) {
                            if (selectedContacts.get(i).getChecked()) {
                                ContAdapt.contactList.add(positions.get(i), selectedContacts.get(i));
                            }
                        }
                    }
                })
                .setActionTextColor(Color.parseColor("#d21947"));
        snackbar.show();
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Only when undo was not pressed are the checked contacts' numbers deleted from
                // the shortcut base; either way, both flags are reset so the refresh loop resumes.
                if (!snackClick) {
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        if (selectedContacts.get(i).getChecked()) {
                            sharedFunctions.deleteShortcutFromBase(selectedContacts.get(i).getNumber1());
                        }
                    }
                }
                snackIsActive = false;
                snackClick = false;
                super.onDismissed(snackbar, event);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
            }
        });

    }

    /**
     * While contacts are selected, the button removes the checked contacts and offers undo.
     * Otherwise, it opens AllContacts or, when that mode is already active, returns via
     * loadMainPart.
     */
    private void addContactSMS() {
        addChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ContactsRecyclerView> removedContacts = new ArrayList<>();
                ArrayList<Integer> positions = new ArrayList<>();
                int pos = 0;
                if (ContAdapt.shortAddFunc > 0) {
                    ImageView backButton = artifun.findViewById(R.id.backButton);
                    backButton.setVisibility(View.GONE);
                    // pos counts indices of the original list: it rises on every pass, while i
                    // steps back after each removal. The recorded positions are therefore indices
                    // from before any removal.
                    for (int i = 0; i < ContAdapt.contactList.size(); i++) {

                        if (ContAdapt.contactList.get(i).getChecked()) {
                            removedContacts.add(ContAdapt.contactList.get(i));
                            ContAdapt.notifyItemRemoved(i);
                            ContAdapt.contactList.remove(i--);
                            positions.add(pos);
                        }
                        pos++;
                    }
                    TextView userName = artifun.findViewById(R.id.userName);
                    // Restores the bar text that was saved in userNameCont when selection mode
                    // began.
                    userName.setText(mFunc.userNameCont);
                    userName.setBackground(ContextCompat.getDrawable(artifun, R.drawable.login));
                    // When the bar shows anything but the signed-out label, the SMS count and the
                    // button are hidden; with the signed-out label, both keep their current
                    // visibility.
                    if (!userName.getText().equals("ავტორიზაცია")) {
                        TextView userSMS = artifun.findViewById(R.id.userSMS);
                        userSMS.setVisibility(View.GONE);
                        addChatButton.setVisibility(View.GONE);
                    }

                    // The count is handed over before shortAddFunc is zeroed on the next line, so
                    // the snackbar and its undo still see it.
                    contRemove(ContAdapt.shortAddFunc, removedContacts, positions);
                    ContAdapt.shortAddFunc = 0;
                } else if (!mFunc.allContacts) {
                    Intent intent = new Intent(artifun, AllContacts.class);
                    artifun.startActivity(intent);
                } else
                    loadMainPart();
            }
        });
    }

    /**
     * Leaves selection mode: it zeroes the count, unchecks every item and refreshes the list. It
     * restores the bar text unless userNameCont is empty, and shows the SMS count again only when
     * the bar does not show the signed-out label.
     */
    private void loadDeleteBackFunction() {
        if (ContAdapt != null) {
            ContAdapt.shortAddFunc = 0;
            for (int i = 0; i < ContAdapt.contactList.size(); i++) {
                if (ContAdapt.contactList.get(i).getChecked())
                    ContAdapt.contactList.get(i).setChecked(false);
            }
            ContAdapt.notifyDataSetChanged();
        }
        if (!mFunc.userNameCont.equals(""))
            userName.setText(mFunc.userNameCont);
        userName.setBackground(ContextCompat.getDrawable(artifun, R.drawable.login));
        if (!userName.getText().equals("ავტორიზაცია")) {
            userSMS.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.GONE);
        addChatButton.setVisibility(View.GONE);
    }

    /**
     * Leaves all-contacts mode. It rebuilds infoTop with only the back button, name and SMS count,
     * which drops any other views placed there, hides the soft keyboard and redraws the shortcuts
     * before clearing allContacts.
     */
    private void loadMainPart() {
        mFunc.numberOfContactsInAddStart = -2;
        if (mFunc.contactsList != null)
            mFunc.contactsList.setBackgroundColor(Color.parseColor("#fafafa"));
        if (ContAdapt != null)
            ContAdapt.notifyDataSetChanged();
        infoTop.removeAllViews();
        infoTop.addView(backButton);
        infoTop.addView(userName);
        infoTop.addView(userSMS);
        InputMethodManager imm = (InputMethodManager) artifun.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = artifun.getCurrentFocus();
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        sharedFunctions.showShortCuts();
        mFunc.allContacts = false;
    }

    /**
     * Always writes the active account to savedUser. It mirrors the values to lastSavedUser only
     * for a non-empty number or when removeLast is set. So ("", "", false) clears the active
     * account but keeps the last-user entry, while ("", "", true) clears both.
     */
    private void savePassword(String userName, String userPassword, boolean removeLast) {
        mFunc.saveInfo(artifun.getSharedPreferences("savedUser", Context.MODE_PRIVATE), "number", userName);
        mFunc.saveInfo(artifun.getSharedPreferences("savedUser", Context.MODE_PRIVATE), "password", userPassword);
        if (!userName.equals("") || removeLast) {
            mFunc.saveInfo(artifun.getSharedPreferences("lastSavedUser", Context.MODE_PRIVATE), "number", userName);
            mFunc.saveInfo(artifun.getSharedPreferences("lastSavedUser", Context.MODE_PRIVATE), "password", userPassword);
        }
    }

    /**
     * Sets the status fields to null first, so the waiting thread can tell when magtiConn reports
     * a fresh result; the request itself runs on its own thread.
     */
    private void authorization(final String localUserName, final String localUserPassword) {
        userName.setText("უკავშირდებით...");
        mFunc.userStatus = null;
        mFunc.magtiUserSMSNum = null;
        mFunc.magtiUserSMSGEL = null;
        mFunc.magtiUserName = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                magtiConn.magtiAuthorization(localUserName, localUserPassword);
            }
        }).start();
        new Thread(new Runnable() {
            // The Handler is built when this Runnable is constructed, on the thread calling
            // authorization. Every caller here is on the UI thread, so its posts run there.
            Handler handler = new Handler();

            @Override
            public void run() {
                // Wait until the connection thread reports a status, or the screen closes
                while (mFunc.userStatus == null && !artifun.isFinishing()) {
                }
                // A screen that closed before any result arrived stops here without touching
                // views.
                if (mFunc.userStatus == null) return;
                if (mFunc.userStatus.equals("online")) {
                    // A successful sign-in keeps the credentials as both the active and the
                    // last-used account.
                    savePassword(localUserName, localUserPassword, false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFunc.userNameCont = mFunc.magtiUserName;
                            // The name replaces only the connecting text, so a label shown
                            // meanwhile, such as a selection count, stays; userNameCont still gets
                            // the name for later restoring.
                            if (userName.getText().equals("უკავშირდებით...")) {
                                userName.setText(mFunc.magtiUserName);
                                userSMS.setVisibility(View.VISIBLE);
                            }
                            userSMS.setText(mFunc.magtiUserSMSNum);
                        }
                    });
                    mFunc.magtiTry = true;
                } else if (mFunc.userStatus.equals("offline")) {
                    // Rejected credentials clear the active account; the last-user copy stays
                    // because removeLast is false.
                    savePassword("", "", false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFunc.userNameCont = "ავტორიზაცია";
                            if (userName.getText().equals("უკავშირდებით..."))
                                userName.setText("ავტორიზაცია");
                            userSMS.setVisibility(View.GONE);
                        }
                    });
                    mFunc.magtiTry = false;
                } else if (mFunc.userStatus.equals("error")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            userName.setText("დაკავშირება ვერ მოხერხდა");
                            userSMS.setVisibility(View.GONE);
                        }
                    });
                }

                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sharedFunctions.checkAuthorizationShow();
            }
        }).start();
    }

    /**
     * Builds the sign-in dialog entirely in code; alertV adds the wrong-credentials message when
     * the dialog is reopened after a rejected attempt.
     */
    private void loadAuthorizationAlert(boolean alertV) {
        Typeface tf = Typeface.createFromAsset(artifun.getResources().getAssets(), "fonts/alk-sanet.ttf");
        AlertDialog.Builder alert = new AlertDialog.Builder(artifun);

        TextView alertTitle = new TextView(artifun);
        alertTitle.setPadding(dpToPixel(10), dpToPixel(20), 0, 0);
        alertTitle.setTextColor(Color.parseColor("#000000"));
        alertTitle.setTypeface(tf, Typeface.BOLD);
        alertTitle.setText("MAGTIFUN_ზე ავტორიზაცია");
        alertTitle.setTextSize(17);
        alert.setCustomTitle(alertTitle);

        if (alertV)
            alert.setMessage("არასწორი ნომერი ან პაროლი!");
        LinearLayout signin = new LinearLayout(artifun);
        signin.setOrientation(LinearLayout.VERTICAL);

        // Both input fields share one size: the screen width less 70 dp by 60 dp.
        RelativeLayout.LayoutParams relPar = new RelativeLayout.LayoutParams(artifun.getWindowManager().getDefaultDisplay().getWidth() - dpToPixel(70), dpToPixel(60));
        relPar.addRule(RelativeLayout.CENTER_HORIZONTAL);

        final EditText user = new EditText(artifun);
        user.setLayoutParams(relPar);
        user.setId(1);
        user.setHint("ტელეფონის ნომერი");
        user.setTypeface(tf);
        user.setPadding(dpToPixel(10), 0, 0, 0);
        user.setTextSize(14);
        final EditText password = new EditText(artifun);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTypeface(tf);
        password.setHint("პაროლი");
        password.setLayoutParams(relPar);
        password.setPadding(dpToPixel(10), 0, 0, 0);
        password.setTextSize(14);

        RelativeLayout.LayoutParams buttonPar = new RelativeLayout.LayoutParams(dpToPixel(170), dpToPixel(30));
        buttonPar.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button lastAccount = new Button(artifun);
        buttonPar.setMargins(dpToPixel(10), dpToPixel(10), 0, 0);
        lastAccount.setLayoutParams(buttonPar);
        lastAccount.setId(0);
        lastAccount.setText("ბოლო მომხმარებელი");
        lastAccount.setTextColor(Color.parseColor("#000000"));
        lastAccount.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        lastAccount.setTypeface(tf);
        lastAccount.setTextSize(12);
        // The last-user button is added only when both stored values are present and non-empty,
        // the same test the constructor applies to the active account.
        final String SUserName = mFunc.returnSavedInfo(artifun.getSharedPreferences("lastSavedUser", Context.MODE_PRIVATE), "number", "NoData");
        final String SUserPassword = mFunc.returnSavedInfo(artifun.getSharedPreferences("lastSavedUser", Context.MODE_PRIVATE), "password", "NoData");
        if (!SUserName.equals("NoData") && !SUserPassword.equals("NoData") && !SUserName.equals("") && !SUserPassword.equals(""))
            signin.addView(lastAccount);

        signin.addView(user);
        signin.addView(password);
        alert.setView(signin);
        // The focus request is posted so that it runs after the field is attached to the dialog.
        user.post(new Runnable() {
            @Override
            public void run() {
                user.requestFocus();
            }
        });
        alert.setPositiveButton("შესვლა", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String us = String.valueOf(user.getText());
                String pa = String.valueOf(password.getText());
                startAuthorization(us, pa);
            }
        });
        alert.setNegativeButton("პაროლის აღდგენა", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.magtifun.ge/index.php?page=14&lang=ge"));
                artifun.startActivity(browserIntent);
            }
        });
        final AlertDialog rAlert = alert.create();
        rAlert.show();
        rAlert.setCanceledOnTouchOutside(true);
        // The last-user button signs in with the stored values and then closes the dialog itself,
        // since it is not one of the dialog's own buttons.
        lastAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuthorization(SUserName, SUserPassword);
                rAlert.cancel();
            }
        });
        // The dialog's buttons and message view exist only after show(), so they are styled here
        // rather than on the builder.
        Button pButton = rAlert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button nButton = rAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
        TextView alertMessage = rAlert.findViewById(android.R.id.message);

        pButton.setTypeface(tf);
        nButton.setTypeface(tf);

        assert alertMessage != null;
        alertMessage.setTypeface(tf);

        pButton.setTextColor(Color.parseColor("#0b7031"));
        nButton.setTextColor(Color.parseColor("#924050"));
    }

    /**
     * Starts a sign-in and then polls once a second. If the status becomes offline, the sign-in
     * dialog reopens with the error message. Any other status ends the polling. authorization has
     * already reset userStatus to null before this thread starts, so an old status is never read.
     */
    private void startAuthorization(String user, String password) {
        authorization(user, password);
        // A one-element array, so the anonymous thread can change the flag.
        final boolean[] stopThread = {false};
        new Thread(new Runnable() {
            public void run() {
                while (!stopThread[0] && !artifun.isFinishing()) {
                    if (mFunc.userStatus == null)
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    else if (mFunc.userStatus.equals("offline")) {
                        artifun.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadAuthorizationAlert(true);
                            }
                        });
                        stopThread[0] = true;
                        break;
                    } else
                        break;
                }
            }
        }).start();
    }

    /**
     * A tap on the SMS count shows the balance; a tap on the name or the authorization label goes
     * through onAuthorizationClick.
     */
    private void userNameList() {
        userSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoney();
            }
        });
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAuthorizationClick();
            }
        });
        authorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAuthorizationClick();
            }
        });
    }

    /**
     * Chooses by the current bar text. The signed-out label opens the sign-in dialog, and the
     * failure text retries the saved credentials. Any other text, with a non-empty SMS count, asks
     * to confirm signing out.
     */
    private void onAuthorizationClick() {
        if (userName.getText().equals("ავტორიზაცია")) {
            artifun.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!artifun.isFinishing())
                        loadAuthorizationAlert(false);
                }
            });
        } else if (userName.getText().equals("დაკავშირება ვერ მოხერხდა")) {
            final String SUserName = mFunc.returnSavedInfo(artifun.getSharedPreferences("savedUser", Context.MODE_PRIVATE), "number", "NoData");
            final String SUserPassword = mFunc.returnSavedInfo(artifun.getSharedPreferences("savedUser", Context.MODE_PRIVATE), "password", "NoData");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    artifun.runOnUiThread(new Runnable() {
                        public void run() {
                            authorization(SUserName, SUserPassword);
                        }
                    });
                }

            }).start();
        } else if (!String.valueOf(userSMS.getText()).equals("") && !artifun.isFinishing()) {
            AlertDialog.Builder alarm = new AlertDialog.Builder(artifun).setTitle("ARTIFUN").setMessage("MagtiFun_დან გამოსვლა")
                    .setPositiveButton("დადასტურება", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Installing a fresh CookieManager as the default handler drops the
                            // cookies of the previous session for connections that use the default
                            // handler.
                            CookieManager cookieManager = new CookieManager();
                            CookieHandler.setDefault(cookieManager);
                            // Clears both the active and the last-user entries and resets every
                            // status field, so later checks in this class treat the user as signed
                            // out.
                            savePassword("", "", true);
                            userName.setText("ავტორიზაცია");
                            userSMS.setText("");
                            userSMS.setVisibility(View.GONE);
                            mFunc.userStatus = "offline";
                            mFunc.magtiUserName = null;
                            mFunc.magtiUserSMSNum = null;
                            mFunc.magtiUserSMSGEL = null;
                            mFunc.userNameCont = "ავტორიზაცია";
                            mFunc.magtiTry = false;
                        }
                    })
                    .setNegativeButton(Html.fromHtml("გაუქმება"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //Do Nothing
                        }
                    });
            AlertDialog alert = alarm.create();
            alert.show();
            // Styling comes after show(), as the buttons and message view exist only then.
            Typeface tf = Typeface.createFromAsset(artifun.getAssets(), "fonts/alk-sanet.ttf");
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            nbutton.setTextColor(Color.parseColor("#ea1b4f"));
            pbutton.setTextColor(Color.parseColor("#0b7031"));

            TextView textView = alert.findViewById(android.R.id.message);
            assert textView != null;
            textView.setTypeface(tf);
            pbutton.setTypeface(tf);
            nbutton.setTypeface(tf);
        }
    }

    /**
     * Shows the SMS count and GEL balance kept in mFunc by the connection, in a dialog inflated
     * from info_form.
     */
    private void showMoney() {
        AlertDialog.Builder alert = new AlertDialog.Builder(artifun);
        View infoView = LayoutInflater.from(artifun).inflate(R.layout.info_form, null);
        alert.setView(infoView);
        Typeface tf = Typeface.createFromAsset(artifun.getAssets(), "fonts/alk-sanet.ttf");
        Typeface robotoTf = Typeface.createFromAsset(artifun.getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        TextView infoTitle = infoView.findViewById(R.id.infoTitle);
        TextView infoCont = infoView.findViewById(R.id.infoCont);
        infoTitle.setTypeface(tf);
        infoCont.setTypeface(robotoTf);
        infoTitle.setShadowLayer(2, 0, 0, Color.BLACK);
        String infoContInfo = mFunc.magtiUserSMSNum + " SMS \n";
        infoContInfo += mFunc.magtiUserSMSGEL + " GEL";
        infoCont.setText(infoContInfo);
        // The dialog is built and shown only while the activity is not finishing.
        if (!artifun.isFinishing()) {
            AlertDialog moneyAlert = alert.create();
            moneyAlert.show();
            moneyAlert.setCanceledOnTouchOutside(true);
        }
    }


}
