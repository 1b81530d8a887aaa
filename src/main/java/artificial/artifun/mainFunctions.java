/*
 * Keeps app-wide state in static fields that activities, adapters, services and the SMS receiver
 * read and write, plus helpers for preferences, connectivity, number filtering and contact lookup.
 * The main path is clearCountryIndexFromNumber. It blocks while ContactsLoad fetches the contact
 * list into contactsF. For each entry it then strips a leading "+countrycode" with libphonenumber
 * and resolves unnamed entries against contactsF through checkPhoneNumberInContacts. contactsF
 * must be filled before that lookup runs, and it is emptied once the pass ends.
 */
package artificial.artifun;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

@SuppressWarnings("unchecked")
public class mainFunctions {

    static boolean defaultAppStatus = true; //is application the default sms application or not
    static String Name = ""; //variable for next smsPart form (name)
    static String Number = ""; //variable for next smsPart form (number)
    static String UserNum = ""; //this variable for user sms number
    static String UserPas = ""; //this variable for user sms password
    static volatile String userStatus = null; //is user active under current account(device); volatile, as threads wait on it
    static boolean screenStatus = false;
    static boolean runSMSPart = false; //is smsPart activity runing
    static boolean shortcutRef = false; //should shortcuts be refreshed or not
    static boolean receivedSMS = false; //should we show number below our sms or not
    static boolean allContacts = false; //is all contacts selecting active or not
    static String magtiUserName = null; //magti customer name
    static String magtiUserSMSNum = null; //magti user sms number for confirming
    static String magtiUserSMSGEL = null; //magti user gel for confirming
    static boolean magtiTry = false; //is trying magti for this number
    static boolean internetStatus = true; //is internet available(for show notification for no internet - mainfile)
    static boolean checkInternet = false; //is internetchecking for service is necessary
    static String userNameCont = ""; //user name from contacts
    static boolean filterNotContact = false; //filter not contacts on main activity
    static boolean groupSelect = false; //is group selection activated or not
    static ArrayList<ContactsRecyclerView> groupSelectContacts = new ArrayList<>();
    static ArrayList<ContactsRecyclerView> groupSelectContactsChanged = new ArrayList<>();
    static boolean smsRemoveIsActive = false; //remove method use in smsRecyclerAdapter
    static int smschecktime = 0;
    static int numberOfContactsInAdd = 20;
    static int numberOfContactsInAddStart = -2;
    static int numberOfContacts = 0; //number of contacts
    static int numberOfSMSInAdd = 35;
    static int numberOfSMSInAddStart = -2;
    static int numberOfSMS = 0;
    static boolean newSMSIsLoading = false; //is new sms loading
    static Context smsContext;
    static Intent smsIntent;
    static boolean sqlIsStarted = false;
    public static EditText allContactsFilter;
    static boolean internetStatusSMS = true;
    static boolean checkInternetSMS = false;
    static RecyclerView contactsList;
    static ArtiFun magtiLay; //variable for base smsPart object
    static smsPart smsLay; //variable for smsStorePart object
    static ContactsRecyclerAdapter ContAdapt;
    static LinearLayoutManager shortManager;

    /**
     * Contact rows of [name, number, image], read by checkPhoneNumberInContacts; filled and
     * cleared only inside clearCountryIndexFromNumber, so it is empty between calls.
     */
    private ArrayList<ArrayList<String>> contactsF = new ArrayList<>();


    /**
     * Returns the stored string for dataName, or index as the default when the key is absent.
     */
    String returnSavedInfo(SharedPreferences settings, String dataName, String index) {

        return settings.getString(dataName, index);
    }

    void saveInfo(SharedPreferences settings, String dataName, String Data) {

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(dataName, Data);

        // apply() writes to disk asynchronously, but later reads through the same
        // SharedPreferences see the new value at once.
        editor.apply();
    }

