/*
 * Runs an electricity bill-payment screen. The user picks a provider, fills in the consumer number
 * and any provider-specific fields, and gives a 10-character mobile number; the screen then
 * fetches the bill and hands it to a bill screen for payment. Network calls go through ApiRequest,
 * which reports back to onResponse. A single state field records which request was sent last, and
 * onResponse dispatches on it to parse provider lists, parameter definitions, billing units or the
 * fetched bill. Provider selection, bill payment and recharge results come back through
 * onActivityResult under request codes 9876, 4001 and 4002. The operators list is shared by the
 * form, the provider picker intent and the background icon downloads.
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennotro.FormInputHelper;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.edigital_pe.R;

import app.util.ValidationUtils;
import app.util.OperatorUtils;
import app.dialog.ConfirmDialog;
import app.tasks.ServiceTypeTask;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

import app.dth.listeners.ElectricityAllEDismissListener;
import app.dth.listeners.ElectricityAllEHistoryListener;
import app.dth.listeners.ElectricityAllEItemListener;
import app.dth.listeners.ElectricityAllEOptionListener;

import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.TransactionStatus;
import app.network.ViewUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so the ApiRequest calls and the task started in
 * loadProviders can report back into this activity.
 */
public class ElectricityAllERecharge extends AppCompatActivity implements ApiResponseListener, ResponseListener2 {

    /**
     * Holds the kind of request sent last, and is 0 until onCreate starts the provider request.
     * Each request site sets it before execute so the next onResponse parses the right format. It
     * is boxed, so it is compared by value with compareTo rather than by identity with ==.
     */
    public Integer state = 0;
    /**
     * Tags for the four request kinds; onResponse matches state against these values, with one
     * branch per tag.
     */
    public final Integer stateProviders = 1;
    public final Integer stateParameters = 2;
    public final Integer stateBillingUnits = 3;
    public final Integer stateBill = 4;
    public LinearLayout billingUnitLayout, recentRechargeLayout, otherParametersLayout;
    public TextView operatorIdView, consumerNumberLabel, billingUnitLabel;
    public EditText providerEdit, consumerNumberEdit, mobileEdit;
    public AutoCompleteTextView billingUnitInput;
    public Button proceedButton;
    /**
     * Filled by the provider response. Entries start without a bitmap and are replaced one by one
     * as ProviderImageTask downloads each icon. The list is also passed to the provider picker and
     * used to look up the icon shown on the bill and in the success dialog.
     */
    public ArrayList<ElectricityProvider> operators = new ArrayList<>();

