/*
 * One quarter-hour slot of a day's log: duty status number and remark.
 */
package brilalin.com.LogIT;

class period {
	int state;
	boolean reset34;
	Long TripRec;
	String remark;
}
