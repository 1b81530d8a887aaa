/*
 * Binds contact entries to rows of a RecyclerView on the AllContacts screen and handles taps on
 * those rows. In normal mode a tap stores the contact's name and its space-free number in static
 * fields of mainFunctions, then opens smsPart. When groupChatFunction is set, a tap instead flips
 * the entry's in-group flag and adds or removes it in the list of the adapter attached to
 * groupChatRecycler. It also redraws the matching row of the allContactsList adapter. The group
 * list receives the very objects held here, so a flag change shows in both lists. Each row is
 * inflated from a light or dark layout, chosen by the darkMode preference.
 */
package artificial.artifun;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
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

public class AllContactsRecyclerAdapter  extends RecyclerView.Adapter<AllContactsRecyclerAdapter.ContViewHolder> {

    /**
     * Holds one row's views in the Roboto font and listens for both taps and long presses on the
     * whole row.
     */
    public class ContViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public ImageView image;
        public TextView name, number, type;
        public RelativeLayout relativeCont;
        public ContViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.contactImage);
            name = view.findViewById(R.id.name);
            number = view.findViewById(R.id.number);
            type = view.findViewById(R.id.contactType);
            relativeCont = view.findViewById(R.id.contactRel);
            // The font is loaded from assets again for every holder that is created.
            Typeface tf1 = Typeface.createFromAsset(view.getResources().getAssets(), "fonts/Roboto-Regular.ttf");
            type.setTypeface(tf1);
            name.setTypeface(tf1);
            number.setTypeface(tf1);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row that was just removed, or is waiting for layout, reports NO_POSITION and is
            // ignored.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                if(!groupChatFunction) {
                    AllContactsRecyclerView Contacts = contactList.get(pos);
                    mainFunctions.Name = Contacts.getName();
                    // Spaces are stripped, so "599 12 34 56" is stored as "599123456".
                    mainFunctions.Number = Contacts.getNumber().replace(" ", "");

                    Intent intent = new Intent(cont, smsPart.class);
                    cont.startActivity(intent);
                }else{
                    // Both casts require the group and full lists to hold this adapter type.
                    RecyclerView groupList = cont.findViewById(R.id.groupChatRecycler);
                    // Both adapters are looked up on every tap, so either list can be the one that
                    // was tapped.
                    AllContactsRecyclerAdapter groupAdapt = (AllContactsRecyclerAdapter) groupList.getAdapter();

                    RecyclerView allContactsList = cont.findViewById(R.id.allContactsList);
                    AllContactsRecyclerAdapter allContactsAdapt = (AllContactsRecyclerAdapter) allContactsList.getAdapter();
                    // The flag is flipped first, and the branches below read the new value: false
                    // here means the tap deselected the contact.
                    contactList.get(pos).setInGroup(!contactList.get(pos).getInGroup());

                    // When this adapter shows the group list, the full list's row for the same
                    // object is redrawn so its check mark updates; indexOf gives -1 when that row
                    // is absent.
                    if(groupChatPart){
                        int index = allContactsAdapt.contactList.indexOf(contactList.get(pos));
                        if(index > -1)
                            allContactsAdapt.notifyItemChanged(index);
                    }
                    if (!contactList.get(pos).getInGroup()) {
                        //deleting contacts
                        boolean cloneDeleted = false;
                        // A contact with generatedNumber whose number matches the first row of the
                        // full list unchecks that row. It then removes the first group entry with
                        // an equal number, compared by number and not by object.
                        if(contactList.get(pos).generatedNumber && allContactsAdapt.contactList.size() > 0 && allContactsAdapt.contactList.get(0).getNumber().equals(contactList.get(pos).getNumber())){
                            allContactsAdapt.contactList.get(0).setInGroup(false);
                            allContactsAdapt.notifyItemChanged(0);
                            for (int i = 0; i < groupAdapt.contactList.size(); i++) {
                                if (contactList.get(pos).getNumber().equals(groupAdapt.contactList.get(i).getNumber())) {
                                    groupAdapt.contactList.remove(i);
                                    cloneDeleted = true;
                                    break;
                                }
                            }
                        }
                        // cloneDeleted stops a second removal after the number match above.
                        if(!cloneDeleted)
                            groupAdapt.contactList.remove(contactList.get(pos));
                    } else {
                        // The group holds at most five entries: at five the flip is undone, an
                        // alert dialog is shown and nothing is added.
                        if(groupAdapt.contactList.size() == 5){
                            contactList.get(pos).setInGroup(!contactList.get(pos).getInGroup());
                            new AlertDialog.Builder(cont)
                                    .setTitle("ARTIFUN")
                                    .setMessage("მაქსიმუმ 5 კონტაქტი")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        // An empty listener, so the button only dismisses the
                                        // dialog.
                                        public void onClick(DialogInterface dialog, int which) {}
                                    })
                                    .show();
                        }else
                            groupAdapt.contactList.add(contactList.get(pos));
                    }
                    // Removal can happen at any index, so the whole group list is refreshed, and
                    // this row is redrawn for its new icon.
                    groupAdapt.notifyDataSetChanged();
                    notifyItemChanged(pos);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true marks the long press as handled, so no click follows it.
            return true;
        }

    }



    /**
     * The AllContacts activity, used to find both lists and to start activities.
     */
    private AllContacts cont;
    /**
     * Public because other adapters read and change it directly during group toggles.
     */
    public ArrayList<AllContactsRecyclerView> contactList;
    /**
     * Selects the tap mode: open a conversation, or toggle group membership.
     */
    public boolean groupChatFunction = false;
    /**
     * Set on the adapter that shows the group list, so its taps also refresh the full list.
     */
    public boolean groupChatPart = false;
    private mainFunctions mFunc;
    public AllContactsRecyclerAdapter(AllContacts cont, ArrayList<AllContactsRecyclerView> contactList) {
        this.cont = cont;
        this.contactList = contactList;
        this.mFunc = new mainFunctions();
    }
    /**
     * Rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5 + 0.5 = 38.
     */
    private int dpToPixel(int dp) {
        float scale = cont.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Subtracts 0.5, divides by density and truncates: 50 px at density 2.0 gives 24.75, which
     * becomes 24.
     */
    private int PixelToDp(int pixel) {
        float dps = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            float scale = cont.getResources().getDisplayMetrics().density;
            dps = (int) ((pixel - 0.5f) / scale);
        } else {
            float scale = cont.getResources().getDisplayMetrics().density;
            dps = (int) ((pixel - 0.5f) / scale);
        }

        return (int) dps;
    }
    @Override
    public ContViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SharedPreferences sharedPref = cont.getSharedPreferences("settingsInfo", Context.MODE_PRIVATE);
        // A missing darkMode preference counts as light, as on the main screen.
        String darkMode = mFunc.returnSavedInfo(sharedPref, "darkMode", "false");
        int layout = R.layout.all_contacts_recycler_view;
        if(darkMode.equals("true"))
            layout = R.layout.all_contacts_recycler_view_dark;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        return new ContViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AllContactsRecyclerAdapter.ContViewHolder holder, int position) {
        AllContactsRecyclerView Contacts = contactList.get(position);
        String imageUrl = Contacts.getImg();
        String contName = Contacts.getName();
        Bitmap src = null;
        // Three icon cases: a tinted check mark for in-group entries, a letter tile when there is
        // no image, otherwise the contact photo.
        if (imageUrl == null || Contacts.getInGroup()) {
            if(Contacts.getInGroup()) {
                src = BitmapFactory.decodeResource(cont.getResources(), R.drawable.checked);
                RoundedBitmapDrawable contVi = RoundedBitmapDrawableFactory.create(cont.getResources(), src);
                // A radius of half the larger side rounds a square bitmap into a circle, and
                // SRC_IN tints only its opaque pixels.
                contVi.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
                contVi.setColorFilter(Color.parseColor("#EA1B4F"), PorterDuff.Mode.SRC_IN);
                holder.image.setImageDrawable(contVi);
            }else{
                ColorGenerator generator = ColorGenerator.MATERIAL;
                // The tile shows the name's first character, and its color is generated from the
                // name, so equal names get equal colors; the corner radius is 25 dp.
                TextDrawable drawable = TextDrawable.builder().buildRoundRect(contName.substring(0, 1), generator.getColor(contName), dpToPixel(25));
                holder.image.setImageDrawable(drawable);
            }

        }else if (imageUrl != null) {
            try {
                // Loads the full bitmap from the photo's content URI; on IOException the image is
                // cleared and the row still binds its text.
                src = MediaStore.Images.Media.getBitmap(cont.getContentResolver(), Uri.parse(imageUrl));
                RoundedBitmapDrawable contVi = RoundedBitmapDrawableFactory.create(cont.getResources(), src);
                contVi.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
                holder.image.setImageDrawable(contVi);
            }catch (IOException e) {
                holder.image.setImageDrawable(null);
                e.printStackTrace();
            }
        }
        // Recycled rows may carry earlier styling, so the background, paint flags (only
        // anti-aliasing kept) and gray number color are reset on every bind.
        holder.relativeCont.setBackground(null);
        holder.name.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        holder.type.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        holder.number.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        holder.number.setTextColor(Color.GRAY);
        holder.name.setText(contName);
        holder.type.setText(Contacts.getType());
        holder.number.setText(Contacts.getNumber());
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

}
