// Stand-in for the Eko EkoPay SDK host activity (in.co.eko.ekopay.EkoPayActivity, a vendor AAR
// that no registry serves). The real SDK runs the AEPS cash withdrawal / balance / statement flow
// with a fingerprint device. This stand-in only shows what it was started with and returns
// RESULT_CANCELED with an empty "result", so the calling screen goes on as after a cancelled run.
package in.co.eko.ekopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EkoPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String product = extras != null ? extras.getString("product", "") : "";
        String partner = extras != null ? extras.getString("partner_name", "") : "";

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("EkoPay " + product + " is not available on this device." + (partner.isEmpty() ? "" : "\n" + partner));
        layout.addView(message);

        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(v -> finishCancelled());
        layout.addView(close);

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finishCancelled();
    }

    /** Returns to the caller the way the SDK does when the user leaves without a transaction. */
    private void finishCancelled() {
        Intent data = new Intent();
        data.putExtra("result", "");
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
