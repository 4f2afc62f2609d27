/*
 * Loads the commission rows of one package from the server, groups them by service and shows one
 * list row per service. Tapping a row opens EditPackageDetails with that service's rows, and the
 * edited rows come back through onActivityResult. Returned rows replace the group's list, and the
 * row is marked as changed. currentAction records which request is in flight, so onResponse knows
 * whether a reply is a load or an update. serviceGroups is the same list object the adapter
 * displays, and changedIndexes drives both the change marker and the unsaved-changes prompt on
 * back. Update sends every row of every group back to the server in one request.
 */
package com.fennotro.other_services.create_package;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.PackageDetails;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Serves as the ApiRequest callback for both its requests, so the result of each call arrives in
 * onResponse.
 */
public class EditPackage extends AppCompatActivity implements ResponseListener2 {

    public Button updateButton;
    public ListView servicesList;

    // Holds a service together with the operator commission details that belong to it
    public class ServiceGroup {
        /**
         * Built from the first row seen for a service; later rows of that service only add to
         * packages.
         */
        public ServiceStatus status;
        public ArrayList<PackageDetails> packages;

        public ServiceGroup(ServiceStatus status, ArrayList<PackageDetails> packages) {
            this.status = status;
            this.packages = packages;
        }
    }

    public com.fennotro.data.Package selectedPackage;
    /**
     * Integer tags compared with compareTo in onResponse; the starting value 0 matches neither, so
     * a reply before any request is ignored.
     */
    public Integer currentAction = 0, loadAction = 1, updateAction = 2;

    /**
     * Replaced wholesale on each load, and the new list is handed to a new adapter, so the adapter
     * and this field always refer to the same object.
     */
    public ArrayList<ServiceGroup> serviceGroups = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;

    public ServiceAdapter adapter;
    // Positions of services whose details were edited but not yet saved
    public ArrayList<Integer> changedIndexes = new ArrayList<>();

    /**
     * Error replies are dropped silently for both actions.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (currentAction.compareTo(loadAction) == 0) {
                // Groups rows by service_id in first-seen order, e.g. rows with service ids "1",
                // "2", "1" give two groups, the first holding two rows.
                serviceGroups = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // A missing key throws inside the loop, which stops parsing; the groups
                        // built up to that row are still shown below.
                        String details_id = jsonObject.getString("details_id");
                        String operator_id = jsonObject.getString("operator_id");
                        String package_id = jsonObject.getString("package_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String status = jsonObject.getString("status");
                        String self_commission = jsonObject.getString("self_commission");
                        String self_type = jsonObject.getString("self_type");
                        String self_flat_percent = jsonObject.getString("self_flat_percent");
                        String commission_surcharge = jsonObject.getString("commission_surcharge");
                        String service_id = jsonObject.getString("service_id");
                        String service = jsonObject.getString("service");
                        String type = jsonObject.getString("type");
                        String is_flat_percent = jsonObject.getString("is_flat_percent");
                        String operator_image = jsonObject.getString("icon");

                        // Created for every row, but only used when this row starts a new group.
                        ServiceStatus serviceStatus = new ServiceStatus(service, true, service_id);

                        PackageDetails packageDetails = new PackageDetails(details_id, operator_id, package_id, operator_name, status, self_commission, self_type, self_flat_percent, commission_surcharge, service_id, service, type, is_flat_percent, operator_image);
                        // Depends on serviceGroups already holding the groups built from earlier
                        // rows of this same response.
                        int index = indexOfService(service_id);
                        if (index > -1) {
                            ServiceGroup serviceGroup = serviceGroups.get(index);
                            ArrayList<PackageDetails> packages = serviceGroup.packages;
                            packages.add(packageDetails);
                            serviceGroup.packages = packages;
                            serviceGroups.set(index, serviceGroup);
                        } else {
                            ArrayList<PackageDetails> list = new ArrayList<>();
                            list.add(packageDetails);
                            ServiceGroup serviceGroup = new ServiceGroup(serviceStatus, list);
                            serviceGroups.add(serviceGroup);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs even after a parse failure, so the list shows whatever was grouped before
                // the exception.
                adapter = new ServiceAdapter(this, R.layout.edit_package_view, serviceGroups);
                servicesList.setAdapter(adapter);
            } else if (currentAction.compareTo(updateAction) == 0) {
                // Success and failure are told apart by comparing the reply text with the two
                // RequestTypes strings; any other text shows no message and leaves the screen
                // open.
                if (response.equals(RequestTypes.CANCEL_ORDER.toString())) {
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.package_updated_successfully));
                    // Closes the screen only on success, so a failed update keeps the edits for
                    // another try.
                    finish();
                } else if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                    AppUtils.showToast(this, MessageType.FAILURE, getResources().getString(R.string.failed_to_update_package));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<PackageDetails> packageDetails = (ArrayList) data.getSerializableExtra("PackageList");
            String service_id = data.getStringExtra("ServiceID");

            // A service id that matches no group is ignored and nothing is marked changed.
            int index = indexOfService(service_id);
            if (index > -1) {
                ServiceGroup serviceGroup = serviceGroups.get(index);
                // The returned list replaces the group's rows outright, not merged row by row.
                serviceGroup.packages = packageDetails;
                serviceGroups.set(index, serviceGroup);

                // Each position is stored once, so the count reflects edited services, not edit
                // rounds.
                if (!changedIndexes.contains(index)) {
                    changedIndexes.add(index);
                }

                // Redraws the rows so the changed marker appears; adapter is non-null here because
                // a matching group can only exist after a load.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Backed by serviceGroups itself, so changes made through set() show after
     * notifyDataSetChanged.
     */
    public class ServiceAdapter extends ArrayAdapter<ServiceGroup> {
        public Context context;
        public int layoutResID;
        public ArrayList<ServiceGroup> items;

