/*
 * Runs a screen where the user asks for wallet funds by giving a source bank, a destination bank,
 * a payment date, a payment mode, a reference number, an amount and a remark, and then sends them
 * to the server. Loading is a chain of network calls that all report back through onResponse.
 * onCreate asks for the destination banks, that reply asks for the fund request lock, and the lock
 * reply asks for the user's own banks. The shared requestState field tells onResponse which call a
 * reply belongs to, so each call must start only after the previous reply has been handled. If the
 * user has no banks, AddBank is opened, and a successful return reloads the list.
 */
package com.fennotro.wallet;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.AddBank;

import app.wallet.ui.FundRequestDateListener;
import app.wallet.ui.FundRequestSourceListener;
import app.wallet.ui.FundRequestTargetListener;

import app.util.ValidationUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.BankItem;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

/**
 * Acts as its own response listener: every ApiRequest here gets this activity as its callback, so
 * onResponse is the single entry point for all server replies.
 */
public class FundRequest extends AppCompatActivity implements ResponseListener2 {

    // Tells onResponse which call the current response belongs to
    public Integer requestState = NO_REQUEST;

    /**
     * The state codes are only compared for equality in onResponse, so their values need only be
     * distinct. NO_REQUEST is the value before onCreate sets the first state.
     */
    public static final int NO_REQUEST = 0;
    public final Integer STATE_LOAD_TO_BANKS = 1;
    public final Integer STATE_LOAD_FROM_BANKS = 8;
    public final Integer STATE_LOAD_LOCK = 7;
    public final Integer STATE_SEND_REQUEST = 2;
    public final Integer STATE_LOAD_LIMITS = 3;

    /**
     * fromBankLabel, toBankLabel and paymentModeCode are sent as from_bank, to_bank and
     * payment_mode. The AutoCompleteTextViews hold the text the user sees and picks from.
     */
    public TextView fromBankLabel, toBankLabel, paymentModeCode;
    public AutoCompleteTextView fromBankInput, toBankInput, paymentModeInput;
    public TextInputEditText paymentDateInput, transactionNumberInput, amountInput, remarkInput;
    public TextInputLayout amountLayout, transactionNumberLayout;
    public Button sendRequestButton;
    /**
     * The click handler in onCreate matches the chosen item by string, not by position, so each
     * entry must stay distinct from the others.
     */
    public ArrayList<String> paymentModes;

    /**
     * Source banks from the last USER_BANKS reply. The list is replaced on each reply, and
     * onSendRequestClick checks the typed source bank against it.
     */
    public ArrayList<BankItem> banks = new ArrayList<>();

    /**
     * Amount limits are kept as text and stay empty until a reply fills them. An empty or
     * unparseable minAmount is read as zero on submit, so no minimum is enforced.
     */
    public String minAmount = "", maxAmount = "";

