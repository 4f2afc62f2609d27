/*
 * Callback type that takes two arguments and returns one result.
 */
package app.functional;

public interface BiFunction<P1, P2, R> {
    R invoke(P1 p1, P2 p2);
}
