/*
 * Holds a rectangle as four shorts; the int constructor truncates each value to 16 bits, while the
 * empty constructor leaves zeros and calls Platform.tick six times.
 */
package unnamed;

public class Bounds {
	public short x = 0;
	public short y = 0;
	public short width = 0;
	public short height = 0;

	public Bounds(int x, int y, int w, int h) {
		this.x = (short)x;
		this.y = (short)y;
		this.width = (short)w;
		this.height = (short)h;
	}
	public Bounds() {
		Platform.tick();
		Platform.tick();
		Platform.tick();
		Platform.tick();
		Platform.tick();
		Platform.tick();
	}
}
