/*
 * Routes three table paths under one authority to one shared MyDB. query and insert dispatch on
 * the matched code to that table's own MyDB method, update accepts only DriverLog and TripLog, and
 * delete and getType go through table() for the table name. The database is opened once in
 * onCreate, and every later call uses that connection. Any URI the matcher does not know throws
 * IllegalArgumentException.
 */
package brilalin.com.trucklogDb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves content://brilalin.com.LogIT/DriverLog, /TripLog and /ExceptionLog over one MyDB.
 */
public class MyContentProvider extends ContentProvider
{
    public static final String AUTHORITY = "brilalin.com.LogIT";

    private static final int DRIVER = 1;
    private static final int TRIP = 2;
    private static final int EXCEPTION = 3;

    /**
     * Only the bare table paths are registered, so a URI with an appended id such as
     * .../DriverLog/5 gets NO_MATCH and is rejected.
     */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        matcher.addURI(AUTHORITY, DriverConstants.TABLE_NAME_DRIVER, DRIVER);
        matcher.addURI(AUTHORITY, TripConstants.TABLE_NAME_TRIP, TRIP);
        matcher.addURI(AUTHORITY, ExceptionRecordConstants.TABLE_NAME_EXCEPTION, EXCEPTION);
    }

    private MyDB db;

    @Override
    public boolean onCreate()
    {
        db = new MyDB(getContext());
        db.open();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        switch (matcher.match(uri))
        {
            case DRIVER:
                return db.getLogBook(uri, projection, selection, selectionArgs, sortOrder);
            case TRIP:
                return db.getTripRecs(uri, projection, selection, selectionArgs, sortOrder);
            case EXCEPTION:
                return db.getExceptionRecs(uri, projection, selection, selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id;
        switch (matcher.match(uri))
        {
            case DRIVER:
                id = db.insertLogRecord(uri, values);
                break;
            case TRIP:
                id = db.insertTripRecord(uri, values);
                break;
            case EXCEPTION:
                id = db.insertExceptionRecord(uri, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A negative id from MyDB yields null. Otherwise the row id is appended, e.g. id 7 on
        // .../TripLog gives .../TripLog/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // ExceptionLog has no case here, so an update on it throws just as an unknown URI does.
        switch (matcher.match(uri))
        {
            case DRIVER:
                return (int) db.updateLogRecord(uri, values, selection, selectionArgs);
            case TRIP:
                return (int) db.updateTripRecord(uri, values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        // Every table reports a directory type, e.g.
        // vnd.android.cursor.dir/vnd.brilalin.com.LogIT.DriverLog. An unmatched URI throws from
        // table().
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    /**
     * Turns a matched URI into its table name for the calls that need only the name. delete hands
     * that name and the caller's selection straight to MyDB.delete.
     */
    private static String table(Uri uri)
    {
        switch (matcher.match(uri))
        {
            case DRIVER:
                return DriverConstants.TABLE_NAME_DRIVER;
            case TRIP:
                return TripConstants.TABLE_NAME_TRIP;
            case EXCEPTION:
                return ExceptionRecordConstants.TABLE_NAME_EXCEPTION;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
