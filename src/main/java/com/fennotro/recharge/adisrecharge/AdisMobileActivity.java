/*
 * Runs a mobile recharge form for prepaid or postpaid service, chosen by the "ServiceType" extra.
 * onCreate starts a chain of requests that all report to one onResponse, which branches on
 * requestState. First the operator list is parsed and its icons downloaded, then operator settings
 * decide whether circles are shown and numbers are looked up, and finally prefillFromIntent runs,
 * either at once or from onCircles after the circle fetch. Pickers, plan screens and the
 * confirmation screen report back through onActivityResult by request code.
 */
package com.fennotro.recharge.adisrecharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.data.Circle;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constraints.RequestHandler;

import app.transcode.OperatorFetcher;

import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.CircleCallback;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.StringCallback;
import app.network.TransactionStatus;
import app.network.ViewUtils;

import recharge.ui.listeners.AdisMobileTransactionListener;
import recharge.ui.listeners.ResetMobileFormListener;

import app.util.OperatorUtils;
import app.util.ValidationUtils;
import app.compat.AppGlobals;
import app.activity.PermissionUtils;
import app.tasks.ServiceTypeTask;

public class AdisMobileActivity extends AppCompatActivity implements ResponseListener2, StringCallback, ApiResponseListener, CircleCallback {

    /**
     * Assigned in onCreate after fetchServiceType has started; onValue writes the balance string
     * into it unchanged.
     */
    public TextView walletBalanceView;
    /**
     * operatorField and circleField show display names and open pickers when clicked, while the
     * matching ids live in operatorIdView and circleIdView, and those ids are what requests and
     * the confirmation screen receive.
     */
    public EditText operatorField, amountField, mobileNumberField, circleField;
    /**
     * An operatorIdView text of "0" means no operator: updateOperatorImage shows the placeholder
     * for it, and a failed number lookup writes it.
     */
    public TextView operatorIdView, circleIdView, plansButton, planDescriptionView, viewPlanButton, viewPostpaidBillButton, planSheetButton;
    public ImageButton contactButton;
    public Button proceedButton;
    /**
     * Each check compares against "Prepaid-Mobile" and treats any other value as postpaid, so the
     * service type id sent to the server becomes "2" for anything else.
     */
    public String serviceType;
    public LinearLayout recentRechargeLayout, circleLayout;
    /**
     * Only the list matching serviceType is filled by the operator response. Each entry starts
     * without a bitmap and is later replaced by OperatorImageTask with a copy that carries the
     * downloaded icon.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<Operator>(), postpaidOperators = new ArrayList<Operator>();
    public ArrayList<Circle> circles = new ArrayList<Circle>();
    /**
     * Filled by the plan lookup response and read by the amount watcher to match a typed amount to
     * a plan description; replaced by an empty list whenever operator, circle or number changes.
     */
    public ArrayList<ListDataItem> rechargePlans = new ArrayList<>();
    // Tells onResponse which request the shared callback is answering
    public Integer requestState = 0;
    /**
     * The values only need to be distinct, because requestState is compared with compareTo(...) ==
     * 0, which tests Integer value equality.
     */
    public final Integer STATE_PLANS_LOOKUP = 2, STATE_OPERATORS_LOAD = 3, STATE_OPERATORS_LOADED = 7, STATE_BILL_FETCH = 8;

    /**
     * circleShown comes from the settings key "circle_show" and gates circle validation and circle
     * prefill; operatorCheckEnabled comes from "operator_check" and gates the lookup of operator
     * and circle while a prepaid number is typed. Both stay false if the settings reply cannot be
     * parsed.
     */
    public Boolean circleShown = false, operatorCheckEnabled = false;

    /**
     * Clears the shown plan text and the plan list so that a plan fetched for one operator or
     * circle is not matched against amounts after the selection changes.
     */
    public static void resetPlanState(AdisMobileActivity activity) {
        activity.planDescriptionView.setText("");
        activity.rechargePlans = new ArrayList<>();
    }

