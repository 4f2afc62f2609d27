/*
 * Shows the add-money menu. onCreate inflates the layout, hides every entry except the bank
 * transfer card, sends the status request and gives each card a screen to open. The reply later
 * reaches onPaymentOptionsLoaded, which shows or hides the five server-controlled cards and fills
 * their message texts. Neither method ever hides the bank card, so it stays usable even if the
 * reply never arrives.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.edigital_pe.R;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

import app.api.response.ResponseHandler;
import app.payment.upi.PinResultListener;

import java.util.HashMap;

import app.network.ApiUrls;
import app.network.ViewUtils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Menu of ways to add money to the wallet. The server reply delivered to onPaymentOptionsLoaded decides
 * which entries are visible, and each entry opens its own screen.
 */
public class AddMoneyMenu extends AppCompatActivity implements PinResultListener {

    /**
     * onPaymentOptionsLoaded fills the message views; titleText is only recoloured in onCreate.
     */
    public TextView titleText, upiMsgText, upiAppMsgText, paymentGatewayMsgText, iciciMsgText;
    /**
     * Each card is a tappable entry. All but bankLayout start hidden and depend on the server
     * reply.
     */
    public RoundRectView upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_menu);

        // getSupportActionBar() returns null when the theme has no action bar, so these three
        // calls need a theme that provides one.
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        titleText = findViewById(R.id.tvTitle);
        upiMsgText = findViewById(R.id.tvUPIMsg);
        TextView bankMsgText = findViewById(R.id.tvBankMsg);
        upiAppMsgText = findViewById(R.id.tvUPIAppMsg);
        paymentGatewayMsgText = findViewById(R.id.tvPaymentGatewayMsg);
        upiLayout = findViewById(R.id.upi_layout);
        bankLayout = findViewById(R.id.bank_layout);
        upiAppsLayout = findViewById(R.id.upi_apps_layout);
        paymentGatewayLayout = findViewById(R.id.payment_gateway_layout);
        iciciLayout = findViewById(R.id.icici_layout);
        iciciMsgText = findViewById(R.id.tvICICIMsg);
        collectPayRequestLayout = findViewById(R.id.collect_pay_request_layout);

        // These stay hidden until the reply arrives, so an entry the server turns off never shows
        // while the request is pending.
        upiLayout.setVisibility(View.GONE);
        upiAppsLayout.setVisibility(View.GONE);
        paymentGatewayLayout.setVisibility(View.GONE);
        iciciLayout.setVisibility(View.GONE);
        collectPayRequestLayout.setVisibility(View.GONE);

        titleText.setTextColor(Color.BLACK);

        // This activity is passed in as the listener, so the status reply arrives in
        // onPaymentOptionsLoaded below.
        new ResponseHandler(AddMoneyMenu.this, AddMoneyMenu.this, ApiUrls.ADD_MONEY_STATUS, new HashMap<>(), AddMoneyMenu.this, true, 13).send();

        // Each listener starts its screen with no extras and leaves this menu on the back stack,
        // so pressing back from that screen returns here.
        upiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoney.class);
                startActivity(intent);
            }
        });

        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoneyMenu.this, FundRequest.class);
                startActivity(intent);
            }
        });

        upiAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoneyMenu.this, SelectUPIApp.class);
                startActivity(intent);
            }
        });

        paymentGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyPG.class);
                startActivity(intent);
            }
        });

        iciciLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyICICI.class);
                startActivity(intent);
            }
        });

        collectPayRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, CollectPayRequest.class);
                startActivity(intent);
            }
        });

        // This covers all six cards, including those that are still hidden and may be shown later
        // by the reply.
        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen, so the up arrow acts like back; the super result is
        // only passed through.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each flag is unboxed by its if, so a null Boolean throws NullPointerException. Every branch
     * sets visibility both ways, so a later reply can hide a card an earlier one showed. For
     * example, upiAvailable true with upiMsg "x" shows the UPI card reading "x".
     */
    @Override
    public void onPaymentOptionsLoaded(Boolean upiAvailable, Boolean upiAppAvailable, Boolean paymentGatewayAvailable, Boolean isICICIAvailable, Boolean isCollectPayAvailable, Boolean isQRAvailable, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytmStatus, String paytmMsg, Boolean razorpayStatus, String razorpayMsg) {
        if (upiAvailable) {
            upiLayout.setVisibility(View.VISIBLE);
            upiMsgText.setText(upiMsg);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (upiAppAvailable) {
            upiAppsLayout.setVisibility(View.VISIBLE);
            upiAppMsgText.setText(upiAppMsg);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (paymentGatewayAvailable) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
            paymentGatewayMsgText.setText(paymentGatewayMsg);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if (isICICIAvailable) {
            iciciLayout.setVisibility(View.VISIBLE);
            iciciMsgText.setText(iciciMsg);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        // The collect pay card has no message view, so only its visibility changes.
        if (isCollectPayAvailable) {
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayRequestLayout.setVisibility(View.GONE);
        }
    }
}
