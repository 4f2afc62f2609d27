/*
 * Runs one payment or recharge service screen. It loads the operators for the service id it was
 * started with, then builds an input form for the chosen operator from parameter definitions sent
 * by the server, and hands the filled values to ServiceConfirm. Every ApiRequest here reports back
 * to onResponse, which reads the reply according to requestStep, so each request sets that step
 * just before it starts and the step set last decides how the next reply is parsed. The views in
 * parametersLayout are added in the same order as serviceParameters' list, and most helpers reach
 * a parameter's view through that shared index. Child screens return their picks through
 * onActivityResult, keyed by request code.
 */
package com.fennotro.services;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Circle;
import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.recharge.MobilePlansActivity;
import com.fennotro.recharge.MobileToDTHID;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import app.util.OperatorUtils;
import listeners.DatePickerListener;
import listeners.DialogOkListener;
import listeners.RechargeItemListener;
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
import app.constraints.RequestHandler;
import app.tasks.ServiceTypeTask;
import tracking.LocationListener;
import tracking.LocationStopFailureListener;
import tracking.LocationUpdatesStoppedListener;
import app.security.HashUtils;
import app.util.ValidationUtils;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the context, the reply listener and the callback target for every
 * ApiRequest, OperatorFetcher, ServiceTypeTask and RequestHandler it creates, so replies from all
 * of them arrive in this object's overridden callbacks rather than in separate handler classes.
 */
public class Service extends AppCompatActivity implements ResponseListener2, StringCallback, CircleCallback, ApiResponseListener {

    /**
     * Taken from the "ServiceID" extra in onCreate. It is sent encrypted with AppUtils.encryptAes
     * as service_id or service_type on several requests, and passed on in plain text to
     * ServiceConfirm, HeavyRefresh and MobileToDTHID.
     */
    public String serviceId;
    /**
     * Stays null until the first operator details reply is parsed, and is replaced by a new object
     * on every later one. openOperatorSelection wraps its use in a try block, so picking an
     * operator before any details exist only skips the value snapshot.
     */
    public ServiceParameters serviceParameters;

    /**
     * operatorIdView holds the selected operator id as plain text and is the single place the code
     * reads it from; an empty text there is what every "please select operator" check treats as no
     * operator chosen.
     */
    public TextView operatorView, operatorIdView, operatorRemarkView, planView;
    public EditText operatorNameInput;
    public Button proceedButton;
    public TextView walletBalanceView;
    public RelativeLayout walletBalanceLayout;
    public LinearLayout parametersLayout, recentRechargeLayout;
    public GridLayout buttonGrid;

    /**
     * Filled from the operator list reply with null bitmaps; OperatorIconTask later swaps each
     * entry for one carrying its downloaded icon. The list is handed to SelectOperatorNew and
     * searched by id whenever an operator image has to be sent to another screen.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Replaced whole by onCircles and passed to SelectCircle when a circle field is tapped; it
     * stays empty until that callback has run.
     */
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Rebuilt from the set-top box details reply and passed to SelectDTHBoxPackage; a parse error
     * leaves it holding only the packages read before the failure.
     */
    public ArrayList<DTHBoxPackage> dthBoxPackages = new ArrayList<>();

    /**
     * Tells onResponse which request the next reply belongs to. Each request sets it right before
     * executing, so if two requests overlap the second one's step is used for both replies.
     */
    public Integer requestStep = 0;
    public final Integer STEP_OPERATOR_LIST = 1;
    public final Integer STEP_OPERATOR_DETAILS = 2;
    public final Integer STEP_CIRCLE_LOOKUP = 3;
    public final Integer STEP_BILL_FETCH = 4;
    public final Integer STEP_WALLET_MESSAGE = 5;
    public final Integer STEP_DTH_PACKAGES = 6;

    public int serviceNameRes = 0;
    public static final int DEFAULT_REQUEST = 0;

    /**
     * Snapshot of the form values taken by openOperatorSelection before the operator changes.
     * buildParameterViews copies them into the new form by backend name; only
     * openOperatorSelection assigns this field, so every later rebuild re-applies the same
     * snapshot.
     */
    public ArrayList<ServiceParametersDetails> savedParameters = new ArrayList<>();

    /**
     * Reset to false at the start of buildParameterViews and set when any parameter has backend
     * name latitude or longitude; when true the build ends by asking for location permission.
     */
    public Boolean needsLocation = false;
    /**
     * Created in fetchLocation; locationCallback removes its own updates through this client after
     * the first result.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Binds the views, hides the operator-dependent parts until operator details arrive, reads the
     * service id and title resource from the intent, and starts the operator list request under
     * STEP_OPERATOR_LIST. Tapping the operator field snapshots the form and opens operator
     * selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorIdView = findViewById(R.id.tvOperatorID);
        operatorNameInput = findViewById(R.id.txtOperator);
        walletBalanceLayout = findViewById(R.id.walletBalanceLayout);
        proceedButton = findViewById(R.id.btnProceed);
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        parametersLayout = findViewById(R.id.parametersLayout);
        buttonGrid = findViewById(R.id.glButton);
        planView = findViewById(R.id.tvPlan);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorView = findViewById(R.id.tvOperator);
        operatorRemarkView = findViewById(R.id.tvOperatorRemark);

        // The grid, wallet balance, proceed button and plan text stay hidden until
        // buildParameterViews decides which of them apply to the selected operator.
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);

        AppUtils.markRequiredField(operatorView);

        Intent intent = getIntent();
        // The title is set only when both extras are present; without them serviceId stays null
        // and serviceNameRes stays 0.
        if (intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            serviceNameRes = intent.getIntExtra("ServiceName", -1);
            getSupportActionBar().setTitle(serviceNameRes);
        }

        // Set before the request is executed so the operator list reply is parsed as a JSON array
        // of operators rather than as any other step's reply.
        requestStep = STEP_OPERATOR_LIST;

        HashMap<String, String> map = new HashMap<>();
        // The service id is encrypted with AppUtils.encryptAes before being sent, as every value
        // in this screen's request maps is.
        map.put("service_id", AppUtils.encryptAes(serviceId));

        ApiRequest apiRequest = new ApiRequest(this, Service.this, ApiUrls.SERVICE_DETAILS, map, Service.this, true);
        apiRequest.execute();

        operatorNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelection();
            }
        });

        ViewUtils.tag(proceedButton);

        // A second lookup keyed by the same encrypted service id under service_type, passed to
        // ServiceTypeTask with this activity as both context and listener.
        HashMap<String, String> map_1 = new HashMap<>();
        map_1.put("service_type", AppUtils.encryptAes(serviceId));

        ServiceTypeTask task = new ServiceTypeTask(this, Service.this, Service.this, map_1, 5);
        task.execute();
    }

    /**
     * Returns to the previous screen through onBackPressed and then lets the superclass report its
     * own result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * StringCallback result; the text is shown as received, with no formatting, in the wallet
     * balance view.
     */
    @Override
    public void onValue(String balance) {
        walletBalanceView.setText(balance);
    }

    /**
     * CircleCallback result; the list is stored by reference and is what SelectCircle receives
     * when a circle field is tapped.
     */
    @Override
    public void onCircles(ArrayList<Circle> circleList) {
        this.circles = circleList;
    }

