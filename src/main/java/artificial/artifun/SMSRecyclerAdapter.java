/*
 * Binds a list of SMSRecyclerView messages into chat bubbles. onCreateViewHolder inflates a row,
 * and onBindViewHolder sets the text, delivery icons, SIM badge, avatar, margins and a tinted
 * bubble whose shape indexBackgroundType picks from the neighbouring rows. Each SMSViewHolder
 * sends alert-icon clicks to the one shared SMSSendFunction to resend the message, and opens a
 * long-press dialog that copies, favourites or removes a message. Removal takes the row out of
 * smsList at once and leaves the stored delete to a snackbar with undo. The holder constructor
 * fills the adapter's mFunc and sharedFunctions fields, so binding relies on a holder being
 * created first, which RecyclerView does before any bind.
 */
package artificial.artifun;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Works on the caller's smsList object itself, not a copy, so removals and undo inserts here
 * change that list, and list indexes match adapter positions.
 */
public class SMSRecyclerAdapter extends RecyclerView.Adapter<SMSRecyclerAdapter.SMSViewHolder> {
    //To create individual sms elements
    public ArrayList<SMSRecyclerView> smsList;
    /**
     * Supplies the avatar letter and the bubble tint colour. An empty value is replaced by "#"
     * during binding, and the default single space gives a blank avatar letter.
     */
    public String contactName = " ";
    /**
     * When non-null it is parsed as a Uri and loaded as the avatar bitmap; when null a letter
     * avatar is drawn instead.
     */
    public String contactImage = null;
    private additionalFunctions addFunc;
    /**
     * One sender instance serves every row; onClick overwrites its per-message fields before each
     * resend.
     */
    private SMSSendFunction smsSendFunction;
    private smsPart cont;
    /**
     * May hold several numbers joined by "||", which onClick splits into separate recipients
     * before resending.
     */
    private String realNumber;
    /**
     * Assigned in SMSViewHolder's constructor, not here; onBindViewHolder reads it, so a holder
     * must exist before any bind.
     */
    private mainFunctions mFunc;
    /**
     * Replaced by every new view holder; the long-press handlers and removeSMS use whichever
     * instance was created last.
     */
    private SharedFunctions sharedFunctions;

