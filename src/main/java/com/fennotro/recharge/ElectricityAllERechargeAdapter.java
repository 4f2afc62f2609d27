/*
 * Spinner adapter for operator items with two texts per row: the base ArrayAdapter inflates
 * spinnerItem and fills txt1 from each item's toString, and getView adds the operator name in
 * txt2.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;

import java.util.List;

public class ElectricityAllERechargeAdapter extends ArrayAdapter<ElectricityAllERecharge.OperatorItem> {
    public final ElectricityAllERecharge electricityAllERecharge;

    public ElectricityAllERechargeAdapter(ElectricityAllERecharge electricityAllERecharge, Context context, int spinnerItem, int txt1, List items) {
        super(context, spinnerItem, txt1, items);
        this.electricityAllERecharge = electricityAllERecharge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = view.findViewById(R.id.txt2);
        // The operator name is read from whatever adapter is attached to the owning screen's
        // billingUnitInput, at this row's position, not from this adapter's own list.
        ElectricityAllERecharge.OperatorItem item = (ElectricityAllERecharge.OperatorItem) electricityAllERecharge.billingUnitInput.getAdapter().getItem(position);
        tv.setText(item.operatorName);
        return view;
    }

}
