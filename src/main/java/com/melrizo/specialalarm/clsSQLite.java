package com.melrizo.specialalarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table of dates kept as text, one row per recorded day.
 */
public class clsSQLite extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "DateREC.db";//Database
    public static final String TABLE_NAME = "date_table"; //Table
    public static final String COL_1 = "ID"; //Colum 1
    public static final String COL_2 = "DATE"; //Colum 2

    //Constructor
    public clsSQLite(Context cntContext) {
        // Version 1; raising it runs onUpgrade, which drops every stored date.
        super(cntContext, DATABASE_NAME, null, 1);
    }

    //Create table
    @Override
    public void onCreate(SQLiteDatabase db) {
        // DATE has no unique constraint, so the same day can be stored twice; lookups compare
        // exact text, so writes must use the "yyyy/MM/dd" form of clsComun.cpsdfDateFormate.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,DATE TEXT);");
    }

    //Update table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    //Insert data
    public long insertData(String insDate){
        //Create database
        SQLiteDatabase db = this.getWritableDatabase();

        //Insert data
        ContentValues contentValues = new ContentValues();

        contentValues.put(COL_2, insDate); //Data in column 2

        //Insert data, returning the row ID, or -1 if the insert failed
        return db.insert(TABLE_NAME, null, contentValues);

    }

    //Get all data
    public Cursor getAllData() {

        //Create database
        SQLiteDatabase db = this.getWritableDatabase();

        //Get all data
        return db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
    }

    //Get data by day
    public Cursor getWhereData(String insDay) {

        // The day is bound as a selection argument; only IDs are returned, and callers use the row
        // count.
        SQLiteDatabase db = this.getWritableDatabase();

        //Find if today have been inserted
        return db.rawQuery("SELECT ID FROM " + TABLE_NAME + " WHERE DATE=?", new String[]{insDay});
    }

    //Update data by ID and day
    public Integer updateData(String insID, String insDate) {

        //Create database
        SQLiteDatabase db = this.getWritableDatabase();

        //Update data
        ContentValues cvlValues = new ContentValues();

        cvlValues.put(COL_1, insID); //ID
        cvlValues.put(COL_2, insDate); //Date

        //Update content, returning the number of updated rows
        return db.update(TABLE_NAME, cvlValues, COL_1 + "=?", new String[]{insID});
    }

    //Delete data by ID
    public Integer deleteData(String insID) {

        //Create database
        SQLiteDatabase db = this.getWritableDatabase();

        //Remove data
        return db.delete(TABLE_NAME, "ID=?", new String[] {insID});
    }

    //Remove all data in the database
    public void resetTable(){
        // Dropping and recreating empties the table and restarts the AUTOINCREMENT IDs from 1.
        SQLiteDatabase db = this.getWritableDatabase();

        //Remove all data
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);

    }
}
