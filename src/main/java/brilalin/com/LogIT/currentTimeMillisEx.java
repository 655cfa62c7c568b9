/*
 * Returns the current system time in epoch milliseconds through a single static call.
 */
package brilalin.com.LogIT;

public class currentTimeMillisEx {
	
	public static long get()
	{
		return System.currentTimeMillis();
	}
}
