/*
 * Builds a detail screen in code, with no layout resource. onCreate makes a vertical LinearLayout
 * inside a ScrollView and stores it in detailsLayout. It then calls addRow once for each field of
 * the Wallet taken from the launching Intent. addRow appends to detailsLayout, so the layout must
 * exist before the first row is added. Amounts get a rupee sign and are printed with
 * toPlainString. Up navigation simply goes back.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Wallet;
import com.fennotro.edigital_pe.R;

/**
 * Shows one wallet ledger entry picked in WalletSummary (the "Wallet" extra): date, type, number,
 * credit, debit, closing balance and remark. The view is built in code, one label/value row per
 * field; a row whose value is missing is left out.
 */
public class WalletSummaryDetails extends AppCompatActivity {

    /**
     * Created in onCreate before any row is added; addRow called before that would throw a
     * NullPointerException.
     */
    public LinearLayout detailsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        detailsLayout = new LinearLayout(this);
        detailsLayout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: a density of 2.0 gives 32 px and 1.5 gives 24 px; the cast
        // drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        detailsLayout.setPadding(padding, padding, padding, padding);
        // A ScrollView takes a single child; full width with wrap-content height lets a long entry
        // scroll instead of being cut off.
        scrollView.addView(detailsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);

        getSupportActionBar().setTitle(R.string.transaction_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        // Without the "Wallet" extra no rows are added, and the screen shows only the action bar
        // and empty padding.
        if (intent.hasExtra("Wallet")) {
            Wallet wallet = (Wallet) intent.getSerializableExtra("Wallet");
            addRow("Date", wallet.getTransactionDate());
            addRow("Transaction Type", wallet.getTransactionType());
            addRow(getResources().getString(R.string.number), wallet.getRechargeNumber());
            // Credit, debit and closing balance stay null when the amount is missing, so addRow
            // drops the row instead of showing a lone rupee sign; toPlainString prints 1E+3 as
            // "1000", never in exponent form.
            addRow(getResources().getString(R.string.credit), wallet.getCreditAmount() == null ? null : "\u20b9 " + wallet.getCreditAmount().toPlainString());
            addRow(getResources().getString(R.string.debit), wallet.getDebitAmount() == null ? null : "\u20b9 " + wallet.getDebitAmount().toPlainString());
            addRow(getResources().getString(R.string.closing_balance), wallet.getBalance() == null ? null : "\u20b9 " + wallet.getBalance().toPlainString());
            // The remark is read from the field itself; a null or empty remark produces no row.
            addRow(getResources().getString(R.string.remark), wallet.remark);
        }
    }

    /** Adds a bold label above its value. */
    public final void addRow(String label, String value) {
        // Skipping both views keeps a heading from appearing over a blank value.
        if (value == null || value.equals("")) {
            return;
        }
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView valueView = new TextView(this);
        valueView.setText(value);
        // A 12 dp gap under each value separates one pair from the next; the label gets no
        // padding, so it sits directly on its value.
        int gap = (int) (12 * getResources().getDisplayMetrics().density);
        valueView.setPadding(0, 0, 0, gap);
        detailsLayout.addView(labelView);
        detailsLayout.addView(valueView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the screen through the back action, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
