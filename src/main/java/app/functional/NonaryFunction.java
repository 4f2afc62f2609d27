/*
 * Declares no method; it only carries eight parameter types and a result.
 */
package app.functional;

public interface NonaryFunction<P1, P2, P3, P4, P5, P6, P7, P8, R> {
}
