/*
 * Lets the user buy coupons. onCreate requests the per-coupon charge and the allowed quantities,
 * and onPurchaseClick sends the chosen quantity and the computed price. Both requests share
 * onResponse, so currentRequest is set just before each one is sent and decides which parsing
 * branch runs. The charges reply fills unitPrice and the quantity dropdown. Picking a quantity
 * multiplies it by unitPrice into priceInput, which onPurchaseClick then checks. A successful
 * purchase returns RESULT_OK to the caller and finishes.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class ApplyCoupon extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText psaIdInput, priceInput;
    public TextView unitPriceView;
    public AutoCompleteTextView quantityInput;
    public Button purchaseButton;

    // Tells which request the next response belongs to
    public Integer currentRequest = 0, chargesRequestType = 1, purchaseRequestType = 2;

    /**
     * Stays ZERO until the charges reply parses. Until then, or when charges isn't a number, every
     * computed price is 0 and the purchase is refused.
     */
    public BigDecimal unitPrice = BigDecimal.ZERO;

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            // The boxed Integers are compared with compareTo, because == would compare object
            // references rather than values.
            if(currentRequest.compareTo(chargesRequestType) == 0) {
                try{
                    JSONObject mainObj = new JSONObject(response);

                    String charges = mainObj.getString("charges");
                    unitPriceView.setText(charges);
                    // The raw charges text is displayed even when it fails to parse as a number.
                    try{
                        unitPrice = new BigDecimal(charges);
                    }catch (Exception e){
                        unitPrice = BigDecimal.ZERO;
                    }

                    JSONArray quantities = mainObj.getJSONArray("quantity");
                    ArrayList<String> quantityList = new ArrayList<String>();
                    for(int i = 0; i < quantities.length(); i++){
                        // Each entry is converted to its string form, so numeric and text
                        // quantities both end up as plain text in the dropdown.
                        String qty = quantities.get(i).toString();
                        quantityList.add(qty);
                    }

                    ArrayAdapter arrayAdapter = new ArrayAdapter(ApplyCoupon.this, R.layout.list_item, R.id.txt, quantityList);
                    quantityInput.setAdapter(arrayAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(currentRequest.compareTo(purchaseRequestType) == 0) {
                try{
                    JSONObject mainObj = new JSONObject(response);
                    String status = mainObj.getString("status");
                    String message = mainObj.getString("message");

                    // The server signals success with a status equal to RequestTypes.CANCEL_ORDER.
                    // Any other status is shown as an error, and the screen stays open.
                    if(status.equals(RequestTypes.CANCEL_ORDER.toString())){
                        AppUtils.showToast(ApplyCoupon.this, MessageType.SUCCESS, message);

                        Intent intent = new Intent(ApplyCoupon.this, UTIServices.class);
                        // RESULT_OK lets the calling screen react. The intent carries no extras.
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        AppUtils.showToast(ApplyCoupon.this, MessageType.ERROR, message);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coupon);

        getSupportActionBar().setTitle(R.string.apply_coupon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        psaIdInput = findViewById(R.id.txtPSAId);
        quantityInput = findViewById(R.id.txtCouponQuantity);
        priceInput = findViewById(R.id.txtPrice);
        purchaseButton = findViewById(R.id.btnPurchase);
        unitPriceView = findViewById(R.id.tvUnitPrice);

        Intent intent = getIntent();
        if(intent.hasExtra("psa_id")) {
            psaIdInput.setText(intent.getStringExtra("psa_id"));
        }

        ViewUtils.setupButtons(purchaseButton);

        // Set before execute so that the charges reply goes to the first branch of onResponse.
        currentRequest = chargesRequestType;
        HashMap<String, String> data = new HashMap<String, String>();
        new ApiRequest(ApplyCoupon.this, ApplyCoupon.this, ApiUrls.UTI_COUPON_CHARGES, data, ApplyCoupon.this, true).execute();

        quantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping opens the list, so the user picks one of the quantities the server
                // supplied.
                quantityInput.showDropDown();
            }
        });

        quantityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String quantity = quantityInput.getAdapter().getItem(i).toString();

                BigDecimal price = BigDecimal.ZERO;
                try {
                    // Example: quantity "3" with unitPrice 10.50 gives 31.50, shown as "31.5"
                    // after stripTrailingZeros. toPlainString keeps 100 from turning into 1E+2. A
                    // non-numeric quantity gives 0.
                    price = new BigDecimal(quantity);
                } catch (Exception e) {
                    price = BigDecimal.ZERO;
                }

                price = price.multiply(unitPrice);
                priceInput.setText(price.stripTrailingZeros().toPlainString());
            }
        });
    }

    /**
     * Checks the selection and the price before sending. The price was filled in from the
     * dropdown, but it is read back from the field here.
     */
    public void onPurchaseClick(View view) {
        BigDecimal balanceInt = null;
        try {
            // A blank or non-numeric price becomes ZERO, which the second check below rejects.
            balanceInt = new BigDecimal(priceInput.getText().toString().trim());
        } catch (Exception e) {
            balanceInt = BigDecimal.ZERO;
        }

        if(FormInputHelper.selectionEquals(quantityInput, "")) {
            AppUtils.showToast(ApplyCoupon.this, MessageType.ERROR, getResources().getString(R.string.please_select_coupon_quantity));
        } else if(balanceInt.compareTo(BigDecimal.ZERO) == 0) {
            AppUtils.showToast(ApplyCoupon.this, MessageType.ERROR, getResources().getString(R.string.please_enter_charges));
        } else{
            HashMap<String, String> data = new HashMap<String, String>();
            // The quantity goes through AppUtils.encryptAes, and FormInputHelper.putEncodedText
            // adds the price under the key "charges".
            data.put("quantity", AppUtils.encryptAes(quantityInput.getText().toString().trim()));
            FormInputHelper.putEncodedText(priceInput, data, "charges");
            // Switches the routing before execute so the reply is read as a purchase result.
            currentRequest = purchaseRequestType;
            new ApiRequest(ApplyCoupon.this, ApplyCoupon.this, ApiUrls.UTI_COUPON_PURCHASE, data, ApplyCoupon.this, true).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
