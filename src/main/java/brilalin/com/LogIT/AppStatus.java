/*
 * Holds one shared in-memory record of driver, vehicle, load, location and hours values, reached
 * through getInstance(). Text setters pass input through filter, which turns null into an empty
 * string and strips newlines and pipe characters. saveTLStatus writes most fields (not driveTime,
 * updateReady or StateEntryDate) into SharedPreferences under fixed keys.
 * restoreTLStatusFromStorage reads those keys back with defaults and does not read Miles, so the
 * key names in the two methods must stay matched. Status and Speed are range-checked both when set
 * and when read, because restored values bypass the setters.
 */
package brilalin.com.LogIT;

import android.content.SharedPreferences;

/**
 * The constructor is private, so getInstance is the only way to get an instance, and callers share
 * the one kept in _instance.
 */
public class AppStatus //singleton
{
    @Override
    public String toString()
    {
        // Reads the fields directly, so Status and Speed appear unclamped and driveTime and
        // updateReady are left out. Each value gets one labelled line between rows of asterisks.
        String str = "*********************************************************************************************\n" +
                "TLStatus = \n" +
                "****  Status: " + Status + "\n" +
                "****  powerSetting: " + powerSetting + "\n" +
                "****  DiagCode: " + DiagCode + "\n" +
                "****  DriverName: " + DriverName + "\n" +
                "****  SecondDriverName: " + SecondDriverName + "\n" +
                "****  TruckNumber: " + TruckNumber + "\n" +
                "****  Carrier: " + Carrier + "\n" +
                "****  CarrierAddress: " + CarrierAddress + "\n" +
                "****  BOL: " + BOL + "\n" +
                "****  Shipper: " + Shipper + "\n" +
                "****  Commodity: " + Commodity + "\n" +
                "****  Remarks: " + Remarks + "\n" +
                "****  TruckLicense: " + TruckLicense + "\n" +
                "****  TrailerNumber: " + TrailerNumber + "\n" +
                "****  TrailerLicense: " + TrailerLicense + "\n" +
                "****  Address: " + Address + "\n" +
                "****  Latitude: " + Latitude + "\n" +
                "****  Longitude: " + Longitude + "\n" +
                "****  DriverId: " + DriverId + "\n" +
                "****  SecondDriverId: " + SecondDriverId + "\n" +
                "****  DriverCDL" + DriverCDL + "\n" +
                "****  CarrierDOT: " + CarrierDOT + "\n" +
                "****  TractorVIN: " + TractorVIN + "\n" +
                "****  LoggedIn: " + LoggedIn + "\n" +
                "****  Dirty: " + Dirty + "\n" +
                "****  InputAllowed: " + InputAllowed + "\n" +
                "****  Time14Hr: " + Time14Hr + "\n" +
                "****  Time10Hr: " + Time10Hr + "\n" +
                "****  StateEntryDate: " + StateEntryDate + "\n" +
                "****  Miles: " + Miles + "\n" +
                "****  Speed: " + Speed + "\n" +
                "****  Video Loop Duration: " + VideoLoopDuration + "\n" +
                "****  Current Trip Record: " + TripRecord + "\n" +
                "****  Clock to Use: " + this.clockToUse + "\n" +
                "*** Reset34Start:" + this.reset34Start + "\n" +
                "*** Reset34End: " + this.reset34End + "\n" +
                "*** weekly70: " + this.weekly70 + "\n" +
                "*** Weekly60: " + this.weekly60 + "\n" +
                "****************************************************************************";

        return str;
    }

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AppStatus _instance = null;
    /**
     * Kept in 0 to 4 by getStatus and setStatus. It starts at 0 as the int default.
     */
    private int Status;
    private int powerSetting = 0;
    private int DiagCode = 0;
    private int VideoLoopDuration = 0;
    private String DriverName = "";
    private String SecondDriverName = "";
    private String TruckNumber = "";
    private String Carrier = "";
    private String CarrierAddress = "";
    private String BOL = "";
    private String Shipper = "";
    private String Commodity = "";
    private String Remarks = "";
    private String TruckLicense = "";
    private String TrailerNumber = "";
    private String TrailerLicense = "";
    private String Address = "";
    private String Latitude = "";
    private String Longitude = "";
    private String DriverId = "";
    private String SecondDriverId = "";
    private String DriverCDL = "";
    private String CarrierDOT = "";
    private String TractorVIN = "";
    private Boolean LoggedIn = false;
    private Boolean Dirty = true;
    private Boolean InputAllowed = true;
    private Boolean clockToUse = true;
    /**
     * Set independently of weekly60; nothing in this class makes the two flags exclusive.
     */
    private Boolean weekly70 = true; // true for 70 hour week
    private Boolean weekly60 = false;
    /**
     * Neither saved nor restored, so it exists only in memory.
     */
    private Boolean updateReady = false;
    private long Time14Hr = 0;
    private long Time10Hr = 0;
    /**
     * Zeroed whenever setDirty(true) is called. It is not saved, so it is not carried across a
     * restore.
     */
    private long driveTime = 0;
    private long reset34Start = 0; // holds time for reset34 start;
    private long reset34End = 0; // holds time for end of reset34
    /**
     * Neither saved nor restored, so it exists only in memory and in toString output.
     */
    private long StateEntryDate = 0;
    private float Miles = 0;
    private float Speed = 0;
    /**
     * Has no initializer, so it starts at 0. It is stored under the key "TripRecordKey".
     */
    private long TripRecord;

