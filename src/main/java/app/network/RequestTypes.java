/*
 * Holds boxed Integer codes: small type numbers, a few negative codes, long alias chains and a
 * block of reply codes from 101 up. The alias chains each resolve to 0, 1, 2, 3, 4, 5 or 6. Code
 * elsewhere compares these with reply text through toString, as ApiTask does with CANCEL_ORDER and
 * CANCEL_FAILED, so what matters is each constant's printed value. Every alias names a constant
 * declared above it, because a static field may not refer by simple name to a non-constant field
 * declared later.
 */
package app.network;

public class RequestTypes {
    /**
     * The numbered alias chains below (TYPE_1_ALIAS_1 onward, TYPE_2_ALIAS_1 onward, and so on)
     * lead back to these base values, so changing one changes every alias in its chain.
     */
    public static final Integer TYPE_1 = 1;
    public static final Integer TYPE_2 = 2;
    public static final Integer TYPE_3 = 3;
    public static final Integer TYPE_4 = 4;
    public static final Integer TYPE_5 = 5;
    /**
     * Starts the value-1 chain. Each later TYPE_1_ALIAS_m links back through its predecessors,
     * with TYPE_1_ALIAS_6 going through CANCEL_ORDER. So TYPE_1_ALIAS_25 is still 1 and is the
     * very same Integer object as TYPE_1.
     */
    public static final Integer TYPE_1_ALIAS_1 = TYPE_1;
    public static final Integer TYPE_6 = 6;
    public static final Integer TYPE_7 = 7;
    public static final Integer TYPE_8 = 8;
    public static final Integer TYPE_12 = 12;
    public static final Integer TYPE_13 = 13;
    public static final Integer TYPE_14 = 14;
    public static final Integer TYPE_15 = 15;
    public static final Integer TYPE_16 = 16;
    /**
     * Starts the value-2 chain. TYPE_2_ALIAS_7 links through CANCEL_FAILED, and TYPE_2_ALIAS_1 to
     * TYPE_2_ALIAS_21 all resolve to 2.
     */
    public static final Integer TYPE_2_ALIAS_1 = TYPE_2;
    /**
     * TYPE_0 and its aliases TYPE_0_ALIAS_1 and TYPE_0_ALIAS_2 all print as "0".
     */
    public static final Integer TYPE_0 = 0;
    public static final Integer TYPE_1_ALIAS_2 = TYPE_1_ALIAS_1;
    public static final Integer TYPE_0_ALIAS_1 = TYPE_0;
    /**
     * Starts the value-3 chain; TYPE_3_ALIAS_1 to TYPE_3_ALIAS_14 all resolve to 3.
     */
    public static final Integer TYPE_3_ALIAS_1 = TYPE_3;
    public static final Integer TYPE_2_ALIAS_2 = TYPE_2_ALIAS_1;
    public static final Integer TYPE_1_ALIAS_3 = TYPE_1_ALIAS_2;
    public static final Integer TYPE_1_ALIAS_4 = TYPE_1_ALIAS_3;
    public static final Integer TYPE_2_ALIAS_3 = TYPE_2_ALIAS_2;
    public static final Integer TYPE_1_ALIAS_5 = TYPE_1_ALIAS_4;
    public static final Integer TYPE_2_ALIAS_4 = TYPE_2_ALIAS_3;
    public static final Integer TYPE_3_ALIAS_2 = TYPE_3_ALIAS_1;
    /**
     * Resolves TYPE_1_ALIAS_5 to _4, _3, _2, _1 and then TYPE_1, so it prints "1", the reply text
     * ApiTask type 2 treats as a successful cancel.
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
     * Resolves through TYPE_2_ALIAS_6 back to TYPE_2 and prints "2", the reply text ApiTask type 2
     * treats as a failed cancel.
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
    /**
     * Plain values declared out of numeric order; no constant in this class holds 11.
     */
    public static final Integer TYPE_10 = 10;
    public static final Integer TYPE_9 = 9;
    /**
     * Negative codes: -10, -11 and -12 here, and -14, -9, -8 and -7 further down; no constant
     * holds -13.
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
    /**
     * The value-4 chain (TYPE_4_ALIAS_1 to _4), the value-5 chain (_1 and _2) and TYPE_6_ALIAS_1
     * run here, interleaved with the longer chains, and each resolves to its base number.
     */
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

