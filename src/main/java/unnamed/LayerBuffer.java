/*
 * Sorts sprites into two draw lists, putting layer 0 in the back list and any other layer value in
 * the front list. Each draw method paints its own list in insertion order.
 */
package unnamed;

public final class LayerBuffer {
    public short originX;
    public short originY;
    private ItemList backItems = new ItemList();
    private ItemList frontItems = new ItemList();

    public final void addItem(MapSprite o, int layer) {
        if (layer == 0)
            backItems.add(o);
        else
            frontItems.add(o);
    }

    public final void drawBack(ScaledGraphics graph) {
        for (int i = 0; i < backItems.size(); ++i)
            ((MapSprite) backItems.get(i)).draw(graph);
    }

    public final void drawFront(ScaledGraphics graph) {
        for (int i = 0; i < frontItems.size(); ++i)
            ((MapSprite) frontItems.get(i)).draw(graph);
    }
}
