/*
 * Plain data holder for one trip's drivers, truck, trailer, carrier, load and trip date, with a
 * creation time and an ID.
 */
package brilalin.com.LogIT;

public class tripRecordBlob {
	/**
	 * Most text fields start empty rather than null; DriverName and tripDate start null.
	 */
	protected String DriverId = "";
	protected String DriverName;
	Long createDate;
	protected String SecondDriverName = "";
	protected String SecondDriverId = "";
	protected String TruckNumber = "";
	protected String Carrier = "";
	protected String CarrierAddress = "";
	protected String BOL = "";
	protected String Shipper = "";
	protected String Commodity = "";
	protected String TractorVIN = "";
	protected String TruckLicense = "";
	protected String TrailerNumber = "";
	protected String TrailerLicense = "";
	protected String tripDate;
	protected String DriverCDL = "";
	protected String CarrierDOT = "";
	Long ID;
		
}
