/*
 * Opens the screen for a tapped service tile on the first home fragment. It compares the service's
 * label with the owning fragment's string resources, in a fixed order, to choose a target
 * activity. Prepaid and postpaid share MobileActivity and differ only by an extra. Labels listed
 * for services without a screen show an info toast instead. A label that matches none of the
 * branches does nothing.
 */
package com.fennotro.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;

import app.network.AppUtils;
import app.network.IdLabel;
import app.network.MessageType;

public class HomeFragment1ServiceClickListener implements View.OnClickListener {

    public final HomeFragment1.ServiceGridAdapter owner;
    public final IdLabel service;

    public HomeFragment1ServiceClickListener(HomeFragment1.ServiceGridAdapter serviceGridAdapter, IdLabel service) {
        owner = serviceGridAdapter;
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        // Stays null when no branch matches, and the check at the end turns that into a no-op.
        Intent intent = null;

        // Matching is by displayed text, so the tile's label must come from these same string
        // resources.
        if (service.name.equals(owner.fragment.getResources().getString(R.string.prepaid))) {
            intent = new Intent(owner.fragment.requireContext(), MobileActivity.class);
            // Both mobile branches open MobileActivity. Only this ServiceType extra tells prepaid
            // and postpaid apart.
            intent.putExtra("ServiceType", "Prepaid-Mobile");
        } else if (service.name.equals(owner.fragment.getResources().getString(R.string.postpaid))) {
            intent = new Intent(owner.fragment.requireContext(), MobileActivity.class);
            intent.putExtra("ServiceType", "Postpaid-Mobile");
        } else if (service.name.equals(owner.fragment.getResources().getString(R.string.dth))) {
            intent = new Intent(owner.fragment.requireContext(), DTHActivity.class);
        } else if (service.name.equals(owner.fragment.getResources().getString(R.string.landline))) {
            intent = new Intent(owner.fragment.requireContext(), Landline.class);
        } else if (service.name.equals(owner.fragment.getResources().getString(R.string.electricity))) {
            intent = new Intent(owner.fragment.requireContext(), Electricity.class);
        } else if (service.name.equals(owner.fragment.getResources().getString(R.string.gas))) {
            intent = new Intent(owner.fragment.requireContext(), Gas.class);
        } else if (service.name.equals(owner.fragment.getResources().getString(R.string.insurance))) {
            intent = new Intent(owner.fragment.requireContext(), Insurance.class);
        } else if (service.name.equals(owner.fragment.getResources().getString(R.string.broadband)) ||
                service.name.equals(owner.fragment.getResources().getString(R.string.fastag)) ||
                service.name.equals(owner.fragment.getResources().getString(R.string.water)) ||
                service.name.equals(owner.fragment.getResources().getString(R.string.loan_repayment)) ||
                service.name.equals(owner.fragment.getResources().getString(R.string.micro_atm))) {
            // These services get a "coming soon" info toast, and the early return skips the launch
            // step.
            AppUtils.showToast(owner.fragment.requireContext(), MessageType.INFO, owner.fragment.getResources().getString(R.string.coming_soon));
            return;
        }

        if (intent != null) {
            owner.fragment.startActivity(intent);
        }
    }
}
