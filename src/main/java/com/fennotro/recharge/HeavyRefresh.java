/*
 * Runs a "heavy refresh" request for a customer number on an operator chosen from a grid. onCreate
 * requests the operator list, onProceedClick checks the selection and the number and sends the
 * refresh request, and onResponse handles both replies. Both requests report back to this one
 * listener, so currentState is set just before each request to tell onResponse which reply it is
 * handling. The selection lives in the adapter's selectedPosition, which onProceedClick and the
 * result dialog both read.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;

import app.util.ValidationUtils;

public class HeavyRefresh extends AppCompatActivity implements ResponseListener2 {

    public GridView operatorGrid;
    public EditText customerNumberField;
    public Button proceedButton;
    // Tells which request the next response belongs to
    public Integer currentState = 0;
    public final Integer STATE_LOAD_OPERATORS = 1;
    public final Integer STATE_RECHARGE = 2;

    public class OperatorAdapter extends ArrayAdapter<Operator> {

        /**
         * -1 means no operator is chosen yet, and onProceedClick refuses to continue while the
         * value is negative.
         */
        public int selectedPosition = -1;
        public Context context;
        public int layoutResourceId;
        public ArrayList<Operator> operators;

        public OperatorAdapter(@NonNull Context context, int layoutResourceId, @NonNull ArrayList<Operator> operators) {
            super(context, layoutResourceId, operators);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.operators = operators;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new cell is inflated on every call and convertView is ignored, so every redraw
            // rebuilds each cell with the current highlight.
            View layout = LayoutInflater.from(context).inflate(layoutResourceId, null);
            ImageView operatorImage = layout.findViewById(R.id.operator_image);
            TextView textView = layout.findViewById(R.id.tvOperator);
            RelativeLayout backgroundLayout = layout.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = layout.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);
            textView.setText(operator.getOperator_name());
            AppUtils.loadBannerImage(context, operatorImage, operator.getImage_name());

            // Only the cell at selectedPosition gets the primary border and the triangle marker;
            // every other cell gets the gray border.
            if(selectedPosition == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    // Redrawing the whole grid moves the highlight, so exactly one cell looks
                    // selected after a tap.
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickFeedback(layout);

            return layout;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are dropped here without a message to the user.
        if(!isError) {
            if(currentState.compareTo(STATE_LOAD_OPERATORS) == 0) {
                // A body of exactly "1" means no package is assigned, and the operator grid is
                // left without an adapter.
                if(response.equals("1")) {
                    AppUtils.showToast(this , MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<Operator>();
                    try {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String image_name = object.getString("icon");
                            operators.add(new Operator(operator_id, operator_name, image_name, null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    OperatorAdapter adapter = new OperatorAdapter(this, R.layout.operator_view_1, operators);
                    operatorGrid.setAdapter(adapter);
                }
            } else if(currentState.compareTo(STATE_RECHARGE) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View layout = LayoutInflater.from(this).inflate(R.layout.heavy_refresh_dialog, null);
                    TextView descriptionView = layout.findViewById(R.id.tvDescription);
                    ImageView operatorImage = layout.findViewById(R.id.ivOperator);
                    TextView operatorView = layout.findViewById(R.id.tvOperator);
                    TextView customerNumberView = layout.findViewById(R.id.tvCustomerNumber);
                    TextView customerNameView = layout.findViewById(R.id.tvCustomerName);
                    ImageView statusView = layout.findViewById(R.id.ivStatus);
                    Button okButton = layout.findViewById(R.id.btnOk);

                    // A successful reply comes in one of three shapes: a "data" object with
                    // "Message" and "CustomerName", a top-level "message" with no customer name,
                    // or top-level "desc" and "customerName".
                    if(status.equals("1")) {
                        String description = "";
                        String customerName = "";

                        if(object.has("data")){
                            object = object.getJSONObject("data");
                            description = object.getString("Message");
                            customerName = object.getString("CustomerName");
                        } else {
                            if(object.has("message")) {
                                description = object.getString("message");
                            } else {
                                description = object.getString("desc");
                                customerName = object.getString("customerName");
                            }
                        }

                        descriptionView.setText(description);
                        customerNameView.setText(customerName);
                        statusView.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        // A failed reply must carry "message"; if that key is missing the
                        // exception is caught below and no dialog appears.
                        descriptionView.setText(object.getString("message"));
                        statusView.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }

                    // The dialog shows the number and operator as they stand when the reply
                    // arrives, read from the field and the adapter's current selection.
                    customerNumberView.setText(customerNumberField.getText().toString().trim());

                    OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                    Operator operator = adapter.getItem(adapter.selectedPosition);

                    operatorView.setText(operator.getOperator_name());
                    AppUtils.loadBannerImage(this, operatorImage, operator.getImage_name());

                    builder.setView(layout);
                    // The dialog cannot be dismissed with back or an outside tap, so the OK button
                    // is the only way to close it.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Only success closes the screen; after a failure the user stays here
                            // and can change the input and try again.
                            if(status.equals("1")) {
                                finish();
                            }
                        }
                    });
                    ViewUtils.applyClickFeedback(okButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onProceedClick(View v) {
        Boolean proceed = true;
        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();

        // The adapter is null when the operator list never loaded, for example after the "1"
        // reply, so this case is checked before selectedPosition is read.
        if(adapter == null || adapter.selectedPosition < 0) {
            proceed = false;
            AppUtils.showToast(this , MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if(ValidationUtils.textEquals(customerNumberField, "")) {
            proceed = false;
            customerNumberField.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberField.requestFocus();
        }

        if(proceed) {
            Operator operator = adapter.getItem(adapter.selectedPosition);

            HashMap<String, String> map = new HashMap<>();
            map.put("operator_id", AppUtils.encryptAes(operator.getOperator_id()));
            ValidationUtils.putEncodedText(customerNumberField, map, "number");

            // The state is set before the request is sent so that its reply is routed to the
            // recharge branch of onResponse.
            currentState = STATE_RECHARGE;
            ApiRequest request = new ApiRequest(this, this, ApiUrls.HEAVY_REFRESH, map, this, true);
            request.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy_refresh);

        getSupportActionBar().setTitle(R.string.heavy_refresh);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Find Views
        operatorGrid = findViewById(R.id.gvOperators);
        customerNumberField = findViewById(R.id.txtCustomerNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // The operator request has no parameters; its reply fills the grid through the
        // STATE_LOAD_OPERATORS branch.
        currentState = STATE_LOAD_OPERATORS;
        HashMap<String, String> map = new HashMap<>();
        ApiRequest request = new ApiRequest(HeavyRefresh.this, this, ApiUrls.HEAVY_REFRESH_OPERATORS, map, this, true);
        request.execute();

        ViewUtils.applyClickFeedback(proceedButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Navigating up closes the screen the same way the back key does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
