/*
 * Loads the DTH operators from the server into a grid, lets the user pick one and enter a
 * registered mobile number, then asks the server for the customer ID or IDs tied to that number.
 * Both network calls report to the same onResponse, and currentRequest records which call was last
 * sent so the reply is parsed the right way. A single returned ID is shown in a dialog; several
 * are offered as radio buttons. Confirming passes operator ID, operator name and customer number
 * back to the caller as a result or on to DTHActivity, then closes this screen.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.FormInputHelper;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.services.Service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.ValidationUtils;

/**
 * Acts as its own ResponseListener2, so every ApiRequest started here delivers its body to
 * onResponse on this activity.
 */
public class MobileToDTHID extends AppCompatActivity implements ResponseListener2 {

    public GridView operatorGrid;
    public EditText mobileNumberField;
    public Button proceedButton;

    /**
     * Tag of the request last sent: onCreate sets it to operatorsRequest before the operator call,
     * and onProceedClick sets it to customerRequest before the lookup. onResponse compares against
     * it to choose how to parse the body.
     */
    public Integer currentRequest = 0;
    public final Integer operatorsRequest = 1;
    public final Integer customerRequest = 2;

    /**
     * Copied from the IsDynamicService intent extra, and false when the extra is absent. When
     * true, the chosen customer is handed back through setResult instead of starting DTHActivity.
     */
    public Boolean isDynamicService =  false;

