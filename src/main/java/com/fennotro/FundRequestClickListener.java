/*
 * Click handler for a HomeActivity dialog button that closes the dialog and then starts the
 * FundRequest screen from the home activity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.FundRequest;

public class FundRequestClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final AlertDialog dialog;

    public FundRequestClickListener(HomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before launching, so the dialog is not still open when the user returns to the
        // home screen.
        dialog.dismiss();
        Intent i = new Intent(activity, FundRequest.class);
        activity.startActivity(i);
    }
}
