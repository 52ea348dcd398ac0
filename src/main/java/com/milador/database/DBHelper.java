/*
 * Keeps timestamped location fixes with accuracy in one SQLite table in its own database file, and
 * turns them into bracketed text for callers. Every data method takes the caller's open
 * SQLiteDatabase, so this class only creates the schema on first open. Both readers walk the rows
 * in query order and check the row count before reading, so an empty table gives the bare brackets
 * without a failed read.
 */
package com.milador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milador.util.LogUtil;

public class DBHelper extends SQLiteOpenHelper {


    private static final int DB_VERSION = 1;
    static String DB_NAME = "trippath.db";

    //Table
    // latitude longitude table
    private final String LAT_LONG_TABLE_NAME = "latlong";
    private final String LAT_LONG_ID = "latlongid";
    private final String LATITUDE = "latitude";
    private final String LONGITUDE = "longitude";
    private final String LAT_LONG_TIME = "time";

    private String TABLE_NAME = "trip";


    private final String ACCURACY = "accuracy";

    /**
     * Each data column is TEXT, so doubles from insertLatLong are kept as text, such as "77.5",
     * and read back unchanged with getString. The AUTOINCREMENT id is generated by SQLite and no
     * method reads it.
     */
    private final String CREATE_TABLE = "create table " + LAT_LONG_TABLE_NAME + "(" + LAT_LONG_ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + LATITUDE + " TEXT NOT NULL, " + LONGITUDE +
            " TEXT NOT NULL, " + ACCURACY + " TEXT NOT NULL" + ", " + LAT_LONG_TIME + " TEXT NOT NULL" +");";


    public DBHelper(Context context) {
        // onCreate runs only for a new file. onUpgrade does nothing, so a higher DB_VERSION would
        // keep the existing table as it is.
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /* for storing all the latitude and longitude */
    public boolean insertLatLong(double latitude, double longitude, double accuracy, String time, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(LATITUDE, latitude);
        values.put(LONGITUDE, longitude);
        values.put(ACCURACY, accuracy);
        values.put(LAT_LONG_TIME, time);
        // Each call adds one row, appended after the earlier rows in id order; the log line echoes
        // only the coordinate pair.
        db.insert(LAT_LONG_TABLE_NAME, null, values);
        LogUtil.e("inserted : " + latitude + "," + longitude);
        return true;
    }

    /**
     * Output is a nested array of latitude,longitude pairs in table order, e.g.
     * [[12.9,77.5],[13.0,77.6]]; an empty table gives [].
     */
    public String getAllLatLong(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM " + LAT_LONG_TABLE_NAME, null);
        StringBuilder buildLatLong = new StringBuilder();
        buildLatLong.append("[");
        if (c != null) {
            c.moveToFirst();
        }
        // Without this count check, the do-while body would run once against an empty cursor. With
        // it, the loop is skipped and only "[" and "]" are written.
        if (c.getCount() > 0) do {
            try {
                buildLatLong.append("[");
                buildLatLong.append(c.getString(c.getColumnIndex(LATITUDE)));
                buildLatLong.append(",");
                buildLatLong.append(c.getString(c.getColumnIndex(LONGITUDE)));
                buildLatLong.append("]");
                // The separator is written only when another row follows, so a single row gives
                // [[12.9,77.5]].
                if (!c.isLast()) {
                    buildLatLong.append(",");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (c.moveToNext());
        buildLatLong.append("]");
        LogUtil.e("trip path" + buildLatLong.toString());
        c.close();
        return buildLatLong.toString();
    }

    /**
     * Same walk as getAllLatLong, with four values per entry: [lat,lon,accuracy,time]. The stored
     * time text is appended raw, without quotes, and an empty table gives [].
     */
    public String getAllLatLongWithAccuracy(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM " + LAT_LONG_TABLE_NAME, null);
        StringBuilder buildLatLong = new StringBuilder();
        buildLatLong.append("[");
        if (c != null) {
            c.moveToFirst();
        }
        if (c.getCount() > 0) do {
            try {
                buildLatLong.append("[");
                buildLatLong.append(c.getString(c.getColumnIndex(LATITUDE)));
                buildLatLong.append(",");
                buildLatLong.append(c.getString(c.getColumnIndex(LONGITUDE)));
                buildLatLong.append(",");
                buildLatLong.append(c.getString(c.getColumnIndex(ACCURACY)));
                buildLatLong.append(",");
                buildLatLong.append(c.getString(c.getColumnIndex(LAT_LONG_TIME)));
                buildLatLong.append("]");
                if (!c.isLast()) {
                    buildLatLong.append(",");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (c.moveToNext());
        buildLatLong.append("]");
        LogUtil.e("trip path" + buildLatLong.toString());
        // The cursor is closed after the string is built and logged; each call runs a fresh query.
        c.close();
        return buildLatLong.toString();

    }

    /**
     * Empties the table in one statement. Because the id column uses AUTOINCREMENT, ids of cleared
     * rows are not reused by later inserts.
     */
    public void deleteAllLatLong(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + LAT_LONG_TABLE_NAME);
    }
}
