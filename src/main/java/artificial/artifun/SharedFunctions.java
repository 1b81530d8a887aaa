/*
 * Stores text messages and per-number conversation shortcuts in a shared SQLite database, and
 * turns them into the paged conversation list on the main screen. The database handle is static,
 * so one instance opened through startSQLBase or the Context constructor serves every other
 * instance. The list path runs showShortCuts, then shortcutsFromBase for raw rows,
 * sortShortcutList and clearDoubleNumber to shape and deduplicate them, and showContacts to build
 * adapter items. Paging and busy state live in static fields of mainFunctions:
 * numberOfContactsInAddStart and numberOfSMSInAddStart hold the smallest _id read so far, with -2
 * meaning start from the newest row.
 */
package artificial.artifun;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SharedFunctions {
    /**
     * Static, so it is opened once and shared by every instance; all the query methods below need
     * it opened before they run.
     */
    private static SQLiteDatabase SQLBase;
    private static SQLLite sqlLite;
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback;
    /**
     * Backing list handed to the adapter in the ArtiFun constructor; showContacts fills it and
     * checkAuthorizationShow reads its size.
     */
    ArrayList<ContactsRecyclerView> contactsR = new ArrayList<>();
    /**
     * Screen used for views and string resources; only the ArtiFun constructor sets it, so the UI
     * methods and lastSMSFrom need an instance built that way.
     */
    private ArtiFun arti;

    /**
     * Always builds a new helper and handle, replacing any shared ones. The ArtiFun constructor
     * does not open the database, so this call or the Context constructor must come before any
     * query.
     */
    public void startSQLBase(ArtiFun context){
        sqlLite = new SQLLite(context);
        SQLBase = sqlLite.getWritableDatabase();
    }

    /**
     * Binds the static contacts RecyclerView in mainFunctions to a new adapter over contactsR with
     * a vertical linear layout; showContacts and the scroll listener rely on these statics being
     * set here.
     */
    public SharedFunctions(ArtiFun context) {
        arti = context;
        mainFunctions.contactsList = context.findViewById(R.id.contacts);
        contactsR = new ArrayList<>();
        mainFunctions.ContAdapt = new ContactsRecyclerAdapter(arti, contactsR);
        mainFunctions.shortManager = new LinearLayoutManager(arti);
        mainFunctions.shortManager.setOrientation(RecyclerView.VERTICAL);
        mainFunctions.contactsList.setLayoutManager(mainFunctions.shortManager);
        mainFunctions.contactsList.setItemAnimator(new DefaultItemAnimator());
        mainFunctions.contactsList.setAdapter(mainFunctions.ContAdapt);
    }

    /**
     * Opens the shared database only when no helper exists yet, so repeated construction reuses
     * one handle; arti stays null, so UI methods cannot be used through an instance built this
     * way.
     */
    public SharedFunctions(Context context) {
        if (sqlLite == null) {
            sqlLite = new SQLLite(context);
            SQLBase = sqlLite.getWritableDatabase();
        }
    }

    private void updateShortcutsNewSMS() {
        SQLBase.execSQL("UPDATE `shortcuts` SET  newsms = 0 WHERE newsms = 1 ;");
    }

    /**
     * Works as a consume-once check: returns true when at least one shortcut has newsms = 1 and
     * clears every such flag in the same call, so a second call returns false until a new flag is
     * set. Errors also give false.
     */
    public boolean refreshShortcutsNewSMS() {
        try {
            Cursor cursor = SQLBase.rawQuery("SELECT newsms FROM shortcuts WHERE newsms = 1 ORDER BY _id DESC", null);
            if (cursor.moveToFirst()) {
                updateShortcutsNewSMS();
                cursor.close();
                return true;
            } else cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void updateSMSOnFavorite(String id, boolean favorite) {
        try {
            // The boolean binds as 1 or 0, which is what the favorite = 1 filter in
            // favoriteSMSFromBase matches.
            SQLBase.execSQL("UPDATE `sms` SET  favorite = ? WHERE _id = ? ;", new Object[]{favorite, id});
            Log.e("SHedegi", id + "<<==>>" + favorite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSMSToBase(String id, String status) {
        try {
            SQLBase.execSQL("UPDATE `sms` SET  status = ? WHERE _id = ? ;", new Object[]{status, id});
            Log.e("SHedegi", id + "<<==>>" + status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the status text of the message with this _id, or "Error" when no row has it.
     */
    public String readSMSFromBase(String id) {
        String status;
        Cursor cursor = SQLBase.rawQuery("SELECT status FROM sms WHERE _id = ?", new String[]{id});
        if (cursor.moveToFirst()) status = cursor.getString(0);
        else {
            status = "Error";
        }
        cursor.close();
        return status;
    }

    /**
     * Inserts one message row and returns its new _id, or -1 when the insert or anything before it
     * fails. time is the display time; an empty one becomes now in the "MMM dd, yyyy HH:mm:ss"
     * pattern that showContacts parses. rtime always holds Date.toString() of now, the form that
     * lastSMSTimeFrom and SMSFromBase parse back into local time. senderNum is always stored
     * empty.
     */
    public long saveSMSToBase(String number, String sms, String author, String status, String time, boolean readornot, boolean magti, String sim) {
        Date realtime = new Date();
        if (time.equals("")) {
            SimpleDateFormat s = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
            time = s.format(realtime);
        }
        String rtime = String.valueOf(realtime);
        try {
            ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("message", sms);
            values.put("author", author);
            values.put("time", time);
            values.put("rtime", rtime);
            values.put("status", status);
            values.put("readornot", readornot);
            values.put("magti", magti);
            values.put("senderNum", "");
            values.put("sim", sim);
            long index = SQLBase.insert("sms", null, values);
            // For received messages a separate thread sets mainFunctions.receivedSMS after four
            // seconds; the insert and the return value do not wait for it.
            if (status.equals("Received")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mainFunctions.receivedSMS = true;
                    }
                }).start();
            }
            return index;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deleting rows with exactly this number first keeps one shortcut row per exact number string,
     * and the row written afterwards carries the new status and newsms values.
     */
    public void saveShortcutToBase(String number, boolean status, boolean newsms) {
        deleteShortcutFromBase(number);
        try {
            SQLBase.execSQL("INSERT INTO `shortcuts` (number,status,newsms) VALUES ( ? , ? , ? );", new Object[]{number, status, newsms});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by suffix, because "%" is put only in front: updating "12345" also changes a row
     * stored as "0012345". deleteShortcutFromBase, by contrast, needs an exact match.
     */
    public void updateShortcutToBase(String number, boolean status) {
        try {
            SQLBase.execSQL("UPDATE `shortcuts` SET  status = ? WHERE number LIKE ? ;", new Object[]{status, "%" + number});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteShortcutFromBase(String number) {
        try {
            SQLBase.execSQL("DELETE FROM `shortcuts` WHERE number= ? ;", new Object[]{number});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteSMSFromBase(String id) {
        try {
            SQLBase.execSQL("DELETE FROM `sms` WHERE _id= ? ;", new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches anywhere in the number, so "123" also removes the messages of "91234"; the
     * per-number queries below use the same contains-match.
     */
    public void deleteAllSMSFromBase(String number) {
        try {
            SQLBase.execSQL("DELETE FROM `sms` WHERE number LIKE ? ;", new Object[]{"%" + number + "%"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each returned row is [number, status, last message, last message time]. The page size is
     * limitN, and the page start comes from the static numberOfContactsInAddStart.
     */
    public ArrayList<ArrayList<String>> shortcutsFromBase(int limitS, int limitN) {
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        String limit = "";
        String lowerID = "";
        // There are three modes. A start of 0 or more reads the limitN rows just below that _id,
        // -2 reads the newest limitN rows, and any other value, such as -1, reads every shortcut.
        // For example, with _id 1 to 10 and limitN 3, a start of -2 reads 10, 9 and 8 and leaves
        // the start at 8; the next call reads 7, 6 and 5.
        if (mainFunctions.numberOfContactsInAddStart > -1) {
            limit = " LIMIT 0," + limitN;
            lowerID = "WHERE _id < " + mainFunctions.numberOfContactsInAddStart;
        } else if (mainFunctions.numberOfContactsInAddStart == -2)
            limit = " LIMIT 0," + limitN;
        Cursor cursor = SQLBase.rawQuery("SELECT number,status,_id FROM shortcuts " + lowerID + " ORDER BY _id DESC" + limit, null);
        if (cursor.moveToFirst()) {
            // Flags a read in progress. It is reset only when the cursor had rows, so an empty
            // result leaves whatever value the caller set.
            mainFunctions.numberOfContacts = 1;
            do {
                // Shortcuts with no matching message are skipped, but they lower the paging start
                // too, so a page of them is not read again.
                if (!lastSMSTimeFrom(cursor.getString(0)).equals("") || !lastSMSFrom(cursor.getString(0)).equals("")) {
                    ArrayList<String> loc = new ArrayList<>();
                    loc.add(cursor.getString(0));
                    loc.add(cursor.getString(1));
                    loc.add(lastSMSFrom(cursor.getString(0)));
                    loc.add(lastSMSTimeFrom(cursor.getString(0)));
                    result.add(loc);
                }
                // Records the smallest _id read, so the next call continues below it.
                if (mainFunctions.numberOfContactsInAddStart == -2 || mainFunctions.numberOfContactsInAddStart > Integer.parseInt(cursor.getString(2)))
                    mainFunctions.numberOfContactsInAddStart = Integer.parseInt(cursor.getString(2));
            } while (cursor.moveToNext());
            mainFunctions.numberOfContacts = 0;
        }
        cursor.close();
        return result;
    }

    /**
     * Gives the display time of the newest message whose number contains this one, or "" when
     * there is none. The rtime text from saveSMSToBase is parsed with English names and
     * reformatted in the device time zone as "MMM dd, yyyy HH:mm:ss". If parsing fails, the raw
     * rtime text is returned; the time column is used only when rtime is null.
     */
    private String lastSMSTimeFrom(String number) {
        String result = "";
        String res;
        Cursor cursor = SQLBase.rawQuery("SELECT time,rtime FROM `sms` WHERE `number` LIKE ? ORDER BY _id DESC LIMIT 1", new String[]{"%" + number + "%"});
        if (cursor.moveToFirst()) {
            res = cursor.getString(0);
            String timeR = (cursor.getString(1));
                DateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
                Calendar cal = Calendar.getInstance();
                try {
                    Date date = format.parse(timeR);
                    SimpleDateFormat rTime = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
                    rTime.setTimeZone(cal.getTimeZone());
                    timeR = rTime.format(date);
                } catch (Exception ignored) {
                }
                if (timeR != null) res = timeR;
            cursor.close();
        } else {
            res = result;
            cursor.close();
        }
        return res;
    }

    /**
     * Counts unread messages (readornot = 0) whose number contains this one and returns the count
     * as text, such as "3"; showContacts receives it as the unread entry of a row.
     */
    private String unreadSMSNumFrom(String number) {
        int unreadCount = 0;
        Cursor cursor = SQLBase.rawQuery("SELECT readornot FROM `sms` WHERE `number` LIKE ? AND `readornot` = 0  ORDER BY _id DESC", new String[]{"%" + number + "%"});
        if (cursor.moveToFirst()) {
            do {
                if(number.equals("Akcia")) Log.e("ReadUnreadName",number);
                unreadCount ++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return String.valueOf(unreadCount);
    }

    /**
     * Returns the text of the newest message for this number, prefixed with the R.string.you label
     * and ": " when its author is "me"; returns "" when there is none.
     */
    private String lastSMSFrom(String number) {
        String result = "";
        Cursor cursor = SQLBase.rawQuery("SELECT message,author FROM `sms` WHERE `number` LIKE ? ORDER BY _id DESC LIMIT 1", new String[]{"%" + number + "%"});
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
            if (cursor.getString(1).equals("me"))
                result = arti.getResources().getString(R.string.you) + ": " + result;
            cursor.close();
        } else cursor.close();
        return result;
    }

    /**
     * Marks one message read. SMSFromBase and favoriteSMSFromBase call it for every row they
     * return, so reading a page clears the unread state of those rows.
     */
    private void updateSMSToBase(String id) {
        try {
            SQLBase.execSQL("UPDATE `sms` SET `readornot` = ? WHERE _id = ? ;", new Object[]{true, id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any non-empty time acts only as a flag that narrows the read to unread received messages;
     * its text is discarded. from follows the same three modes as in shortcutsFromBase, but the
     * smallest _id read goes to mainFunctions.numberOfSMSInAddStart, which callers pass back as
     * from for the next page.
     */
    public ArrayList<ArrayList<String>> SMSFromBase(String number, String time, int from, int howMuch) {
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        String limit = "";
        String lowerID = "";
        if (!time.equals("")) time = "AND `readornot` = 0 AND status = 'Received'";
        if (from > -1) {
            limit = " LIMIT 0," + howMuch;
            lowerID = " AND _id < " + from;
        } else if (from == -2) {
            limit = " LIMIT 0," + howMuch;
        }
        Cursor cursor = SQLBase.rawQuery("SELECT message,author,time,status,_id,magti,number,favorite,rtime,sim FROM `sms` WHERE `number` LIKE ? " + time + lowerID + " ORDER BY _id DESC" + limit, new String[]{'%' + number + '%'});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mainFunctions.numberOfSMS = 1;
                do {
                    // The shown time prefers rtime converted to local time, as in lastSMSTimeFrom;
                    // the stored time column is kept only when rtime is null.
                    String realTime = cursor.getString(2);
                        String timeR = (cursor.getString(8));
                            DateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
                            Calendar cal = Calendar.getInstance();
                            try {
                                Date date = format.parse(timeR);
                                SimpleDateFormat rTime = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
                                rTime.setTimeZone(cal.getTimeZone());
                                timeR = rTime.format(date);
                            } catch (Exception ignored) {
                            }
                            if (timeR != null) realTime = timeR;
                    // Recorded before the row is built, so the next page starts below the oldest
                    // message of this one.
                    if (mainFunctions.numberOfSMSInAddStart == -2 || mainFunctions.numberOfSMSInAddStart > Integer.parseInt(cursor.getString(4)))
                        mainFunctions.numberOfSMSInAddStart = Integer.parseInt(cursor.getString(4));
                    // Row layout is message, author, display time, status, magti, _id, number,
                    // favorite, raw rtime, sim; magti comes before _id, the reverse of the SELECT
                    // order.
                    ArrayList<String> cresult = new ArrayList<>();
                    cresult.add(cursor.getString(0));
                    cresult.add(cursor.getString(1));
                    cresult.add(realTime);
                    cresult.add(cursor.getString(3));
                    cresult.add(cursor.getString(5));
                    cresult.add(cursor.getString(4));
                    cresult.add(cursor.getString(6));
                    cresult.add(cursor.getString(7));
                    cresult.add(cursor.getString(8));
                    cresult.add(cursor.getString(9));
                    updateSMSToBase(cursor.getString(4));
                    result.add(cresult);
                } while (cursor.moveToNext());
                mainFunctions.numberOfSMS = 0;
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Returns only favorites, with the same row layout as SMSFromBase, except that the time entry
     * is the stored time column rather than rtime converted. Paging here is by row offset: a from
     * of 0 or more becomes LIMIT from,howMuch, so from 20 with howMuch 10 returns the 21st to 30th
     * newest favorites, and any negative from returns all of them. Returned rows are also marked
     * read.
     */
    public ArrayList<ArrayList<String>> favoriteSMSFromBase(String number, String time, int from, int howMuch) {
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        String limit = "";
        if (!time.equals("")) time = "AND `readornot` = 0 AND status = 'Received'";
        if (from > -1) {
            limit = " LIMIT " + from + "," + howMuch;
        }
        Cursor cursor = SQLBase.rawQuery("SELECT message,author,time,status,_id,magti,number,favorite,rtime,sim FROM `sms` WHERE `number` LIKE ? AND `favorite` = 1 " + time + " ORDER BY _id DESC" + limit, new String[]{"%" + number + "%"});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> cresult = new ArrayList<>();
                    cresult.add(cursor.getString(0));
                    cresult.add(cursor.getString(1));
                    cresult.add(cursor.getString(2));
                    cresult.add(cursor.getString(3));
                    cresult.add(cursor.getString(5));
                    cresult.add(cursor.getString(4));
                    cresult.add(cursor.getString(6));
                    cresult.add(cursor.getString(7));
                    cresult.add(cursor.getString(8));
                    cresult.add(cursor.getString(9));
                    if (cursor.getString(8) != null)
                        Log.e("Info1", cursor.getString(8) + " , " + cursor.getString(2));
                    updateSMSToBase(cursor.getString(4));
                    result.add(cresult);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Fills the conversation list. When the "contactsPartInfo" preferences hold a cached list, it
     * is shown at once, capped at 26 rows, while a background thread rebuilds the list from the
     * database, rewrites the cache and shows it again. Without a cache, the list is built, cached
     * and shown on the calling thread. Either way the method then installs the scroll listener
     * that loads further pages.
     */
    public void showShortCuts() {
        mainFunctions.numberOfContactsInAddStart = -2;
        try {
            SharedPreferences myPrefsInfo = arti.getSharedPreferences("contactsPartInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editInfo = myPrefsInfo.edit();
            ArrayList<ArrayList<String>> contactList = new ArrayList<>();
            // Cache layout: "cont" holds the row count and "contact[i][j]" holds field j, 0 to 7,
            // of row i, in the eight-field shape that sortShortcutList produces.
            if (myPrefsInfo.getInt("cont", -1) > -1) {
                for (int i = 0; i < myPrefsInfo.getInt("cont", -1); i++) {
                    if(i == 26) break;
                    ArrayList<String> info1 = new ArrayList<>();
                    for (int j = 0; j < 8; j++) {
                        String loc = myPrefsInfo.getString("contact[" + i + "][" + j + "]", null);
                        info1.add(loc);
                    }
                    contactList.add(info1);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset again because this thread reads the first page on its own;
                        // shortcutsFromBase then moves the start to the smallest _id it read.
                        mainFunctions.numberOfContactsInAddStart = -2;
                        ArrayList<ArrayList<String>> shortcutNumbers = shortcutsFromBase(-2, mainFunctions.numberOfContactsInAdd);
                        ArrayList<ArrayList<String>> contactList = sortShortcutList(shortcutNumbers);
                        mainFunctions mFunc = new mainFunctions();
                        contactList = mFunc.clearCountryIndexFromNumber(contactList);
                        // Deduplication runs last, on the numbers as clearCountryIndexFromNumber
                        // returned them.
                        contactList = clearDoubleNumber(contactList);
                        SharedPreferences.Editor editInfo = myPrefsInfo.edit();
                        // The cleared editor is applied before the new values are put; the rows
                        // are then written and applied again, so the cache holds only the fresh
                        // list.
                        editInfo.clear();
                        editInfo.apply();
                        editInfo.putInt("cont", contactList.size());
                        for (int i = 0; i < contactList.size(); i++) {
                            int j = 0;
                            for (String inf :
                                    contactList.get(i)) {
                                editInfo.putString("contact[" + i + "][" + j + "]", inf);
                                j++;
                            }
                        }
                        editInfo.apply();
                        // The list shown is read back from the preferences just written rather
                        // than taken from contactList, so it has exactly the cached eight-field
                        // form.
                        ArrayList<ArrayList<String>> contactList2 = new ArrayList<>();
                        for (int i = 0; i < myPrefsInfo.getInt("cont", -1); i++) {
                            ArrayList<String> info1 = new ArrayList<>();
                            for (int j = 0; j < 8; j++) {
                                String loc = myPrefsInfo.getString("contact[" + i + "][" + j + "]", null);
                                info1.add(loc);
                            }
                            contactList2.add(info1);
                        }
                        arti.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped while mainFunctions.allContacts is set; otherwise
                                // selection state is reset and the rebuilt list replaces the
                                // cached one.
                                if (!mainFunctions.allContacts) {
                                    clearInfo();
                                    showContacts(contactList2, false);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                mainFunctions.numberOfContactsInAddStart = -2;
                ArrayList<ArrayList<String>> shortcutNumbers = shortcutsFromBase(-2, mainFunctions.numberOfContactsInAdd);
                contactList = sortShortcutList(shortcutNumbers);
                mainFunctions mFunc = new mainFunctions();
                contactList = mFunc.clearCountryIndexFromNumber(contactList);
                contactList = clearDoubleNumber(contactList);
                editInfo.clear();
                editInfo.putInt("cont", contactList.size());
                editInfo.apply();
                for (int i = 0; i < contactList.size(); i++) {
                    int j = 0;
                    for (String inf :
                            contactList.get(i)) {
                        editInfo.putString("contact[" + i + "][" + j + "]", inf);
                        j++;
                    }
                }
                // commit writes synchronously, so the cache is stored before the list is shown.
                editInfo.commit();
            }
            // In the cached branch this shows the cached rows, at most 26; the rebuilt list
            // arrives later from the thread.
            showContacts(contactList, false);
            mainFunctions.contactsList.scrollToPosition(0);

            mainFunctions.contactsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    int numb = mainFunctions.ContAdapt.contactList.size();
                    int numb2 = mainFunctions.shortManager.findLastCompletelyVisibleItemPosition();
                    TextView load = arti.findViewById(R.id.waitBar);
                    // Loads the next page when the last fully visible position is exactly three
                    // below the list size, for example item 17 of a 20-item list, and only while
                    // no read is running and allContacts is off.
                    if (numb == (numb2 + 3) && mainFunctions.numberOfContacts == 0 && !mainFunctions.allContacts) {
                        // Marked loading here, so the next scroll event starts no second load of
                        // the same page; shortcutsFromBase clears it once it has read rows.
                        mainFunctions.numberOfContacts = 1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Continues below the smallest _id recorded by earlier reads,
                                // using mainFunctions.numberOfContactsInAdd as the page size.
                                ArrayList<ArrayList<String>> shortcutNumbers = shortcutsFromBase(mainFunctions.numberOfContactsInAddStart, mainFunctions.numberOfContactsInAdd);
                                // The busy flag must be cleared here because shortcutsFromBase
                                // leaves it set when its cursor has no rows.
                                if (shortcutNumbers.size() == 0) {
                                    mainFunctions.numberOfContacts = 0;
                                    arti.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            load.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    ArrayList<ArrayList<String>> contactList = sortShortcutList(shortcutNumbers);
                                    mainFunctions mFunc = new mainFunctions();
                                    contactList = mFunc.clearCountryIndexFromNumber(contactList);
                                    contactList = clearDoubleNumber(contactList);
                                    ArrayList<ArrayList<String>> finalContactList = contactList;
                                    arti.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalContactList.size() > 0) {
                                                // Appended with addOrUpdate true, so the items
                                                // already shown stay.
                                                showContacts(finalContactList, true);
                                            }
                                            load.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets selection before a full redisplay by clearing the adapter's shortAddFunc and every
     * checked item. It then restores the header: the stored user name when there is one, the login
     * background, and the SMS view unless the name text equals the fixed authorization label. The
     * back button is hidden.
     */
    private void clearInfo() {
        if(mainFunctions.ContAdapt != null) {
            mainFunctions.ContAdapt.shortAddFunc = 0;
            for (int i = 0; i < mainFunctions.ContAdapt.contactList.size(); i++)
                if (mainFunctions.ContAdapt.contactList.get(i).getChecked())
                    mainFunctions.ContAdapt.contactList.get(i).setChecked(false);
            mainFunctions.ContAdapt.notifyDataSetChanged();
        }
        TextView userName = arti.findViewById(R.id.userName);
        TextView userSMS = arti.findViewById(R.id.userSMS);
        ImageView backButton = arti.findViewById(R.id.backButton);
        FloatingActionButton button = arti.findViewById(R.id.plusButton);
        if (mainFunctions.userNameCont != null && !mainFunctions.userNameCont.equals(""))
            userName.setText(mainFunctions.userNameCont);
        userName.setBackground(ContextCompat.getDrawable(arti, R.drawable.login));
        if (!userName.getText().equals("ავტორიზაცია")) {
            userSMS.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.GONE);
    }

    /**
     * dayNumber is a Calendar.DAY_OF_WEEK value from 1 to 7, where 1 is Sunday, so the array
     * starts with the Sunday name; 0 or 8 would throw.
     */
    private String displayWeekDay(int dayNumber) {
        String[] weekDays = {"კვირა", "ორშაბათი", "სამშაბათი", "ოთხშაბათი", "ხუთშაბათი", "პარასკევი", "შაბათი"};
        return (weekDays[dayNumber - 1]);
    }

    /**
     * Takes a Calendar.MONTH value, 0 to 11, directly, so no offset is applied.
     */
    private String displayMonth(int monthNumber) {
        String month[] = {"იანვარი", "თებერვალი", "მარტი", "აპრილი", "მაისი", "ივნისი", "ივლისი", "აგვისტო", "სექტემბერი", "ოქტომბერი", "ნოემბერი", "დეკემბერი"};
        return (month[monthNumber]);
    }

    /**
     * Builds one adapter item per row and notifies each insertion. With addOrUpdate false the list
     * is emptied first and scrolled to the top afterwards; with true the rows are appended as a
     * next page. Rows may be shorter than eight fields, so entries 4 to 7 (state, last message,
     * time, unread count) are read only when present.
     */
    public void showContacts(ArrayList<ArrayList<String>> contactList, boolean addOrUpdate) {
        if (!addOrUpdate) {
            contactsR.clear();
            mainFunctions.ContAdapt.contactList.clear();
            mainFunctions.ContAdapt.notifyDataSetChanged();
        }
        for (int i = 0; i < contactList.size(); i++) {
            String contactNumberOrMessage = contactList.get(i).get(1);
            String contactImage = contactList.get(i).get(2);
            String contactName = contactList.get(i).get(0);
            String contactNumber = contactList.get(i).get(1);
            String time = "";
            // Field 6 is expected in the "MMM dd, yyyy HH:mm:ss" form; on a parse failure or a
            // null it stays as the raw text.
            if (contactList.get(i).size() > 6) {
                time = contactList.get(i).get(6);
                DateFormat df1 = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
                try {
                    int year = Integer
                            .parseInt(new SimpleDateFormat("yyyy").format(new Date()));
                    int years = Integer
                            .parseInt(new SimpleDateFormat("yyyy").format(df1.parse(time)));
                    int month = Integer
                            .parseInt(new SimpleDateFormat("MM").format(new Date()));
                    int months = Integer
                            .parseInt(new SimpleDateFormat("MM").format(df1.parse(time)));
                    int day = Integer
                            .parseInt(new SimpleDateFormat("dd").format(new Date()));
                    int days = Integer
                            .parseInt(new SimpleDateFormat("dd").format(df1.parse(time)));
                    Calendar c = Calendar.getInstance();
                    Calendar c1 = Calendar.getInstance();
                    c.setTime(new Date());
                    c1.setTime(df1.parse(time));
                    int week = c.get(Calendar.WEEK_OF_MONTH);
                    int week1 = c1.get(Calendar.WEEK_OF_MONTH);

                    // Display rules: another year gives month/day/year as unpadded numbers, and an
                    // earlier month this year gives the day and month name. Otherwise the same day
                    // number gives HH:mm. Within the same week of the month, the yesterday label
                    // appears when the message weekday is one less than today's, and the weekday
                    // name appears otherwise.
                    if (year == years) {
                        if (month > months)
                            time = new SimpleDateFormat("dd").format(df1.parse(time)) + " " + displayMonth(c1.get(Calendar.MONTH));
                        else {
                            if (day == days)
                                time = new SimpleDateFormat("HH").format(df1.parse(time)) + ":" + new SimpleDateFormat("mm").format(df1.parse(time));
                            else {
                                if (week == week1) {
                                    if ((c1.get(Calendar.DAY_OF_WEEK) + 1) == c.get(Calendar.DAY_OF_WEEK))
                                        time = "გუშინ";
                                    else
                                        time = displayWeekDay(c1.get(Calendar.DAY_OF_WEEK));
                                } else {
                                    // A message from the previous week of the month, seen on a
                                    // Sunday, needs its own check. Saturday (7) plus one wraps
                                    // from 8 to 1, so a Saturday message still shows the yesterday
                                    // label; other days show the weekday and HH:mm, and any other
                                    // date gives the day and month name.
                                    if (c.get(Calendar.DAY_OF_WEEK) == 1 && week - 1 == week1) {
                                        int weekday = c1.get(Calendar.DAY_OF_WEEK) + 1;
                                        if (weekday == 8) weekday = 1;
                                        if (weekday == c.get(Calendar.DAY_OF_WEEK))
                                            time = "გუშინ";
                                        else
                                            time = displayWeekDay(c1.get(Calendar.DAY_OF_WEEK)) + " " + new SimpleDateFormat("HH").format(df1.parse(time)) + ":" + new SimpleDateFormat("mm").format(df1.parse(time));
                                    } else
                                        time = new SimpleDateFormat("dd").format(df1.parse(time)) + " " + displayMonth(c1.get(Calendar.MONTH));
                                }
                            }
                        }
                    } else {
                        time = String.valueOf(months) + "/" + String.valueOf(days) + "/" + String.valueOf(years);
                    }
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            String contactState = null;
            String unreadNum = null;
            // Plain numbers made only of digits, spaces, plus and minus lose their spaces and
            // dashes, so "+1 555-01" becomes "+155501"; names and group text stay as they are.
            if (contactNumber != null)
                if (contactNumber.matches("[0-9 +-]+")) {
                    contactNumber = contactNumber.replace(" ", "");
                    contactNumber = contactNumber.replace("-", "");
                }
            if (contactList.get(i).size() > 4)
                contactState = contactList.get(i).get(4);
            // The second line of the item shows the last message when the row has one, and the
            // number itself otherwise.
            if (contactList.get(i).size() > 5)
                contactNumberOrMessage = contactList.get(i).get(5);
            if (contactList.get(i).size() > 7)
                unreadNum = contactList.get(i).get(7);
            // contactImage is field 2, which is null for rows that sortShortcutList builds for
            // unmatched numbers.
            ContactsRecyclerView ContactsInf = new ContactsRecyclerView(contactImage, contactName, contactNumberOrMessage, contactState, contactNumber, time, unreadNum);
            contactsR.add(ContactsInf);
            mainFunctions.ContAdapt.notifyItemInserted(contactsR.indexOf(ContactsInf));
        }
        if (!addOrUpdate)
            mainFunctions.contactsList.scrollToPosition(0);
        checkAuthorizationShow();
    }

    /**
     * Posted to the UI thread so it can be called from any thread. The authorization view replaces
     * the user name when no item is listed and mainFunctions.magtiTry is false.
     */
    public void checkAuthorizationShow() {
        arti.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contactsR.size() <= 0 && !mainFunctions.magtiTry) {
                    arti.findViewById(R.id.authorization).setVisibility(View.VISIBLE);
                    arti.findViewById(R.id.userName).setVisibility(View.GONE);
                } else {
                    arti.findViewById(R.id.authorization).setVisibility(View.GONE);
                    arti.findViewById(R.id.userName).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Keeps the first row for each number in field 1, with all whitespace removed, in input order;
     * for example, "555 12" after "55512" is dropped. The map is used only as a set, and a null
     * number throws.
     */
    private ArrayList<ArrayList<String>> clearDoubleNumber(ArrayList<ArrayList<String>> contacts) {
        ArrayList<ArrayList<String>> returnInfo = new ArrayList<>();
        HashMap<String, String> numbers = new HashMap<>();
        for (int i = 0; i < contacts.size(); i++) {
            String numb = contacts.get(i).get(1).replaceAll("\\s+", "");
            if (numbers.get(numb) == null) {
                numbers.put(numb, "YES");
                returnInfo.add(contacts.get(i));
            }
        }
        return returnInfo;
    }

    /**
     * Builds the eight-field display rows from shortcut rows of the form [number, status, last
     * message, time]. numberList is the same list object as contacts, so the match branch appends
     * four fields to a row of the input itself and returns that row. For an unmatched number a new
     * row is built: name, number, null image, null, status, last message, time and unread count.
     */
    private ArrayList<ArrayList<String>> sortShortcutList(ArrayList<ArrayList<String>> contacts) {
        ArrayList<ArrayList<String>> returnInfo = new ArrayList<>();
        ArrayList<ArrayList<String>> numberList = contacts;
        for (int i = 0; i < numberList.size(); i++) {
            boolean numberKnown = false;
            for (int j = 0; j < contacts.size(); j++) {
                String num = contacts.get(j).get(1).replace(" ", "").replace("-", "").replaceAll("\\s+", "");
                if (numberList.get(i).get(0).equals(num)) {
                    contacts.get(j).add(numberList.get(i).get(1));
                    contacts.get(j).add(numberList.get(i).get(2));
                    contacts.get(j).add(numberList.get(i).get(3));
                    contacts.get(j).add(unreadSMSNumFrom(numberList.get(i).get(0)));
                    returnInfo.add(contacts.get(j));
                    numberKnown = true;
                    break;
                }
            }
            if (!numberKnown) {
                // A number without "||" is used as its own name, unchanged.
                StringBuilder contName = new StringBuilder(numberList.get(i).get(0));
                // group conversations store several numbers joined by "||"
                if (contName.toString().contains("||")) {
                    mainFunctions mFunction = new mainFunctions();
                    String[] numbers = contName.toString().split("\\|\\|");
                    contName = new StringBuilder();
                    // Each part is named through mainFunctions.nameFromNumber and joined with ",
                    // ", with no separator after the last part.
                    for (int j = 0; j < numbers.length; j++) {
                        contName.append(mFunction.nameFromNumber(numbers[j], arti));
                        if(j != numbers.length - 1) contName.append(", ");
                    }
                }
                ArrayList<String> localCont = new ArrayList<>();
                localCont.add(contName.toString());
                localCont.add(numberList.get(i).get(0));
                localCont.add(null);
                localCont.add(null);
                localCont.add(numberList.get(i).get(1));
                localCont.add(numberList.get(i).get(2));
                localCont.add(numberList.get(i).get(3));
                // The unread count is queried by the raw shortcut number with the usual
                // contains-match, so for a group it counts messages stored under the whole joined
                // string.
                localCont.add(unreadSMSNumFrom(numberList.get(i).get(0)));
                returnInfo.add(localCont);
            }
        }
        return returnInfo;
    }
}
