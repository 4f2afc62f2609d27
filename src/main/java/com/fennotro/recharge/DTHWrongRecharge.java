/*
 * Lets the user report a DTH recharge sent to the wrong number. onCreate requests the operator
 * list, and onResponse fills a grid whose OperatorAdapter remembers the tapped cell in
 * selectedPosition. onSubmitClick runs isValidate and, if it passes, posts the selected operator
 * with the wrong number, right number and description. Both requests report to this activity, so
 * requestState is set before each call to tell onResponse which reply it is handling.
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

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;

import app.util.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class DTHWrongRecharge extends AppCompatActivity implements ResponseListener2 {

    /**
     * Draws operator cells and tracks the single selected one; the highlight is worked out from
     * selectedPosition on every bind rather than kept in the views.
     */
    public class OperatorAdapter extends ArrayAdapter<Operator> {

        public Context context;
        public int layoutRes;
        public ArrayList<Operator> operators;
        /**
         * -1 means nothing is selected yet; isValidate blocks submission until a cell is tapped.
         */
        public int selectedPosition = -1;

        public OperatorAdapter(Context context, int layoutRes, ArrayList<Operator> operators) {
            super(context, layoutRes, operators);
            this.context = context;
            this.layoutRes = layoutRes;
            this.operators = operators;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            ImageView icon = (ImageView) view.findViewById(R.id.operator_image);
            TextView nameView = (TextView) view.findViewById(R.id.tvOperator);
            RelativeLayout backgroundLayout = (RelativeLayout) view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = (LinearLayout) view.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);
            nameView.setText(operator.getOperator_name());
            AppUtils.loadBannerImage(context, icon, operator.getImage_name());

            // The selected cell gets the primary-color border and its triangle marker; every other
            // cell is reset to the gray border with the marker hidden.
            if (selectedPosition == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redrawing the whole grid after recording the position moves the highlight:
                    // the old cell rebinds as unselected and the tapped one as selected.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    public GridView operatorGrid;
    public EditText wrongNumber, rightNumber, description;
    public Button submitButton;

    /**
     * Holds operatorsRequest or submitRequest for the call in flight; while it is 0 a reply
     * matches neither branch of onResponse and is ignored.
     */
    public Integer requestState = 0;
    public final Integer operatorsRequest = 1;
    public final Integer submitRequest = 2;

    @Override
    public void onResponse(String response, boolean isError) {

        if (!isError) {

            if (requestState.compareTo(operatorsRequest) == 0) {

                // A bare "1" reply shows the package-not-assigned notice instead of being parsed,
                // and the grid gets no adapter.
                if (response.equals("1")) {

                    AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.package_not_assigned_please_contact_admin));

                } else {

                    ArrayList<Operator> operators = new ArrayList<>();

                    try {

                        // Each element needs "operator_id", "operator_name" and "icon"; a parse
                        // error is logged and the grid still shows the operators read before it.
                        JSONArray operatorArray = new JSONArray(response);

                        for (int i = 0; i < operatorArray.length(); i++) {

                            JSONObject operatorObject = operatorArray.getJSONObject(i);

                            String id = operatorObject.getString("operator_id");
                            String name = operatorObject.getString("operator_name");
                            String icon = operatorObject.getString("icon");
                            // No value is given for the fourth Operator field here.
                            operators.add(new Operator(id, name, icon, null));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    OperatorAdapter adapter = new OperatorAdapter(this, R.layout.operator_view_1, operators);
                    operatorGrid.setAdapter(adapter);

                }

            } else if (requestState.compareTo(submitRequest) == 0) {

                // Only a reply equal to the string of RequestTypes.CANCEL_ORDER counts as success
                // and closes the screen; "3" means no recharge to the incorrect number was found,
                // and any other reply is reported as a failed submission.
                if (response.equals(RequestTypes.CANCEL_ORDER.toString())) {
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.submitted));
                    finish();
                } else if (response.equals("3")) {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.recharge_of_incorrect_number_not_found));
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.failed_to_submit));
                }

            }

        }

    }

    /**
     * Checks in a fixed order and stops at the first failure: operator, wrong number, right
     * number, the two numbers differing, then description. A failing field gets an error and
     * focus; a missing operator only shows a toast.
     */
    private boolean isValidate() {

        boolean isValid;

        OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();
        // Before the operators reply arrives the grid has no adapter, which counts as no
        // selection.
        int selectedPosition = operatorAdapter == null ? -1 : operatorAdapter.selectedPosition;

        if (selectedPosition < 0) {

            isValid = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_operator));

        } else if (ValidationUtils.isTextEqual(wrongNumber, "")) {

            isValid = false;
            wrongNumber.setError(getResources().getString(R.string.please_enter_wrong_number));
            wrongNumber.requestFocus();

        } else if (ValidationUtils.isTextEqual(rightNumber, "")) {

            isValid = false;
            rightNumber.setError(getResources().getString(R.string.please_enter_right_number));
            rightNumber.requestFocus();

        } else if (FormInputHelper.getTrimmedText(wrongNumber).equals(rightNumber.getText().toString().trim())) {

            isValid = false;
            rightNumber.setError(getResources().getString(R.string.incorrect_and_correct_number_cannot_be_same));
            rightNumber.requestFocus();

        } else if (ValidationUtils.isTextEqual(description, "")) {

            isValid = false;
            description.setError(getResources().getString(R.string.please_enter_description));
            description.requestFocus();

        } else {
            isValid = true;
        }

        return isValid;
    }

    public void onSubmitClick(View view) {

        if (isValidate()) {

            // isValidate has already ensured an adapter and a selectedPosition of 0 or more, so
            // getItem returns a listed operator.
            OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
            Operator operator = adapter.getItem(adapter.selectedPosition);

            HashMap<String, String> params = new HashMap<>();
            // Only the operator ID is passed through AppUtils.encryptAes here; the three text
            // fields go through ValidationUtils.putText under their own keys.
            params.put("operator_id", AppUtils.encryptAes(operator.getOperator_id()));
            ValidationUtils.putText(wrongNumber, params, "incorrect_number");
            ValidationUtils.putText(rightNumber, params, "correct_number");
            ValidationUtils.putText(description, params, "description");

            // Set before execute so the reply is routed to the submit branch of onResponse.
            requestState = submitRequest;
            new ApiRequest(this, this, ApiUrls.DTH_WRONG_RECHARGE_SUBMIT, params, this, true).execute();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = (GridView) findViewById(R.id.gvOperators);
        wrongNumber = (EditText) findViewById(R.id.txtWrongNumber);
        rightNumber = (EditText) findViewById(R.id.txtRightNumber);
        description = (EditText) findViewById(R.id.txtDescription);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        requestState = operatorsRequest;
        // The operator list request takes no parameters; its reply fills the grid.
        new ApiRequest(this, this, ApiUrls.DTH_OPERATORS, new HashMap<>(), this, true).execute();

        ViewUtils.applyClickEffect(submitButton);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
