package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

/**
 * Closes its dialog, then opens a beneficiary list screen chosen by isTeldevik.
 */
public class AepsBeneficiaryClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPSNew activity;
    private final AlertDialog dialog;
    private final Boolean isTeldevik;

    public AepsBeneficiaryClickListener(MoneyTransferAEPSNew activity, AlertDialog dialog, Boolean isTeldevik) {
        this.activity = activity;
        this.dialog = dialog;
        this.isTeldevik = isTeldevik;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // isTeldevik is a boxed Boolean, so unboxing it here throws if null was passed.
        if(isTeldevik){
            Intent intent = new Intent(activity, TeldevikAEPSBeneficiaries.class);
            activity.startActivity(intent);
        } else {
            activity.startActivity(new Intent(activity, AEPSBeneficiaries.class));
        }
    }
}
