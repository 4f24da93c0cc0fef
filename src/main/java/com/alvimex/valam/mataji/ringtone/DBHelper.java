/*
 * SQLite storage for downloaded ringtone metadata in a single table. The helper creates the table
 * at schema version 1 and drops and rebuilds it on upgrade. insertRingtone appends one row per
 * call, and getAllRingtones reads every row back as Ringtone_Model objects for the downloaded-list
 * screen.
 */
package com.alvimex.valam.mataji.ringtone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ring.db";
    public static final String RINGTONE_TABLE_NAME = "Ringtone";

    public DBHelper(Context context) {
        // Schema version 1. Raising this number runs onUpgrade, which discards every saved row.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite assigns it when insert leaves it out. All other
        // columns are text, including size.
        db.execSQL(
                "create table " + RINGTONE_TABLE_NAME + " (id integer primary key, name text,path text,size text, artist text,album text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + RINGTONE_TABLE_NAME);
        onCreate(db);

    }

    /**
     * Maps model fields to columns, with A_name going to album. The row id returned by insert is
     * not checked, so the method returns true in every case. Inserting the same ringtone twice
     * stores two separate rows.
     */
    public boolean insertRingtone(Ringtone_Model rm) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", rm.Name);
        values.put("path", rm.Path);
        values.put("size", rm.Size);
        values.put("artist", rm.Artist);
        values.put("album", rm.A_name);
        db.insert(RINGTONE_TABLE_NAME, null, values);
        return true;
    }

    public ArrayList<Ringtone_Model> getAllRingtones() {

        ArrayList<Ringtone_Model> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = db.rawQuery("select * from " + RINGTONE_TABLE_NAME, null);
        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        result.moveToFirst();
        while (!result.isAfterLast()) {
            Ringtone_Model rm = new Ringtone_Model();
            // The id column is not read; every returned model gets 0.
            rm.id = 0;
            rm.Name = result.getString(result.getColumnIndex("name"));
            rm.A_name = result.getString(result.getColumnIndex("album"));
            rm.Artist = result.getString(result.getColumnIndex("artist"));
            rm.Path = result.getString(result.getColumnIndex("path"));
            rm.Size = result.getString(result.getColumnIndex("size"));
            array_list.add(rm);
            result.moveToNext();
        }
        result.close();

        return array_list;
    }
}
