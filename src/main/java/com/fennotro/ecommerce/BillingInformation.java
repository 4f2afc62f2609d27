/*
 * Shows the checkout summary: delivery address, a home-delivery option priced by the server, and
 * the order total, then hands the order to payment. onCreate reads the cart list and cart total
 * extras, shows the total and requests the delivery charge for that amount. onResponse adds the
 * returned charge to cartTotal and redraws the total and the home-delivery label. The address
 * arrives through showAddress or through the picker's result in onActivityResult. billingAddress,
 * deliveryCharges and the displayed total are what the pay button forwards to PaymentActivity, and
 * a completed payment closes this screen with RESULT_OK.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import androidx.appcompat.app.AppCompatActivity;

import app.cart.AddressListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;

import app.util.OperatorUtils;

public class BillingInformation extends AppCompatActivity implements AddressListener, ResponseListener2 {
    public TextView nameView, mobileNumberView, shippingAddressView, totalAmountView;
    public RoundRectView editView, payView;
    /**
     * Address forwarded to payment; it stays null until showAddress or the address picker supplies
     * one.
     */
    public Address billingAddress;
    public RadioButton homeDeliveryRadio;
    public ArrayList<Cart> cartList = new ArrayList<>();
    /**
     * Both are held as text and default to "0": cartTotal comes from the intent extra, and
     * deliveryCharges is the plain text of the last charge reply.
     */
    public String cartTotal = "0", deliveryCharges = "0";

    @Override
    public void showAddress(Address address) {
        billingAddress = address;
        nameView.setText(address.getName());
        mobileNumberView.setText(address.getMobileNumber());
        // Address, city, district and pincode are joined into one line; the state is not shown.
        shippingAddressView.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError){
            // A reply of "2" counts as a failed charge lookup and leaves the total and the label
            // as they were.
            if(response.equals("2")){
                AppUtils.showToast(BillingInformation.this, MessageType.ERROR, getResources().getString(R.string.failed_to_get_delivery_charges));
            } else {
                BigDecimal charges = BigDecimal.ZERO;
                try {
                    // A non-numeric reply counts as a zero charge instead of aborting.
                    charges = new BigDecimal(response);
                } catch (Exception e){
                    charges = BigDecimal.ZERO;
                }

                BigDecimal total = BigDecimal.ZERO;
                try {
                    total = new BigDecimal(cartTotal);
                } catch (Exception e){
                    total = BigDecimal.ZERO;
                }

                // Example: cartTotal "500" and a reply of "40.00" give a total of 540.00, while
                // deliveryCharges becomes "40".
                total = total.add(charges);

                // stripTrailingZeros alone turns 100.00 into 1E+2; toPlainString turns that back
                // into "100" for the label and the payment extra.
                deliveryCharges = charges.stripTrailingZeros().toPlainString();
                homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + deliveryCharges + ")");
                OperatorUtils.formatAmount(total, totalAmountView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2222: payment finished, 1234: another delivery address was picked
        if(requestCode == 2222 && resultCode == RESULT_OK){
            Intent intent = new Intent(BillingInformation.this, CartActivity.class);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // The picker returns the chosen Address in the "address" extra; the lines below repeat
            // showAddress's formatting without calling it.
            billingAddress = (Address) data.getSerializableExtra("address");
            nameView.setText(billingAddress.getName());
            mobileNumberView.setText(billingAddress.getMobileNumber());
            shippingAddressView.setText(billingAddress.getAddress() + ", " + billingAddress.getCity() + ", " + billingAddress.getDistrict() + " - " + billingAddress.getPincode());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_information);

        getSupportActionBar().setTitle(R.string.billing_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        nameView = findViewById(R.id.tvName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        shippingAddressView = findViewById(R.id.tvShippingAddress);
        editView = findViewById(R.id.editView);
        RadioButton storePickupRadio = findViewById(R.id.rbStorePickup);
        homeDeliveryRadio = findViewById(R.id.rbHomeDelivery);
        payView = findViewById(R.id.payView);
        totalAmountView = findViewById(R.id.tvTotalAmount);

        Intent intent = getIntent();
        // Both extras are needed; without them cartTotal stays "0" and no delivery charge is
        // requested.
        if(intent.hasExtra("CartList") && intent.hasExtra("CartTotal")){
            cartList = (ArrayList<Cart>) intent.getSerializableExtra("CartList");
            cartTotal = intent.getStringExtra("CartTotal");
            totalAmountView.setText(cartTotal);

            HashMap<String, String> cartTotalRequest = new HashMap<>();
            // The cart total text is sent as amount through encryptAes, and the reply comes back
            // to onResponse.
            cartTotalRequest.put("amount", AppUtils.encryptAes(cartTotal));
            new ApiRequest(BillingInformation.this, BillingInformation.this, ApiUrls.DELIVERY_CHARGES, cartTotalRequest, BillingInformation.this, true).execute();
        }

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillingInformation.this, DeliveryAddressList.class);
                intent.putExtra("isBillingView", true);
                // The isBillingView flag goes to the address list, and the pick comes back under
                // request code 1234.
                startActivityForResult(intent, 1234);
            }
        });

        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillingInformation.this, PaymentActivity.class);
                intent.putExtra("CartList", cartList);
                intent.putExtra("DeliveryCharges", deliveryCharges);
                // OrderTotal is read from the displayed total, so it includes any charge
                // onResponse already added, as formatted by OperatorUtils.
                FormInputHelper.putTextExtra(totalAmountView, intent, "OrderTotal");
                intent.putExtra("Address", billingAddress);
                startActivityForResult(intent, 2222);
            }
        });

        // The label shows a zero charge until the charge reply replaces it.
        homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + "0)");
        u9_2 homeDeliveryPrices = new u9_2(BillingInformation.this, BillingInformation.this, ApiUrls.DEFAULT_ADDRESS, new HashMap<>(), this, true, 3);
        homeDeliveryPrices.f();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, leaving the caller with a cancelled result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