    //function for checking internet
    boolean internetTry(Context cont) {

        // Returns true as soon as any network reports CONNECTED; returns false if the service or
        // the network list is missing, or if none is connected.
        ConnectivityManager connectivity = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState().equals(NetworkInfo.State.CONNECTED)) {

                        return true;
                    }
                }

            }
        }

        return false;
    }

    //functions for filter number for magti check

    String filterNumberForMagtiFun(String number) {
        // Example: "+995 555-12-34-56" becomes "+995555123456", which is longer than 9 and has the
        // prefix, so "555123456" is returned. "555 123 456" has nine characters starting with 5
        // and comes back unchanged. Other long numbers, shorter numbers and nine-character numbers
        // not starting with 5 give null.
        String changedNumber = number.replace(" ", "").replace("-", "");

        if (changedNumber.length() > 9) {

            if (changedNumber.substring(0, 4).equals("+995")) {
                changedNumber = changedNumber.substring(4);
            } else {

                return null;
            }
        } else if (changedNumber.length() == 9) {
            // The empty branch accepts the number as it is.
            if (changedNumber.substring(0, 1).equals("5")) {

            } else {
                return null;
            }
        } else {
            return null;
        }

        return changedNumber;
    }

    //function for name from number extraction

    String nameFromNumber(String number, Context cont) {

        ContentResolver cr = cont.getContentResolver();
        // Every phone row of every contact, sorted by sort_key, so on ties the first match in that
        // order wins.
        Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "sort_key ASC");
        String Name, Tnumber, TName, TNameC;

        assert c != null;
        while (c.moveToNext()) {

            Name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            Tnumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("-", "").replaceAll(" ", "");

            TName = Name.toLowerCase();
            TNameC = number.toLowerCase();

            // Matches when the contact's dash- and space-free number is a substring of the
            // argument, or when the contact's name contains the argument ignoring case. An empty
            // argument matches the first row. With no match the argument itself is returned.
            if (number.contains(Tnumber) || TName.contains(TNameC) || number.equals("")) {
                c.close();
                return Name;
            }
        }
        c.close();

        return number;
    }

    //function refactor numbers previosly to search in contacts for clear them

    ArrayList<ArrayList<String>> clearCountryIndexFromNumber(ArrayList<ArrayList<String>> numbers){

        ArrayList<ArrayList<String>> shorts = new ArrayList<>();

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        ContactsLoad contacts = new ContactsLoad(magtiLay);

        int countryCode;

        try {
            // get() blocks this thread until the task finishes. If it is interrupted, fails or is
            // cancelled, the input list is returned as is.
            contactsF = contacts.execute().get();

            for (int i = 0; i < numbers.size(); i++){

                // Index 1 of each entry is the number; index 0 is the displayed name and index 2
                // the image.
                String cNumber = numbers.get(i).get(1);

                boolean changed = false;

                try {
                    Phonenumber.PhoneNumber numberProto;

                    // With an empty region, parsing succeeds only for numbers written with a
                    // leading '+'. Any other number throws, which leaves changed false.
                    numberProto = phoneUtil.parse(cNumber,"");

                    countryCode = numberProto.getCountryCode();

                    // Example: "+995555123456" parses with country code 995. Removing the first
                    // "995" gives "+555123456", and removing the plus gives "555123456".
                    cNumber = cNumber.replaceFirst(String.valueOf(countryCode),"");

                    cNumber = cNumber.replace("+","");

                    changed = true;

                }catch (NumberParseException | ConcurrentModificationException ex){
                    ex.printStackTrace();
                }

                // Unparsed numbers are looked up with only their original form, since number is
                // null.
                if (!changed){
                    shorts.add(checkPhoneNumberInContacts(null,numbers.get(i)));
                }else{

                    boolean stat;

                    // True when no entry in the input list already has this stripped number.
                    stat = checkPhoneNumber(cNumber,numbers);

                    // A stripped form that no other entry uses keeps the original number text. If
                    // another entry already holds the stripped form, this entry's number is
                    // overwritten with it, so both carry the same string.
                    if (stat) {
                        shorts.add(checkPhoneNumberInContacts(cNumber, numbers.get(i)));
                    }else{
                        ArrayList<String> inf = checkPhoneNumberInContacts(cNumber, numbers.get(i));
                        inf.set(1,cNumber);
                        shorts.add(inf);
                    }
                }
            }
        } catch (InterruptedException | ExecutionException | CancellationException e ){
            shorts = numbers;
            e.printStackTrace();
        }

        contactsF.clear();

        return shorts;
    }

    //functions for check phone number in contacts

    private boolean checkPhoneNumber(String number, ArrayList<ArrayList<String>> numbers){

        // Whitespace is removed from both sides so that "555 123 456" equals "555123456".
        number = number.replaceAll("\\s+","");

        String number1;

        boolean status = true;

        for (int i = 0; i < numbers.size(); i++){
            number1 = numbers.get(i).get(1).replaceAll("\\s+","");

            if (number1.equals(number)){
                status = false;
                break;
            }
        }

        return status;
    }

    //function for check number in contacts for if codes are there

    private ArrayList<String> checkPhoneNumberInContacts(String number, ArrayList<String> contInfo){

        String fName, fNumber, fImage;

        // Only entries whose name is made of digits, spaces, '+' and '-' are looked up, meaning
        // entries that show a number instead of a name. Named entries are returned untouched.
        if (contInfo.get(0).matches("[0-9 +-]+")) {
            for (int i = 0; i < contactsF.size(); i++) {

                fName = contactsF.get(i).get(0);

                fNumber = contactsF.get(i).get(1);

                fImage = contactsF.get(i).get(2);

                fNumber = fNumber.replaceAll("-", "").replaceAll("\\s+", "");

                if (number != null) {
                    number = number.replaceAll("\\s+", "");
                }

                // contInfo is changed in place, so the caller's list entry changes too. Name and
                // image are replaced only when the name still equals the number.
                if (contInfo.get(1).equals(fNumber)) {
                    if (contInfo.get(1).equals(contInfo.get(0))) {
                        contInfo.set(0, fName);
                        contInfo.set(2, fImage);
                    }
                    return contInfo;
                } else {
                    // The contact's number is stripped of its country code the same way as in
                    // clearCountryIndexFromNumber. It is then compared with the entry's number and
                    // with the caller's stripped number.
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                    String locNumber;

                    locNumber = fNumber;

                    int countryCode;

                    try {
                        Phonenumber.PhoneNumber numberProto;

                        numberProto = phoneUtil.parse(locNumber,"");

                        countryCode = numberProto.getCountryCode();

                        locNumber = locNumber.replaceFirst(String.valueOf(countryCode),"").replace("+","");

                        if (contInfo.get(1).equals(locNumber)) {
                            if (contInfo.get(1).equals(contInfo.get(0))) {
                                contInfo.set(0, fName);
                                contInfo.set(2, fImage);
                            }
                            return contInfo;
                        } else if (number != null && number.equals(locNumber)) {
                            if (contInfo.get(1).equals(contInfo.get(0))) {
                                contInfo.set(0, fName);
                                contInfo.set(2, fImage);
                            }
                            return contInfo;
                        }
                    } catch (NumberParseException e) {
                        // A contact number without a leading '+' cannot be parsed, so it is
                        // compared in raw form with the caller's stripped number.
                        if (number != null && number.equals(fNumber)) {
                            if (contInfo.get(1).equals(contInfo.get(0))) {
                                contInfo.set(0, fName);
                                contInfo.set(2, fImage);
                            }
                            return contInfo;
                        }
                        e.printStackTrace();
                    }
                }
            }

            // No contact matched, so the entry goes back unchanged.
            return contInfo;
        }
        return contInfo;
    }
}
