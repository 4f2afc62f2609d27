/*
 * Shows one recharge or bill-payment transaction handed over in the launching intent and offers
 * follow-up actions on it. onCreate reads the serialized Transaction, fills the views and colours
 * the status badge, and stores the transaction, its id and its service type in fields for the
 * click handlers. A support call runs in three steps: onSupportCallClick checks the CALL_PHONE
 * permission, asking for it through onRequestPermissionsResult if needed, then sends the support
 * request, and onResponse dials the number returned. Retry reopens the matching service screen
 * prefilled from the transaction, while copy, share, dispute and receipt each read the stored
 * state or the visible text.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.data.Transaction;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.Dispute;
import com.fennotro.recharge.BillPaymentReceipt;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.Water;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.TransactionStatus;
import app.network.ViewUtils;

import app.activity.PermissionUtils;
import app.compat.AppGlobals;
import app.util.ValidationUtils;

/**
 * Registers itself as the ResponseListener2 for the support-number request, so onResponse here
 * handles only that reply.
 */
public class TransactionHistoryDetails extends AppCompatActivity implements ResponseListener2 {

    /**
     * Bound in onCreate. Share and copy read their text back from these views, not from the
     * transaction.
     */
    public TextView tvOperatorReference, tvError, tvStatus, tvNumber, tvAmount, tvOperator, tvDate, tvTransactionID;

    public LinearLayout supportCallLayout, shareLayout, disputeLayout, buttonLayout;
    public ImageView ivOperator;

    public AppCompatButton btnRetry;

    /**
     * Stays empty unless the launching intent carried a transaction. Share and dispute send it as
     * it stands.
     */
    public String transactionId = "";

    /**
     * Copied from the transaction in onCreate and matched exactly, case included, in onRetryClick.
     */
    public String serviceType;

    public Transaction transaction;

