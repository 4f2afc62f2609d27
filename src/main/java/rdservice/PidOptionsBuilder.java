/*
 * Renders the same XML as pid.DeviceParams, except that the optional attribute is wadh in place of
 * otp. The options are static, so values one caller leaves behind are still set for the next
 * build().
 */
package rdservice;

/**
 * Builds the PID_OPTIONS XML that an Aadhaar RD service's CAPTURE intent takes. AEPSActivity sets
 * the static options (finger count and type, iris count, format, timeout in ms, wadh and the
 * environment: P = production, PP = pre-production) and then calls build().
 */
public class PidOptionsBuilder {

    /**
     * Every instance shares these defaults, and they stay until AEPSActivity assigns new values.
     */
    public static String fingerCount = "1";
    public static String fingerType = "0";
    public static String irisCount = "0";
    public static String format = "0";
    public static String timeout = "15000";
    public static String wadh = "";
    public static String environment = "P";

    /** The options as the RD service reads them; wadh is left out when it is empty. */
    public String build() {
        StringBuilder options = new StringBuilder();
        // The string is built in a fixed attribute order. With wadh set to W1, the element ends
        // posh="UNKNOWN" wadh="W1" /></PidOptions>.
        options.append("<PidOptions ver=\"1.0\"><Opts env=\"").append(environment)
                .append("\" fCount=\"").append(fingerCount)
                .append("\" fType=\"").append(fingerType)
                .append("\" iCount=\"").append(irisCount)
                .append("\" format=\"").append(format)
                .append("\" pidVer=\"2.0\" timeout=\"").append(timeout)
                .append("\" posh=\"UNKNOWN\"");
        // A null or empty wadh leaves the attribute out entirely rather than sending wadh="".
        if (wadh != null && !wadh.isEmpty()) {
            options.append(" wadh=\"").append(wadh).append("\"");
        }
        options.append(" /></PidOptions>");
        return options.toString();
    }
}
