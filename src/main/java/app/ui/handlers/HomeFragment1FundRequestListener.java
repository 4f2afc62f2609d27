/*
 * Closes the dialog it was given and opens FundRequest from HomeFragment1.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.FundRequest;

import androidx.appcompat.app.AlertDialog;

public class HomeFragment1FundRequestListener implements View.OnClickListener {
    public final HomeFragment1 fragment;
    public final AlertDialog dialog;

    public HomeFragment1FundRequestListener(HomeFragment1 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed first. requireContext throws IllegalStateException unless the
        // fragment is still attached at click time.
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), FundRequest.class);
        fragment.startActivity(intent);
    }
}
