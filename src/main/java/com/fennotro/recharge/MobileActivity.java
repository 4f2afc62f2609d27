/*
 * Runs the prepaid or postpaid mobile recharge screen: it collects a number, operator, circle and
 * amount, talks to the backend and hands off to confirmation, plan, picker and payment screens.
 * Each backend call sets currentRequest before it starts, and onResponse uses that value to choose
 * which parser handles the reply. At startup the operator list is requested, and that reply hands
 * control to OperatorFetcher. Circle data arriving in onCircles, or a hidden-circle reply, leads
 * to applyIntentExtras, which either prefills the form from the intent or attaches the number
 * watcher that looks up the operator automatically. Plan caches are shared across these paths:
 * changing the operator, circle or number clears them, and the amount watcher reads them.
 */
package com.fennotro.recharge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennotro.FormInputHelper;
import com.fennotro.data.Circle;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ValidationUtils;
import app.util.OperatorUtils;
import app.tasks.ServiceTypeTask;
import app.constraints.RequestHandler;
import app.transcode.OperatorFetcher;

import app.dth.listeners.MobileDialogDismissListener;
import app.dth.listeners.MobileDismissListener;
import app.dth.listeners.MobileHistoryListener;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ApiResponseListener;
import app.network.AppUtils;
import app.network.CircleCallback;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.StringCallback;
import app.network.TransactionStatus;
import app.network.ViewUtils;

public class MobileActivity extends AppCompatActivity implements CircleCallback, ResponseListener2, ApiResponseListener, StringCallback {

    /**
     * Operators for each service type, rebuilt from the REQ_OPERATORS reply; each entry is later
     * swapped for a copy that carries its downloaded bitmap by BitmapLoadTask.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<>();
    public ArrayList<Operator> postpaidOperators = new ArrayList<>();
    /**
     * Read from the "ServiceType" extra in onCreate and dereferenced there without a check, so the
     * extra must be present; every branch compares against "Prepaid-Mobile" and treats any other
     * value as postpaid.
     */
    public String serviceType;
    /**
     * operatorInput and circleInput show names, while the id TextViews below hold the ids that are
     * validated and sent to the server.
     */
    public EditText mobileNumberInput, operatorInput, amountInput, circleInput;
    /**
     * operatorIdText and circleIdText are set to "0" whenever an automatic operator lookup fails
     * or returns nothing.
     */
    public TextView walletBalanceText, operatorIdText, circleIdText, planText;
    public Button proceedButton, postpaidBillButton;
    public LinearLayout circleLayout;
    public ImageButton contactButton;
    public AppCompatButton plansButton, cashbackButton, viewPlanButton;
    public LinearLayout recentRechargeLayout;
    /**
     * Filled by onCircles and passed whole to the circle picker.
     */
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Plan rows from the operator-lookup reply; the amount watcher searches them only when plans
     * is empty.
     */
    public ArrayList<ListDataItem> rechargeItems = new ArrayList<>();
    /**
     * Parsed plan categories; resetPlanDisplay replaces this and rechargeItems with empty lists
     * whenever the operator, circle or number changes, so amounts are never matched against
     * another operator's plans.
     */
    public ArrayList<MobilePlan> plans = new ArrayList<>();
    // Identifies which request the next response belongs to
    public Integer currentRequest = 0;
    /**
     * Request codes held in currentRequest; onResponse compares them with compareTo, which tests
     * the boxed values rather than the Integer references.
     */
    public final Integer REQ_CIRCLES = 1, REQ_RECORDS = 2, REQ_OPERATORS = 3, REQ_CASHBACK = 4;
    public final Integer REQ_PLAN_CATEGORIES = 5, REQ_PLAN_RECORDS = 6, REQ_CIRCLE_SHOW = 7, REQ_BILL = 8, REQ_PAYMENT_OPTIONS = 9;
    /**
     * circleShow starts true, so the circle is required until a circle_show reply turns it off;
     * operatorCheck decides whether applyIntentExtras attaches the automatic number lookup.
     */
    public Boolean circleShow = true, operatorCheck = true;

