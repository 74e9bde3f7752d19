/*
 * Pairs a name with an array of string values; both start null.
 */
package unnamed;

public final class NamedStrings {
    public String name;
    public String[] values;

    public NamedStrings() {
    }
}
