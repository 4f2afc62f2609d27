package com.fennotro.money_transfer.dmt.instant_pay;

import com.fennotro.FormInputHelper;

import java.util.HashMap;

import pe.c_2;

import qe.a_2;

import app.network.ApiRequest;
import app.network.ApiUrls;
import network.AppUtils;

/**
 * Runs when the user confirms a delete. It reads the beneficiary id from the row's code view at
 * that moment, stores it on the adapter, and sends it encrypted. The adapter handles the reply.
 */
public class ConfirmDeleteListener implements c_2.a_2 {
    public final DeleteClickListener deleteClickListener;
    public ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void a(a_2 sender, int actionId) {
        ((c_2) sender).a();
        deleteClickListener.adapter.beneficiaryCode = FormInputHelper.getTrimmedText(deleteClickListener.codeView);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encryptAes(deleteClickListener.adapter.beneficiaryCode));
        new ApiRequest(deleteClickListener.adapter.activity, deleteClickListener.adapter.activity, ApiUrls.INSTPAY_DELETE_BENEFICIARY, params,
                deleteClickListener.adapter, Boolean.TRUE).execute();
    }
}
