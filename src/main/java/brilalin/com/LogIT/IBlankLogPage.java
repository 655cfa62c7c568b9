package brilalin.com.LogIT;

import android.graphics.Canvas;

/**
 * Drawing steps for one daily log page; the int argument to each draw method is the colour it
 * draws in.
 */
public interface IBlankLogPage {

	public abstract void drawHoSGraph(int colour, Canvas canvas);
	public abstract void drawTripFields(int colour, Canvas canvas);
	public abstract void drawTimeLineBar(int colour, Canvas canvas);
	public abstract void drawRecapSection(int colour, Canvas canvas);
	public abstract void drawLogPageTitle(int colour, Canvas canvas);
	/**
	 * selectedHOSBox picks which HOS box to mark when the whole page is drawn.
	 */
	public abstract void drawCanvas(Canvas canvas, int selectedHOSBox);

}
