/*
 * Holds one day's summary: 96 quarter-hour periods, per-state totals, miles, and the index of the
 * last filled period (95 marks the day as finished).
 */
package brilalin.com.LogIT;

import java.util.ArrayList;

class ProcessedDay {
	public int lastPeriodProcessed;
	public String DriverId;
	public String Driver;
	/**
	 * These totals grow by 15 for each period, so they count minutes.
	 */
	public int offDutyHrs;
	public int sleeperHrs;
	public int drivingHrs;
	public int onDutyHrs;
	public float milesToday;
	public float last8OnDuty;
	public float last7OnDuty;
	public float last6OnDuty;
	public float last5OnDuty;
	public float onDutyToday;
	public String dateToProcess;
	ArrayList<period> periods = new ArrayList<period>();
}
