package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony.Sms;

/**
 * Stand-in for the phone's SMS inbox (authority sms), which Robolectric lacks: the messages of
 * stubs/inbox.tsv (address, body, date) in an in-memory table that answers queries of
 * Sms.Inbox.CONTENT_URI and takes new messages by insert. Registered by the start and by the tests.
 */
public class PhoneInboxProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, " + Sms.ADDRESS + " TEXT, " + Sms.BODY + " TEXT, " + Sms.DATE + " INTEGER)");
        for (String[] f : DataFile.rows("stubs/inbox.tsv")) {
            ContentValues values = new ContentValues();
            values.put(Sms.ADDRESS, f[0]);
            values.put(Sms.BODY, f[1]);
            values.put(Sms.DATE, Long.parseLong(f[2]));
            db.insert("inbox", null, values);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("inbox", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("inbox", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android-dir/mms-sms";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("inbox", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("inbox", selection, selectionArgs);
    }
}
