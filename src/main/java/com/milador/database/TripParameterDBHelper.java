/*
 * Stores trip parameters in a local SQLite table with one row per parameter, holding a key, a
 * label and an enabled flag, and reads them back as TripParameterBean objects. SQLiteOpenHelper
 * creates the table through onCreate the first time the database is opened. The delete, insert and
 * read methods do not open a database themselves. Each one works on the SQLiteDatabase that the
 * caller passes in, so the caller owns opening it and closing it.
 */
package com.milador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milador.bean.TripParameterBean;

import java.util.ArrayList;
import java.util.List;

public class TripParameterDBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file each time
     * the database is opened.
     */
    private static final int DB_VERSION	= 1  ;
    static String DB_NAME = "tripParameter.db";

    /**
     * TRIP PARAMETER TABLE FIELD DETAIL
     */

    /**
     * PARAMETER TABLE NAME & FIELDS NAME
     */
    private final String PARAMETER_TABLE_NAME           = "parameter";
    private final String PARAMETER_ID                   = "parameterId";
    private final String PARAMETER_KEY                  = "parameterKey";
    private final String PARAMETER_LABEL                = "parameterLabel";
    /**
     * The enabled flag is a TEXT column, so callers write it as a string and get a string back in
     * TripParameterBean.setIsEnabled.
     */
    private final String PARAMETER_IS_ENABLED           = "parameterIsEnabled";

    /**
     * QUERY FOR CREATING TABLE
     */
    private final String CREATE_TABLE =
            "create table " + PARAMETER_TABLE_NAME + "("+
                    PARAMETER_ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    PARAMETER_KEY           + " TEXT NOT NULL, " +
                    PARAMETER_LABEL         + " TEXT NOT NULL, " +
                    PARAMETER_IS_ENABLED    + " TEXT NOT NULL" +
                  ");";

    /**
     * The constructor does not open the database file. SQLiteOpenHelper opens it later, when
     * getReadableDatabase or getWritableDatabase is first called.
     */
    public TripParameterDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not exist yet, so the table is created once
        // per install.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * This removes every row and keeps the table. With AUTOINCREMENT, SQLite keeps the highest id
     * it has used, so rows added after the delete continue from the old ids and do not restart at
     * 1.
     */
    public void deleteAllTripParameter(SQLiteDatabase db){
        String deleteQuery = "DELETE FROM " + PARAMETER_TABLE_NAME;

        db.execSQL(deleteQuery);
    }

    /**
     * Every call adds a new row, even when the key already exists. The method returns true
     * whatever db.insert returns.
     */
    public boolean insertTripParameter(String parameterKey, String parameterLabel, String parameterIsEnabled, SQLiteDatabase db) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(PARAMETER_KEY, parameterKey);
        contentValues.put(PARAMETER_LABEL, parameterLabel);
        contentValues.put(PARAMETER_IS_ENABLED, parameterIsEnabled);
        db.insert(PARAMETER_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
     */
    public List<TripParameterBean> getAllTripParameter(SQLiteDatabase db) {
        String getDataQuery = "SELECT * FROM " + PARAMETER_TABLE_NAME;
        Cursor parameterCursor = db.rawQuery(getDataQuery, null);

        List<TripParameterBean> parameterList = new ArrayList<>();

        if (parameterCursor != null) {
            parameterCursor.moveToFirst();
        }

        // The do-while reads the current row before it calls moveToNext. On an empty table the
        // first read throws, the exception is caught and printed, and the method returns an empty
        // list.
        do {
            try {
                TripParameterBean tripParameterObj = new TripParameterBean();
                tripParameterObj.setParameterKey(parameterCursor.getString(parameterCursor.getColumnIndex(PARAMETER_KEY)));
                tripParameterObj.setParameterLabel(parameterCursor.getString(parameterCursor.getColumnIndex(PARAMETER_LABEL)));
                tripParameterObj.setIsEnabled(parameterCursor.getString(parameterCursor.getColumnIndex(PARAMETER_IS_ENABLED)));

                parameterList.add(tripParameterObj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (parameterCursor.moveToNext());

        // Only the cursor is closed here. The database stays open for the caller.
        parameterCursor.close();

        return parameterList;
    }
}
