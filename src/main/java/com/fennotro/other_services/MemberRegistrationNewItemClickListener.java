/*
 * Handles a tap in the package picker of MemberRegistrationNew: the PackageItem at the tapped
 * position is read from the stored list, its packageID goes into tvPackageID and its name into
 * txtSelectPackage, and the picker dialog is then dismissed.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MemberRegistrationNewItemClickListener implements AdapterView.OnItemClickListener {

    public final AlertDialog dialog;
    public final MemberRegistrationNew registrationNew;
    public final ListView listView;

    public MemberRegistrationNewItemClickListener(MemberRegistrationNew mrn, ListView listView, AlertDialog packageDialog) {
        this.registrationNew = mrn;
        this.listView = listView;
        this.dialog = packageDialog;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberRegistrationNew.PackageItem packageItem = (MemberRegistrationNew.PackageItem) listView.getItemAtPosition(position);
        registrationNew.tvPackageID.setText(packageItem.packageID);
        registrationNew.txtSelectPackage.setText(packageItem.packageName);
        dialog.dismiss();
    }
}
