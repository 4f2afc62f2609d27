/*
 * Boxed Integer codes named after their own values, with UTI_SERVICES, UTI_REGISTRATION and
 * UTI_COUPON aliasing 271, 272 and 273. Only 72 and 73 lie in Integer's cached range, so compare
 * the rest with equals.
 */
package app.network;

public class ResponseCodes {
    public static final Integer CODE_72 = 72;
    public static final Integer CODE_73 = 73;
    public static final Integer CODE_201 = 201;
    public static final Integer CODE_202 = 202;
    public static final Integer CODE_271 = 271;
    public static final Integer CODE_272 = 272;
    public static final Integer CODE_277 = 277;
    public static final Integer CODE_273 = 273;
    /** UTI service codes in the home reply's auth/services lists (the 271-273 triple; a guess). */
    public static final Integer UTI_SERVICES = CODE_271, UTI_REGISTRATION = CODE_272, UTI_COUPON = CODE_273;
    public static final Integer CODE_216 = 216;
    public static final Integer CODE_217 = 217;
}
