/*
 * Drives the home screen: wallet balance, user details, a news ticker, a grid of service tiles, an
 * image slider and a recharge summary, plus entry points to add-money, settlement, QR and banking
 * screens. Every ApiRequest here reports back to onResponse, which picks its parser from the
 * shared `state` field, so each sender sets `state` just before executing. onResume asks for the
 * balance. While balanceRefresh is armed by onCreateView, the balance reply starts the
 * home-details load. That reply rebuilds HomeActivity.serviceStatusList, fills the grid and then
 * requests the recharge summary. The `context` field, set in onAttach and cleared in onDetach,
 * gates the callbacks and image downloads.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.ui.handlers.HomeFragment1AddMoneyListener;
import app.ui.handlers.HomeFragment1FundRequestListener;
import app.ui.handlers.HomeFragment1SelectUpiListener;
import app.ui.handlers.HomeFragment1AddMoneyPgListener;
import app.ui.handlers.HomeFragment1AddMoneyIciciListener;
import app.ui.handlers.HomeFragment1CollectPayListener;

import app.api.response.ResponseHandler;
import app.cart.HtmlImageGetter;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.FlagListener;
import app.network.IdLabel;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.SettlementType;
import app.network.ViewType;
import app.network.ViewUtils;
import app.payment.upi.PinResultListener;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.play.core.assetpacks.m1_2;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment1 extends Fragment implements ResponseListener2, MoneyTransferListener, FlagListener, PinResultListener {
    /**
     * Zero is never a valid Android resource id, so loadServices uses it as the drawable id of
     * padding tiles and recognises those tiles by it later.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Request tags stored in `state`. onResponse compares them with compareTo, so a branch matches
     * by numeric value, not by Integer identity.
     */
    public final Integer STATE_PROFILE = 1;
    public final Integer STATE_BALANCE = 2;
    public final Integer STATE_PAN = 3;
    public final Integer STATE_INSURANCE = 4;
    public final Integer STATE_RECHARGE_SUMMARY = 5;
    public final Integer STATE_AEPS_SETTLEMENT = 6;
    public final Integer STATE_AEPS_STATUS = 7;
    public final Integer STATE_ADD_MONEY_DIALOG = 8;
    /**
     * Every response arrives in onResponse, and the current value of this field picks the
     * branch that parses it. Each request sets it just before sending. 0 matches no branch, so a
     * response that arrives before any request has set it is ignored.
     */
    public Integer state = 0;
    /**
     * Armed by onCreateView and cleared only after the home-details branch runs. While it is true,
     * each balance reply also requests home details. Example: if the home-details request comes
     * back with isError set, onResponse skips it, the flag stays true, and the next onResume
     * repeats the profile load.
     */
    public Boolean balanceRefresh = false;
    public ImageView photoView;
    public TextView walletBalanceView, memberNameView, mobileNumberView, emailView, earningView, successView, pendingView, failedView, newsText;
    /**
     * Filled by loadServices. It is hidden while the shimmer placeholder shows during a
     * home-details load and revealed when that reply arrives.
     */
    public GridLayout servicesGrid;
    public LinearLayout addMoneyLayout, aepsSettlementLayout, qrLayout;
    /**
     * Non-null only between onAttach and onDetach. Callbacks and image-task completions test it
     * before touching views or calling requireContext, which throws once the fragment is detached.
     */
    public Context context;
    /**
     * Starts empty. Each home-details parse replaces it with the alert_type "1" notifications, and
     * the news click passes the current list on.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();
    public ShimmerFrameLayout shimmerView;
    /**
     * Hidden in onCreateView. Only getAvailableServices makes it visible, and nothing in this
     * fragment hides it again.
     */
    public CardView bankingCard;
    public CarouselView carouselView;

    /**
     * Checks each known service name against HomeActivity.serviceStatusList, in a fixed grid order.
     * Any exception is logged and whatever was collected so far is returned.
     */
    private ArrayList<IdLabel> getAvailableServices() {
        // The order of the checks below fixes the order of tiles in the grid. Each active service
        // adds one pair of drawable id and label.
        ArrayList<IdLabel> availableServices = new ArrayList<>();
        try {
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatusList))
                availableServices.add(new IdLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));

            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatusList))
                availableServices.add(new IdLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));

            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatusList))
                availableServices.add(new IdLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));

            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatusList))
                availableServices.add(new IdLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));

            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatusList))
                availableServices.add(new IdLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));

            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatusList))
                availableServices.add(new IdLabel(R.drawable.gas, getResources().getString(R.string.gas)));

            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatusList))
                availableServices.add(new IdLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));

            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatusList))
                availableServices.add(new IdLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));

            // The banking card is toggled here instead of being added as a tile, using the names
            // "Money Transfer" and "AEPS". Because the list is read at call time, this runs
            // correctly only after onResponse has rebuilt it.
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList))
                bankingCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableServices;
    }

    /**
     * Builds one inflated tile per entry from getAvailableServices and appends it to servicesGrid.
     * The home-details branch of onResponse calls this only after filling
     * HomeActivity.serviceStatusList, which getAvailableServices reads.
     */
    public final void loadServices() {
        ServiceGridAdapter adapter = new ServiceGridAdapter(requireContext(), R.layout.service_view, getAvailableServices());

        // Pad with invisible placeholders so the last grid row is full
        if (adapter.services.size() % 4 != 0) {
            // Example: 6 services gives 6 % 4 = 2, so count = 4 - 2 = 2 placeholders and 8 tiles
            // in all. With 8 services the check above is false and nothing is added.
            int count = 4 - adapter.services.size() % 4;
            for (int i=0; i<count ; i++) {
                adapter.services.add(new IdLabel(DEFAULT_VALUE, ""));
            }
        }

        // The size is zero only when no service was active, since 0 % 4 is 0 and adds no padding.
        // In that case no tile and no layout listener is added.
        if (adapter.services.size() > 0) {
            for (int i=0; i<adapter.services.size(); i++) {
                // Inflated with a null parent, so the tile receives the grid's default layout
                // params from addView rather than those on its layout root.
                View view = LayoutInflater.from(adapter.context).inflate(R.layout.service_view, null);
                ImageView imageView = view.findViewById(R.id.imageView);
                TextView tv = view.findViewById(R.id.tvService);

                IdLabel services = adapter.services.get(i);
                int service_id = services.id;
                String serviceName = services.name;
                imageView.setImageResource(service_id);
                tv.setText(serviceName);

                // INVISIBLE rather than GONE keeps the placeholder in its grid cell, so the last
                // row still holds four cells.
                if (service_id == DEFAULT_VALUE) {
                    view.setVisibility(View.INVISIBLE);
                }

                // Placeholders get a listener too, but an INVISIBLE view receives no touch events,
                // so only real tiles react.
                view.setOnClickListener(new HomeFragment1ServiceClickListener(adapter, services));
                ViewUtils.applyClickEffect(view);
                servicesGrid.addView(view);
            }
            // Registered once per loadServices call, after every tile is already in the grid.
            servicesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new HomeFragment1LayoutListener(adapter));
        }
    }

    /**
     * Parses an add-money options reply and shows a dialog of tiles, each of which opens one
     * add-money screen. Every key read with getString must exist. A missing key throws
     * JSONException, which is caught at the end, so no dialog appears.
     */
    public final void showPaymentGatewayOptions(String result) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // The builder is created first but only receives its content view after all flags and
            // messages are read, so a parse failure never shows a half-filled dialog.
            JSONObject responseObject = new JSONObject(result);

            // UPI Apps
            Boolean is_upi_apps = false, is_upi = false;
            // Flags are strings, and only exactly "1" enables an option. "0", "true" or any other
            // text leaves it off.
            if (responseObject.getString("upi").equals("1"))
                is_upi = true;

            String upi_msg = responseObject.getString("upi_msg");

            if (responseObject.getString("upi_apps").equals("1"))
                is_upi_apps = true;

            String upi_app_msg = responseObject.getString("upi_app_msg");

            // Payment Gateway
            Boolean is_pg = false, is_pg_net_banking = false, is_pg_upi = false, is_pg_credit_card = false, is_pg_debit_card = false, is_pg_wallet = false;

            // pgw_status gates the five gateway tiles below. Each sub-flag takes effect only when
            // pgw_status is also "1".
            if (responseObject.getString("pgw_status").equals("1"))
                is_pg = true;

            if (responseObject.getString("pgw_netbanking").equals("1"))
                is_pg_net_banking = true;

            if (responseObject.getString("pgw_upi").equals("1"))
                is_pg_upi = true;

            if (responseObject.getString("pgw_debit_card").equals("1"))
                is_pg_debit_card = true;

            if (responseObject.getString("pgw_credit_card").equals("1"))
                is_pg_credit_card = true;

            if (responseObject.getString("pgw_wallet").equals("1"))
                is_pg_wallet = true;

            responseObject.getString("pgw_msg");
            String pg_cc_message = responseObject.getString("pg_cc_message");
            String pg_dc_message = responseObject.getString("pg_dc_message");
            String pg_nb_message = responseObject.getString("pg_nb_message");
            String pg_upi_message = responseObject.getString("pg_upi_message");
            String pg_wallet_message = responseObject.getString("pg_wallet_message");

            // Inflated with a null parent because builder.setView makes it the dialog's content.
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog_1, null);
            RoundRectView upi_layout = view.findViewById(R.id.upi_layout);
            RoundRectView bank_layout = view.findViewById(R.id.bank_layout);
            RoundRectView upi_apps_layout = view.findViewById(R.id.upi_apps_layout);
            RoundRectView icici_layout = view.findViewById(R.id.icici_layout);
            RoundRectView collect_pay_layout = view.findViewById(R.id.collect_pay_request_layout);
            RoundRectView payment_getway_layout = view.findViewById(R.id.pg_upi_layout);
            RoundRectView payment_getway_cc_layout = view.findViewById(R.id.pg_cc_layout);
            RoundRectView payment_getway_dc_layout = view.findViewById(R.id.pg_dc_layout);
            RoundRectView payment_getway_nb_layout = view.findViewById(R.id.pg_nb_layout);
            RoundRectView payment_getway_wallet_layout = view.findViewById(R.id.pg_wallet_layout);
            RoundRectView payment_getway_vpa_layout = view.findViewById(R.id.vpa_layout);

            TextView tvUPIMsg = view.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = view.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppMsg = view.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = view.findViewById(R.id.tvICICIMsg);
            TextView tvPaymentGatewayUPI = view.findViewById(R.id.tvPGUPIMsg);
            TextView tvPaymentGatewayCC = view.findViewById(R.id.tvPGCCMsg);
            TextView tvPaymentGatewayDC = view.findViewById(R.id.tvPGDCMsg);
            TextView tvPaymentGatewayNB = view.findViewById(R.id.tvPGNBMsg);
            TextView tvPaymentGatewayWallet = view.findViewById(R.id.tvPGWalletMsg);
            TextView tvPaymentGatewayVPA = view.findViewById(R.id.tvVPAMsg);

            tvUPIMsg.setText(upi_msg);
            tvUPIAppMsg.setText(upi_app_msg);
            tvPaymentGatewayUPI.setText(pg_upi_message);
            tvPaymentGatewayCC.setText(pg_cc_message);
            tvPaymentGatewayDC.setText(pg_dc_message);
            tvPaymentGatewayNB.setText(pg_nb_message);
            tvPaymentGatewayWallet.setText(pg_wallet_message);

            if (is_upi)
                upi_layout.setVisibility(View.VISIBLE);
            else
                upi_layout.setVisibility(View.GONE);

            if (is_upi_apps)
                upi_apps_layout.setVisibility(View.VISIBLE);
            else
                upi_apps_layout.setVisibility(View.GONE);

            collect_pay_layout.setVisibility(View.GONE);
            icici_layout.setVisibility(View.GONE);
            // Example: pgw_status "0" with pgw_upi "1" still hides the gateway UPI tile, because
            // the else branch hides all five gateway tiles.
            if (is_pg) {
                if (is_pg_upi)
                    payment_getway_layout.setVisibility(View.VISIBLE);
                else
                    payment_getway_layout.setVisibility(View.GONE);

                if (is_pg_credit_card)
                    payment_getway_cc_layout.setVisibility(View.VISIBLE);
                else
                    payment_getway_cc_layout.setVisibility(View.GONE);

                if (is_pg_debit_card)
                    payment_getway_dc_layout.setVisibility(View.VISIBLE);
                else
                    payment_getway_dc_layout.setVisibility(View.GONE);

                if (is_pg_net_banking)
                    payment_getway_nb_layout.setVisibility(View.VISIBLE);
                else
                    payment_getway_nb_layout.setVisibility(View.GONE);

                if (is_pg_wallet)
                    payment_getway_wallet_layout.setVisibility(View.VISIBLE);
                else
                    payment_getway_wallet_layout.setVisibility(View.GONE);
            } else {
                payment_getway_layout.setVisibility(View.GONE);
                payment_getway_cc_layout.setVisibility(View.GONE);
                payment_getway_dc_layout.setVisibility(View.GONE);
                payment_getway_nb_layout.setVisibility(View.GONE);
                payment_getway_wallet_layout.setVisibility(View.GONE);
            }
            payment_getway_vpa_layout.setVisibility(View.GONE);

            builder.setView(view);
            // The dialog is created before the listeners because each listener captures it in
            // order to dismiss it before starting its screen.
            AlertDialog dialog = builder.create();
            // Replaces the default dialog window background with a transparent one, so only the
            // inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Each listener dismisses first, so returning from the started screen does not show
            // the dialog again.
            upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoney.class);
                    startActivity(intent);
                }
            });

            bank_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), FundRequest.class);
                    startActivity(intent);
                }
            });

            upi_apps_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                    startActivity(intent);
                }
            });

            icici_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyICICI.class);
                    startActivity(intent);
                }
            });

            collect_pay_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), CollectPayRequest.class);
                    startActivity(intent);
                }
            });

            // All five gateway tiles start AddMoneyCashfree. They differ only in the boolean extra
            // key they set: upi, credit_card, debit_card, netbanking or wallet.
            payment_getway_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            payment_getway_cc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            payment_getway_dc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            payment_getway_nb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            payment_getway_wallet_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            payment_getway_vpa_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", "");
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(upi_layout, bank_layout, upi_apps_layout, icici_layout, collect_pay_layout, payment_getway_layout,
                    payment_getway_cc_layout, payment_getway_dc_layout, payment_getway_nb_layout, payment_getway_wallet_layout,
                    payment_getway_vpa_layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single callback for every ApiRequest this fragment sends. It does nothing when the request
     * reports an error or the fragment is detached. Otherwise the branch is picked by `state` as
     * it stands when the reply arrives. Branches that send a follow-up request set `state` first,
     * so the follow-up reply lands in its own branch.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError && context != null) {
            if (state.compareTo(STATE_PROFILE) == 0) {
                // The shimmer is swapped for the grid before parsing, so even a malformed reply
                // ends the loading placeholder.
                shimmerView.setVisibility(View.GONE);
                servicesGrid.setVisibility(View.VISIBLE);

                try {
                    // The shared status list is replaced rather than appended to, so statuses from
                    // an earlier load do not linger. If parsing stops on a missing key, the list
                    // holds only the entries added so far.
                    HomeActivity.serviceStatusList = new ArrayList<>();

                    JSONObject mainObject = new JSONObject(result);

                    // customer_details and the arrays read below are required. A missing one
                    // throws JSONException, which skips every later step of this branch up to the
                    // catch.
                    JSONObject customerDetailsObject = mainObject.getJSONObject("customer_details");

                    // first_name, last_name, customer_display_id, mobile and customer_type are
                    // required keys. If one is missing, the rest of the parse is skipped, but the
                    // recharge-summary request after the catch is still sent.
                    User user = new User();
                    user.setFname(customerDetailsObject.getString("first_name"));
                    user.setLname(customerDetailsObject.getString("last_name"));
                    user.setId(customerDetailsObject.getString("customer_display_id"));
                    user.setMobile(customerDetailsObject.getString("mobile"));
                    user.setType(customerDetailsObject.getString("customer_type"));

                    // Email is the only optional customer field read here.
                    if (customerDetailsObject.has("email"))
                        user.setEmail(customerDetailsObject.getString("email"));

                    // Published globally before the following steps, which read the user back from
                    // AppUtils.currentUser. The AePS settlement requests later encrypt its mobile
                    // number and name.
                    AppUtils.currentUser = user;
                    // Crash reports are tagged with the display id as user id and the full name as
                    // a custom key.
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    AppUtils.subscribeToTopic(AppUtils.getUserTypePrefix(AppUtils.currentUser));
                    memberNameView.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    mobileNumberView.setText(AppUtils.currentUser.getMobile());
                    emailView.setText(AppUtils.currentUser.getEmail());

                    // These two flags come from customer_details, not from the services array.
                    // They are stored as "DMT" and "AePS", the names the banking-card and
                    // AePS-settlement clicks look up. A missing key adds no entry at all.
                    if (customerDetailsObject.has("money_transfer_status")) {
                        Boolean serviceStatus = false;
                        if (customerDetailsObject.getString("money_transfer_status").equals("1"))
                            serviceStatus = true;

                        ServiceStatus moneyTransferServiceStatus = new ServiceStatus("DMT", serviceStatus);
                        HomeActivity.serviceStatusList.add(moneyTransferServiceStatus);
                    }
                    if (customerDetailsObject.has("aeps_status")) {
                        Boolean serviceStatus = false;
                        if (customerDetailsObject.getString("aeps_status").equals("1"))
                            serviceStatus = true;
                        ServiceStatus aepsServiceStatus = new ServiceStatus("AePS", serviceStatus);
                        HomeActivity.serviceStatusList.add(aepsServiceStatus);
                    }

                    // A notifications array is required, even if it is empty.
                    JSONArray notificationObjectsArray = mainObject.getJSONArray("notifications");
                    String html_code = "";
                    newsPanels = new ArrayList<>();
                    // Notifications are split by alert_type. "1" becomes a ticker panel, and any
                    // other type overwrites html_code, so the last such entry wins. Example: types
                    // 1, 2 and 3 give one panel, with html_code taken from the third.
                    for (int i=0; i<notificationObjectsArray.length(); i++) {
                        JSONObject notificationObject = notificationObjectsArray.getJSONObject(i);
                        if (notificationObject.getString("alert_type").equals("1")) {
                            NewsPanel news = new NewsPanel();
                            news.setNews(notificationObject.getString("html_code"));
                            newsPanels.add(news);
                        } else
                            html_code = notificationObject.getString("html_code");
                    }

                    // AppUtils.newsPanels and the field now refer to the same list object.
                    AppUtils.newsPanels = newsPanels;

                    String title = "";
                    // Joins the panel HTML with five tab characters between panels and none before
                    // the first, so panels A and B become A, five tabs, B. An empty list leaves
                    // the ticker text empty.
                    for (int i=0; i<AppUtils.newsPanels.size(); i++) {
                        if (!title.equals(""))
                            title += "\t\t\t\t\t";

                        title += AppUtils.newsPanels.get(i).getNews();
                    }

                    // Passed to Html.fromHtml, which calls it for each img tag in the ticker HTML.
                    HtmlImageGetter imageGetter = new HtmlImageGetter(requireContext(), newsText);
                    // The overload with flags exists from API 24. FROM_HTML_MODE_LEGACY is 0, so
                    // the OR has the same value as FROM_HTML_MODE_COMPACT.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        newsText.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
                    else
                        newsText.setText(Html.fromHtml(title, imageGetter, null));

                    // The alert image is considered only while HomeActivity.isReady is
                    // true, and AlertImageTask clears the flag once the dialog is shown. If the
                    // "show_image" preference exists, its value decides. If it was never written,
                    // the image is shown. Either way, an empty path shows nothing.
                    if (HomeActivity.isReady) {
                        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        if (sharedPreferences.contains("show_image")) {
                            // Read only when the key exists, so the false default here is never
                            // what decides.
                            Boolean showImage = sharedPreferences.getBoolean("show_image", false);
                            if (showImage && !html_code.equals("")) {
                                // html_code is used as a path appended to AppConfig.imageURL, and
                                // AlertImageTask downloads that URL.
                                String url = AppConfig.imageURL + html_code;
                                new AlertImageTask().execute(url);
                            }
                        } else if (!html_code.equals("")) {
                            String url = AppConfig.imageURL + html_code;
                            new AlertImageTask().execute(url);
                        }
                    }

                    // Each entry adds one status under its own service name, active only when
                    // status is exactly "1".
                    JSONArray servicesArray = mainObject.getJSONArray("services");
                    for (int i=0; i<servicesArray.length(); i++) {
                        JSONObject servicesObject = servicesArray.getJSONObject(i);

                        String service = servicesObject.getString("service");
                        Boolean is_active_service = false;
                        if (servicesObject.getString("status").equals("1"))
                            is_active_service = true;

                        ServiceStatus s = new ServiceStatus(service, is_active_service);
                        HomeActivity.serviceStatusList.add(s);
                    }
                    // Runs after the services loop so getAvailableServices can see those statuses.
                    // The Refer & Earn status added below is not among the names it checks.
                    loadServices();

                    JSONObject refer_earning_object = mainObject.getJSONObject("refer_earn");
                    Boolean is_refer_earn = false;
                    if (refer_earning_object.getString("status").equals("1"))
                        is_refer_earn = true;

                    ServiceStatus s = new ServiceStatus("Refer & Earn", is_refer_earn);
                    HomeActivity.serviceStatusList.add(s);

                    // Only the slider_image value of each slider is kept. The list goes to
                    // HomeFragment1SliderBinder together with this fragment.
                    JSONArray sliderObjectsArray = mainObject.getJSONArray("sliders");
                    ArrayList<String> slider_image_array = new ArrayList<>();
                    for (int i=0; i<sliderObjectsArray.length(); i++) {
                        JSONObject sliderObject = sliderObjectsArray.getJSONObject(i);
                        slider_image_array.add(sliderObject.getString("slider_image"));
                    }
                    // With no sliders the carousel is left unconfigured and never shown.
                    if (slider_image_array.size() > 0) {
                        // The size is set before the listener and show(), so the carousel knows
                        // how many pages to request.
                        carouselView.setSize(slider_image_array.size());
                        carouselView.setCarouselViewListener(new HomeFragment1SliderBinder(this, slider_image_array));
                        carouselView.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so it runs even after a JSONException above. The state is
                // set before execute so the summary reply reaches its branch.
                state = STATE_RECHARGE_SUMMARY;
                new ApiRequest(requireContext(), requireActivity(), ApiUrls.RECHARGE_SUMMARY, new HashMap<String, String>(), HomeFragment1.this, false).execute();

                new g8_2(requireContext(), requireActivity(), HomeFragment1.this, false, 5).e();
                // Cleared last, so later balance replies for this view stop requesting home
                // details again.
                balanceRefresh = false;
            } else if (state.compareTo(STATE_BALANCE) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    // A reply without a balance key throws here, leaving the shown balance
                    // unchanged.
                    String balance = responseObject.getString("balance");

                    BigDecimal balanceAmount;
                    try {
                        // Any text BigDecimal cannot parse, such as "N/A", falls back to zero
                        // instead of aborting the branch.
                        balanceAmount = new BigDecimal(balance);
                    } catch (Exception e) {
                        balanceAmount = BigDecimal.ZERO;
                    }

                    // Always shows two decimals, rounded half up. "1234.5" shows 1234.50, "10.005"
                    // shows 10.01, and the zero fallback shows 0.00.
                    String amount_balance = balanceAmount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    walletBalanceView.setText(amount_balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Outside the try, so a reply without a balance still starts the home-details load
                // while balanceRefresh is set. The shimmer is shown again and the grid hidden
                // until the reply arrives.
                if (balanceRefresh) {
                    HashMap<String, String> params = new HashMap<>();
                    state = STATE_PROFILE;
                    shimmerView.setVisibility(View.VISIBLE);
                    servicesGrid.setVisibility(View.GONE);
                    new ApiRequest(requireContext(), requireActivity(), ApiUrls.HOME_DETAILS, params, HomeFragment1.this, false).execute();
                }
            } else if (state.compareTo(STATE_PAN) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String url = responseObject.getString("pan");

                    // The pan value is opened as a view intent. A missing key, or no app that can
                    // handle the intent, is caught by the broad catch, and nothing opens.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(STATE_INSURANCE) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String url = responseObject.getString("insurance");

                    // Same flow as the pan branch, reading the insurance key.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(STATE_RECHARGE_SUMMARY) == 0) {
                // Fills the success, failed and pending views and then the earnings view, in that
                // order. Each number parses on its own and falls back to zero on bad text. A
                // missing group object throws, leaving that view and every later one unchanged.
                try {
                    JSONObject mainObject = new JSONObject(result);
                    JSONObject receivedObject = mainObject.getJSONObject("success_recharge");

                    BigDecimal count, balanceAmount;
                    // count and total are read as strings so that a bad value can fall back to
                    // zero instead of failing the getString call.
                    String countValue = receivedObject.getString("count");
                    String totalValue = receivedObject.getString("total");

                    try {
                        count = new BigDecimal(countValue);
                    } catch (Exception e) {
                        count = BigDecimal.ZERO;
                    }

                    try {
                        balanceAmount = new BigDecimal(totalValue);
                    } catch (Exception e) {
                        balanceAmount = BigDecimal.ZERO;
                    }

                    // Format is the rupee string, a space, the amount, and the count in
                    // parentheses. The amount is rounded to two places and trailing zeros are
                    // dropped. "1250.505" gives 1250.51, "1250.50" gives 1250.5, and "1200" gives
                    // 1200, because toPlainString avoids the 1.2E+3 that stripTrailingZeros
                    // produces. Count "3" gives (3).
                    successView.setText(getResources().getString(R.string.rupee) + " " + balanceAmount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + count.stripTrailingZeros().toPlainString() + ")");

                    // The same variables are reused for the failed group, so every value is parsed
                    // afresh before it is shown.
                    receivedObject = mainObject.getJSONObject("failed_recharge");

                    countValue = receivedObject.getString("count");
                    totalValue = receivedObject.getString("total");

                    try {
                        count = new BigDecimal(countValue);
                    } catch (Exception e) {
                        count = BigDecimal.ZERO;
                    }

                    try {
                        balanceAmount = new BigDecimal(totalValue);
                    } catch (Exception e) {
                        balanceAmount = BigDecimal.ZERO;
                    }

                    failedView.setText(getResources().getString(R.string.rupee) + " " + balanceAmount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + count.stripTrailingZeros().toPlainString() + ")");

                    receivedObject = mainObject.getJSONObject("pending_recharge");

                    countValue = receivedObject.getString("count");
                    totalValue = receivedObject.getString("total");

                    try {
                        count = new BigDecimal(countValue);
                    } catch (Exception e) {
                        count = BigDecimal.ZERO;
                    }

                    try {
                        balanceAmount = new BigDecimal(totalValue);
                    } catch (Exception e) {
                        balanceAmount = BigDecimal.ZERO;
                    }

                    pendingView.setText(getResources().getString(R.string.rupee) + " " + balanceAmount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + count.stripTrailingZeros().toPlainString() + ")");


                    // Commission carries only a total. It shows the amount with no count.
                    receivedObject = mainObject.getJSONObject("commission");

                    totalValue = receivedObject.getString("total");
                    try {
                        balanceAmount = new BigDecimal(totalValue);
                    } catch (Exception e) {
                        balanceAmount = BigDecimal.ZERO;
                    }

                    earningView.setText(getResources().getString(R.string.rupee) + " " + balanceAmount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(STATE_AEPS_SETTLEMENT) == 0) {
                try {
                    // This reply is compared as raw text, not parsed as JSON. Exactly "1" shows
                    // the settlement menu, and anything else offers registration.
                    if (result.equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        View view = LayoutInflater.from(requireContext()).inflate(R.layout.settlement_menu, null);
                        RoundRectView recharge_layout = view.findViewById(R.id.recharge_layout);
                        RoundRectView dmt_layout = view.findViewById(R.id.dmt_layout);
                        RoundRectView bank_layout = view.findViewById(R.id.bank_layout);
                        // Only the recharge and bank options are visible in this menu.
                        dmt_layout.setVisibility(View.GONE);

                        builder.setView(view);
                        // Created before the listeners so each one can dismiss this dialog before
                        // starting its screen.
                        AlertDialog dialog = builder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.show();

                        recharge_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(requireContext(), SettlementTransfer.class);
                                intent.putExtra("SettlementType", SettlementType.RECHARGE);
                                startActivity(intent);
                            }
                        });

                        dmt_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(requireContext(), SettlementTransfer.class);
                                intent.putExtra("SettlementType", SettlementType.DMT);
                                startActivity(intent);
                            }
                        });

                        bank_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(requireContext(), AEPSBeneficiaries.class);
                                startActivity(intent);
                            }
                        });
                        ViewUtils.applyClickEffect(recharge_layout, dmt_layout, bank_layout);
                    } else {
                        // Offers registration. This dialog keeps the default window background.
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        View view = LayoutInflater.from(requireContext()).inflate(R.layout.aeps_settlement_status, null);
                        Button btnRegister = view.findViewById(R.id.btnRegister);

                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        btnRegister.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The state is set before the request, so its reply is parsed by
                                // the AePS-status branch.
                                state = STATE_AEPS_STATUS;

                                HashMap<String, String> params = new HashMap<>();
                                // Mobile number and full name are both encrypted with
                                // AppUtils.encryptAes before sending, as the settlement-status
                                // request does with the mobile number.
                                params.put("mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
                                params.put("name", AppUtils.encryptAes(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname()));
                                new ApiRequest(requireContext(), requireActivity(), ApiUrls.AEPS_SETTLEMENT_REGISTER, params, HomeFragment1.this, true).execute();
                            }
                        });

                        ViewUtils.applyClickEffect(btnRegister);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(STATE_AEPS_STATUS) == 0) {
                try {
                    // The reply must carry both status and message. If either is missing, no toast
                    // appears and no screen opens.
                    JSONObject mainObject = new JSONObject(result);
                    String status = mainObject.getString("status");
                    String message = mainObject.getString("message");
                    // The message is shown whatever the status. Only status "1" goes on to open
                    // the beneficiary list.
                    AppUtils.showToast(requireContext(), MessageType.ALERT, message);

                    if (status.equals("1")) {
                        Intent intent = new Intent(requireContext(), AEPSBeneficiaries.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(STATE_ADD_MONEY_DIALOG) == 0)
                showPaymentGatewayOptions(result);
        }
    }

    /**
     * Holds the context and tile list used by loadServices. The list is the one returned by
     * getAvailableServices, and loadServices pads it in place. As an inner class, it keeps a
     * reference to its fragment.
     */
    public class ServiceGridAdapter {
        public Context context;
        public ArrayList<IdLabel> services;
        /** The fragment the grid belongs to; the tile click listeners start screens from it. */
        public final HomeFragment1 fragment = HomeFragment1.this;

        public ServiceGridAdapter(Context context, int layout, ArrayList<IdLabel> services) {
            this.context = context;
            this.services = services;
        }
    }

    /**
     * Shows the add-money dialog with one tile per method. Each Boolean switches one tile between
     * VISIBLE and GONE, while the bank tile is always shown. The Booleans are unboxed in the if
     * tests, so a null argument throws NullPointerException.
     */
    public final void showAddMoneyOptions(Boolean is_upi, Boolean is_upi_apps, Boolean is_pg, Boolean is_icici, Boolean is_collect, String upi_msg, String upi_app_msg, String pg_msg, String icici_msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);
        RoundRectView upi_layout = view.findViewById(R.id.upi_layout);
        RoundRectView bank_layout = view.findViewById(R.id.bank_layout);
        RoundRectView upi_apps_layout = view.findViewById(R.id.upi_apps_layout);
        RoundRectView payment_getway_layout = view.findViewById(R.id.payment_gateway_layout);
        RoundRectView icici_layout = view.findViewById(R.id.icici_layout);
        RoundRectView collect_pay_layout = view.findViewById(R.id.collect_pay_request_layout);

        TextView tvUPIMsg = view.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = view.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = view.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = view.findViewById(R.id.tvICICIMsg);

        tvUPIMsg.setText(upi_msg);
        tvUPIAppMsg.setText(upi_app_msg);
        tvPaymentGatewayMsg.setText(pg_msg);
        tvICICIMsg.setText(icici_msg);

        if (is_upi)
            upi_layout.setVisibility(View.VISIBLE);
        else
            upi_layout.setVisibility(View.GONE);

        if (is_upi_apps)
            upi_apps_layout.setVisibility(View.VISIBLE);
        else
            upi_apps_layout.setVisibility(View.GONE);

        if (is_pg)
            payment_getway_layout.setVisibility(View.VISIBLE);
        else
            payment_getway_layout.setVisibility(View.GONE);

        if (is_icici)
            icici_layout.setVisibility(View.VISIBLE);
        else
            icici_layout.setVisibility(View.GONE);

        if (is_collect)
            collect_pay_layout.setVisibility(View.VISIBLE);
        else
            collect_pay_layout.setVisibility(View.GONE);


        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The listeners are created after show(). Each receives this fragment and the dialog being
        // shown.
        dialog.show();
        upi_layout.setOnClickListener(new HomeFragment1AddMoneyListener(this, dialog));
        bank_layout.setOnClickListener(new HomeFragment1FundRequestListener(this, dialog));
        upi_apps_layout.setOnClickListener(new HomeFragment1SelectUpiListener(this, dialog));
        payment_getway_layout.setOnClickListener(new HomeFragment1AddMoneyPgListener(this, dialog));
        icici_layout.setOnClickListener(new HomeFragment1AddMoneyIciciListener(this, dialog));
        collect_pay_layout.setOnClickListener(new HomeFragment1CollectPayListener(this, dialog));
        ViewUtils.applyClickEffect(upi_layout, bank_layout, upi_apps_layout, payment_getway_layout, icici_layout, collect_pay_layout);
    }


    /**
     * Forwards only the UPI and UPI-app flags and messages that matter for visibility. The
     * gateway, other-bank and collect-pay tiles are forced off. Example: pgwStatus true still
     * hides the gateway tile, because FALSE is passed in its place.
     */
    @Override
    public void onPaymentOptionsLoaded(Boolean upiStatus, Boolean upiAppsStatus, Boolean pgwStatus, Boolean iciciBank, Boolean collectPay, Boolean qr, String upiMessage, String upiAppMessage, String pgwMessage, String iciciBankMessage, Boolean paytm, String paytmMessage, Boolean vpa, String vpaMessage) {
        Boolean disabled = Boolean.FALSE;
        showAddMoneyOptions(upiStatus, upiAppsStatus, disabled, disabled, disabled, upiMessage, upiAppMessage, pgwMessage, iciciBankMessage);
    }

    /**
     * Picks a screen from the three flags, and does nothing while the fragment is detached. All
     * false opens MoneyTransferInstructions. Otherwise the first true flag in the order is_aeps,
     * is_money_transfer, is_m_atm sets the request type. Example: is_aeps false, is_money_transfer
     * true and is_m_atm true give ViewType.VIEW_TWO.
     */
    @Override
    public void onFlagsChanged(boolean is_aeps, boolean is_money_transfer, boolean is_m_atm) {
        if (context != null) {
            Intent intent;
            if (!is_aeps && !is_money_transfer && !is_m_atm)
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            else {
                // The 0 default is always replaced, because this branch runs only when at least
                // one flag is true.
                Integer requestType = 0;
                if (is_aeps)
                    requestType = ViewType.VIEW_ONE;
                else if (is_money_transfer)
                    requestType = ViewType.VIEW_TWO;
                else if (is_m_atm)
                    requestType = ViewType.VIEW_SIX;

                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // Passes the text of RequestTypes.moneyTransferResponse as it is at the moment
                // this runs.
                intent.putExtra("Response", RequestTypes.moneyTransferResponse.toString());
                intent.putExtra("RequestType", requestType);
            }
            startActivity(intent);
        }
    }

    /**
     * Starts the photo download only on success and while attached, and only when the trimmed
     * photo file name is non-empty. The untrimmed name is appended to AppConfig.imageURL.
     */
    @Override
    public void onProfileLoaded(Boolean is_success) {
        if (is_success && context != null) {
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                String url = AppConfig.imageURL + AppUtils.currentUser.getPhoto_file();
                new PhotoLoadTask().execute(url);
            }
        }
    }

    /**
     * Downloads one image URL off the main thread and places it into the ImageView given to the
     * constructor.
     */
    public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Only the first argument is used. URL and network errors are caught and yield null, and
         * decodeStream itself returns null for data it cannot decode.
         */
        @Override
        public Bitmap doInBackground(String... strings) {
            Bitmap bmp = null;
            try {
                URL imageURL = new URL(strings[0]);
                InputStream inputStream = imageURL.openStream();
                bmp = BitmapFactory.decodeStream(inputStream);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return bmp;
        }

        /**
         * Runs on the main thread. The context check skips the update once the fragment is
         * detached, and a null bitmap clears the image.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (context != null)
                imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Same download as ImageLoadTask, but the result always goes to photoView.
     */
    public class PhotoLoadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        public Bitmap doInBackground(String... strings) {
            Bitmap bmp = null;
            try {
                URL imageURL = new URL(strings[0]);
                InputStream inputStream = imageURL.openStream();
                bmp = BitmapFactory.decodeStream(inputStream);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (context != null)
                photoView.setImageBitmap(bitmap);
        }
    }

    /**
     * Downloads the alert image, shows it in a dialog, and then clears HomeActivity.isReady so
     * later home-details loads do not queue the alert again.
     */
    public class AlertImageTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        public Bitmap doInBackground(String... strings) {
            Bitmap bmp = null;
            try {
                URL imageURL = new URL(strings[0]);
                InputStream inputStream = imageURL.openStream();
                bmp = BitmapFactory.decodeStream(inputStream);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // The dialog appears even when the download failed, with an empty image.
            if (context != null) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView closeButton = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);
                builder1.setView(view);
                // Not cancelable, so the back key and outside touches leave it open. The close
                // button gets its listener below.
                builder1.setCancelable(false);
                AlertDialog dialog = builder1.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                closeButton.setOnClickListener(new HomeFragment1DialogDismissListener(this, dialog));

                // Cleared only when the dialog was shown. If the fragment detached first, isReady
                // stays true and the next home-details load tries again.
                HomeActivity.isReady = false;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requires the host to be HomeActivity, because the cast below throws otherwise. The
        // host's drawer is then locked.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context doubles as the attached flag checked by the callbacks and image
        // tasks.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late replies and finished downloads skip their UI work.
        this.context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home1, container, false);

        // Arms the one-time profile load that runs after the first balance response; see the
        // balanceRefresh check in onResponse.
        balanceRefresh = true;
        // Views are bound before any listener below can use them. onResume, which runs after this
        // method, sends the first request.
        photoView = view.findViewById(R.id.ivPhoto);
        walletBalanceView = view.findViewById(R.id.tvWalletBalance);
        memberNameView = view.findViewById(R.id.tvMemberName);
        mobileNumberView = view.findViewById(R.id.tvMobileNumber);
        emailView = view.findViewById(R.id.tvEmail);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        aepsSettlementLayout = view.findViewById(R.id.aeps_settlement_layout);
        servicesGrid = view.findViewById(R.id.gvServices);
        shimmerView = view.findViewById(R.id.shimmer_view);
        successView = view.findViewById(R.id.tvSuccess);
        earningView = view.findViewById(R.id.tvEarning);
        pendingView = view.findViewById(R.id.tvPending);
        failedView = view.findViewById(R.id.tvFailed);
        RoundRectView newsView = view.findViewById(R.id.newsView);
        newsText = view.findViewById(R.id.tvNews);
        LinearLayout bannerLayout = view.findViewById(R.id.bannerLayout);
        bankingCard = view.findViewById(R.id.cvBanking);
        carouselView = view.findViewById(R.id.carouselView);
        qrLayout = view.findViewById(R.id.qr_layout);

        // Starts hidden until a home-details parse finds an active banking status.
        bankingCard.setVisibility(View.GONE);
        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the add-money options request through ResponseHandler and leaves `state`
                // unchanged.
                new ResponseHandler(requireContext(), requireActivity(), ApiUrls.ADD_MONEY_OPTIONS, new HashMap<>(), HomeFragment1.this, true, 13).send();
            }
        });

        aepsSettlementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the "AePS" status stored from aeps_status in the last home-details reply.
                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                    // The state is set before execute so the reply reaches the settlement branch.
                    state = STATE_AEPS_SETTLEMENT;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
                    new ApiRequest(requireContext(), requireActivity(), ApiUrls.AEPS_SETTLEMENT_STATUS, params, HomeFragment1.this, true).execute();
                } else {
                    AppUtils.showToast(requireContext(), MessageType.ALERT, getResources().getString(R.string.service_not_active));
                }
            }
        });

        newsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Passes the list from the latest home-details parse, or an empty list before one
                // has arrived.
                intent.putExtra("NewsList", newsPanels);
                startActivity(intent);
            }
        });
        // Marquee scrolling in a TextView runs only while the view is selected.
        newsText.setSelected(true);

        bankingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either stored status opens the combined screen. Otherwise m1_2 is given this
                // fragment and an empty map.
                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                    Intent intent = new Intent(requireContext(), MoneyTransferAEPS.class);
                    startActivity(intent);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    new m1_2(requireContext(), requireActivity(), params, HomeFragment1.this, true).b();
                }
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), QRActivity.class);
                startActivity(intent);
            }
        });

        ViewUtils.applyClickEffect(addMoneyLayout, aepsSettlementLayout, newsText, bankingCard, qrLayout);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so the balance
        // refreshes each time the screen returns. While balanceRefresh is armed, the reply chains
        // into the home-details load.
        HashMap<String, String> params = new HashMap<>();
        state = STATE_BALANCE;
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.WALLET_BALANCE, params, HomeFragment1.this, false).execute();
    }
}