    /**
     * Called after the parameter definitions arrive. It resets the billing-unit box to an editable
     * field with an empty adapter and requests the billing-unit list only when that row is shown
     * but its label is blank. It then clears the consumer number and sets its label and hint from
     * a fixed table keyed by operator id.
     */
    public final void updateConsumerLabel() {
        // Clearing the text, restoring focusability, and detaching the click listener and old
        // adapter keep entries from a previously chosen provider from being offered for the new
        // one.
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        billingUnitInput.setAdapter(adapter);
        if (billingUnitLayout.getVisibility() == View.VISIBLE) {
            if (ValidationUtils.isTextEqual(billingUnitLabel, "")) {
                billingUnitLayout.setVisibility(View.VISIBLE);
                // state is switched before execute so the reply is parsed as a billing-unit list.
                state = stateBillingUnits;
                ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.BILLING_UNITS, new HashMap<>(), this, true);
                apiRequest.execute();
            }
            // The hint copies the label, so the empty input shows the field's name.
            billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());
        }
        consumerNumberEdit.setText("");
        String operatorId = FormInputHelper.getTrimmedText(operatorIdView);
        // Each branch below only changes the label text; the input type and filters stay as they
        // were. For example, an operator id equal to ElectricityProvider.BSES_YAMUNA gets the
        // ca_number label and a hint copied from it.
        if (operatorId.equals(ElectricityProvider.AJMER_VIDYUT) || operatorId.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) || operatorId.equals(ElectricityProvider.BIKANER_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAIPUR_VIDYUT) || operatorId.equals(ElectricityProvider.JODHPUR_VIDYUT) || operatorId.equals(ElectricityProvider.KOTA_ELECTRICITY) || operatorId.equals(ElectricityProvider.TP_AJMER)) {
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operatorId.equals(ElectricityProvider.ASSAM_POWER_NON) || operatorId.equals(ElectricityProvider.MEGHALAYA_POWER) || operatorId.equals(ElectricityProvider.ASSAM_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (operatorId.equals(ElectricityProvider.BRIHAN_MUMBAI) || operatorId.equals(ElectricityProvider.GULBARGA_ELECTRICITY) || operatorId.equals(ElectricityProvider.HUBLI_ELECTRICITY) || operatorId.equals(ElectricityProvider.NOIDA_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.BSES_RAJDHANI) || operatorId.equals(ElectricityProvider.BSES_YAMUNA)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) || operatorId.equals(ElectricityProvider.CESC)) {
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operatorId.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_GUJARAT) || operatorId.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) || operatorId.equals(ElectricityProvider.PASCHIM_GUJARAT) || operatorId.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_HARYANA) || operatorId.equals(ElectricityProvider.PUNJAB_STATE_POWER) || operatorId.equals(ElectricityProvider.DAMAN_DIU)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.DNH_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.INDIA_POWER_ASANSOL) || operatorId.equals(ElectricityProvider.JHARKHAND_BIJLI)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.MSEDCL) || operatorId.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) || operatorId.equals(ElectricityProvider.ODISHA_DISCOMS) || operatorId.equals(ElectricityProvider.SNDL_NAGPUR) || operatorId.equals(ElectricityProvider.TN_ELECTRICITY) || operatorId.equals(ElectricityProvider.UP_POWER_RURAL) || operatorId.equals(ElectricityProvider.UP_POWER_URBAN)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.NORTH_BIHAR)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.RELIANCE_ENERGY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTH_BIHAR) || operatorId.equals(ElectricityProvider.TATA_POWER_MUMBAI) || operatorId.equals(ElectricityProvider.TATA_POWER_DDL)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTHERN_POWER_AP) || operatorId.equals(ElectricityProvider.TORRENT_POWER)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.UTTAR_HARYANA)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.UTTARAKHAND_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.WB_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            // Only operators missing from the table get a plain-text keyboard and no input
            // filters. Once this runs, those settings stay for any provider picked later, since
            // the other branches never reset them.
            consumerNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberEdit.setFilters(new InputFilter[]{});
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // The hint is read back from the label after the table has set it, so it always matches
        // the final label text.
        consumerNumberEdit.setHint(consumerNumberLabel.getText().toString().trim());
    }

    /**
     * Starts a fresh parameter lookup for the operator in operatorIdView. It hides the
     * billing-unit row, removes the previous operator's extra parameter rows so they do not pile
     * up, resets the billing-unit input and requests the parameter list. The reply reaches
     * onResponse under stateParameters, which rebuilds the rows and then calls
     * updateConsumerLabel.
     */
    public final void loadOperatorParameters() {
        billingUnitLayout.setVisibility(View.GONE);
        otherParametersLayout.removeAllViews();
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        billingUnitInput.setAdapter(adapter);
        HashMap<String, String> data = new HashMap<>();
        // The trimmed operator id goes into the request under the key operator_id and is the only
        // value sent.
        ValidationUtils.putTrimmedText(operatorIdView, data, "operator_id");
        state = stateParameters;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.OPERATOR_PARAMETERS, data, this, true);
        apiRequest.execute();
    }

    /**
     * Runs when an ApiRequest finishes. Error replies are ignored without any message. Otherwise
     * the branch is chosen by state, and each branch parses its own JSON shape. JSON errors are
     * only logged, which leaves the screen as it was.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (state.compareTo(stateProviders) == 0) {
                // A provider reply of the bare string "1" is answered with the
                // package-not-assigned toast, and the operator list is left unchanged.
                if (response.equals("1")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A new list replaces the old one, so a repeated provider reply does not
                        // duplicate entries.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            ElectricityProvider electricityProvider = new ElectricityProvider(operatorId, operatorName, image_name, null, "", new ArrayList<>());
                            // Entries whose id equals ElectricityProvider.MSEDCL are inserted at
                            // the front, and the rest are appended in server order. For example,
                            // providers A, MSEDCL, B give the list MSEDCL, A, B.
                            if (operatorId.equals(ElectricityProvider.MSEDCL)) {
                                operators.add(0, electricityProvider);
                            } else {
                                operators.add(electricityProvider);
                            }
                            // One download task is started per provider, and each later replaces
                            // its own entry when the bitmap arrives. The list can be used before
                            // any icon has loaded.
                            new ProviderImageTask().execute(electricityProvider);
                        }
                        Intent intent = getIntent();
                        // When the screen was opened with a number, a provider name and an
                        // operator id, the form is prefilled and the parameter lookup starts at
                        // once, without the provider picker.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                            consumerNumberEdit.setText(intent.getStringExtra("Number"));
                            providerEdit.setText(intent.getStringExtra("Provider"));
                            loadOperatorParameters();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (state.compareTo(stateParameters) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Only status "1" carries param_details. Any other status shows the server
                    // message as a warning and leaves the form unchanged.
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("param_details");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String paramName = object.getString("paramName");
                            // Parameters are mapped by position: index 0 names the consumer-number
                            // field, index 1 shows and names the billing-unit row, and every later
                            // index gets its own inflated row. With three entries the form shows
                            // consumer number, billing unit and one extra row.
                            if (i == 0) {
                                consumerNumberLabel.setText(paramName);
                            } else if (i == 1) {
                                billingUnitLayout.setVisibility(View.VISIBLE);
                                billingUnitLabel.setText(paramName);
                            } else {
                                // Each extra row holds a tvTitle and a txtValue input.
                                // onProceedClick reads both by these ids, in the order the rows
                                // were added.
                                View otherParametersView = LayoutInflater.from(this).inflate(R.layout.parameter_view, null);
                                TextView tvTitle = otherParametersView.findViewById(R.id.tvTitle);
                                tvTitle.setText(paramName);
                                otherParametersLayout.addView(otherParametersView);
                            }
                        }
                        // Runs after the loop so it sees the billing-unit row's final visibility
                        // and label when deciding whether to request the billing-unit list.
                        updateConsumerLabel();
                    } else {
                        AppUtils.showToast(this, MessageType.WARNING, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(stateBillingUnits) == 0) {
                // The list is declared outside the try, so if parsing fails partway the items
                // parsed so far are still set on the input. A failure on the first item leaves an
                // empty adapter.
                ArrayList<OperatorItem> spinnerList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("");
                        String name = jsonObject.getString("name");
                        spinnerList.add(new OperatorItem(code, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replaces the empty adapter that updateConsumerLabel or loadOperatorParameters
                // set earlier.
                ElectricityAllERechargeAdapter adapter = new ElectricityAllERechargeAdapter(this, this, R.layout.billing_unit_row, R.id.txt1, spinnerList);
                billingUnitInput.setAdapter(adapter);
            } else if (state.compareTo(stateBill) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // The inner try catches any failure while reading the bill fields or opening
                    // the next screen, and shows a failed-to-fetch toast. The outer try only logs,
                    // covering a body that is not JSON or has no status.
                    try {
                        // A status equal to the string form of RequestTypes.CANCEL_ORDER is the
                        // branch that reads bill data. Every other status shows its message in a
                        // confirmation dialog.
                        if (status.equals(RequestTypes.CANCEL_ORDER.toString())) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String transactionID = data.getString("TransactionId");
                            String operatorId = data.getString("");
                            String billDate = data.getString("BillDate");
                            String billNumber = data.getString("BillNumber");
                            String billPeriod = data.getString("BillPeriod");
                            String customerName = data.getString("CustomerName");
                            String parameters = data.getString("parameteres");
                            String billAmount = data.getString("BillAmount");
                            // The bill screen gets the trimmed form values plus the bill fields,
                            // and its result returns to onActivityResult under 4001.
                            Intent intent = new Intent(this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra( "Provider", providerEdit.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileEdit.getText().toString().trim());
                            // The icon stored in operators for the current operator id is passed
                            // as PNG bytes.
                            intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getProviderImage(operators, operatorIdView.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumberEdit.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            intent.putExtra("ConsumerName", customerName);
                            intent.putExtra("BillAmount", billAmount);
                            intent.putExtra("DueDate", operatorId);
                            intent.putExtra("Parameters", parameters);
                            // The bill metadata is also packed into one JSON string under the
                            // Object extra, separate from the single extras above.
                            JSONObject object = new JSONObject();
                            object.put("TransactionId", transactionID);
                            object.put("", operatorId);
                            object.put("BillDate", billDate);
                            object.put("BillNumber", billNumber);
                            object.put("BillPeriod", billPeriod);
                            object.put("CustomerName", customerName);
                            intent.putExtra("Object", object.toString());
                            // The bill screen receives the literal text "null" when the
                            // billing-unit row is hidden, and the row's label when it is shown.
                            String billingUnitLabelValue = "null";
                            if (billingUnitLayout.getVisibility() == View.VISIBLE) {
                                billingUnitLabelValue = billingUnitLabel.getText().toString().trim();
                            }
                            intent.putExtra("BillingUnitLabel", billingUnitLabelValue);
                            startActivityForResult(intent, 4001);
                        } else {
                            String message = jsonObject.getString("message");
                            String title = getResources().getString(R.string.electricity_bill);
                            String positiveButtonLabel = getResources().getString(R.string.ok);
                            ElectricityAllEOptionListener onPositiveButtonClickListener = new ElectricityAllEOptionListener(this);
                            DialogButton positiveButton = new DialogButton(positiveButtonLabel, R.drawable.ic_baseline_check_30, onPositiveButtonClickListener);
                            String negativeButtonLabel = getResources().getString(R.string.no);
                            ElectricityAllEItemListener onNegativeButtonClickListener = new ElectricityAllEItemListener(this);
                            DialogButton negativeButton = new DialogButton(negativeButtonLabel, R.drawable.ic_baseline_close_24, onNegativeButtonClickListener);
                            // The dialog shows the server message with an OK button and a No
                            // button, each bound to a listener that receives this activity.
                            ConfirmDialog confirmDialog = new ConfirmDialog(this, title, message, false, positiveButton, negativeButton, -111, null);
                            confirmDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.failed_to_fetch_bill));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Routes results from the screens this activity starts: 9876 is the provider picker, 4001 the
     * bill screen and 4002 a recharge result. A result that is not RESULT_OK, or that has no data,
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            // The chosen provider replaces the old one and its parameters are reloaded. Through
            // updateConsumerLabel this also clears the consumer number and the billing unit.
            operatorIdView.setText(operatorId);
            providerEdit.setText(operatorName);
            loadOperatorParameters();
        } else if (requestCode == 4001 && resultCode == RESULT_OK && data != null) {
            String response_code = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            // The code from the bill screen is compared with the string form of each RequestTypes
            // value. TYPE_2_ALIAS is the only code that opens a dialog, each other listed code
            // shows an error toast, and a code matching none of them does nothing.
            if (response_code.equals(RequestTypes.TYPE_1_ALIAS.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (response_code.equals(RequestTypes.TYPE_2_ALIAS.toString())) {
                String message = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                // The success dialog uses a custom layout that shows the provider icon, consumer
                // number, provider name and the rupee amount returned by the bill screen.
                final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                final TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                final ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                final TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                final TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                final TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                final Button btnOk = dialogView.findViewById(R.id.btnOk);
                tvTitle.setText(message);
                ivOperator.setImageBitmap(AppUtils.getProviderImage(operators, operatorIdView.getText().toString()));
                OperatorUtils.copyTrimmedText(consumerNumberEdit, tvNumber);
                // The amount is appended to the builder returned by copyTextToBuilder, so the
                // line's leading text comes from that helper.
                StringBuilder stringBuilder = OperatorUtils.copyTextToBuilder(providerEdit, tvOperatorCircle);
                stringBuilder.append(getResources().getString(R.string.rupee)).append(" ").append(amount);
                tvAmount.setText(stringBuilder.toString());
                alertDialogBuilder.setView(dialogView);
                AlertDialog alertDialog = alertDialogBuilder.create();
                // A transparent window background means only the custom layout's own background is
                // drawn.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                btnOk.setOnClickListener(new ElectricityAllEDismissListener(this, alertDialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (response_code.equals(RequestTypes.TYPE_6.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (response_code.equals(RequestTypes.TYPE_7.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response_code.equals(RequestTypes.TYPE_8.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (response_code.equals(RequestTypes.TYPE_12.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (response_code.equals(RequestTypes.TYPE_13.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (response_code.equals(RequestTypes.TYPE_14.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response_code.equals(RequestTypes.TYPE_15.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (response_code.equals(RequestTypes.TYPE_16.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 4002 && resultCode == RESULT_OK && data != null) {
            String message = data.getStringExtra("Response");
            AppUtils.showRechargeResultPopup(message, this, this);
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure, putting the error on
     * that field and focusing it. The order is provider, consumer number, billing unit when its
     * row is visible, each extra parameter row, then the mobile number. Only when every check
     * passes does it send the fetch-bill request.
     */
    public void onProceedClick(View v) {
        boolean isValid = true, isValidated = true;
        // Without an operator id no other field is checked; only a toast is shown.
        if (ValidationUtils.isTextEqual(operatorIdView, "") || ValidationUtils.isTextEqual(operatorIdView, "")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_provider));
            isValid = false;
        } else {
            String consumerNumber = consumerNumberEdit.getText().toString().trim();
            String operatorId = operatorIdView.getText().toString();
            if (!ValidationUtils.isInputEqual(consumerNumberEdit, "")) {
                isValidated = true;
            } else {
                isValidated = false;
            }
            if (!isValidated) {
                isValid = false;
                // The error text is built from the current consumer-number label, so it names the
                // field as the chosen provider labels it.
                String validationMessage = getResources().getString(R.string.consumer_number_validation, FormInputHelper.getTrimmedText(consumerNumberLabel));
                consumerNumberEdit.setError(validationMessage);
                consumerNumberEdit.requestFocus();
            }
            if (isValidated) {
                // A hidden billing-unit row is skipped entirely, so a blank value there is not an
                // error.
                if (billingUnitLayout.getVisibility() == View.VISIBLE && FormInputHelper.textEquals(billingUnitInput, "")) {
                    isValid = false;
                    String title = getResources().getString(R.string.billing_unit_validation, FormInputHelper.getTrimmedText(billingUnitLabel));
                    billingUnitInput.setError(title);
                    billingUnitInput.requestFocus();
                } else {
                    // The loop breaks at the first blank extra parameter, so at most one row shows
                    // an error at a time.
                    for (int i = 0; i < otherParametersLayout.getChildCount(); i++)
                    {
                        View otherParametersView = otherParametersLayout.getChildAt(i);
                        TextView tvTitle = otherParametersView.findViewById(R.id.tvTitle);
                        EditText txtValue = otherParametersView.findViewById(R.id.txtValue);
                        if (ValidationUtils.isInputEqual(txtValue, "")) {
                            isValidated = false;
                            isValid = false;
                            txtValue.setError(getResources().getString(R.string.billing_unit_validation, FormInputHelper.getTrimmedText(tvTitle)));
                            txtValue.requestFocus();
                            break;
                        }
                    }
                    if (isValidated) {
                        if (ValidationUtils.isInputEqual(mobileEdit, "")) {
                            isValid = false;
                            mobileEdit.setError(getResources().getString(R.string.please_enter_mobile_number));
                            mobileEdit.requestFocus();
                        } else if (ValidationUtils.textLength(mobileEdit) != 10 || !FormInputHelper.hasText(mobileEdit)) {
                            isValid = false;
                            mobileEdit.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileEdit.requestFocus();
                        }
                    }
                }
            } else {
                isValid = false;
            }
        }
        if (isValid) {
            // state is set before the request so onResponse treats the reply as a bill.
            state = stateBill;
            HashMap<String, String> data = new HashMap<>();
            // Values follow the param_details order: consumer number, billing unit, then each
            // extra row from top to bottom. The billing unit is always included, so consumer
            // number 12345, a hidden billing unit and one extra row holding A1 give
            // ["12345","","A1"].
            ArrayList<String> parameterValues = new ArrayList<>();
            parameterValues.add(consumerNumberEdit.getText().toString().trim());
            parameterValues.add(billingUnitInput.getText().toString().trim());
            for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                View otherParametersView = otherParametersLayout.getChildAt(i);
                EditText txtValue = otherParametersView.findViewById(R.id.txtValue);
                parameterValues.add(txtValue.getText().toString().trim());
            }
            JSONArray jsonArray = new JSONArray(parameterValues);
            // The whole array is serialized and passed through AppUtils.encryptAes as one string,
            // and the mobile number is encrypted the same way on its own.
            data.put("parameteres", AppUtils.encryptAes(jsonArray.toString()));
            ValidationUtils.putTrimmedText(operatorIdView, data, "operator_id");
            data.put("customer_mobile", AppUtils.encryptAes(mobileEdit.getText().toString().trim()));
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.FETCH_BILL, data, this, true);
            apiRequest.execute();
        }
    }

    /**
     * Redraws the recent-recharge list from scratch, with each map becoming one tappable row. A
     * divider is inflated before every row except the first, so n entries give n-1 dividers.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> data) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < data.size(); i++) {
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View rechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = rechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = rechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> indev = data.get(i);

            String rechargeId = indev.get("recharge_id");
            String operatorId = indev.get("operator_id");
            String operatorImage = indev.get("operator_image");
            String serviceNumber = indev.get("number");
            String rechargeAmount = indev.get("amount");
            String rechargeDate = indev.get("date");
            String status = indev.get("status");

            AppUtils.loadImageUrl(this, ivOperator, operatorImage);
            tvNumber.setText(serviceNumber);
            tvRechargeAmount.setText(rechargeAmount);
            tvRechargeDate.setText(rechargeDate);

            // Status is matched against the string form of five TransactionStatus values to pick a
            // color and label. Any other status keeps the layout's default text and color.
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

            // Each row's listener gets that row's own status and recharge id, so a tap refers to
            // that specific recharge.
            ElectricityAllEHistoryListener onClickListener = new ElectricityAllEHistoryListener(this, status, rechargeId);
            rechargeView.setOnClickListener(onClickListener);

            ViewUtils.applyClickEffect(rechargeView);
            recentRechargeLayout.addView(rechargeView);
        }
    }

    /**
     * A billing-unit entry pairing a code with a display name; toString returns the code, not the
     * name.
     */
    public class OperatorItem {

        public String operatorId;
        public String operatorName;

        public OperatorItem(String operatorId, String operatorName) {
            this.operatorId = operatorId;
            this.operatorName = operatorName;
        }

        @Override
        public String toString() {
            return operatorId;
        }
    }

    /**
     * Downloads one provider icon off the main thread and swaps a copy of the provider carrying
     * the bitmap into operators. The provider passed to execute is kept in a field so
     * onPostExecute, which runs later on the main thread, knows which entry to replace.
     */
    public class ProviderImageTask extends AsyncTask<ElectricityProvider, Void, Bitmap> {

        public ElectricityProvider electricityProvider;

        @Override
        public Bitmap doInBackground(ElectricityProvider[] electricityProviders) {
            Bitmap bmp = null;
            electricityProvider = electricityProviders[0];
            // An empty image name skips the download, and a failed download is only logged; both
            // cases return a null bitmap.
            if (!electricityProvider.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + electricityProvider.getImage_name();
                try {
                    InputStream in = (new URL(url)).openStream();
                    bmp = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // A new ElectricityProvider is built with every field copied and only the bitmap
            // changed, rather than altering the old object.
            ElectricityProvider updatedProvider = new ElectricityProvider(
                    electricityProvider.getOperator_id(),
                    electricityProvider.getOperator_name(),
                    electricityProvider.getImage_name(),
                    bmp,
                    electricityProvider.getElectricity_parameter(),
                    electricityProvider.getData_list()
            );
            // The entry is found again by operator id rather than by position, because MSEDCL
            // entries are inserted at the front while the list is built, shifting earlier indices.
            // The lookup runs on whatever list operators holds when the download finishes.
            operators.set(AppUtils.indexOfProvider(operators, electricityProvider.getOperator_id()), updatedProvider);
        }
    }

    /**
     * Requests data for service type 6, encrypted, through a ServiceTypeTask that receives this
     * activity as its context and listeners.
     */
    public void loadProviders() {
        HashMap<String, String> data = new HashMap<>();
        data.put("service_type", AppUtils.encryptAes(String.valueOf(6)));

        ServiceTypeTask recentRechargeTask = new ServiceTypeTask(this, this, this, data, 5);
        recentRechargeTask.start();
    }

    /**
     * Binds the form and hides the billing-unit row until a parameter list asks for it. It then
     * starts the provider request, wires the provider picker and starts the task from
     * loadProviders.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_all_erecharge);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorIdView = findViewById(R.id.txtOperatorID);
        providerEdit = findViewById(R.id.txtProvider);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);
        consumerNumberEdit = findViewById(R.id.txtConsumerNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        mobileEdit = findViewById(R.id.txtCustomerMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        otherParametersLayout = findViewById(R.id.otherParametersLayout);

        // Hidden at start, so onProceedClick ignores the billing unit until a parameters reply
        // shows the row.
        billingUnitLayout.setVisibility(View.GONE);

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After every edit, a mobile number that fails FormInputHelper.hasText gets an
                // error and keeps focus, even before Proceed is tapped.
                if (!FormInputHelper.hasText(mobileEdit)) {
                    mobileEdit.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileEdit.requestFocus();
                }
            }
        });

        HashMap<String, String> data = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.ELECTRICITY_OPERATORS, data, this, true);
        // state only has to be set before execute, and here it is set after the request is built.
        state = stateProviders;
        apiRequest.execute();

        // The picker receives the current operators list, and its choice returns to
        // onActivityResult under 9876. If the provider reply has not arrived yet, the list passed
        // is the empty one the field started with.
        providerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElectricityAllERecharge.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, providerEdit);

        loadProviders();
    }

    /**
     * Handles the toolbar's up arrow by running the same path as the back button, then defers to
     * the superclass.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