    /**
     * Error replies are ignored entirely, and only the branch matching currentRequest runs, so the
     * request that set currentRequest last decides how this reply is read.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(REQ_CIRCLES) == 0) {
                // A not-found reply clears the operator and circle, sets both ids to "0" and
                // empties the plan caches, so the user has to pick again or retype the number.
                if (response.equals(RequestTypes.NOT_FOUND.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.record_not_found));
                    mobileNumberInput.requestFocus();
                    operatorIdText.setText("0");
                    circleIdText.setText("0");
                    circleInput.setText("");
                    operatorInput.setText("");
                    rechargeItems = new ArrayList<>();
                    plans = new ArrayList<>();
                } else {
                    // A bare "1" means the operator could not be fetched, and it is handled with
                    // the same reset as not-found.
                    if (response.equals("1")) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.unable_to_fetch_operator));
                        mobileNumberInput.requestFocus();
                        operatorIdText.setText("0");
                        circleIdText.setText("0");
                        circleInput.setText("");
                        operatorInput.setText("");
                        rechargeItems = new ArrayList<>();
                        plans = new ArrayList<>();
                    } else {
                        try {
                            // A reply with operator_id, operator_name, circle_id and circle_name
                            // fills all four fields; setting operatorInput and circleInput fires
                            // their watchers, which also clear the cached plans.
                            JSONObject jsonObject = new JSONObject(response);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String circle_id = jsonObject.getString("circle_id");
                            String circle_name = jsonObject.getString("circle_name");

                            operatorIdText.setText(operator_id);
                            operatorInput.setText(operator_name);
                            circleIdText.setText(circle_id);
                            circleInput.setText(circle_name);
                        } catch (JSONException e) {
                            // A malformed or incomplete reply falls back to the same reset as
                            // not-found, because getString throws when any of the four keys is
                            // missing.
                            e.printStackTrace();
                            operatorIdText.setText("0");
                            circleIdText.setText("0");
                            circleInput.setText("");
                            operatorInput.setText("");
                            rechargeItems = new ArrayList<>();
                            plans = new ArrayList<>();
                        }
                    }
                }
            } else if (currentRequest.compareTo(REQ_RECORDS) == 0) {
                // Each record passes its "desc" value in the amount position and its "rs" value in
                // the description position of ListDataItem, and records whose "desc" reads as the
                // text "null" are skipped.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    rechargeItems = new ArrayList<>();
                    JSONArray records = jsonObject.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        String amount = record.getString("desc");
                        if (!amount.equals("null")) {
                            String description = record.getString("rs");
                            rechargeItems.add(new ListDataItem(0, description, amount));
                        }
                    }
                    if (rechargeItems.size() == 0) {
                        rechargeItems = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    // On a parse failure both caches are emptied, but the plans screen is still
                    // opened below, with an empty list.
                    e.printStackTrace();
                    rechargeItems = new ArrayList<>();
                    plans = new ArrayList<>();
                }

                // PlansActivity always opens under request code 5477, and onActivityResult reads
                // an "Amount" extra from that result into amountInput.
                Intent i = new Intent(this, PlansActivity.class);
                i.putExtra("Plans", rechargeItems);
                startActivityForResult(i, 5477);
            } else if (currentRequest.compareTo(REQ_OPERATORS) == 0) {
                // A bare "1" means no package is assigned, and the existing operator list is kept;
                // either way the fetcher below still runs.
                if (response.equals("1")) {
                    AppUtils.showToast(this, MessageType.ALERT, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // Only the list for the current service type is cleared, so entries are not
                    // duplicated when this reply arrives again.
                    if (serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<>();
                    } else {
                        postpaidOperators = new ArrayList<>();
                    }

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");

                            Operator o = new Operator(operator_id, operator_name, image_name, null);
                            if (serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(o);
                            } else {
                                postpaidOperators.add(o);
                            }
                            // One background image load is started per operator; each finishes on
                            // its own and replaces its entry by operator id.
                            new BitmapLoadTask().execute(new Operator[]{o});
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs after both outcomes, so the next startup step does not depend on the
                // operator list loading.
                new OperatorFetcher(this, this, this).fetch();
            } else if (currentRequest.compareTo(REQ_CASHBACK) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status "1" shows the commission amount, for example "Commission: ₹ 5.00" for
                    // a message of "5.00", in a dialog; any other status shows the server message
                    // as an error toast.
                    if (status.equals("1")) {
                        String msg = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(msg);
                        builder.setPositiveButton(R.string.ok, new MobileDialogDismissListener(this));
                        AlertDialog commissionDialog = builder.create();
                        commissionDialog.show();
                    } else {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(REQ_PLAN_CATEGORIES) == 0) {
                // Two reply shapes are parsed: one where categories hold headings that hold plans,
                // and a flat one where plans are matched to categories by their "category" field.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject responseObj = jsonObject.getJSONObject("response");
                        JSONObject data = responseObj.getJSONObject("data");
                        if (data.has("")) {
                            JSONArray categories = data.getJSONArray("categories");
                            plans = new ArrayList<>();

                            for (int i = 0; i < categories.length(); i++) {
                                JSONObject categoryObj = categories.getJSONObject(i);
                                String category_name = categoryObj.getString("name");

                                JSONArray headings = categoryObj.getJSONArray("headings");
                                ArrayList<MobilePlanHeading> headingsList = new ArrayList<>();
                                for (int j = 0; j < headings.length(); j++) {
                                    JSONObject headingObj = headings.getJSONObject(j);
                                    String headingName = headingObj.getString("name");
                                    JSONArray planDetails = headingObj.getJSONArray("plans");

                                    ArrayList<MobilePlanDetails> mobilePlans = new ArrayList<>();
                                    for (int k = 0; k < planDetails.length(); k++) {
                                        JSONObject planObj = planDetails.getJSONObject(k);

                                        // Every key read here is required, because getString
                                        // throws when a key is absent, which sends the whole parse
                                        // to the catch and leaves plans holding only the
                                        // categories finished so far.
                                        String p_id = planObj.getString("");
                                        String p_benefits_title = planObj.getString("benifits_title");
                                        String p_benefits_description = planObj.getString("benifits_description");
                                        String p_selected = planObj.getString("selected");
                                        String p_amount = planObj.getString("amount");
                                        String p_validity = planObj.getString("validity");
                                        String p_validity_unit = planObj.getString("validity_unit");

                                        // A validity of "28" with unit "days" becomes "28 days"; a
                                        // validity of "0" leaves only the unit text.
                                        if (!p_validity.equals("0")) {
                                            p_validity_unit = p_validity + " " + p_validity_unit;
                                        }
                                        // A title of "Data" and a description of "2GB/day" become
                                        // "Data - 2GB/day"; an empty title leaves the description
                                        // unchanged.
                                        if (!p_benefits_title.equals("")) {
                                            p_benefits_description = p_benefits_title + " - " + p_benefits_description;
                                        }

                                        MobilePlanDetails mobilePlanDetails = new MobilePlanDetails(p_benefits_description, p_amount, p_validity_unit);
                                        mobilePlans.add(mobilePlanDetails);
                                    }

                                    MobilePlanHeading mobilePlanHeading = new MobilePlanHeading(headingName, mobilePlans);
                                    headingsList.add(mobilePlanHeading);
                                }

                                // The true flag and the heading list mark this plan as nested, so
                                // the amount watcher searches it heading by heading instead of
                                // through getDetailsList.
                                MobilePlan p = new MobilePlan(category_name, new ArrayList<>(), true, headingsList);
                                plans.add(p);
                            }
                        } else {
                            JSONArray plansList = data.getJSONArray("plans");
                            JSONArray categories = data.getJSONArray("categories");
                            plans = new ArrayList<>();

                            for (int i = 0; i < categories.length(); i++) {
                                JSONObject categoryObj = categories.getJSONObject(i);
                                String category_name = categoryObj.getString("name");

                                ArrayList<MobilePlanDetails> mobilePlans = new ArrayList<>();
                                // Each category scans the whole plan array and keeps only the
                                // plans whose "category" equals its name, so a plan naming a
                                // category that is not listed is dropped.
                                for (int j = 0; j < plansList.length(); j++) {
                                    JSONObject planObj = plansList.getJSONObject(j);
                                    String plan_category = planObj.getString("category");
                                    if (plan_category.equals(category_name)) {
                                        // All of these keys must exist for the parse to continue,
                                        // but only description, amount and validity are stored.
                                        String amount = planObj.getString("amount");
                                        String validity = planObj.getString("validity");
                                        String location = planObj.getString("location");
                                        String talktime = planObj.getString("talktime");
                                        String description = planObj.getString("description");
                                        String regular_talktime = planObj.getString("regular_talktime");
                                        String data1 = planObj.getString("data");
                                        String sms = planObj.getString("sms");
                                        String unlimited_calls = planObj.getString("unlimited_calls");

                                        MobilePlanDetails p = new MobilePlanDetails(description, amount, validity);
                                        mobilePlans.add(p);
                                    }
                                }
                                MobilePlan p = new MobilePlan(category_name, mobilePlans, false, new ArrayList<>());
                                plans.add(p);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The plans screen opens even when status is not "1" or parsing failed, in which
                // case it gets an empty or partial list.
                Intent i = new Intent(this, MobilePlansActivity.class);
                i.putExtra("Plans", plans);
                startActivityForResult(i, 5477);
            } else if (currentRequest.compareTo(REQ_PLAN_RECORDS) == 0) {
                // plans is reset before parsing, so a failed reply leaves it empty rather than
                // holding an older operator's plans.
                plans = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject records = jsonObject.getJSONObject("records");
                        // Each key of "records" is a category name mapped to an array of plans,
                        // where "rs" is read as the amount and "desc" as the description.
                        Iterator<String> keys = records.keys();
                        while (keys.hasNext()) {
                            String category = keys.next();

                            JSONArray plansList = records.getJSONArray(category);
                            ArrayList<MobilePlanDetails> mobilePlans = new ArrayList<>();
                            for (int i = 0; i < plansList.length(); i++) {
                                JSONObject planObj = plansList.getJSONObject(i);

                                String amount = planObj.getString("rs");
                                String description = planObj.getString("desc");
                                String validity = planObj.getString("validity");

                                MobilePlanDetails p = new MobilePlanDetails(description, amount, validity);
                                mobilePlans.add(p);
                            }
                            MobilePlan p = new MobilePlan(category, mobilePlans, false, new ArrayList<>());
                            plans.add(p);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(this, MobilePlansActivity.class);
                i.putExtra("Plans", plans);
                startActivityForResult(i, 5477);
            } else if (currentRequest.compareTo(REQ_CIRCLE_SHOW) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // circle_show is required; operator_check is optional, and when it is absent
                    // operatorCheck keeps its previous value, which starts as true.
                    circleShow = jsonObject.getString("circle_show").equals("1");
                    if (jsonObject.has("operator_check")) {
                        operatorCheck = jsonObject.getString("operator_check").equals("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With circles hidden, no circle list is needed, so the intent extras are applied
                // straight away; otherwise applyIntentExtras runs only once onCircles receives the
                // circles.
                if (!circleShow) {
                    circleLayout.setVisibility(View.GONE);
                    applyIntentExtras();
                } else {
                    circleLayout.setVisibility(View.VISIBLE);
                    new OperatorFetcher(this, this, this).fetch();
                }
            } else if (currentRequest.compareTo(REQ_BILL) == 0) {
                try {
                    // The confirm intent is filled from the form before the reply is read, so it
                    // carries the same fields that onProceedRechargeClick sends.
                    Intent i = new Intent(this, MobileRechargeConfirm.class);
                    i.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    i.putExtra("Operator", operatorInput.getText().toString().trim());
                    i.putExtra("Circle", circleInput.getText().toString().trim());
                    i.putExtra("Amount", amountInput.getText().toString());
                    i.putExtra("ServiceType", serviceType);
                    i.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    i.putExtra("CircleID", circleIdText.getText().toString().trim());
                    // The service type id is "1" for prepaid and "2" for anything else, the same
                    // encoding used in every request in this class.
                    i.putExtra("ServiceTypeID", serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2));
                    i.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, operatorIdText.getText().toString())));
                    i.putExtra("Plan", planText.getText().toString().trim());

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The bill's due date, amount and name are added only on status "1", and the
                    // confirm screen then opens under 2001, so its result is handled exactly like
                    // a normal recharge.
                    if (status.equals("1")) {
                        JSONObject bill = jsonObject.getJSONObject("bill");
                        String consumer_number = bill.getString("consumer_number");
                        String bill_number = bill.getString("due_date");
                        String bill_amount = bill.getString("amount");
                        String name = bill.getString("name");

                        i.putExtra("DueDate", bill_number);
                        i.putExtra("BillAmount", bill_amount);
                        i.putExtra("Name", name);

                        startActivityForResult(i, 2001);
                    } else {
                        AppUtils.showToast(this, MessageType.WARNING, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (currentRequest.compareTo(REQ_PAYMENT_OPTIONS) == 0) {
                // The raw reply is passed on, and showPaymentOptions builds its dialog from it.
                showPaymentOptions(response);
            }
        }
    }

    /**
     * Results are told apart by request code: 1001 contact pick, 2001 recharge confirm, 5477 plan
     * amount, 9876 operator pick, 1654 circle pick, 2002 recharge result; a result that is
     * cancelled or carries no data does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // The picked contact's URI is queried and the first row's NUMBER column is read; an
            // empty or null cursor leaves the field untouched.
            Cursor phones = getContentResolver().query(uri, null, null, null, null);
            if (phones != null && phones.moveToFirst()) {
                String phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNo = PhoneNumberUtils.stripSeparators(phoneNo);
                // Drop the country code from numbers saved with it
                if (phoneNo.length() != 10) {
                    // "+919876543210" has 13 characters and loses "+91"; "919876543210" loses
                    // "91"; a 10-digit number starting with 91 is never cut, because the length
                    // check comes first.
                    if (phoneNo.startsWith("+91")) {
                        phoneNo = phoneNo.substring(3);
                    } else if (phoneNo.startsWith("91")) {
                        phoneNo = phoneNo.substring(2);
                    }
                }
                mobileNumberInput.setText(phoneNo);
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            // The confirm screen's "Response" extra is matched against RequestTypes names; a value
            // that matches none of them shows nothing.
            String msg = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");

            if (msg.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ALERT, getResources().getString(R.string.service_not_active));
            } else if (msg.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                // A submitted request gets a dialog that cannot be cancelled and shows the
                // operator logo, the number, "operator, circle" and the amount; only its OK
                // button, handled by MobileDismissListener, closes it.
                String title = getResources().getString(R.string.recharge_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);
                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvMobileNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(title);

                // The logo is looked up in the list for the current service type by the id in
                // operatorIdText.
                ArrayList<Operator> operators = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
                OperatorUtils.setOperatorImage(operatorIdText, operators, ivOperator);

                // The label from buildLabel gets the operator name, a comma and the circle name
                // appended, for example "X, Y" for operator X and circle Y.
                tvOperatorCircle.setText(OperatorUtils.buildLabel(mobileNumberInput, tvMobileNumber)
                        .append(operatorInput.getText().toString())
                        .append(", ")
                        .append(circleInput.getText().toString())
                        .toString());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                // The window background is made transparent so that only the inflated layout's own
                // drawing is visible; getWindow is used after create and before show.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                btnOk.setOnClickListener(new MobileDismissListener(this, alertDialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (msg.equals(RequestTypes.LOW_BALANCE.toString())) {
                AppUtils.showToast(this, MessageType.ALERT, getResources().getString(R.string.your_balance_is_low));
            } else if (msg.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, MessageType.ALERT, getResources().getString(R.string.please_enter_valid_amount));
            } else if (msg.equals(RequestTypes.TRY_LATER.toString())) {
                AppUtils.showToast(this, MessageType.ALERT, getResources().getString(R.string.try_after_sometime));
            } else if (msg.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ALERT, getResources().getString(R.string.circle_not_active));
            } else if (msg.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ALERT, getResources().getString(R.string.operator_not_active));
            } else if (msg.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, MessageType.ALERT, this.getResources().getString(R.string.system_error_please_contact_admin));
            } else if (msg.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, MessageType.ALERT, this.getResources().getString(R.string.system_down));
            } else if (msg.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, MessageType.ALERT, this.getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            // Setting the amount fires the amount watcher, which fills planText from whatever plan
            // caches are loaded.
            String amount = data.getStringExtra("Amount");
            amountInput.setText(amount);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operator_id = data.getStringExtra("OperatorID");
            String name = data.getStringExtra("OperatorName");

            // Setting operatorInput fires its watcher, which clears the plan caches, so plans must
            // be reloaded for the new operator.
            operatorIdText.setText(operator_id);
            operatorInput.setText(name);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String circle_id = data.getStringExtra("CircleID");
            String name = data.getStringExtra("CircleName");

            // The circle name change clears the plan caches through the same watcher path as an
            // operator change.
            circleIdText.setText(circle_id);
            circleInput.setText(name);
        } else if (requestCode == 2002 && resultCode == RESULT_OK && data != null) {
            String msg = data.getStringExtra("Response");
            // The "Response" text and this activity are handed to the shared result popup.
            AppUtils.showRechargeResultPopup(msg, this, this);
        }
    }

    /**
     * 6571 is the code used by the contact button; when permission is granted the phone picker
     * opens under 1001, exactly as if permission had already been held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6571) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1001);
            } else {
                AppUtils.showToast(this, MessageType.ALERT, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperatorImage = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recharges = recentRecharges.get(i);
            String recharge_id = recharges.get("recharge_id");
            String operator_id = recharges.get("operator_id");
            String operatorImage = recharges.get("operator_image");
            // The operator logo for each row is loaded from its "operator_image" URL, not from the
            // cached operator bitmaps.
            AppUtils.loadBannerImage(this, ivOperatorImage, operatorImage);

            tvNumber.setText(recharges.get("number"));
            tvRechargeAmount.setText(recharges.get("amount"));
            tvRechargeDate.setText(recharges.get("date"));

            // Each known transaction status gets its own colour and label; any other value keeps
            // the layout's default text and colour.
            String status = recharges.get("status");
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Tapping a row passes its status and recharge_id to MobileHistoryListener.
            view.setOnClickListener(new MobileHistoryListener(this, status, recharge_id));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Clears the plan text and both caches. It is static and takes the activity so that the text
     * watchers can call it; they do so on every operator, circle or number change.
     */
    public static void resetPlanDisplay(MobileActivity activity) {
        activity.planText.setText("");
        activity.rechargeItems = new ArrayList<>();
        activity.plans = new ArrayList<>();
    }