    /**
     * Replies flagged as errors are ignored entirely, so a failed call leaves the screen as it
     * was.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(operatorsRequest) == 0) {
                // A body of exactly "1" means no package is assigned; any other body is parsed as
                // a JSON array of objects with operator_id, operator_name and icon.
                if (response.equals("1")) {
                    AppUtils.showToast(MobileToDTHID.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<>();
                    // The list is created before the try, so if parsing fails partway, the
                    // operators read so far are still put in the grid.
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            operators.add(new Operator(operator_id, operator_name, image_name, null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A fresh adapter starts with selectedPosition -1, so the user must tap an
                    // operator before Proceed passes validation.
                    OperatorAdapter operatorAdapter = new OperatorAdapter(this, R.layout.operator_view_1, operators);
                    operatorGrid.setAdapter(operatorAdapter);
                }
            } else {
                if (currentRequest.compareTo(customerRequest) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only an outer status of "1" is handled. The first element of the message
                        // array carries the result, and its inner status picks the branch:
                        // anything but "0" means one ID given as a string, and "0" means either an
                        // array of IDs or a desc text.
                        if (jsonObject.getString("status").equals("1")) {
                            JSONArray msgArray = jsonObject.getJSONArray("message");
                            JSONObject jsonObject1 = msgArray.getJSONObject(0);
                            String status = jsonObject1.getString("status");
                            if (!status.equals("0")) {
                                String customerNumber = jsonObject1.getString("Custmerid");
                                String customerName = jsonObject1.getString("customerName");
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                final View view = LayoutInflater.from(this).inflate(R.layout.mobile_to_dth_id_dialog, null);
                                ImageView ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
                                TextView tvOperator = (TextView) view.findViewById(R.id.tvOperator);
                                TextView tvCustomerNumber = (TextView) view.findViewById(R.id.tvCustomerNumber);
                                TextView tvCustomerName = (TextView) view.findViewById(R.id.tvCustomerName);
                                Button btnOk = (AppCompatButton) view.findViewById(R.id.btnOk);
                                Button btnProceed = (AppCompatButton) view.findViewById(R.id.btnProceed);
                                // The operator is read from the grid's current selection when the
                                // reply arrives, so a selection changed while the lookup was
                                // running is the one shown and passed on.
                                OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();
                                Operator operator = operatorAdapter.getItem(operatorAdapter.selectedPosition);
                                tvOperator.setText(operator.getOperator_name());
                                AppUtils.loadBannerImage(this, ivOperator, operator.getImage_name());
                                tvCustomerNumber.setText(customerNumber);
                                tvCustomerName.setText(customerName);
                                alertDialogBuilder.setView(view);
                                // Not cancelable, so the back key does not close it; it closes
                                // only through its OK button, the Proceed button or a tap on the
                                // customer number.
                                alertDialogBuilder.setCancelable(false);
                                final AlertDialog dialog = alertDialogBuilder.create();
                                dialog.show();
                                // OK closes both the dialog and this activity without passing
                                // anything back.
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                // Tapping the shown customer number does the same as the Proceed
                                // button below.
                                tvCustomerNumber.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        String customerNumber = FormInputHelper.getTrimmedText(tvCustomerNumber);
                                        // The dialog is already dismissed here, so an empty number
                                        // or the literal text "null" leaves the user on this
                                        // screen with nothing started.
                                        if (!customerNumber.equals("") && !customerNumber.equals("null")) {

                                            // In dynamic mode the extras ride on a result intent
                                            // for whoever started this activity; otherwise
                                            // DTHActivity is opened with the same three extras.
                                            if (isDynamicService) {
                                                Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("OperatorName", operator.getOperator_name());
                                                intent.putExtra("CustomerNumber", customerNumber);
                                                setResult(RESULT_OK, intent);
                                            } else {
                                                Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("OperatorName", operator.getOperator_name());
                                                intent.putExtra("CustomerNumber", customerNumber);
                                                startActivity(intent);
                                            }

                                            // Finishing in both branches removes this screen, so
                                            // back from DTHActivity does not return here.
                                            finish();
                                        }
                                    }
                                });
                                btnProceed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        String customerNumber = FormInputHelper.getTrimmedText(tvCustomerNumber);
                                        if (!customerNumber.equals("") && !customerNumber.equals("null")) {

                                            if (isDynamicService) {
                                                Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("OperatorName", operator.getOperator_name());
                                                intent.putExtra("CustomerNumber", customerNumber);
                                                setResult(RESULT_OK, intent);
                                            } else {
                                                Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("OperatorName", operator.getOperator_name());
                                                intent.putExtra("CustomerNumber", customerNumber);
                                                startActivity(intent);
                                            }

                                            finish();
                                        }
                                    }
                                });
                                ViewUtils.applyClickFeedback(btnOk, tvCustomerNumber, btnProceed);
                            } else {
                                if (jsonObject1.has("Custmerid")) {
                                    // In this branch Custmerid is a JSON array of IDs, not the
                                    // single string read in the branch above.
                                    JSONArray customerIDArray = jsonObject1.getJSONArray("Custmerid");
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                    final View view = LayoutInflater.from(this).inflate(R.layout.multiple_dth_view, null);
                                    ImageView ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
                                    TextView tvOperator = (TextView) view.findViewById(R.id.tvOperator);
                                    Button btnOk = (AppCompatButton) view.findViewById(R.id.btnOk);
                                    Button btnProceed = (AppCompatButton) view.findViewById(R.id.btnProceed);
                                    RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
                                    OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();
                                    Operator operator = operatorAdapter.getItem(operatorAdapter.selectedPosition);
                                    tvOperator.setText(operator.getOperator_name());
                                    AppUtils.loadBannerImage(this, ivOperator, operator.getImage_name());
                                    // One radio button per ID. The view ID is set to the array
                                    // index, and the first entry is pre-checked, so when the array
                                    // has entries Proceed always finds a checked button.
                                    for (int i = 0; i < customerIDArray.length(); i++) {
                                        RadioButton rdCustomerID = (RadioButton) LayoutInflater.from(this).inflate(R.layout.dth_number_view, null);
                                        rdCustomerID.setText(customerIDArray.getString(i));
                                        // setMargins takes pixels, so each option gets 10 px above
                                        // and below whatever the screen density.
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                        layoutParams.setMargins(0, 10, 0, 10);
                                        rdCustomerID.setLayoutParams(layoutParams);
                                        rdCustomerID.setId(i);
                                        if (i == 0) {
                                            rdCustomerID.setChecked(true);
                                        }
                                        radioGroup.addView(rdCustomerID);
                                    }
                                    alertDialogBuilder.setView(view);
                                    alertDialogBuilder.setCancelable(false);
                                    final AlertDialog dialog = alertDialogBuilder.create();
                                    dialog.show();
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                    btnProceed.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // getCheckedRadioButtonId returns the index assigned
                                            // with setId above; the button's own text is used as
                                            // the customer number.
                                            int id = radioGroup.getCheckedRadioButtonId();
                                            RadioButton rdCustomerID = (RadioButton) radioGroup.findViewById(id);
                                            String customerNumber = rdCustomerID.getText().toString().trim();
                                            if (!customerNumber.equals("") && !customerNumber.equals("null")) {

                                                if (isDynamicService) {
                                                    Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                                    intent.putExtra("OperatorID", operator.getOperator_id());
                                                    intent.putExtra("OperatorName", operator.getOperator_name());
                                                    intent.putExtra("CustomerNumber", customerNumber);
                                                    setResult(RESULT_OK, intent);
                                                } else {
                                                    Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                                    intent.putExtra("OperatorID", operator.getOperator_id());
                                                    intent.putExtra("OperatorName", operator.getOperator_name());
                                                    intent.putExtra("CustomerNumber", customerNumber);
                                                    startActivity(intent);
                                                }

                                                finish();
                                            }
                                        }
                                    });
                                    ViewUtils.applyClickFeedback(btnOk, btnProceed);
                                } else {
                                    // With no IDs, the server's desc text is shown as a warning,
                                    // and the user can correct the number and try again.
                                    String desc = jsonObject1.getString("desc");
                                    AppUtils.showToast(this, MessageType.WARNING, desc);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Checks run in order (operator chosen, number not empty, length exactly 10) and stop at the
     * first failure, which is reported by a toast or a field error. For example, a 9-digit entry
     * fails the length check. The lookup is sent only when all checks pass.
     */
    public void onProceedClick(View view) {
        Boolean isValid = true;
        OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();
        // The adapter is null until the operator list has arrived, and it stays null if the server
        // answered "1".
        if (operatorAdapter == null || operatorAdapter.selectedPosition < 0) {
            isValid = false;
            AppUtils.showToast(MobileToDTHID.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else {
            if (ValidationUtils.textEquals(mobileNumberField, "")) {
                isValid = false;
                mobileNumberField.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
                mobileNumberField.requestFocus();
            } else {
                if (ValidationUtils.textLength(mobileNumberField) != 10 || !FormInputHelper.hasText(mobileNumberField)) {
                    isValid = false;
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        }
        if (isValid) {
            Operator operator = operatorAdapter.getItem(operatorAdapter.selectedPosition);

            HashMap<String, String> params = new HashMap<>();
            // The operator ID is encrypted with AppUtils.encryptAes before sending; the number is
            // added by ValidationUtils.putText under the key "number".
            params.put("operator_id", AppUtils.encryptAes(operator.getOperator_id()));
            ValidationUtils.putText(mobileNumberField, params, "number");
            // Set before execute so the reply is routed to the customer-lookup branch of
            // onResponse.
            currentRequest = customerRequest;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.MOBILE_TO_DTH_ID, params, this, true);
            apiRequest.execute();
        }
    }

    /**
     * Sets up the action bar and views, then starts the operator download right away. Its reply
     * fills the grid later through onResponse.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_to_d_t_h_i_d);

        getSupportActionBar().setTitle(R.string.mobile_number_to_dth_id);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);

        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit, if FormInputHelper.hasText reports no usable text, an error is
                // shown on the field and focus returns to it.
                if (!FormInputHelper.hasText(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });

        // Tagging the request before execute lets onResponse parse the reply as the operator list.
        currentRequest = operatorsRequest;
        HashMap<String, String> params = new HashMap<String, String>();
        String url = ApiUrls.DTH_OPERATORS;
        ApiRequest apiRequest = new ApiRequest(this, this, url , params, this, true);
        apiRequest.execute();

        Intent intent = getIntent();
        // Read after the request is started; this is enough because the flag is used only later,
        // when a customer dialog is confirmed.
        if(intent.hasExtra("IsDynamicService")) {
            isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
        }

        ViewUtils.applyClickFeedback(proceedButton);
    }

    /**
     * Grid adapter that keeps a single selection in selectedPosition, where -1 means none.
     * onProceedClick and onResponse both read the chosen Operator through it.
     */
    public class OperatorAdapter extends ArrayAdapter<Operator> {

        public Context context;
        public int layoutResId;
        public ArrayList<Operator> operators;
        public int selectedPosition = -1;

        public OperatorAdapter(Context context, int layoutResource, ArrayList<Operator> operators) {
            super(context, layoutResource, operators);
            this.context = context;
            this.layoutResId = layoutResource;
            this.operators = operators;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new view is inflated on every call and convertView is ignored, so each cell's
            // highlight and click listener are rebuilt from selectedPosition every time it is
            // drawn.
            convertView = inflater.inflate(layoutResId, null);

            ImageView ivOperator = (ImageView) convertView.findViewById(R.id.operator_image);
            TextView tvOperator = (TextView) convertView.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = (RelativeLayout) convertView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = (LinearLayout) convertView.findViewById(R.id.triangle_layout);

            // Set Operator
            Operator opr = operators.get(position);
            tvOperator.setText(opr.getOperator_name());
            AppUtils.loadBannerImage(context, ivOperator, opr.getImage_name());
            // The selected cell gets the primary-colour border and a visible triangle; every other
            // cell gets the gray border with the triangle removed.
            if(selectedPosition == position){
                background_layout.setBackground(context.getResources().getDrawable( R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            }else {
                background_layout.setBackground(context.getResources().getDrawable( R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the position and calling notifyDataSetChanged redraws all cells,
                    // which clears the highlight on the previously chosen one.
                    selectedPosition = position;
                    notifyDataSetChanged();

                }
            });
            ViewUtils.applyClickFeedback(convertView);
            return convertView;
        }
    }

    /**
     * Makes the action-bar up arrow behave the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
