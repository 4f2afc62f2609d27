/*
 * Opens a WhatsApp chat link for the number typed in the given field, putting the country code 91
 * in front of it, through a chooser.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public class WhatsAppShareClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final TextView inputView;

    public WhatsAppShareClickListener(LoginActivity activity, TextView inputView) {
        this.activity = activity;
        this.inputView = inputView;
    }

    @Override
    public void onClick(View v) {
        // Only surrounding spaces are removed, and the number is not checked. Input " 12345 "
        // gives the phone parameter 9112345.
        final String url = "https://api.whatsapp.com/send?phone=" + "91" + inputView.getText().toString().trim();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(Intent.createChooser(i, ""));
    }
}
