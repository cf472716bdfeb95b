/*
 * Mutable rectangle of corner x, y and size; set overwrites all four at once.
 */
package unnamed;

// rectangle: corner and size
public final class Piece {

	public int x;
	public int y;
	public int width;
	public int height;

	public final void set(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}
}
