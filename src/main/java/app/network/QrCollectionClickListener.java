/*
 * Click listener bound to one QRCollection. It opens QRCollectionReportDetails, passes the
 * collection as the "QRCollection" intent extra, and starts that screen from the owning
 * QRCollectionAdapter's context.
 */
package app.network;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.QRCollection;
import com.fennotro.reports.QRCollectionReportDetails;

public class QrCollectionClickListener implements View.OnClickListener {
    public final QRCollectionAdapter owner;
    public final QRCollection collection;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent intent = new Intent(this.owner.context, QRCollectionReportDetails.class);
        // The details screen must read the extra under this exact "QRCollection" key.
        intent.putExtra("QRCollection", this.collection);
        // Launching relies on the adapter's context field; a non-Activity context may need extra
        // intent flags to start an activity.
        this.owner.context.startActivity(intent);
    }

    public QrCollectionClickListener(QRCollectionAdapter owner, QRCollection collection) {
        this.owner = owner;
        this.collection = collection;
    }
}
