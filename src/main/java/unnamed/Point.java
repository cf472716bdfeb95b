/*
 * Mutable x, y pair; set writes both coordinates in one call.
 */
package unnamed;

// screen position
public final class Point {

	public int x;
	public int y;

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
