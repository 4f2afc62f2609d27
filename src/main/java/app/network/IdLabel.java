/*
 * Pairs an integer id with a display name, exposed both as public fields and getters.
 */
package app.network;

public class IdLabel {
    public int id;
    public String name;

    public IdLabel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