    /**
     * Refreshes the operator icon from operatorIdView: id "0" shows the placeholder; otherwise the
     * list for the current service type is searched by id. A match with a bitmap shows it, a match
     * whose icon has not arrived or failed to download shows the placeholder, and an id with no
     * match leaves the icon as it was. Runs on every id change and when an icon download finishes
     * for the shown operator.
     */
    public static void updateOperatorImage(AdisMobileActivity activity) {
        String operatorId = FormInputHelper.getTrimmedText(activity.operatorIdView);
        ImageView operatorImageView = activity.findViewById(R.id.ivOperator);

        if (operatorId.equals("0")) {
            operatorImageView.setImageResource(R.drawable.background_7);
            return;
        }

        boolean isPrepaid = activity.serviceType.equals("Prepaid-Mobile");
        List<Operator> operatorList = isPrepaid ? activity.prepaidOperators : activity.postpaidOperators;

        for (Operator operator : operatorList) {
            if (operator.getOperator_id().equals(operatorId)) {
                Bitmap image = operator.getOperator_image();
                if (image != null) {
                    operatorImageView.setImageBitmap(image);
                } else {
                    operatorImageView.setImageResource(R.drawable.background_7);
                }
                return;
            }
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentOrders) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < recentOrders.size(); i++) {
            if (i > 0) {
                View dividerView = LayoutInflater.from(AdisMobileActivity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View transactionsView = LayoutInflater.from(AdisMobileActivity.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImg = transactionsView.findViewById(R.id.ivOperator);
            TextView mobileNumberView = transactionsView.findViewById(R.id.tvNumber);
            TextView rechargeAmountView = transactionsView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDateView = transactionsView.findViewById(R.id.tvRechargeDate);
            TextView statusView = transactionsView.findViewById(R.id.tvStatus);

            HashMap<String, String> hash = recentOrders.get(i);
            String rechargeID = hash.get("recharge_id");
            String operatorID = hash.get("operator_id");

            AppUtils.loadImageUrl(AdisMobileActivity.this, operatorImg, hash.get("operator_image"));
            mobileNumberView.setText(hash.get("number"));
            rechargeAmountView.setText(hash.get("amount"));
            rechargeDateView.setText(hash.get("date"));

            // Maps the order status to a colour and label; a status matching none of the five
            // TransactionStatus values keeps the label and colour from the inflated layout.
            String status = hash.get("status");
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // Each row's click listener gets that row's status and recharge id.
            transactionsView.setOnClickListener(new AdisMobileTransactionListener(this, status, rechargeID));
            ViewUtils.applyClickEffect(transactionsView);

            recentRechargeLayout.addView(transactionsView);
        }
    }

    @Override
    public void onValue(String balance) {
        walletBalanceView.setText(balance);
    }

    @Override
    public void onCircles(ArrayList<Circle> circles) {
        this.circles = circles;
        prefillFromIntent();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(STATE_PLANS_LOOKUP) == 0) {
                try {
                    // Emptied before parsing so a failed or empty reply can never open plans left
                    // over from an earlier lookup.
                    rechargePlans = new ArrayList<>();

                    JSONObject mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");

                    // Only status "1" yields plans; any other status leaves the list empty, and
                    // the plan screen still opens with no entries.
                    if (status.equals("1")) {
                        JSONArray dataArray = mainObject.getJSONArray("data");

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject planObject = dataArray.getJSONObject(i);
                            String description = planObject.getString("benefit");
                            String rechargeAmount = planObject.getString("amount");

                            // Each plan keeps the server's amount string and its "benefit" text;
                            // the amount watcher later compares typed amounts with this string
                            // exactly.
                            ListDataItem plan = new ListDataItem(0, rechargeAmount, description);
                            rechargePlans.add(plan);
                        }
                    }

                    if (rechargePlans.size() == 0) {
                        rechargePlans = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rechargePlans = new ArrayList<>();
                }
                // Request code 5477 routes the chosen plan back to onActivityResult, where it
                // fills the amount and description.
                Intent intent = new Intent(AdisMobileActivity.this, PlansActivity.class);
                intent.putExtra("Plans", rechargePlans);
                startActivityForResult(intent, 5477);
            } else if (requestState.compareTo(STATE_OPERATORS_LOAD) == 0) {
                // A bare "1" reply means no package is assigned: no operators are parsed, but the
                // settings request below is still sent so the chain continues.
                if (response.equals("1")) {
                    AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // Only the list for the current service type is cleared before it is filled
                    // again.
                    if (serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<>();
                    } else {
                        postpaidOperators = new ArrayList<>();
                    }

                    try {
                        JSONArray operators = new JSONArray(response);
                        for (int i = 0; i < operators.length(); i++) {
                            JSONObject operator = operators.getJSONObject(i);
                            String operator_id = operator.getString("operator_id");
                            String operator_name = operator.getString("operator_name");
                            String operator_image = operator.getString("icon");

                            // Created without a bitmap; the task started just below swaps in a
                            // copy carrying the downloaded icon.
                            Operator obj = new Operator(operator_id, operator_name, operator_image, null);
                            if (serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(obj);
                            } else {
                                postpaidOperators.add(obj);
                            }
                            // Starts one background icon download per operator.
                            new OperatorImageTask().execute(obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Set before sending the settings request, because its reply arrives later through
                // this same onResponse and must reach the settings branch.
                requestState = STATE_OPERATORS_LOADED;

                new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.OPERATOR_SETTINGS, new HashMap<>(), this, false).execute();
            } else if (requestState.compareTo(STATE_OPERATORS_LOADED) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    circleShown = jsonObject.getString("circle_show").equals("1");

                    // The operator_check key is optional; when it is absent operatorCheckEnabled
                    // keeps its previous value.
                    if (jsonObject.has("operator_check")) {
                        operatorCheckEnabled = jsonObject.getString("operator_check").equals("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Without circles the form can be prefilled now; with circles it is left to
                // onCircles after the fetcher started here reports back.
                if (!circleShown) {
                    circleLayout.setVisibility(View.GONE);
                    prefillFromIntent();
                } else {
                    circleLayout.setVisibility(View.VISIBLE);
                    new OperatorFetcher(this, this, AdisMobileActivity.this).fetch();
                }
            } else if (requestState.compareTo(STATE_BILL_FETCH) == 0) {
                try {
                    // The confirmation extras are built from the current form before the bill is
                    // parsed, matching those of onProceedRechargeClick, and bill fields are added
                    // only on success.
                    Intent confirmation = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
                    confirmation.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    confirmation.putExtra("Operator", operatorField.getText().toString().trim());
                    confirmation.putExtra("Circle", circleField.getText().toString().trim());
                    confirmation.putExtra("Amount", amountField.getText().toString());
                    confirmation.putExtra("ServiceType", serviceType);
                    confirmation.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                    confirmation.putExtra("CircleID", circleIdView.getText().toString().trim());
                    // Service type id "1" for prepaid, "2" for anything else.
                    confirmation.putExtra("ServiceTypeID", serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2));

                    if (serviceType.equals("Prepaid-Mobile")) {
                        // The icon is looked up by the id text in the list for this service type
                        // and passed as PNG bytes through AppUtils.bitmapToPngBytes.
                        confirmation.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(prepaidOperators, operatorIdView.getText().toString())));
                    } else {
                        confirmation.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(postpaidOperators, operatorIdView.getText().toString())));
                    }

                    confirmation.putExtra("Plan", planDescriptionView.getText().toString().trim());
                    confirmation.putExtra("CircleStatus", circleShown);

                    // Status "1" adds the bill fields and opens confirmation with request code
                    // 2001; any other status shows the server's message as a warning and stays on
                    // this screen.
                    JSONObject mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject dataObject = mainObject.getJSONObject("data");
                        String BBPSreferenceID = dataObject.getString("");
                        String billDueAmount = dataObject.getString("BillDueAmount");
                        String customerName = dataObject.getString("CustomerName");

                        confirmation.putExtra("DueDate", BBPSreferenceID);
                        confirmation.putExtra("BillAmount", billDueAmount);
                        confirmation.putExtra("Name", customerName);

                        startActivityForResult(confirmation, 2001);
                    } else {
                        String message = mainObject.getString("message");
                        AppUtils.showToast(AdisMobileActivity.this, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri contactUri = data.getData();
            // The picked contact's row is queried and its phone number column read.
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                String contactNumber = cursor.getString(numberIndex);
                // PhoneNumberUtils.stripSeparators drops formatting characters such as spaces,
                // dashes and brackets, leaving dialable characters.
                contactNumber = PhoneNumberUtils.stripSeparators(contactNumber);

                // Drop the country code so only the 10-digit number remains
                if (contactNumber.length() != 10) {
                    // Example: "+91" followed by ten digits is 13 characters, so substring(3)
                    // leaves the ten digits; "91" followed by ten digits is 12, so substring(2)
                    // does the same. A ten-digit number starting with 91 is kept whole because the
                    // length check runs first, and other lengths without these prefixes pass
                    // through unchanged.
                    if (contactNumber.startsWith("+91")) {
                        contactNumber = contactNumber.substring(3);
                    } else if (contactNumber.startsWith("91")) {
                        contactNumber = contactNumber.substring(2);
                    }
                }
                mobileNumberField.setText(contactNumber);
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            // The confirmation screen's "Response" extra is compared with RequestTypes names; a
            // value matching none of them does nothing.
            String result = data.getStringExtra("Response");
            if (result.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (result.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                // Builds a non-cancelable summary dialog of number, operator, circle and amount,
                // so it closes only through the OK button's ResetMobileFormListener.
                String msgText = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(AdisMobileActivity.this);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(AdisMobileActivity.this);
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_view, null);

                TextView title = dialogView.findViewById(R.id.tvTitle);
                ImageView operatorImageView = dialogView.findViewById(R.id.ivOperator);
                TextView mobileNumberView = dialogView.findViewById(R.id.tvNumber);
                TextView operatorCircleView = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView amountView = dialogView.findViewById(R.id.tvAmount);
                final Button okButton = dialogView.findViewById(R.id.btnOk);

                title.setText(msgText);

                // The icon comes from the list for the current service type, looked up through
                // operatorIdView.
                ArrayList<Operator> operators = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
                OperatorUtils.setOperatorImage(operatorIdView, operators, operatorImageView);

                StringBuilder sb = new StringBuilder();
                // The summary line is whatever copyNumber returns, followed by "operator, circle".
                sb.append(OperatorUtils.copyNumber(mobileNumberField, mobileNumberView));
                sb.append(operatorField.getText().toString());
                sb.append(", ");
                sb.append(circleField.getText().toString());
                operatorCircleView.setText(sb.toString());

                amountView.setText(getResources().getString(R.string.rupee) + " " + amountField.getText().toString().trim());

                builder.setView(dialogView);
                AlertDialog alert = builder.create();
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                // Plays a notification sound looked up by this name when the request is submitted.
                Uri uri = AppUtils.getNotificationSoundUri(AdisMobileActivity.this, "RECHARGE SUBMITTED");
                Ringtone r = RingtoneManager.getRingtone(AdisMobileActivity.this, uri);
                r.play();

                okButton.setOnClickListener(new ResetMobileFormListener(AdisMobileActivity.this, alert));
                ViewUtils.applyClickEffect(okButton);
            } else if (result.equals(RequestTypes.LOW_BALANCE.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (result.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (result.equals(RequestTypes.TRY_LATER.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (result.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (result.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (result.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (result.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (result.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            String strAmount = data.getStringExtra("Amount");
            String description = data.getStringExtra("Description");

            amountField.setText(strAmount);
            planDescriptionView.setText(description);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(operatorID);
            operatorField.setText(operatorName);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String circleID = data.getStringExtra("CircleID");
            String circleName = data.getStringExtra("CircleName");

            circleIdView.setText(circleID);
            circleField.setText(circleName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6571) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1001);
            } else {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_mobile);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        amountField = findViewById(R.id.txtAmount);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        contactButton = findViewById(R.id.imgBtnContact);
        plansButton = findViewById(R.id.btnPlans);
        planDescriptionView = findViewById(R.id.tvPlan);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorIdView = findViewById(R.id.tvOperatorID);
        circleIdView = findViewById(R.id.tvCircleID);
        circleField = findViewById(R.id.txtCircle);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        viewPostpaidBillButton = findViewById(R.id.btnViewPostpaidBill);
        planSheetButton = findViewById(R.id.btnPlanSheet);

        Intent intent = getIntent();
        // Postpaid hides every plan control and shows the bill button; prepaid hides only the bill
        // button.
        if (intent.hasExtra("ServiceType")) {
            Bundle extras = intent.getExtras();
            serviceType = extras.getString("ServiceType");
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                viewPostpaidBillButton.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planDescriptionView.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                viewPostpaidBillButton.setVisibility(View.VISIBLE);
                viewPlanButton.setVisibility(View.GONE);
                planSheetButton.setVisibility(View.GONE);
            }

            // A preset operator is applied only when both its name and id are supplied.
            if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
                operatorField.setText(intent.getStringExtra("OperatorName"));
                operatorIdView.setText(intent.getStringExtra("OperatorID"));
            }
        }

        // Without READ_CONTACTS the permission is requested and picking resumes in
        // onRequestPermissionsResult under code 6571; with it the picker opens straight away.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppGlobals.checkSelfPermission(AdisMobileActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        PermissionUtils.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    } else {
                        PermissionUtils.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    }
                } else {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(pickIntent, 1001);
                }
            }
        });

        // Does nothing for postpaid. For prepaid it needs a non-empty, ten-digit valid number and
        // a selected operator before requesting plans.
        plansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceType.equals("Prepaid-Mobile")) {
                    if (ValidationUtils.editTextEquals(mobileNumberField, "")) {
                        mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
                        mobileNumberField.requestFocus();
                    } else if (ValidationUtils.editTextLength(mobileNumberField) == 10 && FormInputHelper.isValidMobile(mobileNumberField)) {
                        if (ValidationUtils.textViewEquals(operatorIdView, "") || ValidationUtils.textViewEquals(operatorIdView, "")) {
                            AppUtils.showToast(AdisMobileActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
                            return;
                        }

                        HashMap<String, String> params = new HashMap<>();
                        ValidationUtils.putEditTextParam(mobileNumberField, params, "number");
                        // The operator id is passed through AppUtils.encryptAes before sending.
                        params.put("operator_id", AppUtils.encryptAes(operatorIdView.getText().toString()));

                        // Set before the request so its later reply reaches the plan branch of
                        // onResponse.
                        requestState = STATE_PLANS_LOOKUP;
                        new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.MOBILE_PLANS, params, AdisMobileActivity.this, true).execute();
                    } else {
                        mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                        mobileNumberField.requestFocus();
                    }
                }
            }
        });

        // For prepaid only, shows the description of the first plan whose amount string equals the
        // trimmed input exactly. Example with plans "199" and "299": typing "29" clears the
        // description, typing "299" shows that plan's; "299.0" would match nothing.
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (serviceType.equals("Prepaid-Mobile")) {
                    planDescriptionView.setText("");
                    String strAmount = FormInputHelper.getTrimmedText(amountField);
                    for (int i = 0; i < rechargePlans.size(); i++) {
                        if (strAmount.equals(rechargePlans.get(i).getRechargeAmount())) {
                            planDescriptionView.setText(rechargePlans.get(i).getDescription());
                            return;
                        } else {
                            planDescriptionView.setText("");
                        }
                    }
                }
            }
        });

        // Picks the operator list endpoint for the service type; setting STATE_OPERATORS_LOAD
        // before sending routes the reply to the operator parsing branch.
        String apiUrl;
        if (serviceType.equals("Prepaid-Mobile")) {
            apiUrl = ApiUrls.PREPAID_OPERATORS;
        } else {
            apiUrl = ApiUrls.POSTPAID_OPERATORS;
        }
        requestState = STATE_OPERATORS_LOAD;
        new ApiRequest(this, this, apiUrl, new HashMap<>(), this, false).execute();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelection();
            }
        });

        // The circle picker receives the current list, which stays empty until the circle fetch
        // has delivered one.
        circleField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AdisMobileActivity.this, SelectCircle.class);
                i.putExtra("CircleList", circles);
                startActivityForResult(i, 1654);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, contactButton, plansButton, operatorField, circleField, viewPlanButton);

        fetchServiceType();
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        // Changing operator or circle name discards plans, since they were fetched for the
        // previous selection.
        operatorField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetPlanState(AdisMobileActivity.this);
            }
        });

        circleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetPlanState(AdisMobileActivity.this);
            }
        });

        // Any change to the operator id, including "0" from a failed lookup, refreshes the icon.
        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOperatorImage(AdisMobileActivity.this);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {
        super.onResume();
        new RequestHandler(this, this, this, false, 4).sendRequest();
    }

    /**
     * Checks in order: empty number, then a ten-digit valid number, then an operator, then a
     * circle only when circles are shown, then an amount above zero except for postpaid. Each
     * failure marks one field or shows one toast and returns false. Example: amount "abc" parses
     * to 0.0 and is rejected for prepaid; postpaid skips the amount check, so a bill can be
     * fetched with no amount.
     */
    public final Boolean validateRechargeInput() {
        String mobileNumberStr = FormInputHelper.getTrimmedText(mobileNumberField);
        String amountStr = FormInputHelper.getTrimmedText(amountField);
        Double amount;

        try {
            // Any parse failure, including empty text, counts as amount 0.0.
            amount = Double.parseDouble(amountStr);
        } catch (Exception e) {
            amount = 0.0;
        }

        if (mobileNumberStr.equals("")) {
            mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        } else if (mobileNumberStr.length() == 10 && AppUtils.isValidMobileNumber(mobileNumberStr)) {
            if (ValidationUtils.textViewEquals(operatorIdView, "") || ValidationUtils.textViewEquals(operatorIdView, "")) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
                return false;
            } else if (circleShown && (ValidationUtils.textViewEquals(circleIdView, "") || ValidationUtils.textViewEquals(circleIdView, ""))) {
                AppUtils.showToast(AdisMobileActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_circle));
                return false;
            } else {
                if (!serviceType.equals("Postpaid-Mobile") && amount.compareTo(0.0) <= 0) {
                    amountField.setError(getResources().getString(R.string.please_enter_amount));
                    amountField.requestFocus();
                    return false;
                }
            }
            return true;
        } else {
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        }
    }

    /**
     * Sends service type id "1" for prepaid or "2" otherwise, passed through encryptAes, to
     * ServiceTypeTask with this activity as its listeners.
     */
    public void fetchServiceType() {
        HashMap<String, String> params = new HashMap<>();
        String serviceTypeID = serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2);
        params.put("service_type", AppUtils.encryptAes(serviceTypeID));
        new ServiceTypeTask(this, this, this, params, 5).start();
    }

    /**
     * Opens the operator picker for this service type; the choice comes back through request code
     * 9876.
     */
    public final void openOperatorSelection() {
        Intent i = new Intent(AdisMobileActivity.this, SelectOperator.class);
        i.putExtra("ServiceType", serviceType);
        i.putExtra("changeOperator", true);
        startActivityForResult(i, 9876);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(AdisMobileActivity.this, AddMoneyOptions.class));
    }

    /**
     * Applies the same number and operator checks as the plans button, but opens
     * AdisMobilePlansActivity; it shares request code 5477, so its result fills amount and
     * description through the same branch.
     */
    public void onViewPlanClick(View view) {
        if (serviceType.equals("Prepaid-Mobile")) {
            if (ValidationUtils.editTextEquals(mobileNumberField, "")) {
                mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileNumberField.requestFocus();
            } else if (ValidationUtils.editTextLength(mobileNumberField) == 10 && FormInputHelper.isValidMobile(mobileNumberField)) {
                if (ValidationUtils.textViewEquals(operatorIdView, "") || ValidationUtils.textViewEquals(operatorIdView, "")) {
                    AppUtils.showToast(AdisMobileActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
                    return;
                }

                Intent intent = new Intent(AdisMobileActivity.this, AdisMobilePlansActivity.class);
                FormInputHelper.putTextExtra(operatorIdView, intent, "operator_id");
                FormInputHelper.putTextExtra(operatorField, intent, "operator_name");
                FormInputHelper.putTextExtra(mobileNumberField, intent, "mobile");
                startActivityForResult(intent, 5477);
            } else {
                mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileNumberField.requestFocus();
            }
        }
    }

    /**
     * After validation, requests the postpaid bill; STATE_BILL_FETCH is set before sending so the
     * reply opens confirmation with the bill data.
     */
    public void onViewBillClick(View view) {
        if (validateRechargeInput()) {
            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putEditTextParam(mobileNumberField, params, "number");
            ValidationUtils.putTextViewParam(operatorIdView, params, "operator_id");

            requestState = STATE_BILL_FETCH;
            new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.POSTPAID_BILL, params, AdisMobileActivity.this, true).execute();
        }
    }

    /**
     * Opens confirmation with the same extras as the bill path but without bill fields; the
     * outcome returns under request code 2001.
     */
    public void onProceedRechargeClick(View view) {
        if (validateRechargeInput()) {
            Intent confirmation = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
            FormInputHelper.putTextExtra(mobileNumberField, confirmation, "MobileNumber");
            FormInputHelper.putTextExtra(operatorField, confirmation, "Operator");
            FormInputHelper.putTextExtra(circleField, confirmation, "Circle");
            confirmation.putExtra("Amount", amountField.getText().toString());
            confirmation.putExtra("ServiceType", serviceType);
            FormInputHelper.putTextExtra(operatorIdView, confirmation, "OperatorID");
            FormInputHelper.putTextExtra(circleIdView, confirmation, "CircleID");
            String serviceTypeID = serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2);
            confirmation.putExtra("ServiceTypeID", serviceTypeID);
            ArrayList<Operator> operators = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
            confirmation.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString())));
            FormInputHelper.putTextExtra(planDescriptionView, confirmation, "Plan");
            confirmation.putExtra("CircleStatus", circleShown);
            startActivityForResult(confirmation, 2001);
        }
    }

    /**
     * Opens the plan sheet for the selected operator id and needs only non-empty id text.
     */
    public void onPlanSheetClick(View view) {
        if(!ValidationUtils.textViewEquals(operatorIdView, "") && !ValidationUtils.textViewEquals(operatorIdView, "")) {
            Intent i = new Intent(AdisMobileActivity.this, DTHPlanImage.class);
            i.putExtra("OperatorID", operatorIdView.getText().toString().trim());
            startActivity(i);
        } else {
            AppUtils.showToast(AdisMobileActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        }
    }

    /**
     * Requires all six prefill extras. The circle id and name are applied only when circles are
     * shown, and the operator id is written last, so its icon refresh runs after the name has
     * reset the plans. Without a full prefill, a prepaid form with operator check enabled gets a
     * watcher that looks up operator and circle from the typed number.
     */
    public final void prefillFromIntent() {
        Intent prefill = getIntent();
        boolean isComplete = prefill.hasExtra("Number") && prefill.hasExtra("Operator")
                && prefill.hasExtra("Circle") && prefill.hasExtra("Amount")
                && prefill.hasExtra("OperatorID") && prefill.hasExtra("CircleID");

        if (isComplete) {
            mobileNumberField.setText(prefill.getStringExtra("Number"));
            operatorField.setText(prefill.getStringExtra("Operator"));
            if (circleShown) {
                circleIdView.setText(prefill.getStringExtra("CircleID"));
                circleField.setText(prefill.getStringExtra("Circle"));
            }
            amountField.setText(prefill.getStringExtra("Amount"));
            operatorIdView.setText(prefill.getStringExtra("OperatorID"));
        } else if (operatorCheckEnabled && serviceType.equals("Prepaid-Mobile")) {
            // Look up operator and circle for the number as it is typed
            mobileNumberField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on each edit: non-empty text that fails validation is marked, valid
                    // text triggers a lookup, and plans are reset after every edit, even when the
                    // field is empty.
                    String enteredNumber = FormInputHelper.getTrimmedText(mobileNumberField);
                    if (enteredNumber.length() > 0) {
                        if (!AppUtils.isValidMobileNumber(enteredNumber)) {
                            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileNumberField.requestFocus();
                        } else {
                            // The lookup reports to its own listener instead of onResponse, so it
                            // neither reads nor changes requestState.
                            OperatorLookupListener lookupListener = new OperatorLookupListener();
                            HashMap<String, String> params = new HashMap<>();
                            ValidationUtils.putEditTextParam(mobileNumberField, params, "number");
                            String serviceTypeID = serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2);
                            params.put("service_type", AppUtils.encryptAes(serviceTypeID));
                            new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.OPERATOR_LOOKUP, params, lookupListener, false).execute();
                        }
                    }
                    resetPlanState(AdisMobileActivity.this);
                }
            });
        }
    }

    /**
     * Handles number lookup replies: LOOKUP_FAILED, a bare "1" and malformed JSON each reset
     * operator and circle ids to "0", clear their names and empty the plans, while a valid reply
     * fills both ids and names; error replies change nothing.
     */
    public class OperatorLookupListener implements ResponseListener2 {
        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                if (response.equals(RequestTypes.LOOKUP_FAILED.toString())) {
                    mobileNumberField.requestFocus();
                    // Id "0" makes the id watcher show the placeholder icon.
                    operatorIdView.setText("0");
                    circleIdView.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    rechargePlans = new ArrayList<>();
                } else if (response.equals("1")) {
                    mobileNumberField.requestFocus();
                    operatorIdView.setText("0");
                    circleIdView.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    rechargePlans = new ArrayList<>();
                } else {
                    try {
                        JSONObject operator = new JSONObject(response);
                        String operatorId = operator.getString("operator_id");
                        String operatorName = operator.getString("operator_name");
                        String circleId = operator.getString("circle_id");
                        String circleName = operator.getString("circle_name");

                        // Writing the id refreshes the icon, and writing the names fires the plan
                        // reset watchers.
                        operatorIdView.setText(operatorId);
                        operatorField.setText(operatorName);
                        circleIdView.setText(circleId);
                        circleField.setText(circleName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        operatorIdView.setText("0");
                        circleIdView.setText("0");
                        circleField.setText("");
                        operatorField.setText("");
                        rechargePlans = new ArrayList<>();
                    }
                }
            }
        }
    }

    /**
     * Downloads one operator's icon off the main thread, then on the main thread replaces that
     * operator's list entry with a copy carrying the bitmap and refreshes the shown icon when the
     * returned id matches the selected operator.
     */
    public class OperatorImageTask extends AsyncTask<Operator, Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute; each task handles exactly one operator.
         */
        public Operator operator;

        @Override
        public Bitmap doInBackground(Operator... params) {
            operator = params[0];
            // An empty image name skips the network and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String url = OperatorUtils.buildImageUrl(operator, new StringBuilder().append(ApiUrls.IMAGE_BASE_URL));
                try{
                    // Any download or decode failure is logged and gives null, which
                    // updateOperatorImage later shows as the placeholder.
                    return BitmapFactory.decodeStream((new URL(url)).openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            // The copy is built even when the bitmap is null, so failed icons are replaced by
            // entries without an image.
            Operator updatedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image);
            // The target list is chosen by the service type at completion time, matching the list
            // the operator was added to.
            ArrayList<Operator> targetList = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
            String operatorId = OperatorUtils.replaceOperator(operator, targetList, updatedOperator);
            // Refreshes the icon only when OperatorUtils.hasText finds the replaced operator's id
            // in operatorIdView, so downloads for other operators leave the shown icon alone.
            if (OperatorUtils.hasText(operatorIdView, operatorId)) {
                updateOperatorImage(AdisMobileActivity.this);
            }
        }
    }
}
