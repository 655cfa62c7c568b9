/*
 * Serializable holder for one driver log record: state, entry and exit times, location, miles,
 * remarks and driver identity, with no behavior of its own.
 */
package brilalin.com.LogIT;

import java.io.Serializable;

public class driverRecordBlob implements Serializable {
	private static final long serialVersionUID = 1L;
	int id;
	int State;
	Long dateEntered;
	Long dateExit;
	String Address;
	float Miles;
	String Latitude;
	String Longitude;
	int DiagCode;
	Long TripRec;
	String Remarks;
	String Driver;
	String DriverId;
}
