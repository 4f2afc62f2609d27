/*
 * Checks the screens that list the signed-in account's activity after the two recharges made in
 * setup: recharge history, the wallet ledger and the transaction report. Each test opens its
 * screen, waits for the server's rows, reads cells through freshly built row views and then
 * narrows the list by number or date with the search button. The figures all follow from setup:
 * 299 and 199 debited, 50 cashback plus 7.18 and 3.98 commission credited, leaving 4563.16.
 */
package com.fennotro.reports;

import static com.fennotro.reports.ReportSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.TransactionHistoryDetails;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Acts;
import standin.StandInServer;
import standin.State;

/** The lists of what the account did: recharge history, wallet ledger, transaction report. */
@RunWith(RobolectricTestRunner.class)
public class HistoryReportsTest {

    private State.User user;

    @Before
    public void start() {
        StandInServer server = Device.start();
        user = signIn(server, "9876543210");
        recharge("9876543210", "1", "17", "299", "1");   // with FIRST50: 50 cashback, and 7.18 commission
        recharge("9123456789", "2", "17", "199", "");    // 3.98 commission
    }

    /**
     * Reads from a fresh row view built by the adapter, so it works whether or not the list has
     * laid out its rows.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsRechargesNewestFirstSearchesByNumberAndOpensOne() {
        TransactionHistory history = open(TransactionHistory.class);
        ListView list = history.findViewById(R.id.lvTransactionList);
        // One row per recharge; the 199 recharge comes first because it is the newer.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("9123456789", row(list, 0, R.id.tvNumber));
        assertEquals("199", row(list, 0, R.id.tvAmount));

        type(history, R.id.txtNumber, "9876543210");
        history.findViewById(R.id.btnSearch).performClick();
        // The search keeps only recharges of the typed number, one of the two.
        assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 1));
        // The click goes to the row's own listener, which starts the details screen that next then
        // opens.
        list.getAdapter().getView(0, null, list).performClick();
        TransactionHistoryDetails details = next(history, TransactionHistoryDetails.class);
        assertEquals("9876543210", text(details, R.id.tvNumber));
        assertEquals(details.getString(R.string.success), text(details, R.id.tvStatus));

        // A number never recharged finds nothing.
        type(history, R.id.txtNumber, "9000000000");
        history.findViewById(R.id.btnSearch).performClick();
        assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 0));
        // An empty result also makes the empty view visible.
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void walletSummaryShowsTheLedgerAndBalanceAndFiltersByDate() {
        WalletSummary summary = open(WalletSummary.class);
        ListView list = summary.findViewById(R.id.lvWalletSummary);
        // Debit 299, cashback 50, commission 7.18, debit 199, commission 3.98: newest first.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5));
        // Row 0 is the newest entry, the 3.98 commission on the second recharge, and row 1 its 199
        // debit; credits show a plus, debits a minus, both with two decimals.
        assertEquals("+ ₹ 3.98", row(list, 0, R.id.tvAmount));
        assertEquals("- ₹ 199.00", row(list, 1, R.id.tvAmount));
        // 5000 - 299 + 50 + 7.18 - 199 + 3.98 = 4563.16.
        assertTrue(Device.waitFor(() -> text(summary, R.id.tvWalletBalance).contains("4563.16")));
        // performItemClick goes through the list's item-click listener, unlike a click on the row
        // view itself.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        next(summary, WalletSummaryDetails.class);

        // Nothing happened before today.
        type(summary, R.id.txtFromDate, "01/01/2020");
        // Dates are typed dd/MM/yyyy; the whole of 2020 holds none of the rows made today.
        type(summary, R.id.txtToDate, "31/12/2020");
        summary.findViewById(R.id.btnSearch).performClick();
        assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 0));
    }

    @Test
    public void transactionReportShowsEachLedgerRowWithItsRecharge() {
        // The QR payment of 450 adds a sixth row to the five ledger rows, and it is the newest.
        assertTrue(Acts.perform("vpa rzp.retail1001@icici 450 UTR4501")); // a payment to the account's QR
        TransactionReport report = open(TransactionReport.class);
        ListView list = report.findViewById(R.id.lvReport);
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
        // Row 0, the QR payment, shows its online-payment part.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.online_payment_view).getVisibility());
        assertEquals("450", row(list, 0, R.id.tvRechargeAmount));
        // The recharge of 199 with the 3.98 it earned, which its closing balance counts.
        assertEquals("9123456789", row(list, 2, R.id.tvNumber));
        assertEquals("3.98", row(list, 2, R.id.tvCommission));
        assertEquals("4563.16", row(list, 2, R.id.tvClosingBalance));

        type(report, R.id.txtNumber, "9876543210");
        report.findViewById(R.id.btnSearch).performClick();
        // Searching by the first number keeps its three rows: the 299 debit, the 50 cashback and
        // the 7.18 commission.
        assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 3));

        // Tomorrow has no rows yet.
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86_400_000L));
        type(report, R.id.txtFromDate, tomorrow);
        type(report, R.id.txtToDate, tomorrow);
        report.findViewById(R.id.btnSearch).performClick();
        assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 0));
    }
}
