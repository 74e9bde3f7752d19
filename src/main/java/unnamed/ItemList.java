/*
 * Wraps a Vector as an ordered object list; index-based reads, writes and removals quietly ignore
 * out-of-range indices instead of throwing.
 */
package unnamed;

public class ItemList {

	private java.util.Vector items = new java.util.Vector();

	public ItemList() {
	}
	public ItemList(byte b) {
	}
	public final void add(Object o) {
		this.items.addElement(o);
	}
	public final boolean contains(Object o) {
		return this.items.contains(o);
	}
	public final int size() {
		if (this.items == null) {
			return 0;
		}
		return this.items.size();
	}
	/**
	 * Returns null for an index outside 0..size-1, so a null result may mean a stored null or a
	 * bad index.
	 */
	public final Object get(int i) {
		if (i < 0 || i >= this.items.size()) {
			return null;
		}
		return this.items.elementAt(i);
	}
	/**
	 * The list is never extended: an index outside the current range is ignored.
	 */
	public final void set(Object o, int i) {
		if (i < 0 || i >= this.items.size()) {
			return;
		}
		this.items.setElementAt(o, i);
	}
	public final int indexOf(Object o) {
		return this.items.indexOf(o);
	}
	public final void removeAt(int i) {
		if (i < 0 || i >= this.items.size()) {
			return;
		}
		this.items.removeElementAt(i);
	}
	public final void remove(Object o) {
		this.items.removeElement(o);
	}
	public final void clear() {
		this.items.removeAllElements();
	}
}
