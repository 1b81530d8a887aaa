/*
 * Opens the app's SQLite database and defines its two tables. shortcuts has one row per saved
 * number, with status and new-message flags. sms has one row per message, with number, text,
 * author, times, status, sim, sender number, and read, service and favorite flags. A fresh install
 * gets both tables in full from onCreate. An existing older database goes through onUpgrade
 * instead, which only adds the later columns.
 */
package artificial.artifun;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLLite extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ArtiFun";
    private static final String DATABASE_CREATE = "create table shortcuts " +
            "( _id integer primary key,number text not null,status boolean DEFAULT 0,newsms boolean DEFAULT 0);";
    private static final String DATABASE_CREATE1 = "create table sms " +
            "( _id integer primary key,number text not null,message text not null,author text not null,rtime DATETIME,time text not null,status text not null,sim text not null,senderNum text not null,received DATETIME,readornot boolean DEFAULT 0,magti boolean DEFAULT 0,favorite boolean DEFAULT 0);";

    /**
     * Raising this number makes an installed database run onUpgrade the next time it is opened.
     */
    private static final int DATABASE_VERSION = 16;

    public SQLLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE1);
    }

    /**
     * Closes the helper's open database when the object is garbage-collected.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each ALTER has its own try because SQLite rejects adding a column that already exists.
        // That error is printed and the remaining columns are still added, so the same list of
        // steps serves every older version that has both tables.
        try {
            db.execSQL("ALTER TABLE shortcuts ADD COLUMN status boolean DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE shortcuts ADD COLUMN newsms boolean DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE sms ADD COLUMN readornot boolean DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE sms ADD COLUMN magti boolean DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE sms ADD COLUMN rtime DATETIME");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE sms ADD COLUMN favorite boolean DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // SQLite needs a non-null default to add a NOT NULL column, so existing rows get
            // 'false' here and an empty string for senderNum below.
            db.execSQL("ALTER TABLE sms ADD COLUMN sim text not null DEFAULT 'false'");
        } catch (Exception e) {
            Log.e("BASEERROR",e.getMessage());
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE sms ADD COLUMN senderNum text not null DEFAULT ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE sms ADD COLUMN received DATETIME");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
