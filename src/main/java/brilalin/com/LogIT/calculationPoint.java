package brilalin.com.LogIT;

/**
 * One run of consecutive 15 minute periods in the same state, as collected by Rules: start and
 * end in ticks and as text, length in minutes.
 */
public class calculationPoint {
	/**
	 * State of every period in the run.
	 */
	int state = 0;
	long length = 0;
	/**
	 * startTime and endTime are in ticks; start and end hold the same two times as text.
	 */
	long startTime = 0;
	long endTime = 0;
	String start = "";
	String end = "";

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long time) {
		endTime = time;
	}

	public String getEnd() {
		return end;
	}
}
