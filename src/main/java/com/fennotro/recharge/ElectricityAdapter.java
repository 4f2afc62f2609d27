/*
 * Spinner adapter for billing-unit options: the base ArrayAdapter inflates spinnerItem and fills
 * txt1 from each item's toString, and getView also writes the option's label into txt2.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;

import java.util.List;

public class ElectricityAdapter extends ArrayAdapter<Electricity.BillingUnitOption> {
    public final Electricity electricity;

    public ElectricityAdapter(Electricity electricity, Context context, int spinnerItem, int txt1, List items) {
        super(context, spinnerItem, txt1, items);
        this.electricity = electricity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = view.findViewById(R.id.txt2);
        // The label comes from the adapter currently attached to the owning screen's
        // billingUnitInput, looked up at this row's position, not from this adapter's own list.
        Electricity.BillingUnitOption item = (Electricity.BillingUnitOption) electricity.billingUnitInput.getAdapter().getItem(position);
        tv.setText(item.label);
        return view;
    }
}
