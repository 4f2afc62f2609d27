/*
 * Fragment that lists DTH plans from the "plansList" argument and lets the user pick a price or
 * look at a plan's channels. Each row shows the plan name, description and language, plus price
 * chips for 1, 3, 6 and 12 months. A tap on a chip sends the chip's text back as the hosting
 * activity's RESULT_OK result under "Amount" and finishes that activity. A tap on view channels
 * stores the plan name in packageName and posts a channel request. onResponse then groups the
 * returned channels by category and opens AdisDTHChannelsActivity.
 */
package recharge.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;
import com.fennotro.recharge.adisrecharge.DTHChannel;
import com.fennotro.recharge.adisrecharge.DTHChannelDetails;
import com.fennotro.recharge.adisrecharge.DTHPlanDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class DTHPlanFragment extends Fragment implements ResponseListener2 {

    public ArrayList<DTHPlanDetails> planDetailsList;
    public ListView listView;
    /**
     * Set by the most recent view-channels tap and read in onResponse; it starts empty, so a
     * response that arrives with no prior tap passes "".
     */
    public String packageName = "";

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true this method does nothing and shows no message.
        if (!isError) {
            try {
                // A malformed body or a missing key throws JSONException; the catch at the end
                // only logs it, so the user sees nothing.
                JSONObject jsonObject = new JSONObject(response);
                // Channel data is read only when "status" is "1"; any other value has its
                // "message" shown as an error toast.
                if (jsonObject.getString("status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Groups keep categories in the order they first appear, and each group's
                    // channels stay in response order.
                    ArrayList<DTHChannel> keyList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        String channelname = j.getString("channelname");
                        String category = j.getString("category");
                        String logo = j.getString("logo");

                        DTHChannelDetails channelDetails = new DTHChannelDetails(channelname, logo);

                        // Linear search for an existing group, where -1 means not found. Example:
                        // channels 1, 2 and 3 in categories A, B and A give two groups, A with
                        // channels 1 and 3 and B with channel 2.
                        int position = -1;
                        for (int index = 0; index < keyList.size(); index++) {
                            if (keyList.get(index).getCategory().equals(category)) {
                                position = index;
                                break;
                            }
                        }

                        if (position > -1) {
                            // The extended list is written back through setDetailsList and the
                            // group is stored again at its index, so the grouping holds whether or
                            // not getDetailsList returns the group's own list.
                            DTHChannel channel = keyList.get(position);
                            ArrayList<DTHChannelDetails> list = channel.getDetailsList();
                            list.add(channelDetails);
                            channel.setDetailsList(list);
                            keyList.set(position, channel);
                        } else {
                            ArrayList<DTHChannelDetails> list = new ArrayList<>();
                            list.add(channelDetails);
                            DTHChannel channel = new DTHChannel(category, list);
                            keyList.add(channel);
                        }
                    }

                    // The plan name goes under "PackageName" and the grouped list under
                    // "channelList"; the list is put as a Serializable extra, so every DTHChannel
                    // and its details must serialize when the intent is sent.
                    Intent intent = new Intent(requireContext(), AdisDTHChannelsActivity.class);
                    intent.putExtra("PackageName", packageName);
                    intent.putExtra("channelList", keyList);
                    startActivity(intent);
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(requireContext(), MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs arguments holding an ArrayList of DTHPlanDetails under "plansList"; the cast is
        // unchecked.
        planDetailsList = (ArrayList<DTHPlanDetails>) getArguments().getSerializable("plansList");

        View view = inflater.inflate(R.layout.fragment_adis_d_t_h_plan, container, false);
        listView = view.findViewById(R.id.lvPlans);

        DTHPlanAdapter adapter = new DTHPlanAdapter(requireContext(), R.layout.dth_plan_view_1, planDetailsList);
        listView.setAdapter(adapter);

        //Set empty view if ListView have no data
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // The empty view is attached to the list's parent with the list's layout params, so the
        // ListView shows it when there are no plans.
        ((ViewGroup) listView.getParent()).addView(emptyView, listView.getLayoutParams());
        listView.setEmptyView(emptyView);

        return view;
    }

    /**
     * Builds one row per plan. It fills the text fields, then adds price chips to the flexbox in a
     * fixed order of 1 month, 3 months, 6 months and 1 year. It also wires the view-channels tap
     * back to the fragment's request.
     */
    public class DTHPlanAdapter extends ArrayAdapter<DTHPlanDetails> {
        public Context context;
        public int layoutRes;
        public ArrayList<DTHPlanDetails> planDetails;

        public DTHPlanAdapter(Context context, int layoutRes, ArrayList<DTHPlanDetails> planDetails) {
            super(context, layoutRes, planDetails);
            this.context = context;
            this.layoutRes = layoutRes;
            this.planDetails = planDetails;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutRes, null);

            TextView tvDescription = view.findViewById(R.id.tvDescription);
            TextView tvPlanName = view.findViewById(R.id.tvPlanName);
            TextView tvLanguage = view.findViewById(R.id.tvLanguage);
            TextView tvViewChannels = view.findViewById(R.id.tvViewChannels);
            FlexboxLayout amountLayout = view.findViewById(R.id.amountLayout);

            DTHPlanDetails planDetails = this.planDetails.get(position);
            tvDescription.setText(planDetails.getDescription());
            tvPlanName.setText(planDetails.getPackagename());
            tvLanguage.setText(planDetails.getPackage_language());

            // Plan Amount

            amountLayout.removeAllViews();

            BigDecimal amount;
            try {
                // A null amount throws on trim and, like non-numeric text, becomes zero. Unlike
                // the longer periods, the 1-month chip is added even when its price is zero.
                amount = new BigDecimal(planDetails.getAmount().trim());
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }
            View v1 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
            TextView tvAmount1 = v1.findViewById(R.id.tvAmount);
            TextView tvMonths1 = v1.findViewById(R.id.tvMonths);

            // stripTrailingZeros drops the scale and toPlainString avoids exponent form: "199.00"
            // shows "199", "1.50" shows "1.5", and "100" strips to 1E+2 but still prints "100".
            tvAmount1.setText(amount.stripTrailingZeros().toPlainString());
            tvMonths1.setText("1 Month");

            amountLayout.addView(v1);

            // The chip's text view is passed to putTextExtra under "Amount". The intent is used
            // only as result data, so finishing the hosting activity returns it to the screen that
            // started that activity for a result.
            v1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                    FormInputHelper.putTextExtra(tvAmount1, intent, "Amount");
                    requireActivity().setResult(Activity.RESULT_OK, intent);
                    requireActivity().finish();
                }
            });

            ViewUtils.setClickEffect(v1);


            // 3 Months Amount

            BigDecimal amount_3;
            try {
                amount_3 = new BigDecimal(planDetails.getAmount_3().trim());
            } catch (Exception e) {
                amount_3 = BigDecimal.ZERO;
            }

            // Strictly positive prices only: blank, unparsable, zero or negative values leave this
            // chip out, so a row can show one to four chips.
            if (amount_3.compareTo(BigDecimal.ZERO) > 0) {
                View v2 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView tvAmount2 = v2.findViewById(R.id.tvAmount);
                TextView tvMonths2 = v2.findViewById(R.id.tvMonths);

                tvAmount2.setText(amount_3.stripTrailingZeros().toPlainString());
                tvMonths2.setText("3 Months");

                amountLayout.addView(v2);

                v2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        FormInputHelper.putTextExtra(tvAmount2, intent, "Amount");
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });

                ViewUtils.setClickEffect(v2);
            }


            // 6 Months Amount

            BigDecimal amount_6;
            try {
                amount_6 = new BigDecimal(planDetails.getAmount_6().trim());
            } catch (Exception e) {
                amount_6 = BigDecimal.ZERO;
            }

            if (amount_6.compareTo(BigDecimal.ZERO) > 0) {
                View v3 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView tvAmount3 = v3.findViewById(R.id.tvAmount);
                TextView tvMonths3 = v3.findViewById(R.id.tvMonths);

                tvAmount3.setText(amount_6.stripTrailingZeros().toPlainString());
                tvMonths3.setText("6 Months");

                amountLayout.addView(v3);

                v3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        FormInputHelper.putTextExtra(tvAmount3, intent, "Amount");
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });

                ViewUtils.setClickEffect(v3);
            }


            // 1 Year Amount

            BigDecimal amount_12;
            try {
                amount_12 = new BigDecimal(planDetails.getAmount_12().trim());
            } catch (Exception e) {
                amount_12 = BigDecimal.ZERO;
            }

            if (amount_12.compareTo(BigDecimal.ZERO) > 0) {
                View v4 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView tvAmount4 = v4.findViewById(R.id.tvAmount);
                TextView tvMonths4 = v4.findViewById(R.id.tvMonths);

                tvAmount4.setText(amount_12.stripTrailingZeros().toPlainString());
                tvMonths4.setText("1 Year");

                amountLayout.addView(v4);

                v4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        FormInputHelper.putTextExtra(tvAmount4, intent, "Amount");
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });

                ViewUtils.setClickEffect(v4);
            }

            // packageName is overwritten on each tap and read when a response arrives, so
            // onResponse pairs the channel list with the plan of the latest tap.
            tvViewChannels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageName = planDetails.getPackagename();
                    HashMap<String, String> map = new HashMap<>();
                    // The package id is encrypted before it is sent as "package_id". The fragment
                    // itself is the response listener, so the reply is handled by onResponse
                    // above.
                    map.put("package_id", AppUtils.encryptAes(planDetails.getPackageid()));
                    new ApiRequest(context, requireActivity(), ApiUrls.DTH_CHANNEL_LIST, map, DTHPlanFragment.this, true).execute();
                }
            });

            ViewUtils.setClickEffect(tvViewChannels);

            return view;
        }
    }
}
