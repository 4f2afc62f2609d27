/*
 * Closes the given dialog and then finishes the Loan activity, so the button leaves the loan
 * screen. The dialog is dismissed before the activity finishes.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Loan;

public class LoanDismissListener implements View.OnClickListener {

    public final Loan loan;
    public final AlertDialog dialog;

    public LoanDismissListener(Loan loan, AlertDialog dialog){
        this.loan = loan;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        loan.finish();
    }
}