    /**
     * Stores the circle list for the circle picker and then applies intent extras, which is the
     * point where circle-dependent startup continues.
     */
    @Override
    public void onCircles(ArrayList<Circle> circles) {
        this.circles = circles;
        applyIntentExtras();
    }

    /**
     * Whatever string is delivered here is shown as the wallet balance; walletBalanceText is bound
     * in onResume.
     */
    @Override
    public void onValue(String s) {
        walletBalanceText.setText(s);
    }

    /**
     * Downloads one operator's logo off the main thread, then rebuilds that operator with the
     * bitmap on the main thread and puts the copy back in the list.
     */
    public class BitmapLoadTask extends AsyncTask {

        public Operator operator;

        /**
         * The operator is kept in a field so that onPostExecute can copy its id, name and image
         * name; an empty image name skips the network and yields a null bitmap.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[0];
            if (!operator.getImage_name().equals("")) {
                StringBuilder imageURLBuilder = new StringBuilder().append(ApiUrls.IMAGE_BASE_URL);
                String imageURL = OperatorUtils.buildImageUrl(operator, imageURLBuilder);
                try {
                    // The URL is built from the base image URL and the operator; any network or
                    // decode failure is printed and null is returned, so the operator keeps a null
                    // bitmap.
                    return BitmapFactory.decodeStream((new URL(imageURL)).openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;

            super.onPostExecute(result);

            // A new Operator carrying the bitmap replaces the old entry at the index found by
            // operator id, and the list is chosen by serviceType when the load finishes.
            Operator o_img = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), result);
            ArrayList<Operator> operatorList = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
            operatorList.set(AppUtils.indexOfOperator(operatorList, operator.getOperator_id()), o_img);
        }
    }

    /**
     * Builds the payment-options dialog from the reply: each option is shown only when its flag is
     * "1", and tapping an option closes the dialog and opens that option's screen. A missing
     * required key makes getString throw, so no dialog appears.
     */
    public final void showPaymentOptions(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            JSONObject jsonObject = new JSONObject(response);
            Boolean pgUpi = jsonObject.getString("").equals("1");
            Boolean upi_apps = jsonObject.getString("").equals("1");
            String upi_msg = jsonObject.getString("");
            // Key names in the response are used as they stand.
            String upi_apps_msg = jsonObject.getString("upi_app_msg");

            Boolean pg_status = jsonObject.getString("pgw_status").equals("1");
            Boolean pg_netbanking = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean pg_upi = jsonObject.getString("").equals("1");
            // The debit-card flag is read from pgw_debit_card when the reply contains it.
            Boolean pg_debit_card = jsonObject.getString(!jsonObject.has("pgw_debit_card") ? "" : "pgw_debit_card").equals("1");
            Boolean pg_credit_card = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean pg_wallet = jsonObject.getString("pgw_wallet").equals("1");

            String pg_upi_msg = jsonObject.getString("");
            // The card, net banking and wallet messages each fall back to an alternate key name
            // when the pg_ key is absent; the debit-card message instead falls back to the
            // pg_upi_msg value.
            String pg_cc_msg = jsonObject.getString(!jsonObject.has("pg_cc_message") ? "cc_msg" : "pg_cc_message");
            String pg_dc_msg = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : pg_upi_msg;
            String pg_nb_msg = jsonObject.getString(!jsonObject.has("pg_nb_message") ? "nb_msg" : "pg_nb_message");
            String pg_up_msg = jsonObject.getString(!jsonObject.has("") ? "" : "");
            String pg_wallet_msg = jsonObject.getString(!jsonObject.has("pg_wallet_message") ? "wallet_msg" : "pg_wallet_message");

            // The VPA option is optional: without its keys, the flag is false and the message is
            // empty, so the option stays hidden.
            Boolean cashfree_vpa = jsonObject.has("cashfree_vpa") ? jsonObject.getString("cashfree_vpa").equals("1") : false;
            String cashfree_vpa_msg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
            String cashfree_merchant_vpa = jsonObject.has("") ? jsonObject.getString("") : "";

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.add_money_dialog_1, null);
            FrameLayout upiLayout = dialogView.findViewById(R.id.upi_layout);
            FrameLayout bankLayout = dialogView.findViewById(R.id.bank_layout);

