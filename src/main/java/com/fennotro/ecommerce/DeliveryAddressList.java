/*
 * Lists delivery addresses from the address-list endpoint, with the response's default_address
 * pinned first, and lets the user add, edit or delete one, or pick one in billing mode.
 * loadAddresses shows the shimmer and posts the request. The activity's onResponse parses the JSON
 * into Address objects and installs a fresh AddressAdapter. Add and Edit both start AddNewAddress
 * with request code 1234, and a RESULT_OK for that code reloads the list. A successful delete,
 * reported to the adapter's own onResponse, also reloads it.
 */
package com.fennotro.ecommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.edigital_pe.R;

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
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class DeliveryAddressList extends AppCompatActivity implements ResponseListener2 {

    public RoundRectView addNewButton;
    public ListView addressList;
    /**
     * Set from the isBillingView extra; when true, tapping a row returns that address to the
     * caller, otherwise a row tap does nothing.
     */
    public Boolean isBillingView = false;
    public ShimmerFrameLayout shimmerView;
    public static final int defaultIndex = 0;

    /**
     * Affiche les adresses de livraison
     */
    public class AddressAdapter extends ArrayAdapter<Address> implements ResponseListener2 {
        public Context context;
        public int layoutId;
        /**
         * The same list handed to ArrayAdapter; getView reads each row's Address from it by
         * position.
         */
        public ArrayList<Address> addresses;

        public AddressAdapter(@NonNull Context context, int layoutId, @NonNull ArrayList<Address> addresses) {
            super(context, layoutId, addresses);

            this.context = context;
            this.layoutId = layoutId;
            this.addresses = addresses;
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a new row on every call and wires its edit, delete and row-click handlers
            // to the item at this position.
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view= layoutInflater.inflate(layoutId, null);

            ImageView edit = view.findViewById(R.id.ivEdit);
            ImageView delete = view.findViewById(R.id.ivDelete);
            TextView name = view.findViewById(R.id.tvName);
            TextView address = view.findViewById(R.id.tvAddress);
            TextView mobileNumber = view.findViewById(R.id.tvMobileNumber);

            // item is captured by the click listeners below, so each handler acts on the address
            // this row was built for.
            Address item = addresses.get(position);

            name.setText(item.getName());
            mobileNumber.setText(item.getMobileNumber());
            // Example: address "1 High Rd, Vill", city "Tal", district "Dist" and pincode "111111"
            // show as "1 High Rd, Vill, Tal, Dist - 111111"; for the default entry the city slot
            // holds taluka.
            address.setText(item.getAddress() + ", " + item.getCity() + ", " + item.getDistrict() + " - " + item.getPincode());

            edit.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onClick(View v) {
                    // Edit uses request code 1234, the same as the Add button, so onActivityResult
                    // reloads the list after either one returns RESULT_OK; the Address travels as
                    // an extra, so it must be Parcelable or Serializable.
                    Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("address", item);
                    startActivityForResult(intent, 1234);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatActivity activity = DeliveryAddressList.this;
                    // Confirmation dialog with Delete and Cancel buttons; the delete request is
                    // sent only after Delete is pressed, and Cancel just dismisses.
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity, getResources().getString(R.string.confirmation), getResources().getString(R.string.are_you_sure_you_want_to_delete), false, new DialogButton(getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ((AbstractDialog) dialogInterface).dismiss();

                            HashMap<String, String> postData = new HashMap<String, String>();
                            // The id is encrypted with AppUtils.encryptAes before it is posted
                            // under address_id.
                            postData.put("address_id", AppUtils.encryptAes(item.getAddressId()));

                            // The adapter, not the activity, is passed as listener here, so the
                            // delete outcome arrives in AddressAdapter.onResponse rather than in
                            // the list parser.
                            ApiRequest apiRequest = new ApiRequest(AddressAdapter.this.context, DeliveryAddressList.this, ApiUrls.DELETE_ADDRESS, postData, AddressAdapter.this, true);
                            apiRequest.execute();
                        }
                    }), new DialogButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ((AbstractDialog) dialogInterface).dismiss();
                        }
                    }), -111, null);
                    confirmDialog.show();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside billing mode a row tap has no effect.
                    if (isBillingView) {
                        Intent intent = new Intent(DeliveryAddressList.this, BillingInformation.class);
                        intent.putExtra("address", item);
                        // setResult hands this intent, with the chosen address, to the caller's
                        // onActivityResult rather than starting BillingInformation; finish then
                        // closes the list.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            // The pinned default address is built with id "-1" in onResponse, and its edit and
            // delete buttons are hidden, so it cannot be changed from here.
            if (item.getAddressId().equals("-1")) {
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onResponse(String result, boolean isError) {
            // Errors and any other result string are ignored; only the two status strings below
            // lead to a toast.
            if (!isError) {
                if (result.equals(RequestTypes.DELETE_SUCCESS.toString())) {
                    AppUtils.showToast(context, MessageType.SUCCESS, getResources().getString(R.string.address_deleted_successfully));
                    // Reloads from the server rather than removing the row locally, so the list
                    // reflects the server state after a delete.
                    loadAddresses();
                } else if (result.equals(RequestTypes.CANCEL_FAILED.toString())) {
                    AppUtils.showToast(context, MessageType.ERROR, getResources().getString(R.string.failed_to_delete_address));
                }
            }
        }
    }

    /**
     * L'adresse a été ajoutée ou modifiée
     * @param requestCode Code de la requête
     * @param resultCode Code de retour
     * @param data Données retournées
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 is the code used by both the Add button and each row's Edit button.
        if ((requestCode == 1234) && (resultCode == RESULT_OK)) {
            loadAddresses();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_list);

        getSupportActionBar().setTitle(R.string.delivery_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        addNewButton = findViewById(R.id.addNew);
        addressList = findViewById(R.id.lvAddress);
        shimmerView = findViewById(R.id.shimmer_delivery_address_view);

        Intent intent = getIntent();
        if (intent.hasExtra("isBillingView")) {
            // isBillingView keeps its false default when the extra is absent.
            isBillingView = intent.getBooleanExtra("isBillingView", false);
        }

        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                startActivityForResult(intent, 1234);
            }
        });

        // First load; the shimmer stays visible until onResponse runs.
        loadAddresses();
    }

    /**
     * Récupèrer la liste d'adresses
     */
    public final void loadAddresses() {
        // Any response, an error one too, swaps the shimmer back for the list.
        shimmerView.setVisibility(View.VISIBLE);
        addressList.setVisibility(View.GONE);

        // The address-list request carries no parameters.
        HashMap<String, String> postData = new HashMap<String, String>();
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.ADDRESS_LIST, postData, this, false);
        apiRequest.execute();
    }

    @Override
    public void onResponse(String result, boolean isError) {
        shimmerView.setVisibility(View.GONE);
        addressList.setVisibility(View.VISIBLE);
        // On error no new adapter is set, so whatever list was shown before stays in place.
        if (!isError) {
            ArrayList<Address> addresses = new ArrayList<Address>();

            try {
                // Parse errors are caught below, and the adapter is still installed with whatever
                // rows were added before the failure; a missing default_address therefore yields
                // an empty list.
                JSONObject object = new JSONObject(result);

                JSONObject defaultAddress = object.getJSONObject("default_address");

                String firstName = defaultAddress.getString("first_name");
                String lastName = defaultAddress.getString("last_name");
                String address = defaultAddress.getString("address");
                String village = defaultAddress.getString("village");
                String taluka = defaultAddress.getString("taluka");
                String district = defaultAddress.getString("district");
                String state = defaultAddress.getString("state");
                String pincode = defaultAddress.getString("pincode");
                String mobileNumber = defaultAddress.getString("mobile");

                // The default address gets id "-1" as the marker getView checks; village is
                // appended to the street line and taluka fills the city slot, following the field
                // order used for the entries below.
                Address mainAddress = new Address("-1", firstName + " " + lastName, mobileNumber, address + ", " + village, taluka, district, state, pincode);
                addresses.add(mainAddress);

                // Each element of the address array becomes a row after the default one, in the
                // order the server sends them.
                JSONArray jsonArray = object.getJSONArray("address");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String addressId = jsonObject.getString("address_id");
                    String name = jsonObject.getString("name");
                    String address1 = jsonObject.getString("address");
                    String city = jsonObject.getString("city");
                    String district1 = jsonObject.getString("district");
                    String state1 = jsonObject.getString("state");
                    String pincode1 = jsonObject.getString("pincode");
                    String mobileNumber1 = jsonObject.getString("mobile_number");

                    Address address2 = new Address(addressId, name, mobileNumber1, address1, city, district1, state1, pincode1);
                    addresses.add(address2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter replaces the previous one on every successful load.
            AddressAdapter adapter = new AddressAdapter(this, R.layout.address_view, addresses);
            addressList.setAdapter(adapter);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
