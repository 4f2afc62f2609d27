/*
 * Holds an int progression whose last value is normalised once in the constructor, so isEmpty and
 * the iterator compare against a value the steps really hit. A zero step is rejected before
 * anything is stored, and iteration is handed to IntRangeIterator with the three fields.
 */
package app.range;

import java.util.Iterator;

/**
 * An arithmetic progression of ints from first to last by step, the base of IntRange. last is the
 * final value the progression really reaches: 0..10 by 3 ends at 9, so its iterator stops there.
 */
public class SteppedIntRange implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public SteppedIntRange(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    /** The last value reached from start in whole steps without passing end. */
    public static int lastElement(int start, int end, int step) {
        if (step > 0) {
            // Rounds end back to a reachable value: 0..10 by 3 gives 10 - floorMod(10, 3) = 9.
            // When start is at or past end, end is kept, which leaves first > last and so an empty
            // range.
            return start >= end ? end : end - Math.floorMod(end - start, step);
        }
        // Mirror case for a negative step: 10..0 by -3 gives 0 + floorMod(10, 3) = 1, so the
        // values are 10, 7, 4, 1.
        return start <= end ? end : end + Math.floorMod(start - end, -step);
    }

    /** True when the progression has no values, e.g. 5..0 by 1. */
    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntRangeIterator(first, last, step);
    }
}
