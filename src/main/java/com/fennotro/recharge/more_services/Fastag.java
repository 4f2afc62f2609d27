/*
 * Drives a recharge screen for the Fastag service: it downloads the operator list when created,
 * lets the user pick an operator and enter a vehicle number, then opens FastagConfirm either
 * directly or after fetching bill details from the server. Server replies arrive through
 * onResponse, which reads the shared mode field to decide whether the payload is the operator list
 * or bill info. The selected operator's id lives in operatorIdText. The list of operators lives in
 * operatorList, whose entries are swapped for image-bearing copies as background downloads finish.
 * Results from the picker and confirm screens come back through onActivityResult, keyed by request
 * code, and the wallet balance is refreshed on every resume.
 */
package com.fennotro.recharge.more_services;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import app.util.ValidationUtils;
import app.constraints.RequestHandler;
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
import app.recharge.listeners.FastagDismissListener;
import app.recharge.listeners.FastagHistoryListener;
import app.util.OperatorUtils;
import app.tasks.ServiceTypeTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also serves as the callback target for its own network tasks; onResponse, onValue
 * and showRecentRecharges are overrides of those callback interfaces.
 */
public class Fastag extends AppCompatActivity implements ResponseListener2, StringCallback, ApiResponseListener {

    public EditText operatorInput, vehicleNumberInput, amountInput;
    public Button proceedButton;
    /**
     * operatorIdText holds the chosen operator's id rather than showing text to type. It is filled
     * by the picker result or by launch extras, and read by validation, the bill request and the
     * image lookup.
     */
    public TextView operatorIdText, walletBalanceText;
    public LinearLayout recentRechargeLayout;
    /**
     * Replaced with a new list on each operator-list response, then mutated entry by entry as
     * FetchOperatorImage tasks finish; the picker and the confirm screen read whatever it holds at
     * that moment.
     */
    public ArrayList<Operator> operatorList = new ArrayList<>();
    /**
     * mode is compared against modeFetch and modeViewInfo when a response arrives, so it reflects
     * the most recently started request; its initial 0 matches neither, and a reply received in
     * that state is ignored.
     */
    public Integer mode = 0;
    public Integer modeFetch = 1, modeViewInfo = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        vehicleNumberInput = findViewById(R.id.txtVehicleRegistrationNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        Boolean isConnected = true;
        HashMap<String, String> request = new HashMap<>();
        // Mode must be set before execute so the reply is parsed as the operator list.
        mode = modeFetch;
        new ApiRequest(Fastag.this, Fastag.this, ApiUrls.FASTAG_OPERATORS, request, this, isConnected).execute();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorPicker();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        // Started alongside the operator fetch; its results come back through this activity as the
        // listener.
        loadServiceInfo();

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

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView number = view.findViewById(R.id.tvNumber);
            TextView rechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView status = view.findViewById(R.id.tvStatus);
            HashMap<String, String> recentRecharge = recentRecharges.get(i);
            String rechargeId = recentRecharge.get("recharge_id");
            String operatorId = recentRecharge.get("operator_id");
            AppUtils.loadBannerImage(this, operatorImage, recentRecharge.get("operator_image"));
            number.setText(recentRecharge.get("number"));
            rechargeAmount.setText(recentRecharge.get("amount"));
            rechargeDate.setText(recentRecharge.get("date"));
            // Each entry must carry a status, since a missing key gives null and equals would
            // throw; a status matching none of the five values keeps the layout's default text and
            // colour.
            String rechargeStatus = recentRecharge.get("status");
            if (rechargeStatus.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (rechargeStatus.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (rechargeStatus.equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (rechargeStatus.equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (rechargeStatus.equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // The listener receives the row's status and recharge id, so tapping a row acts on
            // that specific transaction.
            view.setOnClickListener(new FastagHistoryListener(this, rechargeStatus, rechargeId));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9876 is the request code used by openOperatorPicker. The picker returns both id and
        // name: the id goes to the hidden operatorIdText and the name to the visible input. A
        // cancelled pick leaves the previous selection in place.
        if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operatorId = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");
                    operatorIdText.setText(operatorId);
                    operatorInput.setText(operatorName);
                }
            }
        } else if (requestCode == 7001) {
            if (resultCode == RESULT_OK && data != null) {
                String response = data.getStringExtra("Response");
                String amount = data.getStringExtra("Amount");

                if (response.equals(RequestTypes.TYPE_1_ALIAS.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
                } else if (response.equals(RequestTypes.SUBMITTED.toString())) {
                    String title = getResources().getString(R.string.recharge_request_submitted);

                    // Not cancelable, so the dialog closes only through the OK button's
                    // FastagDismissListener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);

                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                    TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    TextView tvVehicleRegistrationNumber = dialogView.findViewById(R.id.tvNumber);
                    TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    Button btnOK = dialogView.findViewById(R.id.btnOk);

                    tvTitle.setText(title);
                    OperatorUtils.loadOperatorImage(operatorIdText, operatorList, ivOperator);
                    OperatorUtils.setOperatorNumber(vehicleNumberInput, tvVehicleRegistrationNumber);
                    // setOperatorCircle returns a builder, to which the rupee string, a space and
                    // the amount are appended; with amount "500" the text ends in the rupee sign
                    // followed by " 500".
                    tvAmount.setText(OperatorUtils.setOperatorCircle(operatorInput, tvOperatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(amount).toString());

                    builder.setView(dialogView);

                    AlertDialog dialog = builder.create();
                    // Transparent window background so only the inflated layout's own drawing is
                    // visible around the dialog.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    btnOK.setOnClickListener(new FastagDismissListener(this, dialog));
                    ViewUtils.applyClickEffect(btnOK);
                } else if (response.equals(RequestTypes.TYPE_6.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
                } else if (response.equals(RequestTypes.TYPE_7.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
                } else if (response.equals(RequestTypes.TYPE_8.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
                } else if (response.equals(RequestTypes.TYPE_12.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
                } else if (response.equals(RequestTypes.TYPE_13.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
                } else if (response.equals(RequestTypes.TYPE_14.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
                } else if (response.equals(RequestTypes.TYPE_15.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_down));
                } else if (response.equals(RequestTypes.TYPE_16.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_down));
                }
            }
        } else if (requestCode == 7002) {
            // The raw response string is passed straight to the shared popup helper, which decides
            // how to present it.
            if (resultCode == RESULT_OK && data != null) {
                String response = data.getStringExtra("Response");
                AppUtils.showRechargeResultPopup(response, this, this);
            }
        }
    }

    /**
     * Downloads one operator's icon off the main thread. The operator is stored in a field during
     * doInBackground and read again in onPostExecute on the main thread, so each task instance
     * handles exactly one operator.
     */
    public class FetchOperatorImage extends AsyncTask {
        @Override
        public Object doInBackground(Object[] urls) {
            operator = (Operator) urls[0];
            Bitmap image = null;
            // An empty image name skips the network and yields a null bitmap; download or decode
            // failures are logged and also yield null.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = OperatorUtils.getImageUrl(operator, new StringBuilder().append(ApiUrls.IMAGE_BASE_URL));
                try {
                    URL url = new URL(imageUrl);
                    image = BitmapFactory.decodeStream(url.openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return image;
        }

        @Override
        public void onPostExecute(Object image) {
            super.onPostExecute((Bitmap) image);
            // Builds a copy of the operator carrying the bitmap, which may be null, and swaps it
            // into operatorList through updateOperatorList, which returns an operator id.
            Operator o = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), (Bitmap) image);
            String operatorId = OperatorUtils.updateOperatorList(operator, operatorList, o);

            if (OperatorUtils.matchesText(operatorIdText, operatorId)) {
            }
        }

        public Operator operator;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up before the balance request is sent, so onValue has a view to write into.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        Boolean isTransaction = false;
        // Runs on every resume, so the balance shown is refreshed after returning from
        // AddMoneyOptions or a confirm screen.
        new RequestHandler(Fastag.this, Fastag.this, this, isTransaction, 4).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the action-bar up arrow as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (mode.compareTo(modeFetch) == 0) {
                // A bare "1" means the account has no package assigned; any other reply is
                // expected to be a JSON array of operators.
                if (response.equals("1")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        operatorList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorImage = jsonObject.getString("icon");
                            // Operators start with a null bitmap; the image task launched next
                            // fills it in later.
                            Operator operator = new Operator(operatorId, operatorName, operatorImage, null);
                            operatorList.add(operator);
                            new FetchOperatorImage().execute(operator);
                        }
                        // The form is prefilled only when all four extras are present, and only
                        // after the list is built so the later image lookup can find the operator
                        // by id.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            vehicleNumberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (mode.compareTo(modeViewInfo) == 0) {
                try {
                    // Carries the same form fields as onProceedClick, with the fetched bill
                    // details added below.
                    Intent intent = new Intent(this, FastagConfirm.class);
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("VehicleRegistrationNumber", vehicleNumberInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    // The image is looked up by the selected id; if its download has not finished,
                    // the bitmap may still be null.
                    intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operatorList, operatorIdText.getText().toString())));

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // A status of "1" means the bill was found. Any other status shows the
                    // server's message as a warning and stays on this screen. Missing keys throw
                    // and are caught below, showing nothing.
                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String customerName = data.getString("CustomerName");
                        String billNumber = data.getString("BillNumber");
                        String billPeriod = data.getString("BillPeriod");
                        String billDate = data.getString("BillDate");
                        String billDueDate = data.getString("BillDueDate");
                        String billAmount = data.getString("BillAmount");

                        String maxRechargeAmount = data.getString("max_recharge_amount");
                        String tagStatus = data.getString("tag_status");
                        String vehicalModel = data.getString("vehical_model");

                        intent.putExtra("CustomerName", customerName);
                        intent.putExtra("BillNumber", billNumber);
                        intent.putExtra("BillPeriod", billPeriod);
                        intent.putExtra("BillDate", billDate);
                        intent.putExtra("BillDueDate", billDueDate);
                        intent.putExtra("BillAmount", billAmount);

                        intent.putExtra("max_recharge_amount", maxRechargeAmount);
                        intent.putExtra("tag_status", tagStatus);
                        intent.putExtra("vehical_model", vehicalModel);

                        // Uses 7001 so the confirm screen's result goes through the same branch as
                        // the direct proceed path.
                        startActivityForResult(intent, 7001);
                    } else {
                        AppUtils.showToast(this, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onValue(String response) {
        walletBalanceText.setText(response);
    }

    /**
     * Takes a View so it can be bound directly as a click handler.
     */
    public void onAddMoneyClick(View view) {
        startActivity(new Intent(Fastag.this, AddMoneyOptions.class));
    }

    public void loadServiceInfo() {
        HashMap<String, String> serviceTypeMap = new HashMap();
        // The service type is sent encrypted with the same helper used for the bill request
        // fields.
        serviceTypeMap.put("service_type", AppUtils.encryptAes(String.valueOf(19)));
        new ServiceTypeTask(Fastag.this, Fastag.this, this, serviceTypeMap, 5).execute();
    }

    public final void openOperatorPicker() {
        Intent intent = new Intent(Fastag.this, SelectOperator.class);
        intent.putExtra("ServiceType", "FasTag");
        // Passes the current operator list so the picker can show the operators and their icons
        // without refetching.
        intent.putExtra("OperatorList", operatorList);
        startActivityForResult(intent, 9876);
    }

    /**
     * Checks stop at the first failure: operator selection first, shown as a toast, then vehicle
     * number, shown as an error on the field. The amount is not checked here.
     */
    public final Boolean validateForm() {
        Boolean isValid;
        if (ValidationUtils.isTextEqual(operatorIdText, "") || ValidationUtils.isTextEqual(operatorIdText, "")) {
            AppUtils.showToast(Fastag.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            isValid = false;
        } else if (ValidationUtils.isInputEqual(vehicleNumberInput, "")) {
            vehicleNumberInput.setError(getResources().getString(R.string.please_enter_vehicle_registration_number));
            vehicleNumberInput.requestFocus();
            isValid = false;
        } else {
            isValid = true;
        }
        return isValid;
    }

    public void onProceedClick(View view) {
        if(validateForm()) {
            Intent intent = new Intent(this, FastagConfirm.class);
            FormInputHelper.putTextExtra(operatorInput, intent, "Operator");
            FormInputHelper.putTextExtra(vehicleNumberInput, intent, "VehicleRegistrationNumber");
            FormInputHelper.putTextExtra(amountInput, intent, "Amount");
            FormInputHelper.putTextExtra(operatorIdText, intent, "OperatorID");
            // Converts the selected operator's bitmap to PNG bytes so it can travel in the intent.
            intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operatorList, operatorIdText.getText().toString())));
            startActivityForResult(intent, 7001);
        }
    }

    public void onViewInfoClick(View view) {
        if(validateForm()) {
            // Switching mode before sending makes onResponse treat the reply as bill info rather
            // than the operator list.
            mode = modeViewInfo;
            Boolean isConnected = true;
            HashMap<String, String> request = new HashMap<>();
            ValidationUtils.putEncodedText(operatorIdText, request, "operator_id");
            // The trimmed vehicle number is encrypted, matching the encoded operator id added just
            // above.
            request.put("number", AppUtils.encryptAes(vehicleNumberInput.getText().toString().trim()));
            request.put("other_value", AppUtils.encryptAes(""));
            new ApiRequest(Fastag.this, Fastag.this, ApiUrls.FETCH_BILL, request, this, isConnected).execute();
        }
    }

    /**
     * Reopens the same picker as tapping the operator field, so both routes return through request
     * code 9876.
     */
    public void onChangeOperatorClick(View view) {
        openOperatorPicker();
    }
}