            FrameLayout otherAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
            FrameLayout iciciLayout = dialogView.findViewById(R.id.icici_layout);
            FrameLayout collectRequestPayLayout = dialogView.findViewById(R.id.collect_pay_request_layout);

            FrameLayout pgUpiLayout = dialogView.findViewById(R.id.pg_upi_layout);
            FrameLayout pgCcLayout = dialogView.findViewById(R.id.pg_cc_layout);
            FrameLayout pgDcLayout = dialogView.findViewById(R.id.pg_dc_layout);
            FrameLayout pgNbLayout = dialogView.findViewById(R.id.pg_nb_layout);
            FrameLayout pgWalletLayout = dialogView.findViewById(R.id.pg_wallet_layout);
            FrameLayout vpaLayout = dialogView.findViewById(R.id.vpa_layout);

            TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);

            TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);

            TextView tvPGUPIMsg = dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = dialogView.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = dialogView.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = dialogView.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);

            tvUPIMsg.setText(upi_msg);
            tvUPIAppMsg.setText(upi_apps_msg);
            tvICICIMsg.setText("");

            tvPGUPIMsg.setText(pg_up_msg);
            tvPGCCMsg.setText(pg_cc_msg);
            tvPGDCMsg.setText(pg_dc_msg);
            tvPGNBMsg.setText(pg_nb_msg);
            tvPGWalletMsg.setText(pg_wallet_msg);
            tvVPAMsg.setText(cashfree_vpa_msg);

            if (pgUpi) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (upi_apps) {
                otherAppsLayout.setVisibility(View.VISIBLE);
            } else {
                otherAppsLayout.setVisibility(View.GONE);
            }

            // These two options are always hidden, whatever the reply says; the bank option's
            // visibility is never changed and stays as the layout defines it.
            iciciLayout.setVisibility(View.GONE);
            collectRequestPayLayout.setVisibility(View.GONE);

            // Gateway options need both the master flag and their own flag; for example pgw_status
            // "0" with pgw_wallet "1" still hides the wallet option.
            if (pg_status) {
                if (pg_upi) {
                    pgUpiLayout.setVisibility(View.VISIBLE);
                } else {
                    pgUpiLayout.setVisibility(View.GONE);
                }
                if (pg_credit_card && pg_credit_card) {
                    pgCcLayout.setVisibility(View.VISIBLE);
                } else {
                    pgCcLayout.setVisibility(View.GONE);
                }
                if (pg_debit_card) {
                    pgDcLayout.setVisibility(View.VISIBLE);
                } else {
                    pgDcLayout.setVisibility(View.GONE);
                }
                if (pg_netbanking) {
                    pgNbLayout.setVisibility(View.VISIBLE);
                } else {
                    pgNbLayout.setVisibility(View.GONE);
                }
                if (pg_wallet) {
                    pgWalletLayout.setVisibility(View.VISIBLE);
                } else {
                    pgWalletLayout.setVisibility(View.GONE);
                }
            } else {
                pgUpiLayout.setVisibility(View.GONE);
                pgCcLayout.setVisibility(View.GONE);
                pgDcLayout.setVisibility(View.GONE);
                pgNbLayout.setVisibility(View.GONE);
                pgWalletLayout.setVisibility(View.GONE);
            }

            if (cashfree_vpa) {
                vpaLayout.setVisibility(View.VISIBLE);
            } else {
                vpaLayout.setVisibility(View.GONE);
            }
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            // The transparent window background lets only the inflated layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option dismisses the dialog first, so that returning from the started
                    // screen does not show a stale options dialog.
                    dialog.dismiss();
                    Intent upi = new Intent(MobileActivity.this, AddMoney.class);
                    startActivity(upi);
                }
            });
            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent bank = new Intent(MobileActivity.this, FundRequest.class);
                    startActivity(bank);
                }
            });
            otherAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent otherApps = new Intent(MobileActivity.this, SelectUPIApp.class);
                    startActivity(otherApps);
                }
            });
            iciciLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent icici = new Intent(MobileActivity.this, AddMoneyICICI.class);
                    startActivity(icici);
                }
            });
            collectRequestPayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent QRRequest = new Intent(MobileActivity.this, CollectPayRequest.class);
                    startActivity(QRRequest);
                }
            });
            pgUpiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent addmoneycashfree = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    // All five gateway options open the same screen and differ only in which
                    // boolean extra is set: upi, credit_card, debit_card, netbanking or wallet.
                    addmoneycashfree.putExtra("upi", true);
                    startActivity(addmoneycashfree);
                }
            });
            pgCcLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent addmoneycashfree = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    addmoneycashfree.putExtra("credit_card", true);
                    startActivity(addmoneycashfree);
                }
            });
            pgDcLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent addmoneycashfree = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    addmoneycashfree.putExtra("debit_card", true);
                    startActivity(addmoneycashfree);
                }
            });
            pgNbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent addmoneycashfree = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    addmoneycashfree.putExtra("netbanking", true);
                    startActivity(addmoneycashfree);
                }
            });
            pgWalletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent addmoneycashfree = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    addmoneycashfree.putExtra("wallet", true);
                    startActivity(addmoneycashfree);
                }
            });
            vpaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent addMoneyCashfreeVPA = new Intent(MobileActivity.this, AddMoneyCashfreeVPA.class);
                    // The merchant VPA read from the reply, or an empty string, is passed to the
                    // VPA screen.
                    addMoneyCashfreeVPA.putExtra("vpa", cashfree_merchant_vpa);
                    startActivity(addMoneyCashfreeVPA);
                }
            });
            // One call applies the shared click effect to every option layout, including those
            // that are hidden.
            ViewUtils.applyClickEffect(upiLayout, bankLayout, otherAppsLayout, iciciLayout, collectRequestPayLayout, pgUpiLayout,
                    pgCcLayout, pgDcLayout, pgNbLayout, pgWalletLayout, vpaLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are bound before serviceType is read, because the service-type branch changes their
     * visibility; the operator request must come after serviceType is set, because it chooses its
     * URL from that value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        amountInput = findViewById(R.id.txtAmount);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        contactButton = findViewById(R.id.imgBtnContact);
        plansButton = findViewById(R.id.btnPlans);
        planText = findViewById(R.id.tvPlan);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorIdText = findViewById(R.id.tvOperatorID);
        circleIdText = findViewById(R.id.tvCircleID);
        circleInput = findViewById(R.id.txtCircle);
        cashbackButton = findViewById(R.id.btnCashback);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        postpaidBillButton = findViewById(R.id.btnViewPostpaidBill);

        Intent in = getIntent();
        if (in.hasExtra("ServiceType")) {
            serviceType = in.getExtras().getString("ServiceType");
            // Prepaid hides the bill button; postpaid hides all plan controls and shows the bill
            // button instead; any other service type leaves the layout's defaults.
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                postpaidBillButton.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planText.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                postpaidBillButton.setVisibility(View.VISIBLE);
                viewPlanButton.setVisibility(View.GONE);
            }
        }

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rationale branches request the same permission under 6571; when permission
                // is already held, the phone-number picker opens directly under 1001.
                if (ContextCompat.checkSelfPermission(MobileActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (MobileActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(MobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    } else {
                        ActivityCompat.requestPermissions(MobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 1001);
                }
            }
        });

        plansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plans button runs the operator lookup with the loader shown; for postpaid
                // that lookup does nothing.
                lookupOperator(true);
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only prepaid looks up a plan for the typed amount, and planText is cleared
                // first, so an amount with no match leaves it empty.
                if (serviceType.equals("Prepaid-Mobile")) {
                    planText.setText("");

                    String amount = FormInputHelper.getTrimmedText(amountInput);
                    // Parsed plans take precedence; rechargeItems are searched only when no plans
                    // are cached.
                    if (plans.size() > 0) {
                        for (int i = 0; i < plans.size(); i++) {
                            MobilePlan plan = plans.get(i);
                            if (!plan.getJio()) {
                                for (int j = 0; j < plan.getDetailsList().size(); j++) {
                                    MobilePlanDetails pDetail = (MobilePlanDetails) plan.getDetailsList().get(j);
                                    // Amounts are compared as exact strings, so "199" matches
                                    // "199" but not "199.0"; break leaves only the innermost loop,
                                    // so a later category holding the same amount overwrites
                                    // planText and the last match wins.
                                    if (amount.equals(pDetail.getRechargeAmount())) {
                                        String desc = pDetail.getDescription();
                                        String validity = pDetail.getValidity();

                                        planText.setText(desc + "\nValidity: " + validity);
                                        break;
                                    }
                                }
                            } else {
                                for (int j = 0; j < plan.getHeadingList().size(); j++) {
                                    MobilePlanHeading pHeading = (MobilePlanHeading) plan.getHeadingList().get(j);
                                    for (int k = 0; k < pHeading.getDetailsList().size(); k++) {
                                        MobilePlanDetails pDetail = (MobilePlanDetails) pHeading.getDetailsList().get(k);
                                        // In nested plans, break also ends only the innermost
                                        // loop, so later headings and categories are still
                                        // searched and can replace the text.
                                        if (amount.equals(pDetail.getRechargeAmount())) {
                                            String desc = pDetail.getDescription();
                                            String validity = pDetail.getValidity();

                                            planText.setText(desc + "\nValidity: " + validity);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < rechargeItems.size(); i++) {
                            // In the fallback list the first match wins and the loop stops; each
                            // non-matching entry before it sets the text back to empty.
                            if (amount.equals(rechargeItems.get(i).getRechargeAmount())) {
                                planText.setText(rechargeItems.get(i).getDescription());
                                break;
                            } else {
                                planText.setText("");
                            }
                        }
                    }
                }
            }
        });

        Boolean showLoader = true;
        HashMap<String, String> postData = new HashMap<>();
        String apiURL = serviceType.equals("Prepaid-Mobile") ? ApiUrls.PREPAID_OPERATORS : ApiUrls.POSTPAID_OPERATORS;
        // currentRequest is set before execute so that the operator-list reply reaches the
        // REQ_OPERATORS branch.
        currentRequest = REQ_OPERATORS;
        new ApiRequest(this, this, apiURL, postData, this, showLoader).execute();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the operator list as it stands, including any logos loaded
                // so far, and its choice returns under 9876.
                Intent i = new Intent(MobileActivity.this, SelectOperator.class);
                i.putExtra("ServiceType", serviceType);
                if (serviceType.equals("Prepaid-Mobile")) {
                    i.putExtra("OperatorList", prepaidOperators);
                } else if (serviceType.equals("Postpaid-Mobile")) {
                    i.putExtra("OperatorList", postpaidOperators);
                }
                startActivityForResult(i, 9876);
            }
        });

        circleInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The circle picker receives the list from onCircles, which is empty until that
                // callback runs, and its choice returns under 1654.
                Intent i = new Intent(MobileActivity.this, SelectCircle.class);
                i.putExtra("CircleList", circles);
                startActivityForResult(i, 1654);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, contactButton, plansButton, operatorInput, circleInput, cashbackButton, viewPlanButton);

        // Posts the service type id, "1" for prepaid and "2" otherwise, encrypted with AES, to
        // ServiceTypeTask.
        fetchServiceTypes();

        operatorInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the operator name, including programmatic ones from lookups,
                // pickers or intent extras, drops the cached plans.
                resetPlanDisplay(MobileActivity.this);
            }
        });

        circleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Circle changes clear the plans for the same reason as operator changes, since
                // plans depend on both.
                resetPlanDisplay(MobileActivity.this);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: number present, number exactly 10
     * characters and valid, operator id, circle id when circleShow is set, then amount. An amount
     * that cannot be parsed stays 0.0 and fails, for example "abc" or "-5", while "0.5" passes.
     */
    public final Boolean validateRechargeInput() {
        String mobileNumber = FormInputHelper.getTrimmedText(mobileNumberInput);
        String amount = FormInputHelper.getTrimmedText(amountInput);
        Double d_amount = 0.0;

        try {
            d_amount = Double.parseDouble(amount);
        } catch (Exception ignored) {

        }
        if (mobileNumber.equals("")) {
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
            return false;
        } else if (mobileNumber.length() != 10 || !AppUtils.isValidMobileNumber(mobileNumber)) {
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
            return false;
        } else if (ValidationUtils.textEquals(operatorIdText, "") || ValidationUtils.textEquals(operatorIdText, "")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (circleShow && (ValidationUtils.textEquals(circleIdText, "") || ValidationUtils.textEquals(circleIdText, ""))) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_circle));
            return false;
        } else if (d_amount.compareTo(0.0) > 0) {
            return true;
        } else {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            return false;
        }
    }

    /**
     * Works only for prepaid; for other service types it does nothing. A valid number and operator
     * id send the number and the AES-encrypted operator id, and the REQ_RECORDS reply opens
     * PlansActivity.
     */
    public final void lookupOperator(Boolean showLoader) {
        if (serviceType.equals("Prepaid-Mobile")) {
            if (ValidationUtils.inputEquals(mobileNumberInput, "")) {
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileNumberInput.requestFocus();
            } else if (ValidationUtils.inputLength(mobileNumberInput) != 10 || !FormInputHelper.hasText(mobileNumberInput)) {
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileNumberInput.requestFocus();
            } else if (ValidationUtils.textEquals(operatorIdText, "") || ValidationUtils.textEquals(operatorIdText, "")) {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            } else {
                HashMap<String, String> postData = new HashMap<>();
                ValidationUtils.putInput(mobileNumberInput, postData, "number");
                postData.put("operator", AppUtils.encryptAes(operatorIdText.getText().toString()));
                String apiURL = ApiUrls.OPERATOR_LOOKUP;
                // This lookup uses REQ_RECORDS, so the reply is parsed into rechargeItems and the
                // plans screen opens.
                currentRequest = REQ_RECORDS;
                new ApiRequest(this, this, apiURL, postData, this, showLoader).execute();
            }
        }
    }

    public void fetchServiceTypes() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("service_type", AppUtils.encryptAes(String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2)));
        new ServiceTypeTask(this, this, this, postData, 5).execute();
    }

    /**
     * The form is prefilled only when all six extras are present; a partial set is ignored and the
     * automatic lookup path is taken instead, when allowed.
     */
    public final void applyIntentExtras() {
        Intent in = getIntent();
        if (in.hasExtra("Number") && in.hasExtra("Operator") && in.hasExtra("Circle") && in.hasExtra("Amount") && in.hasExtra("OperatorID") && in.hasExtra("CircleID")) {
            String number = in.getStringExtra("Number");
            mobileNumberInput.setText(number);

            String operator = in.getStringExtra("Operator");
            operatorInput.setText(operator);

            // The circle and amount are set after the operator, so the operator and circle
            // watchers have already cleared the caches by the time the amount watcher runs, and it
            // finds no plan.
            String circleID = in.getStringExtra("CircleID");
            circleIdText.setText(circleID);

            String circle = in.getStringExtra("Circle");
            circleInput.setText(circle);

            String amount = in.getStringExtra("Amount");
            amountInput.setText(amount);

            String operatorID = in.getStringExtra("OperatorID");
            operatorIdText.setText(operatorID);
        } else if (operatorCheck) {
            if (serviceType.equals("Prepaid-Mobile")) {
                // The number watcher is attached only in this branch and only for prepaid, so
                // prefilled numbers never start a lookup. Every call that reaches here adds
                // another watcher.
                mobileNumberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String mobileNumber = FormInputHelper.getTrimmedText(mobileNumberInput);
                        // Any non-empty valid text sends an operator-details request on each edit;
                        // invalid text shows an error, and empty text sends nothing.
                        if (mobileNumber.length() > 0) {
                            if (!AppUtils.isValidMobileNumber(mobileNumber)) {
                                mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileNumberInput.requestFocus();
                            } else {
                                HashMap<String, String> postData = new HashMap<>();
                                ValidationUtils.putInput(mobileNumberInput, postData, "number");
                                postData.put("service_type", AppUtils.encryptAes(String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2)));
                                String apiURL = ApiUrls.OPERATOR_DETAILS;
                                // REQ_CIRCLES sends the reply to the branch that fills the
                                // operator, circle and their ids, or resets them.
                                currentRequest = REQ_CIRCLES;
                                new ApiRequest(MobileActivity.this, MobileActivity.this, apiURL, postData, MobileActivity.this, true).execute();
                            }
                        }

                        // The caches are cleared after every edit, including edits that start a
                        // lookup.
                        resetPlanDisplay(MobileActivity.this);
                    }
                });
            }
        }
    }

    /**
     * The balance view is bound on every resume, before the request whose string result onValue
     * writes into it, and the balance is requested again each time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new RequestHandler(this, this, this, false, 4).sendRequest();
    }

    /**
     * Sends the same extras as the bill path but without the bill fields, using request code 2001,
     * so both paths share the confirm-result handling.
     */
    public void onProceedRechargeClick(View view) {
        if (validateRechargeInput()) {
            Intent i = new Intent(this, MobileRechargeConfirm.class);
            FormInputHelper.putTextExtra(mobileNumberInput, i, "MobileNumber");
            FormInputHelper.putTextExtra(operatorInput, i, "Operator");
            FormInputHelper.putTextExtra(circleInput, i, "Circle");
            i.putExtra("Amount", amountInput.getText().toString());
            i.putExtra("ServiceType", serviceType);
            FormInputHelper.putTextExtra(operatorIdText, i, "OperatorID");
            FormInputHelper.putTextExtra(circleIdText, i, "CircleID");
            i.putExtra("ServiceTypeID", serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2));
            // The logo sent to the confirm screen is the cached bitmap for the selected operator
            // id, converted to PNG bytes.
            i.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, operatorIdText.getText().toString())));
            FormInputHelper.putTextExtra(planText, i, "Plan");
            startActivityForResult(i, 2001);
        }
    }

    /**
     * The action bar's up button behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    //Cashback [Start]
    public void onCashbackClick(View view) {
        // Requires the full recharge input, amount included, and then posts the service type,
        // number, operator id and the AES-encrypted raw amount text; the reply reaches the
        // REQ_CASHBACK branch.
        if (validateRechargeInput()) {
            String serviceTypeStr = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);

            currentRequest = REQ_CASHBACK;

            HashMap<String, String> postData = new HashMap<>();
            postData.put("service_type", AppUtils.encryptAes(serviceTypeStr));
            ValidationUtils.putInput(mobileNumberInput, postData, "number");
            ValidationUtils.putText(operatorIdText, postData, "operator_id");
            postData.put("amount", AppUtils.encryptAes(amountInput.getText().toString()));
            new ApiRequest(this, this, ApiUrls.CASHBACK_CHECK, postData, this, true).execute();
        }
    }
    //Cashback [End]

    //Plan Sheet [Start]
    public void onPlanSheetClick(View view) {
        // An operator id is the only requirement; the plan image screen receives the trimmed id
        // and returns no result.
        if (!ValidationUtils.textEquals(operatorIdText, "") && !ValidationUtils.textEquals(operatorIdText, "")) {
            Intent i = new Intent(this, DTHPlanImage.class);
            i.putExtra("OperatorID", operatorIdText.getText().toString().trim());
            startActivity(i);
        } else {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        }
    }
    //Plan Sheet [End]

    //Add Money [Start]
    public void onAddMoneyClick(View view) {

    }
    //Add Money [End]

    //view mobile plans
    //[Start]
    public void onViewPlanClick(View view) {
        // Works only for prepaid and always requires a circle id, even when circleShow is false;
        // the REQ_PLAN_RECORDS reply fills plans and opens MobilePlansActivity.
        if (serviceType.equals("Prepaid-Mobile")) {
            if (ValidationUtils.inputEquals(mobileNumberInput, "")) {
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileNumberInput.requestFocus();
            } else if (ValidationUtils.inputLength(mobileNumberInput) != 10 || !FormInputHelper.hasText(mobileNumberInput)) {
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileNumberInput.requestFocus();
            } else if (ValidationUtils.textEquals(operatorIdText, "") || ValidationUtils.textEquals(operatorIdText, "")) {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            } else if (ValidationUtils.textEquals(circleIdText, "") || ValidationUtils.textEquals(circleIdText, "")) {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_circle));
            } else {
                HashMap<String, String> postData = new HashMap<>();
                ValidationUtils.putText(operatorIdText, postData, "operator");
                ValidationUtils.putText(circleIdText, postData, "circle");
                ValidationUtils.putInput(mobileNumberInput, postData, "number");
                currentRequest = REQ_PLAN_RECORDS;
                new ApiRequest(this, this, ApiUrls.PLAN_LIST, postData, this, true).execute();
            }
        }
    }
    //[End]

    //Bill View [Start]
    public void onViewBillClick(View view) {
        // Uses the full recharge validation, so an amount must be entered even to fetch a bill;
        // the REQ_BILL reply opens the confirm screen with the bill details.
        if (validateRechargeInput()) {
            HashMap<String, String> postData = new HashMap<>();
            ValidationUtils.putInput(mobileNumberInput, postData, "mobile_number");
            ValidationUtils.putText(operatorIdText, postData, "operator_id");
            currentRequest = REQ_BILL;
            new ApiRequest(this, this, ApiUrls.FETCH_BILL, postData, this, true).execute();
        }
    }
    //Bill View [End]
}
