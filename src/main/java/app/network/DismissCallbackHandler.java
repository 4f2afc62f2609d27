/*
 * Dialog click handler that dismisses the clicked dialog for every action id; the constructor's
 * listener is not kept.
 */
package app.network;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class DismissCallbackHandler implements AbstractDialog.OnClickListener {

    public DismissCallbackHandler(ApiRequest.ApiCallListener apiCallListener) {

    }

    @Override
    public void onClick(DialogInterface dialogView, int actionId) {
        ((AbstractDialog) dialogView).dismiss();
    }
}
