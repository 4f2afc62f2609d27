/*
 * Spinner adapter for operator items: the base ArrayAdapter inflates spinnerItem and fills txt1
 * from each item's toString, and getView writes the item's label into txt2.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;

import java.util.List;

public class ElectricityEuronetAdapter extends ArrayAdapter<ElectricityEuronet.OperatorItem> {
    public final ElectricityEuronet electricityEuronet;

    public ElectricityEuronetAdapter(ElectricityEuronet electricityEuronet, Context context, int spinnerItem, int txt1, List items) {
        super(context, spinnerItem, txt1, items);
        this.electricityEuronet = electricityEuronet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = view.findViewById(R.id.txt2);
        // The label is taken from the adapter currently attached to the owning screen's
        // billingUnitInput, at this row's position, not from this adapter's own list.
        ElectricityEuronet.OperatorItem item = (ElectricityEuronet.OperatorItem) electricityEuronet.billingUnitInput.getAdapter().getItem(position);
        tv.setText(item.label);
        return view;
    }
}
