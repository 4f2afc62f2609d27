/*
 * Handles a tap in the package picker list by copying the tapped row's package ID and name into
 * the EditMember screen's two fields, then closing the picker dialog.
 */
package com.fennotro.other_services;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public class EditMemberItemClickListener implements AdapterView.OnItemClickListener {

    public final ListView listView;

    public final AlertDialog dialog;

    public final EditMember editMember;

    public EditMemberItemClickListener(EditMember editMember, ListView packages, AlertDialog dialog) {
        this.editMember = editMember;
        this.listView = packages;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the list's adapter holds EditMember.PackageItem objects; any other item
        // type throws ClassCastException.
        EditMember.PackageItem item = (EditMember.PackageItem) listView.getItemAtPosition(position);
        editMember.packageId.setText(item.packageId);
        editMember.packageInput.setText(item.packageName);
        dialog.dismiss();
    }
}