    private AppStatus()
    {}

    /**
     * Builds the instance on the first call and returns that same object afterwards.
     */
    public static AppStatus getInstance()
    {
        if (_instance == null)
        {
            _instance = new AppStatus();
        }

        return _instance;
    }

    public boolean getClockToUse()
    {
        return this.clockToUse;
    }

    public void setClockToUse(boolean clock)
    {
        this.clockToUse = clock;
    }

    /**
     * A null name is replaced with "No Driver", and that replacement is written back into the
     * field.
     */
    public String getDriverName()
    {
        if(DriverName == null)
        {
            DriverName = "No Driver";
        }
        return DriverName;
    }

    public void setDriverName(String driverName) {
        DriverName = filter(driverName);
    }

    public String getSecondDriverName() {
        return SecondDriverName;
    }

    public void setSecondDriverName(String SeconddriverName) {
        SecondDriverName = filter(SeconddriverName);
    }

    /**
     * Clamps on read as well, because restoreTLStatusFromStorage loads Status without checking it.
     * For example, a stored 7 is reset to 0 here and stays 0.
     */
    public int getStatus()
    {
        if (this.Status < 0 || this.Status > 4)
            this.Status = 0;

        return Status;
    }

    /**
     * Any value below 0 or above 4 is stored as 0. For example, setStatus(-1) or setStatus(5)
     * leaves Status at 0, while setStatus(3) keeps 3.
     */
    public void setStatus(int status)
    {
        this.Status = status;

        if (this.Status < 0 || this.Status > 4)
            this.Status = 0;
    }

    public int getPowerSetting()
    {
        return powerSetting;
    }

    public void setPowerSetting(int power)
    {
        powerSetting = power;
    }

    public int getVideoLoopDuration()
    {
        return VideoLoopDuration;
    }

    public void setVideoLoopDuration(int duration)
    {
        VideoLoopDuration = duration;
    }

    public Boolean getUpdateReady()
    {
        return updateReady;
    }

    public void setUpdateReady(Boolean UpdateReady)
    {
        updateReady = UpdateReady;
    }

    public Boolean getLoggedIn()
    {
        return LoggedIn;
    }

    /**
     * The only synchronized member. It locks the shared instance while writing LoggedIn.
     */
    public synchronized void setLoggedIn(Boolean loggedIn)
    {
        LoggedIn = loggedIn;
    }

    public String getTruckNumber()
    {
        return TruckNumber;
    }

    public void setTruckNumber(String truckNum)
    {
        TruckNumber = filter(truckNum);
    }

    public String getCarrierName()
    {
        return Carrier;
    }

    public void setCarrierName(String carrier)
    {
        Carrier = filter(carrier);
    }

    public String getCarrierAddress()
    {
        return CarrierAddress;
    }

    public void setCarrierAddress(String carrierAddr)
    {
        CarrierAddress = filter(carrierAddr);
    }

