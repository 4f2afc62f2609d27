/*
 * Declares a single no-argument method, dispose, for implementing types to supply.
 */
package app.lifecycle;

public interface Disposable {
    void dispose();
}
