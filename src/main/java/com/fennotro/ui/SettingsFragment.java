/*
 * Builds the settings tab: a fixed column of help and policy rows, and a grid of service tiles
 * that open other activities. Which tiles appear depends on the current user's id prefix and on
 * four permission flags. For DT or MD users the grid is built only after SenderRequest reports the
 * flags through onFlagsChanged, while other users get it when the view is created. Both lists
 * route taps by comparing a label with string resources. The grid is padded to a multiple of
 * three, and its cells are resized after layout.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.BankDetails;
import com.fennotro.other_services.CustomerBanks;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.MyCommission;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.HelpNew;
import com.fennotro.settings.Support;

import java.util.ArrayList;
import java.util.List;

import app.network.AppUtils;
import app.network.IdLabel;
import app.network.ValuesListener;
import app.network.ViewUtils;
import requests.SenderRequest;

/**
 * Acts as its own ValuesListener, so the flag request it starts can report back to it.
 */
public class SettingsFragment extends Fragment implements ValuesListener {

    /**
     * Vertical container for the help and policy rows, filled in onCreateView.
     */
    public LinearLayout settingsContainer;
    /**
     * Grid of service tiles. Each populateServiceGrid call rebuilds it whole.
     */
    public GridLayout gridOtherServices;

    /**
     * Permission flags that decide which DT/MD-only tiles appear and that are forwarded as extras.
     * They start false and change only in onFlagsChanged.
     */
    public Boolean isCredit = false, isDebit = false, isCreatePackage = false, isEditPackage = false;
    /**
     * Set in onAttach and cleared in onDetach. onFlagsChanged uses it as an attached check.
     */
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the returned view is added to container by the
        // fragment framework.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        gridOtherServices = view.findViewById(R.id.glOtherServices);
        settingsContainer = view.findViewById(R.id.llSettings);

