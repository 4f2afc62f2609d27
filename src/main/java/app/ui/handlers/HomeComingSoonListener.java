/*
 * Closes the dialog and shows an info toast with the coming-soon string instead of opening a
 * screen.
 */
package app.ui.handlers;

import android.view.View;

import com.fennotro.edigital_pe.R;
import com.fennotro.ui.HomeFragment;

import androidx.appcompat.app.AlertDialog;
import app.network.AppUtils;
import app.network.MessageType;

public class HomeComingSoonListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public HomeComingSoonListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The toast takes the fragment's context, so the fragment must still be attached or
        // requireContext throws.
        AppUtils.showToast(fragment.requireContext(), MessageType.INFO, fragment.getResources().getString(R.string.coming_soon));
    }
}
