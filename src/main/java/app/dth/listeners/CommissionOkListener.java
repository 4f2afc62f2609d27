/*
 * Dialog-button callback built with the DTH screen; a tap acts only on the dialog passed to
 * onClick.
 */
package app.dth.listeners;

import android.content.DialogInterface;

import com.fennotro.recharge.DTHActivity;

/**
 * OK button of the DTH commission dialog: only dismisses the dialog, the screen stays open.
 */
public class CommissionOkListener implements DialogInterface.OnClickListener {

    public final DTHActivity activity;

    public CommissionOkListener(DTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the DialogInterface argument, so it closes whichever dialog the button belongs to.
        dialog.dismiss();
    }
}
