/*
 * Integer codes 0 to 5 for toast kinds. FAILURE, GENERAL and the lower-case fields reuse existing
 * codes; for example, failure and errorMessage are both 1.
 */
package app.network;

/**
 * The kind of a message passed to AppUtils.showToast. The lower-case names are aliases.
 */
public class MessageType {
    public static final Integer DEFAULT = 0;
    public static final Integer ERROR = 1;
    public static final Integer WARNING = 2;
    public static final Integer SUCCESS = 3;
    public static final Integer INFO = 4;
    public static final Integer ALERT = 5;
    public static final Integer FAILURE = ERROR;
    public static final Integer GENERAL = DEFAULT;
    public static final Integer errorMessage = ERROR;
    public static final Integer failure = FAILURE;
    public static final Integer success = SUCCESS;
}
