/*
 * Names the columns of the driver log table, that table, and the database file and schema version
 * that MyDB passes to MyDbHelper, plus bit flags for the diagnostic code column. MyDbHelper builds
 * its create statement from these names, and onCreate runs only for a new database, so a rename
 * reaches existing installs only after a version bump.
 */
package brilalin.com.trucklogDb;

public class DriverConstants
{
    // Database columns for the Driver table
    public static final String KEY_ID = "_id";


    public static final String DRIVER_NAME = "Driver";
    public static final String REMARKS = "Remarks";
    public static final String DATE_ENTERED = "StateEnterDate";
    public static final String DATE_EXIT = "StateExitDate";
    public static final String ADDRESS = "Address";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String STATE = "State";
    public static final String MILES = "Miles";
    public static final String DIAG_CODE = "DiagCode";
    public static final String DRIVER_ID = "DriverId";
    public static final String TRIP_REC = "TripRec";
    public static final String DRIVER_CDL = "DriverCDL";

    //Diagnostic Codes

    public static final int GPS_ON = 0x00; // 0b00000000;
    /**
     * Apart from GPS_ON, which is zero and so cannot be tested as a bit, each code sets its own
     * single bit, so several can be ORed into the one int DiagCode column, e.g. GPS_OFF |
     * NO_GEOCODER = 0x12.
     */
    public static final int GPS_OFF = 0x02; // 0b00000010;
    public static final int GPS_NO_SYNC = 0x04; // 0b00000100;
    public static final int NO_ADDR_DATA = 0x08; // 0b00001000;
    public static final int NO_GEOCODER = 0x10; // 0b00010000;
    public static final int GEOCODER_SVC_NOT_AVAILABLE = 0x20;  // 0b00100000;
    public static final int GPS_BATTERY = 0x40; // 0b01000000;
    public static final int GPS_PLUGGED_IN = 0x80;  // 0b010000000;
    public static final int GPS_ANDROID_TOO_OLD = 0x100; // 0b100000000;
    public static final int UNKNOWN = 0x200; // 0b1000000000;


    public static final String TABLE_NAME_DRIVER = "DriverLog";

    public static final String DATABASE_NAME = "TruckDB17";
    /**
     * Raising this number makes MyDbHelper.onUpgrade run on existing databases, which drops the
     * driver and exception tables and loses their rows.
     */
    public final static int DATABASE_VERSION = 7;
}
