package com.fennotro.reports;

import static com.fennotro.reports.ReportSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        recharge("9876543210", "1", "17", "299", "1");   // with FIRST50: 50 cashback
        recharge("9123456789", "2", "17", "199", "");
    }

    private static String cell(ViewGroup grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.tvTitle)).getText().toString())) {
                return ((TextView) cell.findViewById(R.id.tvAmount)).getText().toString();
            }
        }
        return null;
    }

    private static boolean toast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        return Device.waitFor(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rechargeReportAndTodaysSalesAddUpTheDay() {
        RechargeReport recharges = open(RechargeReport.class);
        assertTrue(Device.waitFor(() -> text(recharges, R.id.tvTodaysTotalRecharge).equals("2")));
        assertEquals("498.00", text(recharges, R.id.tvTodaysRechargeAmount));
        assertEquals("0", text(recharges, R.id.tvYesterdaysTotalRecharge));
        assertEquals("50.00", text(recharges, R.id.tvCommissionEarned));

        TodaysSalesReport sales = open(TodaysSalesReport.class);
        ViewGroup grid = sales.findViewById(R.id.grid_layout);
        assertTrue(Device.waitFor(() -> grid.getChildCount() > 0));
        assertEquals("5000.00", cell(grid, sales.getString(R.string.opening_balance)));
        assertEquals("498.00", cell(grid, sales.getString(R.string.total_recharge)));
        assertEquals("50.00", cell(grid, sales.getString(R.string.commission)));
        assertEquals("4552.00", cell(grid, sales.getString(R.string.closing_balance)));

        // A range that ends before it starts gets no report.
        type(sales, R.id.txtFromDate, "02/01/2026");
        type(sales, R.id.txtToDate, "01/01/2026");
        sales.findViewById(R.id.btnSearch).performClick();
        assertTrue(toast(R.string.failed_to_get_data));
    }

    @Test
    public void earningsListTheCashbackWithItsRechargeAndCommissionGroupsByService() {
        MyEarning earning = open(MyEarning.class);
        ListView list = earning.findViewById(R.id.lvEarning);
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertTrue(text(earning, R.id.tvTotalCommission).endsWith("₹ 50.00"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MyEarningDetails details = next(earning, MyEarningDetails.class);
        assertEquals("9876543210", details.getIntent().getStringExtra("MobileNumber"));
        type(earning, R.id.txtNumber, "9123456789");
        earning.findViewById(R.id.btnSearch).performClick();
        assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 0));

        CommissionReport commission = open(CommissionReport.class);
        ViewGroup rows = commission.findViewById(R.id.linear);
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTotalRecharges)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tvTotalCommission)).getText().toString().endsWith("50.00"));
        // Nothing in 2020.
        type(commission, R.id.txtFromDate, "01/01/2020");
        type(commission, R.id.txtToDate, "31/12/2020");
        commission.findViewById(R.id.btnSearch).performClick();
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
        new ApiRequest(RuntimeEnvironment.getApplication(), null, ApiUrls.SEND_FUND_REQUEST, params, (reply, error) -> done[0] = true, false).execute();
        assertTrue(Device.waitFor(() -> done[0]));

        FundRequestSummary summary = open(FundRequestSummary.class);
        ListView list = summary.findViewById(R.id.lvFundRequest);
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(summary.getString(R.string.processing), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("State Bank of India - 30012345678", ((TextView) row.findViewById(R.id.tvFromBank)).getText().toString());

        assertTrue(server.state.approveDeposit(user, "UTR4455"));
        type(summary, R.id.txtTransactionNumber, "UTR4455");
        summary.findViewById(R.id.btnSearch).performClick();
        assertTrue(Device.waitFor(() -> summary.getString(R.string.approved).equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvStatus)).getText().toString())));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        next(summary, FundRequestDetails.class);
    }
}
