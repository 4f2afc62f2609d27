/*
 * Dismisses the Material dialog, sends a request with no parameters to ApiUrls.logoutUrl, then
 * calls AppUtils.logout with the fragment's context.
 */
package app.ui.handlers;

import com.fennotro.ui.ProfileFragment;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class ProfileLogoutListener implements AbstractDialog.OnClickListener {
    public final ProfileFragment fragment;

    public ProfileLogoutListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AbstractDialog) dialog).dismiss();
        HashMap<String, String> details = new HashMap<>();
        // The map is empty, so the request carries no fields of its own. The fragment supplies the
        // context and activity and is also passed as an argument.
        ApiRequest apiRequest = new ApiRequest(fragment.requireContext(), fragment.requireActivity(), ApiUrls.logoutUrl, details, fragment, true);
        apiRequest.execute();
        // Called after execute returns. requireContext throws if the fragment has detached.
        AppUtils.logout(fragment.requireContext());
    }
}
