/*
 * Moves money between two of the user's wallets (recharge, DMT, AEPS), picked by the from_wallet
 * and to_wallet intent extras and matched against Level.LOW, MEDIUM and HIGH. onCreate shows only
 * the source and destination cards, builds the title and starts the balance loads. The DMT and
 * AEPS balances come from a BALANCE request, and its reply chains a CHARGES request. All replies
 * arrive in one onResponse, which tells them apart by currentRequest. onTransferClick checks the
 * amount against the source card's shown balance and asks for confirmation before opening
 * EnterPIN. onActivityResult then sends INTERNAL_TRANSFER, and the screen closes on status "1".
 */
package com.fennotro.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.constraints.RequestHandler;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.Level;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.StringCallback;
import app.network.ViewUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import com.fennotro.InputUtils;

import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class InternalPaymentTransfer extends AppCompatActivity implements StringCallback, ResponseListener2 {

    public ImageView rechargeIcon, dmtIcon, aepsIcon;
    public TextView rechargeAmount, rechargeBalance, dmtAmount, dmtBalance, aepsAmount, aepsBalance, chargesText;
    public CardView rechargeCard, dmtCard, aepsCard;
    public EditText amountInput;
    public Button transferButton;
    /**
     * fromWallet and toWallet hold the Level codes from the intent and stay 0 without extras;
     * currentRequest records which request's reply onResponse should expect next.
     */
    public Integer fromWallet = 0, toWallet = 0, currentRequest = 0;
    /**
     * Tag values written into currentRequest before each request and compared with compareTo in
     * onResponse.
     */
    public final Integer requestBalance = 1, requestTransfer = 2, requestCharges = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rechargeIcon = findViewById(R.id.ivRecharge);
        rechargeAmount = findViewById(R.id.tvRechargeRupee);
        rechargeBalance = findViewById(R.id.tvRechargeWalletBalance);
        rechargeCard = findViewById(R.id.cvRecharge);
        dmtIcon = findViewById(R.id.ivDMT);
        dmtAmount = findViewById(R.id.tvDMTRupee);
        dmtBalance = findViewById(R.id.tvDMTWalletBalance);
        dmtCard = findViewById(R.id.cvDMT);
        aepsIcon = findViewById(R.id.ivAEPS);
        aepsAmount = findViewById(R.id.tvAEPSRupee);
        aepsBalance = findViewById(R.id.tvAEPSWalletBalance);
        aepsCard = findViewById(R.id.cvAEPS);
        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        chargesText = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // Both extras are needed; without them the cards stay as laid out, no balance request is
        // sent and the title stays the plain resource string.
        if (intent.hasExtra("from_wallet") && intent.hasExtra("to_wallet")) {
            fromWallet = intent.getIntExtra("from_wallet", 0);
            toWallet = intent.getIntExtra("to_wallet", 0);

            // All three cards are hidden first, then the source branch and the destination branch
            // each re-show their own card.
            rechargeCard.setVisibility(View.GONE);
            dmtCard.setVisibility(View.GONE);
            aepsCard.setVisibility(View.GONE);

            String fromWalletName = "";
            // The source card gets the archive icon tinted red with color_2 text; the destination
            // card below gets the unarchive icon tinted green with color_1 text.
            if (fromWallet.compareTo(Level.LOW) == 0) {
                fromWalletName = fromWalletName + getResources().getString(R.string.recharge_wallet);

                rechargeCard.setVisibility(View.VISIBLE);
                rechargeIcon.setImageResource(R.drawable.ic_outline_archive_24);
                rechargeIcon.setColorFilter(app.compat.AppGlobals.ColorResolver.resolveColor(this, android.R.color.holo_red_dark));
                rechargeAmount.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_2));
                rechargeBalance.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_2));

                // The recharge wallet's balance is requested through RequestHandler instead of
                // loadBalances; onValue is the method that writes into rechargeBalance.
                RequestHandler requestHandler = new RequestHandler(this, this, this, Boolean.TRUE, 4);
                requestHandler.sendRequest();


            } else if (fromWallet.compareTo(Level.MEDIUM) == 0) {
                fromWalletName = fromWalletName + getResources().getString(R.string.dmt_wallet);

                dmtCard.setVisibility(View.VISIBLE);
                dmtIcon.setImageResource(R.drawable.ic_outline_archive_24);
                dmtIcon.setColorFilter(app.compat.AppGlobals.ColorResolver.resolveColor(this, android.R.color.holo_red_dark));
                dmtAmount.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_2));
                dmtBalance.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_2));
                // When both ends are DMT or AEPS wallets, this runs once per end, so two BALANCE
                // requests go out.
                loadBalances();
            } else if (fromWallet.compareTo(Level.HIGH) == 0) {
                fromWalletName = fromWalletName + getResources().getString(R.string.aeps_wallet);

                aepsCard.setVisibility(View.VISIBLE);
                aepsIcon.setImageResource(R.drawable.ic_outline_archive_24);
                aepsIcon.setColorFilter(app.compat.AppGlobals.ColorResolver.resolveColor(this, android.R.color.holo_red_dark));
                aepsAmount.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_2));
                aepsBalance.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_2));
                loadBalances();
            }

            // For example, from LOW to MEDIUM gives recharge_wallet + " " + to_1 + " " +
            // dmt_wallet; if fromWallet matches no level, the title starts with a bare space.
            String appBarTitle = fromWalletName + " ";
                appBarTitle = appBarTitle + getResources().getString(R.string.to_1) + " ";

            if (toWallet.compareTo(Level.LOW) == 0) {
                appBarTitle = appBarTitle + getResources().getString(R.string.recharge_wallet);

                rechargeCard.setVisibility(View.VISIBLE);
                rechargeIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                rechargeIcon.setColorFilter(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.green));
                rechargeAmount.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_1));
                rechargeBalance.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_1));

                RequestHandler requestHandler = new RequestHandler(this, this, this, Boolean.TRUE, 4);
                requestHandler.sendRequest();
            } else if (toWallet.compareTo(Level.MEDIUM) == 0) {
                appBarTitle = appBarTitle + getResources().getString(R.string.dmt_wallet);

                dmtCard.setVisibility(View.VISIBLE);
                dmtIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                dmtIcon.setColorFilter(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.green));
                dmtAmount.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_1));
                dmtBalance.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_1));
                loadBalances();
            } else if (toWallet.compareTo(Level.HIGH) == 0) {
                appBarTitle = appBarTitle + getResources().getString(R.string.aeps_wallet);

                aepsCard.setVisibility(View.VISIBLE);
                aepsIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                aepsIcon.setColorFilter(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.green));
                aepsAmount.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_1));
                aepsBalance.setTextColor(app.compat.AppGlobals.ColorResolver.resolveColor(this, R.color.color_1));
                loadBalances();
            }

            // This title is reused as the confirmation dialog's title in onTransferClick.
            getSupportActionBar().setTitle(appBarTitle);
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void loadBalances() {
        // The tag is set before execute so the reply is parsed as balances rather than as whatever
        // request ran last.
        currentRequest = requestBalance;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.BALANCE, new HashMap<>(), this, true);
        apiRequest.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        BigDecimal amount;
        // Error replies are dropped with no message, and currentRequest keeps its value.
        if (!isError) {
            if (currentRequest.compareTo(requestBalance) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // dmt_balance is required: if it is missing, getString throws, the outer catch
                    // logs it, and the charges request is never sent. aeps_balance below is
                    // optional.
                    String dmt_balance = jsonObject.getString("dmt_balance");      //DMT Wallet Balance
                    try {
                        // A value that won't parse shows as 0.00 instead of aborting the rest of
                        // the reply.
                        amount = new BigDecimal(dmt_balance);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    // Two decimals, half up: "1234.5" shows "1234.50" and "10.005" shows "10.01".
                    amount = amount.setScale(2, RoundingMode.HALF_UP);
                    dmtBalance.setText(amount.toPlainString());

                    if (jsonObject.has("aeps_balance")) {
                        String aeps_balance = jsonObject.getString("aeps_balance");  // AEPS Wallet Balance
                        try {
                            amount = new BigDecimal(aeps_balance);
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        amount = amount.setScale(2, RoundingMode.HALF_UP);
                        aepsBalance.setText(amount.toPlainString());
                    }

                    // Charges are fetched only after a balance reply parsed, and the tag is
                    // switched before the call so the next reply lands in the charges branch.
                    currentRequest = requestCharges;
                    ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.CHARGES, new HashMap<>(), this, true);
                    apiRequest.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(requestTransfer) == 0) {
                try {
                    String status;
                    String msg;
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    msg = jsonObject.getString("message");
                    // The server message is shown whatever the status; only status "1" closes the
                    // screen, so any other status leaves the form open for another try.
                    AppUtils.showToast(this, MessageType.DEFAULT, msg);
                    if (status.equals("1")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(requestCharges) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String internalCharges = jsonObject.getString("internal_transfer");
                    // The internal_transfer value is inserted into charges_str as the raw string,
                    // without number formatting.
                    chargesText.setText(String.format(getResources().getString(R.string.charges_str), internalCharges));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onValue(String value) {
        // Whatever string arrives is shown as the recharge wallet balance, and onTransferClick
        // later parses it back when the recharge wallet is the source.
        rechargeBalance.setText(value);
    }

    public void onTransferClick(View view) {
        BigDecimal amount, balance;
        try {
            // Empty or non-numeric input becomes 0, which the check below then rejects.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        String b;
        // The balance is read back from the source card's text, so validation uses whatever the
        // last reply wrote there; text that won't parse counts as 0, so any positive amount is
        // refused.
        if (fromWallet.compareTo(Level.LOW) == 0) {
            b = FormInputHelper.getTrimmedText(rechargeBalance);
        } else if (fromWallet.compareTo(Level.MEDIUM) == 0) {
            b = FormInputHelper.getTrimmedText(dmtBalance);
        } else if (fromWallet.compareTo(Level.HIGH) == 0) {
            b = FormInputHelper.getTrimmedText(aepsBalance);
        } else {
            b = "0";
        }
        try {
            balance = new BigDecimal(b);
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }
        Boolean bool = true;
        // compareTo < 1 means the amount is 0 or less; compareTo == 1 below means it exceeds the
        // balance. For example, 100 against "99.99" is refused, while 100 against "100.00" passes
        // because compareTo ignores scale.
        if(amount.compareTo(BigDecimal.ZERO) < 1) {
            bool = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if(amount.compareTo(balance) == 1) {
            bool = false;
            amountInput.setError(getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
            amountInput.requestFocus();
        }
        if (bool) {
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveLabel = getResources().getString(R.string.yes);
            AbstractDialog.OnClickListener actionCallback = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface v, int requestCode) {
                    AbstractDialog popupDialog = (AbstractDialog) v;
                    popupDialog.dismiss();

                    // The PIN screen's answer comes back to onActivityResult under request code
                    // 9874, which must match the check there.
                    Intent EnterPinIntent = new Intent(InternalPaymentTransfer.this, EnterPIN.class);
                    EnterPinIntent.putExtra("isRecharge", true);
                    EnterPinIntent.putExtra("ServiceType", "Internal Payment Transfer");
                    startActivityForResult(EnterPinIntent, 9874);
                }
            };
            DialogButton positiveButton = new DialogButton(positiveLabel, R.drawable.ic_baseline_check_30, actionCallback);

            String negativeLabel = getResources().getString(R.string.no);
            AbstractDialog.OnClickListener actionCallback1 = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface v, int requestCode) {
                    AbstractDialog popupDialog = (AbstractDialog) v;
                    popupDialog.dismiss();
                }
            };
            DialogButton negativeButton = new DialogButton(negativeLabel, R.drawable.ic_baseline_close_24, actionCallback1);
            ConfirmDialog confirmDialog = new ConfirmDialog(this, title, message, false, positiveButton, negativeButton, -111, null);
            confirmDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The transfer is sent only for request 9874 with RESULT_OK, non-null data and a true
        // "Status" extra; cancelling the PIN screen sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null && InputUtils.getBooleanExtra(data, "Status", false)) {
            HashMap<String, String> params = new HashMap<>();

            // Payment Details
            InputUtils.putText(amountInput, params, "amount");
            params.put("from_wallet", AppUtils.encryptAes(fromWallet.toString()));
            params.put("to_wallet", AppUtils.encryptAes(toWallet.toString()));

            // The tag is set before execute so the reply goes to the status and message branch.
            currentRequest = requestTransfer;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.INTERNAL_TRANSFER, params, this, true);
            apiRequest.execute();
        }
    }
}
