/*
 * Handles a tap in the package picker of MemberRegistration: the PackageItem at the tapped
 * position is read from the stored list, its id and name are written to the screen's package id
 * and package text views, and the picker dialog is then closed.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MemberRegistrationItemClickListener implements AdapterView.OnItemClickListener {

    public final MemberRegistration registration;
    public final ListView listView;
    public final AlertDialog dialog;

    public MemberRegistrationItemClickListener(MemberRegistration memberRegistrationReference, ListView listView, AlertDialog packageDialog) {
        this.registration = memberRegistrationReference;
        this.listView = listView;
        this.dialog = packageDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberRegistration.PackageItem packageItem = (MemberRegistration.PackageItem) listView.getItemAtPosition(position);
        registration.packageIdView.setText(packageItem.packageId);
        registration.selectPackageInput.setText(packageItem.packageName);
        dialog.dismiss();
    }
}
