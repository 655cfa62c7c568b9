/*
 * Plain holder grouping a value, an index and two start times.
 */
package brilalin.com.LogIT;

class retStruct {
	long val;
	int index;
	long firstOnDutyRecordStart;
	long driverRecordsStart;
}
