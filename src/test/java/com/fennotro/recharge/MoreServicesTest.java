package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.recharge.more_services.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;

import standin.StandInServer;
import standin.State;

/** The eight more bill services, each paid from the wallet from its own screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoreServicesTest {

    /**
     * start() replaces both fields before each test, so no payments carry over from one test to
     * the next.
     */
    private StandInServer server;
    /**
     * The server shares this object. Its recharges and balance reflect each request, and a test
     * may set the balance to force a refusal.
     */
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    /** The service screen, opened as the app opens it, once its operator list has arrived. */
    private <T extends Activity> T screen(Class<T> type, Function<T, List<?>> operators) {
        // The operator list is passed as a function because the screens keep it in different
        // fields, operators or operatorList. The wait polls it until it is non-empty.
        T screen = open(type, new Intent(RuntimeEnvironment.getApplication(), type));
        assertTrue(Device.waitFor(() -> !operators.apply(screen).isEmpty()));
        return screen;
    }

    /** Picks the operator in the screen's picker and fills the fields (id, text, ...). */
    private void fill(Activity screen, int operatorRow, Object... fields) {
        // The picker is reached through the screen's change label, and after returnTo the fields
        // are typed in order. fields must alternate a view id (Integer) with its text (String); an
        // odd count or swapped types throw when that pair is reached.
        clickText(screen, screen.getString(R.string.ms_change));
        SelectOperator picker = next(screen, SelectOperator.class);
        tapRow(picker.gridView, operatorRow);
        returnTo(screen, picker);
        for (int i = 0; i < fields.length; i += 2) {
            type(screen, (Integer) fields[i], (String) fields[i + 1]);
        }
    }

    /** Confirms with the PIN and checks the submitted popup and the wallet debit. */
    private JSONObject pay(Activity screen, Activity confirm, String amount) throws Exception {
        // Expects the user to have no recharge yet: it waits for exactly one and returns row 0, so
        // it only serves a test's first payment. amount is the net debit before commission, so the
        // caller takes any cashback off it.
        BigDecimal before = balance(user);
        confirm.findViewById(R.id.btnConfirm).performClick();
        enterPin(confirm, "1234");
        returnTo(screen, confirm);
        TextView title = null;
        // Keeps the last shown dialog that has a tvTitle, so a later dialog without one cannot
        // hide the submitted popup.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            title = dialog.findViewById(R.id.tvTitle) == null ? title : (TextView) dialog.findViewById(R.id.tvTitle);
        }
        // The title text doubles as the failure message. Only its ending is fixed, so each service
        // can put its own name in front.
        assertTrue(String.valueOf(title.getText()), title.getText().toString().endsWith("request submitted"));
        assertTrue(Device.waitFor(() -> user.recharges.size() == 1));
        // Less the commission the package gives on the operator.
        assertEquals(before.subtract(new BigDecimal(amount)).add(new BigDecimal(user.recharges.get(0).getString("commission"))), balance(user));
        // The commission is read from the recorded row rather than from a fixed rate, so the
        // balance check holds for every operator. Status "1" marks the payment as made.
        assertEquals("1", user.recharges.get(0).getString("status"));
        return user.recharges.get(0);
    }

    private void proceed(Activity screen) {
        screen.findViewById(R.id.btnProceed).performClick();
    }

    @Test
    public void aBroadbandBillIsFetchedAndPaid() throws Exception {
        Broadband broadband = screen(Broadband.class, s -> s.operators);
        // Operator row 0 is ACT Fibernet, the operator the later no-bill toast names.
        fill(broadband, 0, R.id.txtBroadbandNumber, "ACT100245", R.id.txtMobileNumber, "9876543210");
        // View bill fetches the bill and opens BroadbandConfirm with the customer's name and the
        // amount of 799.00.
        clickText(broadband, broadband.getString(R.string.ms_view_bill));
        BroadbandConfirm confirm = next(broadband, BroadbandConfirm.class);
        assertEquals("Priya Kulkarni", text(confirm, R.id.tvCustomerName));
        assertEquals("799.00", text(confirm, R.id.txtAmount));
        assertEquals("BroadBand", pay(broadband, confirm, "799.00").getString("service"));
        // The bill is paid: there is none to fetch any more, and the payment is among the recent ones.
        clickText(broadband, broadband.getString(R.string.ms_view_bill));
        assertTrue(toastShows("No bill is due for ACT100245 on ACT Fibernet"));
        // A fresh screen lists the payment among the recent ones once that list arrives.
        Broadband again = screen(Broadband.class, s -> s.operators);
        assertTrue(Device.waitFor(() -> again.recentRechargeLayout.getChildCount() == 1));
    }

    @Test
    public void aFastagIsLookedUpAndRecharged() throws Exception {
        Fastag fastag = screen(Fastag.class, s -> s.operatorList);
        fill(fastag, 0, R.id.txtVehicleRegistrationNumber, "MH12AB1234", R.id.txtAmount, "500");
        // View tag looks up the FASTag for the vehicle before the confirm screen opens.
        clickText(fastag, fastag.getString(R.string.ms_view_tag));
        FastagConfirm confirm = next(fastag, FastagConfirm.class);
        assertEquals("Rahul Sharma", text(confirm, R.id.tvCustomerName));
        assertEquals("Maruti Suzuki Swift", text(confirm, R.id.tvVehicleModel));
        pay(fastag, confirm, "500");
        // The server's first FASTag account holds 650.00 after the 500 top-up.
        assertEquals("650.00", server.state.moreAccounts.getJSONArray("fastag").getJSONObject(0).getString("balance"));
    }

    @Test
    public void aGiftVoucherCodeIsSentToTheWhatsappNumber() throws Exception {
        GiftVouchers gifts = screen(GiftVouchers.class, s -> s.operators);
        fill(gifts, 0, R.id.txtMobileNumber, "9822012345", R.id.txtAmount, "500");
        proceed(gifts);
        assertEquals("Amazon Pay Gift Card", pay(gifts, next(gifts, GiftVouchersConfirm.class), "500").getString("operator_name"));
        // The newest outbox message must name the number, the card and the amount, and carry a
        // code of four hyphen-separated groups of four word characters.
        String sent = server.state.outbox.get(server.state.outbox.size() - 1);
        assertTrue(sent, sent.matches("9822012345: your Amazon Pay Gift Card code worth Rs 500.00 is \\w{4}-\\w{4}-\\w{4}-\\w{4}"));
    }

    @Test
    public void aGooglePlayCodeIsBought() throws Exception {
        GooglePlayStore play = screen(GooglePlayStore.class, s -> s.operatorList);
        fill(play, 0, R.id.txtMobileNumber, "9876543210", R.id.txtAmount, "100");
        proceed(play);
        assertEquals("Google Play", pay(play, next(play, GooglePlayStoreConfirm.class), "100").getString("service"));
    }

    @Test
    public void aLoanEmiIsPaid() throws Exception {
        Loan loan = screen(Loan.class, s -> s.operators);
        // Row 1 is Home Credit. The loan form takes both the loan number and the customer's
        // mobile.
        fill(loan, 1, R.id.txtLoanNumber, "HC4471920", R.id.txtCustomerMobileNumber, "9876543210", R.id.txtAmount, "1500");
        proceed(loan);
        assertEquals("Home Credit", pay(loan, next(loan, LoanConfirm.class), "1500").getString("operator_name"));
    }

    @Test
    public void aMetroCardIsRecharged() throws Exception {
        Metro metro = screen(Metro.class, s -> s.operators);
        fill(metro, 0, R.id.txtNumber, "300112345678", R.id.txtAmount, "200");
        proceed(metro);
        assertEquals("300112345678", pay(metro, next(metro, MetroConfirm.class), "200").getString("number"));
    }

    @Test
    public void aUtilitiesBillIsPaid() throws Exception {
        UtilitiesPayments utilities = screen(UtilitiesPayments.class, s -> s.operators);
        // Row 1 is the property-tax operator that the assertion checks by name.
        fill(utilities, 1, R.id.txtNumber, "MCGM-K-0042", R.id.txtAmount, "1200");
        proceed(utilities);
        assertEquals("Greater Mumbai Property Tax", pay(utilities, next(utilities, UtilitiesPaymentsConfirm.class), "1200").getString("operator_name"));
    }

    @Test
    public void aWaterBillIsPaid() throws Exception {
        Water water = screen(Water.class, s -> s.operators);
        fill(water, 1, R.id.txtConsumerID, "PMC-W-88120", R.id.txtAmount, "350");
        proceed(water);
        assertEquals("Water", pay(water, next(water, WaterConfirm.class), "350").getString("service"));
    }

    @Test
    public void aPromocodeGivesCashbackAWrongPinSendsNothingAndEachPaymentOpensItsHistory() throws Exception {
        Water water = screen(Water.class, s -> s.operators);
        fill(water, 0, R.id.txtConsumerID, "DJB-1001", R.id.txtAmount, "400");
        proceed(water);
        WaterConfirm confirm = next(water, WaterConfirm.class);
        confirm.findViewById(R.id.tvApplyPromocode).performClick();
        SelectPromocode promocodes = next(confirm, SelectPromocode.class);
        // Row 3 of the promocode list is BILLPAY10, which gives 10 % back.
        tapRow(promocodes.promocodeList, 3);
        returnTo(confirm, promocodes);
        assertEquals("BILLPAY10", text(confirm, R.id.tvPromocode));

        // The code is applied to a 400 bill, so the net debit is 400 less 10 %, that is 360, which
        // is why pay is given 360 further down.
        confirm.findViewById(R.id.btnConfirm).performClick();
        com.fennotro.EnterPIN pin = next(confirm, com.fennotro.EnterPIN.class);
        // The wrong PIN is keyed in button by button, as in the mobile test. Nothing is sent and
        // the PIN screen stays open.
        for (char digit : "9999".toCharArray()) {
            pin.findViewById(pin.getResources().getIdentifier("button_" + digit, "id", pin.getPackageName())).performClick();
        }
        assertTrue(toastShows(pin.getString(R.string.please_enter_valid_pin)));
        assertTrue(!pin.isFinishing() && user.recharges.isEmpty());
        // Drains the activity that confirm has started for a result before pay clicks Confirm
        // again.
        shadowOf(confirm).getNextStartedActivityForResult();

        // 400 paid, 10% back.
        pay(water, confirm, "360");

        // A short balance records a failed payment and debits nothing.
        user.balance = new BigDecimal("50.00");
        // Same operator with a new consumer id, and the balance set to 50, below the 400 asked.
        fill(water, 0, R.id.txtConsumerID, "DJB-1002", R.id.txtAmount, "400");
        proceed(water);
        WaterConfirm second = next(water, WaterConfirm.class);
        second.findViewById(R.id.btnConfirm).performClick();
        enterPin(second, "1234");
        returnTo(water, second);
        // This is the user's second recharge, so pay's check for exactly one cannot serve here.
        // The failed row carries status "2", and the balance stays at 50.00.
        assertTrue(Device.waitFor(() -> user.recharges.size() == 2));
        assertEquals("2", user.recharges.get(1).getString("status"));
        assertEquals(new BigDecimal("50.00"), user.balance);

        // The recent payments, newest first: the failed one opens the history, the paid one the report.
        Water again = screen(Water.class, s -> s.operators);
        // Three rows are expected. Row 0, the newest, is the failed payment, and clicking it opens
        // TransactionHistory with that recharge's id.
        assertTrue(Device.waitFor(() -> again.recentRechargeLayout.getChildCount() == 3));
        again.recentRechargeLayout.getChildAt(0).performClick();
        Intent history = shadowOf(again).getNextStartedActivity();
        assertEquals(com.fennotro.wallet.TransactionHistory.class.getName(), history.getComponent().getClassName());
        assertEquals(user.recharges.get(1).getString("recharge_id"), history.getStringExtra("recharge_id"));
        // Row 2 is a paid one and opens TransactionReport instead.
        again.recentRechargeLayout.getChildAt(2).performClick();
        assertEquals(com.fennotro.reports.TransactionReport.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFormsCheckTheirFieldsBeforeGoingOn() {
        Broadband broadband = screen(Broadband.class, s -> s.operators);
        // With no operator picked, Proceed stops at a toast before any field is checked.
        proceed(broadband);
        assertTrue(toastShows(broadband.getString(R.string.please_select_operator)));
        // The customer id is checked before the mobile number: with both wrong, Proceed puts its
        // error on broadbandNumber.
        fill(broadband, 0, R.id.txtMobileNumber, "98765");
        proceed(broadband);
        assertEquals(broadband.getString(R.string.please_enter_customer_id), String.valueOf(broadband.broadbandNumber.getError()));
        type(broadband, R.id.txtBroadbandNumber, "ACT100245");
        // Once the id is given, View bill reaches the mobile check. Five digits fail it, and no
        // screen is started.
        clickText(broadband, broadband.getString(R.string.ms_view_bill));
        assertEquals(broadband.getString(R.string.please_enter_valid_mobile_number), String.valueOf(broadband.mobileNumber.getError()));
        assertNull(shadowOf(broadband).getNextStartedActivity());

        // An unknown vehicle has no tag to recharge.
        Fastag fastag = screen(Fastag.class, s -> s.operatorList);
        // Row 1 is HDFC Bank, which has issued no tag for this vehicle.
        fill(fastag, 1, R.id.txtVehicleRegistrationNumber, "MH12AB1234");
        clickText(fastag, fastag.getString(R.string.ms_view_tag));
        assertTrue(toastShows("No HDFC Bank FASTag is issued to vehicle MH12AB1234"));

        GiftVouchers gifts = screen(GiftVouchers.class, s -> s.operators);
        // A five-digit WhatsApp number stops Proceed with a field error on mobileInput.
        fill(gifts, 0, R.id.txtMobileNumber, "12345", R.id.txtAmount, "500");
        proceed(gifts);
        assertEquals(gifts.getString(R.string.please_enter_valid_whatsapp_number), String.valueOf(gifts.mobileInput.getError()));
    }
}
