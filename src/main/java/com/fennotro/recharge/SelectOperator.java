/*
 * Shows the operators for one service type in a grid and routes the chosen operator onward. The
 * list arrives either with the ServiceType extra as an OperatorList extra, or is fetched from the
 * endpoint that ServiceType selects. When fetched, onResponse parses the JSON, refills the
 * adapter's list and starts one ImageLoadTask per operator. Each task downloads that operator's
 * icon in the background and swaps in a copy that carries the bitmap. A tap builds an Intent for
 * the screen that matches serviceType, carrying OperatorID and OperatorName. For DTH without
 * changeOperator that Intent is started; otherwise it is returned as the result and this screen
 * finishes. DTH also shows cards leading to related screens.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.Water;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.OperatorUtils;

public class SelectOperator extends AppCompatActivity implements ResponseListener2 {

    GridView gridView;
    RelativeLayout emptyView;
    /**
     * The activity's own operator list. In fetched mode onCreate gives the adapter this same list,
     * but onResponse then replaces it, so afterwards the two are separate lists and changes are
     * copied into adapter.operators.
     */
    ArrayList<Operator> operators;
    OperatorAdapter adapter;
    LinearLayout contentLayout;
    CardView heavyRefreshCard, mobileDthCard, wrongRechargeCard, dthBookingCard;

    /**
     * Stays empty unless the intent supplies ServiceType. A value that matches no known string
     * creates no Intent on tap, so the tap does nothing.
     */
    String serviceType = "";
    Boolean changeOperator = false;

    public class OperatorAdapter extends ArrayAdapter<Operator> {

        Context context;
        int layoutId;
        ArrayList<Operator> operators = new ArrayList<>();

        public OperatorAdapter(Context context, int layoutId, ArrayList<Operator> operators) {
            super(context, layoutId, operators);

            this.context = context;
            this.layoutId = layoutId;
            this.operators = operators;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated on every call. The icon is drawn by AppUtils.loadBannerImage
            // from the operator's image name, not from the bitmap that ImageLoadTask fetches.
            View rowView = LayoutInflater.from(context).inflate(layoutId, null);

            ImageView imgOperator = rowView.findViewById(R.id.operator_image);
            TextView tvOperator = rowView.findViewById(R.id.tvOperator);

            final Operator operator = operators.get(position);
            tvOperator.setText(operator.getOperator_name());
            AppUtils.loadBannerImage(context, imgOperator, operator.getImage_name());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Each service type string maps to one target screen. It must match exactly,
                    // including case and spaces, the same strings onCreate uses to choose the
                    // endpoint.
                    if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
                        intent = new Intent(context, MobileActivity.class);
                    } else if (serviceType.equals("DTH")) {
                        intent = new Intent(SelectOperator.this, DTHActivity.class);
                    } else if(serviceType.equals("Landline")) {
                        intent = new Intent(SelectOperator.this, Landline.class);
                    } else if(serviceType.equals("GAS")) {
                        intent = new Intent(SelectOperator.this, Gas.class);
                    } else if(serviceType.equals("Insurance")) {
                        intent = new Intent(SelectOperator.this, Insurance.class);
                    } else if(serviceType.equals("FasTag")) {
                        intent = new Intent(SelectOperator.this, Fastag.class);
                    } else if(serviceType.equals("Loan Emi")) {
                        intent = new Intent(SelectOperator.this, Loan.class);
                    } else if(serviceType.equals("Google Play")) {
                        intent = new Intent(SelectOperator.this, GooglePlayStore.class);
                    } else if (serviceType.equals("Water")) {
                        intent = new Intent(SelectOperator.this, Water.class);
                    } else if (serviceType.equals("BroadBand")) {
                        intent = new Intent(SelectOperator.this, Broadband.class);
                    } else if (serviceType.equals("Utilities Payments")) {
                        intent = new Intent(SelectOperator.this, UtilitiesPayments.class);
                    } else if (serviceType.equals("Gift Vouchers")) {
                        intent = new Intent(SelectOperator.this, GiftVouchers.class);
                    } else if (serviceType.equals("Metro")) {
                        intent = new Intent(SelectOperator.this, Metro.class);
                    }

                    // When no branch matched, intent is still null and the tap is ignored.
                    if (intent != null) {
                        intent.putExtra("OperatorID", operator.getOperator_id());
                        intent.putExtra("OperatorName", operator.getOperator_name());

                        // Only DTH without changeOperator opens the next screen and keeps this one
                        // on the back stack. Every other case, DTH with changeOperator included,
                        // returns the Intent to the caller and closes this screen.
                        if (serviceType.equals("DTH") && !changeOperator) {
                            startActivity(intent);
                        } else {
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(rowView);
            return rowView;
        }

    }

    /**
     * Downloads one operator's icon away from the UI thread. The result is applied in
     * onPostExecute, which runs on the UI thread.
     */
    private class ImageLoadTask extends AsyncTask<Operator, Void, Bitmap> {

        Operator operator;

        @Override
        protected Bitmap doInBackground(Operator... args) {
            // Kept in a field so that onPostExecute knows which entry to replace.
            operator = args[0];
            Bitmap image = null;

            // With an empty image name no download is attempted. The bitmap stays null, yet
            // onPostExecute still replaces the entry.
            if(!operator.getImage_name().equals("")) {
                // The URL is built by OperatorUtils from ApiUrls.BASE_URL. Any failure, whether in
                // the URL, the network or decoding, is printed and leaves the bitmap null.
                String imageUrl = OperatorUtils.buildImageUrl(operator, new StringBuilder().append(ApiUrls.BASE_URL));
                try {
                    InputStream in = (new URL(imageUrl)).openStream();
                    image = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return image;
        }

        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);

            // Builds a new Operator with the bitmap instead of changing the old one, and finds its
            // slot by id through AppUtils.indexOfOperator. Tasks can therefore finish in any order
            // and each still updates its own entry.
            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image);
            operators.set(AppUtils.indexOfOperator(operators, operator.getOperator_id()), op);

            // Copies the whole activity list into the adapter's list and notifies the adapter, so
            // the grid redraws.
            adapter.operators.clear();
            adapter.operators.addAll(operators);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // A reply of exactly "1" is handled as the package-not-assigned case. A toast is
            // shown, nothing is parsed, and the grid keeps its current contents.
            if (response.equals("1")) {
                AppUtils.showToast(SelectOperator.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // Each reply starts a new list, which is why it is copied into
                    // adapter.operators below instead of being shared with the adapter.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String image_name = jsonObject.getString("icon");
                        Operator operator = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operator);
                        // The adapter is refreshed after each parsed entry, so the grid grows as
                        // parsing goes on. If a JSONException occurs part way, the entries already
                        // shown and the tasks already started remain.
                        adapter.operators.clear();
                        adapter.operators.addAll(operators);
                        adapter.notifyDataSetChanged();
                        // Started only after the operator is in the list, so that indexOfOperator
                        // can find it when the task finishes.
                        new ImageLoadTask().execute(operator);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);

        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.gvOperators);
        emptyView = findViewById(R.id.empty_view);
        heavyRefreshCard = findViewById(R.id.cvHeavyRefresh);
        contentLayout = findViewById(R.id.layout);
        mobileDthCard = findViewById(R.id.cvMobileDTH);
        wrongRechargeCard = findViewById(R.id.cvWrongRecharge);
        dthBookingCard = findViewById(R.id.cvDTHBooking);

        // Hides the extra cards by default; only the fetched DTH path shows them again.
        contentLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // With both extras the passed list is used directly and no request is made. changeOperator
        // is not read in this branch and stays false.
        if (intent.hasExtra("ServiceType") && intent.hasExtra("OperatorList")) {
            serviceType = intent.getExtras().getString("ServiceType");
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");

            int layoutID = R.layout.operator_view;
            // Insurance and FasTag use one column and a different row layout; other types keep the
            // grid's default column count.
            if (serviceType.equals("Insurance") || serviceType.equals("FasTag")) {
                gridView.setNumColumns(1);
                layoutID = R.layout.provider_view;
            }

            adapter = new OperatorAdapter(SelectOperator.this, layoutID, operators);
            gridView.setAdapter(adapter);
            gridView.setEmptyView(emptyView);
        } else if (intent.hasExtra("ServiceType")) {
            serviceType = intent.getExtras().getString("ServiceType");

            ApiRequest apiRequest = null;
            // Chooses the endpoint from serviceType. For an unknown type apiRequest stays null, no
            // request is sent, and the empty grid shows emptyView.
            if (serviceType.equals("DTH")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.DTH_OPERATORS, new HashMap<String, String>(), this, true);
            } else if (serviceType.equals("Prepaid-Mobile")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.PREPAID_OPERATORS, new HashMap<String, String>(), this, true);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.POSTPAID_OPERATORS, new HashMap<String, String>(), this, true);
            } else if(serviceType.equals("Landline")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.LANDLINE_OPERATORS, new HashMap<String, String>(), this, true);
            } else if(serviceType.equals("GAS")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.GAS_OPERATORS, new HashMap<String, String>(), this, true);
            } else if(serviceType.equals("Insurance")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.INSURANCE_OPERATORS, new HashMap<String, String>(), this, true);
            } else if(serviceType.equals("FasTag")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.FASTAG_OPERATORS, new HashMap<String, String>(), this, true);
            } else if(serviceType.equals("Loan Emi")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.LOAN_OPERATORS, new HashMap<String, String>(), this, true);
            } else if(serviceType.equals("Google Play")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.GOOGLE_PLAY_OPERATORS, new HashMap<String, String>(), this, true);
            } else if (serviceType.equals("Water")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.WATER_OPERATORS, new HashMap<String, String>(), this, true);
            } else if (serviceType.equals("BroadBand")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.BROADBAND_OPERATORS, new HashMap<String, String>(), this, true);
            } else if (serviceType.equals("Utilities Payments")) {
                apiRequest = new ApiRequest(this, this, ApiUrls.UTILITIES_OPERATORS, new HashMap<>(), this, true);
            } else if (serviceType.equals("Gift Vouchers")) {
                apiRequest = new ApiRequest(this, this, ApiUrls.GIFT_VOUCHER_OPERATORS, new HashMap<>(), this, true);
            } else if (serviceType.equals("Metro")) {
                apiRequest = new ApiRequest(SelectOperator.this, SelectOperator.this, ApiUrls.METRO_OPERATORS, new HashMap<String, String>(), this, true);
            }

            if (apiRequest != null) {
                apiRequest.execute();
            }

            int layoutID = R.layout.operator_view;
            if (serviceType.equals("Insurance") || serviceType.equals("FasTag")) {
                gridView.setNumColumns(1);
                layoutID = R.layout.provider_view;
            }

            // onResponse writes into adapter.operators, so this adapter has to exist by the time
            // the reply is delivered.
            operators = new ArrayList<>();
            adapter = new OperatorAdapter(SelectOperator.this, layoutID, operators);
            gridView.setAdapter(adapter);
            gridView.setEmptyView(emptyView);

            // changeOperator decides later whether a DTH tap starts the next screen or returns a
            // result.
            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", false);
            }

            // For DTH the extra section is shown with the wrong-recharge and booking cards hidden,
            // which leaves the heavy refresh and mobile-to-DTH cards.
            if (serviceType.equals("DTH")) {
                contentLayout.setVisibility(View.VISIBLE);
                wrongRechargeCard.setVisibility(View.GONE);
                dthBookingCard.setVisibility(View.GONE);
            }
        }

        // Runs after both branches, so a Water list gets the provider title whichever way it
        // arrived.
        if (serviceType.equals("Water")) {
            getSupportActionBar().setTitle(R.string.select_provider);
        }

        // Applies the click effect to the two cards that stay visible for DTH.
        ViewUtils.applyClickEffect(heavyRefreshCard, mobileDthCard);
    }

    /**
     * Public with a single View parameter, the form used by layout onClick handlers; nothing in
     * this class calls it.
     */
    public void onHeavyRefreshClick(View v) {
        Intent intent = new Intent(SelectOperator.this, HeavyRefresh.class);
        startActivity(intent);
    }

    public void onMobileDTHClick(View v) {
        Intent intent = new Intent(SelectOperator.this, MobileToDTHID.class);
        startActivity(intent);
    }

    public void onWrongRechargeClick(View v) {
        Intent intent = new Intent(SelectOperator.this, DTHWrongRecharge.class);
        startActivity(intent);
    }

    /**
     * DTH booking only shows a coming-soon toast and opens no screen.
     */
    public void onDTHBookingClick(View v) {
        AppUtils.showToast(SelectOperator.this, MessageType.INFO, getResources().getString(R.string.coming_soon));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's Up button act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
