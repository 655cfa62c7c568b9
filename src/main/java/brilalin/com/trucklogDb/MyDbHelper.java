/*
 * Defines the SQLite schema for the driver log, trip and exception tables and plugs it into
 * SQLiteOpenHelper. That base class calls onCreate when the database is new and onUpgrade when the
 * stored version is lower than the one passed to the constructor. MyDB builds this helper with the
 * name and version from DriverConstants and then asks it for a handle. That first request is what
 * triggers the create or the upgrade.
 */
package brilalin.com.trucklogDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import brilalin.com.LogIT.Log;

public class MyDbHelper extends SQLiteOpenHelper
{

    public MyDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    /**
     * Autoincrement on _id stops SQLite from reusing ids of deleted rows. Declared types such as
     * long and float only set SQLite type affinity, so the ContentValues keys callers use must
     * match these column names.
     */
    private static final String CREATE_TABLE_DRIVER =
            "create table " + DriverConstants.TABLE_NAME_DRIVER +
                    " ( " + DriverConstants.KEY_ID + " integer primary key autoincrement, " +
                    DriverConstants.DRIVER_NAME + " text not null, " +
                    DriverConstants.REMARKS + " text , " +
                    DriverConstants.DATE_ENTERED + " long, " +
                    DriverConstants.DATE_EXIT + " long, " +
                    DriverConstants.ADDRESS + " text ," +
                    DriverConstants.LATITUDE + " text ," +
                    DriverConstants.LONGITUDE + " text ," +
                    DriverConstants.STATE + " int ," +
                    DriverConstants.MILES + " float ," +
                    DriverConstants.DIAG_CODE + " int ," +
                    DriverConstants.DRIVER_ID + " text , " +
                    DriverConstants.TRIP_REC + " long, " +
                    DriverConstants.DRIVER_CDL + " text " +
                    ");";


    private static final String CREATE_TABLE_TRIP =
            "create table " + TripConstants.TABLE_NAME_TRIP +
                    " ( " + TripConstants.KEY_ID + " integer primary key autoincrement, " +
                    TripConstants.DRIVER_NAME + " text not null, " +
                    TripConstants.SECOND_DRIVER + " text, " +
                    TripConstants.TRUCK_NUM + " text , " +
                    TripConstants.TRAILER_NUM + " text , " +
                    TripConstants.CARRIER + " text , " +
                    TripConstants.CARRIER_ADDR + " text , " +
                    TripConstants.BOL + " text ," +
                    TripConstants.SHIPPER + " text , " +
                    TripConstants.COMMODITY + " text ," +
                    TripConstants.CREATE_DATE + " long ," +
                    TripConstants.CARRIER_USDOT + " text ," +
                    TripConstants.TRUCK_VIN + " text ," +
                    TripConstants.TRUCK_LIC + " text ," +
                    TripConstants.TRAILER_LIC + " text ," +
                    TripConstants.DRIVER_ID + " text " +
                    ");";


    /**
     * The exception date is text not null, so an insert without it fails and MyDB returns -1.
     */
    private static final String CREATE_TABLE_EXCEPTION =
            "create table " + ExceptionRecordConstants.TABLE_NAME_EXCEPTION +
                    " ( " + ExceptionRecordConstants.KEY_ID + " integer primary key autoincrement, " +
                    ExceptionRecordConstants.DATE_OF_EXCEPTION + " text not null, " +
                    ExceptionRecordConstants.EXCEPTION_STRING + " text " +
                    ");";

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.v("MyDBhelper onCreate", "Creating all the tables");
        // Each statement has its own try, so one that fails, for example because its table already
        // exists, is logged and the remaining tables are still created.
        try
        {
            db.execSQL(CREATE_TABLE_DRIVER);
        } catch (SQLiteException e)
        {
            Log.v("create driver table exception", e.getMessage());
        }
        try
        {
            db.execSQL(CREATE_TABLE_TRIP);
        } catch (SQLiteException e)
        {
            Log.v("create trip table exception", e.getMessage());
        }
        try
        {
            db.execSQL(CREATE_TABLE_EXCEPTION);
        } catch (SQLiteException e)
        {
            Log.v("create exception table exception", e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.v("MyDBhelper",
                "Upgrading from version " + oldVersion + " to "
                        + newVersion + " which will destroy onn existing data");
        // Only the driver and exception tables are dropped here, so the trip table and its rows
        // are kept; onCreate then recreates the two dropped tables, and its attempt to create the
        // existing trip table fails and is only logged.
        db.execSQL("drop table if exists " + DriverConstants.TABLE_NAME_DRIVER);
        db.execSQL("drop table if exists " + ExceptionRecordConstants.TABLE_NAME_EXCEPTION);
        onCreate(db);

    }

}
