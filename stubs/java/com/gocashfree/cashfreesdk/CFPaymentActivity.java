// Stand-in for the checkout screen of Cashfree's Android SDK (see CFPaymentService). It shows the
// order and can't pay: Cancel (or Back) answers txStatus CANCELLED. A test that plays Cashfree
// calls finishWith with the result Cashfree would send (the test's own call).
package com.gocashfree.cashfreesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CFPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Cashfree checkout (" + intent.getStringExtra("stage") + ")\nOrder " + intent.getStringExtra(CFPaymentService.PARAM_ORDER_ID)
                + "\nRs. " + intent.getStringExtra(CFPaymentService.PARAM_ORDER_AMOUNT) + " by " + intent.getStringExtra(CFPaymentService.PARAM_PAYMENT_MODES)
                + "\n\nPayments can't be made on this device.");
        layout.addView(message);

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> onBackPressed());
        layout.addView(cancel);
        setContentView(layout);
    }

    /**
     * Back or Cancel is the only way out, and it always answers CANCELLED because no payment can
     * be made here, while Cashfree's checkout takes the payment.
     */
    @Override
    public void onBackPressed() {
        Bundle result = new Bundle();
        result.putString("orderId", getIntent().getStringExtra(CFPaymentService.PARAM_ORDER_ID));
        result.putString("txStatus", "CANCELLED");
        result.putString("txMsg", "Transaction cancelled by the user");
        finishWith(result);
    }

    /** Ends checkout with the result Cashfree sends back. */
    public void finishWith(Bundle result) {
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }
}
