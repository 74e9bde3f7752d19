/*
 * Mutable holder whose only state is an Element array, null until assigned.
 */
package unnamed;

public final class ElementHolder {

	public Element[] elements = null;
}
