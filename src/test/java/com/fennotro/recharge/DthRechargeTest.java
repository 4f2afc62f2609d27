package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import standin.StandInServer;
import standin.State;

/** DTH: recharge with the customer's details, customer id from mobile, heavy refresh, wrong-recharge reports. */
@RunWith(RobolectricTestRunner.class)
public class DthRechargeTest {

    /**
     * start() replaces both fields before every test, so no server state carries over from one
     * test to the next.
     */
    private StandInServer server;
    /**
     * This is the signed-in user as the server holds it. Requests change its balance and recharges
     * in place, and the payment checks compare against those.
     */
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    /**
     * Builds an explicit intent for screen on the Robolectric application context, which is how
     * these tests open screens without going through a launcher.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Picks the operator on DTHActivity's operator picker. */
    private static SelectOperator pickOperator(DTHActivity dth, int position) {
        // Clicking the operator field starts SelectOperator, and next fetches that started screen.
        // tapRow picks the row, and returnTo brings control back to dth before the caller reads
        // txtOperator.
        dth.operatorInput.performClick();
        SelectOperator picker = next(dth, SelectOperator.class);
        tapRow(picker.gridView, position);
        returnTo(dth, picker);
        return picker;
    }

    private static String dialogText(int id) {
        // Reads a TextView from the dialog shown last. With no dialog, or no view with that id, it
        // returns an empty string, so a missing popup fails as a text mismatch rather than a
        // NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void aDthAccountIsRechargedAfterItsDetailsAndCommissionAreShown() throws Exception {
        DTHActivity dth = open(DTHActivity.class, intent(DTHActivity.class));
        // Operator row 2 is Tata Play, as the assertion below checks.
        pickOperator(dth, 2);
        assertEquals("Tata Play", text(dth, R.id.txtOperator));
        type(dth, R.id.txtCustomerNumber, "1051234567");
        type(dth, R.id.txtAmount, "349");

        dth.findViewById(R.id.btnCashback).performClick();
        // The package's 2.24 % of 349 on Tata Play.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // 2.24 % of 349 is 7.8176, which is shown rounded to 7.82. The dialog is dismissed so that
        // it is not read as the next dialog.
        assertEquals("Commission: ₹ 7.82", dialogText(android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();

        // View Plan looks up the customer and opens DTHCustomerInfo with the name and the balance
        // the server holds for that id.
        dth.findViewById(R.id.btnViewPlan).performClick();
        DTHCustomerInfo info = next(dth, DTHCustomerInfo.class);
        assertEquals("Ravi Kumar", text(info, R.id.tvCustomerName));
        assertEquals("120.50", text(info, R.id.tvBalance));
        info.findViewById(R.id.tvApplyPromocode).performClick();
        SelectPromocode promocodes = next(info, SelectPromocode.class);
        // Row 2 of the promocode list is DTH30, worth 30 back.
        tapRow(promocodes.promocodeList, 2);
        returnTo(info, promocodes);
        assertEquals("DTH30", text(info, R.id.tvPromocode));

        // The balance is taken just before paying, so the expected sum below depends only on this
        // recharge.
        BigDecimal before = user.balance;
        info.findViewById(R.id.btnPay).performClick();
        enterPin(info, "1234");
        returnTo(dth, info);
        // The submitted popup is read on dth only after the PIN screen and DTHCustomerInfo have
        // both been closed.
        assertEquals(dth.getString(R.string.recharge_request_submitted), dialogText(R.id.tvTitle));
        assertTrue(Device.waitFor(() -> user.recharges.size() == 1));
        // 349 is debited, 30 comes back from DTH30 and 7.82 is paid as commission, a net change of
        // −311.18.
        assertEquals(before.subtract(new BigDecimal("349")).add(new BigDecimal("30")).add(new BigDecimal("7.82")), user.balance);

        // The account's balance shows the recharge the next time its details are asked for.
        DTHActivity again = open(DTHActivity.class, intent(DTHActivity.class).putExtra("OperatorID", "23").putExtra("OperatorName", "Tata Play").putExtra("CustomerNumber", "1051234567"));
        // The extras prefill the operator and the customer number, so View Plan can go straight to
        // the lookup. A balance of 120.50 plus the 349 recharged gives 469.50.
        again.findViewById(R.id.btnViewPlan).performClick();
        assertEquals("469.50", text(next(again, DTHCustomerInfo.class), R.id.tvBalance));
    }

    /** DTHActivity's operator picker shows the DTH services: opens the one on the card. */
    private static <T extends android.app.Activity> T dthService(int card, Class<T> screen) {
        // Opens the picker from a fresh DTHActivity and clicks a service card instead of an
        // operator row. next returns the screen that the card starts, typed as screen.
        DTHActivity dth = open(DTHActivity.class, intent(DTHActivity.class));
        dth.operatorInput.performClick();
        SelectOperator picker = next(dth, SelectOperator.class);
        picker.findViewById(card).performClick();
        return next(picker, screen);
    }

    @Test
    public void theCustomerIdsOfARegisteredMobileAreFoundAndOneIsRecharged() {
        MobileToDTHID finder = dthService(R.id.cvMobileDTH, MobileToDTHID.class);
        // Operator row 1 is Dish TV, which the found id is later filled in with.
        tapRow(finder.operatorGrid, 1);
        type(finder, R.id.txtMobileNumber, "9822012345");
        finder.findViewById(R.id.btnProceed).performClick();
        // The ids found come back in an AlertDialog that holds one radio button per id; this
        // mobile number has two.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        RadioGroup ids = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        assertEquals(2, ids.getChildCount());
        // RadioGroup.check takes a view id, not a position. Id 1 selects the account 02598765432,
        // as the assertion below shows.
        ids.check(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed).performClick();
        // Proceed inside the dialog starts DTHActivity from finder, with the chosen id and
        // operator filled in.
        DTHActivity dth = next(finder, DTHActivity.class);
        assertEquals("02598765432", text(dth, R.id.txtCustomerNumber));
        assertEquals("Dish TV", text(dth, R.id.txtOperator));

        // A mobile number with no account on the operator.
        MobileToDTHID other = open(MobileToDTHID.class, intent(MobileToDTHID.class));
        // Row 0 is Airtel Digital TV. This mobile has no id there, so only a toast appears and no
        // dialog.
        tapRow(other.operatorGrid, 0);
        type(other, R.id.txtMobileNumber, "9822012345");
        other.findViewById(R.id.btnProceed).performClick();
        assertTrue(toastShows("No customer id is registered with 9822012345 on Airtel Digital TV"));
    }

    @Test
    public void aHeavyRefreshReachesAnAccountWithBalanceOnly() {
        HeavyRefresh refresh = dthService(R.id.cvHeavyRefresh, HeavyRefresh.class);
        // Row 2, Tata Play, with the customer id that the server holds with a balance.
        tapRow(refresh.operatorGrid, 2);
        type(refresh, R.id.txtCustomerNumber, "1051234567");
        refresh.findViewById(R.id.btnProceed).performClick();
        // The result dialog carries the description and the customer name. A successful refresh
        // also stamps last_refresh on the server's first DTH account.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals("Heavy refresh sent: keep the set-top box on for 15 minutes", dialogText(R.id.tvDescription));
        assertEquals("Ravi Kumar", dialogText(R.id.tvCustomerName));
        assertTrue(server.state.dthAccounts.get(0).has("last_refresh"));

        HeavyRefresh again = open(HeavyRefresh.class, intent(HeavyRefresh.class));
        tapRow(again.operatorGrid, 1);
        // Row 1 with this id reaches an account without balance, and the server refuses the
        // refresh.
        type(again, R.id.txtCustomerNumber, "02512345678");
        again.findViewById(R.id.btnProceed).performClick();
        // Polls on the text itself, because dialogText stays empty until the refusal dialog is up.
        assertTrue(Device.waitFor(() -> "The account has no balance: recharge it before a heavy refresh".equals(dialogText(R.id.tvDescription))));
        // Ok only closes the dialog, and the screen stays open for another number.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(!again.isFinishing());
    }

    @Test
    public void aRechargeToAWrongNumberIsReportedAndListed() throws Exception {
        // A Tata Play recharge of 1051234568 instead of 1051234567.
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        // Builds the recharge request by hand, running each value through AppUtils.encryptAes, so
        // that the recharge reaches the mistyped number without the form's lookup.
        for (String[] p : new String[][]{{"dth_number", "1051234568"}, {"dth_operator", "23"}, {"dth_circle", "25"}, {"dth_amount", "349"}, {"promocode_id", ""}, {"checkToken", "1"}}) {
            params.put(p[0], app.network.AppUtils.encryptAes(p[1]));
        }
        // AuthPostRequest posts the request to the DTH recharge URL. The wait below confirms that
        // the server recorded it.
        new app.network.AuthPostRequest(RuntimeEnvironment.getApplication(), app.network.ApiUrls.DTH_RECHARGE, params).send();
        assertTrue(Device.waitFor(() -> user.recharges.size() == 1));

        DTHWrongRecharge report = open(DTHWrongRecharge.class, intent(DTHWrongRecharge.class));
        // Row 2, Tata Play, matches the operator of the recharge that was just sent.
        tapRow(report.operatorGrid, 2);
        type(report, R.id.txtWrongNumber, "1051234569");
        type(report, R.id.txtRightNumber, "1051234567");
        type(report, R.id.txtDescription, "Typed one digit wrong");
        // The report is checked against the recorded recharges. A wrong number with no recharge on
        // it is refused with a toast, while the number actually recharged is accepted and the
        // screen finishes.
        report.findViewById(R.id.btnSubmit).performClick();
        assertTrue(toastShows(report.getString(R.string.recharge_of_incorrect_number_not_found)));
        type(report, R.id.txtWrongNumber, "1051234568");
        report.findViewById(R.id.btnSubmit).performClick();
        assertTrue(toastShows(report.getString(R.string.submitted)));
        assertTrue(report.isFinishing());

        DTHWrongRechargeList list = open(DTHWrongRechargeList.class, intent(DTHWrongRechargeList.class));
        // The list loads from the server, so the test waits for it. The stored report keeps the
        // incorrect number, gets the reference WR100001 and shows as processing.
        assertTrue(Device.waitFor(() -> list.items.size() == 1));
        JSONObject stored = server.state.wrongRecharges.get(0);
        assertEquals("1051234568", stored.getString("incorrect_number"));
        assertEquals("WR100001", list.items.get(0).referenceNumber);
        // The status is read from the first row's view holder, which exists only once the
        // RecyclerView has laid that row out.
        assertEquals(list.getString(R.string.processing), ((TextView) list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void anUnknownCustomerIdGoesOnWithoutDetails() {
        DTHActivity dth = open(DTHActivity.class, intent(DTHActivity.class));
        // With no customer number, View Plan stops at a field error on customerNumberInput.
        // String.valueOf turns the CharSequence that getError returns into a String that can be
        // compared.
        dth.findViewById(R.id.btnViewPlan).performClick();
        assertEquals(dth.getString(R.string.please_enter_customer_number), String.valueOf(dth.customerNumberInput.getError()));

        pickOperator(dth, 0);
        // An id the server does not know still lets the flow go on: a record-not-found toast
        // appears, then DTHCustomerInfo opens with the number and an empty name.
        type(dth, R.id.txtCustomerNumber, "3000000000");
        dth.findViewById(R.id.btnViewPlan).performClick();
        assertTrue(toastShows(dth.getString(R.string.record_not_found)));
        DTHCustomerInfo info = next(dth, DTHCustomerInfo.class);
        assertEquals("3000000000", text(info, R.id.tvCustomerNumber));
        assertEquals("", text(info, R.id.tvCustomerName));
    }
}
