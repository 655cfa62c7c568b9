/*
 * Wraps one SQLiteDatabase handle for the driver log, trip and exception tables and offers insert,
 * update, query and delete calls that each go straight to that handle. The constructor only builds
 * the MyDbHelper, so open() must be called before any other method. close() then ends use of the
 * handle. Insert and update failures are logged and reported as -1, while delete and the three
 * queries let exceptions reach the caller.
 */
package brilalin.com.trucklogDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import brilalin.com.LogIT.Log;

public class MyDB
{
    private final MyDbHelper dbhelper;
    /**
     * Null until open() runs, and every other method dereferences it.
     */
    private SQLiteDatabase db;
    private final Context context;

    public MyDB(Context ctx)
    {
        context = ctx;
        dbhelper = new MyDbHelper(context, DriverConstants.DATABASE_NAME, null,
                DriverConstants.DATABASE_VERSION);
    }

    public void close()
    {
        Log.v("MyDb", "Database Close");
        db.close();
    }

    public void open() throws SQLiteException
    {
        try
        {
            // A writable handle is tried first; if that throws, the error is logged and
            // getReadableDatabase is tried instead, and any exception from that second call
            // reaches the caller through the throws clause.
            db = dbhelper.getWritableDatabase();
            Log.v("MyDb", "Database Open");
        } catch (SQLiteException ex)
        {
            Log.v("Open Database exception caught", ex.getMessage());
            db = dbhelper.getReadableDatabase();
        }
    }

    // insert into the driver log
    public long insertLogRecord(Uri mUri, ContentValues values)
    {
        // Stays -1 when the insert throws, and SQLiteDatabase.insert also returns -1 on its own
        // failures; otherwise it becomes the new row id.
        long ret = -1;
        try
        {
            Log.v("MyDb", "Database Insert Log");
            ret = db.insert(DriverConstants.TABLE_NAME_DRIVER, null, values);
        } catch (SQLiteException ex)
        {
            Log.v("Insert into Log Database exception caught", ex.getMessage());
        }

        return ret;
    }


    /******
    ADD a Trip ROW to trip table
     ********/
    public long insertTripRecord(Uri mUri, ContentValues values)
    {
        long ret = -1;
        try
        {
            Log.v("MyDb", "InsertTrip");
            ret = db.insert(TripConstants.TABLE_NAME_TRIP, null, values);
        } catch (SQLiteException ex)
        {
            Log.v("INSERT", ex.getMessage());
        }
        return ret;
    }

    /*****
     ADD an exception record to the table
     *******/
    public long insertExceptionRecord(Uri mUri, ContentValues values)
    {
        long ret = -1;
        try
        {
            Log.v("MyDb", "insert Exception");
            ret = db.insert(ExceptionRecordConstants.TABLE_NAME_EXCEPTION, null, values);
        } catch (SQLiteException e)
        {
            Log.v("Insert into Exception Database exception caught", e.getMessage());
        }

        return ret;

    }
    /*****
     UPDATE ROWS in the DRIVER LOG table
     ****/
    public long updateLogRecord(Uri mUri, ContentValues values,
            String selection, String[] selectionArgs)
    {
        // Becomes the number of rows changed, so 0 means the selection matched nothing while -1
        // means the update threw; a null selection updates every row.
        long ret = -1;
        try
        {
            Log.v("MyDb", "UpdateLog");
            ret = db.update(DriverConstants.TABLE_NAME_DRIVER, values,
                    selection, selectionArgs);
        } catch (SQLiteException ex)
        {
            Log.v("update into Trip Database exception caught", ex.getMessage());
        }
        return ret;
    }

    /****** UPDATE rows in the Tripp table *******/
    public long updateTripRecord(Uri mUri, ContentValues values,
            String selection, String[] selectionArgs)
    {
        long ret = -1;
        try
        {
            Log.v("MyDb", "update trip");
            ret = db.update(TripConstants.TABLE_NAME_TRIP, values, selection,
                    selectionArgs);
        } catch (SQLiteException ex)
        {
            Log.v("UPDATE", ex.getMessage());
        }
        return ret;
    }

    /* D E L E T E */
    public int delete(String table, String where, String[] whereArgs)
    {
        Log.v("MyDb", "Database delete Table");
        int result;
        // The table name is passed straight through, so this works on any of the three tables; a
        // null where deletes every row and returns that count, and exceptions are not caught here.
        result = db.delete(table, where, whereArgs);
        return result;
    }

    /****** GET ROWS FROM THE DRIVERlog TABLE *****/
    public Cursor getLogBook(Uri uri, String[] projection,
            String whereClause, String[] whereArgs, String sortOrder)
    {
        Log.v("MyDb", "getLogBook");
        // Group-by and having are null, so matching rows come back ungrouped; the caller owns the
        // returned Cursor and must close it.
        Cursor cursor = db.query(DriverConstants.TABLE_NAME_DRIVER,
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder);
        return cursor;
    }

    /****GET FROM TRIP TABLE**********/
    public Cursor getTripRecs(Uri uri, String[] projection,
            String whereClause, String[] whereArgs, String sortOrder)
    {
        Log.v("MyDb", "getTripRecords");
        Cursor cursor = db.query(TripConstants.TABLE_NAME_TRIP,
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder);
        return cursor;
    }

    /*GET EXCEPTION ROWS*/
    public Cursor getExceptionRecs(Uri uri, String[] projection,
            String whereClause, String[] whereArgs, String sortOrder)
    {
        Log.v("MyDb", "getExceptionREcs");
        Cursor cursor = db.query(ExceptionRecordConstants.TABLE_NAME_EXCEPTION,
                projection,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder);

        return cursor;
    }
}