    /**
     * The reply codes the server sends as the whole reply or as a reply's "status", compared
     * through toString(). SUCCESS is "1", as the screens that compare with the literal expect;
     * every other code has a value of its own, so no two codes of one reply can be confused
     * (REQUEST_SUBMITTED is RECHARGE_SUBMITTED: the confirm screens' own result, see TYPE_2_ALIAS).
     * The stand-in server answers with this same table.
     */
    public static final Integer SUCCESS = TYPE_1;
    /**
     * The same Integer object as SUCCESS and TYPE_1, so it prints "1"; STATUS_FAILED is TYPE_2 and
     * prints "2".
     */
    public static final Integer STATUS_SUCCESS = SUCCESS;
    public static final Integer STATUS_FAILED = TYPE_2;
    public static final Integer TYPE_1_ALIAS2 = TYPE_1;
    /**
     * DMT, AEPS and MATM reuse 1, 2 and 3, so by value they cannot be told apart from SUCCESS,
     * STATUS_FAILED and TYPE_3.
     */
    public static final Integer DMT = TYPE_1;
    public static final Integer AEPS = TYPE_2;
    public static final Integer MATM = TYPE_3;
    /**
     * From here the codes run from 101 to 207 in steps of one. Values above 127 fall outside the
     * range Integer.valueOf must cache, so two separately boxed 150s need not be ==. Compare with
     * equals, intValue or toString. Names bound to one another still share one object.
     */
    public static final Integer ACCEPTED = 101;
    public static final Integer ACCOUNT_DEACTIVATED = 102;
    public static final Integer ADD_BENEFICIARY_FAILED = 103;
    public static final Integer ADD_BENEFICIARY_SUCCESS = 104;
    public static final Integer ALREADY_EXISTS = 105;
    public static final Integer ALREADY_REQUESTED = 106;
    public static final Integer API_DETAILS_EMPTY = 107;
    public static final Integer AVAILABLE = 108;
    public static final Integer BALANCE_LOW = 109;
    public static final Integer BENEFICIARY_ADDED = 110;
    public static final Integer BENEFICIARY_DELETED = 111;
    public static final Integer BENEFICIARY_NOT_ADDED = 112;
    public static final Integer BENEFICIARY_NOT_DELETED = 113;
    public static final Integer CHARGES_FAILED = 114;
    public static final Integer CHARGES_FOUND = 115;
    public static final Integer CHARGES_NOT_FOUND = 116;
    public static final Integer CHARGES_SUCCESS = 117;
    public static final Integer CIRCLE_NOT_ACTIVE = 118;
    public static final Integer CONTINUE_RESPONSE = 119;
    public static final Integer CUSTOMER_NOT_FOUND = 120;
    public static final Integer DELETE_SUCCESS = 121;
    public static final Integer DISPUTE_ALREADY_RAISED = 122;
    public static final Integer DISPUTE_NOT_RAISED = 123;
    public static final Integer DISPUTE_RAISED = 124;
    public static final Integer EMAIL_AVAILABLE = 125;
    public static final Integer EMAIL_EXISTS = 126;
    /**
     * 127 is the last code inside the cached range. From EXPECTED_RESPONSE (128) on, == between
     * independently boxed values cannot be relied on.
     */
    public static final Integer ERROR = 127;
    public static final Integer EXPECTED_RESPONSE = 128;
    public static final Integer FAILED = 129;
    public static final Integer FAILURE = 130;
    public static final Integer INCORRECT_DETAILS = 131;
    public static final Integer INSUFFICIENT_BALANCE = 132;
    public static final Integer INVALID = 133;
    public static final Integer INVALID_AMOUNT = 134;
    public static final Integer INVALID_INPUT = 135;
    public static final Integer INVALID_MOBILE_NUMBER = 136;
    public static final Integer INVALID_OLD_PASSWORD = 137;
    public static final Integer INVALID_OLD_PIN = 138;
    public static final Integer INVALID_PASSWORD = 139;
    public static final Integer INVALID_PINCODE = 140;
    public static final Integer INVALID_REQUEST = 141;
    public static final Integer INVALID_REQUEST_DATA = 142;
    public static final Integer LIMIT_REACHED = 143;
    public static final Integer LOOKUP_FAILED = 144;
    public static final Integer LOW_BALANCE = 145;
    public static final Integer MOBILE_EXISTS = 146;
    public static final Integer MOBILE_NOT_REGISTERED = 147;
    public static final Integer NOT_FOUND = 148;
    public static final Integer NOT_REGISTERED = 149;
    public static final Integer NO_ACTION = 150;
    public static final Integer OPERATOR_NOT_ACTIVE = 151;
    public static final Integer ORDER_PLACED = 152;
    public static final Integer OTP_FAILED = 153;
    public static final Integer OTP_INVALID = 154;
    public static final Integer OTP_RESEND_FAILED = 155;
    public static final Integer OTP_RESENT = 156;
    public static final Integer OTP_VERIFIED = 157;
    public static final Integer PASSWORD_CHANGED = 158;
    public static final Integer PASSWORD_CHANGE_FAILED = 159;
    public static final Integer PAYMENT_MODE_NOT_FOUND = 160;
    public static final Integer PAYMENT_REQUEST_SUBMITTED = 161;
    public static final Integer PINCODE_LOOKUP = 162;
    public static final Integer PIN_CHANGED = 163;
    public static final Integer PIN_CHANGE_FAILED = 164;
    public static final Integer PIN_REQUIRED = 165;
    public static final Integer PROMOCODE_APPLIED = 166;
    public static final Integer PROMOCODE_NOT_APPLICABLE = 167;
    public static final Integer RECHARGE_SUBMITTED = 168;
    public static final Integer RECORD_NOT_FOUND = 169;
    public static final Integer REGISTERED = 170;
    public static final Integer REGISTRATION_FAILED = 171;
    public static final Integer REGISTRATION_SUCCESS = 172;
    public static final Integer REMITTER_FOUND = 173;
    public static final Integer REMITTER_ID_ONLY = 174;
    public static final Integer REMITTER_NOT_REGISTERED = 175;
    public static final Integer REMITTER_NOT_VERIFIED = 176;
    public static final Integer REQUEST_REJECTED = 177;
    /**
     * Prints "168", not 178. A reply of "168" therefore matches both this and RECHARGE_SUBMITTED,
     * so a check against one also accepts the other, and no constant holds 178.
     */
    public static final Integer REQUEST_SUBMITTED = RECHARGE_SUBMITTED;
    public static final Integer RESEND_OTP_FAILED = 179;
    public static final Integer RESEND_OTP_SUCCESS = 180;
    public static final Integer SENDER_NOTICE = 181;
    public static final Integer SENDER_NOT_REGISTERED = 182;
    public static final Integer SENDER_VERIFIED = 183;
    public static final Integer SERVICE_DOWN = 184;
    public static final Integer SERVICE_NOT_ACTIVE = 185;
    public static final Integer SERVICE_PROVIDER_DOWN = 186;
    public static final Integer SOMETHING_WENT_WRONG = 187;
    public static final Integer SUBMITTED = 188;
    public static final Integer SYSTEM_DOWN = 189;
    public static final Integer SYSTEM_ERROR = 190;
    public static final Integer TRANSACTION_FOUND = 191;
    public static final Integer TRANSACTION_NOT_FOUND = 192;
    public static final Integer TRANSFER_FAILED = 193;
    public static final Integer TRANSFER_RESPONSE = 194;
    public static final Integer TRANSFER_SUCCESS = 195;
    public static final Integer TRY_AFTER_SOMETIME = 196;
    public static final Integer TRY_LATER = 197;
    /**
     * TYPE_ALIAS_B0 to TYPE_ALIAS_R0 hold 198 to 203 and, unlike the numbered TYPE_n_ALIAS_m
     * names, are not aliases of any other constant.
     */
    public static final Integer TYPE_ALIAS_B0 = 198;
    public static final Integer TYPE_ALIAS_C0 = 199;
    public static final Integer TYPE_ALIAS_H = 200;
    public static final Integer TYPE_ALIAS_O = 201;
    public static final Integer TYPE_ALIAS_Q0 = 202;
    public static final Integer TYPE_ALIAS_R0 = 203;
    public static final Integer VERIFICATION_FAILED = 204;
    public static final Integer VERIFY_OTP_FAILED = 205;
    public static final Integer VERIFY_OTP_SUCCESS = 206;
    /**
     * The highest value in the class, 207.
     */
    public static final Integer moneyTransferResponse = 207;
    /**
     * The confirm screens' own result: "submitted" is one value whichever name a screen reads it by,
     * and the screens that read TYPE_1_ALIAS / TYPE_2_ALIAS read "service not active" / "submitted".
     */
    public static final Integer TYPE_1_ALIAS = SERVICE_NOT_ACTIVE;
    /**
     * Resolves through REQUEST_SUBMITTED to 168, while TYPE_1_ALIAS above is 185, so neither
     * belongs to the value-1 or value-2 chains despite the names.
     */
    public static final Integer TYPE_2_ALIAS = REQUEST_SUBMITTED;
}
