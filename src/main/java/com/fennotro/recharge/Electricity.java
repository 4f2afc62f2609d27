/*
 * Runs the electricity bill payment screen. On create it requests the operator list and the
 * service types, and on each resume it asks for the wallet balance. The user then picks an
 * operator, enters consumer details and fetches a bill. Every ApiRequest reports back to the
 * single onResponse callback, so requestMode must be set before each execute; it tells that
 * callback whether the text is an operator list, a bill fetch or a billing unit list. The chosen
 * operator is held as text in operatorIdText and electricityParameterView, and refreshFormFields
 * reads both to relabel and show or hide the billing unit field. A fetched bill goes to
 * ElectricityBill, and the code that screen returns becomes a toast or a confirmation dialog.
 */
package com.fennotro.recharge;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennotro.FormInputHelper;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.edigital_pe.R;
import com.fennotro.wallet.AddMoneyOptions;

import app.util.ValidationUtils;
import app.util.OperatorUtils;
import app.tasks.ServiceTypeTask;
import app.constraints.RequestHandler;
import app.dth.listeners.ElectricityDismissListener;
import app.dth.listeners.ElectricityHistoryListener;
import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import common.ElectricityParameter;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.StringCallback;
import app.network.TransactionStatus;
import app.network.ViewUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Electricity extends AppCompatActivity implements ResponseListener2, ApiResponseListener,StringCallback {

    /**
     * Form inputs bound in onCreate. Tapping providerInput opens the operator picker, and it shows
     * the chosen operator's name.
     */
    public EditText providerInput, consumerNumberInput, customerMobileInput;
    /**
     * Secondary field whose meaning depends on the operator's parameter. refreshFormFields and the
     * billing unit list reply both replace its adapter, and its trimmed text is sent as the
     * validator in the bill fetch.
     */
    public AutoCompleteTextView billingUnitInput;
    /**
     * billingUnitLayout's visibility decides whether onProceedClick requires a billing unit.
     * recentRechargeLayout is emptied and refilled by showRecentRecharges.
     */
    public LinearLayout billingUnitLayout, recentRechargeLayout;
    public Button proceedButton;
    /**
     * Operators parsed from the operator list reply. Each entry is swapped for a copy with its
     * icon once that download ends. The whole list is passed to SelectProvider and searched by
     * operator id to find the operator image.
     */
    public ArrayList<ElectricityProvider> providers = new ArrayList<>();
    /**
     * operatorIdText and electricityParameterView hold the selected operator's id and parameter as
     * text. refreshFormFields, onProceedClick and the bill intents read them back.
     */
    public TextView walletBalanceView, operatorIdText, electricityParameterView, billingUnitLabel, consumerNumberLabel;
    /**
     * The selected operator's data values, already split on commas. They fill the city dropdown
     * when the parameter is CITY.
     */
    public ArrayList<String> dataList=new ArrayList<>();
    /**
     * Decides how onResponse reads the next reply. It starts at 0, which matches none of the three
     * modes, so a reply handled while it is 0 falls through every branch.
     */
    public Integer requestMode = 0;
    /**
     * The three mode values are compared with compareTo in onResponse, so Integer values are
     * matched by value, not by object identity.
     */
    public final Integer operatorListMode = 1;
    public final Integer billFetchMode = 2;
    public final Integer billingUnitListMode = 3;

    /**
     * Resets the billing unit and consumer number fields for the operator currently in
     * operatorIdText and electricityParameterView, so callers must set both first. The billing
     * unit field is cleared, made typeable and given an empty adapter, and then the parameter
     * picks its label. Only BILLING_UNIT starts a network request, and its list arrives later in
     * onResponse. Only CITY turns the field into a tap-to-open dropdown backed by dataList. Any
     * unknown parameter hides the row, which also drops it from onProceedClick's required checks.
     */
    public final void refreshFormFields() {
        billingUnitInput.setText("");
        // Undoes an earlier CITY setup (not focusable, click opens the dropdown), so switching
        // operators starts from a typeable field.
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        // An empty adapter drops suggestions left from an earlier billing unit list.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, R.layout.billing_unit_row,R.id.txt1, new ArrayList());
        billingUnitInput.setAdapter(adapter);
        String parameter=FormInputHelper.getTrimmedText(electricityParameterView);
        if(parameter.equals(ElectricityParameter.SUBDIVISION.toString())){
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.subdivision);
        }else if(parameter.equals(ElectricityParameter.CYCLE_NUMBER.toString())){
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.cycle_number);
        }else if(parameter.equals(ElectricityParameter.BILLING_UNIT.toString())){
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.billing_unit);
            // Set before execute so the reply is parsed as billing unit entries, not as an
            // operator list.
            requestMode = billingUnitListMode;
            HashMap<String, String> params = new HashMap<>();
            // No parameters are sent. The reply carries the whole list, which onResponse turns
            // into BillingUnitOption entries.
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.BILLING_UNIT_URL, params, this, Boolean.TRUE);
            apiRequest.execute();
        }else if(parameter.equals(ElectricityParameter.ACCOUNT_NUMBER.toString())){
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.account_number);
        }else if(parameter.equals(ElectricityParameter.CITY.toString())){
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.city);
            // Without focus the field does not take typed input, so a city can only be chosen from
            // the dropdown the click listener opens.
            billingUnitInput.setFocusable(false);
            billingUnitInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    billingUnitInput.showDropDown();
                }
            });
            // Uses whatever dataList holds at this moment. The callers in onResponse and
            // onActivityResult set it before calling this method, and an empty list gives an empty
            // dropdown.
            ArrayAdapter<CharSequence> cityAdapter = new ArrayAdapter(this,R.layout.list_item, R.id.txt,dataList);
            billingUnitInput.setAdapter(cityAdapter);
        }else {
            billingUnitLayout.setVisibility(View.GONE);
        }
        // The hint copies the label text, whichever branch set it.
        billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());

        // Clears the consumer number. A caller that prefills it, like the intent path in
        // onResponse, must do so after this method returns.
        consumerNumberInput.setText("");
        String operatorId=FormInputHelper.getTrimmedText(operatorIdText);
        // The consumer number label depends only on the operator id. Many ids share one string
        // resource, and ids not listed fall back to the generic consumer number label.
        if(operatorId.equals(ElectricityProvider.AJMER_VIDYUT)){
            consumerNumberLabel.setText(R.string.k_number);
        }else if(operatorId.equals(ElectricityProvider.BHARATPUR_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.k_number);
        }else if(operatorId.equals(ElectricityProvider.BIKANER_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.k_number);
        }else if(operatorId.equals(ElectricityProvider.JAIPUR_VIDYUT)){
            consumerNumberLabel.setText(R.string.k_number);
        }else if(operatorId.equals(ElectricityProvider.JODHPUR_VIDYUT)){
            consumerNumberLabel.setText(R.string.k_number);
        }else if(operatorId.equals(ElectricityProvider.KOTA_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.k_number);
        }else if(operatorId.equals(ElectricityProvider.TP_AJMER)){
            consumerNumberLabel.setText(R.string.k_number);
        }else if(operatorId.equals(ElectricityProvider.ASSAM_POWER_NON)){
            consumerNumberLabel.setText(R.string.consumer_id);
        }else if(operatorId.equals(ElectricityProvider.MEGHALAYA_POWER)){
            consumerNumberLabel.setText(R.string.consumer_id);
        }else if(operatorId.equals(ElectricityProvider.ASSAM_POWER)){
            consumerNumberLabel.setText(R.string.consumer_id);
        }else if(operatorId.equals(ElectricityProvider.BANGALORE_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        }else if(operatorId.equals(ElectricityProvider.BRIHAN_MUMBAI)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.GULBARGA_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.HUBLI_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.NOIDA_POWER)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.BSES_RAJDHANI)){
            consumerNumberLabel.setText(R.string.ca_number);
        }else if(operatorId.equals(ElectricityProvider.BSES_YAMUNA)){
            consumerNumberLabel.setText(R.string.ca_number);
        }else if(operatorId.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.customer_id);
        }else if(operatorId.equals(ElectricityProvider.CESC)){
            consumerNumberLabel.setText(R.string.customer_id);
        }else if(operatorId.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.business_partner_number);
        }else if(operatorId.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)){
            consumerNumberLabel.setText(R.string.business_partner_number);
        }else if(operatorId.equals(ElectricityProvider.DAKSHIN_GUJARAT)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.PASCHIM_GUJARAT)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.UTTAR_GUJARAT)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.DAKSHIN_HARYANA)){
            consumerNumberLabel.setText(R.string.account_number);
        }else if(operatorId.equals(ElectricityProvider.PUNJAB_STATE_POWER)){
            consumerNumberLabel.setText(R.string.account_number);
        }else if(operatorId.equals(ElectricityProvider.DAMAN_DIU)){
            consumerNumberLabel.setText(R.string.account_number);
        }else if(operatorId.equals(ElectricityProvider.DNH_POWER)){
            consumerNumberLabel.setText(R.string.service_connection_number);
        }else if(operatorId.equals(ElectricityProvider.EASTERN_POWER_AP)){
            consumerNumberLabel.setText(R.string.service_number);
        }else if(operatorId.equals(ElectricityProvider.INDIA_POWER_ASANSOL)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.JHARKHAND_BIJLI)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.KANPUR_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.account_number);
        }else if(operatorId.equals(ElectricityProvider.MSEDCL)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.ODISHA_DISCOMS)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.SNDL_NAGPUR)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.TN_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.UP_POWER_RURAL)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.UP_POWER_URBAN)){
            consumerNumberLabel.setText(R.string.consumer_number);
        }else if(operatorId.equals(ElectricityProvider.NORTH_BIHAR)){
            consumerNumberLabel.setText(R.string.ca_number);
        }else if(operatorId.equals(ElectricityProvider.RELIANCE_ENERGY)){
            consumerNumberLabel.setText(R.string.account_number);
        }else if(operatorId.equals(ElectricityProvider.SOUTH_BIHAR)){
            consumerNumberLabel.setText(R.string.ca_number);
        }else if(operatorId.equals(ElectricityProvider.TATA_POWER_MUMBAI)){
            consumerNumberLabel.setText(R.string.ca_number);
        }else if(operatorId.equals(ElectricityProvider.TATA_POWER_DDL)){
            consumerNumberLabel.setText(R.string.ca_number);
        }else if(operatorId.equals(ElectricityProvider.SOUTHERN_POWER_AP)){
            consumerNumberLabel.setText(R.string.service_number);
        }else if(operatorId.equals(ElectricityProvider.TORRENT_POWER)){
            consumerNumberLabel.setText(R.string.service_number);
        }else if(operatorId.equals(ElectricityProvider.TRIPURA_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.consumer_id);
        }else if(operatorId.equals(ElectricityProvider.UTTAR_HARYANA)){
            consumerNumberLabel.setText(R.string.account_number);
        }else if(operatorId.equals(ElectricityProvider.UTTARAKHAND_POWER)){
            consumerNumberLabel.setText(R.string.service_connection_number);
        }else if(operatorId.equals(ElectricityProvider.WB_ELECTRICITY)){
            consumerNumberLabel.setText(R.string.consumer_id);
        }else {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] filters = new InputFilter[0];
            consumerNumberInput.setFilters(filters);
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // Runs after every branch, so the field always ends as plain text with an empty filter
        // array. Any length limit set earlier is removed.
        consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
        InputFilter[] filters = new InputFilter[0];
        consumerNumberInput.setFilters(filters);
        // Hint and label stay in step, so the error text in onProceedClick, which quotes the
        // label, matches what the user sees.
        consumerNumberInput.setHint(consumerNumberLabel.getText().toString().trim());
    }

    /**
     * Shared callback for every ApiRequest started in this activity. The value requestMode holds
     * when the reply arrives decides how the text is parsed. Error replies are dropped without any
     * message to the user.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            if (requestMode.compareTo(operatorListMode) == 0) {
                // A body of exactly "1" means no operator package is assigned. It is shown as an
                // error toast and is not parsed.
                if(!result.equals("1")) {
                    try {
                        // A fresh list replaces the old one, so a repeated reply does not
                        // duplicate operators.
                        providers = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject jsonObject;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            String data = jsonObject.getString("data");
                            // validator2 becomes the provider's electricity parameter (the fifth
                            // constructor argument). A JSON null, which getString returns as the
                            // text "null", is turned into "0".
                            String validator=jsonObject.getString("validator2");
                            if(validator.equals("null") || validator.equals(null)){
                                validator="0";
                            }
                            ArrayList<String> dataList = new ArrayList<>();
                            // Data "a,b,c" becomes [a, b, c]. A value without commas becomes a
                            // one-item list. An empty or "null" value leaves the list empty.
                            if (!data.equals("") && !data.equalsIgnoreCase("null")) {
                                if(data.contains(",")){
                                    String[] parts = data.split(",");
                                    for (int j = 0; j < parts.length; j++) {
                                        dataList.add(parts[j]);
                                    }
                                } else {
                                    dataList.add(data);
                                }
                            }
                            // The bitmap slot starts null, and ProviderImageLoader fills it in
                            // later.
                            ElectricityProvider electricityProvider = new ElectricityProvider(operator_id, operator_name, image_name, null, validator, dataList);
                            providers.add(electricityProvider);
                            // Starts one background download per operator. Each one finishes on
                            // its own and swaps its provider into the list by operator id.
                            ProviderImageLoader providerImageLoader = new ProviderImageLoader();
                            providerImageLoader.execute(new ElectricityProvider[]{electricityProvider});
                        }
                        // When the screen was opened with a number, a provider name and an
                        // operator id (all three extras are required), the form is prefilled here.
                        // It has to wait for this point because the parameter and data values come
                        // from the parsed providers.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                            providerInput.setText(intent.getStringExtra("Provider"));
                            // Stays "0" when no parsed provider has the given operator id.
                            String electricityParameter = "0";
                            String operatorId = operatorIdText.getText().toString().trim();
                            for (int i = 0; i < providers.size(); i++) {
                                ElectricityProvider electricityProvider = providers.get(i);
                                if(electricityProvider.getOperator_id().equals(operatorId)) {
                                    electricityParameter= electricityProvider.getElectricity_parameter();
                                    break;
                                }
                            }
                            electricityParameterView.setText(electricityParameter);
                            String selectedOperatorId=operatorIdText.getText().toString().trim();
                            // Stays an empty list when no provider matches, which leaves a CITY
                            // dropdown with no choices.
                            ArrayList<String> tempDataList = new ArrayList<>();
                            for(int i = 0; i< providers.size(); i++) {
                                ElectricityProvider electricityProvider = providers.get(i);
                                if(electricityProvider.getOperator_id().equals(selectedOperatorId)) {
                                    tempDataList = electricityProvider.getData_list();
                                    break;
                                }
                            }
                            // Set before refreshFormFields so a CITY adapter built there uses this
                            // operator's values.
                            dataList=tempDataList;
                            refreshFormFields();
                            // Set after refreshFormFields, because that method clears the consumer
                            // number.
                            consumerNumberInput.setText(intent.getStringExtra("Number"));
                        }
                    } catch (JSONException e) {
                        // A malformed entry stops the loop. providers keeps the entries added
                        // before the failure, and the intent prefill is skipped.
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            }
            else if (requestMode.compareTo(billFetchMode) == 0) {
                // SERVICE_PROVIDER_DOWN arrives as a bare marker, not JSON, so it is checked
                // before parsing.
                if(!result.equals(RequestTypes.SERVICE_PROVIDER_DOWN.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // On SUCCESS the bill's fields go to ElectricityBill. Any other status
                        // still opens ElectricityBill, but with the typed consumer number and
                        // billing unit, an empty name, due date and validator, and an amount of
                        // "0".
                        if(status.equals(RequestTypes.SUCCESS.toString())) {
                            JSONObject bill = jsonObject.getJSONObject("bill");
                            String consumerNumber = bill.getString("consumer_number");
                            String billingUnit = bill.getString("billing_unit");
                            // Read from due_date and sent on as the DueDate extra.
                            String subdivision = bill.getString("due_date");
                            String billAmount = bill.getString("amount");
                            String consumerName = bill.getString("name");
                            String validator = bill.getString("validator3");
                            // An empty billing unit from the server falls back to what the user
                            // typed.
                            if (billingUnit.equals("")) {
                                billingUnit = billingUnitInput.getText().toString().trim();
                            }
                            Intent intent = new Intent(Electricity.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", customerMobileInput.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterView.getText().toString().trim());
                            // The icon is found in providers by operator id and sent as PNG bytes,
                            // so ElectricityBill does not need the provider list.
                            intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getProviderImage(providers, operatorIdText.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumber);
                            intent.putExtra("BillingUnit", billingUnit);
                            intent.putExtra("ConsumerName", consumerName);
                            intent.putExtra("BillAmount", billAmount);
                            intent.putExtra("DueDate", subdivision);
                            intent.putExtra("Validator", validator);
                            // Request code 4001 sends ElectricityBill's result to the
                            // payment-outcome branch of onActivityResult.
                            startActivityForResult(intent, 4001);
                        } else {
                            Intent intent = new Intent(Electricity.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", customerMobileInput.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterView.getText().toString().trim());
                            intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getProviderImage(providers, operatorIdText.getText().toString())));
                            // These values are the form's own, trimmed, in place of values from
                            // the server.
                            intent.putExtra("ConsumerNumber", consumerNumberInput.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            intent.putExtra("ConsumerName", "");
                            intent.putExtra("BillAmount", "0");
                            intent.putExtra("DueDate", "");
                            intent.putExtra("Validator", "");
                            startActivityForResult(intent, 4001);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.service_provider_down));
                }
            }
            else if (requestMode.compareTo(billingUnitListMode) == 0) {
                // This local list of BillingUnitOption hides the String field dataList, which
                // stays unchanged.
                ArrayList<BillingUnitOption> dataList = new ArrayList<>();
                try {
                    JSONArray jsonArray=new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id=jsonObject.getString("billing_unit");
                        String data=jsonObject.getString("name");
                        BillingUnitOption obj = new BillingUnitOption(id,data);
                        dataList.add(obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replaces the empty adapter set in refreshFormFields, so billing unit suggestions
                // appear only once this reply is handled.
                ElectricityAdapter adapter = new ElectricityAdapter(this, Electricity.this, R.layout.billing_unit_row, R.id.txt1, dataList);
                billingUnitInput.setAdapter(adapter);
            }
        }
    }

    /**
     * Pairs a billing unit code with its display name. toString returns only the code, so anything
     * that renders an option through toString shows the code, not the name.
     */
    public class BillingUnitOption{
        public String code;
        public String label;
        public BillingUnitOption(String code, String label) {
            this.code = code;
            this.label = label;
        }
        @Override
        public String toString() {
            return code;
        }
    }

    /**
     * Downloads one operator icon off the main thread. When it finishes, that operator's entry in
     * providers is replaced with a copy that carries the bitmap. The provider is kept in a field
     * because onPostExecute receives only the bitmap.
     */
    public class ProviderImageLoader extends AsyncTask {
        public ElectricityProvider electricityProvider;

        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            // Expects exactly one ElectricityProvider, passed in an array by onResponse.
            electricityProvider = ((ElectricityProvider[]) objects)[0];
            // An empty image name skips the download and returns a null bitmap.
            if (!electricityProvider.getImage_name().equals("")) {
                // The URL is the image base URL with the image name appended directly.
                String imageURL = ApiUrls.IMAGE_BASE_URL + electricityProvider.getImage_name();
                try {
                    InputStream inputStream = (new URL(imageURL)).openStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // The new provider copies the id, name, image name, parameter and data list, and adds
            // the downloaded bitmap.
            ElectricityProvider newProvider = new ElectricityProvider(electricityProvider.getOperator_id(), electricityProvider.getOperator_name(), electricityProvider.getImage_name(), bitmap, electricityProvider.getElectricity_parameter(), electricityProvider.getData_list());
            // The position is looked up by operator id when the download ends, not stored when it
            // started.
            providers.set(AppUtils.indexOfProvider(providers, electricityProvider.getOperator_id()), newProvider);
            String operatorId = newProvider.getOperator_id();
            if (OperatorUtils.operatorMatches(operatorIdText, operatorId)) {
            }
        }
    }

    /**
     * Up navigation in the toolbar behaves like the back button.
     */
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks the operator first, then the consumer number. Next it checks either the billing unit,
     * when its row is visible and empty, or the mobile number, when the row is hidden or filled. A
     * failed step sets an error on its field or shows a toast. When isValid is still true at the
     * end, requestMode switches to billFetchMode and the bill fetch is posted. onResponse sends
     * the reply on to ElectricityBill.
     */
    public  void onProceedClick(View view){
        Boolean isValid;
        String parameter;
        if (ValidationUtils.isTextEqual(operatorIdText, "") || ValidationUtils.isTextEqual(operatorIdText, "")) {
            isValid = false;
            AppUtils.showToast(Electricity.this, MessageType.WARNING, getResources().getString(R.string.please_select_provider));
        } else {
            consumerNumberInput.getText().toString().trim();
            operatorIdText.getText().toString().trim();
            if (ValidationUtils.isInputEqual(consumerNumberInput, "")) {
                isValid = false;
            } else {
                isValid = true;
            }
            if (!isValid) {
                // The message is filled with the current consumer number label, so it uses the
                // operator-specific wording.
                consumerNumberInput.setError(getResources().getString(R.string.consumer_number_validation, FormInputHelper.getTrimmedText(consumerNumberLabel)));
                consumerNumberInput.requestFocus();
            }
            if (!isValid){
                isValid = false;
            } else if (billingUnitLayout.getVisibility() == View.VISIBLE && FormInputHelper.textEquals(billingUnitInput, "")) {
                isValid = false;
                parameter=FormInputHelper.getTrimmedText(electricityParameterView);
                if(parameter.equals(ElectricityParameter.SUBDIVISION.toString())){
                    billingUnitInput.setError(getResources().getString(R.string.please_enter_subdivision));
                    billingUnitInput.requestFocus();
                }else if(parameter.equals(ElectricityParameter.CYCLE_NUMBER.toString())){
                    billingUnitInput.setError(getResources().getString(R.string.please_enter_cycle_number));
                    billingUnitInput.requestFocus();
                }else if(parameter.equals(ElectricityParameter.BILLING_UNIT.toString())){
                    billingUnitInput.setError(getResources().getString(R.string.please_enter_billing_unit));
                    billingUnitInput.requestFocus();
                }else if(parameter.equals(ElectricityParameter.ACCOUNT_NUMBER.toString())){
                    billingUnitInput.setError(getResources().getString(R.string.please_enter_account_number));
                    billingUnitInput.requestFocus();
                }else if(parameter.equals(ElectricityParameter.CITY.toString())){
                    // The CITY field cannot take focus, so a toast is shown in place of a field
                    // error.
                    AppUtils.showToast(Electricity.this, MessageType.WARNING, getResources().getString(R.string.please_select_city));
                }
                else if(parameter.equals(ElectricityParameter.NONE.toString())){
                    isValid = true;
                }
            } else {
                if (ValidationUtils.isInputEqual(customerMobileInput, "")) {
                    customerMobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                    customerMobileInput.requestFocus();
                    isValid = false;
                } else if (ValidationUtils.getInputLength(customerMobileInput) == 10 && FormInputHelper.hasText(customerMobileInput)) {
                    isValid = true;
                } else {
                    customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    customerMobileInput.requestFocus();
                    isValid = false;
                }
            }
        }
        if (isValid) {
            requestMode = billFetchMode;
            // operator_id and consumer_number go in through ValidationUtils. The billing unit and
            // mobile number go through AppUtils.encryptAes first and are sent as validator and
            // mobile_number.
            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putTextParam(operatorIdText, params, "operator_id");
            String url = ApiUrls.BILL_FETCH_URL;
            ValidationUtils.putInputParam(consumerNumberInput, params, "consumer_number");
            params.put("validator", AppUtils.encryptAes(billingUnitInput.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encryptAes(customerMobileInput.getText().toString().trim()));
            // The bill fetch reply comes back to onResponse and is read under billFetchMode.
            ApiRequest apiRequest = new ApiRequest(Electricity.this, Electricity.this, url, params, this, Boolean.TRUE);
            apiRequest.execute();
        }
    }

    /**
     * Rebuilds the recent history list from scratch. It adds one inflated row per entry, with a
     * divider between rows but none before the first. Each row's status string picks a colour and
     * label. A status outside the five listed values leaves the status view as inflated. Tapping a
     * row gives its status and recharge id to ElectricityHistoryListener.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> arrayList) {
        recentRechargeLayout.removeAllViews(); // clear previous data

        for (int i = 0; i < arrayList.size(); i++) {
            // For three entries this adds row, divider, row, divider, row.
            if (i != 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView number = view.findViewById(R.id.tvNumber);
            TextView amount = view.findViewById(R.id.tvRechargeAmount);
            TextView date = view.findViewById(R.id.tvRechargeDate);
            TextView rechargeStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharge = arrayList.get(i);
            String rechargeId = recentRecharge.get("recharge_id");
            String operatorId = recentRecharge.get("operator_id");

            // The operator image is loaded from the entry's operator_image value by AppUtils. The
            // other fields are copied into their views as given.
            AppUtils.loadBannerImage(this, operatorImage, recentRecharge.get("operator_image"));
            number.setText(recentRecharge.get("number"));
            amount.setText(recentRecharge.get("amount"));
            date.setText(recentRecharge.get("date"));

            String status = recentRecharge.get("status");
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.green));
                rechargeStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                rechargeStatus.setText(R.string.failed);
            }
            else if (status.equals(TransactionStatus.PENDING.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.yellow));
                rechargeStatus.setText(R.string.pending);
            }
            else if (status.equals(TransactionStatus.REFUND.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.blue));
                rechargeStatus.setText(R.string.refund);
            }
            else if (status.equals(TransactionStatus.REQUEST.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.gray));
                rechargeStatus.setText(R.string.request);
            }

            // Each row gets its own listener, holding that row's status and recharge id.
            view.setOnClickListener(new ElectricityHistoryListener(this, status, rechargeId));
            ViewUtils.applyEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Sends the service type through AppUtils.encryptAes to ServiceTypeTask. onCreate calls this
     * right after starting the operator list request, so the two run side by side.
     */
    public void fetchOperators() {
        HashMap<String, String> params = new HashMap<>();
        String serviceType=String.valueOf(6);
        params.put("service_type", AppUtils.encryptAes(serviceType));
        new ServiceTypeTask(this, this, this, params, 5).execute();
    }


    public  void onChangeOperatorClick(View view) {
       openOperatorSelection();
    }

    /**
     * Hands the current providers list to SelectProvider. Request code 9876 brings the chosen
     * operator back to onActivityResult.
     */
    public void openOperatorSelection() {
        Intent intent = new Intent(this, SelectProvider.class);
        intent.putExtra("ServiceType", "Electricity");
        intent.putExtra("OperatorList",providers);
        startActivityForResult(intent, 9876);
    }

    /**
     * Handles three returns. 4001 from ElectricityBill maps its Response string to a toast, or to
     * a confirmation dialog for REQUEST_SUBMITTED. 9876 from SelectProvider stores the chosen
     * operator and rebuilds the form. 4002 passes its response to
     * AppUtils.showRechargeResultPopup. Non-OK results, null data and 4001 responses matching none
     * of the listed types change nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4001 && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            if (result.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (result.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                String responseText = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                TextView title = view.findViewById(R.id.tvTitle);
                ImageView operatorImage = view.findViewById(R.id.ivOperator);
                TextView mobileNumber = view.findViewById(R.id.tvNumber);
                TextView operatorCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView rechargeAmount = view.findViewById(R.id.tvAmount);
                Button okButton = view.findViewById(R.id.btnOk);

                title.setText(responseText);
                // The dialog reuses the selected operator's cached icon and copies the consumer
                // number into the number view.
                operatorImage.setImageBitmap(AppUtils.getProviderImage(providers, operatorIdText.getText().toString()));
                OperatorUtils.copyText(consumerNumberInput, mobileNumber);
                // Joins the provider name with the operator circle view's text, then appends the
                // rupee sign, a space and the returned amount.
                rechargeAmount.setText(OperatorUtils.joinTexts(providerInput, operatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(amount).toString());
                alertDialogBuilder.setView(view);
                AlertDialog alertDialog = alertDialogBuilder.create();
                // A transparent window background means only the inflated layout's own background
                // shows.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                // The dialog is not cancelable, so this button's ElectricityDismissListener is the
                // way it closes.
                okButton.setOnClickListener(new ElectricityDismissListener(this, alertDialog));
                ViewUtils.applyEffect(okButton);
            } else if (result.equals(RequestTypes.BALANCE_LOW.toString())) {
                AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (result.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (result.equals(RequestTypes.TRY_LATER.toString())) {
                AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            }  else if (result.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (result.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (result.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (result.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (result.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(Electricity.this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        }
        else if (requestCode == 9876 && resultCode == Activity.RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            String parameter = data.getStringExtra("ElectricityParameter");
            // Set before refreshFormFields so a CITY dropdown uses the newly chosen operator's
            // values.
            dataList = data.getStringArrayListExtra("DataList");
            operatorIdText.setText(operatorId);
            providerInput.setText(operatorName);
            electricityParameterView.setText(parameter);
            // Relabels the fields and clears the consumer number and billing unit for the new
            // operator.
            refreshFormFields();
        } else if (requestCode == 4002 && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("Response");
            AppUtils.showRechargeResultPopup(result, this,this);
        }
    }

    /**
     * Binds the views and wires the mobile number watcher and the provider tap. It then starts the
     * operator list request under operatorListMode and calls fetchOperators. The billing unit row
     * starts hidden until an operator is chosen.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        providerInput=(EditText) findViewById(R.id.txtProvider);
        billingUnitInput=(AutoCompleteTextView) findViewById(R.id.txtBillingUnit);
        consumerNumberInput=(EditText) findViewById(R.id.txtConsumerNumber);
        customerMobileInput=(EditText) findViewById(R.id.txtCustomerMobileNumber);
        billingUnitLayout=(LinearLayout) findViewById(R.id.lvBillingUnit);
        proceedButton=(Button) findViewById(R.id.btnProceed);
        operatorIdText=(TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        electricityParameterView=(TextView) findViewById(R.id.tvElectricityParameter);
        billingUnitLabel=(TextView) findViewById(R.id.tvBillingUnit);
        consumerNumberLabel=(TextView) findViewById(R.id.tvConsumerNumber);
        customerMobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Checked on each edit. An empty field gets no error, and a non-empty number that
                // AppUtils.isValidMobileNumber rejects is flagged at once.
                String number = FormInputHelper.getTrimmedText(customerMobileInput);
                if (!number.equals("") && !AppUtils.isValidMobileNumber(number)) {
                    customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    customerMobileInput.requestFocus();
                }
            }
        });
        // Hidden until refreshFormFields shows it for an operator whose parameter needs it.
        billingUnitLayout.setVisibility(View.GONE);
        Boolean showLoader = Boolean.TRUE;
        HashMap<String, String> params = new HashMap<>();
        // Set immediately before execute so the reply is parsed as the operator list.
        requestMode = operatorListMode;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.OPERATOR_LIST_URL, params, this, showLoader);
        apiRequest.execute();
        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelection();
            }
        });
        // Both the proceed button and the provider field get the shared touch effect.
        ViewUtils.applyEffect(proceedButton,providerInput);
        fetchOperators();
        operatorIdText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Runs on every resume, so coming back from AddMoneyOptions or a payment screen requests the
     * balance again. The balance view is bound here, before the request, because onValue writes to
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        walletBalanceView =(TextView) findViewById(R.id.tvWalletBalance);
        RequestHandler request = new RequestHandler(this, this, this, false, 4);
        request.sendRequest();
    }

    @Override
    public void onValue(String walletBalance) {
        walletBalanceView.setText(walletBalance);
    }

    /**
     * Opens the add money screen, and the balance is requested again in onResume when the user
     * returns.
     */
    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

}
