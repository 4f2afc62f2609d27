/*
 * Runs the electricity bill-fetch screen. On creation it requests the operator list, and the user
 * picks an operator in SelectProvider. That choice triggers a request for the operator's input
 * parameters, whose reply rebuilds the consumer number, billing unit and extra parameter fields.
 * onProceedClick validates those fields plus a 10-digit mobile number and requests the bill; a
 * reply whose status matches RequestTypes.CANCEL_ORDER launches ElectricityBill, and
 * onActivityResult turns that screen's result into a toast or a summary dialog. All server replies
 * arrive in the single onResponse callback, where the currentRequest field, set just before each
 * call, decides how they are parsed; operator icons are downloaded by background tasks that patch
 * the shared providers list by operator id.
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

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listeners.RechargeItemClickListener;
import listeners.CancelClickListener;
import listeners.ConfirmClickListener;
import listeners.DismissClickListener;

import app.network.RequestTypes;
import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.TransactionStatus;
import app.network.ApiUrls;

import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.dialog.ConfirmDialog;
import display.TextCopier;
import app.tasks.ServiceTypeTask;
import app.util.ValidationUtils;

/**
 * Passes itself as the listener to every ApiRequest it starts, so all replies reach onResponse.
 */
public class ElectricityEuronet extends AppCompatActivity implements ApiResponseListener, ResponseListener2 {
	
	public TextView operatorIdText, consumerNumberLabel, billingUnitLabel;
	public EditText providerInput, consumerNumberInput, mobileNumberInput;
	public LinearLayout billingUnitLayout, recentRechargeLayout, otherParametersLayout;
	public AutoCompleteTextView billingUnitInput;
	public Button proceedButton;
	
