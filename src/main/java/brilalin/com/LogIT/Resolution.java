/*
 * Holds an x and y pair of Integers, both starting at zero.
 */
package brilalin.com.LogIT;

class Resolution {
	public Resolution() {
		x=0;
		y=0;
	}
	Integer x;
	Integer y;
	
}
