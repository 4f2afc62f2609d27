/*
 * Closes the Material dialog and opens ProfileNew with the is_qr_view extra set to true.
 */
package app.ui.handlers;

import android.content.Intent;

import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;


public class HomeProfileQrListener implements AbstractDialog.OnClickListener {
    public final HomeFragment fragment;

    public HomeProfileQrListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AbstractDialog) dialog).dismiss();
        Intent intent = new Intent(fragment.requireContext(), ProfileNew.class);
        // The flag goes in as a boolean extra, so the receiver must read it with a boolean getter.
        // The dialog cast above requires an AbstractDialog.
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