    public String getBillOfLading()
    {
        return BOL;
    }

    public void setBillOfLading(String bOL)
    {
        BOL = filter(bOL);
    }

    public String getShipperName()
    {
        return Shipper;
    }

    public void setShipperName(String shipper)
    {
        Shipper = filter(shipper);
    }

    public String getCommodity()
    {
        return Commodity;
    }

    public void setCommodity(String commodity)
    {
        Commodity = filter(commodity);
    }

    public String getRemarks()
    {
        return Remarks;
    }

    public void setRemarks(String remarks)
    {
        Remarks = filter(remarks);
    }

    public Long get14HrTime()
    {
        return Time14Hr;
    }

    /**
     * The Long argument is unboxed into a primitive long, so passing null throws
     * NullPointerException. The same holds for the other Long and Float setters.
     */
    public void set14HrTime(Long time)
    {
        Time14Hr = time;
    }

    public Long getDriveTime()
    {
        return driveTime;
    }

    public void setDriveTime(Long drivetime) { driveTime = drivetime; }

    public Long get10HrTime()
    {
        return Time10Hr;
    }

    public void setStateEntryDate(Long stateEntryDate)
    {
        StateEntryDate = stateEntryDate;
    }

    public Long getStateEntryDate()
    {
        return StateEntryDate;
    }

    public void set10HrTime(Long time)
    {
        Time10Hr = time;
    }

    public String getTruckLicense()
    {
        return TruckLicense;
    }

    public void setTruckLicense(String license)
    {
        TruckLicense = filter(license);
    }

    public String getTrailerLicense()
    {
        return TrailerLicense;
    }

    public void setTrailerLicense(String license)
    {
        TrailerLicense = filter(license);
    }

    public String getTrailerNumber()
    {
        return TrailerNumber;
    }

    public void setTrailerNumber(String number)
    {
        TrailerNumber = filter(number);
    }

    public String getAddress()
    {
        return Address;
    }

    public void setAddress(String address)
    {
        Address = filter(address);
    }

    public String getLatitude()
    {
        return Latitude;
    }

    public void setLatitude(String latitude)
    {
        Latitude = filter(latitude);
    }

    public String getLongitude()
    {
        return Longitude;
    }

    public void setLongitude(String longitude)
    {
        Longitude = filter(longitude);
    }

    public Float getMiles()
    {
        return Miles;
    }

    /**
     * Negative values are ignored and the previous mileage is kept. For example, setMiles(-3f)
     * leaves Miles unchanged, while setMiles(0f) stores 0.
     */
    public void setMiles(Float miles)
    {
        if (miles >= 0)
            Miles = miles;
    }

    /**
     * Re-checks the stored value because a restore loads Speed unchecked. Anything 150 or above,
     * or below 0, is reset to 0 and kept. The read bound is >= 150 while setSpeed uses > 150, so
     * after setSpeed(150f) this returns 0.
     */
    public Float getSpeed()
    {
        if (Speed >= 150) // discard implausible speed readings
            Speed = 0;
        if (Speed < 0)
            Speed = 0;

        return Speed;
    }

    /**
     * Readings above 150 become 0 and negatives become 0. For example, 160 gives 0, -5 gives 0 and
     * 55 gives 55.
     */
    public void setSpeed(Float speed)
    {
        if (speed > 150) // discard implausible speed readings
            speed = 0.0f;

        Speed = speed < 0 ? 0.0f : speed;
    }

    public Boolean getDirty()
    {
        return Dirty;
    }

    /**
     * Setting true also zeroes driveTime; setting false leaves driveTime as it was. With a null
     * argument, Dirty is assigned first and the unboxing in the if then throws
     * NullPointerException.
     */
    public void setDirty(Boolean dirty)
    {
        Dirty = dirty;
        if(Dirty)
        {
            driveTime = 0;
        }
    }

    public Boolean getInputAllowed()
    {
        return InputAllowed;
    }

    public void setInputAllowed(Boolean inputAllowed)
    {
        InputAllowed = inputAllowed;
    }

    public String getDriverId()
    {
        return DriverId;
    }

    public void setDriverId(String driverId)
    {
        DriverId = filter(driverId);
    }

