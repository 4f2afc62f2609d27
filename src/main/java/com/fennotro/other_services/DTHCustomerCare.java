/*
 * Shows DTH operators with their customer-care numbers and places a phone call when a row is
 * tapped. onCreate shows a shimmer placeholder and sends one ApiRequest with no parameters. The
 * reply comes back through onResponse, which turns the JSON array into one string map per operator
 * and hands the list to CustomerCareAdapter. The adapter fills a row from each map. On a tap it
 * either asks for CALL_PHONE or calls through makeCall.
 */
package com.fennotro.other_services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.activity.PermissionUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.compat.AppGlobals;

public class DTHCustomerCare extends AppCompatActivity implements ResponseListener2 {

    public ListView operatorList;
    /**
     * Attached as the list's empty view only after a successful response, so it appears when
     * parsing produced no operators.
     */
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_care);
        getSupportActionBar().setTitle(R.string.dth_customer_care);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorList = findViewById(R.id.listView);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // Start in the loading state; onResponse reverses both visibilities whether or not the
        // request failed.
        operatorList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The activity is passed as the listener, so the result arrives in onResponse.
        new ApiRequest(DTHCustomerCare.this, DTHCustomerCare.this, ApiUrls.DTH_CUSTOMER_CARE, new HashMap<>(), DTHCustomerCare.this, Boolean.FALSE).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like the back button for this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Runs on error as well, so the shimmer is always removed; on error the list is shown with
        // no adapter and no empty view attached.
        operatorList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            // getString throws on any missing key, which ends the loop: operators parsed before
            // the bad entry are kept and shown, later ones are dropped, and a reply that is not a
            // JSON array gives an empty list.
            try{
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String OperatorID = jsonObject.getString("operator_id");
                    String Name = jsonObject.getString("operator_name");
                    String CareNumber = jsonObject.getString("care_number");
                    String Icon = jsonObject.getString("icon");

                    // The icon is stored under operator_image, and getView reads it back under
                    // that key.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("operator_id", OperatorID);
                    map.put("operator_name", Name);
                    map.put("care_number", CareNumber);
                    map.put("operator_image", Icon);
                    list.add(map);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Built even after a parse failure, so a reply with no usable entries shows the empty
            // view.
            CustomerCareAdapter adapter = new CustomerCareAdapter(DTHCustomerCare.this, R.layout.customer_care_view, list);
            operatorList.setAdapter(adapter);
            operatorList.setEmptyView(emptyView);
        }
    }

    /**
     * Turns each operator map into a customer_care_view row and a tap on that row into a call.
     */
    public class CustomerCareAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public int layoutView;
        public ArrayList<HashMap<String, String>> data;
        /**
         * Number of the most recently tapped row, read from its text view at click time.
         */
        public String selectedNumber;

        public CustomerCareAdapter(@NonNull Context context, int layoutView, @NonNull ArrayList<HashMap<String, String>> data) {
            super(context, layoutView, data);
            this.context = context;
            this.layoutView = layoutView;
            this.data = data;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call and convertView is not reused, so each row's
            // views and click listener belong to that row alone.
            convertView = inflater.inflate(layoutView, null);

            ImageView iVOperator = convertView.findViewById(R.id.ivOperator);
            ImageView iVCall = convertView.findViewById(R.id.ivCall);
            TextView txtOperatorName = convertView.findViewById(R.id.tvOperatorName);
            TextView txtCustomerCare = convertView.findViewById(R.id.tvCustomerCare);

            HashMap<String, String> map = data.get(position);
            String OperatorID = map.get("operator_id");
            String Name = map.get("operator_name");
            String CareNumber = map.get("care_number");
            String Icon = map.get("operator_image");

            AppUtils.loadBannerImage(context, iVOperator, Icon);
            txtOperatorName.setText(Name);
            txtCustomerCare.setText(CareNumber);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the trimmed number from this row's care-number text, not from the map.
                    selectedNumber = FormInputHelper.getTrimmedText(txtCustomerCare);
                    // Without CALL_PHONE the permission is requested with request code 6479 and no
                    // call is placed on this tap; makeCall runs only when the permission is
                    // already granted.
                    if (AppGlobals.checkPermission(DTHCustomerCare.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (DTHCustomerCare.this.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                            PermissionUtils.requestPermissions(DTHCustomerCare.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                        } else {
                            PermissionUtils.requestPermissions(DTHCustomerCare.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                        }
                    } else {
                        makeCall(selectedNumber);
                    }
                }
            });
            ViewUtils.applyStyle(convertView);
            return convertView;
        }

        /**
         * ACTION_CALL dials at once and needs CALL_PHONE; a number of 12345 becomes the URI
         * tel:12345.
         */
        public final void makeCall(String number) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        }
    }
}
