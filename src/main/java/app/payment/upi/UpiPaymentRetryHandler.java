package app.payment.upi;

import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;


// Dismisses the dialog when its action is triggered.
public class UpiPaymentRetryHandler implements AbstractDialog.OnClickListener {
	/**
	 * The payment screen argument is not stored; only the dialog passed in is used.
	 */
	public UpiPaymentRetryHandler(RazorpayAddMoneyUPI paymentScreen) {
	}

	/**
	 * The code is ignored, and the dialog must be an AbstractDialog or the cast throws.
	 */
	@Override
	public void onClick(DialogInterface dialog, int code) {
		((AbstractDialog) dialog).dismiss();
	}
}