    public String getSecondDriverId()
    {
        return SecondDriverId;
    }

    public void setSecondDriverId(String seconddriverId)
    {
        SecondDriverId = filter(seconddriverId);
    }

    public int getDiagCode()
    {
        return DiagCode;
    }

    public void setDiagCode(int diagCode)
    {
        DiagCode = diagCode;
    }

    public void setDriverCDL(String driverCDL)
    {
        DriverCDL = filter(driverCDL);
    }

    public String getDriverCDL()
    {
        return DriverCDL;
    }

    public void setCarrierDOT(String carrierDOT)
    {
        CarrierDOT = filter(carrierDOT);
    }

    public String getCarrierDOT()
    {
        return CarrierDOT;
    }

    public void setTractorVIN(String tractorVIN)
    {
        TractorVIN = filter(tractorVIN);
    }

    public String getTractorVIN()
    {
        return TractorVIN;
    }

    public void setTripRecord(Long tripRecord) {
        this.TripRecord = tripRecord;
    }

    public Long getTripRecord() {
        return TripRecord;
    }

    public void setreset34Start(Long Reset34Start)
    {
        this.reset34Start = Reset34Start;
    }
    public Long getreset34Start()
    {
        return this.reset34Start;
    }
    public void setreset34End(Long Reset34End)
    {
        this.reset34End = Reset34End;
    }
    public Long getreset34End()
    {
        return this.reset34End;
    }

    /**
     * Stages every value on one editor and writes them with commit(), which finishes before
     * returning; its success flag is discarded. Several keys differ from field names: Carrier is
     * saved as "CarrierName", BOL as "BillOfLading", Time10Hr as "OffDutyTime" and TripRecord as
     * "TripRecordKey". The Boolean fields are unboxed here, so any one set to null makes this
     * throw before commit.
     */
    public void saveTLStatus(SharedPreferences savedAppStatus)
    {
        SharedPreferences.Editor editor = savedAppStatus.edit();
        editor.putInt("Status", Status);
        editor.putFloat("Speed", Speed);
        editor.putInt("DiagCode", DiagCode);
        editor.putBoolean("InputAllowed", InputAllowed);
        editor.putString("DriverName", DriverName);
        editor.putBoolean("LoggedIn", LoggedIn);
        editor.putString("SecondDriverName", SecondDriverName);
        editor.putString("TruckNumber", TruckNumber);
        editor.putString("TruckLicense", TruckLicense);
        editor.putString("TrailerNumber", TrailerNumber);
        editor.putString("TrailerLicense", TrailerLicense);
        editor.putString("CarrierName", Carrier);
        editor.putString("CarrierAddress", CarrierAddress);
        editor.putString("BillOfLading", BOL);
        editor.putString("ShipperName", Shipper);
        editor.putString("Commodity", Commodity);
        editor.putLong("14HrTime", Time14Hr);
        editor.putLong("OffDutyTime", Time10Hr);
        editor.putBoolean("Dirty", Dirty);
        editor.putString("Address", Address);
        editor.putString("Latitude", Latitude);
        editor.putString("Longitude", Longitude);
        editor.putFloat("Miles", Miles);
        editor.putInt("PowerSetting", powerSetting);
        editor.putString("DriverId", DriverId);
        editor.putString("SecondDriverId", SecondDriverId);
        editor.putString("CarrierDOT", CarrierDOT);
        editor.putString("DriverCDL", DriverCDL);
        editor.putString("TractorVIN", TractorVIN);
        editor.putInt("VideoLoopDuration", VideoLoopDuration);
        editor.putLong("TripRecordKey", TripRecord);
        editor.putBoolean("ClockToUse", this.clockToUse);
        editor.putLong("Reset34Start", this.reset34Start);
        editor.putLong("Reset34End", this.reset34End);
        editor.putBoolean("weekly70", this.weekly70);
        editor.putBoolean("weekly60", this.weekly60);
        editor.putString("Remarks", Remarks);
        editor.commit();
    }

