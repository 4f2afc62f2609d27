/*
 * Closes the dialog it was given and opens CollectPayRequest from the home fragment.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.CollectPayRequest;

import androidx.appcompat.app.AlertDialog;

public class HomeCollectPayListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public HomeCollectPayListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog goes first so it is not left showing. requireContext throws if the fragment
        // has been detached.
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), CollectPayRequest.class);
        fragment.startActivity(intent);
    }
}
