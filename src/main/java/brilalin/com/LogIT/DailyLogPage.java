package brilalin.com.LogIT;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import brilalin.com.trucklogDb.TripConstants;

/**
 * One day's log page: title, trip fields, the 24-hour grid with the HOS line through the day's 96
 * periods, and the recap. It is drawn on a PAGE_WIDTH x PAGE_HEIGHT page, scaled to the view's
 * width on screen and drawn as is when printed.
 */
public class DailyLogPage extends View implements IBlankLogPage {

	static final int PAGE_WIDTH = 480;
	static final int PAGE_HEIGHT = 400;
	// The grid: a label column, then 24 hours of 4 periods across GRID_RIGHT - GRID_LEFT.
	static final float GRID_LEFT = 70;
	static final float GRID_RIGHT = 470;
	static final float GRID_TOP = 170;
	static final float ROW_HEIGHT = 28;
	static final int[] ROW_NAMES = { R.string.strOffDuty, R.string.strSleeper, R.string.strDriving,
			R.string.strOnDuty };
	static final int[] TRIP_NAMES = { R.string.strCarrier, R.string.strShipper, R.string.strTruck,
			R.string.strBillOfLading, R.string.strTrailerNum, R.string.strCommodity,
			R.string.str2ndDriver };
	static final String[] TRIP_COLUMNS = { TripConstants.CARRIER, TripConstants.SHIPPER,
			TripConstants.TRUCK_NUM, TripConstants.BOL, TripConstants.TRAILER_NUM,
			TripConstants.COMMODITY, TripConstants.SECOND_DRIVER };
	static final Uri TRIP_URI = Uri.parse("content://brilalin.com.LogIT/TripLog");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	ProcessedDay processedDay = new ProcessedDay();
	String driver = "";
	int selectedHOSBox = 0;
	// The shown day's trip fields, in TRIP_COLUMNS order; null when its periods point at no trip.
	String[] dayTrip;

	public DailyLogPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * The day to draw and the HOS row (state 1 to 4, 0 for none) to mark.
	 */
	public void setDay(ProcessedDay day, String driverName, int hosBox) {
		processedDay = day;
		dayTrip = findDayTrip();
		driver = driverName;
		selectedHOSBox = hosBox;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float scale = (float) getWidth() / PAGE_WIDTH;
		canvas.save();
		canvas.scale(scale, scale);
		drawCanvas(canvas, selectedHOSBox);
		canvas.restore();
	}

	/** The x of the start of period p (0 to 96). */
	static float periodX(int p) {
		return GRID_LEFT + p * (GRID_RIGHT - GRID_LEFT) / 96;
	}

	/** The y of the middle of the row of state 1 (Off Duty) to 4 (On Duty). */
	static float rowY(int state) {
		return GRID_TOP + (state - 0.5f) * ROW_HEIGHT;
	}

