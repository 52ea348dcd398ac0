/*
 * Keeps saved addresses in a SQLite table in its own database file and maps rows to and from
 * FavoriteAddressBean. Insert, update, delete and read each take the caller's open SQLiteDatabase;
 * the class itself only creates the schema when the file is first made. Update and delete find
 * rows by title rather than by the generated id, so the title works as the key even though the
 * schema does not make it unique. Reading walks every row in query order and builds one bean per
 * row.
 */
package com.milador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milador.bean.FavoriteAddressBean;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAddressDBHelper extends SQLiteOpenHelper {


    private static final int DB_VERSION = 1;
    static String DB_NAME = "favoriteaddress.db";


    private String TABLE_FAVORITE_ADDRESS = "favoriteaddress";

    private final String FAVORITE_ID = "favoriteId";
    private final String FAVORITE_PLACE_ID = "favoritePlaceId";
    private final String FAVORITE_TITLE = "favoriteTitle";
    private final String FAVORITE_DESCRIPTION = "favoriteDescription";
    private final String FAVORITE_LATITUDE = "favoriteLatitude";
    private final String FAVORITE_LONGITUDE = "favoriteLongitude";
    private final String FAVORITE_COUNTRY_CODE = "favoriteCountryCode";
    private final String FAVORITE_COUNTRY_NAME = "favoriteCountryName";
    private final String FAVORITE_STATE = "favoriteState";
    private final String FAVORITE_POSTAL_CODE = "favoritePostalCode";


    /**
     * Every column except the place id is NOT NULL. A bean with a null title, description,
     * coordinate, country code, country name, state or postal code therefore cannot be stored. The
     * AUTOINCREMENT id is never copied into a bean.
     */
    private final String CREATE_PAYMENT_TABLE = "create table " + TABLE_FAVORITE_ADDRESS + "(" + FAVORITE_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FAVORITE_PLACE_ID + " TEXT, " + FAVORITE_TITLE + " TEXT NOT NULL, "
            + FAVORITE_LATITUDE + " TEXT NOT NULL, "+ FAVORITE_LONGITUDE + " TEXT NOT NULL" + ", " + FAVORITE_COUNTRY_CODE
            + " TEXT NOT NULL, "+ FAVORITE_COUNTRY_NAME + " TEXT NOT NULL" + ", " +FAVORITE_STATE
            + " TEXT NOT NULL, "+ FAVORITE_POSTAL_CODE + " TEXT NOT NULL" +", "+ FAVORITE_DESCRIPTION + " TEXT NOT NULL" +");";

    public FavoriteAddressDBHelper(Context context) {
        // onCreate runs only for a new file. onUpgrade is empty, so raising DB_VERSION would leave
        // an existing table and its columns unchanged.
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_PAYMENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /* for insert the favorite address*/
    public boolean insertFavoriteAddress(FavoriteAddressBean favoriteAddressBean,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        // The result is false when insert adds no row.
        values.put(FAVORITE_PLACE_ID, favoriteAddressBean.getPlaceId());
        // Place id is the only column allowed to be null, so a bean without one can still be
        // inserted.
        values.put(FAVORITE_TITLE, favoriteAddressBean.getTitle());
        values.put(FAVORITE_DESCRIPTION, favoriteAddressBean.getDescription());
        values.put(FAVORITE_LATITUDE, favoriteAddressBean.getLatitude());
        values.put(FAVORITE_LONGITUDE, favoriteAddressBean.getLongitude());
        values.put(FAVORITE_COUNTRY_CODE, favoriteAddressBean.getCountryCode());
        values.put(FAVORITE_COUNTRY_NAME, favoriteAddressBean.getCountryName());
        values.put(FAVORITE_STATE, favoriteAddressBean.getState());
        values.put(FAVORITE_POSTAL_CODE, favoriteAddressBean.getPostalCode());
        return db.insert(TABLE_FAVORITE_ADDRESS, null, values) != -1;
    }

    /* for delete the favorite address*/
    public boolean deleteFavoriteAddress(FavoriteAddressBean favoriteAddressBean,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put(FAVORITE_PLACE_ID, favoriteAddressBean.getPlaceId());
        values.put(FAVORITE_TITLE, favoriteAddressBean.getTitle());
        values.put(FAVORITE_DESCRIPTION, favoriteAddressBean.getDescription());
        values.put(FAVORITE_LATITUDE, favoriteAddressBean.getLatitude());
        values.put(FAVORITE_LONGITUDE, favoriteAddressBean.getLongitude());
        values.put(FAVORITE_COUNTRY_NAME, favoriteAddressBean.getCountryName());
        values.put(FAVORITE_STATE, favoriteAddressBean.getState());
        values.put(FAVORITE_POSTAL_CODE, favoriteAddressBean.getPostalCode());
        // Only the title is matched. Every row sharing the bean's title is removed, and true is
        // returned even when no row matched.
        db.delete(TABLE_FAVORITE_ADDRESS, FAVORITE_TITLE + " = ?",
                new String[]{favoriteAddressBean.getTitle()});
        return true;
    }

    /* for update the favorite address*/
    public boolean updateFavoriteAddress(FavoriteAddressBean favoriteAddressBean,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put(FAVORITE_PLACE_ID, favoriteAddressBean.getPlaceId());
        values.put(FAVORITE_TITLE, favoriteAddressBean.getTitle());
        values.put(FAVORITE_DESCRIPTION, favoriteAddressBean.getDescription());
        values.put(FAVORITE_LATITUDE, favoriteAddressBean.getLatitude());
        values.put(FAVORITE_LONGITUDE, favoriteAddressBean.getLongitude());
        values.put(FAVORITE_COUNTRY_NAME, favoriteAddressBean.getCountryName());
        values.put(FAVORITE_STATE, favoriteAddressBean.getState());
        values.put(FAVORITE_POSTAL_CODE, favoriteAddressBean.getPostalCode());
        // Rows are matched by title, so all rows with that title receive the same values. The
        // country code is not among the values and keeps what was stored. The title in the values
        // equals the match key, so this call cannot rename an address.
        db.update(TABLE_FAVORITE_ADDRESS, values, FAVORITE_TITLE + " = ?",
                new String[]{favoriteAddressBean.getTitle()});
        return true;
    }


    /* for get all favorite address*/
    public List<FavoriteAddressBean> getAllFavoriteAddress(SQLiteDatabase db) {
        // On an empty table the first getString throws and the catch prints it. moveToNext then
        // returns false, so the list comes back empty rather than null.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_FAVORITE_ADDRESS, null);
        FavoriteAddressBean favoriteAddressBean;
        List<FavoriteAddressBean> favoriteAddressBeanList = new ArrayList<>();
        if (c != null) {
            c.moveToFirst();
        }
        do {
            try {
                favoriteAddressBean = new FavoriteAddressBean();
                favoriteAddressBean.setPlaceId(c.getString(c.getColumnIndex(FAVORITE_PLACE_ID)));
                favoriteAddressBean.setTitle(c.getString(c.getColumnIndex(FAVORITE_TITLE)));
                favoriteAddressBean.setDescription(c.getString(c.getColumnIndex(FAVORITE_DESCRIPTION)));
                favoriteAddressBean.setLatitude(c.getString(c.getColumnIndex(FAVORITE_LATITUDE)));
                favoriteAddressBean.setLongitude(c.getString(c.getColumnIndex(FAVORITE_LONGITUDE)));
                favoriteAddressBean.setCountryCode(c.getString(c.getColumnIndex(FAVORITE_COUNTRY_CODE)));
                favoriteAddressBean.setCountryName(c.getString(c.getColumnIndex(FAVORITE_COUNTRY_NAME)));
                favoriteAddressBean.setState(c.getString(c.getColumnIndex(FAVORITE_STATE)));
                favoriteAddressBean.setPostalCode(c.getString(c.getColumnIndex(FAVORITE_POSTAL_CODE)));
                // A bean is added only after all nine columns are read. A row whose read throws is
                // left out instead of being added half-filled.
                favoriteAddressBeanList.add(favoriteAddressBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (c.moveToNext());
        c.close();

        return favoriteAddressBeanList;
    }

    /*for delete all favorite address*/
    public void deleteAllFavoriteAddress(SQLiteDatabase db) {
        // Clears every saved address but keeps the table for later inserts; AUTOINCREMENT keeps
        // ids from being reused.
        db.execSQL("DELETE FROM " + TABLE_FAVORITE_ADDRESS);
    }
}
