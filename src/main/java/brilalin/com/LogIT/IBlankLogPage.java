package brilalin.com.LogIT;

import android.graphics.Canvas;

/**
 * Drawing steps for one daily log page; the int argument to each draw method is named paint and is
 * passed straight through.
 */
public interface IBlankLogPage {

	public abstract void drawHoSGraph(int paint, Canvas canvas);
	public abstract void drawTripFields(int paint, Canvas canvas);
	public abstract void drawTimeLineBar(int paint, Canvas canvas);
	public abstract void drawRecapSection(int paint, Canvas canvas);
	public abstract void drawLogPageTitle(int paint, Canvas canvas);
	/**
	 * selactedHOSBox picks which HOS box to mark when the whole page is drawn.
	 */
	public abstract void drawCanvas(Canvas canvas, int selactedHOSBox);

}
