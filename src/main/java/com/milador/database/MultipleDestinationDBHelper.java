/*
 * Stores a list of destinations, each with coordinates and a title, in one SQLite table in its own
 * database file, and reads them back as a JSON array. Every call takes the caller's open
 * SQLiteDatabase, so this class only creates the schema on first open. Rows come back in query
 * order.
 */
package com.milador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milador.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultipleDestinationDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    static String DB_NAME = "multipleDestination.db";
    //Table
    // destination table
    private final String DESTINATION_TABLE_NAME = "destination";
    private final String DESTINATION_ID = "destinationId";
    private final String DESTINATION_LATITUDE = "destinationLatitude";
    private final String DESTINATION_LONGITUDE = "destinationLongitude";
    private final String DESTINATION_TITLE = "destinationTitle";
    private final String ACCURACY = "accuracy";

    /**
     * The accuracy column is NOT NULL even though destinations carry no accuracy.
     * insertDestination fills it with 0.0, which TEXT affinity stores as "0.0".
     */
    private final String CREATE_TABLE = "create table " + DESTINATION_TABLE_NAME + "(" + DESTINATION_ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + DESTINATION_LATITUDE + " TEXT NOT NULL, " + DESTINATION_LONGITUDE +
            " TEXT NOT NULL, " + ACCURACY + " TEXT NOT NULL" +", "+DESTINATION_TITLE+" TEXT NOT NULL" +");";


    public MultipleDestinationDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /* for storing a destination with its title */
    public boolean insertDestination(double latitude, double longitude, String title, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(DESTINATION_LATITUDE, latitude);
        values.put(DESTINATION_LONGITUDE, longitude);
        // Without this value the NOT NULL accuracy column would make the insert add no row.
        values.put(ACCURACY, 0.0);
        values.put(DESTINATION_TITLE, title);
        db.insert(DESTINATION_TABLE_NAME, null, values);
        LogUtil.e("inserted : " + latitude + "," + longitude);
        return true;
    }

    /**
     * Each row becomes an object such as {"lat":"12.9","lon":"77.5","address":"Home"}, where the
     * coordinates are strings read from TEXT columns and accuracy is left out. On an empty table
     * the first read throws, the catch prints it, and the array stays empty.
     */
    public JSONArray getAllDestination(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM " + DESTINATION_TABLE_NAME, null);
        JSONArray jsonArray = new JSONArray();
        if (c != null) {
            c.moveToFirst();
        }
        do {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lat", c.getString(c.getColumnIndex(DESTINATION_LATITUDE)));
                jsonObject.put("lon", c.getString(c.getColumnIndex(DESTINATION_LONGITUDE)));
                jsonObject.put("address", c.getString(c.getColumnIndex(DESTINATION_TITLE)));
                jsonArray.put(jsonObject);
            } catch (Exception e){
                e.printStackTrace();
            }
        } while (c.moveToNext());
        c.close();
        LogUtil.e("trip path" + jsonArray.toString());
        return jsonArray;
    }

    /**
     * Clears every destination row but keeps the table, so a new list can be inserted afterwards.
     */
    public void deleteAllLatLong(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + DESTINATION_TABLE_NAME);
    }
}
