/*
 * Boxed cashback_type codes; callers compare them as text against the promocode's value.
 */
package common;

/**
 * A promocode's cashback_type: "1" is a percentage, "2" a flat amount (the same 1/2 split as the
 * is_percent flags elsewhere).
 */
public class CashbackType {
    public static final Integer PERCENT = 1;
    public static final Integer FLAT = 2;
}