    /**
     * Handles the customer-support reply. An error reply, or a body without "customer_support",
     * leaves the screen unchanged with no message to the user.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String customer_support_number = jsonObject.getString("customer_support");

                // If multiple numbers are present, extract the first one
                if (customer_support_number.contains(",")) {
                    String[] numbers = customer_support_number.split(",");
                    customer_support_number = numbers[0].trim();  // Use the first number
                }

                // ACTION_CALL dials straight away without a confirm screen and needs CALL_PHONE.
                // That is why both paths that send this request first make sure the permission is
                // granted.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number is always given the +91 prefix, so the server value must not already
                // include a country code.
                callIntent.setData(Uri.parse("tel:+91" + customer_support_number));
                startActivity(callIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);

        // The up arrow enabled here is handled by onSupportNavigateUp at the end of the class.
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivOperator = (ImageView) findViewById(R.id.ivOperator);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTransactionID = (TextView) findViewById(R.id.tvTransactionID);
        tvOperatorReference = (TextView) findViewById(R.id.tvOperatorReference);
        tvError = (TextView) findViewById(R.id.tvError);

        supportCallLayout = (LinearLayout) findViewById(R.id.support_call_layout);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        disputeLayout = (LinearLayout) findViewById(R.id.dispute_layout);

        btnRetry = (AppCompatButton) findViewById(R.id.btnRetry);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        AppCompatButton btnViewReceipt = (AppCompatButton) findViewById(R.id.btnViewReceipt);
        // The receipt button is hidden for every transaction, whatever its status.
        btnViewReceipt.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, no field is filled, the views keep
        // their layout defaults and the fields keep their initial values.
        if (intent.hasExtra("Transaction") && intent.hasExtra("isReportView")) {
            transaction = (Transaction) intent.getSerializableExtra("Transaction");
            // Only a true value hides the action buttons. A missing or false flag keeps retry and
            // the button bar visible.
            boolean isReportView = ValidationUtils.getBooleanExtra(intent, "isReportView", false);

            if (isReportView) {
                btnRetry.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }

            // Kept in a field because share and dispute use it after onCreate returns.
            transactionId = transaction.getTransactionID();
            tvNumber.setText(transaction.getNumber());
            tvAmount.setText(transaction.getAmount());
            tvTransactionID.setText(ValidationUtils.startBuilder("Tx. ID ").append(transaction.getTransactionID()).toString());
            tvDate.setText(transaction.getTransactionDateTime());
            tvOperator.setText(transaction.getOperator());
            AppUtils.loadBannerImage(this, ivOperator, transaction.getOperatorImage());

            // The status string is compared with each TransactionStatus name in turn. The badge
            // text, its background and the colour of the transaction id follow the first match. A
            // status matching none of the five keeps the badge and id colours from the layout.
            if (transaction.getStatus().equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
                tvStatus.setBackground(getDrawable(R.drawable.green_background));

                tvTransactionID.setTextColor(getResources().getColor(R.color.green));
            } else if (transaction.getStatus().equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
                tvStatus.setBackground(getDrawable(R.drawable.red_background));

                tvTransactionID.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (transaction.getStatus().equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
                tvStatus.setBackground(getDrawable(R.drawable.yellow_background));

                tvTransactionID.setTextColor(getResources().getColor(R.color.yellow));
            } else if (transaction.getStatus().equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
                tvStatus.setBackground(getDrawable(R.drawable.blue_background));

                tvTransactionID.setTextColor(getResources().getColor(R.color.blue));
            } else if (transaction.getStatus().equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
                tvStatus.setBackground(getDrawable(R.drawable.gray_background));

                tvTransactionID.setTextColor(getResources().getColor(R.color.gray));
            }

            // Shown for every status, so a successful transaction also shows whatever error text
            // it carries.
            tvOperatorReference.setText(transaction.getOperatorReference());
            tvError.setText(transaction.getError());

            // Read only when the retry button is tapped, to pick the screen to reopen.
            serviceType = transaction.getServiceType();
        }

        ViewUtils.setupViews(supportCallLayout, shareLayout, disputeLayout, btnRetry);
    }

    /**
     * Tap handler for the support-call row. If the permission is missing it only asks for it, and
     * the request is sent later from onRequestPermissionsResult.
     */
    public void onSupportCallClick(View view) {
        if (AppGlobals.checkPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The request code must equal the case value in onRequestPermissionsResult. Changing
            // one without the other stops the call from following a grant.
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    6479);
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            new ApiRequest(this,this, ApiUrls.CUSTOMER_SUPPORT_URL, hashMap, this,true).execute();
        }
    }

    /**
     * Completes the permission round trip started in onSupportCallClick. Any other request code
     * falls through the switch without effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Call permission requested from onSupportCallClick
            case 6479:
                // An empty result, as when the permission dialog is dismissed, counts as a denial
                // and shows the error toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Sends the same empty-parameter request as onSupportCallClick, and its reply
                    // reaches onResponse.
                    HashMap<String, String> hashMap = new HashMap<>();
                    new ApiRequest(this,this, ApiUrls.CUSTOMER_SUPPORT_URL, hashMap, this,true).execute();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
                }
        }
    }

    /**
     * Copies the operator reference as shown on screen, trimmed, under the clip label "Operator
     * Reference", then confirms with a long toast.
     */
    public void onCopyClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Operator Reference", tvOperatorReference.getText().toString().trim());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Text copied to clipboard.", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds six lines: "Number: …", the operator name alone, "Status: …", "Amount: " with the
     * rupee symbol and amount, "Tx. ID.: …", and "Op. Ref.: …". The status line holds the
     * localized label set in onCreate, so an unmatched status shares the layout's default text.
     */
    public void onShareClick(View view) {
        String shareText = ValidationUtils.startBuilder("Number: ").append(tvNumber.getText().toString().trim()).append("\n")
                .append(tvOperator.getText().toString().trim()).append("\nStatus: ").append(tvStatus.getText().toString().trim()).append("\n")
                .append("Amount: ").append(getResources().getString(R.string.rupee)).append(" ").append(tvAmount.getText().toString().trim()).append("\n")
                .append("Tx. ID.: ").append(transactionId).append("\n")
                .append("Op. Ref.: ").append(tvOperatorReference.getText().toString().trim()).toString();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The chooser lets the user pick a target app each time, under the localized share title.
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_to)));
    }

    /**
     * Opens the dispute screen with the stored transaction id as the "TransactionID" extra.
     */
    public void onDisputeClick(View view) {
        Intent intent = new Intent(TransactionHistoryDetails.this, Dispute.class);
        intent.putExtra("TransactionID", transactionId);
        startActivity(intent);
    }

    /**
     * Reopens the service screen for this transaction, prefilled so the payment can be repeated.
     * Each branch sends Number and OperatorID, and most also send Operator and Amount.
     */
    public void onRetryClick(View view) {
        Intent intent;
        // Both mobile types share one screen. It alone gets ServiceType, Circle and CircleID so it
        // can tell prepaid from postpaid and restore the circle.
        if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
            intent = new Intent(TransactionHistoryDetails.this, MobileActivity.class);
            intent.putExtra("ServiceType", serviceType);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Circle", transaction.getCircle());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("CircleID", transaction.getCircleID());
        } else if (serviceType.equals("DTH")) {
            intent = new Intent(TransactionHistoryDetails.this, DTHActivity.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Landline")) {
            intent = new Intent(TransactionHistoryDetails.this, Landline.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        }  else if (serviceType.equals("Electricity")) {
            // Electricity sends the operator under "Provider" and sends no Amount, unlike the
            // other bill screens.
            intent = new Intent(TransactionHistoryDetails.this, Electricity.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Provider", transaction.getOperator());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("GAS")) {
            intent = new Intent(TransactionHistoryDetails.this, Gas.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Insurance")) {
            intent = new Intent(TransactionHistoryDetails.this, Insurance.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("FasTag")) {
            intent = new Intent(TransactionHistoryDetails.this, Fastag.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Loan Emi")) {
            intent = new Intent(TransactionHistoryDetails.this, Loan.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Google Play")) {
            intent = new Intent(TransactionHistoryDetails.this, GooglePlayStore.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Water")) {
            intent = new Intent(TransactionHistoryDetails.this, Water.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("BroadBand")) {
            intent = new Intent(TransactionHistoryDetails.this, Broadband.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Utilities Payments")) {
            intent = new Intent(TransactionHistoryDetails.this, UtilitiesPayments.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Gift Vouchers")) {
            intent = new Intent(TransactionHistoryDetails.this, GiftVouchers.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else if (serviceType.equals("Metro")) {
            intent = new Intent(TransactionHistoryDetails.this, Metro.class);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
        } else {
            // A service type matching no branch, for example "gas" in lower case, returns here and
            // the tap does nothing.
            return;
        }

        startActivity(intent);
    }

    /**
     * Passes the whole serialized transaction to the receipt screen under the same "Transaction"
     * key this screen reads.
     */
    public void onViewReceiptClick(View view) {
        Intent intent = new Intent(TransactionHistoryDetails.this, BillPaymentReceipt.class);
        intent.putExtra("Transaction", transaction);
        startActivity(intent);
    }

    /**
     * Up navigation acts like the back button, closing this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
