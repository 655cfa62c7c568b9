/*
 * Robolectric tests that reach two screens from Home's options menu with Ann as the driver: the DB
 * maintenance list and the test-data builder. The menu helper starts the app, clicks an item,
 * checks which activity the click started and builds that activity from the same intent. One test
 * seeds DriverLog rows and checks that only Ann's rows are listed and how they are formatted. The
 * other checks that createTestDb replaces Joe Driver's rows with the restartGood history, clears
 * that driver's processed-day entries and leaves Ann as the driver.
 */
package brilalin.com.LogIT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DB maintenance and test data from Home's options menu. */
@RunWith(RobolectricTestRunner.class)
public class DbMaintTest {

	/**
	 * One hour in milliseconds (3,600,000).
	 */
	private static final long H = 3600000L;

	/** With Ann logged in, clicks Home's options item and builds the activity it starts. */
	private static <T extends Activity> T menu(int item, Class<T> cls) throws Exception {
		TruckLogActivity home = AppHost.start().home.get();
		// Set after the app has started, so Ann is the driver name when the started activity is
		// built on the last line.
		AppStatus.getInstance().setDriverName("Ann");
		shadowOf(home).clickMenuItem(item);
		Intent next = shadowOf(home).getNextStartedActivity();
		// Fails unless the click started exactly the expected class; if nothing was started, next
		// is null and this throws instead.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	@Test
	public void dbMaintListsTheDriversRows() throws Exception {
		long now = System.currentTimeMillis();
		// A closed row from 3 h to 1 h ago, so its listed time in state is 02:00:00. Its state 3
		// shows as Driving.
		RulesTest.row("Ann", 3, now - 3 * H, now - H, 123.5f, "Fuel");
		// Exit date 0 marks the row as still open, which the list shows as a Pending exit date.
		RulesTest.row("Ann", 4, now - H, 0, 0, null);
		// Bob's row must stay out of the list, which is why two rows are expected.
		RulesTest.row("Bob", 1, now - H, 0, 0, null);
		ListAdapter list = menu(R.id.dbmaint, DbMaintActivity.class).getListView().getAdapter();
		assertEquals(2, list.getCount());
		String closed = (String) list.getItem(0), open = (String) list.getItem(1);
		for (String s : new String[] { "State = Driving", "Driver = Ann", "Time in state = 02:00:00",
				"Miles=123.5", "Remarks = Fuel" })
			assertTrue(closed, closed.contains(s));
		assertTrue(open, open.contains("State = On Duty") && open.contains("Exit Date =   Pending"));
	}

	@Test
	public void testDataWritesTheRestartHistory() throws Exception {
		long now = System.currentTimeMillis();
		RulesTest.row("Joe Driver", 2, now - 30 * H, now - 29 * H, 0, null);
		createTestDb t = menu(R.id.testData, createTestDb.class);
		assertTrue(t.isFinishing());
		assertEquals("Ann", AppStatus.getInstance().getDriverName());
		Cursor c = RulesTest.rows("Joe Driver");
		// restartGood holds state and length pairs, so there is one row per pair. For example, a
		// pair of 3 and 8 means state 3 for 8 * H / 4, which is 2 hours.
		assertEquals(t.restartGood.length / 2, c.getCount());
		long end = 0;
		for (int i = 0; c.moveToNext(); i++) {
			assertEquals(t.restartGood[2 * i], c.getInt(8));
			assertEquals(t.restartGood[2 * i + 1] * H / 4, c.getLong(4) - c.getLong(3));
			// Rows are contiguous: each one enters where the previous one exited.
			assertTrue(end == 0 || end == c.getLong(3));
			end = c.getLong(4);
		}
		// The generated history ends no later than now and within the last day.
		assertTrue(end <= System.currentTimeMillis() && end > now - 24 * H);
		// Processed days are keyed by driver name and a colon, so no key may still name Joe
		// Driver.
		for (String k : t.getSharedPreferences("ProcessedDayStore6", 0).getAll().keySet())
			assertFalse(k, k.startsWith("Joe Driver:"));
	}
}
