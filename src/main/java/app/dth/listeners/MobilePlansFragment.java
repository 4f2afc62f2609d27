/*
 * Shows one list of mobile recharge plans and returns the plan the user taps. onCreateView reads
 * the plans and a dynamic-service flag from the fragment arguments, binds them through
 * PlanAdapter, and attaches an empty view. A tap builds an Intent with the plan amount (plus a
 * description for dynamic services), sets it as the host activity's OK result, and finishes that
 * activity.
 */
package app.dth.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.network.ViewUtils;

import com.fennotro.FormInputHelper;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;

import java.util.ArrayList;

public class MobilePlansFragment extends Fragment {
    public ArrayList<MobilePlanDetails> plans;
    public ListView listView;

    public Boolean isDynamicService;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be set with "plansList" holding a serializable ArrayList. Without
        // arguments, getArguments() returns null and this line throws.
        plans = (ArrayList<MobilePlanDetails>) getArguments().getSerializable("plansList");
        // A missing "IsDynamicService" key reads as false, so a tap then takes the MobileActivity
        // branch. The boxed field is never null after this line.
        isDynamicService = getArguments().getBoolean("IsDynamicService");
        View view = inflater.inflate(R.layout.fragment_mobile_plans, container, false);

        listView = view.findViewById(R.id.lvPlans);
        // The adapter receives the same list object as the fragment field, so both refer to one
        // list.
        PlanAdapter planAdapter = new PlanAdapter(requireContext(), R.layout.plan_view_1, plans);
        listView.setAdapter(planAdapter);

        // The empty view is added beside the list in this fragment's layout, sized with the
        // list's layout params. The ListView shows it only while the adapter is empty.
        ViewGroup listParent = (ViewGroup) listView.getParent();
        View emptyView = inflater.inflate(R.layout.empty_layout, listParent, false);
        listParent.addView(emptyView, listView.getLayoutParams());
        listView.setEmptyView(emptyView);

        return view;
    }

    /**
     * A non-static inner class, so its click handler can read isDynamicService and call
     * requireActivity() on the enclosing fragment.
     */
    public class PlanAdapter extends ArrayAdapter<MobilePlanDetails> {
        public Context context;
        public int layoutResId;
        public ArrayList<MobilePlanDetails> plans;

        public PlanAdapter(Context context, int layoutResId, ArrayList<MobilePlanDetails> plans) {
            super(context, layoutResId, plans);
            this.context = context;
            this.plans = plans;
            this.layoutResId = layoutResId;
        }

        @SuppressLint("ViewHolder")
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no rows are
            // recycled. With a null parent, the root's layout_ attributes are not applied.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvPlanAmount = view.findViewById(R.id.tvPlanAmount);
            TextView tvDescription = view.findViewById(R.id.tvDescription);
            TextView tvValidity = view.findViewById(R.id.tvValidity);

            MobilePlanDetails planDetails = plans.get(position);

            tvDescription.setText(planDetails.getDescription());
            tvPlanAmount.setText(planDetails.getRechargeAmount());
            // The "Validity: " prefix is part of the displayed text. On dynamic services this
            // text, prefix included, is what later goes into "Description".
            tvValidity.setText("Validity: " + planDetails.getValidity());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If service is dynamic then redirect to service activity else redirect
                    // to mobile activity
                    Intent intent;
                    // Unboxes the Boolean set in onCreateView, which always gives a value there.
                    if (isDynamicService) {
                        intent = new Intent(context, Service.class);
                        // For example, "Unlimited calls" and "28 days" produce "Unlimited
                        // calls\nValidity: Validity: 28 days"? No: tvValidity already holds
                        // "Validity: 28 days", so the extra becomes "Unlimited calls\nValidity: 28
                        // days".
                        intent.putExtra("Description", tvDescription.getText().toString().trim() + "\n" + tvValidity.getText().toString().trim());
                    } else {
                        intent = new Intent(context, MobileActivity.class);
                    }

                    // The amount is taken from the row's TextView, not from planDetails, so it is
                    // whatever text was displayed.
                    FormInputHelper.putTextExtra(tvPlanAmount, intent, "Amount");
                    // The Intent only carries the result. It is passed to setResult, not started,
                    // so its target class does not open. The activity that launched the host for a
                    // result receives the extras.
                    requireActivity().setResult(MobileActivity.RESULT_OK, intent);
                    requireActivity().finish();
                }
            });

            ViewUtils.setupListItem(view);

            return view;
        }
    }

}
