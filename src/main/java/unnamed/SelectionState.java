/*
 * Holds a selection: flags plus an index that starts at -1.
 */
package unnamed;

public final class SelectionState {
    public boolean enabled;

    public int index;

    public boolean changed;

    public SelectionState() {
        this.index = -1;
        this.changed = false;
    }
}