    /**
     * Set from the isDMT intent extra. When it is true, the submit adds fund_request_type with the
     * value 2.
     */
    public Boolean hasFundRequestType = false;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(STATE_LOAD_FROM_BANKS) == 0) {
                // A fresh list is made before parsing. A reply that fails part way through keeps
                // only the banks read before the failure, and a reply that fails to parse at all
                // leaves the list empty.
                banks = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String bankID = jsonObject.getString("bank_id");
                        String bankName = jsonObject.getString("name");
                        BankItem bankDetails = new BankItem(bankID, bankName);
                        banks.add(bankDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<BankItem> banksList = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, banks);
                fromBankInput.setAdapter(banksList);
                // Suggestions appear only after three typed characters, but the click listener set
                // in onCreate still opens the full list on tap.
                fromBankInput.setThreshold(3);
                fromBankInput.setOnItemClickListener(new FundRequestSourceListener(this));

                // An empty list, including one from an unparseable reply, sends the user to
                // AddBank with request code 1. onActivityResult reloads the banks when that screen
                // returns RESULT_OK.
                if (banks.size() == 0) {
                    Intent intent = new Intent(FundRequest.this, AddBank.class);
                    intent.putExtra("isFundRequest", true);
                    startActivityForResult(intent, 1);
                }
            } else if (requestState.compareTo(STATE_LOAD_TO_BANKS) == 0) {
                // Destination banks live only in their adapter, not in a field. On submit the only
                // check on them is that toBankLabel is not empty.
                ArrayList<BankItem> toBanks = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String bankID = jsonObject.getString("bank_id");
                        String bankName = jsonObject.getString("name");
                        BankItem bankDetails = new BankItem(bankID, bankName);
                        toBanks.add(bankDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<BankItem> toBanksList = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, toBanks);
                toBankInput.setAdapter(toBanksList);
                toBankInput.setOnItemClickListener(new FundRequestTargetListener(this));

                // The state is changed before the lock request starts, so its reply reaches the
                // lock branch.
                requestState = STATE_LOAD_LOCK;
                HashMap<String, String> params = new HashMap<>();
                new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.FUND_REQUEST_LOCK, params, FundRequest.this, true).execute();
            } else if (requestState.compareTo(STATE_LOAD_LOCK) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal lockAmount;
                    try {
                        // A missing or non-numeric fund_request_lock falls back to zero.
                        // stripTrailingZeros followed by toPlainString turns 250.50 into 250.5 and
                        // 100.00 into 100, without exponent notation.
                        lockAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        lockAmount = BigDecimal.ZERO;
                    }
                    minAmount = lockAmount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows the minimum under the amount field, then continues the chain with the
                // source-bank load.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount));
                fetchBankList();
            } else if (requestState.compareTo(STATE_SEND_REQUEST) == 0) {
                // The reply is compared with the text of the RequestTypes values. Only SUCCESS
                // closes the screen, and a reply matching none of them shows nothing and leaves
                // the form as it is.
                if (response.equals(RequestTypes.SUCCESS.toString())) {
                    AppUtils.showToast(FundRequest.this, MessageType.SUCCESS, getResources().getString(R.string.fund_request_sent_successfully));
                    finish();
                } else if (response.equals(RequestTypes.FAILED.toString())) {
                    AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.unable_to_send_fund_request));
                } else if (response.equals(RequestTypes.ALREADY_EXISTS.toString())) {
                    // The message is filled with the current hint of the reference field, so it
                    // names the reference type that matches the chosen payment mode.
                    String msg = String.format(getResources().getString(R.string.fund_request_already_exists), transactionNumberLayout.getHint().toString().trim());
                    AppUtils.showToast(FundRequest.this, MessageType.WARNING, msg);
                }
            } else if (requestState.compareTo(STATE_LOAD_LIMITS) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String strPayMode = jsonObject.getString("payment_mode");
                        String minAmt = jsonObject.getString("min_amount");
                        String maxAmt = jsonObject.getString("max_amount");

                        if (strPayMode.equals(String.valueOf(6))) {
                            minAmount = minAmt;
                            maxAmount = maxAmt;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount) + "\n" + getResources().getString(R.string.inst_6, maxAmount));

                fetchBankList();
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. It shows a toast for the
     * selection fields, or sets an error on the text field and focuses it. flag becomes true, and
     * the request is sent, only when every check passes.
     */
    public void onSendRequestClick(View v) {
        Boolean flag = false;

        String strAmount = FormInputHelper.getTrimmedText(amountInput);
        String strPaymentMode = FormInputHelper.getTrimmedText(paymentModeCode);

        // Unparseable amount text, including empty text, becomes 0.0 and is then rejected by the
        // non-positive check below.
        Double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amount = 0.0;
        }

        // An empty or unparseable minAmount becomes 0.0, so any positive amount passes the minimum
        // check.
        Double minAmt;
        try {
            minAmt = Double.parseDouble(minAmount);
        } catch (Exception e) {
            minAmt = 0.0;
        }

        try {
            Double.parseDouble(maxAmount);
        } catch (Exception e) {
        }

        if (ValidationUtils.isTextEqual(fromBankLabel, "")) {
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_enter_from_bank));
        } else if (!BankItem.isInList(FormInputHelper.getTrimmedText(fromBankLabel), FormInputHelper.getTrimmedText(fromBankInput), banks)) {
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_from_bank));
        } else if (ValidationUtils.isTextEqual(toBankLabel, "")) {
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_select_to_bank));
        } else if (FormInputHelper.textEquals(paymentDateInput, "")) {
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_enter_payment_date));
        } else if (ValidationUtils.isTextEqual(paymentModeCode, "")) {
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_select_payment_mode));
        } else if (FormInputHelper.textEquals(transactionNumberInput, "")) {
            transactionNumberInput.requestFocus();
            if (strPaymentMode.equals(String.valueOf(2))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_cheque_number));
            } else if (strPaymentMode.equals(String.valueOf(3)) || strPaymentMode.equals(String.valueOf(4))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_bank_utr_number));
            } else if (strPaymentMode.equals(String.valueOf(5))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_imps_reference_number));
            } else if (strPaymentMode.equals(String.valueOf(6)) || strPaymentMode.equals(String.valueOf(8)) || strPaymentMode.equals(String.valueOf(9)) || strPaymentMode.equals(String.valueOf(10)) || strPaymentMode.equals(String.valueOf(11))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_upi_transaction_id));
            } else if (strPaymentMode.equals(String.valueOf(7))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_payment_reference_number));
            } else if (strPaymentMode.equals(String.valueOf(12))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_transaction_number));
            } else {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_transaction_number));
            }
        } else if (strPaymentMode.equals(String.valueOf(5)) && FormInputHelper.getTextLength(transactionNumberInput) != 12) {
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_imps_reference_number));
            transactionNumberInput.requestFocus();
        } else if ((strPaymentMode.equals(String.valueOf(6)) && FormInputHelper.getTextLength(transactionNumberInput) != 12)) {
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_upi_transaction_id));
            transactionNumberInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minAmt) < 0) {
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (!FormInputHelper.textEquals(remarkInput, "")) {
            flag = true;
        } else {
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        }

        if (flag) {
            // Most values go through FormInputHelper.putEncodedText or
            // ValidationUtils.putViewText. The payment date and fund_request_type are encrypted
            // directly with AppUtils.encryptAes below.
            HashMap<String, String> params = new HashMap<>();

            ValidationUtils.putViewText(fromBankLabel, params, "from_bank");
            ValidationUtils.putViewText(toBankLabel, params, "to_bank");
            FormInputHelper.putEncodedText(amountInput, params, "amount");
            ValidationUtils.putViewText(paymentModeCode, params, "payment_mode");
            FormInputHelper.putEncodedText(transactionNumberInput, params, "utr_number");

            // The field shows the date as dd/MM/yyyy, and the server gets it as yyyy-MM-dd. If
            // parsing fails, date stays empty and the encrypted empty string is sent.
            String date = "";
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = outputDateFormat.format(inputDateFormat.parse(paymentDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            params.put("payment_date", AppUtils.encryptAes(date));
            FormInputHelper.putEncodedText(remarkInput, params, "remark");

            if (hasFundRequestType) params.put("fund_request_type", AppUtils.encryptAes("2"));

            // Set before execute so the reply reaches the send branch of onResponse.
            requestState = STATE_SEND_REQUEST;
            new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.SEND_FUND_REQUEST, params, FundRequest.this, true).execute();
        }
    }

    /**
     * Starts the source-bank load. It is called as the last step of the loading chain and again
     * after AddBank returns, and its reply replaces banks.
     */
    public final void fetchBankList() {
        requestState = STATE_LOAD_FROM_BANKS;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.USER_BANKS, params, FundRequest.this, true).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the AddBank launch, is handled. A return without RESULT_OK leaves
        // the list as it was and does not reload it.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                fetchBankList();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromBankLabel = (TextView) findViewById(R.id.tvFromBankID);
        fromBankInput = (AutoCompleteTextView) findViewById(R.id.txtFromBank);
        paymentDateInput = (TextInputEditText) findViewById(R.id.txtPaymentDate);
        transactionNumberInput = (TextInputEditText) findViewById(R.id.txtTransactionNumber);
        amountInput = (TextInputEditText) findViewById(R.id.txtAmount);
        remarkInput = (TextInputEditText) findViewById(R.id.txtRemark);

        amountLayout = (TextInputLayout) findViewById(R.id.ipAmount);
        sendRequestButton = (Button) findViewById(R.id.btnSendRequest);
        transactionNumberLayout = (TextInputLayout) findViewById(R.id.ipTransactionNumber);

        toBankLabel = (TextView) findViewById(R.id.tvToBankID);
        toBankInput = (AutoCompleteTextView) findViewById(R.id.txtToBank);
        paymentModeCode = (TextView) findViewById(R.id.tvPaymentMode);
        paymentModeInput = (AutoCompleteTextView) findViewById(R.id.txtPaymentMode);

        // Tapping a dropdown field opens its full list at once, without waiting for typed text.
        fromBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromBankInput.showDropDown();
            }
        });

        toBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBankInput.showDropDown();
            }
        });

        paymentModeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentModeInput.showDropDown();
            }
        });

        paymentDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today, or on the date already in the field when the field is
                // not empty. FundRequestDateListener, built with this activity, receives the
                // chosen date.
                final Calendar c = Calendar.getInstance();
                if (!FormInputHelper.textEquals(paymentDateInput, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(paymentDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormInputHelper.dateFromParseError(e);
                    }
                    c.setTime(date);
                }

                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(FundRequest.this, new FundRequestDateListener(FundRequest.this), year, month, day);
                FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        // These strings are the same ones the item click handler below compares against to pick a
        // mode code.
        paymentModes = new ArrayList<>();
        paymentModes.add(getResources().getString(R.string.cash));
        paymentModes.add(getResources().getString(R.string.cheque));
        paymentModes.add(getResources().getString(R.string.neft));
        paymentModes.add(getResources().getString(R.string.rtgs));
        paymentModes.add(getResources().getString(R.string.imps));
        paymentModes.add(getResources().getString(R.string.upi));
        paymentModes.add(getResources().getString(R.string.third_party_app));
        paymentModes.add(getResources().getString(R.string.upi_app_payment));
        paymentModes.add(getResources().getString(R.string.collect_pay_request));
        paymentModes.add(getResources().getString(R.string.upi_payment));
        paymentModes.add(getResources().getString(R.string.qr));
        paymentModes.add(getResources().getString(R.string.payment_gateway));
        ArrayAdapter<String> paymentModeList = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, paymentModes);
        paymentModeInput.setAdapter(paymentModeList);
        paymentModeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                // Maps the chosen text to a mode code from 1 to 12 in list order, then resets the
                // reference field and sets its hint, length limit and input type. Text that
                // matches no mode sets code 0 and clears the mode field.
                String strPaymentMode = (String) paymentModeInput.getAdapter().getItem(position);
                if (strPaymentMode.equals(getResources().getString(R.string.cash))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    // Cash needs no reference from the user. The field gets CASH followed by the
                    // current time in milliseconds and is disabled, so the empty-reference check
                    // on submit passes.
                    transactionNumberInput.setText(ValidationUtils.newBuilder("CASH").append(System.currentTimeMillis()).toString());
                    transactionNumberInput.setEnabled(false);
                    paymentModeCode.setText(String.valueOf(1));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (strPaymentMode.equals(getResources().getString(R.string.cheque))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.cheque_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(2));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Returning here keeps the numeric input type. Branches that fall through
                    // instead reach the text input type set after the chain.
                    return;
                } else if (strPaymentMode.equals(getResources().getString(R.string.neft))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(3));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (strPaymentMode.equals(getResources().getString(R.string.rtgs))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(4));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (strPaymentMode.equals(getResources().getString(R.string.imps))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.imps_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(5));
                    // IMPS and UPI, codes 5 and 6, cap input at 12 characters, matching the
                    // exact-length check on submit.
                    transactionNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (strPaymentMode.equals(getResources().getString(R.string.upi))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(6));
                    transactionNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (strPaymentMode.equals(getResources().getString(R.string.third_party_app))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.payment_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(7));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (strPaymentMode.equals(getResources().getString(R.string.upi_app_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(8));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (strPaymentMode.equals(getResources().getString(R.string.collect_pay_request))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(9));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (strPaymentMode.equals(getResources().getString(R.string.upi_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(10));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (strPaymentMode.equals(getResources().getString(R.string.qr))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(11));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (strPaymentMode.equals(getResources().getString(R.string.payment_gateway))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText(String.valueOf(12));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeCode.setText("0");
                    paymentModeInput.setText("");
                    transactionNumberInput.setFilters(new InputFilter[]{});
                }
                // Reached only by cash, NEFT, RTGS, payment gateway and unmatched text; these
                // modes accept any text as the reference.
                transactionNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            hasFundRequestType = intent.getBooleanExtra("isDMT", false);
        }

        // A preset Amount extra fills and locks the amount field and turns off its helper text.
        if (intent.hasExtra("Amount")) {
            String amount = intent.getStringExtra("Amount");
            amountInput.setText(amount);
            amountLayout.setHelperTextEnabled(false);
            amountInput.setEnabled(false);
        }

        // First step of the loading chain. Setting the state before execute sends the reply to the
        // destination-bank branch.
        requestState = STATE_LOAD_TO_BANKS;
        HashMap<String, String> params = new HashMap<>();

        new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.TO_BANKS, params, FundRequest.this, true).execute();

        ViewUtils.bind(sendRequestButton, paymentDateInput);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
