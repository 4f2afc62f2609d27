/*
 * View click handler that dismisses the AlertDialog given at construction; the Application
 * argument is neither stored nor used.
 */
package app.network;

import android.view.View;

import com.fennotro.data.Application;

public class DismissOnClickListener implements android.view.View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissOnClickListener(Application application, androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
