package com.milador.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uses a prebuilt spaxi.db shipped in assets rather than a schema from onCreate. onCreate and
 * onUpgrade therefore create nothing.
 */
public class Databasehelper extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.spaxiappuser/databases/";

    static String DB_NAME = "spaxi.db";


    private SQLiteDatabase mDataBase;

    private final Context mContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context
     */
    public Databasehelper(Context context) {

        super(context, DB_NAME, null, 1);//1? its Database Version

        // Taken from the context's database path, so the file is opened and copied where the
        // existence check looks.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

        this.mContext = context;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException {

        try {
            boolean dbExist = checkDataBase();
            mDataBase = null;

            // getReadableDatabase creates an empty file in the databases directory. It is closed
            // before the asset bytes overwrite it, so no open handle holds the file during the
            // copy.
            if (!dbExist) {
                //By calling this method and empty database will be created into the default system path of your application so we are gonna be able to overwrite that database with our database.
                mDataBase = this.getReadableDatabase();

                mDataBase.close();

                try {

                    copyDataBase();

                } catch (IOException e) {

                    // Error is not an Exception, so a failed copy escapes the outer catch. Other
                    // exceptions are only printed.
                    throw new Error("Error copying database");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        // A file that exists but will not open read-write counts as missing and is copied again.
        if (mContext.getDatabasePath(DB_NAME).exists()) {
            SQLiteDatabase checkDB = null;

            try {
                String myPath = DB_PATH + DB_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

            } catch (SQLiteException e) {
                e.printStackTrace();
                //database does't exist yet.
            }

            if (checkDB != null) {
                checkDB.close();
            }
            return checkDB != null ? true : false;

        } else {
            return false;
        }


    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytesStream.
     */
    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream mInput = mContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream mOutPut = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];

        int length;

        // Copies in 1024-byte chunks until read returns -1 at end of asset.
        try {
            while ((length = mInput.read(buffer)) > 0) {
                mOutPut.write(buffer, 0, length);
            }

            mOutPut.flush();
        } finally {
            //Close the streams
            mOutPut.close();

            mInput.close();
        }
        Log.e("Database Update", "Copy Database Successfully");
    }

    /**
     * This must run before any query or insert below, since they all use mDataBase.
     */
    public void openDataBase() {

        //Open the database
        String myPath = DB_PATH + DB_NAME;

        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

    }

    /**
     * Closes the handle from openDataBase before the helper's own.
     */
    @Override
    public synchronized void close() {

        if (mDataBase != null)
            mDataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    // Offline User Charge time stemp insert
    public void insertOffLineUserTimeStemp(String userId, String timeStemp) {
        // REPLACE overwrites an existing row only when a unique or primary-key constraint on the
        // table conflicts; otherwise it adds a row.
        mDataBase.execSQL("REPLACE INTO OffLineUser (user_id, timestamp) VALUES (?, ?)", new Object[]{userId, timeStemp});
    }

    /**
     * Returns how much of defaultTimeStamp remains since the first time stored for userId, never
     * below 0. With default 600, stored 1000 and current 1250, the result is 600 - 250 = 350.
     */
    public String getUserTimeStempDiff(String userId, String timeStamp, String defaultTimeStamp) {
        long oldTimeStemp = Long.parseLong(timeStamp);
        long defaultTime = 0;
        // An empty default counts as 0, so the result is "0". Non-numeric strings throw
        // NumberFormatException.
        if (!defaultTimeStamp.equals("")) {
            defaultTime = Long.parseLong(defaultTimeStamp);
        }
        String sql = "SELECT timestamp FROM  OffLineUser WHERE user_id=?";
        Cursor cu = mDataBase.rawQuery(sql, new String[]{userId});
        if (cu.getCount() > 0) {
            cu.moveToFirst();
            String value = cu.getString(cu.getColumnIndex("timestamp"));
            timeStamp = value;
        } else {
            // On a first call the current time is stored, so the difference is 0 and the full
            // default comes back.
            insertOffLineUserTimeStemp(userId, timeStamp);
        }
        cu.close();
        defaultTime = defaultTime - (oldTimeStemp - Long.parseLong(timeStamp));
        if (defaultTime > 0) {
            return defaultTime + "";
        } else {
            return "0";
        }
    }

    public void deleteUserTimeStemp(String userId) {
        mDataBase.delete("OffLineUser", "user_id=?", new String[]{userId});
    }

    public void deleteUserTimeStempTable() {
        mDataBase.delete("OffLineUser", null, null);
    }


    /**
     * For country name
     */
    public Cursor getCountryList() {
        // The cursor is returned on its first row, sorted by country, and the caller must close
        // it.
        Cursor cu = mDataBase.rawQuery("select * from code ORDER BY country", null);
        if (cu != null) {
            cu.moveToFirst();
        }
        return cu;
    }
}
