/*
 * Column names and the table name for the trip table, which MyDbHelper uses to build it and MyDB
 * uses for trip inserts, updates and queries.
 */
package brilalin.com.trucklogDb;

public class TripConstants
{
    // Database columns for the DB table
    public static final String KEY_ID = "_id";

    /**
     * Driver and DriverId share their strings with DriverConstants, so both tables use the same
     * column names for driver name and id.
     */
    public static final String DRIVER_NAME = "Driver";
    public static final String SECOND_DRIVER = "SecondDriver";
    public static final String TRUCK_NUM = "TruckNum";
    public static final String TRAILER_NUM = "TrailerNum";
    public static final String CARRIER = "Carrier";
    public static final String CARRIER_ADDR = "CarrierAddr";
    public static final String BOL = "BillOfLading";
    public static final String SHIPPER = "Shipper";
    public static final String COMMODITY = "Commodity";
    public static final String CREATE_DATE = "CreateDate";
    public static final String CARRIER_USDOT = "CarrierDOT";
    public static final String TRUCK_VIN = "TruckVin";
    public static final String TRUCK_LIC = "TruckLic";
    public static final String TRAILER_LIC = "TrailerLic";
    public static final String DRIVER_ID = "DriverId";


    public static final String TABLE_NAME_TRIP = "TripLog";


}
