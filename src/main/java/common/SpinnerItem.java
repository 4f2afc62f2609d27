/*
 * A value and label pair used as a spinner entry; the adapter shows its label while the id is what
 * gets sent.
 */
package common;

/**
 * One choice of a spinner: the code sent to the server (id) and the label shown (name).
 */
public class SpinnerItem {
    /**
     * id and name are public and mutable, and callers read id directly.
     */
    public String id;
    public String name;

    public SpinnerItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The spinner shows an item through toString, so this is the label.
     */
    @Override
    public String toString() {
        return name;
    }
}