    //filter string to filter out the | and \n
    private String filter(String strToFilter)
    {
        // Null becomes an empty string, so the setters that use this never store null. replaceAll
        // takes a regular expression, and "\n" matches the newline character; replace drops every
        // literal pipe. Carriage returns are kept, so "A|B\r\nC" becomes "AB\rC".
        String filtered = strToFilter;

        if (filtered == null)
        {
            filtered = "";
        }
        filtered = filtered.replaceAll("\n", "");
        filtered = filtered.replace("|", "");
        return filtered;
    }

    /**
     * Each key falls back to its own default when absent; for example, a missing "TruckNumber"
     * gives "No Truck Number". Values are assigned directly, skipping filter, setStatus, setSpeed
     * and setDirty, so only the getters apply the Status and Speed range checks. Miles, driveTime,
     * StateEntryDate and updateReady keep whatever values are in memory.
     */
    public void restoreTLStatusFromStorage(SharedPreferences savedAppStatus)
    {
        Status = savedAppStatus.getInt("Status", 0);
        Speed = savedAppStatus.getFloat("Speed", 0);
        InputAllowed = savedAppStatus.getBoolean("InputAllowed", true);
        DiagCode = savedAppStatus.getInt("DiagCode", 0);
        DriverName = savedAppStatus.getString("DriverName", "NotLoggedIn");
        LoggedIn = savedAppStatus.getBoolean("LoggedIn", false);
        SecondDriverName = savedAppStatus.getString("SecondDriverName", "No Second Driver");
        TruckNumber = savedAppStatus.getString("TruckNumber", "No Truck Number");
        TruckLicense = savedAppStatus.getString("TruckLicense", "No Truck License");
        TrailerNumber = savedAppStatus.getString("TrailerNumber", "No Trailer Number");
        TrailerLicense = savedAppStatus.getString("TrailerLicense", "No Trailer License");
        CarrierAddress = savedAppStatus.getString("CarrierAddress", "No Carrier Address");
        Carrier = savedAppStatus.getString("CarrierName", "No Carrier Name");
        BOL = savedAppStatus.getString("BillOfLading", "No Bill of Lading");
        Shipper = savedAppStatus.getString("ShipperName", "No Shipper Name");
        Commodity = savedAppStatus.getString("Commodity", "No Commodity");
        Time14Hr = savedAppStatus.getLong("14HrTime", 0);
        Time10Hr = savedAppStatus.getLong("OffDutyTime", 0);
        // Defaults to false when the key is missing, unlike the field's starting value of true.
        // This direct assignment does not zero driveTime the way setDirty(true) would.
        Dirty = savedAppStatus.getBoolean("Dirty", false);
        Address = savedAppStatus.getString("Address", " ");
        Latitude = savedAppStatus.getString("Latitude", "No Latitude");
        Longitude = savedAppStatus.getString("Longitude", "No Longitude");
        powerSetting = savedAppStatus.getInt("PowerSetting", 0);
        DriverId = savedAppStatus.getString("DriverId", "No Driver ID");
        SecondDriverId = savedAppStatus.getString("SecondDriverId", "No SecondDriver ID");
        DriverCDL = savedAppStatus.getString("DriverCDL", "No CDL Entered");
        CarrierDOT = savedAppStatus.getString("CarrierDOT", "No DOT# entered");
        TractorVIN = savedAppStatus.getString("TractorVIN", "No VIN entered");
        VideoLoopDuration = savedAppStatus.getInt("VideoLoopDuration", 0);
        TripRecord = savedAppStatus.getLong("TripRecordKey", 0);
        this.clockToUse = savedAppStatus.getBoolean("ClockToUse", true);
        this.reset34Start = savedAppStatus.getLong("Reset34Start", 0);
        this.reset34End = savedAppStatus.getLong("Reset34End", 0);
        this.weekly70 = savedAppStatus.getBoolean("weekly70", true);
        this.weekly60 = savedAppStatus.getBoolean("weekly60", false);
        Remarks = savedAppStatus.getString("Remarks", "");
    }

    public boolean getWeekly70() {
        return weekly70;
    }

    public void setWeekly70(boolean weekly70) {
        this.weekly70 = weekly70;
    }

    public boolean getWeekly60() {
        return weekly60;
    }

    public void setWeekly60(boolean weekly60) {
        this.weekly60 = weekly60;
    }
}
