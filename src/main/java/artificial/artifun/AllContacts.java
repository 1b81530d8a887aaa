/*
 * Lists the phone's contacts and narrows them as the filter text changes, either opening one
 * contact's conversation on a tap or, in group mode, gathering picked rows into a second list
 * shown by its own adapter. Contacts are read on a background thread into contacts, and
 * filterContacts then rebuilds shownContacts from it on the UI thread, once after loading and
 * again after each edit of the filter. A chosen conversation is handed over through the static
 * mainFunctions.Name and mainFunctions.Number, set just before smsPart is started.
 */
package artificial.artifun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Every phone contact, narrowed by the filter field. A tap opens the contact's conversation; in
 * group mode taps pick up to 5 members, who open as one conversation.
 */
public class AllContacts extends AppCompatActivity {
    /**
     * Every loaded contact, filled once by the loader thread in onCreate; filterContacts reads it
     * but never changes it.
     */
    private ArrayList<AllContactsRecyclerView> contacts = new ArrayList<>();
    /**
     * The rows the main list shows, rebuilt from contacts on every filterContacts call.
     */
    private ArrayList<AllContactsRecyclerView> shownContacts = new ArrayList<>();
    /**
     * Members picked in group mode, shown by groupAdapt; groupChat empties it when group mode is
     * turned off.
     */
    private ArrayList<AllContactsRecyclerView> groupContacts = new ArrayList<>();
    private AllContactsRecyclerAdapter contAdapt;
    private AllContactsRecyclerAdapter groupAdapt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contacts);

        contAdapt = new AllContactsRecyclerAdapter(this, shownContacts);
        groupAdapt = new AllContactsRecyclerAdapter(this, groupContacts);
        // Marks the second adapter as the one bound to the group panel rather than the main list.
        groupAdapt.groupChatPart = true;
        setList(findViewById(R.id.allContactsList), contAdapt);
        setList(findViewById(R.id.groupChatRecycler), groupAdapt);

        // Kept in a static field because filterContacts reads the typed text through it.
        mainFunctions.allContactsFilter = findViewById(R.id.allContactsFilter);
        mainFunctions.allContactsFilter.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                filterContacts();
            }
        });

        // ContactsLoad's get() blocks until loading ends, so the wait runs on its own thread and
        // not on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Each inner list holds name, number, image and type at indexes 0 to 3, the
                    // order the row constructor takes.
                    ArrayList<ArrayList<String>> phoneContacts = new ContactsLoad(AllContacts.this).execute().get();
                    for (ArrayList<String> contact : phoneContacts)
                        contacts.add(new AllContactsRecyclerView(contact.get(0), contact.get(1), contact.get(2), contact.get(3)));
                } catch (InterruptedException | ExecutionException e) {
                    // On failure contacts keeps whatever was added so far, and the filtering below
                    // still runs.
                    e.printStackTrace();
                }
                // Adapters must be notified on the UI thread, so the first filtering is posted
                // there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        filterContacts();
                    }
                });
            }
        }).start();
    }

    private void setList(RecyclerView list, AllContactsRecyclerAdapter adapter) {
        // Without a layout manager the RecyclerView lays out no rows.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);
    }

    /**
     * Keeps the contacts whose name or number holds the typed text. A typed number that is no
     * contact's comes first, as a generated row.
     */
    private void filterContacts() {
        String filter = mainFunctions.allContactsFilter.getText().toString().trim();
        // Spaces and dashes are stripped so typed and stored numbers compare digit for digit: "599
        // 88-77 66" becomes "599887766", which equals a contact stored as "599 88 77 66".
        String filterNumber = filter.replace(" ", "").replace("-", "");
        shownContacts.clear();
        boolean numberKnown = false;
        for (AllContactsRecyclerView contact : contacts) {
            String number = contact.getNumber().replace(" ", "").replace("-", "");
            // numberKnown needs an exact match of the stripped numbers; a contact whose number
            // only contains the typed digits still leaves room for a generated row.
            if (number.equals(filterNumber)) numberKnown = true;
            // An empty filter matches every name, since any string contains ""; the number test is
            // skipped then because every number would contain "" too.
            if (contact.getName().toLowerCase().contains(filter.toLowerCase()) || (!filterNumber.equals("") && number.contains(filterNumber)))
                shownContacts.add(contact);
        }
        // Only digits and + make a generated row, and an empty filter fails the one-or-more
        // pattern. Example: "577" equals no stored number, so a row named "577" goes first, ahead
        // of the contact whose "+995577-11-22-33" strips to a number containing 577.
        if (filterNumber.matches("[0-9+]+") && !numberKnown) {
            AllContactsRecyclerView generated = new AllContactsRecyclerView(filterNumber, filterNumber, null, "");
            generated.generatedNumber = true;
            // The generated row is a new object on each call, so its picked state is restored from
            // any group member with the same number.
            for (AllContactsRecyclerView member : groupContacts)
                if (member.getNumber().equals(filterNumber)) generated.setInGroup(true);
            shownContacts.add(0, generated);
        }
        contAdapt.notifyDataSetChanged();
    }

    public void groupChat(View view) {
        // Both adapters read the same mode so taps in either list act on the group.
        boolean group = !contAdapt.groupChatFunction;
        contAdapt.groupChatFunction = group;
        groupAdapt.groupChatFunction = group;
        findViewById(R.id.groupChatPanel).setVisibility(group ? View.VISIBLE : View.GONE);
        if (!group) {
            // Flags are cleared on the member objects and on the shown rows, which may include a
            // generated row, before the members are dropped, so no row still shows as picked.
            for (AllContactsRecyclerView member : groupContacts) member.setInGroup(false);
            for (AllContactsRecyclerView contact : shownContacts) contact.setInGroup(false);
            groupContacts.clear();
            groupAdapt.notifyDataSetChanged();
            contAdapt.notifyDataSetChanged();
        }
    }

    /**
     * Opens the picked members as one conversation, names and numbers joined by "||".
     */
    public void openGroupChat(View view) {
        if (groupContacts.size() == 0) return;
        StringBuilder names = new StringBuilder();
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < groupContacts.size(); i++) {
            if (i > 0) {
                names.append("||");
                numbers.append("||");
            }
            names.append(groupContacts.get(i).getName());
            // Spaces are stripped but dashes kept: "599 88 77 66" becomes "599887766" while
            // "+995577-11-22-33" stays as it is.
            numbers.append(groupContacts.get(i).getNumber().replace(" ", ""));
        }
        // Set before the start because the conversation screen takes its name and number from
        // these static fields.
        mainFunctions.Name = names.toString();
        mainFunctions.Number = numbers.toString();
        startActivity(new Intent(this, smsPart.class));
    }
}
