/*
 * Renders each Transaction of a list as a row and opens a details screen when the row is tapped. A
 * row is built by inflating the layout passed in as resourceId, filling its text fields from the
 * transaction, and picking a status color, label and background from the transaction's status
 * string. The report-view flag given at construction plays no part in the row itself; it is only
 * forwarded to the details screen.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.data.Transaction;
import com.fennotro.edigital_pe.R;
import com.fennotro.wallet.TransactionHistoryDetails;

import java.util.ArrayList;

import app.util.OperatorUtils;

public class TransactionAdapter extends ArrayAdapter<Transaction> {
    public ArrayList<Transaction> transactions;
    public Context context;
    public int resourceId;
    public Boolean isReportView;

    public TransactionAdapter(Context context, int resourceId, ArrayList<Transaction> transactions, Boolean isReportView) {
        super(context, resourceId, transactions);
        this.context = context;
        this.resourceId = resourceId;
        this.transactions = transactions;
        this.isReportView = isReportView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row from resourceId, so that layout must contain every id
        // looked up below, or findViewById returns null and the setText calls throw.
        View listItem = LayoutInflater.from(context).inflate(resourceId, null);
        ImageView ivOperator = listItem.findViewById(R.id.ivOperator);
        TextView tvStatus = listItem.findViewById(R.id.tvStatus);
        TextView tvNumber = listItem.findViewById(R.id.tvNumber);
        TextView tvAmount = listItem.findViewById(R.id.tvAmount);
        TextView tvOperator = listItem.findViewById(R.id.tvOperator);
        TextView tvDate = listItem.findViewById(R.id.tvDate);
        TextView tvTransactionID = listItem.findViewById(R.id.tvTransactionID);

        final Transaction trans = transactions.get(position);
        tvNumber.setText(trans.getNumber());
        tvAmount.setText(trans.getAmount());
        tvTransactionID.setText("Tx. ID " + trans.getTransactionID());
        tvDate.setText(trans.getTransactionDateTime());
        tvOperator.setText(trans.getOperator());

        AppUtils.loadBannerImage(context, ivOperator, trans.getOperatorImage());

        // getStatus must not return null. Statuses are compared as strings against the Integer
        // codes' toString, so a status of "3" takes the pending branch with yellow text and
        // background, while a status outside "1" to "5" leaves tvStatus and the ID color as the
        // layout sets them.
        if(trans.getStatus().equals(TransactionStatus.SUCCESS.toString())){
            OperatorUtils.setStatusText(context, R.color.green, tvStatus, R.string.success);
            tvStatus.setBackground(context.getDrawable(R.drawable.green_background));
            OperatorUtils.setTextColor(context, R.color.green, tvTransactionID);
        } else if(trans.getStatus().equals(TransactionStatus.FAILED.toString())){
            OperatorUtils.setStatusText(context, android.R.color.holo_red_dark, tvStatus, R.string.failed);
            tvStatus.setBackground(context.getDrawable(R.drawable.red_background));
            OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvTransactionID);
        } else if(trans.getStatus().equals(TransactionStatus.PENDING.toString())){
            OperatorUtils.setStatusText(context, R.color.yellow, tvStatus, R.string.pending);
            tvStatus.setBackground(context.getDrawable(R.drawable.yellow_background));
            OperatorUtils.setTextColor(context, R.color.yellow, tvTransactionID);
        } else if(trans.getStatus().equals(TransactionStatus.REFUND.toString())){
            OperatorUtils.setStatusText(context, R.color.blue, tvStatus, R.string.refund);
            tvStatus.setBackground(context.getDrawable(R.drawable.blue_background));
            OperatorUtils.setTextColor(context, R.color.blue, tvTransactionID);
        } else if(trans.getStatus().equals(TransactionStatus.REQUEST.toString())){
            OperatorUtils.setStatusText(context, R.color.gray, tvStatus, R.string.request);
            tvStatus.setBackground(context.getDrawable(R.drawable.gray_background));
            OperatorUtils.setTextColor(context, R.color.gray, tvTransactionID);
        }

        // The listener captures the final local trans, so each row opens the transaction it was
        // built for, not whatever position is current at tap time.
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(context, TransactionHistoryDetails.class);
                // Transaction must be Serializable or Parcelable for this putExtra overload to
                // apply.
                next.putExtra("Transaction", trans);
                next.putExtra("isReportView", isReportView);
                context.startActivity(next);
            }
        });

        ViewTagger.tag(listItem);
        return listItem;
    }
}
