/*
 * Rows load once into an in-memory table; insert copies the display name into sort_key.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Stand-in for the phone's contacts (authority com.android.contacts), which Robolectric lacks:
 * the phone rows of stubs/contacts.tsv (name, number, photo, label, type) in an in-memory table
 * that answers queries of Phone.CONTENT_URI. Registered by the start and by the tests.
 */
public class PhoneContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, " + Phone.DISPLAY_NAME + " TEXT, sort_key TEXT, "
                + Phone.NUMBER + " TEXT, " + Phone.PHOTO_URI + " TEXT, " + Phone.LABEL + " TEXT, " + Phone.TYPE + " INTEGER)");
        for (String[] f : DataFile.rows("stubs/contacts.tsv")) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, f[0]);
            values.put("sort_key", f[0]);
            values.put(Phone.NUMBER, f[1]);
            values.put(Phone.PHOTO_URI, f[2].isEmpty() ? null : f[2]);
            values.put(Phone.LABEL, f[3].isEmpty() ? null : f[3]);
            values.put(Phone.TYPE, Integer.parseInt(f[4]));
            db.insert("phones", null, values);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("sort_key", values.getAsString(Phone.DISPLAY_NAME));
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("phones", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("phones", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("phones", selection, selectionArgs);
    }
}
