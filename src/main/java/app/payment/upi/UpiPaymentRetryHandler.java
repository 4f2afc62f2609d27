package app.payment.upi;

import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;

import alertdialog.ActionDialog;
import dialogbase.DialogView;

// Dismisses the dialog when its action is triggered.
public class UpiPaymentRetryHandler implements ActionDialog.ActionCallback {
	/**
	 * The payment screen argument is not stored; only the dialog passed in is used.
	 */
	public UpiPaymentRetryHandler(RazorpayAddMoneyUPI paymentScreen) {
	}

	/**
	 * The code is ignored, and the dialog must be an ActionDialog or the cast throws.
	 */
	@Override
	public void handleAction(DialogView dialog, int code) {
		((ActionDialog) dialog).dismiss();
	}
}
