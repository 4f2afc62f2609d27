/*
 * Keeps the capture options in static fields, so every instance and caller shares them, and
 * renders them as one PidOptions XML string when asked. Each value is inserted as it is, so it
 * must already be valid inside an XML attribute.
 */
package pid;

/**
 * The capture options for the Teldevik AEPS fingerprint flow, turned into the RD service's
 * PID_OPTIONS XML by buildPidOptions(). TeldevikAEPSActivity sets the static options (finger count
 * and type, iris count, format, timeout in ms, otp and the environment: P = production).
 */
public class DeviceParams {

    /**
     * These defaults hold until a screen overwrites them. Because the fields are static, a value
     * set for one capture stays in force for every later capture.
     */
    public static String fingerCount = "1";
    public static String fingerType = "0";
    public static String irisCount = "0";
    public static String format = "0";
    public static String timeout = "15000";
    public static String otp = "";
    public static String environment = "P";

    /** The options as the RD service reads them; otp is left out when it is empty. */
    public String buildPidOptions() {
        StringBuilder options = new StringBuilder();
        // With the defaults this renders env="P" fCount="1" fType="0" iCount="0" format="0"
        // pidVer="2.0" timeout="15000" posh="UNKNOWN". The pidVer and posh values never change.
        options.append("<PidOptions ver=\"1.0\"><Opts env=\"").append(environment)
                .append("\" fCount=\"").append(fingerCount)
                .append("\" fType=\"").append(fingerType)
                .append("\" iCount=\"").append(irisCount)
                .append("\" format=\"").append(format)
                .append("\" pidVer=\"2.0\" timeout=\"").append(timeout)
                .append("\" posh=\"UNKNOWN\"");
        if (otp != null && !otp.isEmpty()) {
            options.append(" otp=\"").append(otp).append("\"");
        }
        // Closes Opts as a self-closing element and then closes the root, so the optional
        // attribute has to be appended before this step.
        options.append(" /></PidOptions>");
        return options.toString();
    }
}
