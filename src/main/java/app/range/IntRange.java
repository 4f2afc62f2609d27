/*
 * Inclusive int range with step 1, whose first and last come from SteppedIntRange. Any range with
 * first greater than last is empty, and all empty ranges are equal and hash to -1, whatever their
 * bounds.
 */
package app.range;

public final class IntRange extends SteppedIntRange {
    public static final IntRange EMPTY;
    public static final IntRange NONE = null;
    static {
        // Start 1 and end 0 give first > last, so EMPTY is empty.
        EMPTY = new IntRange(1, 0);
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public Integer getFirst() {
        return first;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            if (isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            }
            return (first == ((IntRange) other).first) && (last == ((IntRange) other).last);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For 2..5 this gives 31*2+5 = 67.
        return 31 * first + last;
    }

    @Override
    public boolean isEmpty() {
        return first > last;
    }

    @Override
    public String toString() {
        return first + ".." + last;
    }
}
