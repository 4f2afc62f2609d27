/*
 * Click handler for a button on a HomeActivity dialog: it closes that dialog and opens the
 * AddMoney screen on top of the home activity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.AddMoney;

public class AddMoneyClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final AlertDialog dialog;

    public AddMoneyClickListener(HomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Closing first means the dialog is gone when the user comes back from the new screen.
        dialog.dismiss();
        Intent i = new Intent(activity, AddMoney.class);
        activity.startActivity(i);
    }
}
