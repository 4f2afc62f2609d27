/*
 * Runs the gas bill payment screen: it loads the operator list, lets the user pick an operator and
 * enter a customer ID, then either fetches the bill or goes straight to GasBillConfirm. The
 * operator list and the bill lookup both reply through onResponse, so requestMode must be set
 * before each ApiRequest to tell the replies apart. Operator icons are downloaded off the main
 * thread by OperatorIconLoader and passed back with the shared operators list. The confirm screen
 * (7001) and operator selector (9876) report back through onActivityResult. The wallet balance is
 * requested again on every onResume.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.FormInputHelper;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.constraints.RequestHandler;

import app.dth.listeners.DialogOkClickListener;
import listeners.RechargeClickListener;

import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.StringCallback;
import app.network.TransactionStatus;
import app.network.ViewUtils;

import app.util.ValidationUtils;
import app.util.OperatorUtils;
import app.tasks.ServiceTypeTask;

/**
 * The activity passes itself as context and listener to ApiRequest, ServiceTypeTask and
 * RequestHandler, so replies arrive here as onResponse, onValue or showRecentRecharges.
 */
public class Gas extends AppCompatActivity implements ResponseListener2, ApiResponseListener, StringCallback {

    /**
     * operatorInput shows the chosen operator's name and opens the selector when tapped;
     * customerIdInput and amountInput are free text copied into extras and post data.
     */
    public EditText operatorInput, customerIdInput, amountInput;
    public Button proceedButton;
    /**
     * walletBalanceText is looked up in onResume, not onCreate, before each balance request.
     * operatorIdText holds the selected operator ID, which validation, the bill request and icon
     * lookup all key on.
     */
    public TextView walletBalanceText, operatorIdText;

