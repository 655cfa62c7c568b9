package brilalin.com.LogIT;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LogEdit's remark time picker: minutes snap to quarter hours (carrying into the next hour), and
 * on today's page a time after the limit (now less 15 minutes) is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LogEditTest {

	LogEdit logEdit;
	leRemarkFrag frag;
	TimePicker picker;

	/** LogEdit on yesterday's page, on its Remark fragment, with 10:30 picked. */
	@Before
	public void openRemarksOnYesterday() {
		// dayIndex 1 is yesterday's page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogEdit.class).putExtra("dayIndex", 1);
		logEdit = Robolectric.buildActivity(LogEdit.class, intent).setup().get();
		AppHost.idle(Duration.ofMillis(100));
		DailyLogTest.click(logEdit, R.id.le_Remarks);
		frag = (leRemarkFrag) logEdit.getSupportFragmentManager().findFragmentByTag("REMARK");
		picker = (TimePicker) frag.getView().findViewById(R.id.timePicker1);
		DailyLogTest.pick(picker, 10, 30);
		assertPicked(10, 30);
	}

	void assertPicked(int hour, int minute) {
		assertEquals(hour + ":" + minute, picker.getCurrentHour() + ":" + picker.getCurrentMinute());
		// periodIndex counts quarter hours from midnight: 10:30 gives 4 * 10 + 30 / 15 = 42.
		assertEquals(4 * hour + minute / 15, frag.periodIndex);
	}

	@Test
	public void timePickerSnapsToQuarterHours() {
		// One step up from a quarter goes to the next quarter (45 to 0 carries the hour), any other
		// minute drops to its quarter.
		int[][] steps = { { 31, 10, 45 }, { 44, 10, 30 }, { 31, 10, 45 }, { 46, 11, 0 } };
		for (int[] step : steps) {
			picker.setCurrentMinute(step[0]);
			assertPicked(step[1], step[2]);
		}
	}

	/** Miles for a past day typed before any time is picked, and with midnight picked, are saved. */
	@Test
	public void milesOfAPastDayAreSavedWithOrWithoutAPickedTime() {
		DailyLogTest.click(logEdit, R.id.le_done);
		DailyLogTest.click(logEdit, R.id.le_Remarks);
		frag = (leRemarkFrag) logEdit.getSupportFragmentManager().findFragmentByTag("REMARK");
		for (String miles : new String[] { "321.5", "400.0" }) {
			// The second pass picks midnight before typing the miles; the first pass picks no
			// time.
			if (miles.equals("400.0"))
				DailyLogTest.pick((TimePicker) frag.getView().findViewById(R.id.timePicker1), 0, 0);
			TextView box = (TextView) frag.getView().findViewById(R.id.milesTraveled);
			box.setText(miles);
			box.onEditorAction(EditorInfo.IME_ACTION_DONE);
			DailyLogTest.click(logEdit, R.id.le_Remark_save);
			// The stored day's key is the driver name, a colon and the day's date.
			String day = AppStatus.getInstance().getDriverName() + ":"
					+ frag.editToday.processedDay.dateToProcess;
			assertEquals(Float.parseFloat(miles), new Gson().fromJson(logEdit.getSharedPreferences(
					"ProcessedDayStore6", 0).getString(day, null), ProcessedDay.class).milesToday, 0f);
		}
	}

	@Test
	public void timePickerRefusesFutureTimesToday() {
		DailyLogTest.click(logEdit, R.id.plus_day);
		// plus_day moves back to today, which is page 0.
		assertEquals(0, frag.pageToEdit);
		// Today's limit is now less 15 minutes; the clock can't be set here, so it is set to 10:20.
		frag.maxHourToEdit = 10;
		frag.maxMinuteToEdit = 20;
		DailyLogTest.pick(picker, 11, 30);
		// 11:30 is past 10:20, so the picker falls back to the last quarter hour not after it,
		// 10:15.
		assertPicked(10, 15);
		picker.setCurrentMinute(30);
		assertPicked(10, 15);
	}
}
