package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.more_services.GooglePlayStore;

public class GooglePlayStoreDismissListener implements View.OnClickListener {

    public final GooglePlayStore store;
    public final b_2 dialog;

    public GooglePlayStoreDismissListener(GooglePlayStore store, b_2 dialog){
        this.store = store;
        this.dialog = dialog;
    }

    /**
     * Dismisses the dialog before finishing the activity, so the dialog is not left showing over a
     * finished screen.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        store.finish();
    }
}
