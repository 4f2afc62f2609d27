/*
 * Declares an enum of transaction-type names together with boxed integer image codes kept as
 * static fields of the same type. The named constants and the integer fields are independent of
 * each other: values() returns only the named constants, while the codes are read as
 * ImageIds.IMAGE_ONE and so on.
 */
package app.network;

/**
 * Boxed image identifiers from 1 to 39. Each name matches its number, and the values must stay
 * unique.
 *
 * WalletAdapter matches each constant's toString(), which is its exact name, against
 * Wallet.getTransactionType(). Renaming a constant changes which rows match.
 */
public enum ImageIds {
    /**
     * Declaration order fixes each constant's ordinal() and the order of values(), so inserting or
     * reordering constants shifts both.
     */
    RECHARGE,
    COMMISSION,
    FUND_REQUEST,
    FUND_TRANSFER,
    MANUAL,
    SURCHARGE,
    REFUND,
    CASHBACK,
    REFUND_COMMISSION,
    REFUND_SURCHARGE,
    DMT,
    DMT_COMMISSION,
    DMT_ACTIVATION,
    DMT_REFUND,
    DMT_REFUND_COMMISSION,
    ACCOUNT_ACTIVATION,
    PAN_APPLICATION,
    ONLINE_PAYMENT,
    REFUND_RECHARGE_PAYMENT,
    BALANCE_CHECK,
    AEPS_COMMISSION,
    AEPS_SURCHARGE,
    CASH_WITHDRAWAL,
    MINI_STATEMENT,
    SETTLEMENT,
    FORM_CHARGES_REFUND,
    FORM_CHARGES,
    AEPS_CREDIT,
    SHOPPING_PAYMENT,
    INTERNAL_PAYMENT_TRANSFER,
    INTERNAL_PAYMENT_TRANSFER_CHARGES,
    INTERNAL_PAYMENT_TRANSFER_SURCHARGE,
    PAYMENT_GATEWAY_CHARGES,
    MATM_TRANSACTION,
    MATM_COMMISSION,
    MATM_SURCHARGE,
    CANCELLATION_CHARGES,
    /**
     * The semicolon ends the constant list and is required before the static fields that follow.
     */
    REFER_INCOME;

    /**
     * Each field is autoboxed through Integer.valueOf; every value here lies within the cached
     * range -128 to 127, so equal codes share one object, but comparing with equals stays correct
     * for any value.
     */
    public static final Integer IMAGE_ONE = 1;
    public static final Integer IMAGE_TWO = 2;
    public static final Integer IMAGE_THREE = 3;
    public static final Integer IMAGE_FOUR = 4;
    public static final Integer IMAGE_FIVE = 5;
    public static final Integer IMAGE_SIX = 6;
    public static final Integer IMAGE_SEVEN = 7;
    public static final Integer IMAGE_EIGHT = 8;
    public static final Integer IMAGE_NINE = 9;
    public static final Integer IMAGE_TEN = 10;
    public static final Integer IMAGE_ELEVEN = 11;
    public static final Integer IMAGE_TWELVE = 12;
    public static final Integer IMAGE_THIRTEEN = 13;
    public static final Integer IMAGE_FOURTEEN = 14;
    public static final Integer IMAGE_FIFTEEN = 15;
    public static final Integer IMAGE_SIXTEEN = 16;
    public static final Integer IMAGE_SEVENTEEN = 17;
    public static final Integer IMAGE_EIGHTEEN = 18;
    public static final Integer IMAGE_NINETEEN = 19;
    public static final Integer IMAGE_TWENTY = 20;
    public static final Integer IMAGE_TWENTY_ONE = 21;
    public static final Integer IMAGE_TWENTY_TWO = 22;
    public static final Integer IMAGE_TWENTY_THREE = 23;
    public static final Integer IMAGE_TWENTY_FOUR = 24;
    public static final Integer IMAGE_TWENTY_FIVE = 25;
    public static final Integer IMAGE_TWENTY_SIX = 26;
    public static final Integer IMAGE_TWENTY_SEVEN = 27;
    public static final Integer IMAGE_TWENTY_EIGHT = 28;
    public static final Integer IMAGE_TWENTY_NINE = 29;
    public static final Integer IMAGE_THIRTY = 30;
    public static final Integer IMAGE_THIRTY_ONE = 31;
    public static final Integer IMAGE_THIRTY_TWO = 32;
    public static final Integer IMAGE_THIRTY_FOUR = 34;
    public static final Integer IMAGE_THIRTY_FIVE = 35;
    public static final Integer IMAGE_THIRTY_SIX = 36;
    public static final Integer IMAGE_THIRTY_SEVEN = 37;
    public static final Integer IMAGE_THIRTY_EIGHT = 38;
    public static final Integer IMAGE_THIRTY_NINE = 39;
}
