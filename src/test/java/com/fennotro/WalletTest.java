/*
 * Covers every way of adding money to a logged-in retailer's wallet, checking both what the
 * screens show and what the server's state records. Before each test the retailer logs in, the
 * home screen loads the account, and UpiApp is installed so pay intents have an app to answer
 * them. A screen starts an intent and the class's own next waits for it. UpiApp.answer or
 * upiAppAnswers supplies the app's reply, and the balance and deposit records on the user show the
 * outcome. Each test starts at 5000.00, so every credit shows as a plain sum.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.UpiApp;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.AddMoneyNew;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.PaymentCountdown;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** Adding money to the wallet: UPI, ICICI UPI, collect pay, fund requests, the deposit history, the UPI app list and My QR. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The server and the retailer record it holds; balance and deposits are read from this record
     * after each step.
     */
    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = server.state.byMobile("9876543210");
        login(user.mobile, "Retail@123");
        // Building the home screen starts the account load, and the wait below holds until that
        // load has set AppUtils.currentUser to this retailer.
        Robolectric.buildActivity(HomeActivity.class, next(HomeActivity.class)).setup();
        assertTrue(Device.waitFor(() -> user.displayId.equals(AppUtils.currentUser.getId())));
        UpiApp.install(); // a UPI app on the phone
    }

    private static <T extends Activity> T screen(Class<T> type) {
        // Opens the screen from an explicit intent for its own class, as if another screen had
        // started it.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean toast(String text) {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The UPI app's answer, as given, to the pay intent the screen started (through the chooser). */
    private static void upiAppAnswers(Activity screen, String response) {
        // The pay intent goes out in a chooser, which has no component, so the class check is
        // skipped.
        Intent chooser = next(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The reply arrives as the chooser's result, with RESULT_OK and the raw response string in
        // the "response" extra.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", response));
    }

    private static Intent next(Class<? extends Activity> type) {
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // Each call takes one started intent off Robolectric's list, and the wait covers screens
        // that start only after a server reply.
        assertTrue(Device.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        if (type != null) {
            // A null type is for intents with no component, such as choosers and store links,
            // where getComponent would be null.
            assertEquals(type.getName(), started[0].getComponent().getClassName());
        }
        return started[0];
    }

    /** The message of the payment status dialog, once it shows. */
    private static String statusMessage() {
        // The latest dialog must be showing and must hold the message view. A dialog left open
        // from an earlier attempt would be read again, so tests dismiss it first.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    private JSONObject deposit(int index) {
        // Deposits are indexed in the order they were recorded for this user: a test's first
        // attempt is index 0 and a second attempt is index 1.
        return user.deposits.get(index);
    }

    @Test
    public void addMoneyByUpiCreditsTheWalletWhenTheBankReportsThePayment() throws Exception {
        AddMoney add = screen(AddMoney.class);
        // Both the minimum and the payee UPI id come from the server, so the test waits for them
        // before paying.
        assertTrue(Device.waitFor(() -> text(add, R.id.text1).equals("Minimum amount: ₹ 100") && add.payeeUpiId.equals("fennotro@hdfcbank")));
        // The quick-amount handler sets 500 and accepts a null view.
        add.on500Click(null);
        add.findViewById(R.id.btnPayAmount).performClick();
        UpiApp.answer(add, false); // the user backs out in the UPI app: nothing is added
        assertEquals(add.getString(R.string.txn_failed), statusMessage());
        assertEquals(new BigDecimal("5000.00"), user.balance);
        // Dismissed so that the next statusMessage call waits for the second attempt's dialog
        // instead of reading this one.
        ShadowDialog.getLatestDialog().dismiss();
        add.findViewById(R.id.btnPayAmount).performClick();
        String utr = UpiApp.answer(add, true);
        assertEquals(add.getString(R.string.money_added_to_wallet_successfully), statusMessage());
        assertEquals("PhonePe", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAppName)).getText().toString());
        // Only the successful attempt is credited: 5000.00 + 500 = 5500.00.
        assertEquals(new BigDecimal("5500.00"), user.balance);
        // The backed-out attempt was recorded first, so the successful one is index 1, and it
        // carries the UTR the UPI app returned.
        assertEquals(utr, deposit(1).getString("utr_number"));
        assertEquals("1", deposit(1).getString("status"));
        // The remark begins with the display id followed by a dot.
        assertTrue(deposit(1).getString("remark").startsWith(user.displayId + "."));
    }

    @Test
    public void aUpiPaymentTheBankHasNotReportedStaysPendingAndAnEmptyAmountIsRefused() throws Exception {
        AddMoney add = screen(AddMoney.class);
        assertTrue(Device.waitFor(() -> add.payeeUpiId.length() > 0 && text(add, R.id.text1).contains("100")));
        add.findViewById(R.id.btnPayAmount).performClick();
        // An empty amount is caught on the field before any intent starts; 50 then fails on the
        // same field with the minimum's text.
        assertEquals(add.getString(R.string.please_enter_amount), add.amountInput.getError().toString());
        add.amountInput.setText("50");
        add.findViewById(R.id.btnPayAmount).performClick();
        assertEquals("Minimum amount: ₹ 100", add.amountInput.getError().toString());

        add.amountInput.setText("300");
        add.findViewById(R.id.btnPayAmount).performClick();
        // The app reports SUCCESS, but the bank has not reported this reference to the server, so
        // the wallet is not credited.
        upiAppAnswers(add, "txnId=YBL9&Status=SUCCESS&ApprovalRefNo=499999999999");
        assertEquals(add.getString(R.string.failed_to_add_money_to_wallet), statusMessage());
        assertEquals(new BigDecimal("5000.00"), user.balance);
        assertEquals("3", deposit(0).getString("status"));
        // The bank's report comes later: an admin settles it.
        assertTrue(server.state.approveDeposit(user, "499999999999"));
        assertEquals(new BigDecimal("5300.00"), user.balance);
    }

    @Test
    public void aFundRequestWaitsForApprovalAndTheDepositHistoryShowsIt() throws Exception {
        FundRequest fund = screen(FundRequest.class);
        // The bank list and the to-bank suggestions load from the server, and picking before then
        // would find no entries.
        assertTrue(Device.waitFor(() -> fund.banks.size() == 1 && fund.toBankInput.getAdapter() != null));
        // Positions index each field's adapter: the first from-bank, the second to-bank and the
        // third payment mode.
        pick(fund.fromBankInput, 0);
        pick(fund.toBankInput, 1);
        pick(fund.paymentModeInput, 2);
        fund.paymentDateInput.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date chosen in the dialog reach the date field before the form is sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fund.transactionNumberInput.setText("N26121400042");
        fund.amountInput.setText("2000");
        fund.sendRequestButton.performClick();
        // Every other field is filled, so the missing remark is what stops this first send.
        assertEquals(fund.getString(R.string.please_enter_remark), fund.remarkInput.getError().toString());
        fund.remarkInput.setText("Deposit at the Pune branch");
        fund.sendRequestButton.performClick();
        assertTrue(toast(fund.getString(R.string.fund_request_sent_successfully)));
        // A request that is sent closes the form.
        assertTrue(fund.isFinishing());
        assertEquals("3", deposit(0).getString("payment_mode"));
        // payment_mode and to_bank are stored as codes of the picked entries, not as their labels.
        assertEquals("2", deposit(0).getString("to_bank"));

        // The same reference again is refused.
        FundRequest again = screen(FundRequest.class);
        assertTrue(Device.waitFor(() -> again.banks.size() == 1 && again.toBankInput.getAdapter() != null));
        pick(again.fromBankInput, 0);
        pick(again.toBankInput, 0);
        pick(again.paymentModeInput, 2);
        // Sets the date text directly instead of going through the dialog.
        again.paymentDateInput.setText("14/12/2026");
        again.transactionNumberInput.setText("N26121400042");
        again.amountInput.setText("2000");
        again.remarkInput.setText("Again");
        again.sendRequestButton.performClick();
        // The toast names the duplicated field, with the bank UTR label filled into the format
        // string.
        assertTrue(toast(String.format(again.getString(R.string.fund_request_already_exists), again.getString(R.string.bank_utr_number))));

        // A fund request credits nothing until it is approved: 5000.00 before, then 5000.00 + 2000
        // = 7000.00.
        assertEquals(new BigDecimal("5000.00"), user.balance);
        assertTrue(server.state.approveDeposit(user, "N26121400042"));
        assertEquals(new BigDecimal("7000.00"), user.balance);
        DepositHistory history = screen(DepositHistory.class);
        RecyclerView list = history.findViewById(R.id.rvReport);
        // The history shows exactly one row: the approved request, with no row for the refused
        // duplicate.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1));
        assertEquals("Tx. No. N26121400042", text(history, R.id.tvTransactionNumber));
        assertEquals(history.getString(R.string.approved), text(history, R.id.tvStatus));
    }

    /** Picks an entry of the suggestion list as a tap on it does. */
    private static void pick(AutoCompleteTextView input, int position) {
        // The listener receives a null parent and a null view, so it may use only the position;
        // the entry's text is set after the listener runs.
        String text = input.getAdapter().getItem(position).toString();
        input.getOnItemClickListener().onItemClick(null, null, position, position);
        input.setText(text);
    }

    @Test
    public void aCollectRequestGoesToTheUpiAppOfTheIdAndIsCreditedWhenApproved() throws Exception {
        CollectPayRequest collect = screen(CollectPayRequest.class);
        assertTrue(Device.waitFor(() -> text(collect, R.id.text1).equals("Minimum amount: ₹ 100")));
        collect.amountInput.setText("1000");
        collect.findViewById(R.id.btnPayAmount).performClick();
        assertEquals(collect.getString(R.string.please_enter_upi_id), collect.upiIdInput.getError().toString());
        collect.upiIdInput.setText("asha@unknownbank");
        collect.findViewById(R.id.btnPayAmount).performClick();
        // The server does not accept this id, so the request fails with a toast and no screen
        // opens.
        assertTrue(toast(collect.getString(R.string.failed_to_send_collect_pay_request)));

        collect.upiIdInput.setText("asha.patil@okaxis");
        collect.findViewById(R.id.btnPayAmount).performClick();
        // An accepted collect request opens the countdown screen, which shows the app and the UPI
        // id it went to.
        PaymentCountdown countdown = open(PaymentCountdown.class, next(PaymentCountdown.class));
        assertEquals("Google Pay", text(countdown, R.id.tvApp));
        assertEquals("asha.patil@okaxis", text(countdown, R.id.tvUPIID));
        assertEquals("9", deposit(0).getString("payment_mode"));
        // The request's own UTR number is the reference to approve: 5000.00 + 1000 = 6000.00.
        assertTrue(server.state.approveDeposit(user, deposit(0).getString("utr_number")));
        assertEquals(new BigDecimal("6000.00"), user.balance);
    }

    @Test
    public void iciciUpiPaysTheLinkTheServerMadeAndClosesOnSuccess() throws Exception {
        AddMoneyICICI icici = screen(AddMoneyICICI.class);
        assertTrue(Device.waitFor(() -> text(icici, R.id.text1).equals("Minimum amount: ₹ 100")));
        icici.amountField.setText("700");
        icici.findViewById(R.id.btnPayAmount).performClick();
        UpiApp.answer(icici, true); // the payment reaches the ICICI id: the bank confirms the top-up of its reference
        // Success closes the screen without a status dialog. The deposit reference starts with
        // "IC", and the balance becomes 5000.00 + 700 = 5700.00.
        assertTrue(icici.isFinishing());
        assertTrue(deposit(0).getString("utr_number").startsWith("IC"));
        assertEquals(new BigDecimal("5700.00"), user.balance);
    }

    @Test
    public void addMoneyOptionsOfferTheServersModesAndOpenUpiCreditsTheWallet() throws Exception {
        AddMoneyOptions options = screen(AddMoneyOptions.class);
        android.widget.GridView grid = options.findViewById(R.id.gvOptions);
        // The grid fills from the payment modes the server lists, and the first tile is the open
        // UPI mode.
        assertTrue(Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        android.view.View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Open UPI Payment", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Min. Amt. ₹ 100", ((TextView) first.findViewById(R.id.tvMinimumAmount)).getText().toString());
        // The adapter builds the tile view and the test clicks the tile itself, so the tile's own
        // click listener starts AddMoneyNew, not the grid's item listener.
        first.performClick();
        AddMoneyNew add = open(AddMoneyNew.class, next(AddMoneyNew.class));
        add.amountInput.setText("50");
        add.findViewById(R.id.btnAddMoney).performClick();
        // The mode's minimum of 100 rejects 50 on the field.
        assertEquals("Minimum amount to be added to wallet is ₹ 100", add.amountInput.getError().toString());
        add.amountInput.setText("1000");
        add.findViewById(R.id.btnAddMoney).performClick();
        UpiApp.answer(add, true);
        assertEquals(add.getString(R.string.money_added_to_wallet_successfully), statusMessage());
        // 5000.00 + 1000 = 6000.00.
        assertEquals(new BigDecimal("6000.00"), user.balance);
    }

    @Test
    public void payUMoneyUpiOpensCheckoutWhichAnswersUnpaidAndAddsNothing() throws Exception {
        AddMoneyOptions options = screen(AddMoneyOptions.class);
        android.widget.GridView grid = options.findViewById(R.id.gvOptions);
        // At least four tiles must have loaded before index 3 can be read.
        assertTrue(Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 3));
        android.view.View payU = grid.getAdapter().getView(3, null, grid);
        assertEquals("PayUMoney UPI", ((TextView) payU.findViewById(R.id.tvTitle)).getText().toString());
        payU.performClick();
        AddMoneyNew add = open(AddMoneyNew.class, next(AddMoneyNew.class));
        add.amountInput.setText("100001");
        add.findViewById(R.id.btnAddMoney).performClick();
        // 100001 is one over the maximum of 100000 that the field reports.
        assertEquals("Maximum amount to be added to wallet is ₹ 100000", add.amountInput.getError().toString());
        add.amountInput.setText("1350");
        add.findViewById(R.id.btnAddMoney).performClick();
        // The checkout answers unpaid, so the screen shows a failure toast.
        assertTrue(toast(add.getString(R.string.failed_to_add_payment)));
        // The order is still recorded on the server, with the amount as typed and paid set to
        // false, while the balance stays at 5000.00.
        JSONObject order = server.state.gatewayOrders.values().iterator().next();
        assertEquals("1350", order.getString("amount"));
        assertFalse(order.getBoolean("paid"));
        assertEquals(new BigDecimal("5000.00"), user.balance);
    }

    @Test
    public void theAddMoneyMenuShowsTheOfferedWaysAndOpensThem() {
        AddMoneyMenu menu = screen(AddMoneyMenu.class);
        // The menu text comes from the server, so waiting for it shows the menu has loaded before
        // its rows are tapped.
        assertTrue(Device.waitFor(() -> text(menu, R.id.tvICICIMsg).equals("Deposit at an ICICI Bank branch")));
        menu.findViewById(R.id.icici_layout).performClick();
        next(AddMoneyICICI.class);
        menu.findViewById(R.id.bank_layout).performClick();
        next(FundRequest.class);
    }

    @Test
    public void theUpiAppListOpensAddMoneyForAnInstalledAppAndTheStoreForAnother() {
        PackageInfo gpay = new PackageInfo();
        gpay.packageName = "com.google.android.apps.nbu.paisa.user";
        // Only this package is installed, so of the three listed apps the first opens AddMoney and
        // another leads to the store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gpay);
        SelectUPIApp select = screen(SelectUPIApp.class);
        android.widget.ListView list = select.findViewById(R.id.lvUPIApps);
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        list.getAdapter().getView(2, null, list).performClick();
        // The store link has no component, so next(null) skips the class check; the link names the
        // missing app's package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=net.one97.paytm"), next(null).getData());
        list.getAdapter().getView(0, null, list).performClick();
        AddMoney add = open(AddMoney.class, next(AddMoney.class));
        assertEquals("Google Pay", text(add, R.id.tvAppName));
        // The chosen app decides which payee id AddMoney uses.
        assertEquals("fennotro.gpay@okhdfcbank", add.payeeUpiId);
    }

    @Test
    public void myQrShowsTheAccountsUpiQrAndSharesItWithoutAskingForStorage() {
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, new Intent(RuntimeEnvironment.getApplication(), QRActivity.class)).setup().visible().get();
        // The customer care number and the QR bitmap both arrive after loading, and both must be
        // in before the image is checked.
        assertTrue(Device.waitFor(() -> text(qr, R.id.tvCustomerCare).equals("8000400100") && qr.qrImageView.getDrawable() instanceof BitmapDrawable));
        assertNotNull(((BitmapDrawable) qr.qrImageView.getDrawable()).getBitmap());
        // The QR's background cells are opaque, so the code shows on any screen.
        assertEquals(0xFF, android.graphics.Color.alpha(((BitmapDrawable) qr.qrImageView.getDrawable()).getBitmap().getPixel(0, 0)));
        qr.findViewById(R.id.btnShare).performClick();
        // From Android Q the picture goes through MediaStore, which needs no storage permission.
        Intent share = next(null);
        // Share goes through a chooser that wraps an ACTION_SEND carrying the picture as its
        // stream.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The other QR screen (nothing starts it) draws the same open-amount QR.
        com.fennotro.wallet.QRActivity1 qr1 = screen(com.fennotro.wallet.QRActivity1.class);
        // Only the bitmap is waited for here; its content is not checked.
        assertTrue(Device.waitFor(() -> qr1.qrImageView.getDrawable() instanceof BitmapDrawable));
    }
}