	/**
	 * Tag of the request most recently started; onResponse compares it with the four constants
	 * below, so a reply is parsed as whatever kind of request was started last, even if an earlier
	 * call's reply arrives after it.
	 */
	public Integer currentRequest = 0;
	public final Integer OPERATORS = 1, PARAMETERS = 2, BILLING_UNITS = 3, BILL = 4;
	/**
	 * Operators from the last OPERATORS reply, with the MSEDCL entry first; each entry is replaced
	 * in place once its icon is downloaded, and the list is handed to SelectProvider and to
	 * AppUtils.getProviderImage.
	 */
	public ArrayList<ElectricityProvider> providers = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_electricity_euronet);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.electricity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		operatorIdText = findViewById(R.id.txtOperatorID);
		providerInput = findViewById(R.id.txtProvider);
		consumerNumberLabel = findViewById(R.id.tvConsumerNumber);
		consumerNumberInput = findViewById(R.id.txtConsumerNumber);
		billingUnitLayout = findViewById(R.id.lvBillingUnit);
		billingUnitLabel = findViewById(R.id.tvBillingUnit);
		billingUnitInput = findViewById(R.id.txtBillingUnit);
		mobileNumberInput = findViewById(R.id.txtCustomerMobileNumber);
		proceedButton = findViewById(R.id.btnProceed);
		recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
		otherParametersLayout = findViewById(R.id.otherParametersLayout);
		
		billingUnitLayout.setVisibility(View.GONE);
		
		// Re-validates after every edit, so a partly typed number shows the error and keeps focus
		// until it passes FormInputHelper.isValidMobile; the number is checked again in
		// onProceedClick.
		mobileNumberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!FormInputHelper.isValidMobile(mobileNumberInput)) {
					mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
					mobileNumberInput.requestFocus();
				}
			}
		});
		
		Boolean showLoader = true;
		HashMap<String, String> postData = new HashMap<String, String>();
		// Set before execute so onResponse parses the reply as the operator list.
		currentRequest = OPERATORS;
		new ApiRequest(ElectricityEuronet.this,ElectricityEuronet.this, ApiUrls.GET_OPERATORS, postData, ElectricityEuronet.this, showLoader).execute();
		
		providerInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ElectricityEuronet.this, SelectProvider.class);
				intent.putExtra("ServiceType", "Electricity");
				// Entries whose icon download hasn't finished yet still hold a null bitmap when
				// passed here.
				intent.putExtra("OperatorList", providers);
				// The picked operator comes back under request code 9876 and is applied in
				// onActivityResult.
				startActivityForResult(intent, 9876);
			}
		});
		
		ViewUtils.applyClickEffect(proceedButton, providerInput);
		
		loadRecentRecharges();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}
	
	/**
	 * Called after a successful parameters reply: resets the billing unit field, requests billing
	 * units in one case, and picks the consumer number label from a fixed mapping of operator ids;
	 * each input's hint mirrors its label.
	 */
	public final void updateFieldLabels() {
		// Clearing the text, restoring focusability and installing an empty adapter drop any
		// suggestions and click handler left from the previously selected operator.
		billingUnitInput.setText("");
		billingUnitInput.setFocusableInTouchMode(true);
		billingUnitInput.setFocusable(true);
		billingUnitInput.setOnClickListener(null);
		ArrayAdapter<String> billingUnitAdapter = new ArrayAdapter<String>(ElectricityEuronet.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<String>());
		billingUnitInput.setAdapter(billingUnitAdapter);
		
		// billingUnitLayout becomes visible only through the second entry of a parameters reply,
		// so billing units are requested only for operators with at least two parameters whose
		// second label compares equal to an empty string via ValidationUtils.isTextEqual.
		if(billingUnitLayout.getVisibility() == View.VISIBLE) {
			if(ValidationUtils.isTextEqual(billingUnitLabel, "")) {
				billingUnitLayout.setVisibility(View.VISIBLE);
				// Overwrites currentRequest, so the reply to this call is read as a billing unit
				// list and put into the adapter.
				currentRequest = BILLING_UNITS;
				new ApiRequest(ElectricityEuronet.this, this, ApiUrls.GET_BILLING_UNITS, new HashMap<>(), this, true).execute();
			}
			billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());
		}
		String operatorId = FormInputHelper.getTrimmedText(operatorIdText);
		// Every branch of this chain sets consumerNumberLabel, so the label taken from the
		// parameters reply is always replaced here; e.g. an id equal to
		// ElectricityProvider.BSES_RAJDHANI gets the CA number string.
		if(operatorId.equals(ElectricityProvider.AJMER_VIDYUT) || operatorId.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) || operatorId.equals(ElectricityProvider.BIKANER_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAIPUR_VIDYUT) || operatorId.equals(ElectricityProvider.JODHPUR_VIDYUT) || operatorId.equals(ElectricityProvider.KOTA_ELECTRICITY) || operatorId.equals(ElectricityProvider.TP_AJMER)) {
			consumerNumberLabel.setText(R.string.k_number);
		} else if(operatorId.equals(ElectricityProvider.ASSAM_POWER_NON) || operatorId.equals(ElectricityProvider.MEGHALAYA_POWER) || operatorId.equals(ElectricityProvider.ASSAM_POWER)) {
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
			// Only operators outside the mapping get their input type reset to plain text and all
			// input filters removed; listed operators keep whatever type and filters the input
			// already had.
			consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
			consumerNumberInput.setFilters(new InputFilter[] {});
			consumerNumberLabel.setText(R.string.consumer_number);
		}
		// Copied after the label is final, so the hint matches the text just chosen.
		consumerNumberInput.setHint(consumerNumberLabel.getText().toString().trim());
	}
	
	/**
	 * Clears all operator-specific fields before requesting, so the parameters reply rebuilds them
	 * from scratch instead of adding rows next to those of the previous operator. Needs
	 * operatorIdText to hold the chosen id, since it is sent as operator_id.
	 */
	public final void fetchParameters() {
		billingUnitLayout.setVisibility(View.GONE);
		otherParametersLayout.removeAllViews();
		
		billingUnitInput.setText("");
		billingUnitInput.setFocusableInTouchMode(true);
		billingUnitInput.setFocusable(true);
		billingUnitInput.setOnClickListener(null);
		ArrayAdapter<String> billingUnitAdapter = new ArrayAdapter<String>(ElectricityEuronet.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<String>());
		billingUnitInput.setAdapter(billingUnitAdapter);
		
		HashMap<String, String> postData = new HashMap<String, String>();
		ValidationUtils.putText(operatorIdText, postData, "operator_id");
		currentRequest = PARAMETERS;
		new ApiRequest(ElectricityEuronet.this,ElectricityEuronet.this, ApiUrls.GET_OPERATOR_PARAMETERS, postData, ElectricityEuronet.this, true).execute();
	}
	
	@Override
	public void onResponse(String response, boolean isError) {
		if (!isError) {
			if (currentRequest.compareTo(OPERATORS) == 0) {
				// A body of exactly "1" shows the no-package toast and leaves providers unchanged;
				// anything else is parsed as a JSON array of operators.
				if (response.equals("1")) {
					AppUtils.showToast(ElectricityEuronet.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
				} else {
					try {
						// A fresh list is built; image tasks still running look up their entry by
						// operator id in whatever list the field holds when they finish.
						providers = new ArrayList<>();
						JSONArray jsonArray = new JSONArray(response);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							String operatorId = object.getString("operator_id");
							String operatorName = object.getString("operator_name");
							String imageName = object.getString("icon");
							
							ElectricityProvider provider = new ElectricityProvider(operatorId, operatorName, imageName, null, "", new ArrayList<>());
							// MSEDCL goes to index 0 while the others keep reply order; this
							// insertion shifts entries already added, which is why
							// ProviderImageTask finds its slot by id rather than by position.
							if(operatorId.equals(ElectricityProvider.MSEDCL)) {
								providers.add(0, provider);
							} else {
								providers.add(provider);
							}
							// One download task per operator; the list is usable at once, with
							// null bitmaps until the icons arrive.
							new ProviderImageTask().execute(provider);
						}
						
						Intent intent = getIntent();
						// When the screen was opened with Number, Provider and OperatorID extras,
						// the form is pre-filled and parameters are requested at once without
						// SelectProvider; this runs only after the operator list has been parsed,
						// so providers is already populated.
						if(intent.hasExtra("Number") && intent.hasExtra("Provider")) {
							if(intent.hasExtra("OperatorID")) {
								operatorIdText.setText(intent.getStringExtra("OperatorID"));
								consumerNumberInput.setText(intent.getStringExtra("Number"));
								providerInput.setText(intent.getStringExtra("Provider"));
								fetchParameters();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (currentRequest.compareTo(PARAMETERS) == 0) {
				try {
					// Expects status, message and a param_details array; a status other than "1"
					// only shows message as a warning.
					JSONObject object = new JSONObject(response);
					String status = object.getString("status");
					String msg = object.getString("message");
					if(status.equals("1")) {
						JSONArray jsonArray = object.getJSONArray("param_details");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String label = jsonObject.getString("paramName");
							// Position decides the field: index 0 is the consumer number, index 1
							// the billing unit, and each later entry gets its own inflated
							// parameter_view row. E.g. three entries show the consumer field, the
							// billing unit field and one extra row.
							if(i == 0) {
								consumerNumberLabel.setText(label);
							} else if(i == 1) {
								billingUnitLayout.setVisibility(View.VISIBLE);
								billingUnitLabel.setText(label);
							} else {
								View view = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.parameter_view, null);
								((TextView) view.findViewById(R.id.tvTitle)).setText(label);
								otherParametersLayout.addView(view);
							}
						}
						// Runs only on status "1", after the loop has set the billing unit
						// layout's visibility, which updateFieldLabels reads.
						updateFieldLabels();
					} else {
						AppUtils.showToast(ElectricityEuronet.this, MessageType.WARNING, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (currentRequest.compareTo(BILLING_UNITS) == 0) {
				// Entries parsed before a failure are kept, since the adapter is installed after
				// the catch in either case.
				ArrayList<OperatorItem> billingUnits = new ArrayList<>();
				try {
					JSONArray jsonArray = new JSONArray(response);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String key = jsonObject.getString("");
						String label = jsonObject.getString("name");
						
						billingUnits.add(new OperatorItem(key, label));
					}
				} catch (Exception error1) {
					error1.printStackTrace();
				}
				ElectricityEuronetAdapter customCheckBoxAdapter = new ElectricityEuronetAdapter(ElectricityEuronet.this, ElectricityEuronet.this, R.layout.billing_unit_row, R.id.txt1, billingUnits);
				billingUnitInput.setAdapter(customCheckBoxAdapter);
			} else if (currentRequest.compareTo(BILL) == 0) {
				try {
					// The outer try covers parsing status and message; if either is missing, the
					// error is only logged and nothing is shown.
					JSONObject object = new JSONObject(response);
					String status = object.getString("status");
					String msg = object.getString("message");
					
					// Once the message is known, any later failure is reported to the user with it
					try {
						// Only this status carries bill data; any other status shows message in a
						// confirm dialog.
						if(status.equals(RequestTypes.CANCEL_ORDER.toString())) {
							JSONObject dataObject = object.getJSONObject("data");
							String paymentRefNo = dataObject.getString("PaymentRefNo");
							
							JSONObject billDetailsObject = dataObject.getJSONObject("BillDetail");
							JSONArray additionalAmounts = billDetailsObject.getJSONArray("AdditionalAmount");
							// The names and values read here and in the SubscriptionDetails loop
							// are discarded, but getString throws when a key is absent, so an
							// incomplete reply falls into the inner catch and shows message as a
							// toast.
							for(int i = 0; i < additionalAmounts.length(); i++) {
								JSONObject jsonObject = additionalAmounts.getJSONObject(i);
								jsonObject.getString("name");
								jsonObject.getString("value");
							}
							String customerName = billDetailsObject.getString("CustomerName");
							String amount = billDetailsObject.getString("Amount");
							
							String billPayMode = billDetailsObject.getString("");
							billDetailsObject.getString("CustConvFee");
							billDetailsObject.getString("CustConvDesc");
							String billDate = billDetailsObject.getString("BillDate");
							String billNumber = billDetailsObject.getString("BillNumber");
							String billPeriod = billDetailsObject.getString("BillPeriod");
							
							String billPaymentToken = dataObject.getString("BillPaymentToken");
							
							JSONArray subscriptionDetails = dataObject.getJSONArray("SubscriptionDetails");
							for(int i = 0; i < subscriptionDetails.length(); i++) {
								JSONObject jsonObject = subscriptionDetails.getJSONObject(i);
								jsonObject.getString("Name");
								jsonObject.getString("Value");
							}
							
							String serviceNumber = dataObject.getString("");
							
							// ElectricityBill receives the form values, the provider icon as PNG
							// bytes and the parsed bill fields; its outcome comes back under
							// request code 4001.
							Intent intent = new Intent(ElectricityEuronet.this, ElectricityBill.class);
							intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
							intent.putExtra("Provider", providerInput.getText().toString().trim());
							intent.putExtra("CustomerMobileNumber", this.mobileNumberInput.getText().toString().trim());
							intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getProviderImage(providers, this.operatorIdText.getText().toString())));
							intent.putExtra("ConsumerNumber", this.consumerNumberInput.getText().toString().trim());
							intent.putExtra("BillingUnit", this.billingUnitInput.getText().toString().trim());
							intent.putExtra("ConsumerName", customerName);
							
							// An amount that BigDecimal can't parse becomes zero rather than
							// aborting the launch.
							BigDecimal amt;
							try {
								amt = new BigDecimal(amount);
							} catch (Exception e) {
								amt = BigDecimal.ZERO;
							}
							// The reply amount is divided by 100 before display; e.g. "125050"
							// becomes 1250.5 and toPlainString yields "1250.5", while an
							// unparsable amount yields "0".
							intent.putExtra("BillAmount", amt.divide(new BigDecimal(100)).toPlainString());
							intent.putExtra("DueDate", billPayMode);
							
							// Same order as the FETCH_BILL request built in onProceedClick:
							// consumer number, billing unit (empty when hidden), then each extra
							// parameter in layout order.
							ArrayList<String> list = new ArrayList<String>();
							list.add(consumerNumberInput.getText().toString().trim());
							list.add((billingUnitInput.getText().toString().trim()));
							for(int i = 0; i < otherParametersLayout.getChildCount(); i++) {
								list.add(((EditText) otherParametersLayout.getChildAt(i).findViewById(R.id.txtValue)).getText().toString().trim());
							}
							intent.putExtra("Parameters", new JSONArray(list).toString());
							
							JSONObject objects = new JSONObject();
							objects.put("", serviceNumber);
							objects.put("PaymentRefNo", paymentRefNo);
							objects.put("BillPaymentToken", billPaymentToken);
							objects.put("", billPayMode);
							objects.put("BillDate", billDate);
							objects.put("BillNumber", billNumber);
							objects.put("BillPeriod", billPeriod);
							objects.put("CustomerName", customerName);
							intent.putExtra("Object", objects.toString());
							
							// The literal string "null" marks a hidden billing unit field for
							// ElectricityBill.
							String billingUnitLabelText = "null";
							if(billingUnitLayout.getVisibility() == View.VISIBLE) {
								billingUnitLabelText = this.billingUnitLabel.getText().toString().trim();
							}
							intent.putExtra("BillingUnitLabel", billingUnitLabelText);
							
							startActivityForResult(intent, 4001);
						} else {
							String title = getResources().getString(R.string.electricity_bill);
							DialogButton okButton = new DialogButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ConfirmClickListener(this));
							DialogButton noButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new CancelClickListener(this));
							new ConfirmDialog(this, title, msg, false, okButton, noButton, -111, null).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Reached only once status and message are known, so the user still sees
						// the server message when the bill data is incomplete or the launch fails.
						AppUtils.showToast(ElectricityEuronet.this, MessageType.WARNING, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data){
		super.onActivityResult(reqCode, resCode, data);
		
		if(reqCode == 9876 && resCode == RESULT_OK && data != null) {
			String operatorId = data.getStringExtra("OperatorID");
			String providerName = data.getStringExtra("OperatorName");
			
			this.operatorIdText.setText(operatorId);
			this.providerInput.setText(providerName);
			// The consumer number is cleared because it belonged to the previous operator;
			// fetchParameters then rebuilds the other fields.
			this.consumerNumberInput.setText("");
			
			this.fetchParameters();
		} else if (reqCode == 4001 && resCode == RESULT_OK && data != null) {
			String status = data.getStringExtra("Response");
			String balance = data.getStringExtra("Amount");
			
			String msg = null;
			Integer messageType = null;
			// Maps the Response extra to a toast message; TYPE_2_ALIAS instead shows a summary
			// dialog and returns, and an unmatched status returns with no feedback.
			if(status.equals(RequestTypes.TYPE_1_ALIAS.toString())) {
				messageType = MessageType.ERROR;
				msg = getResources().getString(R.string.service_not_active);
			} else if(status.equals(RequestTypes.TYPE_2_ALIAS.toString())){
				msg = getResources().getString(R.string.bill_payment_request_submitted);
				
				// Not cancelable, so the dialog closes only through btnOk, whose
				// DismissClickListener gets both the activity and the dialog.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setCancelable(false);
				
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
				TextView tvTitle = view.findViewById(R.id.tvTitle);
				ImageView ivOperator = view.findViewById(R.id.ivOperator);
				TextView tvNumber = view.findViewById(R.id.tvNumber);
				TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
				TextView tvAmount = view.findViewById(R.id.tvAmount);
				Button btnOk = view.findViewById(R.id.btnOk);
				
				tvTitle.setText(msg);
				ivOperator.setImageBitmap(AppUtils.getProviderImage(providers, this.operatorIdText.getText().toString()));
				TextCopier.copyText(consumerNumberInput, tvNumber);
				
				// msg is reused: the builder returned by TextCopier.copyTextAndBuild gets the
				// rupee string, a space and the Amount extra appended, so Amount "250" ends the
				// text with a space and 250.
				msg = TextCopier.copyTextAndBuild(providerInput, tvOperatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(balance).toString();
				tvAmount.setText(msg);
				
				alertDialogBuilder.setView(view);
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				// A transparent window background leaves the inflated dialog_view layout to draw
				// its own frame.
				alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertDialog.show();
				
				btnOk.setOnClickListener(new DismissClickListener(this, alertDialog));
				ViewUtils.applyClickEffect(btnOk);
				
				return;
			} else if(status.equals(RequestTypes.TYPE_6.toString())) {
				messageType = MessageType.ERROR;
				msg = getResources().getString(R.string.your_balance_is_low);
			} else if(status.equals(RequestTypes.TYPE_7.toString())) {
				messageType = MessageType.ERROR;
				msg = getResources().getString(R.string.please_enter_valid_amount);
			} else if(status.equals(RequestTypes.TYPE_8.toString())) {
				messageType = MessageType.ERROR;
				msg = getResources().getString(R.string.try_after_sometime);
			} else if(status.equals(RequestTypes.TYPE_12.toString())) {
				messageType = MessageType.ERROR;
				msg = getResources().getString(R.string.circle_not_active);
			} else if(status.equals(RequestTypes.TYPE_13.toString())) {
				messageType = MessageType.ERROR;
				msg = getResources().getString(R.string.operator_not_active);
			} else if(status.equals(RequestTypes.TYPE_14.toString())) {
				messageType = MessageType.ERROR;
				msg = getResources().getString(R.string.system_error_please_contact_admin);
			} else if(status.equals(RequestTypes.TYPE_15.toString())) {
				messageType = MessageType.ERROR;
				msg = getResources().getString(R.string.system_down);
			} else if(status.equals(RequestTypes.TYPE_16.toString())) {
				messageType = MessageType.ERROR;
				msg = getResources().getString(R.string.service_down);
			} else {
				return;
			}
			
			AppUtils.showToast(ElectricityEuronet.this, messageType, msg);
		} else if(reqCode == 4002 && resCode == RESULT_OK && data != null) {
			String resp = data.getStringExtra("Response");
			// The Response extra is handed to AppUtils.showRechargeResultPopup with this activity
			// as both context and listener.
			AppUtils.showRechargeResultPopup(resp, this, this);
		}
	}
	
	/**
	 * Validates in a fixed order, stopping at the first problem and focusing that field: provider
	 * selected, consumer number, billing unit when shown, each extra parameter, then a 10-digit
	 * mobile number. The bill is requested only when cancel is still false at the end.
	 */
	public void onProceedClick(View v) {
		Boolean cancel = false;
		
		if ((ValidationUtils.isTextEqual(operatorIdText, "")) || (ValidationUtils.isTextEqual(operatorIdText, ""))) {
			cancel = true;
			AppUtils.showToast(ElectricityEuronet.this, MessageType.WARNING, getResources().getString(R.string.please_select_provider));
		} else {
			String consumerNumber = consumerNumberInput.getText().toString().trim();
			String operatorName = this.operatorIdText.getText().toString();
			
			Boolean valid = true;
			// An empty consumer number gets an error naming the current label, and the else at the
			// end of the following if sets cancel.
			if(ValidationUtils.isInputEqual(consumerNumberInput, "")) {
				valid = false;
			}
			if (!valid) {
				String msg = getResources().getString(R.string.consumer_number_validation, FormInputHelper.getTrimmedText(consumerNumberLabel));
				consumerNumberInput.setError(msg);
				consumerNumberInput.requestFocus();
			} if (valid) {
				
				// The billing unit is required only while its layout is visible, which happens
				// when the operator returned at least two parameters.
				if(billingUnitLayout.getVisibility() == View.VISIBLE) {
					if(FormInputHelper.textEquals(billingUnitInput, "")) {
						cancel = true;
						valid = false;
						String msg = getResources().getString(R.string.billing_unit_validation, FormInputHelper.getTrimmedText(billingUnitLabel));
						billingUnitInput.setError(msg);
						billingUnitInput.requestFocus();
					}
				}
				
				Boolean parameterValid = true;
				if(valid) {
					// Stops at the first empty extra parameter, reusing the billing unit message
					// with that row's title.
					for(int i = 0; i < otherParametersLayout.getChildCount(); i++) {
						View view = otherParametersLayout.getChildAt(i);
						TextView tvTitle = view.findViewById(R.id.tvTitle);
						EditText txtValue = view.findViewById(R.id.txtValue);
						if(ValidationUtils.isInputEqual(txtValue, "")) {
							parameterValid = false;
							
							String msg = getResources().getString(R.string.billing_unit_validation, FormInputHelper.getTrimmedText(tvTitle));
							txtValue.setError(msg);
							txtValue.requestFocus();
							
							break;
						}
					}
					
					if(parameterValid) {
						if (ValidationUtils.isInputEqual(mobileNumberInput, "")) {
							valid = false;
							cancel = true;
							mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
							mobileNumberInput.requestFocus();
						} else {
							// A non-empty number must be exactly 10 characters long and also pass
							// FormInputHelper.isValidMobile.
							if ((ValidationUtils.getLength(mobileNumberInput) == 10) && (FormInputHelper.isValidMobile(mobileNumberInput))) {
								valid = true;
							} else {
								valid = false;
								cancel = true;
								mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
								mobileNumberInput.requestFocus();
							}
						}
					} else {
						valid = false;
						cancel = true;
					}
				}
			} else {
				cancel = true;
			}
		}
		
		if (!cancel) {
			// Marks the reply to be parsed by the BILL branch of onResponse.
			this.currentRequest = BILL;
			HashMap<String, String> postData = new HashMap<String, String>();
			
			// Inputs go out as an encrypted JSON array in field order; e.g. consumer "12345", a
			// hidden billing unit and one extra row "A1" give ["12345","","A1"] before encryption.
			ArrayList<String> list = new ArrayList<String>();
			list.add(consumerNumberInput.getText().toString().trim());
			list.add((billingUnitInput.getText().toString().trim()));
			for(int i = 0; i < otherParametersLayout.getChildCount(); i++) {
				list.add(((EditText) otherParametersLayout.getChildAt(i).findViewById(R.id.txtValue)).getText().toString().trim());
			}
			postData.put("parameteres", AppUtils.encryptAes(new JSONArray(list).toString()));
			ValidationUtils.putText(operatorIdText, postData, "operator_id");
			postData.put("customer_mobile", AppUtils.encryptAes(mobileNumberInput.getText().toString().trim()));
			
			new ApiRequest(ElectricityEuronet.this, ElectricityEuronet.this, ApiUrls.FETCH_BILL, postData, this, true).execute();
		}
	}
	
	@Override
	public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRechargeList) {
		recentRechargeLayout.removeAllViews();
		for (int i = 0; i < recentRechargeList.size(); i++) {
			if(i > 0) {
				View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
				recentRechargeLayout.addView(view);
			}
			
			View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
			ImageView ivOperator = view.findViewById(R.id.ivOperator);
			TextView tvNumber = view.findViewById(R.id.tvNumber);
			TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
			TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
			TextView tvStatus = view.findViewById(R.id.tvStatus);

			String recharge_id = recentRechargeList.get(i).get("recharge_id");
			String operator_id = recentRechargeList.get(i).get("operator_id");
			AppUtils.loadImageUrl(this, ivOperator, recentRechargeList.get(i).get("operator_image"));
			tvNumber.setText(recentRechargeList.get(i).get("number"));
			tvRechargeAmount.setText(recentRechargeList.get(i).get("amount"));
			tvRechargeDate.setText(recentRechargeList.get(i).get("date"));

			String status = recentRechargeList.get(i).get("status");
			// A status matching none of the five values leaves tvStatus with its layout defaults.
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

			view.setOnClickListener(new RechargeItemClickListener(ElectricityEuronet.this, status, recharge_id));

			ViewUtils.applyClickEffect(view);

			recentRechargeLayout.addView(view);
		}
	}
	
	/**
	 * Called once from onCreate; sends service_type 6, encrypted with AppUtils.encryptAes, through
	 * a ServiceTypeTask.
	 */
	public void loadRecentRecharges() {
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("service_type", AppUtils.encryptAes(String.valueOf(6)));
		new ServiceTypeTask(this, this,this, postData, 5).start();
	}
	
	/**
	 * Key and label pair for one billing unit; toString returns the key, so anything that renders
	 * an item through toString shows the key rather than the label.
	 */
	public class OperatorItem {
		public String key;
		public String label;
		
		public OperatorItem(String key, String label) {
			this.key = key;
			this.label = label;
		}
		
		@Override
		public String toString() {
			return key;
		}
	}
	
	/**
	 * Downloads one operator icon off the main thread, then on the main thread replaces that
	 * operator's entry in providers with a copy carrying the bitmap.
	 */
	public class ProviderImageTask extends AsyncTask<ElectricityProvider, Void, Bitmap> {
		public ElectricityProvider provider;
		
		@Override
		public Bitmap doInBackground(ElectricityProvider... objects) {
			provider = objects[0];
			Bitmap img = null;
			
			// An empty image name skips the download and a failed download is only logged; both
			// deliver a null bitmap.
			if(!provider.getImage_name().equals("")) {
				String imgURL = ApiUrls.IMAGE_BASE_URL + provider.getImage_name();
				try {
					URL url = new URL(imgURL);
					img = BitmapFactory.decodeStream(url.openStream());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return img;
		}
		
		@Override
		public void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			Bitmap img = result;
			
			// A new ElectricityProvider is built instead of changing the old one, copying every
			// field but the bitmap.
			ElectricityProvider obj = new ElectricityProvider(provider.getOperator_id(), provider.getOperator_name(), provider.getImage_name(), img, provider.getElectricity_parameter(), provider.getData_list());
			// Looked up by operator id at completion time, because tasks finish in any order and
			// list positions may differ from when the task started.
			providers.set(AppUtils.indexOfProvider(providers, provider.getOperator_id()), obj);
		}
	}
	
}
