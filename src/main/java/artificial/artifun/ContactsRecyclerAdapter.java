/*
 * Binds contact rows into a RecyclerView and handles taps on them. onBindViewHolder sets the text,
 * the avatar and a base style, then calls changeShort, which restyles the same row view from the
 * item's checked flag, state, unread count and the saved dark-mode setting. shortAddFunc switches
 * between two modes. At zero, a tap passes the contact to smsPart through static mainFunctions
 * fields. A long press starts selection, and further taps then toggle rows and rewrite header
 * views found on the ArtiFun activity. mainFunctions.userNameCont carries the header text across a
 * selection.
 */
package artificial.artifun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.io.IOException;
import java.util.ArrayList;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.ContViewHolder> {
    /**
     * Indexed by adapter position in both binding and the click handlers. Any change to it must be
     * followed by a notify call so positions stay in step.
     */
    public ArrayList<ContactsRecyclerView> contactList;
    private ArtiFun cont;
    /**
     * Count of rows toggled to checked through clicks. Zero means normal mode, where a tap opens
     * the conversation; above zero means selection mode. DataClearPart sets it back to 0.
     */
    public int shortAddFunc = 0;
    private mainFunctions mFunc;

    /**
     * The list is stored by reference, not copied. The activity supplies resources, the content
     * resolver, startActivity and the header views the click handlers change.
     */
    public ContactsRecyclerAdapter (ArtiFun con, ArrayList<ContactsRecyclerView> list) {
        this.cont = con;
        this.contactList = list;
        mFunc = new mainFunctions();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 25 dp at density
     * 2.0 gives 50.5, which becomes 50.
     */
    private int dpToPixel(int dp) {
        Resources r = cont.getResources();
        float px = dp * r.getDisplayMetrics().density + 0.5f;
        return (int) px;
    }

    /**
     * Inverse of dpToPixel with truncation: 51 px at density 2.0 gives (51 - 0.5) / 2 = 25.25,
     * which becomes 25.
     */
    private int PixelToDp(int pixel) {
        Resources r = cont.getResources();
        float px = (pixel - 0.5f) / r.getDisplayMetrics().density;
        return (int) px;
    }

    /**
     * Runs after onBindViewHolder's base styling on the same views, so whatever it sets wins. It
     * reads the dark-mode preference again on every bind.
     */
    private void changeShort(ContactsRecyclerView Contacts, View v) {
        SharedPreferences sharedPref = v.getContext().getSharedPreferences("settingsInfo", Context.MODE_PRIVATE);
        // The setting is stored as the string "true" or "false". It defaults to "false" when
        // absent.
        String darkMode = mFunc.returnSavedInfo(sharedPref, "darkMode", "false");

        ImageView img = v.findViewById(R.id.contactImage);
        TextView name = v.findViewById(R.id.name);
        TextView lastSMS = v.findViewById(R.id.number);
        TextView contTime = v.findViewById(R.id.contactTime);
        TextView unReadNum = v.findViewById(R.id.smsNum);

        // Base text colours. The checked branch and the state "0" branch below may overwrite them.
        if (darkMode.equals("true")) {
            name.setTextColor(Color.parseColor("#858585"));
            contTime.setTextColor(Color.parseColor("#858585"));
            lastSMS.setTextColor(Color.parseColor("#858585"));
        } else {
            name.setTextColor(Color.parseColor("#000000"));
            contTime.setTextColor(Color.parseColor("#000000"));
            lastSMS.setTextColor(Color.parseColor("#000000"));
        }

        RelativeLayout shortBack = v.findViewById(R.id.contactRel);
        RelativeLayout bottomLine = v.findViewById(R.id.contactsDownLine);
        // The unread count is a string that must parse as an integer. For example, "7" shows 7 and
        // "150" shows "99+". Null, "0" or a negative value clears both the text and the badge
        // background.
        if (Contacts.getUnreadNum() != null && Integer.valueOf(Contacts.getUnreadNum()) > 0) {
            int unReadNumInt = Integer.valueOf(Contacts.getUnreadNum());
            if (unReadNumInt < 100)
                unReadNum.setText(String.valueOf(unReadNumInt));
            else
                unReadNum.setText("99+");

            GradientDrawable back = (GradientDrawable) cont.getResources().getDrawable(R.drawable.unreadsms);
            if (darkMode.equals("true")) {
                // Only in dark mode is the badge drawable darkened with a colour filter; otherwise
                // it keeps its resource colours.
                back.setColorFilter(Color.parseColor("#FF1C2752"), PorterDuff.Mode.DARKEN);
            }
            unReadNum.setBackground(back);
        } else {
            unReadNum.setText("");
            unReadNum.setBackground(null);
        }

        // A checked row shows black text whatever the dark mode, a pink-tinted check icon in place
        // of the avatar and a light background.
        if (Contacts.getChecked()) {
            name.setTextColor(Color.parseColor("#000000"));
            lastSMS.setTextColor(Color.parseColor("#000000"));
            contTime.setTextColor(Color.parseColor("#000000"));

            Bitmap src = BitmapFactory.decodeResource(cont.getResources(), R.drawable.checked);
            RoundedBitmapDrawable contVi = RoundedBitmapDrawableFactory.create(cont.getResources(), src);
            // Half the larger side as corner radius rounds a square bitmap into a circle. For
            // example, a 96x96 image gets a radius of 48.
            contVi.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
            contVi.setColorFilter(Color.parseColor("#FF4081"), PorterDuff.Mode.SRC_IN);
            img.setImageDrawable(contVi);
            GradientDrawable back = (GradientDrawable) cont.getResources().getDrawable(R.drawable.shortcutcheck);
            back.setColor(Color.parseColor("#f1f1f1"));
            shortBack.setBackground(back);
            if (Contacts.getState() != null && Contacts.getState().equals("0")) {
                // State "0" rows hide the divider, and it is transparent whenever it is shown.
                bottomLine.setVisibility(View.GONE);
            } else
                bottomLine.setVisibility(View.VISIBLE);

            bottomLine.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // A null image gets a letter avatar. "noImage" gets no image at all. Any other value
            // is read as a content Uri, and if that read fails no image is shown.
            if (Contacts.getImg() != null) {
                if (!Contacts.getImg().equals("noImage")) {
                    try {
                        Bitmap src = MediaStore.Images.Media.getBitmap(cont.getContentResolver(), Uri.parse(Contacts.getImg()));
                        RoundedBitmapDrawable contVi = RoundedBitmapDrawableFactory.create(cont.getResources(), src);
                        contVi.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
                        img.setImageDrawable(contVi);
                    } catch (IOException e) {
                        img.setImageDrawable(null);
                        e.printStackTrace();
                    }
                } else {
                    img.setImageDrawable(null);
                }
            } else {
                ColorGenerator generator = ColorGenerator.MATERIAL;

                // contacts without a name get "#" as their letter
                String contName = Contacts.getName().isEmpty() ? "#" : Contacts.getName().substring(0, 1);
                // A name that starts with "+" also gets "#" as its letter.
                if (contName.equals("+"))
                    contName = "#";

                // The whole name is the key for the colour, so the same name always gets the same
                // tile colour. The corner radius is 25 dp converted to pixels.
                TextDrawable drawable = TextDrawable.builder().buildRoundRect(contName, generator.getColor(Contacts.getName()), dpToPixel(25));
                img.setImageDrawable(drawable);
            }

            if (Contacts.getState() != null && Contacts.getState().equals("0")) {
                name.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                contTime.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                lastSMS.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

                // This grey is replaced just below by white in dark mode or black otherwise.
                lastSMS.setTextColor(Color.GRAY);

                GradientDrawable back = (GradientDrawable) cont.getResources().getDrawable(R.drawable.shortcutstyle);
                if (darkMode.equals("true")) {
                    back.setColor(Color.parseColor("#FF313131"));
                    lastSMS.setTextColor(Color.WHITE);
                } else {
                    back.setColor(Color.parseColor("#f1f1f1"));
                    lastSMS.setTextColor(Color.BLACK);
                }
                // State "0" rows always hide the divider.
                bottomLine.setVisibility(View.GONE);
                bottomLine.setBackgroundColor(Color.TRANSPARENT);


                shortBack.setBackground(back);
                shortBack.setBackground(null);
            } else {
                bottomLine.setVisibility(View.VISIBLE);

                // The divider ends up hidden on this path as well. The grey set next only shows if
                // its visibility is changed elsewhere.
                bottomLine.setVisibility(View.GONE);

                bottomLine.setBackgroundColor(Color.parseColor("#d6d6d6"));

                shortBack.setBackground(null);
                // Setting only ANTI_ALIAS_FLAG also drops the fake-bold flag, so a recycled view
                // that showed a state "0" row loses its bold text here.
                name.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                contTime.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                lastSMS.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

                lastSMS.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Caches the row's child views, applies two asset fonts, and registers itself as both click
     * and long-click listener on the whole row.
     */
    public class ContViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView image;
        public TextView name;
        public TextView number;
        public TextView realNumber;
        public TextView time;
        public TextView additionalText;
        public RelativeLayout contactsDownLine;

        public RelativeLayout relativeCont;

        public ContViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.contactImage);
            name = view.findViewById(R.id.name);
            number = view.findViewById(R.id.number);
            realNumber = view.findViewById(R.id.phoneNumber);
            time = view.findViewById(R.id.contactTime);
            additionalText = view.findViewById(R.id.additionalText);

            contactsDownLine = view.findViewById(R.id.contactsDownLine);
            relativeCont = view.findViewById(R.id.contactRel);

            // Both typefaces are loaded from assets again for every holder created.
            Typeface alkFace = Typeface.createFromAsset(view.getResources().getAssets(), "fonts/alk-sanet.ttf");
            Typeface robotoFace = Typeface.createFromAsset(view.getResources().getAssets(), "fonts/Roboto-Regular.ttf");

            time.setTypeface(alkFace);
            name.setTypeface(robotoFace);
            number.setTypeface(robotoFace);
            additionalText.setTypeface(alkFace);
            // Draws a white glow of radius 2 with no offset behind the additional text.
            additionalText.setShadowLayer(2, 0, 0, Color.WHITE);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the item is removed or awaiting layout. Such clicks
            // are ignored so contactList is never indexed with -1.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                ContactsRecyclerView Contacts = contactList.get(pos);
                // The contact is handed over through static fields rather than intent extras, so
                // Name and Number must be set before smsPart reads them.
                if (shortAddFunc == 0) {
                    mainFunctions.Name = Contacts.getName();
                    mainFunctions.Number = Contacts.getNumber1();

                    Intent intent = new Intent(cont, smsPart.class);
                    cont.startActivity(intent);
                    mainFunctions.shortcutRef = true;
                } else if (shortAddFunc > 0) {
                    if (Contacts.getChecked()) {
                        Contacts.setChecked(false);
                        shortAddFunc--;
                    } else {
                        Contacts.setChecked(true);
                        shortAddFunc++;
                    }

                    notifyItemChanged(pos);

                    FloatingActionButton plusButton = cont.findViewById(R.id.plusButton);
                    // The header shows the current count followed by fixed text. The plus button
                    // stays visible while anything is selected.
                    if (shortAddFunc > 0) {
                        TextView userName = cont.findViewById(R.id.userName);
                        userName.setText(shortAddFunc + " კონტაქტი მოინიშნა");
                        TextView userSMS = cont.findViewById(R.id.userSMS);
                        userSMS.setVisibility(View.GONE);

                        plusButton.setVisibility(View.VISIBLE);
                    } else {
                        ImageView backButton = cont.findViewById(R.id.backButton);
                        backButton.setVisibility(View.GONE);

                        TextView userName = cont.findViewById(R.id.userName);
                        TextView userSMS = cont.findViewById(R.id.userSMS);
                        userName.setText(mainFunctions.userNameCont);

                        userName.setBackground(ContextCompat.getDrawable(cont, R.drawable.login));

                        if (!userName.getText().equals("ავტორიზაცია"))
                            userSMS.setVisibility(View.VISIBLE);

                        plusButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Acts only in normal mode, when the count is zero. It always returns true, so the long
         * press is consumed and no click fires after it.
         */
        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && shortAddFunc == 0) {
                ContactsRecyclerView Contacts = contactList.get(pos);
                if (Contacts.getChecked()) {
                    Contacts.setChecked(false);
                    shortAddFunc--;
                } else {
                    Contacts.setChecked(true);
                    shortAddFunc++;
                }

                notifyItemChanged(pos);

                FloatingActionButton plusButton = cont.findViewById(R.id.plusButton);
                plusButton.setVisibility(View.VISIBLE);

                TextView userName = cont.findViewById(R.id.userName);
                // Saves the current header text before it is overwritten. The tap handler restores
                // it when the count drops back to zero.
                mainFunctions.userNameCont = userName.getText().toString();
                userName.setText(shortAddFunc + " კონტაქტი მოინიშნა");

                ImageView backButton = cont.findViewById(R.id.backButton);
                backButton.setVisibility(View.VISIBLE);

                userName.setBackground(null);

                TextView userSMS = cont.findViewById(R.id.userSMS);
                userSMS.setVisibility(View.GONE);
            }

            return true;
        }
    }


    @NonNull
    @Override
    public ContViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = R.layout.contacts_recycler_view;

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ContViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ContViewHolder holder, int position) {
        ContactsRecyclerView Contacts = contactList.get(position);

        if (Contacts.getFilter() || !Contacts.getInGroupLine()) {
        }

        String imageUrl = Contacts.getImg();
        // The additional text is shown only on the first member of a group.
        if (Contacts.getFirstGroupMember())
            holder.additionalText.setVisibility(View.VISIBLE);
        else
            holder.additionalText.setVisibility(View.GONE);

        // Any non-null value, including "noImage", is parsed as a Uri here. On an IOException the
        // recycled view keeps its old image until changeShort sets one.
        if (imageUrl != null) {
            try {
                Bitmap src = MediaStore.Images.Media.getBitmap(cont.getContentResolver(), Uri.parse(imageUrl));
                RoundedBitmapDrawable contVi = RoundedBitmapDrawableFactory.create(cont.getResources(), src);
                contVi.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
                holder.image.setImageDrawable(contVi);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ColorGenerator generator = ColorGenerator.MATERIAL;

            String name = Contacts.getName();
            // An empty name becomes "#", which is also the colour key. So every nameless contact
            // gets the same tile colour.
            if (name.equals("")) {
                name = "#";
            }

            TextDrawable drawable = TextDrawable.builder().buildRoundRect(name.substring(0, 1), generator.getColor(name), dpToPixel(25));
            holder.image.setImageDrawable(drawable);
        }

        // Base style for state "0" rows is bold text and a light background. changeShort runs next
        // and may replace both.
        if (Contacts.getState() != null && Contacts.getState().equals("0")) {
            holder.name.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            holder.number.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            holder.time.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);

            holder.number.setTextColor(Color.parseColor("#000000"));

            GradientDrawable back = (GradientDrawable) cont.getResources().getDrawable(R.drawable.shortcutstyle);
            back.setColor(Color.parseColor("#f1f1f1"));
            holder.relativeCont.setBackground(back);
        } else {
            holder.relativeCont.setBackground(null);
            holder.name.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
            holder.time.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
            holder.number.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

            holder.number.setTextColor(Color.GRAY);
        }

        String contName = Contacts.getName();

        holder.name.setText(contName);
        holder.time.setText(Contacts.getTime());
        // The "number" view gets getNumber, which changeShort treats as the last message. number1
        // goes to the phoneNumber view and is what a tap passes on as the number.
        holder.number.setText(Contacts.getNumber());
        holder.realNumber.setText(Contacts.getNumber1());

        // Must remain the last step, since it overrides the image, paint flags, colours and
        // background set above.
        changeShort(Contacts, holder.itemView);
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

}
