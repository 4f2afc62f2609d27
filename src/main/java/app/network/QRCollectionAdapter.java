/*
 * Binds QR collection records into list rows for an item-adapter framework. isForItem claims
 * QRCollection objects, and onCreateViewHolder inflates the given layout into a
 * QRCollectionViewHolder. bindViewHolder fills that holder's four text views and sets a click
 * listener built from this adapter and the record. Amount and date arrive as strings and are
 * parsed inside try blocks, so a bad amount shows as zero and an unparsable date shows as blank
 * instead of stopping the bind.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.data.QRCollection;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.OperatorUtils;
import app.recycler.ItemAdapter;
import app.recycler.ItemViewHolder;

public class QRCollectionAdapter extends ItemAdapter {

    public Context context;
    public int layoutRes;

    public QRCollectionAdapter(Context context, Activity activity, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public boolean isForItem(Object item) {
        return item instanceof QRCollection;
    }

    @Override
    public void bindViewHolder(ItemViewHolder holder, Object item) {
        QRCollectionViewHolder vh = (QRCollectionViewHolder) holder;
        QRCollection qrCollection = (QRCollection) item;

        // Any failure to build the number, including a null or non-numeric amount string, falls
        // back to zero before display.
        BigDecimal amount;
        try {
            amount = new BigDecimal(qrCollection.getAmount());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        OperatorUtils.showAmount(amount, vh.amountView);
        vh.customerNameView.setText(qrCollection.getCustomerName());

        // Text in yyyy-MM-dd HH:mm:ss form is rewritten as day-month-year with a 12-hour clock and
        // an AM/PM marker; only a ParseException leads to the empty string.
        String transactionDate;
        try {
            Date parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(qrCollection.getTransactionDate());
            transactionDate = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            transactionDate = "";
        }
        vh.transactionDateView.setText(transactionDate);
        vh.referenceNoView.setText(qrCollection.getUpiReferenceNumber());

        vh.itemView.setOnClickListener(new QrCollectionClickListener(this, qrCollection));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
        return new QRCollectionViewHolder(inflateItemView(parent, layoutRes));
    }

    /**
     * Looks up the four text views once per inflated row, so each bind sets text without searching
     * the view tree again.
     */
    public class QRCollectionViewHolder extends ItemViewHolder<QRCollection> {
        public TextView amountView;
        public TextView customerNameView;
        public TextView transactionDateView;
        public TextView referenceNoView;

        public QRCollectionViewHolder(View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.tvAmount);
            customerNameView = itemView.findViewById(R.id.tvCustomerName);
            transactionDateView = itemView.findViewById(R.id.tvTransactionDate);
            referenceNoView = itemView.findViewById(R.id.tvReferenceNo);
        }
    }
}
