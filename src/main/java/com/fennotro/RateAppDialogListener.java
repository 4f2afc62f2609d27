package com.fennotro;

import android.content.Intent;
import android.net.Uri;

import dialog.ActionDialog;
import dialogcore.DialogView;

public class RateAppDialogListener implements ActionDialog.ActionCallback {
    public final HomeActivity activity;

    public RateAppDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogView dialog, int responseCode) {
        ((ActionDialog) dialog).dismiss();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennotro.edigital_pe")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
