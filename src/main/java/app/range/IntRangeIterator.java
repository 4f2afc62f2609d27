/*
 * Walks the ints from start to end by step, upward or downward by the step's sign, yielding end as
 * the final value.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    public final int step;
    public final int last;
    public boolean nextExists;
    public int next;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.last = end;
        boolean hasNext = this.step > 0 ? start <= end : start >= end;
        this.nextExists = hasNext;
        // With nothing to yield, next is set to last so the first nextInt throws.
        this.next = nextExists ? start : last;
    }

    @Override
    public boolean hasNext() {
        return nextExists;
    }

    @Override
    public int nextInt() {
        int value = next;
        // Iteration stops only on an exact hit, so end must lie whole steps from start: start 1,
        // end 7, step 3 yields 1, 4, 7.
        if (value == last) {
            if (!nextExists) {
                throw new NoSuchElementException();
            }
            nextExists = false;
        } else {
            next += step;
        }
        return value;
    }
}