    /**
     * Replaced with a new list on each successful operator fetch; each icon loader later passes
     * its entry, now carrying a bitmap, back against this list.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public LinearLayout recentRechargeLayout;
    /**
     * Starts at 0, which matches neither mode, so onResponse drops any reply that arrives before a
     * request has set a mode. Modes are compared with compareTo because they are boxed Integers.
     */
    public Integer requestMode = 0;
    public Integer modeFetchOperators = 1;
    public Integer modeViewBill = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);

        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        customerIdInput = (EditText) findViewById(R.id.txtCustomerID);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdText = (TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        // The operator request posts no parameters; requestMode is set first so its reply is
        // parsed as an operator list.
        HashMap<String, String> postData = new HashMap<>();
        requestMode = modeFetchOperators;
        new ApiRequest(this, this, ApiUrls.GAS_OPERATORS, postData, this, true).execute();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelector();
            }
        });

        // prepareViews is given the proceed button and operator field together.
        ViewUtils.prepareViews(proceedButton, operatorInput);
        // Sends a second, service-typed request through ServiceTypeTask in addition to the
        // ApiRequest above.
        fetchOperators();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Posts service_type 7, AES-encrypted by AppUtils.encryptAes, with this activity as every
     * listener argument and 5 as the task's last argument.
     */
    public void fetchOperators() {

        HashMap<String, String> postdata = new HashMap<>();
        postdata.put("service_type", AppUtils.encryptAes(String.valueOf(7)));
        new ServiceTypeTask(this, this, this, postdata, 5).send();

    }

    /**
     * Failed replies (isError true) are ignored entirely, and no message is shown. Successful ones
     * are routed by requestMode: an operator list is parsed into operators, and a bill reply opens
     * the confirm screen.
     */
    @Override
    public void onResponse(String response, boolean isError) {

        if (!isError) {
            if (requestMode.compareTo(modeFetchOperators) == 0) {  // get operators
                // A body of exactly "1" in place of the JSON array means no package is assigned to
                // the user.
                if (response.equals("1")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list is built so that a repeated fetch does not append
                        // duplicates to the previous entries.
                        operators = new ArrayList<>();
                        JSONArray ja = new JSONArray(response);
                        for (int i = 0; i < ja.length(); i++) {  // fetches all operators list
                            JSONObject jo = ja.getJSONObject(i);
                            String operatorID = jo.getString("operator_id");
                            String operatorName = jo.getString("operator_name");
                            String imageName = jo.getString("icon");

                            // Each operator starts with a null bitmap; one loader per operator
                            // fills it in later, so icons can still be missing when the user picks
                            // an operator.
                            Operator operator = new Operator(operatorID, operatorName, imageName, null);
                            operators.add(operator);

                            OperatorIconLoader operatorIconLoader = new OperatorIconLoader();
                            operatorIconLoader.execute(new Operator[]{operator});
                        }

                        // The form is prefilled only when the launching intent carries all four
                        // extras; if even one is absent, every field is left as it is. This runs
                        // after the list is built, so later icon lookups by operatorIdText can
                        // find the entry.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") &&
                                intent.hasExtra("OperatorID")) {
                            customerIdInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(modeViewBill) == 0) {
                try {
                    // The intent is filled from the form as it is when the reply arrives, but it
                    // is started only if the server reports status "1".
                    Intent intent = new Intent(Gas.this, GasBillConfirm.class);
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("CustomerID", customerIdInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    // The icon is looked up by the current operator ID text; if that operator's
                    // loader has not finished, the image passed on is whatever getOperatorImage
                    // returns for it.
                    intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString())));

                    JSONObject jResponse = new JSONObject(response);
                    String status = jResponse.getString("status");
                    String responseMessage = jResponse.getString("message");

                    // Status "1" means a bill was found. Any other status shows the server's own
                    // message as a warning, and the screen does not change.
                    if (status.equals("1")) {
                        JSONObject jBillInfo = jResponse.getJSONObject("bill");

                        // The value is discarded, but getString throws when the key is missing, so
                        // a bill without consumer_number falls to the catch below and no screen
                        // opens.
                        jBillInfo.getString("consumer_number");
                        String firstBillValue = jBillInfo.getString("due_date");
                        String billAmount = jBillInfo.getString("amount");
                        String name = jBillInfo.getString("name");
                        String distributorName = jBillInfo.getString("DistributorName");
                        String secondBillValue = jBillInfo.getString("lpg_id");

                        intent.putExtra("DueDate", firstBillValue);
                        intent.putExtra("BillAmount", billAmount);
                        intent.putExtra("Name", name);
                        intent.putExtra("DistributorName", distributorName);
                        intent.putExtra("LpgID", secondBillValue);
                        startActivityForResult(intent, 7001);
                    }else {
                        AppUtils.showToast(this, MessageType.WARNING, responseMessage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns status of api call & performs necessary action
     *
     * @param requestCode - Request Code
     * @param resultCode  - Result Code
     * @param data        - Returned Data
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the request code used by both onViewBillClick's bill flow and onProceedClick.
        // Only RESULT_OK with data is handled, and the Response extra is matched against
        // RequestTypes names.
        if ((requestCode == 7001) && (resultCode == RESULT_OK)) {
            if (data != null) {
                String response = data.getStringExtra("Response");
                String amount = data.getStringExtra("Amount");
                // Each branch compares against a RequestTypes constant's toString; a response
                // matching none of them shows nothing.
                if (response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                    AppUtils.showToast(Gas.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
                } else if (response.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                    String message = getResources().getString(R.string.bill_payment_request_submitted);

                    // The dialog cannot be cancelled, so it closes only through the OK button's
                    // DialogOkClickListener, which is given both the activity and the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Gas.this);
                    builder.setCancelable(false);
                    View view = LayoutInflater.from(Gas.this).inflate(R.layout.dialog_view, null);

                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    ImageView ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
                    TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
                    TextView tvOperatorCircle = (TextView) view.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                    Button btnOk = (Button) view.findViewById(R.id.btnOk);

                    tvTitle.setText(message);
                    // The dialog copies its operator image, number and operator text from the
                    // current form fields rather than from the returned data.
                    ArrayList<Operator> operators = Gas.this.operators;
                    OperatorUtils.setOperatorImage(operatorIdText, operators, ivOperator);
                    OperatorUtils.copyText(customerIdInput, tvNumber);
                    StringBuilder op = OperatorUtils.fillOperatorText(operatorInput, tvOperatorCircle);
                    // The amount line is the builder from fillOperatorText followed by the rupee
                    // string, a space and the returned amount; for an amount of "250", the text
                    // ends with " 250".
                    op.append(Gas.this.getResources().getString(R.string.rupee));
                    op.append(" ");
                    op.append(amount);
                    tvAmount.setText(op.toString());

                    builder.setView(view);
                    AlertDialog alertDialog = builder.create();
                    // A transparent window background lets the inflated layout's own background
                    // define the dialog's shape.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();

                    btnOk.setOnClickListener(new DialogOkClickListener(Gas.this, alertDialog));

                    ViewUtils.prepareViews(btnOk);

                } else if (response.equals(RequestTypes.LOW_BALANCE.toString())) {
                    AppUtils.showToast(Gas.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
                } else if (response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                    AppUtils.showToast(Gas.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
                } else if (response.equals(RequestTypes.TRY_LATER.toString())) {
                    AppUtils.showToast(Gas.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
                } else if (response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                    AppUtils.showToast(Gas.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
                } else if (response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                    AppUtils.showToast(Gas.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
                } else if (response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                    AppUtils.showToast(Gas.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
                } else if (response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                    AppUtils.showToast(Gas.this, MessageType.ERROR, getResources().getString(R.string.system_down));
                } else if (response.equals(RequestTypes.SERVICE_DOWN.toString())) {
                    AppUtils.showToast(Gas.this, MessageType.ERROR, getResources().getString(R.string.service_down));
                }
            }
        }
        else if ((requestCode == 9876) && (resultCode == RESULT_OK)) {
            if (data != null) {
                String operatorID = data.getStringExtra("OperatorID");
                String operatorName = data.getStringExtra("OperatorName");
                operatorIdText.setText(operatorID);
                operatorInput.setText(operatorName);
            }
        }
        else if ((requestCode == 7002) && (resultCode == RESULT_OK)) {
            // Results for 7002 are handed whole to AppUtils.showRechargeResultPopup with this
            // activity as context and callback.
            if (data != null) {
                String response = data.getStringExtra("Response");
                AppUtils.showRechargeResultPopup(response, this, this);
            }
        }
    }

    /**
     * Displays recent recharges information
     *
     * @param rechargeList - Recharge List
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeList) {
        // Old rows are cleared first, so a repeated callback replaces the list instead of stacking
        // a second copy under it.
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < rechargeList.size(); i++) {
            // A divider goes before every row except the first, so n recharges produce n-1
            // dividers; for example, three rows get two dividers.
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }
            View rechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = (ImageView) rechargeView.findViewById(R.id.ivOperator);
            TextView operatorTxt = (TextView) rechargeView.findViewById(R.id.tvNumber);
            TextView amountTxt = (TextView) rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView dateText = (TextView) rechargeView.findViewById(R.id.tvRechargeDate);
            TextView statusText = (TextView) rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> recharge = rechargeList.get(i);
            final String rechargeID = recharge.get("recharge_id");
            String operatorID = recharge.get("operator_id");
            String operatorImage = recharge.get("operator_image");
            String number = recharge.get("number");
            String amount = recharge.get("amount");
            String date = recharge.get("date");
            final String status = recharge.get("status");

            // The operator icon comes from the recharge's operator_image value, not from the
            // loaded operators list.
            AppUtils.loadBannerImage(this, ivOperator, operatorImage);

            operatorTxt.setText(number);
            amountTxt.setText(amount);
            dateText.setText(date);

            // A status matching none of the five TransactionStatus names keeps the layout's
            // default text and colour.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }

            // Tapping a row hands its status and recharge ID to RechargeClickListener.
            rechargeView.setOnClickListener(new RechargeClickListener(this, status, rechargeID));

            ViewUtils.prepareViews(rechargeView);

            recentRechargeLayout.addView(rechargeView);
        }
    }

    /**
     * Validates inputs from user
     *
     * @return True: If inputs are valid
     * False: If inputs are not valid
     */
    public final Boolean validateInputs() {

        // An operator counts as chosen only when operatorIdText is non-empty. The operator check
        // runs first, so only one problem is reported per attempt, and the amount is never checked
        // here.
        if (ValidationUtils.textViewEquals(operatorIdText, "") || ValidationUtils.textViewEquals(operatorIdText, "")) {
            AppUtils.showToast(Gas.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            return false;
        }
        // An empty customer ID is flagged on the field itself and focused, instead of being shown
        // as a toast.
        if (ValidationUtils.editTextEquals(customerIdInput, "")) {
            customerIdInput.setError(getResources().getString(R.string.please_enter_customer_id));
            customerIdInput.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Sends whatever operators are loaded so far; before the fetch returns, this is the initial
     * empty list. The choice comes back as request 9876.
     */
    public final void openOperatorSelector() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType","GAS");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    /**
     * Displays wallet balance in the textview
     *
     * @param bal - Current Balance
     */
    @Override
    public void onValue(String bal) {
        walletBalanceText.setText(bal);
    }

    /**
     * Goes straight to GasBillConfirm without the bill lookup, so the due date, bill amount, name,
     * distributor and LPG ID extras are absent, unlike in the onResponse path.
     */
    public void onProceedClick(View view) {
            if (validateInputs()) {
                Intent intent = new Intent(Gas.this, GasBillConfirm.class);
                FormInputHelper.putTextExtra(operatorInput, intent, "Operator");
                FormInputHelper.putTextExtra(customerIdInput, intent, "CustomerID");
                FormInputHelper.putTextExtra(amountInput, intent, "Amount");
                FormInputHelper.putTextExtra(operatorIdText, intent, "OperatorID");
                intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString())));

                startActivityForResult(intent, 7001);
            }

    }

    /**
     * The customer ID is posted under the key mobile_number along with operator_id. requestMode is
     * switched to modeViewBill before sending, so the reply is treated as a bill.
     */
    public void onViewBillClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> postData = new HashMap<>();
            ValidationUtils.putEditText(customerIdInput, postData, "mobile_number");
            ValidationUtils.putTextView(operatorIdText, postData, "operator_id");

            requestMode = modeViewBill;
            new ApiRequest(this, this, ApiUrls.VIEW_BILL_URL, postData, this, Boolean.TRUE).execute();
        }
    }

    /**
     * Custom class for loading operator icons
     */
    public class OperatorIconLoader extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            // Only the first element of the parameters is used; the operator is kept in a field
            // for onPostExecute.
            operator = ((Operator[]) objects)[0];

            // An operator with an empty icon name skips the download and yields a null bitmap.
            if (operator.getImage_name().equals("")) {
                return null;
            } else {
                // The URL is built by OperatorUtils.buildImageUrl from the operator and a builder
                // seeded with ApiUrls.OPERATOR_IMAGE_URL.
                StringBuilder url = new StringBuilder();
                url.append(ApiUrls.OPERATOR_IMAGE_URL);
                String imageUrl = OperatorUtils.buildImageUrl(operator, url);
                Bitmap bitmap = null;
                try {
                    InputStream is = (new URL(imageUrl)).openStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            super.onPostExecute(bmp);
            // A new Operator carrying the same ID, name and icon name plus the bitmap (possibly
            // null) is built and passed with the shared list to OperatorUtils.replaceOperator,
            // together with the original operator.
            Operator operator = new Operator(this.operator.getOperator_id(), this.operator.getOperator_name(), this.operator.getImage_name(), bmp);
            ArrayList<Operator> operators = Gas.this.operators;
            String s = OperatorUtils.replaceOperator(this.operator, operators, operator);
            if (OperatorUtils.textMatches(operatorIdText, s)) {
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        Gas.this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the balance is refreshed after returning from AddMoneyOptions
        // or the confirm screen.
        super.onResume();

        //Request type that is used call wallet amount request
        int TYPE_WALLET_BALANCE = 4;
        // The balance request (type 4) runs without a progress indicator.
        Boolean showProgress = false;

        walletBalanceText = (TextView) findViewById(R.id.tvWalletBalance);
        RequestHandler handler = new RequestHandler(this, this, this, showProgress, TYPE_WALLET_BALANCE);
        handler.sendRequest();
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    /**
     * Reuses openOperatorSelector, so its choice also returns through request code 9876.
     */
    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }
}
