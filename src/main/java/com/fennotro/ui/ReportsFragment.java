/*
 * Builds the reports menu as a grid of labelled icons and starts the matching report activity when
 * a tile is tapped. onCreateView fills two parallel lists, labels and iconList, with nine common
 * entries, plus five member entries for users whose id starts with "DT" or "MD", and hands both
 * lists to IconGridAdapter. The click listener reads the tapped label by grid position and walks
 * an if-else chain over string resources to choose the target activity and any boolean extra.
 * Because the choice follows label text rather than position, tile order can change as long as
 * each label and its icon stay at the same index.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.reports.CommissionReport;
import com.fennotro.reports.DownlineReport;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberDownline;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MyDownline;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TotalTeamMembers;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;

import java.util.ArrayList;

import app.util.ValidationUtils;
import app.network.AppUtils;
import app.network.IconGridAdapter;

public class ReportsFragment extends Fragment {

    public GridView menuGrid;

    /**
     * The cast requires HomeActivity as host; any other host throws ClassCastException before
     * lockDrawer runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity)getActivity()).lockDrawer();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);

        menuGrid = (GridView) view.findViewById(R.id.gvMenu);

        // Index i of labels pairs with index i of iconList in the adapter, so adding a label
        // without its icon at the same position shifts every later pairing.
        ArrayList<String> labels = new ArrayList<>();
        labels.add(getResources().getString(R.string.transaction_history));
        labels.add(getResources().getString(R.string.wallet_summary));
        labels.add(getResources().getString(R.string.my_earning));
        labels.add(getResources().getString(R.string.commission_report));
        labels.add(getResources().getString(R.string.payment_history));
        labels.add(getResources().getString(R.string.todays_sales_report));
        labels.add(getResources().getString(R.string.recharge_report));
        labels.add(getResources().getString(R.string.transaction_report));
        labels.add(getResources().getString(R.string.qr_collection_report));
        // Role check by id prefix: an id such as "MD1042" grows both lists from 9 to 14 entries,
        // while "RT77" keeps 9. startsWith is case-sensitive, so "md1042" gets only the 9 common
        // tiles.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            labels.add(getResources().getString(R.string.member_credit_debit_report));
            labels.add(getResources().getString(R.string.member_report));
            labels.add(getResources().getString(R.string.member_transaction_history));
            labels.add(getResources().getString(R.string.member_profit_report));
            labels.add(getResources().getString(R.string.member_wallet_topup));
        }

        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_transaction_history);
        iconList.add(R.drawable.ic_wallet_summary);
        iconList.add(R.drawable.ic_earning);
        iconList.add(R.drawable.ic_commission);
        iconList.add(R.drawable.ic_payment_history);
        iconList.add(R.drawable.ic_sale);
        iconList.add(R.drawable.ic_postpaid);
        iconList.add(R.drawable.ic_transaction_report);
        iconList.add(R.drawable.ic_qr_report);
        // Must repeat the label block's condition so both lists keep equal length; the member
        // wallet top-up tile reuses the wallet summary icon.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            iconList.add(R.drawable.ic_credit_debit);
            iconList.add(R.drawable.ic_contact);
            iconList.add(R.drawable.ic_records_search);
            iconList.add(R.drawable.ic_member_profit);
            iconList.add(R.drawable.ic_wallet_summary);
        }
        IconGridAdapter iconGridAdapter = new IconGridAdapter(requireContext(), labels, iconList);
        menuGrid.setAdapter(iconGridAdapter);
        // The listener closes over the same labels list given to the adapter, so a grid position
        // indexes the text shown on that tile.
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays null when no branch matches, and the check at the end then starts nothing.
                Intent intent = null;

                // For a DT or MD user, position 12 is the member profit report label, which leads
                // to MemberTransactionHistory with isProfitReport set.
                String selectedItem = labels.get(position);
                // Branches are tested top to bottom, and the first one for which
                // ValidationUtils.isResourceString returns true decides the activity. If two
                // resources ever held the same text, the earlier branch would win.
                if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.transaction_history, selectedItem)) {
                    intent = new Intent(requireContext(), TransactionHistory.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.wallet_summary, selectedItem)) {
                    intent = new Intent(requireContext(), WalletSummary.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.my_earning, selectedItem)) {
                    intent = new Intent(requireContext(), MyEarning.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.commission_report, selectedItem)) {
                    intent = new Intent(requireContext(), CommissionReport.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.payment_history, selectedItem)) {
                    // The payment history tile opens FundRequestSummary.
                    intent = new Intent(requireContext(), FundRequestSummary.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.todays_sales_report, selectedItem)) {
                    intent = new Intent(requireContext(), TodaysSalesReport.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.member_credit_debit_report, selectedItem)) {
                    // Starts the activity and returns at once, so the shared null check at the end
                    // is not reached for this tile; the intent carries no extras.
                    intent = new Intent(requireContext(), MemberCreditDebit.class);
                    startActivity(intent);
                    return;
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.member_report, selectedItem)) {
                    intent = new Intent(requireContext(), MemberReport.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.member_transaction_history, selectedItem)) {
                    // Member transaction history, member profit report and member wallet top-up
                    // all open MemberTransactionHistory. Only the boolean extra tells them apart:
                    // none, isProfitReport or isWalletTopupReport.
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.member_profit_report, selectedItem)) {
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isProfitReport", true);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.recharge_report, selectedItem)) {
                    intent = new Intent(requireContext(), RechargeReport.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.transaction_report, selectedItem)) {
                    intent = new Intent(requireContext(), TransactionReport.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.qr_collection_report, selectedItem)) {
                    intent = new Intent(requireContext(), QRCollectionReport.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.dmt_report, selectedItem)) {
                    intent = new Intent(requireContext(), DMTTransactionHistory.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.aeps_report, selectedItem)) {
                    intent = new Intent(requireContext(), AEPSTransactionHistory.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.dth_wrong_recharge, selectedItem)) {
                    intent = new Intent(requireContext(), DTHWrongRechargeList.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.deposit_history, selectedItem)) {
                    intent = new Intent(requireContext(), DepositHistory.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.credit_debit_report, selectedItem)) {
                    // Same activity as the member credit and debit tile, but with isSelfReport set
                    // to true; like that branch, it starts and returns directly.
                    intent = new Intent(requireContext(), MemberCreditDebit.class);
                    intent.putExtra("isSelfReport", true);
                    startActivity(intent);
                    return;
                }else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.member_wallet_topup, selectedItem)) {
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isWalletTopupReport", true);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.downline_report, selectedItem)) {
                    intent = new Intent(requireContext(), DownlineReport.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.my_downline, selectedItem)) {
                    intent = new Intent(requireContext(), MyDownline.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.member_downline, selectedItem)) {
                    intent = new Intent(requireContext(), MemberDownline.class);
                } else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.total_team_members, selectedItem)) {
                    intent = new Intent(requireContext(), TotalTeamMembers.class);
                }else if (ValidationUtils.isResourceString(ReportsFragment.this, R.string.internal_payment_transfer_report, selectedItem)) {
                    intent = new Intent(requireContext(), InternalPaymentTransferReport.class);
                }

                // Only a matched label yields an intent, so tapping an unmatched tile does
                // nothing.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