        // DT or MD users wait for their flags from the request, and the grid is built in
        // onFlagsChanged. Everyone else gets the grid now, with all flags still false.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            SenderRequest request = new SenderRequest(requireContext(), requireActivity(), this, 7);
            request.execute();
        } else {
            populateServiceGrid();
        }

        // Help & Other Options
        List<IdLabel> optionsList = new ArrayList<>();
        // Order matters: the switch below picks each row's subheading by position, so these seven
        // entries must stay in step with its cases.
        optionsList.add(new IdLabel(R.drawable.ic_outline_live_help_24, getResources().getString(R.string.help)));
        optionsList.add(new IdLabel(R.drawable.ic_outline_call_24, getResources().getString(R.string.support)));
        optionsList.add(new IdLabel(R.drawable.ic_baseline_help_outline_24, getResources().getString(R.string.faq)));
        optionsList.add(new IdLabel(R.drawable.ic_baseline_security_24, getResources().getString(R.string.privacy_policy)));
        optionsList.add(new IdLabel(R.drawable.ic_outline_book_24, getResources().getString(R.string.terms_and_conditions)));
        optionsList.add(new IdLabel(R.drawable.ic_outline_rate_review_24, getResources().getString(R.string.rate_app)));
        optionsList.add(new IdLabel(R.drawable.ic_outline_settings_24, getResources().getString(R.string.app_settings)));

        // Starts from an empty container so only the rows added below are shown.
        settingsContainer.removeAllViews();

        for (int i = 0; i < optionsList.size(); i++) {
            // Inflated with no parent, so settings_view's root layout params are dropped and
            // addView applies the container's defaults.
            View v = LayoutInflater.from(requireContext()).inflate(R.layout.settings_view, null);

            ImageView imageView = v.findViewById(R.id.imageView);
            TextView textView = v.findViewById(R.id.textView);
            TextView tvHelp = v.findViewById(R.id.tvHelp);

            switch (i) {
                case 0:
                    tvHelp.setText(R.string.help_subheading);
                    break;
                case 1:
                    tvHelp.setText(R.string.support_subheading);
                    break;
                case 2:
                    tvHelp.setText(R.string.faq_subheading);
                    break;
                case 3:
                    tvHelp.setText(R.string.privacy_policy_subheading);
                    break;
                case 4:
                    tvHelp.setText(R.string.terms_and_conditions_subheading);
                    break;
                case 5:
                    tvHelp.setText(R.string.rate_app_subheading);
                    break;
                case 6:
                    tvHelp.setText(R.string.app_settings_subheading);
                    break;
            }

            // The click listener captures this entry, so each row keeps its own label.
            IdLabel idLabel = optionsList.get(i);
            imageView.setImageResource(idLabel.id);
            textView.setText(idLabel.name);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routing is by label, not position. Reordering the list is harmless, but
                    // renaming a label needs both this branch and the entry above to use the same
                    // resource.
                    if (idLabel.name.equals(getResources().getString(R.string.help))) {
                        Intent intent = new Intent(requireContext(), HelpNew.class);
                        startActivity(intent);
                    } else if (idLabel.name.equals(getResources().getString(R.string.support))) {
                        Intent intent = new Intent(requireContext(), Support.class);
                        startActivity(intent);
                    } else if (idLabel.name.equals(getResources().getString(R.string.faq))) {
                        Intent intent = new Intent(requireContext(), FAQ.class);
                        startActivity(intent);
                    } else if (idLabel.name.equals(getResources().getString(R.string.privacy_policy))) {
                        Intent intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.privacy_policy));
                        intent.putExtra("Url", AppConfig.privacyPolicyUrl);
                        startActivity(intent);
                    } else if (idLabel.name.equals(getResources().getString(R.string.rate_app))) {
                        // requireContext and requireActivity throw IllegalStateException when the
                        // fragment is detached, so a late tap fails here instead of going on with
                        // no context.
                        Context currentContext = requireContext();
                        requireActivity();
                        AppUtils.openAppInMarket(currentContext);
                    } else if (idLabel.name.equals(getResources().getString(R.string.terms_and_conditions))) {
                        Intent intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConfig.termsAndConditionsUrl);
                        startActivity(intent);
                    } else if (idLabel.name.equals(getResources().getString(R.string.app_settings))) {
                        Intent intent = new Intent(requireContext(), AppSettings.class);
                        startActivity(intent);
                    }
                }
            });

            ViewUtils.applyClickEffect(v);
            settingsContainer.addView(v);
        }

        return view;
    }

    /**
     * Can run more than once, at view creation or after onFlagsChanged. Each run replaces all
     * previous tiles using the flags as they are at that moment.
     */
    public final void populateServiceGrid() {
        List<IdLabel> serviceList = new ArrayList<>();

        // The fund tile appears only for DT or MD users that have credit or debit permission.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            if(isCredit || isDebit) {
                serviceList.add(new IdLabel(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }
        }
        serviceList.add(new IdLabel(R.drawable.ic_my_commission, getResources().getString(R.string.my_commission)));
        serviceList.add(new IdLabel(R.drawable.ic_bank_details, getResources().getString(R.string.bank_details)));

        // Member registration depends only on the DT or MD prefix, not on any flag.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            serviceList.add(new IdLabel(R.drawable.ic_register, getResources().getString(R.string.member_registration)));
        }

        serviceList.add(new IdLabel(R.drawable.ic_complaint, getResources().getString(R.string.dispute_settlement)));
        serviceList.add(new IdLabel(R.drawable.ic_customer_care, getResources().getString(R.string.dth_customer_care)));
        serviceList.add(new IdLabel(R.drawable.ic_add_bank, getResources().getString(R.string.add_bank)));

        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            // Create package needs either the create or the edit package flag.
            if(isCreatePackage || isEditPackage) {
                serviceList.add(new IdLabel(R.drawable.ic_create_package, getResources().getString(R.string.create_package)));
            }
        }

        serviceList.add(new IdLabel(R.drawable.ic_gift, getResources().getString(R.string.rewards)));

        // Pads the list with blank tiles to a multiple of three. For example, 8 tiles give 8 % 3 =
        // 2, so 3 - 2 = 1 blank is added for 9. Seven tiles get 2 blanks, and 9 get none.
        if (serviceList.size() % 3 != 0) {
            int count = 3 - serviceList.size() % 3;
            for (int i = 0; i < count; i++) {
                // Id 0 marks a padding tile, which is hidden below.
                serviceList.add(new IdLabel(0, ""));
            }
        }

        // Without this, a second run after onFlagsChanged would append a second set of tiles after
        // the first.
        gridOtherServices.removeAllViews();

        for (int i = 0; i < serviceList.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            // No parent here, because the grid params are supplied explicitly in addView below.
            View view = inflater.inflate(R.layout.gridview_item_1, null);

            ImageView imageView = view.findViewById(R.id.imageView);
            TextView textView = view.findViewById(R.id.textView);

            IdLabel service = serviceList.get(i);
            imageView.setImageResource(service.id);
            textView.setText(service.name);

            // INVISIBLE rather than GONE, so the blank still occupies its cell and keeps the last
            // row aligned.
            if(service.id == 0) {
                view.setVisibility(View.INVISIBLE);
            }

            // The flags are read when the tile is tapped, so the extras carry the latest values
            // from onFlagsChanged.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;

                    if (service.name.equals(getResources().getString(R.string.add_debit_fund))) {
                        intent = new Intent(requireContext(), FundTransfer.class);
                        // FundTransfer gets both permission flags, with the DMT wallet flag fixed
                        // to false.
                        intent.putExtra("is_credit", isCredit);
                        intent.putExtra("is_debit", isDebit);
                        intent.putExtra("is_dmt_wallet", false);
                    } else if (service.name.equals(getResources().getString(R.string.my_commission))) {
                        intent = new Intent(requireContext(), MyCommission.class);
                    } else if (service.name.equals(getResources().getString(R.string.bank_details))) {
                        intent = new Intent(requireContext(), BankDetails.class);
                    } else if (service.name.equals(getResources().getString(R.string.member_registration))) {
                        intent = new Intent(requireContext(), MobileVerification.class);
                    } else if (service.name.equals(getResources().getString(R.string.dispute_settlement))) {
                        intent = new Intent(requireContext(), DisputeSummary.class);
                    } else if (service.name.equals(getResources().getString(R.string.dth_customer_care))) {
                        intent = new Intent(requireContext(), DTHCustomerCare.class);
                    } else if (service.name.equals(getResources().getString(R.string.add_bank))) {
                        intent = new Intent(requireContext(), CustomerBanks.class);
                    } else if (service.name.equals(getResources().getString(R.string.create_package))) {
                        intent = new Intent(requireContext(), Packages.class);
                        intent.putExtra("is_create_package", isCreatePackage);
                        intent.putExtra("is_edit_package", isEditPackage);
                    } else if (service.name.equals(getResources().getString(R.string.rewards))) {
                        intent = new Intent(requireContext(), Rewards.class);
                    } else if (service.name.equals(getResources().getString(R.string.edit_member))) {
                        intent = new Intent(requireContext(), MemberTransactionHistory.class);
                        intent.putExtra("isEditMember", true);
                    } else if (service.name.equals(getResources().getString(R.string.internal_payment_transfer))) {
                        intent = new Intent(requireContext(), RTToRTTransfer.class);
                    } else {
                        // A label matching no branch opens nothing.
                        return;
                    }

                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Weight 1 with an undefined start lets GridLayout place cells in sequence and share
            // spare width evenly across columns.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            gridOtherServices.addView(view, params);
        }

        // Size each child to its column once the grid has been laid out
        gridOtherServices.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs after the grid has been measured, when its real width and height are known.
            @Override
            public void onGlobalLayout() {
                int gridViewWidth = gridOtherServices.getWidth();
                int gridViewHeight = gridOtherServices.getHeight();
                int columns = gridOtherServices.getColumnCount();
                int rows = gridOtherServices.getRowCount();
                // Example: a 900-pixel grid with 3 columns gives 300, so each cell is 290 wide
                // with 5-pixel margins on each side. Integer division drops any remainder.
                int itemWidth = gridViewWidth / columns;
                int itemHeight = gridViewHeight / rows;

                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < columns; col++) {
                        final int index = row * columns + col;
                        // Assumes children fill every row-by-column slot in order. getChildAt
                        // returns null past the last child.
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) gridOtherServices.getChildAt(index).getLayoutParams();
                        params.width = itemWidth - 10;
                        // Only the width is fixed; each tile's height follows its own content.
                        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                        params.setMargins(5, 5, 5, 5);
                        gridOtherServices.getChildAt(index).setLayoutParams(params);
                    }
                }
                // Removed after one pass, because the new params trigger another layout that would
                // otherwise call this again. Each populateServiceGrid run registers its own fresh
                // listener.
                gridOtherServices.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Casts the host to HomeActivity, so a fragment placed in any other activity throws
     * ClassCastException here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    /**
     * Called back by the flag request started in onCreateView. When the fragment is detached,
     * context is null and the values are dropped, since populateServiceGrid needs requireContext
     * and getResources.
     */
    @Override
    public void onFlagsChanged(Boolean is_credit, Boolean is_debit, Boolean is_create_package, Boolean is_edit_package, Boolean is_masterdistributor, Boolean is_usertype) {
        if(context != null) {
            isCredit = is_credit;
            isDebit = is_debit;
            isCreatePackage = is_create_package;
            isEditPackage = is_edit_package;

            populateServiceGrid();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a flag callback arriving after detach is ignored by onFlagsChanged.
        this.context = null;
    }
}
