package brilalin.com.trucklogDb;

// table for logging any exceptions occuring during normal operations.
public class ExceptionRecordConstants
{
    /**
     * Column names of the exception log table created in MyDbHelper.
     */
    public static final String KEY_ID = "_id";

    public static final String DATE_OF_EXCEPTION = "exDate";
    public static final String EXCEPTION_STRING = "exceptionString";

    public static final String TABLE_NAME_EXCEPTION = "ExceptionLog";

}
