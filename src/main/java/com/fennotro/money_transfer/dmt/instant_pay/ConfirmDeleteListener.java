/*
 * Sends the delete request after the user confirms in the delete dialog. It reads the beneficiary
 * code from the row's view and stores it on the adapter. It then encrypts it as the "id" parameter
 * and posts it with the adapter as the response listener, so the adapter's onResponse reports the
 * outcome and reloads the list.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import com.fennotro.FormInputHelper;

import java.util.HashMap;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;

public class ConfirmDeleteListener implements AbstractDialog.OnClickListener {
    public final DeleteClickListener deleteClickListener;
    public ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface sender, int actionId) {
        ((AbstractDialog) sender).dismiss();
        // The code is read only now, at confirmation time, from the TextView that getView filled
        // for this row.
        deleteClickListener.adapter.beneficiaryCode = FormInputHelper.getTrimmedText(deleteClickListener.codeView);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encryptAes(deleteClickListener.adapter.beneficiaryCode));
        // The adapter is passed as the listener, so its onResponse handles the result: "1" means
        // deleted, "2" means failed.
        new ApiRequest(deleteClickListener.adapter.activity, deleteClickListener.adapter.activity, ApiUrls.INSTPAY_DELETE_BENEFICIARY, params,
                deleteClickListener.adapter, Boolean.TRUE).execute();
    }
}
