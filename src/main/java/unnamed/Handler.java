/*
 * Callback contract with one event hook and one draw hook, each given an opaque data object.
 */
package unnamed;

public interface Handler
{
	void onEvent(int eventId, Object data);

	void onDraw(ScaledGraphics g, int x, int y, int layer, Object data);
}
