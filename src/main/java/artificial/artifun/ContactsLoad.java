/*
 * Background task that reads every phone row from the contacts provider, ordered by sort_key, and
 * builds four-string entries of name, number, photo URI and type label. Numbers are normalized by
 * removing dashes and whitespace, and only the first row for each normalized number is kept. If a
 * list is passed as the first parameter, only numbers equal to the normalized first string of one
 * of its entries are returned. Without a context or without READ_CONTACTS permission, the result
 * is an empty list. onPostExecute passes the result nowhere.
 */
package artificial.artifun;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactsLoad extends AsyncTask<ArrayList<ArrayList<String>>,Void, ArrayList<ArrayList<String>>> {
    private Context cont;
    /**
     * Maps each normalized number already seen to "ok", for de-duplication.
     */
    private Map<String, String> numbers = new HashMap<String, String>();
    private Map<String, String> names = new HashMap<String, String>();
    ContactsLoad(Context cont){
        this.cont = cont;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ArrayList<String>> doInBackground(ArrayList<ArrayList<String>>... params) {
        ArrayList<ArrayList<String>> contacts;

        if (cont == null) {
            contacts = new ArrayList<>();
        } else if (ContextCompat.checkSelfPermission(cont, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            contacts = new ArrayList<>();
        } else {
            contacts = new ArrayList<>();
            // A null projection returns every column; rows come sorted by the provider's sort_key.
            @SuppressLint("Recycle") Cursor c = cont.getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "sort_key ASC");
            assert c != null;
            while (c.moveToNext()) {
                String contactName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Java's \s does not match a non-breaking space, so it is turned into an ordinary
                // space here to be stripped at normalization.
                String phNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace('\u00A0', ' ');
                String phPhoto = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                // DATA3 holds the custom label; when it is null, the numeric type is turned into
                // the platform's localized label, such as the mobile label for TYPE_MOBILE.
                String phType = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA3));
                if(phType == null){
                    int phType1 = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    phType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(cont.getResources(), phType1,"");
                }
                // Normalization: "+995 599-12-34 56" becomes "+995599123456".
                String Tnumber = phNumber.replaceAll("-", "").replaceAll("\\s+", "");
                // The first row for a normalized number wins, and later rows with that number are
                // skipped whatever their name.
                if(!(numbers.get(Tnumber) != null && numbers.get(Tnumber).equals("ok"))){
                    numbers.put(Tnumber, "ok");
                    String locName = contactName.toLowerCase();
                    if(names.get(locName) != null && names.get(locName).equals("ok")){
                        phPhoto = "noImage";
                    }
                    // Each matching filter entry adds its own copy, so a number listed twice in
                    // the filter yields two entries; output order follows the contacts sort, not
                    // the filter.
                    if(params.length > 0){
                        for (int i = 0; i < params[0].size(); i++) {
                            // The filter's number gets the same normalization, with spaces and
                            // dashes removed first.
                            if (params[0].get(i).get(0).replaceAll(" ", "").replaceAll("-", "").replaceAll("\\s+", "").equals(Tnumber)) {
                                ArrayList<String> contactsp = new ArrayList<>();
                                contactsp.add(contactName);
                                contactsp.add(phNumber);
                                contactsp.add(phPhoto);
                                contactsp.add(phType);
                                contacts.add(contactsp);
                            }
                        }
                    }else{
                        ArrayList<String> contactsp = new ArrayList<>();
                        contactsp.add(contactName);
                        contactsp.add(phNumber);
                        contactsp.add(phPhoto);
                        contactsp.add(phType);
                        contacts.add(contactsp);
                    }
                }
            }
            c.close();
        }
        // The list is empty when permission is missing, the context is null or no row passes the
        // filter.
        return contacts;
    }

    @Override
    protected void onPostExecute(ArrayList<ArrayList<String>> contacts) {
        super.onPostExecute(contacts);
        this.cancel(true);
    }
}
