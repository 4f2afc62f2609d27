package com.fennotro.reports;

import static com.fennotro.reports.ReportSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** The summaries: recharge report, today's sales, earnings, commission, payment (fund request) history. */
@RunWith(RobolectricTestRunner.class)
public class SummaryReportsTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server, "9876543210");
        recharge("9876543210", "1", "17", "299", "1");   // with FIRST50: 50 cashback; RETAILER STANDARD: 2.4 % on Airtel (7.18)
        recharge("9123456789", "2", "17", "199", "");    // 2 % on Jio (3.98)
    }

    /**
     * Finds the grid cell whose tvTitle equals the title and returns its tvAmount text; with no
     * such cell it returns null, which fails the assertEquals that follows.
     */
    private static String cell(ViewGroup grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.tvTitle)).getText().toString())) {
                return ((TextView) cell.findViewById(R.id.tvAmount)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Resolves the string resource first, then waits for the latest toast to show exactly that
     * text.
     */
    private static boolean toast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        return Device.waitFor(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rechargeReportAndTodaysSalesAddUpTheDay() {
        RechargeReport recharges = open(RechargeReport.class);
        // Waiting on the count means the reply has arrived; the other fields are filled from the
        // same reply.
        assertTrue(Device.waitFor(() -> text(recharges, R.id.tvTodaysTotalRecharge).equals("2")));
        assertEquals("498.00", text(recharges, R.id.tvTodaysRechargeAmount));
        assertEquals("0", text(recharges, R.id.tvYesterdaysTotalRecharge));
        // Cashback counts as commission earned: 50 + 7.18 + 3.98 = 61.16.
        assertEquals("61.16", text(recharges, R.id.tvCommissionEarned));

        TodaysSalesReport sales = open(TodaysSalesReport.class);
        ViewGroup grid = sales.findViewById(R.id.grid_layout);
        assertTrue(Device.waitFor(() -> grid.getChildCount() > 0));
        assertEquals("5000.00", cell(grid, sales.getString(R.string.opening_balance)));
        assertEquals("498.00", cell(grid, sales.getString(R.string.total_recharge)));
        assertEquals("61.16", cell(grid, sales.getString(R.string.commission)));
        // Closing = opening - recharges + commission: 5000.00 - 498.00 + 61.16 = 4563.16.
        assertEquals("4563.16", cell(grid, sales.getString(R.string.closing_balance)));

        // A range that ends before it starts gets no report.
        type(sales, R.id.txtFromDate, "02/01/2026");
        type(sales, R.id.txtToDate, "01/01/2026");
        sales.findViewById(R.id.btnSearch).performClick();
        // An inverted range gets the failed_to_get_data toast instead of a report.
        assertTrue(toast(R.string.failed_to_get_data));
    }

    @Test
    public void earningsListTheCommissionsAndCashbackWithTheirRechargesAndCommissionGroupsByService() throws Exception {
        MyEarning earning = open(MyEarning.class);
        ListView list = earning.findViewById(R.id.lvEarning);
        // Three earnings: the cashback and the two commissions, totalling 61.16.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        assertTrue(text(earning, R.id.tvTotalCommission).endsWith("₹ 61.16"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Row 0 is the newest earning, from the second recharge, so its details carry 9123456789.
        MyEarningDetails details = next(earning, MyEarningDetails.class);
        assertEquals("9123456789", details.getIntent().getStringExtra("MobileNumber"));
        type(earning, R.id.txtNumber, "9000000000");
        earning.findViewById(R.id.btnSearch).performClick();
        assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 0));
        // The home tab's commission is the day's earning.
        HashMap<String, String> none = new HashMap<>();
        String[] home = new String[1];
        // Calls the balance endpoint directly with no parameters; its raw JSON reply carries the
        // day's commission and sale.
        new ApiRequest(RuntimeEnvironment.getApplication(), null, ApiUrls.BALANCE, none, (reply, error) -> home[0] = reply, false).execute();
        assertTrue(Device.waitFor(() -> home[0] != null));
        assertEquals("61.16", new org.json.JSONObject(home[0]).getString("commission"));
        assertEquals("498.00", new org.json.JSONObject(home[0]).getString("sale"));

        CommissionReport commission = open(CommissionReport.class);
        ViewGroup rows = commission.findViewById(R.id.linear);
        // Both recharges fall under one service, so a single row counts 2 recharges and 61.16.
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTotalRecharges)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tvTotalCommission)).getText().toString().endsWith("61.16"));
        // Nothing in 2020.
        type(commission, R.id.txtFromDate, "01/01/2020");
        type(commission, R.id.txtToDate, "31/12/2020");
        commission.findViewById(R.id.btnSearch).performClick();
        // An empty range here answers with record_not_found, not failed_to_get_data.
        assertTrue(toast(R.string.record_not_found));
    }

    @Test
    public void aFundRequestIsListedProcessingThenApproved() {
        // As FundRequest sends it.
        HashMap<String, String> params = new HashMap<>();
        for (String[] pair : new String[][]{{"from_bank", "11"}, {"to_bank", "1"}, {"amount", "500"}, {"utr_number", "UTR4455"},
                {"payment_mode", "1"}, {"payment_date", "2026-12-14"}, {"remark", "cash deposit"}}) {
            params.put(pair[0], AppUtils.encryptAes(pair[1]));
        }
        boolean[] done = new boolean[1];
        // Every field is encrypted as the fund request screen does; only completion of the request
        // is awaited.
        new ApiRequest(RuntimeEnvironment.getApplication(), null, ApiUrls.SEND_FUND_REQUEST, params, (reply, error) -> done[0] = true, false).execute();
        assertTrue(Device.waitFor(() -> done[0]));

        FundRequestSummary summary = open(FundRequestSummary.class);
        ListView list = summary.findViewById(R.id.lvFundRequest);
        // A new request is listed as processing, with the source bank shown as its name and
        // account number.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(summary.getString(R.string.processing), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("State Bank of India - 30012345678", ((TextView) row.findViewById(R.id.tvFromBank)).getText().toString());

        // Approved on the server's state directly; the screen shows it only after a new search,
        // here by the UTR.
        assertTrue(server.state.approveDeposit(user, "UTR4455"));
        type(summary, R.id.txtTransactionNumber, "UTR4455");
        summary.findViewById(R.id.btnSearch).performClick();
        assertTrue(Device.waitFor(() -> summary.getString(R.string.approved).equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvStatus)).getText().toString())));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        next(summary, FundRequestDetails.class);
    }

    @Test
    public void qrCollectionsArePagedAndSummedByDay() throws Exception {
        // Reaches the server's VPA handler by reflection; setAccessible lets the call pass
        // whatever access it declares, and the null receiver works because the method is static.
        java.lang.reflect.Method receive = Class.forName("standin.GatewayRoutes").getDeclaredMethod("receiveVpaPayment", State.class, String.class, java.math.BigDecimal.class, String.class);
        receive.setAccessible(true);
        for (int i = 1; i <= 12; i++) {
            // Twelve payments, UTR1 to UTR12, each 100 except the last at 250: 11 × 100 + 250 =
            // 1350.
            assertTrue((Boolean) receive.invoke(null, server.state, "rzp.retail1001@icici", new java.math.BigDecimal(i == 12 ? "250" : "100"), "UTR" + i));
        }
        QRCollectionReport report = open(QRCollectionReport.class);
        // The first page holds 10 of the 12, newest first, so UTR12's 250 leads.
        assertTrue(Device.waitFor(() -> report.items.size() == 10 && report.totalCount == 12));
        assertEquals("250", report.items.get(0).getAmount());
        assertEquals("UTR12", report.items.get(0).getUpiReferenceNumber());
        // Loading more by hand, as reaching the list's end would, brings the remaining two.
        report.loadingAdapter.onLoadMore(1);
        assertTrue(Device.waitFor(() -> report.items.size() == 12));
        // The day's total in the chart is the sum of all twelve, 1350.
        assertTrue(Device.waitFor(() -> report.chartView.getScript().contains("1350")));
    }

    @Test
    public void aDistributorSeesAMembersRechargesAndItsProfitOnThem() {
        // Signing in as another account replaces the static session, so the following screens see
        // the distributor's members.
        signIn(server, "9876520001");
        MemberTransactionHistory members = open(MemberTransactionHistory.class);
        assertTrue(Device.waitFor(() -> members.memberList.getAdapter() != null && members.memberList.getAdapter().getCount() == 2));
        members.memberList.getAdapter().getView(0, null, members.memberList).performClick();
        MemberTransactionHistoryDetails history = next(members, MemberTransactionHistoryDetails.class);
        ListView rows = history.findViewById(R.id.lvReport);
        assertTrue(Device.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));

        MemberTransactionHistory profit = Robolectric.buildActivity(MemberTransactionHistory.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberTransactionHistory.class).putExtra("isProfitReport", true)).setup().get();
        assertTrue(Device.waitFor(() -> profit.memberList.getAdapter() != null && profit.memberList.getAdapter().getCount() == 2));
        profit.memberList.getAdapter().getView(0, null, profit.memberList).performClick();
        MemberProfitReport report = next(profit, MemberProfitReport.class);
        // 299 on Airtel: 3 % own less 2.4 % given; 199 on Jio: 2.5 % less 2 %.
        assertTrue(Device.waitFor(() -> report.commissionView.getText().toString().equals("₹ 2.79")));
        // The recharge total shows without decimals.
        assertEquals("₹ 498", report.rechargeAmountView.getText().toString());
    }

    @Test
    public void aDistributorsDownlineIsListedSearchedAndCountedByMonth() {
        signIn(server, "9876520001");
        DownlineReport downline = open(DownlineReport.class);
        assertTrue(Device.waitFor(() -> downline.listView.getAdapter() != null && downline.listView.getAdapter().getCount() == 2));
        // setQuery with false filters the list without submitting; the query leaves one of the two
        // members.
        downline.searchView.setQuery("Vikram", false);
        assertTrue(Device.waitFor(() -> downline.listView.getAdapter().getCount() == 1));
        // The details open from the row's tvViewDetails view, not from a tap on the whole row.
        downline.listView.getAdapter().getView(0, null, downline.listView).findViewById(R.id.tvViewDetails).performClick();
        MemberDetails details = next(downline, MemberDetails.class);
        assertTrue(Device.waitFor(() -> text(details, R.id.tvWalletBalance).contains("750")));
        assertEquals("RT0901", text(details, R.id.tvDisplayID));
        assertEquals("MALE", text(details, R.id.tvGender));
        assertEquals("UNMARRIED", text(details, R.id.tvMaritalStatus));

        TotalTeamMembers team = open(TotalTeamMembers.class);
        // The team total counts both members of the downline.
        assertTrue(Device.waitFor(() -> text(team, R.id.tvTotal).equals("2")));

        // A search of fewer than three letters asks nothing; a longer one suggests the members.
        MemberDownline search = open(MemberDownline.class);
        // Both calls run in turn on the same screen; only the second leaves suggestions, so the
        // list shows one.
        MemberDownline.searchMembers(search, "As");
        MemberDownline.searchMembers(search, "Asha");
        ListView suggestions = suggestionList(search.searchView);
        assertTrue(Device.waitFor(() -> suggestions.getCount() == 1));
        assertEquals("Asha Patil (RT1001)", suggestions.getItemAtPosition(0));
    }

    /**
     * Depth-first search for the first ListView inside the view, which for the search view is its
     * suggestion list; null when there is none.
     */
    private static ListView suggestionList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = suggestionList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
