/*
 * Dismisses the clicked dialog for every action id; the constructor's listener is ignored, so it
 * behaves like DismissCallbackHandler.
 */
package app.network;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class ItemCallbackHandler implements AbstractDialog.OnClickListener {

    public ItemCallbackHandler(ApiRequest.ApiCallListener apiCallListener) {

    }

    @Override
    public void onClick(DialogInterface dialogView, int actionId) {
        ((AbstractDialog) dialogView).dismiss();
    }
}