    /**
     * Runs on every return to the screen, so the RequestHandler request is repeated each time, for
     * example after ServiceConfirm or an add-money screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        RequestHandler requestHandler = new RequestHandler(this, this, Service.this, false, 4);
        requestHandler.sendRequest();
    }

    /**
     * Checks only parameters marked required "1", walking the parameter list and parametersLayout
     * by the same index. Select fields must have an id in tvParameterID, date fields must have
     * text, and other fields must be non-empty. The amount field is checked only when
     * validateAmount is true, as in onProceedRechargeClick; the bill button passes false so a bill
     * can be fetched before any amount is known.
     */
    public final Boolean validateParameters(Boolean validateAmount) {
        Double amount = 0.0;
        if (ValidationUtils.isEmpty(operatorIdView, "") || ValidationUtils.isEmpty(operatorIdView, "")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            return false;
        }

        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
        for (int i = 0; i < parameters.size(); i++) {
            ServiceParametersDetails parameter = parameters.get(i);
            if (parameter.getRequired().equals("1")) {
                // Child i is parameter i because buildParameterViews adds exactly one view per
                // parameter, in order, including hidden ones.
                View v = parametersLayout.getChildAt(i);
                if (parameter.getField().equals("select")) {
                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);
                    if (ValidationUtils.isEmpty(tvParameterID, "") || ValidationUtils.isEmpty(tvParameterID, "")) {
                        AppUtils.showToast(this, MessageType.WARNING, "Please select " + parameter.getParamName() + ".");

                        return false;
                    }
                } else {
                    if (parameter.getField().equals("date")) {
                        EditText txtParameter = v.findViewById(R.id.txtParameter);
                        if (ValidationUtils.isEmptyField(txtParameter, "")) {
                            AppUtils.showToast(this, MessageType.WARNING, "Please enter " + parameter.getParamName() + ".");

                            return false;
                        }
                    } else {
                        EditText txtParameter = v.findViewById(R.id.txtParameter);
                        // The amount field is tested by its numeric value instead of by emptiness,
                        // so whitespace, text or zero all fail the same way.
                        if (parameter.getBackendName().equals("amount")) {
                            try {
                                // Unparsable text falls back to 0.0; for example "12a" gives 0.0
                                // and "0" gives 0.0, and both are rejected when validateAmount is
                                // true, while "10" passes.
                                amount = Double.parseDouble(txtParameter.getText().toString().trim());
                            } catch (Exception e) {
                                amount = 0.0;
                            }
                            if (validateAmount) {
                                if (amount.compareTo(0.0) <= 0) {
                                    txtParameter.setError("Please enter " + parameter.getParamName() + ".");
                                    txtParameter.requestFocus();
                                    return false;
                                }
                            }
                        } else if (ValidationUtils.isEmptyField(txtParameter, "")) {
                            txtParameter.setError("Please enter " + parameter.getParamName() + ".");
                            txtParameter.requestFocus();
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns the index of the first parameter with this backend name, or -1. Callers use the
     * index to pick the matching child of parametersLayout, which is valid only while the views
     * match the current parameter list.
     */
    public final int indexOfBackendName(String backendName) {
        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();

        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i).getBackendName().equals(backendName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first parameter whose extra_parameter equals the given code, or -1.
     * A parameter without that key was given "0" during parsing, so searches for "1" through "5"
     * match only parameters the server flagged.
     */
    public final int indexOfExtraParameter(String extraParameter) {
        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i).getExtra_parameter().equals(extraParameter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The isError flag is the only gate: error replies are dropped without any message, and all
     * other replies are dispatched on requestStep.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestStep.compareTo(STEP_OPERATOR_LIST) == 0) {
                // A plain "1" reply is treated as no package assigned; the list is then left as it
                // was, and the preselection below still runs.
                if (response.equals("1")) {
                    AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    operators = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorImage = jsonObject.getString("icon");

                            // Each operator is stored first with a null bitmap, and an
                            // OperatorIconTask is started for it; the icon is swapped in later, so
                            // image lookups made before the download finishes get the null bitmap.
                            Operator operator = new Operator(operatorId, operatorName, operatorImage, null);
                            operators.add(operator);

                            OperatorIconTask task = new OperatorIconTask();
                            task.execute(operator);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When the caller passed an operator, it is filled in and its details are loaded
                // only after the operator list exists, so image lookups for it can succeed.
                Intent intent = getIntent();
                if (intent.hasExtra("OperatorID") && intent.hasExtra("OperatorName")) {
                    operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    operatorNameInput.setText(intent.getStringExtra("OperatorName"));

                    loadOperatorDetails();
                }
            } else if (requestStep.compareTo(STEP_OPERATOR_DETAILS) == 0) {
                try {
                    JSONObject object = new JSONObject(response);

                    // These keys are read with getString, so if any is missing the whole reply is
                    // abandoned in the catch below and no form is built.
                    String operatorId = object.getString("operator_id");
                    String operatorName = object.getString("operator_name");
                    String operatorCode = object.getString("operator_code");
                    String serviceId = object.getString("service_id");
                    String operatorImage = object.getString("icon");
                    String hasPlan = object.getString("has_plan");
                    String hasROffer = object.getString("has_roffer");
                    String hasPromo = object.getString("has_promo");
                    String hasBill = object.getString("has_bill");
                    String status = object.getString("status");
                    String parameters = object.getString("parameters");
                    String services = object.getString("services");
                    String amountEditable = object.getString("amount_editable");
                    // plan_sheet, operator_remark and amount_remark are optional and default to an
                    // empty string; later checks also treat the literal text "null" as absent.
                    String planSheet = "";
                    String operatorRemarks = "";
                    String amountRemarks = "";

                    if (object.has("plan_sheet")) {
                        planSheet = object.getString("plan_sheet");
                    }

                    if (object.has("operator_remark")) {
                        operatorRemarks = object.getString("operator_remark");
                    }

                    if (object.has("amount_remark")) {
                        amountRemarks = object.getString("amount_remark");
                    }

                    ArrayList<ServiceParametersDetails> parameterList = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(parameters);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String paramName = jsonObject.getString("paramName");
                        String backendName = jsonObject.getString("backendName");
                        String field = jsonObject.getString("field");
                        String required = jsonObject.getString("required");
                        // Optional flags default to "0" and format hints to "", so a parameter
                        // without maxlength gets no length limit and one without extra_parameter
                        // is never matched by indexOfExtraParameter.
                        String maxLength = "0";
                        String isNumber = "0";
                        String extraParameter = "0";
                        String operatorCheck = "0";
                        String billFetch = "";
                        String billPay = "";
                        String capital = "";

                        if (jsonObject.has("maxlength")) {
                            maxLength = jsonObject.getString("maxlength");
                        }

                        if (jsonObject.has("is_number")) {
                            isNumber = jsonObject.getString("is_number");
                        }

                        if (jsonObject.has("extra_parameter")) {
                            extraParameter = jsonObject.getString("extra_parameter");
                        }

                        if (jsonObject.has("operator_check")) {
                            operatorCheck = jsonObject.getString("operator_check");
                        }

                        if (jsonObject.has("bill_fetch")) {
                            billFetch = jsonObject.getString("bill_fetch");
                        }

                        if (jsonObject.has("bill_pay")) {
                            billPay = jsonObject.getString("bill_pay");
                        }

                        if (jsonObject.has("capital")) {
                            capital = jsonObject.getString("capital");
                        }

                        // Each parameter flagged extra_parameter "1" starts its own
                        // OperatorFetcher with this activity as its callback target, so two such
                        // parameters start two fetches.
                        if (extraParameter.equals("1")) {
                            OperatorFetcher operatorFetcher = new OperatorFetcher(this, this, this);
                            operatorFetcher.fetch();
                        }

                        ServiceParametersDetails details = new ServiceParametersDetails(paramName, backendName, field, required, maxLength, isNumber, extraParameter, operatorCheck, billFetch, billPay, capital);
                        parameterList.add(details);
                    }

                    serviceParameters = new ServiceParameters(operatorId, operatorName, operatorCode, serviceId, operatorImage, hasPlan, hasROffer, hasPromo, hasBill, status, parameterList, services, amountEditable, planSheet, operatorRemarks, amountRemarks);

                    // When the operator has a bill and the amount is not editable, the only way
                    // forward is the bill button, whose reply opens ServiceConfirm itself.
                    if (hasBill.equals("1") && serviceParameters.getAmount_editable().equals("0")) {
                        proceedButton.setVisibility(View.GONE);
                    } else {
                        proceedButton.setVisibility(View.VISIBLE);
                    }

                    // Views are built only after serviceParameters is assigned, because
                    // buildParameterViews and its click handlers read it.
                    buildParameterViews();

                    // The remark is shown when present, but nothing here hides it again when a
                    // later operator has none.
                    if (!serviceParameters.getOperator_remark().equals("") && !serviceParameters.getOperator_remark().equals("null")) {
                        operatorRemarkView.setText(serviceParameters.getOperator_remark());
                        operatorRemarkView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (requestStep.compareTo(STEP_CIRCLE_LOOKUP) == 0) {
                    // Both failure replies clear the circle field to id "0" and empty text, which
                    // the plan button treats the same as no circle chosen.
                    if (response.equals(RequestTypes.NOT_FOUND.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.record_not_found));

                        try {
                            int extraParam = indexOfExtraParameter("1");
                            if (extraParam > -1) {
                                View v = parametersLayout.getChildAt(extraParam);
                                EditText txtParameter = v.findViewById(R.id.txtParameter);
                                TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                                tvParameterID.setText("0");
                                txtParameter.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.equals("1")) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.unable_to_fetch_operator));

                        try {
                            int extraParam = indexOfExtraParameter("1");
                            if (extraParam > -1) {
                                View v = parametersLayout.getChildAt(extraParam);
                                EditText txtParameter = v.findViewById(R.id.txtParameter);
                                TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                                tvParameterID.setText("0");
                                txtParameter.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A successful lookup sets the operator id and name and fills the circle
                        // field, but does not call loadOperatorDetails, so the form built for the
                        // previous operator stays in place.
                        try {
                            JSONObject object = new JSONObject(response);

                            String operatorId = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String circleId = object.getString("circle_id");
                            String circle = object.getString("circle_name");

                            operatorIdView.setText(operatorId);
                            operatorNameInput.setText(operatorName);

                            try {
                                int extraParam = indexOfExtraParameter("1");
                                if (extraParam > -1) {
                                    View v = parametersLayout.getChildAt(extraParam);
                                    EditText txtParameter = v.findViewById(R.id.txtParameter);
                                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                                    tvParameterID.setText(circleId);
                                    txtParameter.setText(circle);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                int extraParam = indexOfExtraParameter("1");
                                if (extraParam > -1) {
                                    View v = parametersLayout.getChildAt(extraParam);
                                    EditText txtParameter = v.findViewById(R.id.txtParameter);
                                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                                    tvParameterID.setText("0");
                                    txtParameter.setText("");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else if (requestStep.compareTo(STEP_BILL_FETCH) == 0) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // status "1" opens ServiceConfirm with the bill JSON as a string; the
                        // parameter values it carries were saved by the bill button just before
                        // the request.
                        if (object.getString("status").equals("1")) {
                            JSONObject bill = object.getJSONObject("bill");

                            Intent intent = new Intent(this, ServiceConfirm.class);
                            intent.putExtra("service_id", serviceId);
                            intent.putExtra("service_name", getSupportActionBar().getTitle());
                            intent.putExtra("operator_id", operatorIdView.getText().toString().trim());
                            intent.putExtra("operator_name", operatorNameInput.getText().toString().trim());
                            // The operator bitmap is looked up by the current operator id and sent
                            // as PNG bytes; it is null until the icon download has finished.
                            intent.putExtra("operator_image", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString())));
                            intent.putExtra("service_parameters", serviceParameters);

                            if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                                String plan = planView.getText().toString().trim();
                                if (!plan.equals("")) {
                                    intent.putExtra("plan", plan);
                                }
                            }

                            intent.putExtra("bill", bill.toString());
                            // ServiceConfirm is started for result with 2001, the same code as the
                            // proceed button, so both paths end in the same success dialog in
                            // onActivityResult.
                            startActivityForResult(intent, 2001);
                        } else {
                            String message = object.getString("message");
                            AppUtils.showToast(this, MessageType.WARNING, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestStep.compareTo(STEP_WALLET_MESSAGE) == 0) {
                    // The whole reply is handed over as text; showAddMoneyDialog parses it and
                    // shows nothing if the JSON is malformed.
                    showAddMoneyDialog(response);
                } else if (requestStep.compareTo(STEP_DTH_PACKAGES) == 0) {
                    // The previous packages are discarded before parsing, so a failed parse leaves
                    // only the packages read up to the bad entry.
                    dthBoxPackages = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String packageName = jsonObject.getString("package_name");
                            String amount = jsonObject.getString("amount");
                            String description = jsonObject.getString("description");
                            String key = jsonObject.getString("package_key");

                            DTHBoxPackage dthBoxPackage = new DTHBoxPackage(packageName, description, amount, key);
                            dthBoxPackages.add(dthBoxPackage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Inflates one view per parameter in list order and adds it to parametersLayout, then adds
     * action buttons to buttonGrid according to the operator's flags, restores values from
     * savedParameters, and asks for location when a latitude or longitude parameter exists. It
     * expects both containers to be empty on entry, which loadOperatorDetails ensures.
     */
    public final void buildParameterViews() {
        needsLocation = false;
        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();

        for (int i = 0; i < parameters.size(); i++) {
            ServiceParametersDetails parameter = parameters.get(i);

            String field = parameter.getField();

            // Three layouts are used: one for select fields, one for date fields, and the plain
            // one for every other field value including hidden.
            int layout = R.layout.service_parameter_view;
            if (field.equals("select")) {
                layout = R.layout.service_parameter_select_view;
            } else if (field.equals("date")) {
                layout = R.layout.service_parameter_date_view;
            }

            // Inflated with no parent, so the view gets its layout params only when added to
            // parametersLayout at the end of the loop.
            View v = LayoutInflater.from(this).inflate(layout, null);

            TextView tvParameter = v.findViewById(R.id.tvParameter);
            EditText txtParameter = v.findViewById(R.id.txtParameter);
            ImageView ivParameter = v.findViewById(R.id.ivParameter);
            TextView tvParameterRemark = v.findViewById(R.id.tvParameterRemark);

            tvParameter.setText(parameter.getParamName());

            // The amount field gets the rupee icon and the operator's amount remark; a latitude or
            // longitude parameter only flags the form for location.
            if (parameter.getBackendName().equals("amount")) {
                ivParameter.setImageResource(R.drawable.ic_baseline_currency_rupee_24);
                if (!serviceParameters.getAmount_remark().equals("") && !serviceParameters.getAmount_remark().equals("null")) {
                    tvParameterRemark.setText(serviceParameters.getAmount_remark());
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
            } else if (parameter.getBackendName().equals("latitude") || parameter.getBackendName().equals("longitude")) {
                needsLocation = true;
            }

            if (parameter.getRequired().equals("1")) {
                AppUtils.markRequiredField(tvParameter);
            }

            // setFilters replaces any filters the layout defined, so it is called only when at
            // least one filter was built here.
            ArrayList<InputFilter> filters = new ArrayList<>();

            // A missing or non-numeric maxlength, such as the default "0" or "abc", leaves the
            // field without a length limit; "10" limits it to 10 characters.
            int maxlength = 0;
            try {
                maxlength = Integer.parseInt(parameter.getMaxlength());
            } catch (Exception e) {
                maxlength = 0;
            }

            if (maxlength > 0) {
                filters.add(new InputFilter.LengthFilter(maxlength));
            }

            if (parameter.getCapital().equals("1")) {
                filters.add(new InputFilter.AllCaps());
            }

            if (filters.size() > 0) {
                InputFilter[] filterList = new InputFilter[filters.size()];
                txtParameter.setFilters(filters.toArray(filterList));
            }

            // Only is_number "1" changes the input type; the field then takes digits only.
            if (parameter.getIs_number().equals("1")) {
                txtParameter.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Select fields open a picker chosen by extra_parameter: 1 circle, 2 billing unit, 3
            // VIP number, 4 set-top box, 5 box package. Each request code is handled in
            // onActivityResult, which writes the result into the field found again by the same
            // extra_parameter code.
            if (field.equals("select")) {
                txtParameter.setHint("Select " + parameter.getParamName());
                txtParameter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (parameter.getExtra_parameter().equals("1")) {
                            Intent intent = new Intent(Service.this, SelectCircle.class);
                            // The current circles list is passed by value at tap time, so circles
                            // arriving later are seen on the next tap.
                            intent.putExtra("CircleList", circles);
                            intent.putExtra("IsDynamicService", true);
                            startActivityForResult(intent, 1654);
                        } else if (parameter.getExtra_parameter().equals("2")) {
                            Intent intent = new Intent(Service.this, SelectBillingUnit.class);
                            startActivityForResult(intent, 9999);
                        } else if (parameter.getExtra_parameter().equals("3")) {
                            Intent intent = new Intent(Service.this, SelectVIPNumber.class);
                            startActivityForResult(intent, 8888);
                        } else if (parameter.getExtra_parameter().equals("4")) {
                            // The set-top box picker needs the operator id, so it is opened only
                            // after an operator is selected.
                            if (ValidationUtils.isEmpty(operatorIdView, "") || ValidationUtils.isEmpty(operatorIdView, "")) {
                                AppUtils.showToast(Service.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
                            } else {
                                Intent intent = new Intent(Service.this, SelectSetTopBox.class);
                                FormInputHelper.putTextExtra(operatorIdView, intent,"OperatorID");
                                startActivityForResult(intent, 7777);
                            }
                        } else if (parameter.getExtra_parameter().equals("5")) {
                            Intent intent = new Intent(Service.this, SelectDTHBoxPackage.class);
                            // Packages come from the set-top box details reply; before a box is
                            // chosen this list is empty.
                            intent.putExtra("PackageList", dthBoxPackages);
                            startActivityForResult(intent, 5555);
                        }
                    }
                });

                ViewUtils.tag(txtParameter);
            } else if (field.equals("date")) {
                // Tapping any date field opens a picker preset to the first date field's current
                // value, or to today when it is empty.
                txtParameter.setHint("Enter " + parameter.getParamName());
                txtParameter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker always edits the first date parameter of the form
                        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
                        int indexOfDate = -1;
                        for (int i = 0; i < parameters.size(); i++) {
                            if (parameters.get(i).getField().equals("date")) {
                                indexOfDate = i;
                                break;
                            }
                        }
                        
                        EditText txtDate = null;
                        if (indexOfDate > -1) {
                            View dateView = parametersLayout.getChildAt(indexOfDate);
                            txtDate = dateView.findViewById(R.id.txtParameter);
                        }
                        
                        if (txtDate != null) {
                            final EditText txtDateFinal = txtDate;
                            
                            Calendar c = Calendar.getInstance();

                            if (!ValidationUtils.isEmptyField(txtDate, "")) {
                                Date date;
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                try {
                                    date = sdf.parse(txtDate.getText().toString().trim());
                                } catch (ParseException e) {
                                    // Unparsable text is turned into a date by
                                    // FormInputHelper.dateFromParseError, so the picker still
                                    // opens.
                                    date = FormInputHelper.dateFromParseError(e);
                                }

                                c.setTime(date);
                            }

                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);

                            // The picker's year, month and day come from the calendar filled
                            // above; Calendar.MONTH is zero-based, which is what DatePickerDialog
                            // expects.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(Service.this, new DatePickerListener(Service.this, txtDateFinal), year, month, day);
                            FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
                        }
                    }
                });
            } else if (field.equals("hidden")) {
                // Hidden fields are still added to parametersLayout so index positions keep
                // matching the parameter list; their text is filled by code, for example latitude
                // and longitude.
                txtParameter.setHint("Enter " + parameter.getParamName());
                v.setVisibility(View.GONE);
            } else {
                txtParameter.setHint("Enter " + parameter.getParamName());
            }

            // Every text change re-checks the number, so each edit that leaves a valid mobile
            // number starts a new operator lookup under STEP_CIRCLE_LOOKUP.
            if (parameter.getOperator_check().equals("1")) {
                txtParameter.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String mobile = FormInputHelper.getTrimmedText(txtParameter);
                        if (!mobile.isEmpty() && AppUtils.isValidMobileNumber(mobile)) {
                            HashMap<String, String> map = new HashMap<>();
                            ValidationUtils.putMapText(txtParameter, map, "number");
                            map.put("service_type", AppUtils.encryptAes(serviceId));

                            requestStep = STEP_CIRCLE_LOOKUP;

                            ApiRequest apiRequest = new ApiRequest(Service.this, Service.this, ApiUrls.OPERATOR_BY_NUMBER, map, Service.this, true);
                            apiRequest.execute();
                        }
                    }
                });
            }

            // A non-editable amount is disabled and hidden; the VIP number and box package results
            // later make the view visible again while it stays disabled.
            if (parameter.getBackendName().equals("amount")) {
                if (serviceParameters.getAmount_editable().equals("0")) {
                    txtParameter.setEnabled(false);
                    v.setVisibility(View.GONE);
                }
            }

            // Only services with id 1 or 2 get the contacts icon on their number field.
            if (serviceParameters.getService_id().equals(String.valueOf(1)) || serviceParameters.getService_id().equals(String.valueOf(2))) {
                if (parameter.getBackendName().equals("number")) {
                    txtParameter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_contacts_24, 0);
                    txtParameter.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Tap on the contacts icon at the end of the field
                                if (event.getRawX() >= (txtParameter.getRight() - txtParameter.getCompoundDrawables()[2].getBounds().width())) {
                                    // Without READ_CONTACTS the permission is requested with 6571,
                                    // and onRequestPermissionsResult opens the contact picker once
                                    // it is granted; both branches make the same request.
                                    if (ContextCompat.checkSelfPermission(Service.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                            ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                                        } else {
                                            ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_PICK);
                                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                        startActivityForResult(intent, 1001);
                                    }
                                    // Returning true consumes the touch on the icon so the field
                                    // does not also take focus or move the cursor; touches
                                    // elsewhere return false and behave normally.
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
            }

            parametersLayout.addView(v);
        }

        // The wallet balance appears as soon as any parameter view exists, hidden ones included.
        if (parametersLayout.getChildCount() > 0) {
            walletBalanceLayout.setVisibility(View.VISIBLE);
        }

        // Each action button gets column weight 1 and zero width, so buttonGrid shares its width
        // equally among however many buttons are added.
        if (serviceParameters.getHas_plan().equals("1")) {
            View v = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
            TextView button = v.findViewById(R.id.button);
            button.setText(R.string.view_plan);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the form has no circle parameter the fixed id "13" and an empty circle
                    // name are sent; otherwise both come from the circle field.
                    String circleID = "13";
                    String circle = "";

                    int extraParam = indexOfExtraParameter("1");
                    if (extraParam > -1) {
                        View circleView = parametersLayout.getChildAt(extraParam);
                        TextView tvParameterID = circleView.findViewById(R.id.tvParameterID);
                        EditText txtParameter = circleView.findViewById(R.id.txtParameter);
                        circleID = FormInputHelper.getTrimmedText(tvParameterID);
                        circle = FormInputHelper.getTrimmedText(txtParameter);
                    }

                    if (ValidationUtils.isEmpty(operatorIdView, "") || ValidationUtils.isEmpty(operatorIdView, "")) {
                        AppUtils.showToast(Service.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
                    } else {
                        // A circle id of "" or "0" means no circle, which is also the state the
                        // failed operator lookup leaves.
                        if (circleID.equals("") || circleID.equals("0")) {
                            AppUtils.showToast(Service.this, MessageType.WARNING, getResources().getString(R.string.please_select_circle));
                        } else {
                            Intent intent = new Intent(Service.this, MobilePlansActivity.class);
                            FormInputHelper.putTextExtra(operatorIdView, intent, "OperatorID");
                            intent.putExtra("Operator", operatorNameInput.getText().toString().trim());
                            intent.putExtra("CircleID", circleID);
                            intent.putExtra("Circle", circle);
                            intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString())));
                            intent.putExtra("IsDynamicService", true);
                            // The plan screen and R Offer both use 5477, so either result fills
                            // the amount field and the plan text the same way.
                            startActivityForResult(intent, 5477);
                        }
                    }
                }
            });

            ViewUtils.tag(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;

            buttonGrid.addView(v, params);
        }

        if (serviceParameters.getHas_roffer().equals("1")) {
            View v = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
            TextView button = v.findViewById(R.id.button);
            button.setText("R Offer");

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText txtNumber = null;

                    // R Offer needs a number parameter; if the form has none, tapping the button
                    // does nothing.
                    int number = indexOfBackendName("number");
                    if (number > -1) {
                        View numberView = parametersLayout.getChildAt(number);
                        txtNumber = numberView.findViewById(R.id.txtParameter);
                    }

                    if (txtNumber != null) {
                        if (ValidationUtils.isEmpty(operatorIdView, "") || ValidationUtils.isEmpty(operatorIdView, "")) {
                            AppUtils.showToast(Service.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
                        } else {
                            if (ValidationUtils.isEmptyField(txtNumber, "")) {
                                txtNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                                txtNumber.requestFocus();
                            } else if (ValidationUtils.getLength(txtNumber) != 10 || !FormInputHelper.hasText(txtNumber)) {
                                txtNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                txtNumber.requestFocus();
                            } else {
                                Intent intent = new Intent(Service.this, PlansActivity.class);
                                FormInputHelper.putTextExtra(txtNumber, intent, "MobileNumber");
                                FormInputHelper.putTextExtra(operatorIdView, intent, "OperatorID");
                                FormInputHelper.putTextExtra(operatorNameInput, intent, "Operator");
                                intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString())));
                                intent.putExtra("IsDynamicService", true);
                                startActivityForResult(intent, 5477);
                            }
                        }
                    }
                }
            });

            ViewUtils.tag(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;

            buttonGrid.addView(v, params);
        }

        if (serviceParameters.getHas_bill().equals("1")) {
            View v = LayoutInflater.from(this).inflate(R.layout.service_button_view_2, null);
            TextView button = v.findViewById(R.id.button);
            // Service id 4 labels the same bill button as customer info; all other services show
            // view bill.
            if (serviceParameters.getService_id().equals(String.valueOf(4))) {
                button.setText(R.string.customer_info);
            } else {
                button.setText(R.string.view_bill);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Amount is not validated here because the bill reply supplies it; values are
                    // saved first so the request can read them from serviceParameters.
                    if (validateParameters(false)) {
                        try {
                            saveParameterValues();

                            HashMap<String, String> map = new HashMap<>();
                            map.put("service_type", AppUtils.encryptAes(serviceId));
                            map.put("operator_id", AppUtils.encryptAes(operatorIdView.getText().toString().trim()));

                            ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
                            for (int i = 0; i < parameters.size(); i++) {
                                ServiceParametersDetails parameter = parameters.get(i);
                                // Every parameter except amount is sent, hidden ones included,
                                // keyed by backend name and encrypted.
                                if (!parameter.getBackendName().equals("amount")) {
                                    if (parameter.getField().equals("select")) {
                                        // Select values were saved as JSON with key and value, and
                                        // only the key, the id, is sent.
                                        JSONObject jsonObject = new JSONObject(parameter.getValue());
                                        String key = jsonObject.getString("key");

                                        map.put(parameter.getBackendName(), AppUtils.encryptAes(key));
                                    } else if (parameter.getField().equals("date")) {
                                        // Date values are reshaped by HashUtils.formatValue using
                                        // the parameter's bill_fetch value before encryption.
                                        String value = HashUtils.formatValue(parameter.getBill_fetch(), parameter.getValue());
                                        map.put(parameter.getBackendName(), AppUtils.encryptAes(value));
                                    } else {
                                        map.put(parameter.getBackendName(), AppUtils.encryptAes(parameter.getValue()));
                                    }
                                }
                            }

                            // Set only after validation and map building succeed, so a failure
                            // before this line leaves the previous step in place.
                            requestStep = STEP_BILL_FETCH;

                            ApiRequest apiRequest = new ApiRequest(Service.this, Service.this, ApiUrls.BILL_FETCH, map, Service.this, true);
                            apiRequest.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ViewUtils.tag(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;

            buttonGrid.addView(v, params);
        }

        // services is a JSON object of optional flags; a malformed value skips both optional
        // buttons, while buttons already added stay.
        if (!serviceParameters.getServices().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(serviceParameters.getServices());
                if (jsonObject.has("heavyRefresh")) {
                    if (jsonObject.getString("heavyRefresh").equals("1")) {
                        View v = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
                        TextView button = v.findViewById(R.id.button);
                        button.setText(R.string.heavy_refresh);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Service.this, HeavyRefresh.class);
                                intent.putExtra("service_id", serviceId);
                                startActivity(intent);
                            }
                        });

                        ViewUtils.tag(button);

                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        params.width = 0;

                        buttonGrid.addView(v, params);
                    }
                }

                if (jsonObject.has("mobileToDTHID")) {
                    if (jsonObject.getString("mobileToDTHID").equals("1")) {
                        View v = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
                        TextView button = v.findViewById(R.id.button);
                        button.setText(R.string.mobile_number_to_dth_id);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Service.this, MobileToDTHID.class);
                                intent.putExtra("service_id", serviceId);
                                intent.putExtra("IsDynamicService", true);
                                startActivityForResult(intent, 6666);
                            }
                        });

                        ViewUtils.tag(button);

                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        params.width = 0;

                        buttonGrid.addView(v, params);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A plan sheet value opens DTHPlanImage with that value; an empty value or the text "null"
        // adds no button.
        if (!serviceParameters.getPlan_sheet().equals("") && !serviceParameters.getPlan_sheet().equals("null")) {
            View v = LayoutInflater.from(this).inflate(R.layout.service_button_view_3, null);
            TextView button = v.findViewById(R.id.button);
            button.setText(R.string.plan_sheet);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Service.this, DTHPlanImage.class);
                    intent.putExtra("PlanImage", serviceParameters.getPlan_sheet());
                    startActivity(intent);
                }
            });

            ViewUtils.tag(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;

            buttonGrid.addView(v, params);
        }

        // The grid stays hidden when the operator has none of the optional buttons.
        if (buttonGrid.getChildCount() > 0) {
            buttonGrid.setVisibility(View.VISIBLE);
        }

        // Restore the values entered before the operator was changed
        try {
            // Each saved value goes to the first new parameter with the same backend name,
            // wherever it now sits. For example an old number at index 0 can land at index 2 of
            // the new form. Parameters without a match are dropped.
            for (int i = 0; i < savedParameters.size(); i++) {
                ServiceParametersDetails oldParameter = savedParameters.get(i);

                ArrayList<ServiceParametersDetails> newParameters = serviceParameters.getParamsList();
                for (int j = 0; j < newParameters.size(); j++) {
                    ServiceParametersDetails newParameter = newParameters.get(j);

                    if (oldParameter.getBackendName().equals(newParameter.getBackendName())) {
                        View v = parametersLayout.getChildAt(j);

                        EditText txtParameter = v.findViewById(R.id.txtParameter);
                        String value = oldParameter.getValue();

                        // For select fields the saved JSON is split back into the id view and the
                        // visible text; if the saved value is not JSON the exception ends the
                        // whole restore.
                        if (newParameter.getField().equals("select")) {
                            TextView tvParameterID = v.findViewById(R.id.tvParameterID);
                            JSONObject jsonObject = new JSONObject(value);
                            tvParameterID.setText(jsonObject.getString("key"));
                            value = jsonObject.getString("value");
                        }

                        txtParameter.setText(value);

                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the views exist, because fetchLocation writes into the latitude and longitude
        // fields.
        if (needsLocation) {
            checkLocationPermission();
        }
    }

    /**
     * Copies the current text of each view into the matching ServiceParametersDetails; select
     * fields are stored as JSON with "key" from tvParameterID and "value" from the text. Other
     * methods read parameter values only after this has run.
     */
    public final void saveParameterValues() {
        try {
            ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
            for (int i = 0; i < parameters.size(); i++) {
                ServiceParametersDetails oldParameter = parameters.get(i);
                View v = parametersLayout.getChildAt(i);
                EditText txtParameter = v.findViewById(R.id.txtParameter);

                String value;
                if (oldParameter.getField().equals("select")) {
                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                    JSONObject jsonObject = new JSONObject();
                    // For example id "5" and text "North" are stored as
                    // {"key":"5","value":"North"}; the bill request and the success dialog parse
                    // this same shape.
                    jsonObject.put("key", tvParameterID.getText().toString().trim());
                    jsonObject.put("value", txtParameter.getText().toString().trim());

                    value = jsonObject.toString();
                } else {
                    value = txtParameter.getText().toString().trim();
                }

                oldParameter.setValue(value);
                parameters.set(i, oldParameter);

                // The same list is set back on every pass, so an exception part way leaves earlier
                // parameters updated and later ones with their old values.
                serviceParameters.setParamsList(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on request code to the picker or screen that was started. Most branches require
     * RESULT_OK and data, and find their target field again by backend name or extra_parameter, so
     * a result arriving after the form changed can land in no field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A newly chosen operator clears and rebuilds the form through loadOperatorDetails; the
        // values saved by openOperatorSelection are restored after the rebuild.
        if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");

            operatorIdView.setText(operator_id);
            operatorNameInput.setText(operator_name);

            loadOperatorDetails();
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            // The circle picker result fills both the id view and the visible circle name.
            String circle_id = data.getStringExtra("CircleID");
            String circle_name = data.getStringExtra("CircleName");

            try {
                int extraParam = indexOfExtraParameter("1");
                if (extraParam > -1) {
                    View v = parametersLayout.getChildAt(extraParam);
                    EditText txtParameter = v.findViewById(R.id.txtParameter);
                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                    tvParameterID.setText(circle_id);
                    txtParameter.setText(circle_name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            // The plan's amount and description fill the amount field and the plan text; the plan
            // text is forwarded to ServiceConfirm only for operators with has_plan or has_roffer
            // "1".
            String amount = data.getStringExtra("Amount");
            String plan = data.getStringExtra("Description");

            try {
                int amountParam = indexOfBackendName("amount");
                if (amountParam > -1) {
                    View v = parametersLayout.getChildAt(amountParam);
                    EditText txtParameter = v.findViewById(R.id.txtParameter);

                    txtParameter.setText(amount);
                    planView.setText(plan);
                    planView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            // A confirmation reply equal to the SUCCESS request type shows a summary dialog; any
            // other reply shows nothing here.
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");

            if (response.equals(RequestTypes.SUCCESS.toString())) {
                final String title = getResources().getString(R.string.payment_request_submitted);

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);

                    View v = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                    TextView tvTitle = v.findViewById(R.id.tvTitle);
                    ImageView ivOperator = v.findViewById(R.id.ivOperator);
                    TextView tvNumber = v.findViewById(R.id.tvNumber);
                    TextView tvOperatorCircle = v.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = v.findViewById(R.id.tvAmount);
                    final Button btnOk = v.findViewById(R.id.btnOk);

                    tvTitle.setText(title);

                    Bitmap operatorImage = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                    ivOperator.setImageBitmap(operatorImage);

                    // Non-amount, non-hidden values are joined one per line, using the visible
                    // text of select fields; for example number "9876543210" and a select saved as
                    // {"key":"5","value":"North"} give "9876543210\nNorth".
                    String numbers = "";
                    ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
                    for (int i = 0; i < parameters.size(); i++) {
                        ServiceParametersDetails parameter = parameters.get(i);
                        if (!parameter.getBackendName().equals("amount") && !parameter.getField().equals("hidden")) {
                            if (!numbers.equals("")) {
                                numbers = numbers + "\n";
                            }
                            if (parameter.getField().equals("select")) {
                                JSONObject jsonObject = new JSONObject(parameter.getValue());
                                numbers = numbers + jsonObject.getString("value");
                            } else {
                                numbers = numbers + parameter.getValue();
                            }
                        }
                    }

                    tvNumber.setText(numbers);
                    tvOperatorCircle.setText(operatorNameInput.getText().toString());
                    tvAmount.setText(getResources().getString(R.string.rupee) + amount);

                    builder.setView(v);

                    final AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    // DialogOkListener receives both the activity and the dialog, so the OK
                    // button's effect is defined there; the dialog itself cannot be cancelled by
                    // back or outside touches.
                    btnOk.setOnClickListener(new DialogOkListener(this, dialog));

                    ViewUtils.tag(btnOk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 9999 && resultCode == RESULT_OK && data != null) {
            // The billing unit id is written to both the id view and the visible text.
            String unitID = data.getStringExtra("UnitID");

            try {
                int extraParam = indexOfExtraParameter("2");
                if (extraParam > -1) {
                    View v = parametersLayout.getChildAt(extraParam);
                    EditText txtParameter = v.findViewById(R.id.txtParameter);
                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                    tvParameterID.setText(unitID);
                    txtParameter.setText(unitID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 6666 && resultCode == RESULT_OK && data != null) {
            // Sets the operator without loadOperatorDetails and puts the returned customer number
            // in the number field of the existing form.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            String customerNumber = data.getStringExtra("CustomerNumber");

            operatorIdView.setText(operatorId);
            operatorNameInput.setText(operatorName);

            try {
                int parameter = indexOfBackendName("number");
                if (parameter > -1) {
                    View v = parametersLayout.getChildAt(parameter);
                    EditText txtParameter = v.findViewById(R.id.txtParameter);

                    txtParameter.setText(customerNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 8888 && resultCode == RESULT_OK && data != null) {
            // The VIP pick fills its field and the amount, and makes the amount view visible even
            // if it was hidden as non-editable.
            String number = data.getStringExtra("Number");
            String amount = data.getStringExtra("Amount");

            try {
                int extraParam = indexOfExtraParameter("3");
                if (extraParam > -1) {
                    View v = parametersLayout.getChildAt(extraParam);
                    EditText txtParameter = v.findViewById(R.id.txtParameter);
                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                    tvParameterID.setText(number);
                    txtParameter.setText(number);
                }

                int number_obj = indexOfBackendName("amount");
                if (number_obj > -1) {
                    View v = parametersLayout.getChildAt(number_obj);
                    EditText txtParameter = v.findViewById(R.id.txtParameter);

                    txtParameter.setText(amount);
                    v.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // Result code 2002 is not started from this class; its reply text is passed to
            // AppUtils.showRechargeResultPopup.
            AppUtils.showRechargeResultPopup(response, this, this);
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri contactData = data.getData();

            // The picked contact URI is queried for its phone number column; the cursor is read
            // only when it has a first row.
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    number = PhoneNumberUtils.stripSeparators(number);
                    // Drop the country code from numbers longer than 10 digits
                    if (number.length() != 10) {
                        // Only numbers not already 10 characters long are trimmed: "+919876543210"
                        // becomes "9876543210", "919876543210" also becomes "9876543210", and
                        // "09876543210" is kept as it is.
                        if (number.startsWith("+91")) {
                            number = number.substring(3);
                        } else if (number.startsWith("91")) {
                            number = number.substring(2);
                        }
                    }

                    EditText txtNumber = null;
                    int indexOfNumber = indexOfBackendName("number");
                    if (indexOfNumber > -1) {
                        View v = parametersLayout.getChildAt(indexOfNumber);
                        txtNumber = v.findViewById(R.id.txtParameter);
                    }
                    if (txtNumber != null) {
                        txtNumber.setText(number);
                    }
                }
            }
        } else if (requestCode == 7777 && resultCode == RESULT_OK && data != null) {
            // The box name goes into both views of the box field, while the box id is sent to
            // fetch that box's packages.
            String name = data.getStringExtra("Name");
            String id = data.getStringExtra("BoxID");

            try {
                int extraParam = indexOfExtraParameter("4");
                if (extraParam > -1) {
                    View v = parametersLayout.getChildAt(extraParam);
                    EditText txtParameter = v.findViewById(R.id.txtParameter);
                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                    tvParameterID.setText(name);
                    txtParameter.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The package request starts even when the form has no box field.
            requestStep = STEP_DTH_PACKAGES;

            HashMap<String, String> map_1 = new HashMap<>();
            map_1.put("box_id", AppUtils.encryptAes(id));

            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.SET_TOP_BOX_DETAILS, map_1, this, true);
            apiRequest.execute();
        } else if (requestCode == 5555 && resultCode == RESULT_OK && data != null) {
            // The package name fills its field, the key and description are shown under it, and
            // the amount is filled and made visible.
            String packageName = data.getStringExtra("Name");
            String amount = data.getStringExtra("Amount");
            String key = data.getStringExtra("Key");
            String description = data.getStringExtra("Description");

            try {
                int extraParam = indexOfExtraParameter("5");
                if (extraParam > -1) {
                    View v = parametersLayout.getChildAt(extraParam);
                    EditText txtParameter = v.findViewById(R.id.txtParameter);
                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);
                    TextView tvParameterRemark = v.findViewById(R.id.tvParameterRemark);

                    tvParameterID.setText(packageName);
                    txtParameter.setText(packageName);
                    tvParameterRemark.setText("Key: " + key + "\n" + description);
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }

                int number = indexOfBackendName("amount");
                if (number > -1) {
                    View v = parametersLayout.getChildAt(number);
                    EditText txtParameter = v.findViewById(R.id.txtParameter);

                    txtParameter.setText(amount);
                    v.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 100) {
            // Result of the location settings resolution started in fetchLocation: accepting
            // retries fetchLocation, declining shows the enable dialog.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    fetchLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showEnableLocationDialog();
                    break;
            }
        }
    }

    /**
     * 6571 is the contacts permission from the number field's icon, and 101 is the location
     * permission from checkLocationPermission. A denied location permission shows
     * showEnableLocationDialog, whose button requests it again, so the prompt repeats until the
     * permission is granted or the dialog is dismissed.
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
                AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    /**
     * Clears the form and buttons and hides the operator-dependent views before requesting details
     * for the operator id now shown. Clearing first keeps parametersLayout's child indices
     * matching the new parameter list that buildParameterViews will add.
     */
    public final void loadOperatorDetails() {
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);

        parametersLayout.removeAllViews();
        buttonGrid.removeAllViews();

        // Clearing the plan text stops a plan chosen for the previous operator from being
        // forwarded to ServiceConfirm.
        planView.setText("");

        requestStep = STEP_OPERATOR_DETAILS;
        HashMap<String, String> map = new HashMap<>();
        map.put("operator_id", AppUtils.encryptAes(operatorIdView.getText().toString().trim()));

        ApiRequest apiRequest = new ApiRequest(Service.this, Service.this, ApiUrls.OPERATOR_DETAILS, map, Service.this, true);
        apiRequest.execute();
    }

    /**
     * Snapshots the current form into savedParameters and opens SelectOperatorNew with request
     * code 9876. The snapshot updates the current parameter objects in place and keeps the same
     * list, so savedParameters stays valid after loadOperatorDetails replaces serviceParameters.
     */
    public final void openOperatorSelection() {
        try {
            ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();

            for (int i = 0; i < parameters.size(); i++) {
                ServiceParametersDetails oldParameter = parameters.get(i);

                String value;
                View v = parametersLayout.getChildAt(i);
                EditText txtParameter = v.findViewById(R.id.txtParameter);

                if (oldParameter.getField().equals("select")) {
                    TextView tvParameterID = v.findViewById(R.id.tvParameterID);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", tvParameterID.getText().toString().trim());
                    jsonObject.put("value", txtParameter.getText().toString().trim());

                    value = jsonObject.toString();
                } else {
                    value = txtParameter.getText().toString().trim();
                }

                oldParameter.setValue(value);
                parameters.set(i, oldParameter);
            }

            // If serviceParameters is still null, the exception skips this assignment and the
            // previous snapshot is kept; the selection screen opens either way.
            savedParameters = parameters;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Service.this, SelectOperatorNew.class);
        intent.putExtra("OperatorList", operators);
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    /**
     * Both rationale branches make the same request with code 101; once the permission is held,
     * fetchLocation runs directly.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(Service.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            } else {
                ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        } else {
            fetchLocation();
        }
    }

    /**
     * Checks the device location settings for a single high-accuracy request, then asks for
     * updates; the callback fills the latitude and longitude fields from the first fix and then
     * stops further updates.
     */
    public final void fetchLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        final SettingsClient client = LocationServices.getSettingsClient(this);

        // A new callback replaces the field each time, so only the latest request's callback is
        // stored here.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // A single fix is enough, so stop the updates right away
                Task<Void> removeTask = locationClient.removeLocationUpdates(this);

                removeTask.addOnCompleteListener(Service.this, new LocationListener(Service.this));

                removeTask.addOnSuccessListener(Service.this, new LocationUpdatesStoppedListener(Service.this));

                removeTask.addOnFailureListener(Service.this, new LocationStopFailureListener(Service.this));

                // Coordinates are written with Double.toString, for example 12.9716 and 77.5946; a
                // null location only shows a warning and leaves the fields as they were.
                if (location != null) {
                    Double longitude = location.getLongitude();
                    Double latitude = location.getLatitude();

                    int indexOfLatitude = indexOfBackendName("latitude");
                    if (indexOfLatitude > -1) {
                        View v = parametersLayout.getChildAt(indexOfLatitude);
                        EditText txtParameter = v.findViewById(R.id.txtParameter);

                        txtParameter.setText(latitude.toString());
                    }

                    int indexOfLongitude = indexOfBackendName("longitude");
                    if (indexOfLongitude > -1) {
                        View v = parametersLayout.getChildAt(indexOfLongitude);
                        EditText txtParameter = v.findViewById(R.id.txtParameter);

                        txtParameter.setText(longitude.toString());
                    }
                } else {
                    AppUtils.showToast(Service.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Updates every 10 seconds and no faster than every 5; priority 100 is the library's
        // high-accuracy level. Only the first result is used, so these intervals matter only until
        // it arrives.
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(100);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);

        // The settings check runs before any updates are requested, so updates start only after
        // the device settings allow this request.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse o) {
                // Runs on the activity's main thread, so Looper.myLooper() delivers location
                // results on the main looper where the form views can be changed.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A resolvable failure shows the system dialog with request code 100, handled in
                // onActivityResult; SETTINGS_CHANGE_UNAVAILABLE only shows a warning, and other
                // status codes do nothing.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        try {
                            resolvable.startResolutionForResult(Service.this, 100);
                        } catch (IntentSender.SendIntentException ex) {
                            AppUtils.showToast(Service.this, MessageType.ERROR, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(Service.this, MessageType.WARNING, errorMessage);
                        break;
                }
            }
        });

    }

    /**
     * Cancelable, so the user can leave without location; the enable button restarts the
     * permission check, which leads back to fetchLocation once the permission is granted.
     */
    public final void showEnableLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Service.this);
        builder.setCancelable(true);

        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);

        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });

        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the add-money options chosen by "1" flags in the reply and opens the matching screen
     * when one is tapped. A missing key read with getString throws JSONException, which is caught
     * and leaves no dialog shown.
     */
    public final void showAddMoneyDialog(String json_response) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            JSONObject jsonObject = new JSONObject(json_response);

            Boolean upi_enabled = jsonObject.getString("").equals("1");
            Boolean upi_app_enabled = jsonObject.getString("").equals("1");
            String upi_msg = jsonObject.getString("");
            String upi_app_msg = jsonObject.getString("upi_app_msg");

            // Payment gateway sub-options are shown only when pgw_status is "1"; otherwise all
            // five are hidden whatever their own flags say.
            Boolean pg_enabled = jsonObject.getString("pgw_status").equals("1");
            Boolean pg_nb_enabled = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean pg_upi_enabled = jsonObject.getString("").equals("1");
            Boolean pg_dc_enabled = jsonObject.getString(!jsonObject.has("pgw_debit_card") ? "" : "pgw_debit_card").equals("1");
            Boolean pg_cc_enabled = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean pg_wallet_enabled = jsonObject.getString("pgw_wallet").equals("1");

            String upi_app_message = jsonObject.getString("");
            // Message keys fall back to alternative names: pg_cc_message when present, otherwise
            // cc_msg; the net banking and wallet messages follow the same pattern.
            String pg_cc_msg = jsonObject.getString(!jsonObject.has("pg_cc_message") ? "cc_msg" : "pg_cc_message");
            String pg_dc_msg = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : upi_app_message;
            String pg_nb_msg = jsonObject.getString(!jsonObject.has("pg_nb_message") ? "nb_msg" : "pg_nb_message");
            String pg_upi_msg = jsonObject.getString(!jsonObject.has("") ? "" : "");
            String pg_wallet_msg = jsonObject.getString(!jsonObject.has("pg_wallet_message") ? "wallet_msg" : "pg_wallet_message");

            // The VPA flag and message are optional and default to hidden and empty text when
            // their keys are absent.
            Boolean cashfree_vpa = false;
            if (jsonObject.has("cashfree_vpa")) {
                cashfree_vpa = jsonObject.getString("cashfree_vpa").equals("1");
            }

            String vpa_msg = "";
            if (jsonObject.has("cashfree_vpa_msg")) {
                vpa_msg = jsonObject.getString("cashfree_vpa_msg");
            }

            String vpa_address = "";
            if (jsonObject.has("")) {
                vpa_address = jsonObject.getString("");
            }

            final String vpaAddress = vpa_address;

            View v = LayoutInflater.from(this).inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upi_layout = v.findViewById(R.id.upi_layout);
            RoundRectView bank_layout = v.findViewById(R.id.bank_layout);
            RoundRectView upi_apps_layout = v.findViewById(R.id.upi_apps_layout);
            RoundRectView icici_layout = v.findViewById(R.id.icici_layout);
            RoundRectView collect_pay_request_layout = v.findViewById(R.id.collect_pay_request_layout);

            RoundRectView pg_upi_layout = v.findViewById(R.id.pg_upi_layout);
            RoundRectView pg_cc_layout = v.findViewById(R.id.pg_cc_layout);
            RoundRectView pg_dc_layout = v.findViewById(R.id.pg_dc_layout);
            RoundRectView pg_nb_layout = v.findViewById(R.id.pg_nb_layout);
            RoundRectView pg_wallet_layout = v.findViewById(R.id.pg_wallet_layout);

            RoundRectView vpa_layout = v.findViewById(R.id.vpa_layout);

            TextView tvUPIMsg = v.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = v.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppMsg = v.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = v.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = v.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = v.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = v.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = v.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = v.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = v.findViewById(R.id.tvVPAMsg);

            tvUPIMsg.setText(upi_msg);
            tvUPIAppMsg.setText(upi_app_msg);
            tvICICIMsg.setText("");
            tvPGUPIMsg.setText(pg_upi_msg);
            tvPGCCMsg.setText(pg_cc_msg);
            tvPGDCMsg.setText(pg_dc_msg);
            tvPGNBMsg.setText(pg_nb_msg);
            tvPGWalletMsg.setText(pg_wallet_msg);
            tvVPAMsg.setText(vpa_msg);

            if (upi_enabled) {
                upi_layout.setVisibility(View.VISIBLE);
            } else {
                upi_layout.setVisibility(View.GONE);
            }

            if (upi_app_enabled) {
                upi_apps_layout.setVisibility(View.VISIBLE);
            } else {
                upi_apps_layout.setVisibility(View.GONE);
            }

            // The ICICI and collect-pay options are hidden regardless of the reply, so their click
            // handlers below are never reached from this dialog.
            icici_layout.setVisibility(View.GONE);
            collect_pay_request_layout.setVisibility(View.GONE);

            if (pg_enabled) {
                if (pg_upi_enabled) {
                    pg_upi_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_upi_layout.setVisibility(View.GONE);
                }

                if (pg_cc_enabled) {
                    if (pg_cc_enabled) {
                        pg_cc_layout.setVisibility(View.VISIBLE);
                    } else {
                        pg_cc_layout.setVisibility(View.GONE);
                    }
                } else {
                    pg_cc_layout.setVisibility(View.GONE);
                }

                if (pg_dc_enabled) {
                    pg_dc_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_dc_layout.setVisibility(View.GONE);
                }

                if (pg_nb_enabled) {
                    pg_nb_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_nb_layout.setVisibility(View.GONE);
                }

                if (pg_wallet_enabled) {
                    pg_wallet_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_wallet_layout.setVisibility(View.GONE);
                }
            } else {
                pg_upi_layout.setVisibility(View.GONE);
                pg_cc_layout.setVisibility(View.GONE);
                pg_dc_layout.setVisibility(View.GONE);
                pg_nb_layout.setVisibility(View.GONE);
                pg_wallet_layout.setVisibility(View.GONE);
            }

            if (cashfree_vpa) {
                vpa_layout.setVisibility(View.VISIBLE);
            } else {
                vpa_layout.setVisibility(View.GONE);
            }

            alert.setView(v);

            // The dialog is shown before the listeners are attached; each listener captures this
            // dialog and dismisses it before starting its screen.
            AlertDialog dialog = alert.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoney.class);
                    startActivity(intent);
                }
            });
            bank_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, FundRequest.class);
                    startActivity(intent);
                }
            });
            upi_apps_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, SelectUPIApp.class);
                    startActivity(intent);
                }
            });
            icici_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyICICI.class);
                    startActivity(intent);
                }
            });
            collect_pay_request_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, CollectPayRequest.class);
                    startActivity(intent);
                }
            });
            // All five gateway options open AddMoneyCashfree and differ only in the boolean extra
            // that names the payment method.
            pg_upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });
            pg_cc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pg_dc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });
            pg_nb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });
            pg_wallet_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });
            // The VPA option passes the address read from the reply to AddMoneyCashfreeVPA.
            vpa_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", vpaAddress);
                    startActivity(intent);
                }
            });

            ViewUtils.tag(upi_layout, bank_layout, upi_apps_layout, icici_layout, collect_pay_request_layout,
                    pg_upi_layout, pg_cc_layout, pg_dc_layout, pg_nb_layout, pg_wallet_layout, vpa_layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the recent recharge list from scratch on each call, one row per map, with a divider
     * between rows but not before the first.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recharges) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < recharges.size(); i++) {
            if (i > 0) {
                View v = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(v);
            }

            View v = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = v.findViewById(R.id.ivOperator);
            TextView tvNumber = v.findViewById(R.id.tvNumber);
            TextView tvAmount = v.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = v.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = v.findViewById(R.id.tvStatus);

            HashMap<String, String> map = recharges.get(i);
            String rechargeID = map.get("recharge_id");
            String operatorId = map.get("operator_id");
            AppUtils.loadBannerImage(this, ivOperator, map.get("operator_image"));
            tvNumber.setText(map.get("number"));
            tvAmount.setText(map.get("amount"));
            tvDate.setText(map.get("date"));

            String status = map.get("status");
            // Status text and color come from the TransactionStatus values; a status matching none
            // of them leaves the row's status view as inflated.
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

            // Each row opens its recharge through RechargeItemListener using the row's status and
            // recharge id.
            v.setOnClickListener(new RechargeItemListener(this, status, rechargeID));

            ViewUtils.tag(v);

            recentRechargeLayout.addView(v);
        }
    }

    /**
     * Downloads one operator's icon on a background thread and, back on the main thread, replaces
     * that operator in the activity's operators list with a copy holding the bitmap.
     */
    public class OperatorIconTask extends AsyncTask<Operator, Void, Bitmap> {

        public Operator operator;

        @Override
        public Bitmap doInBackground(Operator... operators) {
            operator = operators[0];
            // An empty image name skips the download and returns null; a failed download also
            // returns null.
            if (!operator.getImage_name().equals("")) {
                // The URL is built by OperatorUtils.buildImageUrl from the operator and a builder
                // seeded with ApiUrls.BASE_URL.
                String url = OperatorUtils.buildImageUrl(operator, new StringBuilder().append(ApiUrls.BASE_URL));
                try {
                    URL operatorImage = new URL(url);
                    Bitmap bitmap = BitmapFactory.decodeStream(operatorImage.openStream());
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The copy is stored even when the bitmap is null, and the index is looked up by
            // operator id in whatever operators list the activity holds when the download
            // finishes.
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            operators.set(AppUtils.indexOfOperator(operators, operator.getOperator_id()), newOperator);
        }
    }

    public void onAddMoneyClick(View view) {
    }

    /**
     * Snapshots the form and opens operator selection, the same as tapping the operator field.
     */
    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    /**
     * Validates with the amount check, then opens ServiceConfirm with request code 2001; its
     * result shows the success dialog in onActivityResult.
     */
    public void onProceedRechargeClick(View view) {
        if (validateParameters(true)) {
            try {
                Intent intent = new Intent(Service.this, ServiceConfirm.class);
                intent.putExtra("service_id", serviceId);
                intent.putExtra("service_name", getSupportActionBar().getTitle());
                intent.putExtra("operator_id", operatorIdView.getText().toString().trim());
                intent.putExtra("operator_name", operatorNameInput.getText().toString().trim());
                intent.putExtra("operator_image", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString())));

                // Values are written into serviceParameters before it goes into the intent, so
                // ServiceConfirm and the later success dialog see what is on screen.
                saveParameterValues();

                intent.putExtra("service_parameters", serviceParameters);

                // The plan text is forwarded only for operators with plans or R Offer and only
                // when a plan was picked.
                if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                    String plan = planView.getText().toString().trim();
                    if (!plan.equals("")) {
                        intent.putExtra("plan", plan);
                    }
                }

                startActivityForResult(intent, 2001);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
