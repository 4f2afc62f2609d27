/*
 * The constructor only stores the order details and the method flags. execute builds the checkout
 * options JSON and opens Razorpay Checkout on the activity. The options hold the app name,
 * description, order id, INR amount, a method map from the four flags, a theme colour and, when a
 * user is logged in, prefilled email and mobile. A failure while building or opening shows an
 * error toast instead.
 */
package payment;

import android.app.Activity;

import com.fennotro.edigital_pe.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;

import app.network.AppUtils;
import app.network.MessageType;

/**
 * Opens Razorpay checkout for a wallet top-up order. The amount is in paise, the order id is the
 * Razorpay order the server created, and the four flags say which methods checkout offers (net
 * banking, card, UPI, wallet). The activity receives the result through Razorpay's
 * PaymentResultWithDataListener (onPaymentSuccess / onPaymentError).
 */
public class WalletPaymentTask {

    public final Activity activity;
    public final PaymentResultWithDataListener listener;
    /**
     * Passed through unchanged as text. For example, a top-up of 150 rupees must arrive as
     * "15000".
     */
    public final String amount;
    /**
     * Sent as order_id, so checkout is tied to that server-created order.
     */
    public final String orderId;
    public final String description;
    /**
     * Boxed Booleans. A null flag leaves its key out of the method object, because JSONObject.put
     * with a null value removes the mapping.
     */
    public final Boolean netbanking, card, upi, wallet;

    public WalletPaymentTask(Activity activity, PaymentResultWithDataListener listener, String amount, String orderId,
                             String description, Boolean netbanking, Boolean card, Boolean upi, Boolean wallet) {
        this.activity = activity;
        this.listener = listener;
        this.amount = amount;
        this.orderId = orderId;
        this.description = description;
        this.netbanking = netbanking;
        this.card = card;
        this.upi = upi;
        this.wallet = wallet;
    }

    public void execute() {
        Checkout checkout = new Checkout();
        try {
            JSONObject options = new JSONObject();
            // The checkout title is the app_name string resource.
            options.put("name", activity.getResources().getString(R.string.app_name));
            options.put("description", description);
            options.put("order_id", orderId);
            options.put("currency", "INR");
            options.put("amount", amount);

            // Only the chosen method is shown in checkout.
            JSONObject method = new JSONObject();
            method.put("netbanking", netbanking);
            method.put("card", card);
            method.put("upi", upi);
            method.put("wallet", wallet);
            options.put("method", method);

            JSONObject theme = new JSONObject();
            // The colour text comes from the theme_color string resource and is read on every
            // call.
            theme.put("color", activity.getResources().getString(R.string.theme_color));
            options.put("theme", theme);

            // With no current user, no prefill object is added, and the rest of the options are
            // unchanged.
            if (AppUtils.currentUser != null) {
                JSONObject prefill = new JSONObject();
                prefill.put("email", AppUtils.currentUser.getEmail());
                prefill.put("contact", AppUtils.currentUser.getMobile());
                options.put("prefill", prefill);
            }

            // Needs an Activity, which is why the task keeps one rather than a plain Context.
            checkout.open(activity, options);
        } catch (Exception e) {
            e.printStackTrace();
            // The toast joins the localised error word and the exception's message with ": ".
            AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.error) + ": " + e.getMessage());
        }
    }
}
