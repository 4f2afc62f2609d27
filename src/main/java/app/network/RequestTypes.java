package app.network;

/**
 * Boxed Integer constants. Each alias copies an earlier field, so a chain always resolves to its
 * base value: CANCEL_ORDER is 1, CANCEL_FAILED is 2.
 */
public class RequestTypes {
    /**
     * Every value here lies in -128 to 127, where autoboxing returns shared instances.
     */
    public static final Integer TYPE_1 = 1;
    public static final Integer TYPE_2 = 2;
    public static final Integer TYPE_3 = 3;
    public static final Integer TYPE_4 = 4;
    public static final Integer TYPE_5 = 5;
    /**
     * An alias holds the same value, so code comparing values cannot tell TYPE_1 and
     * TYPE_1_ALIAS_1 apart.
     */
    public static final Integer TYPE_1_ALIAS_1 = TYPE_1;
    public static final Integer TYPE_6 = 6;
    public static final Integer TYPE_7 = 7;
    public static final Integer TYPE_8 = 8;
    /**
     * Values 9 and above fall to the ApiTask default branch if used as its type.
     */
    public static final Integer TYPE_12 = 12;
    public static final Integer TYPE_13 = 13;
    public static final Integer TYPE_14 = 14;
    public static final Integer TYPE_15 = 15;
    public static final Integer TYPE_16 = 16;
    public static final Integer TYPE_2_ALIAS_1 = TYPE_2;
    /**
     * 0 is outside the ApiTask cases; passed as a type it reaches the default order-id branch.
     */
    public static final Integer TYPE_0 = 0;
    /**
     * Aliases must stay below the field they copy; a simple-name reference to a later static field
     * does not compile.
     */
    public static final Integer TYPE_1_ALIAS_2 = TYPE_1_ALIAS_1;
    public static final Integer TYPE_0_ALIAS_1 = TYPE_0;
    public static final Integer TYPE_3_ALIAS_1 = TYPE_3;
    public static final Integer TYPE_2_ALIAS_2 = TYPE_2_ALIAS_1;
    public static final Integer TYPE_1_ALIAS_3 = TYPE_1_ALIAS_2;
    public static final Integer TYPE_1_ALIAS_4 = TYPE_1_ALIAS_3;
    public static final Integer TYPE_2_ALIAS_3 = TYPE_2_ALIAS_2;
    public static final Integer TYPE_1_ALIAS_5 = TYPE_1_ALIAS_4;
    public static final Integer TYPE_2_ALIAS_4 = TYPE_2_ALIAS_3;
    public static final Integer TYPE_3_ALIAS_2 = TYPE_3_ALIAS_1;
    /**
     * ApiTask compares replies with toString(), so changing this value changes the expected reply
     * text "1".
     */
    public static final Integer CANCEL_ORDER = TYPE_1_ALIAS_5;
    public static final Integer TYPE_1_ALIAS_6 = CANCEL_ORDER;
    public static final Integer TYPE_2_ALIAS_5 = TYPE_2_ALIAS_4;
    public static final Integer TYPE_3_ALIAS_3 = TYPE_3_ALIAS_2;
    public static final Integer TYPE_4_ALIAS_1 = TYPE_4;
    public static final Integer TYPE_2_ALIAS_6 = TYPE_2_ALIAS_5;
    public static final Integer TYPE_3_ALIAS_4 = TYPE_3_ALIAS_3;
    public static final Integer TYPE_1_ALIAS_7 = TYPE_1_ALIAS_6;
    /**
     * Resolves through the TYPE_2 chain to 2; ApiTask matches the reply text "2" against it.
     */
    public static final Integer CANCEL_FAILED = TYPE_2_ALIAS_6;
    public static final Integer TYPE_1_ALIAS_8 = TYPE_1_ALIAS_7;
    public static final Integer TYPE_2_ALIAS_7 = CANCEL_FAILED;
    public static final Integer TYPE_3_ALIAS_5 = TYPE_3_ALIAS_4;
    public static final Integer TYPE_2_ALIAS_8 = TYPE_2_ALIAS_7;
    public static final Integer TYPE_1_ALIAS_9 = TYPE_1_ALIAS_8;
    public static final Integer TYPE_0_ALIAS_2 = TYPE_0_ALIAS_1;
    public static final Integer TYPE_3_ALIAS_6 = TYPE_3_ALIAS_5;
    public static final Integer TYPE_1_ALIAS_10 = TYPE_1_ALIAS_9;
    public static final Integer TYPE_2_ALIAS_9 = TYPE_2_ALIAS_8;
    public static final Integer TYPE_10 = 10;
    public static final Integer TYPE_9 = 9;
    /**
     * Negative values also fall to the ApiTask default branch if used as its type.
     */
    public static final Integer TYPE_NEG10 = -10;
    public static final Integer TYPE_NEG11 = -11;
    public static final Integer TYPE_NEG12 = -12;
    public static final Integer TYPE_1_ALIAS_11 = TYPE_1_ALIAS_10;
    public static final Integer TYPE_1_ALIAS_12 = TYPE_1_ALIAS_11;
    public static final Integer TYPE_1_ALIAS_13 = TYPE_1_ALIAS_12;
    public static final Integer TYPE_2_ALIAS_10 = TYPE_2_ALIAS_9;
    public static final Integer TYPE_1_ALIAS_14 = TYPE_1_ALIAS_13;
    public static final Integer TYPE_2_ALIAS_11 = TYPE_2_ALIAS_10;
    public static final Integer TYPE_3_ALIAS_7 = TYPE_3_ALIAS_6;
    public static final Integer TYPE_1_ALIAS_15 = TYPE_1_ALIAS_14;
    public static final Integer TYPE_2_ALIAS_12 = TYPE_2_ALIAS_11;
    public static final Integer TYPE_3_ALIAS_8 = TYPE_3_ALIAS_7;
    public static final Integer TYPE_1_ALIAS_16 = TYPE_1_ALIAS_15;
    public static final Integer TYPE_2_ALIAS_13 = TYPE_2_ALIAS_12;
    public static final Integer TYPE_3_ALIAS_9 = TYPE_3_ALIAS_8;
    public static final Integer TYPE_1_ALIAS_17 = TYPE_1_ALIAS_16;
    public static final Integer TYPE_2_ALIAS_14 = TYPE_2_ALIAS_13;
    public static final Integer TYPE_1_ALIAS_18 = TYPE_1_ALIAS_17;
    public static final Integer TYPE_2_ALIAS_15 = TYPE_2_ALIAS_14;
    public static final Integer TYPE_1_ALIAS_19 = TYPE_1_ALIAS_18;
    public static final Integer TYPE_2_ALIAS_16 = TYPE_2_ALIAS_15;
    public static final Integer TYPE_1_ALIAS_20 = TYPE_1_ALIAS_19;
    public static final Integer TYPE_2_ALIAS_17 = TYPE_2_ALIAS_16;
    public static final Integer TYPE_1_ALIAS_21 = TYPE_1_ALIAS_20;
    public static final Integer TYPE_2_ALIAS_18 = TYPE_2_ALIAS_17;
    public static final Integer TYPE_1_ALIAS_22 = TYPE_1_ALIAS_21;
    public static final Integer TYPE_2_ALIAS_19 = TYPE_2_ALIAS_18;
    public static final Integer TYPE_3_ALIAS_10 = TYPE_3_ALIAS_9;
    public static final Integer TYPE_3_ALIAS_11 = TYPE_3_ALIAS_10;
    public static final Integer TYPE_4_ALIAS_2 = TYPE_4_ALIAS_1;
    public static final Integer TYPE_5_ALIAS_1 = TYPE_5;
    public static final Integer TYPE_3_ALIAS_12 = TYPE_3_ALIAS_11;
    public static final Integer TYPE_4_ALIAS_3 = TYPE_4_ALIAS_2;
    public static final Integer TYPE_5_ALIAS_2 = TYPE_5_ALIAS_1;
    public static final Integer TYPE_6_ALIAS_1 = TYPE_6;
    public static final Integer TYPE_NEG14 = -14;
    public static final Integer TYPE_1_ALIAS_23 = TYPE_1_ALIAS_22;
    public static final Integer TYPE_2_ALIAS_20 = TYPE_2_ALIAS_19;
    public static final Integer TYPE_1_ALIAS_24 = TYPE_1_ALIAS_23;
    public static final Integer TYPE_2_ALIAS_21 = TYPE_2_ALIAS_20;
    public static final Integer TYPE_3_ALIAS_13 = TYPE_3_ALIAS_12;
    public static final Integer TYPE_4_ALIAS_4 = TYPE_4_ALIAS_3;
    public static final Integer TYPE_1_ALIAS_25 = TYPE_1_ALIAS_24;
    public static final Integer TYPE_3_ALIAS_14 = TYPE_3_ALIAS_13;
    public static final Integer TYPE_NEG9 = -9;
    public static final Integer TYPE_NEG8 = -8;
    public static final Integer TYPE_NEG7 = -7;
}
