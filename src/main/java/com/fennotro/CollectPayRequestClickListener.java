/*
 * Click handler for a HomeActivity dialog button that closes the dialog and then starts the
 * CollectPayRequest screen from the home activity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.CollectPayRequest;

public class CollectPayRequestClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final AlertDialog dialog;

    public CollectPayRequestClickListener(HomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before launching, so the dialog is not still open when the user returns to the
        // home screen.
        dialog.dismiss();
        Intent i = new Intent(activity, CollectPayRequest.class);
        activity.startActivity(i);
    }
}
