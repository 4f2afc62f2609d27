/*
 * Offers two static request helpers: hash digests a body for an upload's hash field, and
 * formatDate reparses a picker date into a service's pattern.
 */
package app.security;

import com.fennotro.FormInputHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Request helpers: the integrity hash sent beside an encrypted JSON body, and the conversion of a
 * date field to the pattern the bill service asks for.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * SHA-256 of the text's UTF-8 bytes as lower-case hex. The profile and document uploads send
     * it as "hash" next to the encrypted "data", so the server can check the decrypted body.
     */
    public static String hash(String text) {
        try {
            // A SHA-256 digest is always 32 bytes, so the result is always 64 hex characters; a
            // null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 and %02x pads it, so byte -1
                // becomes "ff" and byte 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rewrites a date entered as "dd/MM/yyyy" (as the date pickers fill the fields) in pattern, the
     * bill_fetch / bill_pay pattern of the service parameter. A value that does not parse is taken
     * as today, as the date fields do elsewhere.
     */
    public static String formatDate(String pattern, String value) {
        Date date;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into
            // the next month instead of failing. Parsing and formatting both use the default time
            // zone, so the calendar day is kept.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(value);
        } catch (ParseException e) {
            // The exception goes to FormInputHelper, and the Date it returns is formatted like a
            // parsed one.
            date = FormInputHelper.dateFromParseError(e);
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Same as formatDate, under the other name callers use.
     */
    public static String formatValue(String pattern, String value) {
        return formatDate(pattern, value);
    }
}
