/*
 * Stores missed-call entries in a local SQLite table and reads them back as MissedCallModel
 * objects for CallLog. insertContact adds one row, deleteContact removes one row for an
 * appointment, and getAllCotacts or getData read the whole table. The helper opens the database
 * lazily through getWritableDatabase or getReadableDatabase, so the table from onCreate exists
 * before any of these methods touch it.
 */
package com.elrivia.chatadoc.newcalllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public static final String CONTACTS_TABLE_NAME = "callhistory";
    public static final String CONTACTS_COLUMN_NAME_HCP = "hcpId";


    public static final String CONTACTS_COLUMN_IMAGE = "img";

    public static final String CONTACTS_COLUMN_APTID = "aptid";
    public static final String CONTACTS_COLUMN_DATE = "dateToStr";

    public DBHelper(Context context) {
        // Raising the version number 12 makes onUpgrade run on existing installs, and that drops
        // every stored row.
        super(context, "HCPCallHistory.db", null, 12);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // dateToStr is the primary key, so two rows with the same time string cannot coexist and
        // the second insert fails.
        db.execSQL(
                "create table callhistory " +
                        "(hcpId text ,aptid text ,img text,dateToStr text primary key)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade keeps no data: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS callhistory");
        onCreate(db);
    }

    public boolean insertContact(String hcpid, String aptid, String img, String timeString) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_NAME_HCP, hcpid);
        contentValues.put(CONTACTS_COLUMN_APTID, aptid);
        contentValues.put(CONTACTS_COLUMN_IMAGE, img);
        contentValues.put(CONTACTS_COLUMN_DATE, timeString);
        // insert returns -1 instead of throwing on a constraint failure, such as a duplicate
        // dateToStr, and that value becomes false below.
        long res = db.insert("callhistory", null, contentValues);

        if (res == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getData() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("Select * from callhistory", null);
    }

    /**
     * Deletes the single row of appointment id whose dateToStr sorts first as text.
     */
    public void deleteContact(String id) {
        String QUERY = "DELETE FROM callhistory WHERE " + CONTACTS_COLUMN_DATE + " IN (" + "Select " + CONTACTS_COLUMN_DATE +
                " from " + CONTACTS_TABLE_NAME + " WHERE " + CONTACTS_COLUMN_APTID + " = ? ORDER BY " + CONTACTS_COLUMN_DATE + " ASC limit 1 )";
        SQLiteDatabase db = this.getWritableDatabase();
        // The appointment id is bound as a query argument rather than joined into the SQL text.
        db.execSQL(QUERY, new Object[]{id});
        // Closing here means the next call reopens the database through the helper.
        db.close();
    }


    public ArrayList<MissedCallModel> getAllCotacts() {
        ArrayList<MissedCallModel> array_list = new ArrayList<MissedCallModel>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from callhistory", null);

        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        res.moveToFirst();

        while (!res.isAfterLast()) {
            MissedCallModel model = new MissedCallModel();
            model.setApptId(res.getString(res.getColumnIndex(CONTACTS_COLUMN_APTID)));
            // The hcpId column fills the docName field, which the adapter shows as the name text.
            model.setDocName(res.getString(res.getColumnIndex(CONTACTS_COLUMN_NAME_HCP)));
            model.setTimeDate(res.getString(res.getColumnIndex(CONTACTS_COLUMN_DATE)));
            model.setHcpImage(res.getString(res.getColumnIndex(CONTACTS_COLUMN_IMAGE)));
            array_list.add(model);
            res.moveToNext();
        }
        res.close();

        return array_list;
    }
}
