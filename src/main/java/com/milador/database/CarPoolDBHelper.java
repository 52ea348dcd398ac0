/*
 * Stores timestamped location fixes, each with an accuracy figure, in one SQLite table in its own
 * database file, and reads them back as bracketed text. Every insert, read and delete takes the
 * caller's open SQLiteDatabase, so the caller owns the connection and this class only supplies the
 * schema when the file is first made. The two readers walk the same table in query order. They
 * differ only in how many columns each entry carries.
 */
package com.milador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milador.util.LogUtil;

public class CarPoolDBHelper extends SQLiteOpenHelper {


    private static final int DB_VERSION = 1;
    static String DB_NAME = "carpooltrippath.db";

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
     * All four data columns are TEXT, so SQLite type affinity stores the doubles passed to
     * insertLatLong as text, and the readers get them back with getString; 12.9 comes back as
     * "12.9". The AUTOINCREMENT id is never read by this class.
     */
    private final String CREATE_TABLE = "create table " + LAT_LONG_TABLE_NAME + "(" + LAT_LONG_ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + LATITUDE + " TEXT NOT NULL, " + LONGITUDE +
            " TEXT NOT NULL, " + ACCURACY + " TEXT NOT NULL" + ", " + LAT_LONG_TIME + " TEXT NOT NULL" +");";


    public CarPoolDBHelper(Context context) {
        // onCreate runs only when the database file does not yet exist. Because onUpgrade is
        // empty, raising DB_VERSION would leave an existing table exactly as it was.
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
        db.insert(LAT_LONG_TABLE_NAME, null, values);
        LogUtil.e("inserted : " + latitude + "," + longitude);
        return true;
    }

    /**
     * Builds [[lat,lon],...] from every row. On an empty table the first getString throws, the
     * catch prints it, moveToNext returns false, and the result is [].
     */
    public String getAllLatLong(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM " + LAT_LONG_TABLE_NAME, null);
        StringBuilder buildLatLong = new StringBuilder();
        buildLatLong.append("[");
        if (c != null) {
            c.moveToFirst();
        }
        do {
            try {
                String latitude = c.getString(c.getColumnIndex(LATITUDE));
                buildLatLong.append("[");
                buildLatLong.append(latitude);
                buildLatLong.append(",");
                buildLatLong.append(c.getString(c.getColumnIndex(LONGITUDE)));
                buildLatLong.append("]");
                // The comma goes only between entries, so two rows give [[12.9,77.5],[13.0,77.6]]
                // with no trailing separator.
                if (!c.isLast()) {
                    buildLatLong.append(",");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (c.moveToNext());
        c.close();
        buildLatLong.append("]");
        LogUtil.e("trip path" + buildLatLong.toString());
        return buildLatLong.toString();
    }

    /**
     * Same walk as getAllLatLong, but each entry is [lat,lon,accuracy,time]. The time text is
     * appended exactly as stored, without quotes.
     */
    public String getAllLatLongWithAccuracy(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM " + LAT_LONG_TABLE_NAME, null);
        StringBuilder buildLatLong = new StringBuilder();
        buildLatLong.append("[");
        if (c != null) {
            c.moveToFirst();
        }
        do {
            try {
                String latitude = c.getString(c.getColumnIndex(LATITUDE));
                buildLatLong.append("[");
                buildLatLong.append(latitude);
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
        c.close();
        buildLatLong.append("]");
        LogUtil.e("trip path" + buildLatLong.toString());
        return buildLatLong.toString();

    }

    /**
     * Removes every row but keeps the table. Under AUTOINCREMENT, ids of deleted rows are not
     * handed out again.
     */
    public void deleteAllLatLong(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + LAT_LONG_TABLE_NAME);
    }
}
