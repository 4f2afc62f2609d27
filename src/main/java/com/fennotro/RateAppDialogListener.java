/*
 * On any dialog button, dismisses the dialog and then asks the system to open this app's store
 * listing through a market: URI.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;


public class RateAppDialogListener implements AbstractDialog.OnClickListener {
    public final HomeActivity activity;

    public RateAppDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int responseCode) {
        ((AbstractDialog) dialog).dismiss();
        // If no installed app handles market: links, startActivity throws. The exception is only
        // printed, and the dialog stays closed.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennotro.edigital_pe")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
