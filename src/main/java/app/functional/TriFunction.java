/*
 * Callback type that takes three arguments and returns one result.
 */
package app.functional;

public interface TriFunction<P1, P2, P3, R> {
    R invoke(P1 p1, P2 p2, P3 p3);
}
