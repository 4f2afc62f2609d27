/*
 * Shows the operator commission rows of one service, passed in by EditPackage, with each row's
 * status and its own and given commission or surcharge. A row's Edit button opens EditCommission.
 * The row that comes back replaces the entry with the same details_id in packageDetails, and the
 * adapter shows the change because it holds that same list. Proceed returns the whole list with
 * the service id as this screen's result. Leaving any other way returns no result, so the caller
 * keeps its old rows.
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
import androidx.core.content.ContextCompat;

import com.fennotro.data.PackageDetails;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import app.network.AppUtils;
import app.network.Codes;
import app.network.ButtonState;
import common.StatusCodes;
import app.network.ViewUtils;

public class EditPackageDetails extends AppCompatActivity {

    /**
     * Shared with CommissionAdapter after onCreate, so in-place replacements here appear in the
     * list once notified.
     */
    public ArrayList<PackageDetails> packageDetails = new ArrayList<>();
    /**
     * Echoed back unchanged with the result so the caller can find the group to replace.
     */
    public String serviceId;

    public ListView commissionList;
    public Button proceedButton;

    /**
     * Each row binds one PackageDetails and opens EditCommission for it.
     */
    public class CommissionAdapter extends ArrayAdapter<PackageDetails> {

        public Context context;
        public int layoutResID;
        public ArrayList<PackageDetails> details;

        public CommissionAdapter(@NonNull Context context, int layoutResID, ArrayList<PackageDetails> details) {
            super(context, layoutResID, details);
            this.context = context;
            this.layoutResID = layoutResID;
            this.details = details;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new view is inflated for each call and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(layoutResID, null);

            TextView tvOperator = view.findViewById(R.id.tvOperator);
            TextView tvCommission = view.findViewById(R.id.tvCommission);
            TextView tvCommissionLabel = view.findViewById(R.id.tvCommissionLabel);
            TextView tvGivenCommission = view.findViewById(R.id.tvGivenCommission);
            TextView tvGivenCommissionLabel = view.findViewById(R.id.tvGivenCommissionLabel);
            ImageView ivOperator = view.findViewById(R.id.imageView);
            Button btnEdit = view.findViewById(R.id.btnEdit);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            PackageDetails packageDetails = details.get(position);
            tvOperator.setText(packageDetails.getOperator_name());
            AppUtils.loadBannerImage(context, ivOperator, packageDetails.getOperator_image());

            // Status values other than the ACTIVE and INACTIVE codes leave the status text and
            // colours as the layout defines them.
            if (packageDetails.getStatus().equals(StatusCodes.ACTIVE.toString())) {
                tvStatus.setText(R.string.active);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
                tvStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.green_background));
            } else if (packageDetails.getStatus().equals(StatusCodes.INACTIVE.toString())) {
                tvStatus.setText(R.string.deactive);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                tvStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.red_background));
            }

            // self_type decides whether the row's own amount is labelled commission or surcharge;
            // other values keep the layout's label.
            if (packageDetails.getSelf_type().equals(Codes.TYPE_ONE.toString())) {
                tvCommissionLabel.setText(R.string.commission);
            } else if (packageDetails.getSelf_type().equals(Codes.TYPE_TWO.toString())) {
                tvCommissionLabel.setText(R.string.surcharge);
            }

            String commission = "";
            // STATE_ONE formats as a percentage and STATE_TWO as a rupee amount, e.g. "2.5"
            // becomes "2.5 %" or the rupee string, a space, then "2.5"; any other value shows an
            // empty field.
            if (packageDetails.getSelf_flat_percent().equals(ButtonState.STATE_ONE.toString())) {
                commission = packageDetails.getSelf_commission() + " %";
            } else if (packageDetails.getSelf_flat_percent().equals(ButtonState.STATE_TWO.toString())) {
                commission = getResources().getString(R.string.rupee) + " " + packageDetails.getSelf_commission();
            }
            tvCommission.setText(commission);

            // type and is_flat_percent do the same for the given amount that self_type and
            // self_flat_percent do for the row's own amount.
            if (packageDetails.getType().equals(Codes.TYPE_ONE.toString())) {
                tvGivenCommissionLabel.setText(R.string.given_commission);
            } else if (packageDetails.getType().equals(Codes.TYPE_TWO.toString())) {
                tvGivenCommissionLabel.setText(R.string.given_surcharge);
            }

            String commission_surcharge = "";
            if (packageDetails.getIs_flat_percent().equals(ButtonState.STATE_ONE.toString())) {
                commission_surcharge =  packageDetails.getCommission_surcharge() + " %";
            } else if (packageDetails.getIs_flat_percent().equals(ButtonState.STATE_TWO.toString())) {
                commission_surcharge = getResources().getString(R.string.rupee) + " " + packageDetails.getCommission_surcharge();
            }
            tvGivenCommission.setText(commission_surcharge);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditPackageDetails.this, EditCommission.class);
                    // Passes the row's own object; the edited copy returned is matched back by
                    // details_id, not by position.
                    intent.putExtra("PackageDetails", packageDetails);
                    startActivityForResult(intent, 1111);
                }
            });

            ViewUtils.applyStyle(btnEdit);

            return view;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the Edit button's request code 1111 are handled here.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data != null) {
            PackageDetails details = (PackageDetails) data.getSerializableExtra("PackageDetails");
            String details_id = details.getDetails_id();

            // Replace the edited entry in place
            int index = -1;
            // Finds the first entry with the same details_id; an id not in the list leaves
            // everything unchanged.
            for (int i = 0; i < packageDetails.size(); i++) {
                if (packageDetails.get(i).getDetails_id().equals(details_id)) {
                    index = i;
                    break;
                }
            }

            if (index > -1) {
                packageDetails.set(index, details);
                // The adapter exists here because a matching entry can only be found after
                // onCreate set the list and adapter.
                CommissionAdapter adapter = (CommissionAdapter) commissionList.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package_details);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        commissionList = findViewById(R.id.lvCommission);
        proceedButton = findViewById(R.id.btnProceed);

        Intent request = getIntent();
        // All three extras are required; if any is missing the list stays empty and Proceed does
        // nothing.
        if (request.hasExtra("ServiceID") && request.hasExtra("PackageList") && request.hasExtra("ServiceName")) {
            serviceId = request.getStringExtra("ServiceID");
            String serviceName = request.getStringExtra("ServiceName");
            // The list arrives through the intent's serializable extra, and edits here change this
            // list, not the caller's.
            packageDetails = (ArrayList<PackageDetails>) request.getSerializableExtra("PackageList");
            getSupportActionBar().setTitle(serviceName);

            CommissionAdapter adapter = new CommissionAdapter(this, R.layout.commission_view, packageDetails);
            commissionList.setAdapter(adapter);
        }

        ViewUtils.applyStyle(proceedButton);
    }

    /**
     * Bound from the layout; with an empty list nothing happens and the screen stays open.
     */
    public void onProceedClick(View view) {
        if (packageDetails.size() > 0) {
            // The intent only carries the result extras back to the caller's onActivityResult.
            Intent intent = new Intent(EditPackageDetails.this, EditPackage.class);
            intent.putExtra("PackageList", packageDetails);
            intent.putExtra("ServiceID", serviceId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