    /**
     * Wires the shared sender with this adapter, the list and the number, and gives it as its
     * target list whichever of the two RecyclerViews is visible when the adapter is built.
     */
    SMSRecyclerAdapter(smsPart cont, ArrayList<SMSRecyclerView> smsList, String realNumber) {
        this.cont = cont;
        this.smsList = smsList;
        this.realNumber = realNumber;
        smsSendFunction = new SMSSendFunction();
        RecyclerView SMSShow;
        smsSendFunction.cont = cont;
        // smsShow is used when visible; otherwise the favourites list is taken as the one on
        // screen.
        if (cont.findViewById(R.id.smsShow).getVisibility() == View.VISIBLE) {
            SMSShow = cont.findViewById(R.id.smsShow);
        }
        else {
            SMSShow = cont.findViewById(R.id.smsFavorites);
        }
        smsSendFunction.SMSShow = SMSShow;
        smsSendFunction.smsAdapt = this;
        smsSendFunction.smsList = smsList;
        smsSendFunction.sharedFunctions = sharedFunctions;
        smsSendFunction.mainNumbers = realNumber;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast: at density 1.5, 25dp gives
     * 37.5 + 0.5 = 38px; at density 2.0, 3dp gives 6.5, truncated to 6.
     */
    private int dpToPixel(int dp) {
        float scale = cont.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @NonNull
    @Override
    public SMSViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView attaches the row itself; parent only lets the
        // layout's params be resolved.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.sms_part_recycler, parent, false);

        return new SMSViewHolder(itemView);
    }

    /**
     * Resets every visual property on each bind, because holders are recycled and any state not
     * set here would carry over from the message bound before.
     */
    @Override
    public void onBindViewHolder(@NonNull final SMSViewHolder holder, int position) {
        SMSRecyclerView smsValues = smsList.get(position);
        // darkMode is stored as the string "true" or "false" in the "settingsInfo" preferences and
        // is compared as a string throughout.
        String darkMode = "false";
        if (cont != null) {
            SharedPreferences settingsInfoPrefs = cont.getSharedPreferences("settingsInfo", Context.MODE_PRIVATE);
            darkMode = mFunc.returnSavedInfo(settingsInfoPrefs, "darkMode", "false");
        }

        // New params are built from each view's current ones. Margins and rules are set on these
        // below and reach the views only near the end of the method.
        RelativeLayout.LayoutParams relPar = new RelativeLayout.LayoutParams(holder.relativeCont.getLayoutParams());
        RelativeLayout.LayoutParams relPar1 = new RelativeLayout.LayoutParams(holder.smsPartContacts.getLayoutParams());
        RelativeLayout.LayoutParams relPar2 = new RelativeLayout.LayoutParams(holder.statusICO.getLayoutParams());
        RelativeLayout.LayoutParams relParSim = new RelativeLayout.LayoutParams(holder.loadingAndAlertImg.getLayoutParams());

        ColorGenerator generator = ColorGenerator.MATERIAL;

        holder.sms.setText(smsValues.getSms());
        // Spinner for messages still sending: one full turn about the icon's centre every 700 ms,
        // at constant speed, repeated forever.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);

        // Progress and alert icons apply only to outgoing messages that are neither "Delivered"
        // nor "Sent". "Sending" gets the spinner. Any other state, such as "Failed", gets the
        // alert icon, and clicking it retries the send in onClick.
        if (!smsValues.getRealStatus().equals("Delivered") && !smsValues.getRealStatus().equals("Sent") && smsValues.getFrom().equals("me")) {
            if (smsValues.getRealStatus().equals("Sending")) {
                holder.loadingICO.setVisibility(View.VISIBLE);
                holder.loadingICO.startAnimation(anim);
                holder.alertICO.setVisibility(View.GONE);
                if (darkMode.equals("true")) {
                    holder.loadingICO.setColorFilter(Color.parseColor("#ffffff"));
                }
                else {
                    holder.loadingICO.setColorFilter(Color.parseColor("#020202"));
                }
            }
            else {
                holder.alertICO.setVisibility(View.VISIBLE);
                holder.loadingICO.setVisibility(View.GONE);
                // Stops a spinner left running from an earlier message bound to this recycled
                // holder.
                holder.loadingICO.clearAnimation();
            }
        }
        else {
            holder.loadingICO.setVisibility(View.GONE);
            holder.alertICO.setVisibility(View.GONE);
        }

        holder.smsStatus.setVisibility(View.GONE);

        // getRealStatus holds the delivery state, while getStatus supplies the time label's text;
        // received messages show only that time.
        if (!smsValues.getRealStatus().equals("Received")) {
            holder.statusICO.setVisibility(View.VISIBLE);

            holder.time.setText(smsValues.getStatus());

            // The double-tick icon is the default, and "Delivered" keeps it. "Sent" swaps in the
            // single tick, while "Failed" and unknown states hide the icon.
            holder.statusICO.setImageDrawable(cont.getResources().getDrawable(R.drawable.ic_done_all_black_24dp));

            switch (smsValues.getRealStatus()) {
                case "Sent":
                    holder.statusICO.setImageDrawable(cont.getResources().getDrawable(R.drawable.ic_done_black_24dp));
                    holder.smsStatus.setText("გაგზავნილია");
                    holder.statusICO.setColorFilter(Color.parseColor("#AAAAAA"));
                    break;
                case "Delivered":
                    holder.smsStatus.setText("მიწოდებულია");
                    holder.statusICO.setColorFilter(Color.parseColor("#69F0AE"));
                    break;
                case "Failed":
                    holder.statusICO.setVisibility(View.GONE);
                    holder.smsStatus.setText("შეცდომა");
                    holder.statusICO.setColorFilter(Color.parseColor("#FF851B"));
                    break;
                default:
                    holder.smsStatus.setText("იგზავნება");
                    holder.statusICO.setColorFilter(Color.parseColor("#0074D9"));
                    holder.statusICO.setVisibility(View.GONE);
                    holder.smsStatus.setVisibility(View.VISIBLE);
                    break;
            }
        }
        else {
            holder.time.setText(smsValues.getStatus());
            holder.smsStatus.setText("");
            holder.statusICO.setVisibility(View.GONE);
        }

        holder.time.setVisibility(View.VISIBLE);
        // Whether a second SIM is ready changes both the margins and whether the SIM badge shows.
        boolean sim2State = TelephonyInfo.getInstance(cont).isSIM2Ready();

        // Values are in dp and are converted with dpToPixel when applied.
        int marginFromLeftForReceived = 50;
        int marginFromRightForReceivedNoImage = 80;
        int marginFromRightForReceivedImage = 0;

        int marginFromRightForMeNoImage = 80;
        int marginFromRightForMeImage = 15;

        // Received bubbles keep an 80dp right gap. With a second SIM ready the gap becomes 0 and
        // the bubble is placed left of the badge container instead.
        if (smsValues.getFrom().equals("received")) {
            if (!sim2State) {
                relPar.setMargins(dpToPixel(0), dpToPixel(0), dpToPixel(marginFromRightForReceivedNoImage), dpToPixel(3));
            }
            else {
                relPar.setMargins(dpToPixel(0), dpToPixel(0), dpToPixel(marginFromRightForReceivedImage), dpToPixel(3));
                relPar.addRule(RelativeLayout.LEFT_OF, holder.loadingAndAlertImg.getId());
            }
            holder.time.setGravity(Gravity.LEFT);
            holder.smsStatus.setGravity(Gravity.LEFT);
        }
        else if (smsValues.getFrom().equals("me")) {
            // Outgoing rows are pinned right, with an 80dp left gap when no second SIM is ready
            // and 0 otherwise, plus a 15dp right gap.
            if (!sim2State) {
                relPar1.setMargins(dpToPixel(marginFromRightForMeNoImage), dpToPixel(0), dpToPixel(marginFromRightForMeImage), dpToPixel(3));
            }
            else {
                relPar1.setMargins(dpToPixel(0), dpToPixel(0), dpToPixel(marginFromRightForMeImage), dpToPixel(3));
            }
            holder.time.setGravity(Gravity.END);
            holder.smsStatus.setGravity(Gravity.END);
            relPar1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relPar2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // For either sender the bubble block sits below the status row.
        relPar1.addRule(RelativeLayout.BELOW, holder.smsStatusRel.getId());

        // The badge starts visible. It is hidden for received messages, and for SIM "1", when no
        // second SIM is ready. "2" and "magtifun" get their own icons, and any other value gets
        // the generic one.
        holder.simNum.setVisibility(View.VISIBLE);
        if (!sim2State &&  smsValues.getFrom().equals("received")) {
            holder.simNum.setVisibility(View.GONE);
        }
        final int simString;
        switch (smsValues.getSim()) {
            case "1":
                simString = R.drawable.sim1;
                if (!sim2State) {
                    holder.simNum.setVisibility(View.GONE);
                }
                break;
            case "2":
                simString = R.drawable.sim2;
                break;
            case "magtifun":
                simString = R.drawable.simm;
                break;
            default:
                simString = R.drawable.sim;
                break;
        }

        // The badge container sits at the bottom. Outgoing rows offset it with 80dp left and 15dp
        // top margins; received rows pin it right with an 80dp right margin.
        relParSim.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Outgoing bubbles go right of the badge container, and their contents align to the end.
        if (smsValues.getFrom().equals("me")) {
            relPar.addRule(RelativeLayout.RIGHT_OF, holder.loadingAndAlertImg.getId());
            relParSim.setMargins(dpToPixel(marginFromRightForMeNoImage), dpToPixel(marginFromRightForMeImage), dpToPixel(0), dpToPixel(0));
            holder.smsPartContacts.setGravity(Gravity.END);
        }
        else if (smsValues.getFrom().equals("received")) {
            relParSim.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relParSim.setMargins(dpToPixel(0), dpToPixel(0), dpToPixel(marginFromRightForReceivedNoImage), dpToPixel(0));
            holder.smsPartContacts.setGravity(Gravity.LEFT);
        }

        // The bitmap is decoded off the UI thread, and the drawable is set back on it through
        // runOnUiThread, unless the holder was bound to another SIM meanwhile.
        holder.simNum.setTag(simString);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap src = BitmapFactory.decodeResource(cont.getResources(), simString);
                final RoundedBitmapDrawable contVi = RoundedBitmapDrawableFactory.create(cont.getResources(), src);
                cont.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contVi.setColorFilter(Color.parseColor("#133659"), PorterDuff.Mode.SRC_IN);
                        if (holder.simNum.getTag().equals(simString)) holder.simNum.setImageDrawable(contVi);
                    }
                });
            }
        }).start();

        holder.loadingAndAlertImg.setLayoutParams(relParSim);

        // The picture is read through the content resolver off the UI thread. A failed read only
        // prints the stack trace and leaves whatever image the view already shows.
        if (contactImage != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap src = MediaStore.Images.Media.getBitmap(cont.getContentResolver(), Uri.parse(contactImage));
                        final RoundedBitmapDrawable contVi = RoundedBitmapDrawableFactory.create(cont.getResources(), src);
                        // A radius of half the larger side turns a square image into a circle; for
                        // example, 200x200 gives a radius of 100.
                        contVi.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
                        cont.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.contactPicture.setImageDrawable(contVi);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        else {
            // An empty name becomes "#" so substring(0, 1) has a character to take. The field
            // itself changes, so later binds and the bubble tint use "#" too.
            if (contactName.length() < 1) {
                contactName = "#";
            }

            // Letter avatar: the first character on a rounded square with 25dp corners, coloured
            // from the name by the same generator call that tints received bubbles.
            TextDrawable drawable = TextDrawable.builder()
                    .buildRoundRect(contactName.substring(0, 1), generator.getColor(contactName), dpToPixel(25));

            holder.contactPicture.setImageDrawable(drawable);
        }

        holder.smsStatus.setVisibility(View.GONE);
        // secondFrom is the opposite sender; any value other than "me" counts as received here.
        String mainFrom = smsValues.getFrom();
        String secondFrom;
        if (mainFrom.equals("me")) {
            secondFrom = "received";
        }
        else {
            secondFrom = "me";
        }

        // 0 to 3 picks the normal, top, both or bottom drawable from the four tables below.
        int backgroundType = indexBackgroundType(position, smsValues, mainFrom, secondFrom);
        final Drawable draw;

        // Each table maps a backgroundType to a drawable, kept apart for received and sent
        // messages and for the variant flagged by getMagti.
        SparseIntArray receivedSMS = new SparseIntArray();
        receivedSMS.put(0, R.drawable.round_received_normal);
        receivedSMS.put(1, R.drawable.round_received_top);
        receivedSMS.put(2, R.drawable.round_received_both);
        receivedSMS.put(3, R.drawable.round_received_bottom);

        SparseIntArray receivedSMSMagti = new SparseIntArray();
        receivedSMSMagti.put(0, R.drawable.round_received_magti_normal);
        receivedSMSMagti.put(1, R.drawable.round_received_magti_top);
        receivedSMSMagti.put(2, R.drawable.round_received_magti_both);
        receivedSMSMagti.put(3, R.drawable.round_received_magti_bottom);

        SparseIntArray sentSMS = new SparseIntArray();
        sentSMS.put(0, R.drawable.round_sms_normal);
        sentSMS.put(1, R.drawable.round_sms_top);
        sentSMS.put(2, R.drawable.round_sms_both);
        sentSMS.put(3, R.drawable.round_sms_bottom);

        SparseIntArray sentSMSMagti = new SparseIntArray();
        sentSMSMagti.put(0, R.drawable.round_sms_magti_normal);
        sentSMSMagti.put(1, R.drawable.round_sms_magti_top);
        sentSMSMagti.put(2, R.drawable.round_sms_magti_both);
        sentSMSMagti.put(3, R.drawable.round_sms_magti_bottom);

        // Only "received" uses the received shapes; any other sender gets the sent shapes.
        if (smsValues.getFrom().equals("received")) {
            if (!smsValues.getMagti()) {
                draw = cont.getResources().getDrawable(receivedSMS.get(backgroundType));
            }
            else {
                draw = cont.getResources().getDrawable(receivedSMSMagti.get(backgroundType));
            }
        }
        else {
            if (!smsValues.getMagti()) {
                draw = cont.getResources().getDrawable(sentSMS.get(backgroundType));
            }
            else {
                draw = cont.getResources().getDrawable(sentSMSMagti.get(backgroundType));
            }
        }

        // contactColors defaults to "true" and tints bubbles with the contact's generated colour.
        // Otherwise a fixed colour is used, a different one in dark mode.
        String sharedPreference = mFunc.returnSavedInfo(cont.getSharedPreferences("settingsInfo", Context.MODE_PRIVATE), "contactColors", "true");

        if (sharedPreference.equals("true")) {
            draw.setColorFilter(generator.getColor(contactName), PorterDuff.Mode.MULTIPLY);
        }
        else {
            if (darkMode.equals("true")) {
                draw.setColorFilter(Color.parseColor("#FF353535"), PorterDuff.Mode.MULTIPLY);
            }
            else {
                draw.setColorFilter(Color.parseColor("#FF919191"), PorterDuff.Mode.MULTIPLY);
            }
        }

        // White text fits the tinted received bubble; outgoing and favourite messages switch to
        // black below.
        holder.sms.setTextColor(Color.WHITE);
        holder.sms.setLinkTextColor(Color.WHITE);
        holder.contactPicture.setVisibility(View.VISIBLE);

        if (smsValues.getFrom().equals("received")) {
            relPar1.addRule(RelativeLayout.RIGHT_OF, holder.contactPicture.getId());
        }
        // For position > 0, a message that continues a run from the same sender with the same time
        // text hides its avatar and time. Its bottom margin drops from 3dp to 0 so the run stacks
        // tightly, and received rows get a 50dp left margin in the avatar's place.
        if (position - 1 != -1) {
            if (smsList.get(position - 1).getFrom().equals(smsValues.getFrom()) && smsList.get(position - 1).getStatus().equals(smsValues.getStatus())) {
                holder.contactPicture.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                if (smsValues.getFrom().equals("received")) {
                    if (!sim2State) {
                        relPar.setMargins(dpToPixel(marginFromLeftForReceived), dpToPixel(0), dpToPixel(marginFromRightForReceivedNoImage), dpToPixel(0));
                    }
                    else {
                        relPar.setMargins(dpToPixel(marginFromLeftForReceived), dpToPixel(0), dpToPixel(marginFromRightForReceivedImage), dpToPixel(0));
                    }
                }
                else {
                    if (!sim2State) {
                        relPar1.setMargins(dpToPixel(marginFromRightForMeNoImage), dpToPixel(0), dpToPixel(marginFromRightForMeImage), dpToPixel(0));
                    }
                    else {
                        // The left margin works out to 15 - 15 = 0dp.
                        relPar1.setMargins(dpToPixel(marginFromRightForMeImage - marginFromRightForMeImage), dpToPixel(0), dpToPixel(marginFromRightForMeImage), dpToPixel(0));
                    }
                }
            }
        }

        // These run after the contact tint, so outgoing bubbles always end up white. The favourite
        // tint, applied last, wins for either sender.
        if (smsValues.getFrom().equals("me")) {
            holder.contactPicture.setVisibility(View.GONE);
            holder.sms.setTextColor(Color.BLACK);
            holder.sms.setLinkTextColor(Color.parseColor("#c4224b"));
            draw.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
        }

        if (smsValues.getFavorites()) {
            holder.sms.setTextColor(Color.BLACK);
            draw.setColorFilter(Color.parseColor("#f5e95e"), PorterDuff.Mode.MULTIPLY);
        }

        // The margins and rules set above take effect only once these params are applied here.
        holder.relativeCont.setBackground(draw);
        holder.relativeCont.setLayoutParams(relPar);
        holder.smsPartContacts.setLayoutParams(relPar1);

        // The SIM badge gets a white filter in dark mode; null clears any filter left from an
        // earlier bind.
        if (darkMode.equals("true")) {
            holder.time.setTextColor(Color.WHITE);
            holder.simNum.setColorFilter(Color.WHITE);
        }
        else {
            holder.time.setTextColor(Color.BLACK);
            holder.simNum.setColorFilter(null);
        }
    }

    @Override
    public int getItemCount() {
        return smsList.size();
    }

    // Chooses the bubble shape from the neighbouring messages with the same sender and time
    private int indexBackgroundType(int position, SMSRecyclerView smsValues, String firstFrom, String secondFrom) {
        // A neighbour joins a run when it has the same getFrom and getStatus. Take three "me" rows
        // at positions 4, 5 and 6 of a 7-row list with the same time text and a received row at 3.
        // Position 4 has an unlike predecessor and a like successor, giving 1. Position 5 has like
        // rows on both sides, giving 2. Position 6 is last, so the size check fails and it gets 3.
        // A lone row stays 0.
        int backgroundType = 0;

        if (position - 1 != -1) {
            if (!smsList.get(position - 1).getFrom().equals(secondFrom) && smsList.get(position - 1).getStatus().equals(smsValues.getStatus())) {
                if (smsList.get(position - 1).getFrom().equals(firstFrom) && smsList.get(position - 1).getStatus().equals(smsValues.getStatus())) {
                    // size >= position + 2 means an element at position + 1 exists.
                    if (smsList.size() >= (position + 1) + 1) {
                        if (smsList.get(position + 1).getFrom().equals(firstFrom) && smsList.get(position + 1).getStatus().equals(smsValues.getStatus())) {
                            backgroundType = 2;
                        }
                        else if (smsList.get(position + 1).getFrom().equals(firstFrom) && !smsList.get(position + 1).getStatus().equals(smsValues.getStatus()) || smsList.get(position + 1).getFrom().equals(secondFrom)) {
                            // A run ends with 3 when the successor has a different time or comes
                            // from the other sender. A successor whose sender is neither value
                            // leaves 0.
                            backgroundType = 3;
                        }
                    }
                    else {
                        backgroundType = 3;
                    }
                }
            }
            else {
                // The predecessor comes from the other sender or has a different time, so this row
                // can only start a run.
                if (smsList.size() >= (position + 1) + 1) {
                    if (smsList.get(position + 1).getFrom().equals(firstFrom) && smsList.get(position + 1).getStatus().equals(smsValues.getStatus())) {
                        backgroundType = 1;
                    }
                }
            }
        }
        else {
            // The first row has no predecessor, so it too can only start a run.
            if (smsList.size() >= (position + 1) + 1) {
                if (smsList.get(position + 1).getFrom().equals(firstFrom) && smsList.get(position + 1).getStatus().equals(smsValues.getStatus())) {
                    backgroundType = 1;
                }
            }
        }

        return backgroundType;
    }

    /**
     * The click handlers read the current adapter position rather than the bound one, so they act
     * on the right item after insertions or removals.
     */
    public class SMSViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView sms, time, smsStatus;
        private ImageView alertICO, loadingICO, statusICO, contactPicture, simNum;
        private RelativeLayout relativeCont, smsPartContacts, loadingAndAlertImg, smsStatusRel;

        /**
         * Set by the snackbar's undo action so the dismiss callback skips the stored delete. It is
         * reset at the start and end of each removal.
         */
        private boolean snackClick = false;

        /**
         * Also recreates the adapter-level sharedFunctions, addFunc and mFunc helpers, and loads
         * both typefaces from assets for every row.
         */
        private SMSViewHolder(View view) {
            super(view);

            sms = view.findViewById(R.id.smsText);
            time = view.findViewById(R.id.smsTime);
            smsStatus = view.findViewById(R.id.smsStatus);
            sharedFunctions = new SharedFunctions(view.getContext());
            addFunc = new additionalFunctions();
            mFunc = new mainFunctions();
            alertICO = view.findViewById(R.id.alertICO);
            loadingICO = view.findViewById(R.id.loadingICO);
            statusICO = view.findViewById(R.id.statusICO);
            contactPicture = view.findViewById(R.id.contactPicture);
            simNum = view.findViewById(R.id.simType);
            relativeCont = view.findViewById(R.id.smsCont);
            smsPartContacts = view.findViewById(R.id.smsPartContacts);
            loadingAndAlertImg = view.findViewById(R.id.loadingAndAlertImg);
            smsStatusRel = view.findViewById(R.id.smsStatusRel);
            Typeface tf = Typeface.createFromAsset(view.getResources().getAssets(), "fonts/Roboto-Regular.ttf");
            Typeface tf1 = Typeface.createFromAsset(view.getResources().getAssets(), "fonts/alk-sanet.ttf");
            // A click on the alert icon retries the send. Long presses on the row or on the text
            // open the action dialog.
            view.findViewById(R.id.alertICO).setOnClickListener(this);
            view.findViewById(R.id.smsPart).setOnLongClickListener(this);
            view.findViewById(R.id.smsText).setOnLongClickListener(this);
            sms.setTypeface(tf);
            time.setTypeface(tf);
            smsStatus.setTypeface(tf1);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is no longer tied to an item, for example while being
            // removed; the click is then ignored.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                SMSRecyclerView SMSMas = smsList.get(pos);
                try {
                    // The shared sender's fields are overwritten for this message before sending.
                    // parseLong throws on a non-numeric index, which lands in the catch below.
                    smsSendFunction.realView = SMSMas;
                    smsSendFunction.realIndex = Long.parseLong(SMSMas.getIndex());
                    smsSendFunction.sharedFunctions = new SharedFunctions(v.getContext());
                    ArrayList<String> numbers = new ArrayList<>();

                    // "555||777" splits into two recipients; a number without "||" is the only
                    // recipient.
                    if (realNumber.contains("||")) {
                        String[] locNumbers = realNumber.split("\\|\\|");
                        Collections.addAll(numbers, locNumbers);
                    }
                    else {
                        numbers.add(realNumber);
                    }

                    // The resend keeps the message's channel: magtifun messages go through
                    // magtifun and others through the mobile network, on the SIM recorded for the
                    // message.
                    if (!SMSMas.getMagti()) {
                        smsSendFunction.sendType = "mobile";
                    }
                    else {
                        smsSendFunction.sendType = "magtifun";
                    }
                    smsSendFunction.simIndex = SMSMas.getSim();
                    // The resend runs only while at least one of the two send-type controls on the
                    // screen is not GONE.
                    if (cont.findViewById(R.id.smsTypeSMS).getVisibility() != View.GONE || cont.findViewById(R.id.smsTypeMAGTIFUN).getVisibility() != View.GONE) {
                        smsSendFunction.sendSMSFromMe(cont, SMSMas.getSms(), numbers);
                    }
                }
                catch (final Exception e) {
                    // Any failure is reported to the analytics tracker as a fatal exception
                    // carrying the message index; nothing is shown to the user.
                    AnalyticsApplication application = (AnalyticsApplication) cont.getApplication();
                    Tracker mTracker = application.getDefaultTracker();
                    mTracker.send(new HitBuilders.ExceptionBuilder().setDescription("Retry SMS Send==>>" + SMSMas.getIndex() + "<<==").setFatal(true).build());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true whatever the position, so the long press is always consumed.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                final View smsView = v;
                final AlertDialog.Builder alert = new AlertDialog.Builder(cont);
                LayoutInflater inflater = LayoutInflater.from(cont);
                View infoView = inflater.inflate(R.layout.sms_longclick_form, null);
                Vibrator vi = (Vibrator) inflater.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Pattern {0, 10}: no delay, then a 10 ms vibration; -1 means it does not repeat.
                long[] s = {0, 10};
                assert vi != null;
                vi.vibrate(s, -1);
                alert.setView(infoView);
                Typeface tf = Typeface.createFromAsset(cont.getAssets(), "fonts/alk-sanet.ttf");
                TextView smsInfo = infoView.findViewById(R.id.smsmoreInfo);

                final LinearLayout smsCopy = infoView.findViewById(R.id.smsCopy);
                final LinearLayout smsFav = infoView.findViewById(R.id.smsFav);
                final LinearLayout smsRemove = infoView.findViewById(R.id.smsRemove);

                ((TextView) smsCopy.findViewById(R.id.copyText)).setTypeface(tf);
                ((TextView) smsFav.findViewById(R.id.favText)).setTypeface(tf);

                // For a message already in favourites, the option's label and star change to show
                // it will be taken out.
                if (smsList.get(pos).getFavorites()) {
                    ((TextView) smsFav.findViewById(R.id.favText)).setText("გამორჩეულებიდან ამოღება");
                    Drawable draw = cont.getResources().getDrawable(R.drawable.ic_star_black_24dp);
                    draw.setColorFilter(Color.parseColor("#f5e95e"), PorterDuff.Mode.SRC_IN);
                    ((ImageView) smsFav.findViewById(R.id.favImage)).setImageDrawable(draw);
                }

                ((TextView) smsRemove.findViewById(R.id.deleteText)).setTypeface(tf);
                smsInfo.setTypeface(tf);

                // The dialog is shown before the option listeners are set; each option cancels it
                // after acting.
                final AlertDialog alert1 = alert.create();
                alert1.show();
                alert1.setCanceledOnTouchOutside(true);

                smsCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert1.cancel();
                        Toast.makeText(cont.getBaseContext(), "შეიქმნა შეტყობინების ასლი", Toast.LENGTH_SHORT).show();

                        ClipboardManager clipboard = (ClipboardManager) cont.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The text is read from the bubble that was long-pressed, not from
                        // smsList.
                        String smsCont = ((TextView) smsView.findViewById(R.id.smsText)).getText().toString();
                        ClipData clip = ClipData.newPlainText("SMS", smsCont);
                        assert clipboard != null;
                        clipboard.setPrimaryClip(clip);
                    }
                });

                smsFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again because the list may have changed since the
                        // dialog opened.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            SMSRecyclerView favSMS = smsList.get(pos);

                            // The flag is flipped in memory and stored, then notifyItemChanged
                            // rebinds the row so the favourite tint appears or disappears.
                            boolean newFavorite = !favSMS.getFavorites();
                            favSMS.setFavorites(newFavorite);

                            sharedFunctions.updateSMSOnFavorite(favSMS.getIndex(), newFavorite);

                            notifyItemChanged(pos);

                            alert1.cancel();
                        }
                    }
                });

                smsRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            SMSRecyclerView removedSMS = smsList.get(pos);

                            // removeSMS runs while the row is still in smsList; undo later puts
                            // the same object back at pos.
                            removeSMS(removedSMS, pos);

                            smsList.remove(pos);
                            // Rebinding every row also refreshes the bubble shapes and avatar
                            // grouping of the neighbours that depended on the removed message.
                            notifyDataSetChanged();

                            alert1.cancel();
                        }
                    }
                });
            }
            return true;
        }

        /**
         * The stored message is deleted only when the snackbar closes without its undo action.
         * Until then the row is only gone from smsList.
         */
        private void removeSMS(final SMSRecyclerView removedSMS, final Integer position) {
            // The snackbar is anchored to the focused view, so this branch needs one.
            if (cont.getCurrentFocus() != null) {
                // This static flag stays true while the snackbar is visible and is cleared in
                // onDismissed.
                mainFunctions.smsRemoveIsActive = true;
                snackClick = false;
                Snackbar snackbar = Snackbar
                        .make(cont.getCurrentFocus(), "შეტყობინება წაიშალა", Snackbar.LENGTH_LONG)
                        .setAction("გაუქმება", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackClick = true;
                                // The row goes back at its old index. Both neighbours are rebound
                                // because their bubble shapes and hidden avatars depend on it, and
                                // each is checked to exist first.
                                smsList.add(position, removedSMS);
                                notifyItemInserted(position);
                                if (position - 1 >= 0) {
                                    notifyItemChanged(position - 1);
                                }
                                if (position + 1 < smsList.size()) {
                                    notifyItemChanged(position + 1);
                                }
                            }
                        })
                        .setActionTextColor(Color.parseColor("#d21947"));

                snackbar.show();
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // After undo the delete is skipped. Any other dismissal, such as a
                        // timeout, a swipe or a newer snackbar, deletes the stored message.
                        if (!snackClick) {
                            sharedFunctions.deleteSMSFromBase(removedSMS.getIndex());
                        }
                        mainFunctions.smsRemoveIsActive = false;
                        snackClick = false;
                        super.onDismissed(snackbar, event);
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }
                });
            } else {
                // With no view for a snackbar there is no undo, so the delete is stored at once.
                sharedFunctions.deleteSMSFromBase(removedSMS.getIndex());
            }
        }
    }
}
