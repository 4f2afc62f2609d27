package com.fennotro.launch;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * What the phone's user reads: the SMS code of the phone sign-in stand-in (which writes it to the
 * device log) and the newest message the stand-in server sent (an e-mail code, a new PIN). Start
 * command steps write them as {sms} and {outbox}.
 */
public final class Inbox {

    private Inbox() {
    }

    /** The newest SMS code, or null before any. */
    public static String sms() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // Takes the newest log entry of the tag and its last digit run; "Verification code 482913"
        // gives "482913".
        return logs.isEmpty() ? null : lastNumber(logs.get(logs.size() - 1).msg);
    }

    /** The code of the newest message the server sent: its last number that is no sum of money (₹ 700, Rs 100), or null before any. */
    public static String outbox() {
        try {
            List<String> sent = StandInServer.shared().state.outbox;
            // Money amounts are removed first so they are not taken for a code. "Paid ₹ 1,500.00,
            // OTP 7342" becomes "Paid , OTP 7342" and gives "7342".
            return sent.isEmpty() ? null : lastNumber(sent.get(sent.size() - 1).replaceAll("(₹|Rs\\.?|INR) ?[0-9][0-9,]*(\\.[0-9]+)?", ""));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A step's text with {sms} and {outbox} replaced by what they name. */
    public static String fill(String text) {
        // Each source is read only when its placeholder appears. A missing code is written in as
        // the text "null" by String.valueOf.
        return text.replace("{sms}", String.valueOf(text.contains("{sms}") ? sms() : ""))
                .replace("{outbox}", String.valueOf(text.contains("{outbox}") ? outbox() : ""));
    }

    /**
     * Returns the last maximal run of ASCII digits, or null when the text has none.
     */
    private static String lastNumber(String text) {
        Matcher m = Pattern.compile("[0-9]+").matcher(text);
        String last = null;
        while (m.find()) {
            last = m.group();
        }
        return last;
    }
}