	private void text(Canvas canvas, int colour, float size, String s, float x, float y) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colour);
		paint.setTextSize(size);
		canvas.drawText(s, x, y, paint);
	}

	private String label(int id, Object value) {
		return getResources().getString(id) + ": " + (value == null ? "" : value);
	}

	/** Minutes as hours, e.g. 390 gives "6.50 h". */
	private String hours(float minutes) {
		return String.format("%.2f h", minutes / 60f);
	}

	public void drawCanvas(Canvas canvas, int hosBox) {
		canvas.drawColor(Color.WHITE);
		selectedHOSBox = hosBox;
		drawLogPageTitle(Color.BLACK, canvas);
		drawTripFields(Color.BLACK, canvas);
		drawTimeLineBar(Color.DKGRAY, canvas);
		drawHoSGraph(Color.BLUE, canvas);
		drawRecapSection(Color.BLACK, canvas);
	}

	public void drawLogPageTitle(int colour, Canvas canvas) {
		text(canvas, colour, 20, getResources().getString(R.string.strDrDailyLog), 10, 26);
		text(canvas, colour, 14, label(R.string.strDriver, driver) + "    "
				+ label(R.string.strDate, processedDay.dateToProcess), 10, 48);
	}

	public void drawTripFields(int colour, Canvas canvas) {
		AppStatus TLStatus = AppStatus.getInstance();
		String[] values = dayTrip != null ? dayTrip : new String[] { TLStatus.getCarrierName(),
				TLStatus.getShipperName(), TLStatus.getTruckNumber(), TLStatus.getBillOfLading(),
				TLStatus.getTrailerNumber(), TLStatus.getCommodity(), TLStatus.getSecondDriverName() };
		for (int i = 0; i < values.length; i++) {
			text(canvas, colour, 12, label(TRIP_NAMES[i], values[i]), 10 + (i % 2) * 235,
					72 + (i / 2) * 17);
		}
	}

	/**
	 * The fields of the TripLog row that the last period of the day with a trip that is found
	 * points to, or null. Looked up once a day, not on every draw.
	 */
	private String[] findDayTrip() {
		Long tried = null;
		for (int p = processedDay.periods.size() - 1; p >= 0; p--) {
			Long id = processedDay.periods.get(p).TripRec;
			if (id == null || id == 0 || id.equals(tried)) continue;
			tried = id;
			Cursor c = getContext().getContentResolver().query(TRIP_URI, TRIP_COLUMNS,
					TripConstants.KEY_ID + "=?", new String[] { id.toString() }, null);
			String[] values = null;
			if (c.moveToFirst()) {
				values = new String[TRIP_COLUMNS.length];
				for (int i = 0; i < values.length; i++) values[i] = c.getString(i);
			}
			c.close();
			if (values != null) return values;
		}
		return null;
	}

	public void drawTimeLineBar(int colour, Canvas canvas) {
		this.paint.setTextAlign(Paint.Align.CENTER);
		for (int hour = 0; hour <= 24; hour++) {
			text(canvas, colour, 10, Integer.toString(hour), periodX(hour * 4), GRID_TOP - 6);
		}
		this.paint.setTextAlign(Paint.Align.LEFT);
	}

	public void drawHoSGraph(int colour, Canvas canvas) {
		float bottom = GRID_TOP + 4 * ROW_HEIGHT;
		if (selectedHOSBox >= 1 && selectedHOSBox <= 4) {
			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setColor(Color.rgb(255, 236, 160));
			canvas.drawRect(0, GRID_TOP + (selectedHOSBox - 1) * ROW_HEIGHT, GRID_LEFT,
					GRID_TOP + selectedHOSBox * ROW_HEIGHT, this.paint);
		}
		for (int row = 1; row <= 4; row++) {
			text(canvas, Color.BLACK, 12, getResources().getString(ROW_NAMES[row - 1]), 4, rowY(row) + 4);
		}
		this.paint.setColor(Color.LTGRAY);
		this.paint.setStrokeWidth(1);
		for (int row = 0; row <= 4; row++) {
			float y = GRID_TOP + row * ROW_HEIGHT;
			canvas.drawLine(GRID_LEFT, y, GRID_RIGHT, y, this.paint);
		}
		for (int hour = 0; hour <= 24; hour++) {
			canvas.drawLine(periodX(hour * 4), GRID_TOP, periodX(hour * 4), bottom, this.paint);
		}
		// The line: across each period in its state's row, and down or up where the state changes.
		this.paint.setColor(colour);
		this.paint.setStrokeWidth(3);
		int prevState = 0;
		for (int p = 0; p < processedDay.periods.size(); p++) {
			int state = processedDay.periods.get(p).state;
			if (state >= 1 && state <= 4) {
				canvas.drawLine(periodX(p), rowY(state), periodX(p + 1), rowY(state), this.paint);
				if (prevState != 0 && prevState != state)
					canvas.drawLine(periodX(p), rowY(prevState), periodX(p), rowY(state), this.paint);
			}
			prevState = state;
		}
		this.paint.setStrokeWidth(1);
	}

	public void drawRecapSection(int colour, Canvas canvas) {
		float y = GRID_TOP + 4 * ROW_HEIGHT + 30;
		text(canvas, colour, 14, getResources().getString(R.string.strRecap), 10, y);
		// Counted from the periods, as Process15Mins counts them, so that LogEdit's edits show.
		float[] minutes = new float[5];
		float onDutyToday = 0;
		for (period p : processedDay.periods) {
			if (p.state >= 1 && p.state <= 4) minutes[p.state] += 15;
			if ((p.state == TruckLogActivity.DRIVING || p.state == TruckLogActivity.ONDUTY)
					&& !p.reset34) onDutyToday += 15;
		}
		String[] lines = {
				label(ROW_NAMES[0], hours(minutes[1])),
				label(ROW_NAMES[1], hours(minutes[2])),
				label(ROW_NAMES[2], hours(minutes[3])),
				label(ROW_NAMES[3], hours(minutes[4])),
				label(R.string.strMiles, String.format("%.1f", processedDay.milesToday)),
				label(R.string.strOnDutyToday, hours(onDutyToday)),
				label(R.string.strOnDutyLast7, hours(processedDay.last7OnDuty)) };
		for (int i = 0; i < lines.length; i++) {
			text(canvas, colour, 12, lines[i], 10 + (i / 4) * 235, y + 20 + (i % 4) * 18);
		}
	}
}
