/*
 * Lists mobile recharge plans grouped under headings and sets the tapped plan as the host
 * activity's result. The plans arrive in the fragment arguments as a serialized list of
 * MobilePlanHeading, each holding MobilePlanDetails rows. Each heading is inflated as a
 * plan_heading_view, and its planView gets one plan_view_1 row per detail. Tapping a row builds an
 * Intent carrying the amount, plus a description for dynamic services, then finishes the host
 * activity.
 */
package app.dth.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.ViewUtils;

import com.fennotro.FormInputHelper;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;

import java.util.ArrayList;

public class MobilePlansFragment2 extends Fragment {

    /**
     * Filled from the arguments on every onCreateView and read by the row click handlers.
     */
    public ArrayList<MobilePlanHeading> plans;
    public Boolean dynamicService;
    public LinearLayout plansLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must hold plansList. IsDynamicService reads as false when absent, since
        // that is Bundle.getBoolean's default.
        Bundle args = getArguments();
        plans = (ArrayList<MobilePlanHeading>) args.getSerializable("plansList");
        dynamicService = args.getBoolean("IsDynamicService");

        View view = inflater.inflate(R.layout.fragment_mobile_plans1, container, false);
        plansLayout = view.findViewById(R.id.plansLayout);

        plansLayout.removeAllViews();
        for (int i = 0; i < plans.size(); i++) {
            MobilePlanHeading thisPlan = plans.get(i);

            // Inflated with no parent, so the root layout attributes of plan_heading_view are
            // dropped and addView supplies default parameters.
            View headingView = getLayoutInflater().inflate(R.layout.plan_heading_view, null);
            TextView tvHeading = headingView.findViewById(R.id.tvHeading);
            LinearLayout planView = headingView.findViewById(R.id.planView);

            tvHeading.setText(thisPlan.getHeading());
            planView.removeAllViews();
            for (int j = 0; j < thisPlan.getDetailsList().size(); j++) {
                // Each element is cast to MobilePlanDetails, so getDetailsList must hold only that
                // type.
                MobilePlanDetails details = (MobilePlanDetails) thisPlan.getDetailsList().get(j);

                View onePlan = getLayoutInflater().inflate(R.layout.plan_view_1, null);
                TextView tvPlanAmount = onePlan.findViewById(R.id.tvPlanAmount);
                TextView tvDescription = onePlan.findViewById(R.id.tvDescription);
                TextView tvValidity = onePlan.findViewById(R.id.tvValidity);

                tvDescription.setText(details.getDescription());
                tvPlanAmount.setText(details.getRechargeAmount());
                // The "Validity: " prefix stays in the text, so it also ends up in the
                // dynamic-service description.
                tvValidity.setText("Validity: " + details.getValidity());

                // Returns the chosen plan to the calling screen
                onePlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // dynamicService is auto-unboxed here; it comes from getBoolean, so it is
                        // not null at this point.
                        if (dynamicService) {
                            intent = new Intent(requireContext(), Service.class);
                            // Example: description "Unlimited calls" and validity "28 days" give
                            // "Unlimited calls\nValidity: 28 days".
                            intent.putExtra("Description", tvDescription.getText().toString().trim() + "\n" + tvValidity.getText().toString().trim());
                        } else intent = new Intent(requireContext(), MobileActivity.class);

                        // The amount comes from the displayed tvPlanAmount text, not from the
                        // details object.
                        FormInputHelper.putTextExtra(tvPlanAmount, intent, "Amount");
                        // The result is set before finish so it reaches the caller when the
                        // activity closes.
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });
                ViewUtils.setupClickableView(onePlan);
                planView.addView(onePlan);
            }

            plansLayout.addView(headingView);
        }

        return view;
    }
}
