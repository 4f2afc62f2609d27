/*
 * Runs after every edit to the text it watches on the Landline screen. It clears the account
 * number and shows the account layout only when the current operator id appears in prefixCodes;
 * otherwise the layout is set to GONE.
 */
package app.dth.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fennotro.FormInputHelper;
import com.fennotro.recharge.Landline;

public class LandlineNumberWatcher implements TextWatcher {

    public final Landline landline;

    public LandlineNumberWatcher(Landline landline) {
        this.landline = landline;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any account number typed earlier is lost on each change, even when the layout stays
        // visible.
        landline.accountNumberField.setText("");
        String operatorId = FormInputHelper.getTrimmedText(landline.operatorIdView);
        // GONE rather than INVISIBLE, so the hidden layout takes no space.
        landline.accountNumberLayout.setVisibility(landline.prefixCodes.contains(operatorId) ? View.VISIBLE : View.GONE);
    }
}
