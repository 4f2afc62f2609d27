/*
 * Tracks every activity's lifecycle for the whole app. It keeps the login session across activity
 * recreation, blocks screenshots on payment screens, reports foreground and background moves to
 * the server, and shows server-driven popups on the screen in front. onActivityStarted and
 * onActivityStopped share startedActivityCount, changingConfigurations and pinRequired: a real
 * stop that drops the count to zero arms pinRequired and posts the stopped call, and the next
 * start that brings the count back to one posts the started call and disarms it. Resume and pause
 * register and unregister the popup receiver around currentActivity, and save and create copy the
 * AppUtils session fields through each activity's Bundle.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.CustomerVerifyEmailOTP;
import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.CustomerVerifyOTP;
import com.fennotro.EnterPIN;
import com.fennotro.VerifyLoginEmailOTP;
import com.fennotro.VerifyLoginOTP;
import com.fennotro.VerifyOTP;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.money_transfer.aeps.AEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistoryDetails;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.SelectBank;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSUploadDocuments;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikSelectBank;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.money_transfer.dmt.DMTBeneficiaries;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DMTSenderRegistration;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.DMTTransactionHistoryDetails;
import com.fennotro.money_transfer.dmt.DMTVerificationCode;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.money_transfer.dmt.eko.EkoAddRecipient;
import com.fennotro.money_transfer.dmt.eko.EkoCustomerRegistration;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoRecipients;
import com.fennotro.money_transfer.dmt.eko.EkoVerifyOTP;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaries;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPSenderRegistration;
import com.fennotro.money_transfer.dmt.go_processing.GPTransferVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerifyBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayBeneficiaries;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterRegistration;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterVerificationCode;
import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;
import com.fennotro.money_transfer.dmt.netlink.NetlinkBeneficiaries;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkSenderRegistration;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikBeneficiaries;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikRemitterRegistration;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikVerifyBeneficiary;
import com.fennotro.money_transfer.matm.MATMReceipt;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;
import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.RetailerQRScanner;
import com.fennotro.other_services.VerifyEmailOTP;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.other_services.VerifyMobileOTP;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ProfileNew;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.wallet.AddMoney;

import java.util.ArrayList;
import java.util.HashMap;

import app.network.ApiCall;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.DismissOnClickListener;
import common.PaymentOkClickListener;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Registers itself as its own lifecycle callback and as the response listener for the two status
 * calls. All state lives in public fields of this one instance, and the lifecycle callbacks run on
 * the main thread.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks, ResponseListener2 {

    /**
     * Handler that was installed before onCreate replaced it; uncaughtExceptionForwarder delegates
     * to it, so it must be captured before the swap.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Number of activities between onStart and onStop; zero means nothing is visible. Example: A
     * starts (1), A opens B and B starts (2), A stops (1), so no transition is seen.
     */
    public int startedActivityCount = 0;
    /**
     * Copied from the most recently stopped activity, so a stop and restart caused by rotation is
     * not taken as leaving and returning. It stays true until the next stop overwrites it.
     */
    public boolean changingConfigurations = false;
    /**
     * Last resumed activity; popup dialogs need an activity window, so they are built on it. It is
     * not cleared on pause.
     */
    public Activity currentActivity;
    /**
     * Armed when the app goes to the background with a signed-in user and checked on the next
     * foreground start; it starts false, so a cold launch sends no started call.
     */
    public Boolean pinRequired = false;

    @Override
    public void onResponse(String response, boolean isError) {
        // appState is 0 until the first transition, so this branch runs only after a started or
        // stopped call; compareTo compares the boxed values, not the references.
        if (appState.compareTo(stateStopped) == 0 || appState.compareTo(stateStarted) == 0) {
            // The result of this comparison is not used
            response.equals(RequestTypes.EXPECTED_RESPONSE.toString());
        }
    }


    /**
     * Passes every uncaught exception from any thread straight to the handler captured in
     * onCreate, so the previous crash handling still runs.
     */
    public Thread.UncaughtExceptionHandler uncaughtExceptionForwarder =
            new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    defaultExceptionHandler.uncaughtException(thread, ex);
                }
            };

    /**
     * 0 marks no transition yet; it is set to stateStarted or stateStopped just before the
     * matching server call, so onResponse sees the new state.
     */
    public Integer appState = 0;
    public Integer stateStopped = 1;
    public Integer stateStarted = 2;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be read before the next line, because afterwards the default handler would be the
        // forwarder itself and it would call itself.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionForwarder);
        // From here on, each callback below fires for every activity in the process.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The Bundle is non-null only when an activity is being recreated, for example after the
        // process was killed and the static AppUtils fields reset. The keys must match those
        // written in onActivitySaveInstanceState, and the saved values overwrite whatever AppUtils
        // holds.
        if (savedInstanceState != null) {
            AppUtils.sessionCustomerId = savedInstanceState.getString("USER_ID");
            AppUtils.sessionToken = savedInstanceState.getString("TOKEN");
            AppUtils.currentUser = (User) savedInstanceState.getSerializable("USER");
            AppUtils.newsPanels = (ArrayList) savedInstanceState.getSerializable("NEWS");
        }

        // Money-transfer, beneficiary, settlement, receipt and transaction-history screens get
        // FLAG_SECURE, which blocks screenshots and blanks the recent-apps thumbnail. A new screen
        // that shows such data gets this only if it is added to this list.
        if (activity instanceof MoneyTransfer || activity instanceof MoneyTransferInstructions || activity instanceof MoneyTransferRequest ||
                activity instanceof DMTAddBeneficiary || activity instanceof DMTBeneficiaries || activity instanceof DMTCharges ||
                activity instanceof DMTMobileVerification || activity instanceof DMTMoneyTransfer || activity instanceof DMTMyEarning ||
                activity instanceof DMTReceipt || activity instanceof DMTSenderRegistration || activity instanceof DMTTransactionHistory ||
                activity instanceof DMTTransactionHistoryDetails || activity instanceof DMTVerificationCode || activity instanceof DMTWalletSummary ||
                activity instanceof GPAddBeneficiary || activity instanceof GPAddBeneficiaryVerificationCode || activity instanceof GPBeneficiaries ||
                activity instanceof GPBeneficiaryVerificationCode || activity instanceof GPMobileVerification || activity instanceof GPMoneyTransfer ||
                activity instanceof GPSenderRegistration || activity instanceof GPTransferVerificationCode || activity instanceof GPVerificationCode ||
                activity instanceof GPVerifyBeneficiaryVerificationCode || activity instanceof AEPSAddBeneficiary ||
                activity instanceof AEPSBeneficiaries || activity instanceof AEPSFundTransfer || activity instanceof AEPSTransactionHistory ||
                activity instanceof AEPSTransactionHistoryDetails || activity instanceof AEPSWalletSummary || activity instanceof SettlementTransfer ||
                activity instanceof InternalPaymentTransfer || activity instanceof AEPSActivity || activity instanceof AEPSMenu ||
                activity instanceof AEPSSettlement || activity instanceof BarcodeScanner || activity instanceof SelectBank ||
                activity instanceof ViewStatement || activity instanceof INSTPayAddBeneficiary || activity instanceof INSTPayBeneficiaries ||
                activity instanceof INSTPayMobileVerification || activity instanceof INSTPayMoneyTransfer || activity instanceof INSTPayRemitterRegistration ||
                activity instanceof INSTPayRemitterVerificationCode || activity instanceof AEPSReceipt || activity instanceof EkoAddRecipient ||
                activity instanceof EkoCustomerRegistration || activity instanceof EkoMobileVerification || activity instanceof EkoMoneyTransfer ||
                activity instanceof EkoRecipients || activity instanceof EkoVerifyOTP || activity instanceof EkoAEPSAddBeneficiary ||
                activity instanceof NetlinkAddBeneficiary || activity instanceof NetlinkBeneficiaries || activity instanceof NetlinkMobileVerification ||
                activity instanceof NetlinkMoneyTransfer || activity instanceof NetlinkSenderRegistration || activity instanceof MoneyTransferAEPS ||
                activity instanceof MoneyTransferAEPS2 || activity instanceof MoneyTransferAEPS3 || activity instanceof MoneyTransferAEPSNew ||
                activity instanceof TeldevikAEPSActivity || activity instanceof TeldevikAEPSMenu || activity instanceof TeldevikSelectBank ||
                activity instanceof TeldevikAddBeneficiary || activity instanceof TeldevikBeneficiaries || activity instanceof TeldevikMobileVerification ||
                activity instanceof TeldevikMoneyTransfer || activity instanceof TeldevikRemitterRegistration || activity instanceof TeldevikVerifyBeneficiary ||
                activity instanceof MATMActivity || activity instanceof MATMMenu || activity instanceof MATMReceipt || activity instanceof MATMTransactionHistory ||
                activity instanceof MATMTransactionHistoryDetails || activity instanceof DMTTransactionHistory1 || activity instanceof TeldevikAEPSAddBeneficiary ||
                activity instanceof TeldevikAEPSBeneficiaries || activity instanceof TeldevikAEPSSettlement || activity instanceof TeldevikAEPSUploadDocuments ||
                activity instanceof EkoOfflineBankTransfer || activity instanceof EkoOfflineBankTransferReport) {
            // Passing the same flag as value and mask sets only that bit and leaves the other
            // window flags alone.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Incremented before the check, so the first visible activity sees 1.
        ++startedActivityCount;
        // Fires only on a return from background (count 1), not on a restart caused by rotation,
        // and only after a real stop has armed pinRequired.
        if (startedActivityCount == 1 && !changingConfigurations && pinRequired) {
            // Requires a signed-in session and skips PIN, OTP, profile, add-money, scanner and
            // similar screens; the list matches the one in onActivityStopped. If the returning
            // screen is excluded, pinRequired stays armed and the started call waits for a later
            // return.
            if (!AppUtils.sessionCustomerId.equals("") && !(activity instanceof Profile) && !(activity instanceof AddMoney) && !(activity instanceof ProfileNew) &&
                    !(activity instanceof MobileActivity) && !(activity instanceof EnterPIN) && !(activity instanceof CustomerVerifyEmailOTP) &&
                    !(activity instanceof CustomerVerifyMobileOTP) && !(activity instanceof DMTVerificationCode) && !(activity instanceof VerifyEmailOTP) &&
                    !(activity instanceof VerifyLoginOTP) && !(activity instanceof VerifyMobileOTP) && !(activity instanceof VerifyOTP) && !(activity instanceof EditMember) &&
                    !(activity instanceof GPAddBeneficiaryVerificationCode) && !(activity instanceof GPBeneficiaryVerificationCode) &&
                    !(activity instanceof GPTransferVerificationCode) && !(activity instanceof GPVerificationCode) &&
                    !(activity instanceof GPVerifyBeneficiaryVerificationCode) && !(activity instanceof VerifyFirebaseMobileOTP) &&
                    !(activity instanceof CustomerVerifyOTP) && !(activity instanceof BarcodeScanner) && !(activity instanceof INSTPayRemitterVerificationCode) &&
                    !(activity instanceof RetailerQRScanner) && !(activity instanceof EkoVerifyOTP) && !(activity instanceof AdisMobileActivity) &&
                    !(activity instanceof VerifyLoginEmailOTP) && !(activity instanceof MATMActivity)) {
                appState = stateStarted;
                HashMap<String, String> jsonParams = new HashMap<>();
                // Sends an empty parameter map; the response comes back to onResponse on this
                // object.
                new ApiCall(activity, activity, ApiUrls.APP_STARTED_URL, jsonParams, this, Boolean.FALSE).execute();
                // Cleared once the call is dispatched, not when it answers, so a failed call is
                // not repeated.
                pinRequired = false;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // The receiver listens only while some activity is resumed, so a "RechargePopup" broadcast
        // sent while the app is in the background shows nothing.
        LocalBroadcastManager.getInstance(activity).registerReceiver(rechargePopupReceiver, new IntentFilter("RechargePopup"));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Matches the registration in onActivityResumed; because the old activity pauses before
        // the next one resumes, the receiver is never registered twice.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(rechargePopupReceiver);
        // Hides the soft keyboard of the focused view when leaving, so it does not stay over the
        // next screen.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Runs for every activity, so each saved state carries the whole session; currentUser and
        // newsPanels are stored as Serializable.
        outState.putString("USER_ID", AppUtils.sessionCustomerId);
        outState.putString("TOKEN", AppUtils.sessionToken);
        outState.putSerializable("USER", AppUtils.currentUser);
        outState.putSerializable("NEWS", AppUtils.newsPanels);
    }

    /**
     * Shows a dialog for each local "RechargePopup" broadcast on the last resumed activity.
     * "PAYMENT ADDED" with payee_name, upi_id and amount gets the wallet confirmation, "CASHBACK"
     * goes to AppUtils, and any other title gets the generic popup.
     */
    public BroadcastReceiver rechargePopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intentAction) {
            String title = intentAction.getStringExtra("title");
            String message = intentAction.getStringExtra("message");
            // Defaults to 0 when absent; only the cashback dialog uses it.
            int order_id = intentAction.getIntExtra("id", 0);
            // A "PAYMENT ADDED" that lacks any of the three payment extras falls through to the
            // generic popup and is drawn as a success there.
            if (title.equals("PAYMENT ADDED") && intentAction.hasExtra("payee_name") && intentAction.hasExtra("upi_id") && intentAction.hasExtra("amount")) {
                String payeeName = intentAction.getStringExtra("payee_name");
                String upiId = intentAction.getStringExtra("upi_id");
                String amount = intentAction.getStringExtra("amount");
                Application ctx = Application.this;
                // The Application context cannot host an AlertDialog window, so the dialog is
                // attached to the activity in front.
                Activity activity = currentActivity;
                // Any failure while building or showing the dialog, such as a finishing activity,
                // is printed and the popup is dropped.
                try {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                    View addMoneyDialogView = LayoutInflater.from(ctx).inflate(R.layout.add_money_status_dialog, null);
                    TextView tvMessage = addMoneyDialogView.findViewById(R.id.tvMessage);
                    TextView tvPayeeName = addMoneyDialogView.findViewById(R.id.tvPayeeName);
                    TextView tvUPIId = addMoneyDialogView.findViewById(R.id.tvUPIID);
                    TextView tvAmount = addMoneyDialogView.findViewById(R.id.tvAmount);
                    ImageView operatorImage = addMoneyDialogView.findViewById(R.id.ivOperator);
                    Button btnOk = addMoneyDialogView.findViewById(R.id.btnOk);
                    RoundRectView roundRectView = addMoneyDialogView.findViewById(R.id.app_layout);

                    // The layout's top section is hidden for this confirmation; only the message,
                    // check icon and payment fields show.
                    roundRectView.setVisibility(View.GONE);
                    tvMessage.setText(R.string.money_added_to_wallet_successfully);
                    operatorImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    tvPayeeName.setText(payeeName);
                    tvUPIId.setText(upiId);
                    tvAmount.setText(amount);
                    builder1.setView(addMoneyDialogView);
                    // Not cancelable, so only the OK button with PaymentOkClickListener closes it.
                    builder1.setCancelable(false);
                    AlertDialog dialog = builder1.create();
                    dialog.show();

                    // The sound is picked by the title key; getRingtone may return null, which is
                    // checked before playing.
                    Uri tone = AppUtils.getNotificationSoundUri(ctx, "PAYMENT ADDED");
                    Ringtone r = RingtoneManager.getRingtone(ctx.getApplicationContext(), tone);
                    if (r != null) {
                        r.play();
                    }

                    // The listener is attached after show; clicks arrive later, so the order is
                    // harmless.
                    btnOk.setOnClickListener(new PaymentOkClickListener(ctx, dialog, activity));
                    ViewUtils.setupButton(btnOk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Application ctx = Application.this;
                Activity activity = currentActivity;
                try {
                    if (title.equals("CASHBACK")) {
                        // Cashback popups are built by AppUtils and receive the order id from the
                        // intent.
                        AppUtils.showCashbackDialog(ctx, activity, title, message, order_id);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(false);

                        View popupDialogView = LayoutInflater.from(ctx).inflate(R.layout.popup_view, null);
                        TextView tvTitle = popupDialogView.findViewById(R.id.tvTitle);
                        ImageView operatorImage = popupDialogView.findViewById(R.id.ivImage);
                        TextView tvMessage = popupDialogView.findViewById(R.id.tvMessage);
                        Button buttonOk = popupDialogView.findViewById(R.id.btnOk);
                        LinearLayout background = popupDialogView.findViewById(R.id.background);

                        tvTitle.setText(title);
                        // The message is rendered as HTML, so the sender can send formatted text.
                        tvMessage.setText(AppUtils.fromHtmlCompat(message));
                        // A green check and title mark success titles; every other title gets a
                        // red error icon and title.
                        if (title.equals("RECHARGE SUCCESS") || title.equals("PAYMENT ADDED")) {
                            operatorImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                            tvTitle.setTextColor(ctx.getResources().getColor(R.color.green));
                        } else {
                            tvTitle.setTextColor(ctx.getResources().getColor(android.R.color.holo_red_dark));
                            operatorImage.setImageResource(R.drawable.ic_baseline_error_red_24);
                        }
                        builder.setView(popupDialogView);

                        AlertDialog dialog = builder.create();
                        // A transparent window background lets the layout's own background show
                        // instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        // Each title can map to its own notification sound.
                        Uri tone = AppUtils.getNotificationSoundUri(ctx, title);
                        Ringtone r = RingtoneManager.getRingtone(ctx.getApplicationContext(), tone);
                        if (r != null) {
                            r.play();
                        }

                        // OK only dismisses this dialog.
                        buttonOk.setOnClickListener(new DismissOnClickListener(ctx, dialog));
                        ViewUtils.setupButton(buttonOk);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onActivityStopped(Activity activity) {
        // Stored before the decrement so the next onActivityStarted knows whether this stop was a
        // rotation. Example: with one visible activity, rotating gives a stop (count 0, changing
        // true, no call) and then a start (count 1, changing true, no call).
        changingConfigurations = activity.isChangingConfigurations();
        --startedActivityCount;
        // Only the last visible activity stopping for real counts as going to the background.
        if (startedActivityCount == 0 && !changingConfigurations) {
            // Leaving from an excluded screen such as a PIN or OTP entry does not arm pinRequired,
            // so no stopped or started call is made for that trip.
            if (!AppUtils.sessionCustomerId.equals("") && !(activity instanceof Profile) && !(activity instanceof AddMoney) && !(activity instanceof ProfileNew) &&
                    !(activity instanceof MobileActivity) && !(activity instanceof EnterPIN) && !(activity instanceof CustomerVerifyEmailOTP) &&
                    !(activity instanceof CustomerVerifyMobileOTP) && !(activity instanceof DMTVerificationCode) && !(activity instanceof VerifyEmailOTP) &&
                    !(activity instanceof VerifyLoginOTP) && !(activity instanceof VerifyMobileOTP) && !(activity instanceof VerifyOTP) && !(activity instanceof EditMember) &&
                    !(activity instanceof GPAddBeneficiaryVerificationCode) && !(activity instanceof GPBeneficiaryVerificationCode) &&
                    !(activity instanceof GPTransferVerificationCode) && !(activity instanceof GPVerificationCode) &&
                    !(activity instanceof GPVerifyBeneficiaryVerificationCode) && !(activity instanceof VerifyFirebaseMobileOTP) &&
                    !(activity instanceof CustomerVerifyOTP) && !(activity instanceof BarcodeScanner) && !(activity instanceof INSTPayRemitterVerificationCode) &&
                    !(activity instanceof RetailerQRScanner) && !(activity instanceof EkoVerifyOTP) && !(activity instanceof AdisMobileActivity) &&
                    !(activity instanceof VerifyLoginEmailOTP) && !(activity instanceof MATMActivity)) {
                // Arms the started call for the next return to the foreground.
                pinRequired = true;
                appState = stateStopped;
                HashMap<String, String> jsonParams = new HashMap<>();
                // Reports the move to the background with an empty parameter map; the answer goes
                // to onResponse.
                new ApiCall(activity, activity, ApiUrls.APP_STOPPED_URL, jsonParams, this, false).execute();
            }
        }
    }

    /**
     * Nothing is held per activity, so there is nothing to release here.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
