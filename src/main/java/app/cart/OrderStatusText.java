/*
 * Maps numeric order status codes, passed as strings, to localized display text. getStatusText
 * compares the code with the decimal string of each of the six constants in turn and returns the
 * matching string resource, so "4" yields the delivered text.
 */
package app.cart;

import android.content.Context;

import com.fennotro.edigital_pe.R;

public class OrderStatusText {
    public static final Integer PROCESSING = 1;
    public static final Integer PACKAGED = 2;
    public static final Integer PICKED_UP = 3;
    public static final Integer DELIVERED = 4;
    public static final Integer CANCELLED = 5;
    public static final Integer RETURNED = 6;
    /** The names the tracking sheet uses for the packed and picked-up (shipped) steps. */
    public static final Integer PACKED = PACKAGED;
    public static final Integer SHIPPED = PICKED_UP;

    /**
     * The code must be an exact decimal match: "04" or " 4" match no constant, and a null code
     * throws before any lookup.
     */
    public static String getStatusText(Context context, String code) {
        int stringResourceId = -1;
        if(code.equals(PROCESSING.toString())) {
            stringResourceId = R.string.processing;
        } else if(code.equals(PACKAGED.toString())) {
            stringResourceId = R.string.packaged;
        } else if(code.equals(PICKED_UP.toString())) {
            stringResourceId = R.string.picked_up;
        } else if(code.equals(DELIVERED.toString())) {
            stringResourceId = R.string.delivered;
        } else if(code.equals(CANCELLED.toString())) {
            stringResourceId = R.string.cancelled;
        } else if(code.equals(RETURNED.toString())) {
            stringResourceId = R.string.return1;
        }
        return context.getResources().getString(stringResourceId);
    }
}