        public ServiceAdapter(@NonNull Context context, int layoutResID, ArrayList<ServiceGroup> items) {
            super(context, layoutResID, items);
            this.context = context;
            this.layoutResID = layoutResID;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a new view on each call without reusing convertView, so listeners and icons
            // are always bound fresh for this position.
            View view = LayoutInflater.from(context).inflate(layoutResID, null);

            ImageView imageView = view.findViewById(R.id.imageView);
            TextView textView = view.findViewById(R.id.textView);
            ImageView ivChanges = view.findViewById(R.id.ivChanges);

            ServiceGroup serviceGroup = items.get(position);
            ServiceStatus status = serviceGroup.status;
            textView.setText(status.getService_name());

            // Positions in changedIndexes line up with list rows because groups are never
            // reordered or removed after a load.
            if (changedIndexes.contains(position)) {
                ivChanges.setVisibility(View.VISIBLE);
            } else {
                ivChanges.setVisibility(View.GONE);
            }

            int iconResId ;
            int serviceId = 0;

            // A non-numeric id leaves serviceId at 0, which matches no case, so the layout's
            // default image stays.
            try{
                serviceId = Integer.parseInt(serviceGroup.status.getService_id());
            }catch(Exception ex){}


            // Maps numeric service ids to icons; some ids share an icon, e.g. 9 and 27 both show
            // the money-transfer icon, and unlisted ids such as 31 keep the default.
            switch (serviceId){
                case 1: iconResId = R.drawable.ic_baseline_phone_iphone_24;
                    imageView.setImageResource(iconResId);
                    break;
                case 2:
                    iconResId = R.drawable.ic_postpaid;
                    imageView.setImageResource(iconResId);
                    break;
                case 3:
                    iconResId = R.drawable.ic_datacard;
                    imageView.setImageResource(iconResId);
                    break;
                case 4:
                    iconResId = R.drawable.ic_dth;
                    imageView.setImageResource(iconResId);
                    break;
                case 5:
                    iconResId = R.drawable.ic_landline;
                    imageView.setImageResource(iconResId);
                    break;
                case 6:
                    iconResId = R.drawable.ic_electricity;
                    imageView.setImageResource(iconResId);
                    break;
                case 7:
                    iconResId = R.drawable.gas;
                    imageView.setImageResource(iconResId);
                    break;
                case 8:
                    iconResId = R.drawable.insurance;
                    imageView.setImageResource(iconResId);
                    break;
                case 9:
                case 27:
                    imageView.setImageResource(R.drawable.ic_money_transfer);
                    break;
                case 10:
                    iconResId = R.drawable.brodband;
                    imageView.setImageResource(iconResId);
                    break;
                case 12:
                    iconResId = R.drawable.ic_loan;
                    imageView.setImageResource(iconResId);
                    break;
                case 13:
                    iconResId = R.drawable.tv;
                    imageView.setImageResource(iconResId);
                    break;
                case 14:
                    iconResId = R.drawable.water;
                    imageView.setImageResource(iconResId);
                    break;
                case 15:
                    iconResId = R.drawable.sample_pan_card;
                    imageView.setImageResource(iconResId);
                    break;
                case 11:
                    iconResId = R.drawable.ic_baseline_credit_card_40;
                    imageView.setImageResource(iconResId);
                    break;
                case 17:
                    iconResId = R.drawable.ic_transaction_history;
                    imageView.setImageResource(iconResId);
                    break;
                case 20:
                    iconResId = R.drawable.ic_utilities_payments;
                    imageView.setImageResource(iconResId);
                    break;
                case 16:
                case 29:
                    imageView.setImageResource(R.drawable.aeps);
                    break;
                case 18:
                    iconResId = R.drawable.ic_google_play_store;
                    imageView.setImageResource(iconResId);
                    break;
                case 19:
                    iconResId = R.drawable.ic_fastag_1;
                    imageView.setImageResource(iconResId);
                    break;
                case 21:
                    iconResId = R.drawable.ic_baseline_card_giftcard_24;
                    imageView.setImageResource(iconResId);
                    break;
                case 22:
                    iconResId = R.drawable.ic_baseline_train_24;
                    imageView.setImageResource(iconResId);
                    break;
                case 23:
                    iconResId = R.drawable.ic_vip_number;
                    imageView.setImageResource(iconResId);
                    break;
                case 24:
                    iconResId = R.drawable.ic_baseline_traffic_24;
                    imageView.setImageResource(iconResId);
                    break;
                case 25:
                    iconResId = R.drawable.ic_baseline_account_balance_wallet_24;
                    imageView.setImageResource(iconResId);
                    break;
                case 26:
                    iconResId = R.drawable.ic_dth_connection;
                    imageView.setImageResource(iconResId);
                    break;
                case 28:
                    iconResId = R.drawable.micro_atm_icon;
                    imageView.setImageResource(iconResId);
                    break;
                case 30:
                    iconResId = R.drawable.ic_baseline_fingerprint_24;
                    imageView.setImageResource(iconResId);
                    break;
            }

            // Hands the group's current rows to the detail screen; request code 1 routes the
            // edited list back to onActivityResult.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EditPackageDetails.class);
                    // The service id travels out and back so onActivityResult can find which group
                    // to replace.
                    intent.putExtra("ServiceID", status.getService_id());
                    intent.putExtra("ServiceName", status.getService_name());
                    intent.putExtra("PackageList", serviceGroup.packages);
                    startActivityForResult(intent, 1);
                }
            });

            ViewUtils.applyStyle(view);

            return view;
        }
    }

    /**
     * Linear search returning the first group whose service id equals the argument, or -1 when
     * there is none or the list is empty.
     */
    public final int indexOfService(String service_id) {
        int index = -1;
        for (int i = 0; i < serviceGroups.size(); i++) {
            ServiceGroup serviceGroup = serviceGroups.get(i);
            ServiceStatus serviceStatus = serviceGroup.status;
            if (serviceStatus.getService_id().equals(service_id)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public void onBackPressed() {
        // Any edited service triggers the prompt; with no edits, back behaves normally.
        if (changedIndexes.size() > 0) {
            String title = getResources().getString(R.string.cancel);
            String message = getResources().getString(R.string.unsaved_message);
            String yes = getResources().getString(R.string.yes);
            // Yes closes the screen and discards all unsaved edits.
            DialogButton positiveButton = new DialogButton(yes, R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                    finish();
                }
            });
            String no = getResources().getString(R.string.no);
            // No only dismisses the prompt, leaving the screen and its edits as they were.
            DialogButton negativeButton = new DialogButton(no, R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                }
            });
            ConfirmDialog dialog = new ConfirmDialog(this, title, message, false, positiveButton, negativeButton, -111, null);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Bound from the layout; the update is sent only after the user confirms.
     */
    public void onUpdateClick(View view) {
        String title = getResources().getString(R.string.update_package);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_update);
        String yes = getResources().getString(R.string.yes);
        DialogButton positiveButton = new DialogButton(yes, R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AbstractDialog) dialog).dismiss();
                // Builds one JSON object per row across all groups, edited or not, carrying only
                // the five fields the server updates.
                HashMap<String, String> request = new HashMap<>();

                JSONArray jsonArray = new JSONArray();
                try {
                    for(int p=0;p<serviceGroups.size();p++){
                        ArrayList<PackageDetails> packages = serviceGroups.get(p).packages;
                        for(int i=0;i<packages.size();i++){
                            PackageDetails packageDetails = packages.get(i);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("details_id", packageDetails.getDetails_id());
                            jsonObject.put("status", packageDetails.getStatus());
                            jsonObject.put("commission_surcharge", packageDetails.getCommission_surcharge());
                            jsonObject.put("type", packageDetails.getType());
                            jsonObject.put("is_flat_percent", packageDetails.getIs_flat_percent());
                            jsonArray.put(jsonObject);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The array is sent as a string passed through AppUtils.encryptAes, as the load
                // request does with the package id.
                request.put("package_list", AppUtils.encryptAes(jsonArray.toString()));
                // Must be set before the request starts so onResponse treats the reply as an
                // update result.
                currentAction = updateAction;
                new ApiRequest(EditPackage.this, EditPackage.this, ApiUrls.UPDATE_PACKAGE, request, EditPackage.this, true).execute();
            }
        });
        String no = getResources().getString(R.string.no);
        DialogButton negativeButton = new DialogButton(no, R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AbstractDialog) dialog).dismiss();
            }
        });
        ConfirmDialog dialog = new ConfirmDialog(this, title, message, false, positiveButton, negativeButton, -111, null);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateButton = findViewById(R.id.btnUpdate);
        servicesList = findViewById(R.id.lvServices);

        Intent intent = getIntent();
        // Without a "Package" extra no request is made and the list stays empty.
        if (intent.hasExtra("Package")) {
            selectedPackage = (com.fennotro.data.Package) intent.getSerializableExtra("Package");
            getSupportActionBar().setTitle(selectedPackage.getPackage_name());
            HashMap<String, String> request = new HashMap<>();
            // The package id is passed through AppUtils.encryptAes before it is sent.
            request.put("package_id", AppUtils.encryptAes(selectedPackage.getPackage_id()));
            // Set before execute so the reply is parsed as package rows.
            currentAction = loadAction;
            new ApiRequest(EditPackage.this, EditPackage.this, ApiUrls.GET_PACKAGE_DETAILS, request, EditPackage.this, true).execute();
        }

        ViewUtils.applyStyle(updateButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
