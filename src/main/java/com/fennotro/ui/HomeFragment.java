/*
 * Drives the home dashboard screen: it hides most sections, fetches balance and dashboard data,
 * fills the header, news ticker, popup image, service grids and slider, and opens dialogs and
 * screens when the user taps. On view creation it starts the payment-options request, whose first
 * answer only sets the QR layout's visibility. Each onResume sends a balance request, and while
 * shouldReloadBalance is set, that answer triggers the dashboard request. The dashboard answer
 * rebuilds the static HomeActivity.serviceStatusList, and the grids and click handlers read that
 * list later. Answers to ApiRequest calls are routed in onResponse by the shared requestType
 * field, so that field must hold the right code when each answer comes back.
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
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.ui.handlers.HomeAddMoneyListener;
import app.ui.handlers.HomeFundRequestListener;
import app.ui.handlers.HomeSelectUpiListener;
import app.ui.handlers.HomeAddMoneyPgListener;
import app.ui.handlers.HomeAddMoneyIciciListener;
import app.ui.handlers.HomeCollectPayListener;
import app.ui.handlers.HomeRazorpayUpiListener;
import app.ui.handlers.HomeDismissListener;
import app.ui.handlers.HomeProfileQrListener;
import app.ui.handlers.HomeSettlementTypeAListener;
import app.ui.handlers.HomeSettlementTypeBListener;
import app.ui.handlers.HomeComingSoonListener;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.CircleView;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.play.core.assetpacks.m1_2;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConfig;
import com.fennotro.BankAccountOpening;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.cart.HtmlImageGetter;
import app.dialog.ConfirmDialog;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.FlagListener;
import app.network.IdLabel;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.RequestTypes;
import app.network.ResponseCodes;
import app.network.ResponseListener2;
import common.StatusCodes;
import app.network.TierLevel;
import app.network.ViewUtils;
import app.api.response.ResponseHandler;
import app.payment.upi.PinResultListener;

import static app.util.OperatorUtils.putServiceExtras;
import static strings.TitleMatcher.isTitleMatch;

/**
 * The four interfaces let the request helpers this fragment creates call back into it. Their
 * answers arrive as onResponse, onFlagsChanged, onProfileLoaded and onPaymentOptionsLoaded. Each
 * of these callbacks first checks its own condition, such as context or a flag, before it touches
 * views.
 */
public class HomeFragment extends Fragment implements ResponseListener2, MoneyTransferListener, FlagListener, PinResultListener {

    /**
     * Set in onAttach and cleared in onDetach. The response callbacks and the image tasks test it
     * for null, so an answer or download that finishes after the fragment has left its activity is
     * dropped instead of touching views or calling requireContext.
     */
    public Context context;
    /**
     * Replaced on every dashboard answer with only the notifications whose alert_type is "1". A
     * tap on the news text passes this list whole to NewsList. Before the first answer it is the
     * empty list created here.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    public ImageView photoImage;
    public TextView memberNameText, newsText, walletBalanceText, todaysSaleText, commissionText;

    public LinearLayout addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, transactionReportLayout,
            moneyTransferLayout, fundRequestLayout, qrLayout, whatsappSupportLayout, ecommerceLayout, utiServicesLayout;

    /**
     * Filled only when the dashboard answer has at least one slider image. With an empty sliders
     * array, the carousel is never given a size, listener or show call.
     */
    public CarouselView sliderCarousel;

    // Identifies which request the next response belongs to
    public Integer requestType = 0;
    /**
     * The request codes are Integer objects, and onResponse compares them to requestType with
     * compareTo(...) == 0. This compares the numeric values rather than the identity of two boxed
     * objects.
     */
    public final Integer REQUEST_HOME = 1;
    public final Integer REQUEST_BALANCE = 2;
    public final Integer REQUEST_PAN = 3;
    public final Integer REQUEST_INSURANCE = 4;
    public final Integer REQUEST_WHATSAPP = 5;
    public final Integer REQUEST_SERVICES = 6;
    public final Integer REQUEST_PAYMENT_OPTIONS = 7;
    /**
     * Set to true in onCreateView, so the first balance answer after the view is built also starts
     * the dashboard request. The dashboard answer resets it to false, so later onResume calls only
     * refresh the balance until the view is created again.
     */
    public Boolean shouldReloadBalance = false;

    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard;
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid;

    public ShimmerFrameLayout rechargeShimmer, billPaymentShimmer, bookingShimmer, othersShimmer;

    /**
     * The three UTI flags are only ever switched to true, in the services branch of onResponse,
     * and never back to false. The registration and coupon flags are passed to UTIServices as
     * extras when its layout is tapped.
     */
    public Boolean utiRegistrationEnabled = false, utiCouponEnabled = false, utiServicesEnabled = false, servicesLoaded = false;
    public Boolean kycVerified = false;
    public String pendingMessage = "";
    // Set while the payment options are fetched only to decide the QR layout visibility
    public Boolean qrVisibilityPending = false;

    // AePS, DMT & MATM Services
    public CardView aepsCard;
    public LinearLayout dmtLayout, aepsSettlementLayout, aepsWalletSummaryLayout;
    /**
     * Filled by the balance answer only when it carries aeps_wallet_balance. It shows the AePS
     * wallet label, a newline, the rupee string and the amount at two decimals.
     */
    public TextView aepsWalletBalanceText;

    // Bank Account Opening
    public LinearLayout accountOpeningLayout;

    /**
     * A public no-argument constructor is required because the fragment framework recreates
     * fragments by reflection. For example, after a configuration change it calls this
     * constructor, so state must not depend on constructor arguments.
     */
    public HomeFragment() { }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the host context so the callbacks can tell whether the fragment is still attached.
        // onDetach sets it back to null.
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        // The cast requires the host activity to be a HomeActivity. Any other host would throw
        // ClassCastException here before lockDrawer is called.
        super.onActivityCreated(savedInstance);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflator, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        View view = inflator.inflate(R.layout.fragment_home, container, false);

        // Makes the first balance answer after this view is built chain into the dashboard load;
        // see onResponse.
        shouldReloadBalance = true;

        photoImage = view.findViewById(R.id.ivPhoto);
        memberNameText = view.findViewById(R.id.tvMemberName);

        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        moneyTransferLayout = view.findViewById(R.id.money_transfer_layout);

        rechargeGrid = view.findViewById(R.id.glRecharge);

        sliderCarousel = view.findViewById(R.id.carouselView);

        newsText = view.findViewById(R.id.tvNews);
        walletBalanceText = view.findViewById(R.id.tvWalletBalance);

        rechargeShimmer = view.findViewById(R.id.shimmer_layout);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        billPaymentShimmer = view.findViewById(R.id.shimmer_layout_1);
        bookingCard = view.findViewById(R.id.cvBooking);
        bookingGrid = view.findViewById(R.id.glBooking);
        bookingShimmer = view.findViewById(R.id.shimmer_layout_2);
        othersCard = view.findViewById(R.id.cvOthers);
        othersGrid = view.findViewById(R.id.glOthers);
        othersShimmer = view.findViewById(R.id.shimmer_layout_3);
        fundRequestLayout = view.findViewById(R.id.request_layout);
        qrLayout = view.findViewById(R.id.qr_layout);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        todaysSaleText = view.findViewById(R.id.tvTodaysSale);
        commissionText = view.findViewById(R.id.tvCommission);
        rechargeCard = view.findViewById(R.id.cvRecharge);
        billPaymentCard = view.findViewById(R.id.cvBillPayment);
        whatsappSupportLayout = view.findViewById(R.id.whatsapp_support_layout);
        ecommerceLayout = view.findViewById(R.id.ecommerce_layout);
        utiServicesLayout = view.findViewById(R.id.uti_services_layout);

        // AePS, DMT & MATM Services
        aepsCard = view.findViewById(R.id.aeps_layout);
        LinearLayout aepsLayout = view.findViewById(R.id.aeps);
        dmtLayout = view.findViewById(R.id.dmt_money_transfer);
        aepsSettlementLayout = view.findViewById(R.id.aeps_settlement);
        aepsWalletSummaryLayout = view.findViewById(R.id.aeps_wallet_summary);
        aepsWalletBalanceText = view.findViewById(R.id.tvAEPSWalletBalance);

        // Bank Account Opening
        accountOpeningLayout = view.findViewById(R.id.account_opening_layout);

        // Every one of these starts hidden. The dashboard answer later sets moneyTransferLayout,
        // onPaymentOptionsLoaded sets qrLayout, and the services branch of onResponse sets
        // utiServicesLayout.
        aepsCard.setVisibility(View.GONE);
        bookingCard.setVisibility(View.GONE);
        othersCard.setVisibility(View.GONE);
        qrLayout.setVisibility(View.GONE);
        moneyTransferLayout.setVisibility(View.GONE);
        fundRequestLayout.setVisibility(View.GONE);
        transactionReportLayout.setVisibility(View.GONE);
        whatsappSupportLayout.setVisibility(View.GONE);
        ecommerceLayout.setVisibility(View.GONE);
        utiServicesLayout.setVisibility(View.GONE);

        // Bank Account Opening
        accountOpeningLayout.setVisibility(View.GONE);

        transactionHistoryLayout.setVisibility(View.GONE);
        // Called only after all views are found, because its answer reaches
        // onPaymentOptionsLoaded, which writes qrLayout's visibility.
        loadHomeData();

        addMoneyLayout.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            // This is the same request loadHomeData sends, but qrVisibilityPending is not set
            // here, so its answer reaches onPaymentOptionsLoaded as a request for the payment options
            // dialog.
            new ResponseHandler(requireContext(), requireActivity(), ApiUrls.HOME_DATA_URL, params, this, true, 13).send();
        });

        transactionHistoryLayout.setOnClickListener(v1 -> startActivity(new Intent(requireContext(), TransactionHistory.class)));

        transactionReportLayout.setOnClickListener(v12 -> startActivity(new Intent(requireContext(), TransactionReport.class)));

        walletSummaryLayout.setOnClickListener(v13 -> startActivity(new Intent(requireContext(), WalletSummary.class)));

        moneyTransferLayout.setOnClickListener(v14 -> openMoneyTransferOrAeps(HomeFragment.this));

        fundRequestLayout.setOnClickListener(v15 -> startActivity(new Intent(requireContext(), FundRequest.class)));

        // The tap sends whatever newsPanels holds at that moment. Before the dashboard answer
        // arrives, that is an empty list.
        newsText.setOnClickListener(v16 -> {
            Intent newsList = new Intent(requireContext(), NewsList.class);
            newsList.putExtra("NewsList", newsPanels);
            startActivity(newsList);
        });

        qrLayout.setOnClickListener(v17 -> startActivity(new Intent(requireContext(), QRActivity.class)));

        whatsappSupportLayout.setOnClickListener(v18 -> {
            HashMap<String, String> params = new HashMap<>();
            // requestType is set before sending, because onResponse picks its branch from this
            // shared field when the answer arrives. If another ApiRequest changes it first, the
            // answer would be parsed by the wrong branch.
            requestType = REQUEST_WHATSAPP;
            new ApiRequest(requireContext(), requireActivity(), ApiUrls.WHATSAPP_URL, params, this, true).execute();
        });

        ecommerceLayout.setOnClickListener(v19 -> startActivity(new Intent(requireContext(), EcommerceActivity.class)));

        utiServicesLayout.setOnClickListener(v110 -> {
            // UTIServices opens only when the current user's KYC status string equals the text of
            // TierLevel.TIER_TWO. Any other status shows a dialog whose buttons use
            // HomeProfileQrListener and HomeDismissListener.
            if (AppUtils.currentUser.getKyc_status().equals(TierLevel.TIER_TWO.toString())) {
                Intent intent = new Intent(requireContext(), UTIServices.class);
                intent.putExtra("uti_registration", utiRegistrationEnabled);
                intent.putExtra("uti_coupon", utiCouponEnabled);
                startActivity(intent);
            } else {
                new ConfirmDialog(
                        requireActivity(),
                        getResources().getString(R.string.kyc_not_verified),
                        getResources().getString(R.string.uti_kyc_not_verified_msg),
                        false,
                        new DialogButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new HomeProfileQrListener(HomeFragment.this)),
                        new DialogButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new HomeDismissListener(HomeFragment.this)),
                        -111, null).show();
            }
        });

        // Setting the text view selected lets a marquee set on it in the layout scroll. A TextView
        // marquee only runs while the view is selected or focused.
        newsText.setSelected(true);

        aepsCard.setOnClickListener(view1 -> openMoneyTransferOrAeps(HomeFragment.this));
        dmtLayout.setOnClickListener(view1 -> openMoneyTransferOrAeps(HomeFragment.this));

        aepsSettlementLayout.setOnClickListener(v1 -> {
            // The "AePS" entry comes only from aeps_status in the dashboard's customer details.
            // Before that answer has filled the list, this branch shows the not-active toast.
            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                showAEPSSettlementDialog();
            } else {
                AppUtils.showToast(requireContext(), MessageType.ERROR, getResources().getString(R.string.service_not_active));
            }
        });

        aepsWalletSummaryLayout.setOnClickListener(v1 -> {
            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                startActivity(new Intent(requireContext(), AEPSWalletSummary.class));
            } else {
                AppUtils.showToast(requireContext(), MessageType.ERROR, getResources().getString(R.string.service_not_active));
            }
        });

        // Bank Account Opening
        accountOpeningLayout.setOnClickListener(v1 -> startActivity(new Intent(requireContext(), BankAccountOpening.class)));

        // Applies the ripple effect to the tappable views listed in one call.
        ViewUtils.applyRipple(newsText, addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, moneyTransferLayout,
                fundRequestLayout, qrLayout, ecommerceLayout, aepsCard, dmtLayout, aepsSettlementLayout, aepsWalletSummaryLayout,
                accountOpeningLayout);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context is what the null checks in the callbacks and image tasks test for.
        context = null;
    }

    /**
     * This method is static and takes the fragment as a parameter, so listeners outside this class
     * can call it as well. It reads only the shared HomeActivity.serviceStatusList and uses the
     * fragment's context to start activities.
     */
    public static void openMoneyTransferOrAeps(HomeFragment homeFragment) {
        // These five keys come from the customer_details flags of the dashboard answer.
        // teldevik_matm is stored as "MATM". If any one of them is active, the combined
        // MoneyTransferAEPS screen opens.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) ||
                ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) ||
                ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList) ||
                ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList) ||
                ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
            homeFragment.startActivity(new Intent(homeFragment.requireContext(), MoneyTransferAEPS.class));
        } else {
            HashMap<String, String> params = new HashMap<>();
            // With none of the five services active, m1_2 is built with an empty parameter map and
            // the fragment as its listener, and then its b method is called.
            new m1_2(homeFragment.requireContext(), homeFragment.requireActivity(), params, homeFragment, true).b();
        }
    }

    /**
     * An inner, not static, class, so that its click handler can call the outer fragment's
     * requireContext, getResources and startActivity directly. It backs the grid in the More
     * dialog that the bill payment grid opens.
     */
    public class ServiceGridAdapter extends ArrayAdapter<IdLabel> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<IdLabel> items;

        public ServiceGridAdapter(@NonNull Context context, int resource, @NonNull ArrayList<IdLabel> objects) {
            super(context, resource, objects);

            this.context = context;
            layoutResourceId = resource;
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and rebinds it, so the convertView passed in is
            // replaced rather than reused. The inflated view gets no parent, so its layout comes
            // from the GridView.
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView imageView = convertView.findViewById(R.id.imageView);
            TextView textView = convertView.findViewById(R.id.textView);

            IdLabel item = items.get(position);

            // An IdLabel's id holds a drawable resource, so the icon is set from it directly. Its
            // name is both the label shown and the key that the click handler below matches on.
            imageView.setImageResource(item.getId());
            textView.setText(item.getName());

            convertView.setOnClickListener(v -> {
                Intent i;

                // Each branch builds a SelectOperatorNew intent and passes the service number, the
                // intent, the two extra key names and the title resource to putServiceExtras. For
                // example, FASTag uses 19 and water uses 14.
                if (isTitleMatch(HomeFragment.this, R.string.fastag, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(19, i, "ServiceID", "ServiceName", R.string.fastag);
                } else if (isTitleMatch(HomeFragment.this, R.string.google_play_store, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(18, i, "ServiceID", "ServiceName", R.string.google_play_store);
                } else if (isTitleMatch(HomeFragment.this, R.string.broadband, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(10, i, "ServiceID", "ServiceName", R.string.broadband);
                } else if (isTitleMatch(HomeFragment.this, R.string.credit_card, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(11, i, "ServiceID", "ServiceName", R.string.credit_card);
                } else if (isTitleMatch(HomeFragment.this, R.string.loan_emi, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(12, i, "ServiceID", "ServiceName", R.string.loan_emi);
                } else if (isTitleMatch(HomeFragment.this, R.string.cable_tv, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(13, i, "ServiceID", "ServiceName", R.string.cable_tv);
                } else if (isTitleMatch(HomeFragment.this, R.string.water, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(14, i, "ServiceID", "ServiceName", R.string.water);
                } else if (isTitleMatch(HomeFragment.this, R.string.utilities_payments, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(20, i, "ServiceID", "ServiceName", R.string.utilities_payments);
                } else if (isTitleMatch(HomeFragment.this, R.string.gas, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(7, i, "ServiceID", "ServiceName", R.string.gas);
                } else if (isTitleMatch(HomeFragment.this, R.string.landline, item.getName())) {
                    i = new Intent(requireContext(), SelectOperatorNew.class);
                    putServiceExtras(5, i, "ServiceID", "ServiceName", R.string.landline);
                } else {
                    // A label that matches no branch shows the coming-soon toast and returns
                    // before startActivity, so no screen opens.
                    AppUtils.showToast(requireContext(), MessageType.INFO, getResources().getString(R.string.coming_soon));
                    return;
                }

                startActivity(i);
            });

            return convertView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> params = new HashMap<>();
        // Each onResume refreshes the balance. Its answer starts the dashboard request only while
        // shouldReloadBalance is true, which after view creation is until the first dashboard
        // answer.
        requestType = REQUEST_BALANCE;
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.BALANCE_URL, params, this, false).execute();
    }

    /**
     * Answers with isError set, or those arriving after onDetach has cleared context, are ignored
     * entirely. Otherwise the current value of requestType picks which parser runs.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (context != null) {
                if (requestType.compareTo(REQUEST_HOME) == 0) {

                    // The grids replace their shimmer placeholders before any parsing, so the
                    // placeholders disappear even if the JSON below fails to parse.
                    rechargeGrid.setVisibility(View.VISIBLE);
                    billPaymentGrid.setVisibility(View.VISIBLE);
                    bookingGrid.setVisibility(View.VISIBLE);
                    othersGrid.setVisibility(View.VISIBLE);

                    rechargeShimmer.setVisibility(View.GONE);
                    billPaymentShimmer.setVisibility(View.GONE);
                    bookingShimmer.setVisibility(View.GONE);
                    othersShimmer.setVisibility(View.GONE);

                    try {
                        // The shared list is replaced, not appended to, so statuses from earlier
                        // answers are dropped. Entries are then added in this order: the
                        // customer_details flags, the services array, and finally Refer & Earn,
                        // which is added after the grids are built.
                        HomeActivity.serviceStatusList = new ArrayList<>();

                        JSONObject jsonObject = new JSONObject(response);

                        // customer_details and its five name, id, mobile and type keys are
                        // required: a missing one throws JSONException. The catch below then skips
                        // all later parsing, but the menu refresh and the g8_2 call still run.
                        JSONObject customerDetails = jsonObject.getJSONObject("customer_details");

                        User user = new User();
                        user.setFname(customerDetails.getString("first_name"));
                        user.setLname(customerDetails.getString("last_name"));
                        user.setId(customerDetails.getString("customer_display_id"));
                        user.setMobile(customerDetails.getString("mobile"));
                        user.setType(customerDetails.getString("customer_type"));

                        // email is optional. Without it, the user's email is never set.
                        if (customerDetails.has("email"))
                            user.setEmail(customerDetails.getString("email"));

                        AppUtils.currentUser = user;

                        // Crash reports are tagged with the display id and the full name of the
                        // user just parsed.
                        FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                        FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                        // Subscribes to a messaging topic named from the user's type prefix, so
                        // the topic follows the customer_type in this answer.
                        AppUtils.subscribeToTopic(AppUtils.getUserTypePrefix(AppUtils.currentUser));

                        memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

                        if (customerDetails.has("money_transfer_status")) {
                            String moneyTransferStatus = customerDetails.getString("money_transfer_status");
                            // Only the exact string "1" counts as active. For example, "0", "true"
                            // or " 1" all give false.
                            Boolean status = moneyTransferStatus.equals("1");
                            HomeActivity.serviceStatusList.add(new ServiceStatus("DMT", status));
                        }

                        if (customerDetails.has("teldevik_dmt")) {
                            String psDMTStatus = customerDetails.getString("teldevik_dmt");
                            Boolean status = psDMTStatus.equals("1");
                            HomeActivity.serviceStatusList.add(new ServiceStatus("TELDEVIK_DMT", status));
                        }

                        if (customerDetails.has("aeps_status")) {
                            String AePSStatus = customerDetails.getString("aeps_status");
                            Boolean status = AePSStatus.equals("1");
                            HomeActivity.serviceStatusList.add(new ServiceStatus("AePS", status));
                        }

                        if (customerDetails.has("teldevik_aeps")) {
                            String psAePSStatus = customerDetails.getString("teldevik_aeps");
                            Boolean status = psAePSStatus.equals("1");
                            HomeActivity.serviceStatusList.add(new ServiceStatus("TELDEVIK_AEPS", status));
                        }

                        // teldevik_matm is stored under the name MATM, which is the key
                        // openMoneyTransferOrAeps checks.
                        if (customerDetails.has("teldevik_matm")) {
                            String psMATMStatus = customerDetails.getString("teldevik_matm");
                            Boolean status = psMATMStatus.equals("1");
                            HomeActivity.serviceStatusList.add(new ServiceStatus("MATM", status));
                        }

                        // Each notification goes to one of two places. alert_type "1" adds a
                        // ticker panel. Any other type overwrites html_code, so only the last such
                        // entry is used for the popup. For example, types 2, 1, 3 give one ticker
                        // panel and the third entry's html_code.
                        JSONArray panels = jsonObject.getJSONArray("notifications");

                        newsPanels = new ArrayList<>();
                        String html_code = "";

                        for (int i = 0; i < panels.length(); i++) {
                            JSONObject panelObject = panels.getJSONObject(i);

                            String alertType = panelObject.getString("alert_type");
                            if (alertType.equals("1")) {
                                NewsPanel panel = new NewsPanel();
                                panel.setNews(panelObject.getString("html_code"));
                                newsPanels.add(panel);
                            } else {
                                html_code = panelObject.getString("html_code");
                            }
                        }

                        // The same list is also kept in the shared AppUtils.newsPanels, which the
                        // join loop below reads.
                        AppUtils.newsPanels = newsPanels;

                        String newsPanelHtml = "";
                        // Ticker entries are joined with five tab characters between them and none
                        // before the first. For example, panels "A" and "B" give "A" + five tabs +
                        // "B", and an empty list gives "".
                        for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                            if (!newsPanelHtml.equals(""))
                                newsPanelHtml += "\t\t\t\t\t";

                            newsPanelHtml += AppUtils.newsPanels.get(i).getNews();
                        }

                        // The image getter, given newsText, resolves any img tags that appear in
                        // the ticker HTML.
                        HtmlImageGetter imageGetter = new HtmlImageGetter(requireContext(), newsText);

                        // The overload with a flags argument exists only from API 24. Older
                        // devices use the two-argument form with the same image getter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newsText.setText(Html.fromHtml(newsPanelHtml, Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
                        } else {
                            newsText.setText(Html.fromHtml(newsPanelHtml, imageGetter, null));
                        }

                        // The popup shows only while HomeActivity.isReady is set, and
                        // the image dialog clears that flag once it shows. With no show_image
                        // preference stored, the popup shows by default; otherwise the stored
                        // value decides. An empty image path never shows it.
                        if (HomeActivity.isReady) {
                            SharedPreferences settings = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                            if (settings.contains("show_image")) {
                                Boolean showImage = settings.getBoolean("show_image", false);
                                if (showImage) {
                                    if (!html_code.equals("")) {
                                        // html_code is joined to IMAGE_BASE_URL, so here it is
                                        // treated as a path relative to that base.
                                        String url = AppConfig.IMAGE_BASE_URL + html_code;
                                        new NewsImageDialogTask().execute(new String[]{url});
                                    }
                                }
                            } else {
                                if (!html_code.equals("")) {
                                    String url = AppConfig.IMAGE_BASE_URL + html_code;
                                    new NewsImageDialogTask().execute(new String[]{url});
                                }
                            }
                        }

                        JSONArray services = jsonObject.getJSONArray("services");
                        for (int i = 0; i < services.length(); i++) {
                            JSONObject service = services.getJSONObject(i);

                            // Each entry of services needs both a service key and a status key.
                            // Its status is active only when the status is "1", and it is stored
                            // under its service name.
                            String serviceCode = service.getString("service");
                            Boolean status = service.getString("status").equals("1");

                            HomeActivity.serviceStatusList.add(new ServiceStatus(serviceCode, status));
                        }

                        // This visibility check uses the service names from the services array,
                        // while openMoneyTransferOrAeps checks the customer_details keys. The
                        // layout can therefore be visible while a tap still goes the m1_2 route.
                        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) ||
                                ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList) ||
                                ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) ||
                                ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList) ||
                                ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList)) {
                            moneyTransferLayout.setVisibility(View.VISIBLE);
                        } else {
                            moneyTransferLayout.setVisibility(View.GONE);
                        }

                        // The grids are built only after the services entries are in the list,
                        // because setupServiceGrids reads them to decide which cells to add.
                        setupServiceGrids();

                        // refer_earn is required. If it is missing, the JSONException comes after
                        // the grids are built but before the slider is set up.
                        JSONObject referAndEarn = jsonObject.getJSONObject("refer_earn");
                        Boolean status = referAndEarn.getString("status").equals("1");
                        HomeActivity.serviceStatusList.add(new ServiceStatus("Refer & Earn", status));

                        JSONArray sliders = jsonObject.getJSONArray("sliders");
                        ArrayList<String> imageSources = new ArrayList<>();
                        for (int i = 0; i < sliders.length(); i++) {
                            JSONObject slider = sliders.getJSONObject(i);
                            imageSources.add(slider.getString("slider_image"));
                        }

                        if (imageSources.size() > 0) {
                            sliderCarousel.setSize(imageSources.size());
                            // HomeSliderBinder gets the fragment and the image sources, and the
                            // carousel calls it for each of the imageSources.size() pages.
                            sliderCarousel.setCarouselViewListener(new HomeSliderBinder(HomeFragment.this, imageSources));
                            sliderCarousel.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The options menu is recreated after the user and the status list have
                    // changed. This runs even when parsing failed partway.
                    requireActivity().invalidateOptionsMenu();
                    // g8_2 gets the context, the activity, this fragment, false and 5, and then
                    // its e method is called. It runs whether or not the parse succeeded.
                    new g8_2(requireContext(), requireActivity(), this, false, 5).e();
                    // From now on, onResume's balance answers stop at the balance and do not
                    // reload the dashboard.
                    shouldReloadBalance = false;
                } else if (requestType.compareTo(REQUEST_BALANCE) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // balance is required. A missing key throws JSONException, which skips the
                        // sale, commission and AePS parts, but the dashboard chain below still
                        // runs.
                        String balance = jsonObject.getString("balance");
                        BigDecimal walletBalance = BigDecimal.ZERO;
                        try {
                            // Text that is not a number is caught and leaves zero. For example,
                            // "abc" shows as 0.00.
                            walletBalance = new BigDecimal(balance);
                        } catch (Exception ignored) { }
                        // Two decimals with half-up rounding, written without exponent notation.
                        // For example, "12.345" gives 12.35, and "1E+3" gives 1000.00 rather than
                        // 1E+3.
                        String walletBalanceStr = walletBalance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        walletBalanceText.setText(walletBalanceStr);

                        // sale, commission and aeps_wallet_balance are optional. When one is
                        // absent, its text view keeps whatever it showed before.
                        if (jsonObject.has("sale")) {
                            String sale = jsonObject.getString("sale");
                            BigDecimal todaysSale = BigDecimal.ZERO;
                            try {
                                todaysSale = new BigDecimal(sale);
                            } catch (Exception ignored) { }
                            String todaysSaleStr = todaysSale.setScale(2, RoundingMode.HALF_UP).toPlainString();
                            todaysSaleText.setText(todaysSaleStr);
                        }

                        if (jsonObject.has("commission")) {
                            String commission = jsonObject.getString("commission");
                            BigDecimal todaysCommission = BigDecimal.ZERO;
                            try {
                                todaysCommission = new BigDecimal(commission);
                            } catch (Exception ignored) { }
                            String todaysCommissionStr = todaysCommission.setScale(2, RoundingMode.HALF_UP).toPlainString();
                            commissionText.setText(todaysCommissionStr);
                        }

                        if (jsonObject.has("aeps_wallet_balance")) {
                            String aepsBalance = jsonObject.getString("aeps_wallet_balance");
                            BigDecimal aepsWalletBalance = BigDecimal.ZERO;
                            try {
                                aepsWalletBalance = new BigDecimal(aepsBalance);
                            } catch (Exception ignored) { }
                            String aepsWalletBalanceStr = aepsWalletBalance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                            aepsWalletBalanceText.setText(getResources().getString(R.string.aeps_wallet) + "\n" + getResources().getString(R.string.rupee) + " " + aepsWalletBalanceStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The dashboard request is sent from inside the balance answer, so the two
                    // never overlap on the shared requestType field.
                    if (shouldReloadBalance) {
                        HashMap<String, String> params = new HashMap<>();
                        // requestType must change before the request is sent, so that the
                        // dashboard answer reaches the REQUEST_HOME branch.
                        requestType = REQUEST_HOME;

                        // The grids are hidden and the shimmer placeholders shown while the
                        // dashboard loads. The REQUEST_HOME branch reverses this.
                        rechargeGrid.setVisibility(View.GONE);
                        billPaymentGrid.setVisibility(View.GONE);
                        bookingGrid.setVisibility(View.GONE);
                        othersGrid.setVisibility(View.GONE);

                        rechargeShimmer.setVisibility(View.VISIBLE);
                        billPaymentShimmer.setVisibility(View.VISIBLE);
                        bookingShimmer.setVisibility(View.VISIBLE);
                        othersShimmer.setVisibility(View.VISIBLE);

                        new ApiRequest(requireContext(), requireActivity(), ApiUrls.DASHBOARD_URL, params, this, false).execute();
                    }
                } else if (requestType.compareTo(REQUEST_PAN) == 0) {
                    // The answer's pan value is parsed as a URI and opened with ACTION_VIEW. Any
                    // Exception is printed and swallowed, including a missing key or no app to
                    // handle the URI.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Uri uri = Uri.parse(jsonObject.getString("pan"));

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(REQUEST_INSURANCE) == 0) {
                    // Same as the PAN branch, but it reads the insurance key.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Uri uri = Uri.parse(jsonObject.getString("insurance"));

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(REQUEST_WHATSAPP) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The string "91" is placed in front of the returned number before it is
                        // put into the query.
                        String phone = "91" + jsonObject.getString("whatsapp_support");
                        String url = "https://api.whatsapp.com/send?phone=" + phone;
                        Uri uri = Uri.parse(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // An empty-titled chooser lets the user pick which app opens the URI. Only
                        // a JSONException from parsing is caught here.
                        startActivity(Intent.createChooser(intent, ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(REQUEST_SERVICES) == 0) {
                    // The auth and services arrays are merged as strings into one list. If parsing
                    // fails partway, the codes collected so far are still checked below.
                    ArrayList<String> services = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray authArray = jsonObject.getJSONArray("auth");
                        for (int i = 0; i < authArray.length(); i++) {
                            services.add(authArray.get(i).toString());
                        }

                        JSONArray servicesArray = jsonObject.getJSONArray("services");
                        for (int i = 0; i < servicesArray.length(); i++) {
                            services.add(servicesArray.get(i).toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The UTI section needs both the UTI_SERVICES code and the literal "17" in the
                    // merged list. Registration and coupon need only their own codes.
                    if (services.contains(ResponseCodes.UTI_SERVICES.toString()) && services.contains(String.valueOf(17)))
                        utiServicesEnabled = true;
                    if (services.contains(ResponseCodes.UTI_REGISTRATION.toString()))
                        utiRegistrationEnabled = true;
                    if (services.contains(ResponseCodes.UTI_COUPON.toString()))
                        utiCouponEnabled = true;

                    if (utiServicesEnabled) {
                        utiServicesLayout.setVisibility(View.VISIBLE);
                    } else {
                        utiServicesLayout.setVisibility(View.GONE);
                    }
                } else if (requestType.compareTo(REQUEST_PAYMENT_OPTIONS) == 0) {
                    // The raw answer text is handed to showAddMoneyDialog, which parses it and
                    // shows nothing if a required key is missing.
                    showAddMoneyDialog(response);
                }
            }
        }
    }

    @Override
    public void onFlagsChanged(boolean dmtRequested, boolean aepsRequested, boolean matmRequested) {
        if (context != null) {
            Intent intent;
            if (!dmtRequested && !aepsRequested && !matmRequested) {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            } else {
                Integer moneyTransferType = 0;
                if (dmtRequested) {
                    moneyTransferType = RequestTypes.DMT;
                } else if (aepsRequested) {
                    moneyTransferType = RequestTypes.AEPS;
                } else if (matmRequested) {
                    moneyTransferType = RequestTypes.MATM;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // MoneyTransferRequest receives the MONEY_TRANSFER_REQUEST status text under
                // Response and the chosen type under RequestType.
                intent.putExtra("Response", StatusCodes.MONEY_TRANSFER_REQUEST.toString());
                intent.putExtra("RequestType", moneyTransferType);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onProfileLoaded(Boolean loadPhoto) {
        if (loadPhoto) {
            if (context != null) {
                if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                    new PhotoLoadTask().execute(new String[]{AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file()});
                }
            }
        }
    }

    /**
     * A raw, untyped AsyncTask. The download runs off the main thread, and the bitmap comes back
     * to onPostExecute on the main thread.
     */
    public class PhotoLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // The cast works because execute receives the String[] itself as its varargs array, so
            // objects is that same String[].
            String url = ((String[]) objects)[0];
            Bitmap icon = null;
            try {
                // Any failure, such as a bad URL, a network error or undecodable data, is printed
                // and leaves icon null.
                InputStream in = (new URL(url)).openStream();
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return icon;
        }

        @Override
        public void onPostExecute(@Nullable Object o) {
            super.onPostExecute((Bitmap) o);

            if (context != null) {
                // A null bitmap from a failed download clears the photo rather than leaving the
                // old one.
                photoImage.setImageBitmap((Bitmap) o);
            }
        }
    }

    /**
     * Does the same download as PhotoLoadTask, but into the ImageView given to the constructor. It
     * still checks the fragment's context before setting the bitmap.
     */
    public class ImageViewLoadTask extends AsyncTask {
        public ImageView imageView;

        public ImageViewLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap icon = null;
            try {
                InputStream in = (new URL(url)).openStream();
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return icon;
        }

        @Override
        public void onPostExecute(@Nullable Object o) {
            super.onPostExecute((Bitmap) o);

            if (context != null) {
                imageView.setImageBitmap((Bitmap) o);
            }
        }
    }

    /**
     * Downloads the popup image and shows it in a dialog. The download runs off the main thread,
     * and the dialog is built back on the main thread.
     */
    public class NewsImageDialogTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap icon = null;
            try {
                InputStream in = (new URL(url)).openStream();
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return icon;
        }

        @Override
        public void onPostExecute(@Nullable Object o) {
            super.onPostExecute((Bitmap) o);

            if (context != null) {
                // The dialog is built only while attached. A null bitmap still shows the dialog,
                // with an empty image.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                LayoutInflater inflater = LayoutInflater.from(requireContext());
                View dialogView = inflater.inflate(R.layout.alert_image, null);

                ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                ImageView imageView = dialogView.findViewById(R.id.imageView);
                imageView.setImageBitmap((Bitmap) o);

                // The dialog is not cancelable, so back and outside taps do nothing. It closes
                // only through the close icon, whose listener is set after show.
                builder.setView(dialogView).setCancelable(false);

                AlertDialog dialog = builder.create();
                // getWindow is available once create has run. The transparent background lets the
                // dialog layout draw its own shape.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                ivClose.setOnClickListener(view -> dialog.dismiss());

                HomeActivity.isReady = false;
            }
        }
    }

    /**
     * Rebuilds the recharge and bill payment grids from HomeActivity.serviceStatusList. Each list is
     * padded to a multiple of four so the last row is full. Any exception is printed and leaves
     * the grids as built so far.
     */
    public final void setupServiceGrids() {
        try {
            ArrayList<IdLabel> rechargeItems = new ArrayList<>();
            // Cells are added in a fixed order (prepaid, postpaid, DTH, landline), one for each
            // active status, so there are between zero and four of them.
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatusList)) {
                rechargeItems.add(new IdLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatusList)) {
                rechargeItems.add(new IdLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatusList)) {
                rechargeItems.add(new IdLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatusList)) {
                rechargeItems.add(new IdLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            // Pad with empty cells so the last row of four is full
            if (rechargeItems.size() % 4 != 0) {
                // For example, three active services give 3 % 4 = 3, so one blank cell is added to
                // make four. Zero services add none, and the card is then hidden below.
                int dummyCount = 4 - (rechargeItems.size() % 4);
                for (int i = 0; i < dummyCount; i++) {
                    rechargeItems.add(new IdLabel(0, ""));
                }
            }

            // Existing cells are removed first, so a repeated dashboard answer rebuilds the grid
            // instead of appending duplicates.
            rechargeGrid.removeAllViews();

            if (rechargeItems.size() > 0) {
                for (int i = 0; i < rechargeItems.size(); i++) {
                    final IdLabel item = rechargeItems.get(i);

                    // Inflating with a null parent drops the root layout params from the item XML.
                    // The GridLayout params passed to addView below apply instead.
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    CircleView circleView = view.findViewById(R.id.circle_view);

                    imageView.setImageResource(item.getId());
                    textView.setText(item.getName());

                    // The blank padding cells have id 0 and an empty label. Their circle is
                    // INVISIBLE rather than GONE, so the cell keeps its space in the row.
                    if (item.getId() == 0)
                        circleView.setVisibility(View.INVISIBLE);

                    view.setOnClickListener(view1 -> {
                        Intent intent;

                        // A label matching prepaid or mobile recharge opens MobileActivity with
                        // ServiceType Prepaid-Mobile. The other matches open SelectOperatorNew
                        // with their service numbers, for example 2 for postpaid and 4 for DTH.
                        if (isTitleMatch(HomeFragment.this, R.string.prepaid, item.getName()) || isTitleMatch(HomeFragment.this, R.string.mobile_recharge, item.getName())) {
                            intent = new Intent(requireContext(), MobileActivity.class);
                            intent.putExtra("ServiceType", "Prepaid-Mobile");
                        } else if (isTitleMatch(HomeFragment.this, R.string.postpaid, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(2, intent, "ServiceID", "ServiceName", R.string.postpaid);
                        } else if (isTitleMatch(HomeFragment.this, R.string.dth, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(4, intent, "ServiceID", "ServiceName", R.string.dth);
                        } else if (isTitleMatch(HomeFragment.this, R.string.landline, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(5, intent, "ServiceID", "ServiceName", R.string.landline);
                        } else if (isTitleMatch(HomeFragment.this, R.string.new_dth_connection, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(26, intent, "ServiceID", "ServiceName", R.string.new_dth_connection);
                        } else if (isTitleMatch(HomeFragment.this, R.string.google_play_store, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                        } else {
                            // A label that matches no title, which can include the blank padding
                            // cells, returns without starting an activity.
                            return;
                        }
                        startActivity(intent);
                    });

                    ViewUtils.applyRipple(view);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // Zero width with a column weight of 1 makes the columns share the grid's
                    // width equally. This is the sizing until the global-layout pass below sets
                    // exact sizes.
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.width = 0;

                    rechargeGrid.addView(view, params);
                }

                // After layout, each cell is sized to an equal share of the grid minus 10 px, with
                // 5 px margins on every side. For example, a 1000 px wide grid with 4 columns
                // gives 250 px per cell: 240 px of content plus 5 + 5 of margin. Indexing by row *
                // columnCount + col needs one child per cell, which the padding provides when the
                // grid has four columns.
                rechargeGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Once only: setting the cells' params lays the grid out again, which would call this
                        // again on every pass, endlessly.
                        rechargeGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int gridWidth = rechargeGrid.getWidth();
                        int gridHeight = rechargeGrid.getHeight();

                        int columnCount = rechargeGrid.getColumnCount();
                        int rowCount = rechargeGrid.getRowCount();

                        int cellWidth = gridWidth / columnCount;
                        // Height is split the same way as width. For example, a 300 px tall grid
                        // with 2 rows gives 150 px per row and 140 px of content height.
                        int cellHeight = gridHeight / rowCount;

                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                int index = row * columnCount + col;

                                GridLayout.LayoutParams params = (GridLayout.LayoutParams) rechargeGrid.getChildAt(index).getLayoutParams();
                                params.width = cellWidth - 10;
                                params.height = cellHeight - 10;
                                params.setMargins(5, 5, 5, 5);
                                rechargeGrid.getChildAt(index).setLayoutParams(params);
                            }
                        }
                    }
                });
            } else {
                rechargeCard.setVisibility(View.GONE);
            }

            // Electricity, gas and insurance are each added when active, and More is always added.
            // The list therefore has one to four entries before padding and exactly four after it.
            ArrayList<IdLabel> billPaymentItems = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatusList)) {
                billPaymentItems.add(new IdLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatusList)) {
                billPaymentItems.add(new IdLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatusList)) {
                billPaymentItems.add(new IdLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }
            billPaymentItems.add(new IdLabel(R.drawable.ic_baseline_more_24, getResources().getString(R.string.more)));

            if (billPaymentItems.size() % 4 != 0) {
                int dummyCount = 4 - (billPaymentItems.size() % 4);
                for (int i = 0; i < dummyCount; i++) {
                    billPaymentItems.add(new IdLabel(0, ""));
                }
            }

            billPaymentGrid.removeAllViews();

            // This always holds, because the More cell is added without any condition.
            if (billPaymentItems.size() > 0) {
                for (int i = 0; i < billPaymentItems.size(); i++) {
                    final IdLabel item = billPaymentItems.get(i);

                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    CircleView circleView = view.findViewById(R.id.circle_view);

                    imageView.setImageResource(item.getId());
                    textView.setText(item.getName());

                    if (item.getId() == 0)
                        circleView.setVisibility(View.INVISIBLE);

                    view.setOnClickListener(view1 -> {
                        Intent intent;

                        // Electricity, gas and insurance open SelectOperatorNew with 6, 7 and 8.
                        // FASTag, loan EMI and water use 19, 12 and 14, the same numbers the More
                        // dialog uses.
                        if (isTitleMatch(HomeFragment.this, R.string.electricity, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(6, intent, "ServiceID", "ServiceName", R.string.electricity);
                        } else if (isTitleMatch(HomeFragment.this, R.string.gas, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(7, intent, "ServiceID", "ServiceName", R.string.gas);
                        } else if (isTitleMatch(HomeFragment.this, R.string.insurance, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(8, intent, "ServiceID", "ServiceName", R.string.insurance);
                        } else if (isTitleMatch(HomeFragment.this, R.string.broadband, item.getName())) {
                            AppUtils.showToast(requireContext(), MessageType.INFO, getResources().getString(R.string.coming_soon));
                            return;
                        } else if (isTitleMatch(HomeFragment.this, R.string.more, item.getName())) {
                            // The More dialog holds one cell for each active extra service, in a
                            // fixed order, with no padding. Each cell's clicks are handled by
                            // ServiceGridAdapter.
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            LayoutInflater inflater = LayoutInflater.from(requireContext());
                            View dialogView = inflater.inflate(R.layout.more_services_layout, null);

                            GridView gridView = dialogView.findViewById(R.id.gvServices);
                            ArrayList<IdLabel> gridViewItems = new ArrayList<>();

                            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatusList)) {
                                gridViewItems.add(new IdLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));
                            }
                            if (ServiceStatus.getServiceStatus("Credit-Card", HomeActivity.serviceStatusList)) {
                                gridViewItems.add(new IdLabel(R.drawable.ic_baseline_credit_card_40, getResources().getString(R.string.credit_card)));
                            }
                            if (ServiceStatus.getServiceStatus("Loan Emi", HomeActivity.serviceStatusList)) {
                                gridViewItems.add(new IdLabel(R.drawable.ic_loan, getResources().getString(R.string.loan_emi)));
                            }
                            if (ServiceStatus.getServiceStatus("Cable TV", HomeActivity.serviceStatusList)) {
                                gridViewItems.add(new IdLabel(R.drawable.tv, getResources().getString(R.string.cable_tv)));
                            }
                            if (ServiceStatus.getServiceStatus("Water", HomeActivity.serviceStatusList)) {
                                gridViewItems.add(new IdLabel(R.drawable.water, getResources().getString(R.string.water)));
                            }
                            if (ServiceStatus.getServiceStatus("Google Play", HomeActivity.serviceStatusList)) {
                                gridViewItems.add(new IdLabel(R.drawable.ic_google_play_store, getResources().getString(R.string.google_play_store)));
                            }
                            if (ServiceStatus.getServiceStatus("FasTag", HomeActivity.serviceStatusList)) {
                                gridViewItems.add(new IdLabel(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
                            }

                            ArrayAdapter<IdLabel> arrayAdapter = new ServiceGridAdapter(requireContext(), R.layout.more_services_view, gridViewItems);
                            gridView.setAdapter(arrayAdapter);

                            // The dialog is shown straight from the builder, so it stays
                            // cancelable by back or an outside tap.
                            builder.setView(dialogView).show();
                            return;
                        } else if (isTitleMatch(HomeFragment.this, R.string.google_play_store, item.getName())) {
                            // Here the Google Play label opens GooglePlayStore directly and
                            // returns. The same label in the More dialog opens SelectOperatorNew
                            // with service 18 instead.
                            intent = new Intent(requireContext(), GooglePlayStore.class);
                            startActivity(intent);
                            return;
                        } else if (isTitleMatch(HomeFragment.this, R.string.fastag, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(19, intent, "ServiceID", "ServiceName", R.string.fastag);
                        } else if (isTitleMatch(HomeFragment.this, R.string.loan_emi, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
                        } else if (isTitleMatch(HomeFragment.this, R.string.water, item.getName())) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            putServiceExtras(14, intent, "ServiceID", "ServiceName", R.string.water);
                        } else {
                            return;
                        }
                        startActivity(intent);
                    });

                    ViewUtils.applyRipple(view);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // The width is left at the LayoutParams default, so the columns first size
                    // from their content plus the weight. The layout pass below then sets exact
                    // cell sizes as it does for the recharge grid.
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    billPaymentGrid.addView(view, params);
                }

                // Sizes the cells in the same way as the recharge grid's listener, removing itself
                // on its first call.
                billPaymentGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Once only: setting the cells' params lays the grid out again, which would call this
                        // again on every pass, endlessly.
                        billPaymentGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int gridWidth = billPaymentGrid.getWidth();
                        int gridHeight = billPaymentGrid.getHeight();

                        int columnCount = billPaymentGrid.getColumnCount();
                        int rowCount = billPaymentGrid.getRowCount();

                        int cellWidth = gridWidth / columnCount;
                        int cellHeight = gridHeight / rowCount;

                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                int index = row * columnCount + col;

                                GridLayout.LayoutParams params = (GridLayout.LayoutParams) billPaymentGrid.getChildAt(index).getLayoutParams();
                                params.width = cellWidth - 10;
                                params.height = cellHeight - 10;
                                params.setMargins(5, 5, 5, 5);
                                billPaymentGrid.getChildAt(index).setLayoutParams(params);
                            }
                        }
                    }
                });
            } else {
                billPaymentCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the payment-options request whose answer decides the QR layout; see
     * onPaymentOptionsLoaded.
     */
    public final void loadHomeData() {
        // The flag must be set before sending, because the answer arrives asynchronously and
        // onPaymentOptionsLoaded reads the flag when it does.
        qrVisibilityPending = true;
        HashMap<String, String> params = new HashMap<>();
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.HOME_DATA_URL, params, this, true, 13).send();
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean upiStatus, Boolean upiAppsStatus, Boolean pgwStatus, Boolean iciciBank,
                                   Boolean collectPay, Boolean qr, String upiMessage, String upiAppMessage,
                                   String pgwMessage, String iciciBankMessage, Boolean paytm, String paytmMessage,
                                   Boolean vpa, String vpaMessage) {

        // Only the first answer after loadHomeData is used for the QR layout, and the flag is then
        // cleared. A later answer, such as one started by the Add Money tap, opens the dialog
        // instead.
        if (qrVisibilityPending) {
            // The QR layout is shown only when qr is true.
            qrLayout.setVisibility(qr ? View.VISIBLE : View.GONE);
            qrVisibilityPending = false;
        } else {
            // The last two arguments are always false and "", so the RazorPay UPI row stays hidden
            // in the dialog opened this way.
            showPaymentOptionsDialog(upiStatus, upiAppsStatus, pgwStatus,
                    iciciBank, collectPay, upiMessage, upiAppMessage, pgwMessage,
                    iciciBankMessage, false, "");
        }
    }

    /**
     * Shows one row for each enabled option and sets its message. The bank row's visibility is not
     * changed, so it keeps the state it has in add_money_dialog.
     */
    public final void showPaymentOptionsDialog(Boolean isUpiEnabled, Boolean isUpiAppEnabled,
                                          Boolean isPaymentGatewayEnabled, Boolean isIciciEnabled,
                                          Boolean isCollectPayRequestEnabled, String upiMsg, String upiAppMsg,
                                          String pgMsg, String iciciMsg, Boolean isRazorPayUPIEnabled,
                                          String razorPayUpiMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.add_money_dialog, null);

        RoundRectView rlUpi = dialogView.findViewById(R.id.upi_layout);
        RoundRectView rlBank = dialogView.findViewById(R.id.bank_layout);
        RoundRectView rlUpiApp = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView rlPaymentGateway = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView rlIcici = dialogView.findViewById(R.id.icici_layout);
        RoundRectView rlCollectPayRequest = dialogView.findViewById(R.id.collect_pay_request_layout);
        RoundRectView rlRazorPayUPI = dialogView.findViewById(R.id.vpa_layout);

        TextView tvUpi = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvBank = dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUpiApp = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGateway = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvIcici = dialogView.findViewById(R.id.tvICICIMsg);
        TextView tvRazorPayUPI = dialogView.findViewById(R.id.tvVPAMsg);

        tvUpi.setText(upiMsg);
        tvUpiApp.setText(upiAppMsg);
        tvPaymentGateway.setText(pgMsg);
        tvIcici.setText(iciciMsg);
        tvRazorPayUPI.setText(razorPayUpiMessage);

        if (isUpiEnabled) {
            rlUpi.setVisibility(View.VISIBLE);
        } else {
            rlUpi.setVisibility(View.GONE);
        }

        if (isUpiAppEnabled) {
            rlUpiApp.setVisibility(View.VISIBLE);
        } else {
            rlUpiApp.setVisibility(View.GONE);
        }

        if (isPaymentGatewayEnabled) {
            rlPaymentGateway.setVisibility(View.VISIBLE);
        } else {
            rlPaymentGateway.setVisibility(View.GONE);
        }

        if (isIciciEnabled) {
            rlIcici.setVisibility(View.VISIBLE);
        } else {
            rlIcici.setVisibility(View.GONE);
        }

        if (isCollectPayRequestEnabled) {
            rlCollectPayRequest.setVisibility(View.VISIBLE);
        } else {
            rlCollectPayRequest.setVisibility(View.GONE);
        }

        if (isRazorPayUPIEnabled) {
            rlRazorPayUPI.setVisibility(View.VISIBLE);
        } else {
            rlRazorPayUPI.setVisibility(View.GONE);
        }

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // create gives the dialog a window, so getWindow can be used before show. The transparent
        // background lets the layout's rounded rows define the look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The listeners are attached after show, on views that already exist. Each listener gets
        // the fragment and the dialog.
        rlUpi.setOnClickListener(new HomeAddMoneyListener(HomeFragment.this, dialog));
        rlBank.setOnClickListener(new HomeFundRequestListener(HomeFragment.this, dialog));
        rlUpiApp.setOnClickListener(new HomeSelectUpiListener(HomeFragment.this, dialog));
        rlPaymentGateway.setOnClickListener(new HomeAddMoneyPgListener(HomeFragment.this, dialog));
        rlIcici.setOnClickListener(new HomeAddMoneyIciciListener(HomeFragment.this, dialog));
        rlCollectPayRequest.setOnClickListener(new HomeCollectPayListener(HomeFragment.this, dialog));
        rlRazorPayUPI.setOnClickListener(new HomeRazorpayUpiListener(HomeFragment.this, dialog));

        ViewUtils.applyRipple(rlUpi, rlBank, rlUpiApp, rlPaymentGateway, rlIcici, rlCollectPayRequest);
    }

    /**
     * Parses the payment-options answer and shows the second add-money layout. A missing required
     * key throws JSONException before any view is built, so no dialog appears.
     */
    public final void showAddMoneyDialog(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

            JSONObject jsonObject = new JSONObject(response);
            Boolean isUpiEnabled = jsonObject.getString("upi").equals("1");
            Boolean isUpiAppEnabled = jsonObject.getString("upi_apps").equals("1");
            String upiMsg = jsonObject.getString("upi_msg");
            String upiAppMsg = jsonObject.getString("upi_app_msg");

            Boolean isPgEnabled = jsonObject.getString("pgw_status").equals("1");
            Boolean isNetBankingEnabled = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean isUpiEnabled2 = jsonObject.getString("pgw_upi").equals("1");
            // Some keys have a fallback name. For example, without pgw_debit_card the flag is read
            // from pgw_card, and the card, net banking, UPI and wallet messages fall back to their
            // shorter key names.
            Boolean isDebitCardEnabled = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
            Boolean isCreditCardEnabled = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean isWalletEnabled = jsonObject.getString("pgw_wallet").equals("1");
            String pgwMsg = jsonObject.getString("pgw_msg");
            String creditCardMsg = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            // The debit card message falls back to the general pgw_msg rather than to another key.
            String debitCardMsg = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : pgwMsg;
            String netBankingMsg = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String upiMsg2 = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String walletMsg = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");
            
            // The VPA option is optional. If cashfree_vpa is absent it is off, and if the message
            // or vpa is absent it becomes "".
            Boolean cashfreeVpa = jsonObject.has("cashfree_vpa") && jsonObject.getString("cashfree_vpa").equals("1");
            String cashfreeVpaMsg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
            String vpa = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

            LayoutInflater inflater = LayoutInflater.from(requireContext());
            View dialogView = inflater.inflate(R.layout.add_money_dialog_1, null);

            RoundRectView rlUpi = dialogView.findViewById(R.id.upi_layout);
            RoundRectView rlBank = dialogView.findViewById(R.id.bank_layout);
            RoundRectView rlUpiApp = dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView rlICICI = dialogView.findViewById(R.id.icici_layout);
            RoundRectView rlCollectPayRequest = dialogView.findViewById(R.id.collect_pay_request_layout);

            RoundRectView rlPgUPI = dialogView.findViewById(R.id.pg_upi_layout);
            RoundRectView rlPgCC = dialogView.findViewById(R.id.pg_cc_layout);
            RoundRectView rlPgDC = dialogView.findViewById(R.id.pg_dc_layout);
            RoundRectView rlPgNB = dialogView.findViewById(R.id.pg_nb_layout);
            RoundRectView rlPgWallet = dialogView.findViewById(R.id.pg_wallet_layout);
            RoundRectView rlPgVPA = dialogView.findViewById(R.id.vpa_layout);

            TextView tvUpi = dialogView.findViewById(R.id.tvUPIMsg);
            TextView tvBank = dialogView.findViewById(R.id.tvBankMsg);
            TextView tvUpiApp = dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICI = dialogView.findViewById(R.id.tvICICIMsg);

            TextView tvPgUPI = dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView tvPgCC = dialogView.findViewById(R.id.tvPGCCMsg);
            TextView tvPgDC = dialogView.findViewById(R.id.tvPGDCMsg);
            TextView tvPgNB = dialogView.findViewById(R.id.tvPGNBMsg);
            TextView tvPgWallet = dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView tvPgVpa = dialogView.findViewById(R.id.tvVPAMsg);

            tvUpi.setText(upiMsg);
            tvUpiApp.setText(upiAppMsg);
            // The ICICI message is blanked, and both the ICICI and collect-pay rows are hidden
            // below, whatever the answer holds.
            tvICICI.setText("");

            tvPgUPI.setText(upiMsg2);
            tvPgCC.setText(creditCardMsg);
            tvPgDC.setText(debitCardMsg);
            tvPgNB.setText(netBankingMsg);
            tvPgWallet.setText(walletMsg);

            tvPgVpa.setText(cashfreeVpaMsg);

            if (isUpiEnabled) {
                rlUpi.setVisibility(View.VISIBLE);
            } else {
                rlUpi.setVisibility(View.GONE);
            }

            if (isUpiAppEnabled) {
                rlUpiApp.setVisibility(View.VISIBLE);
            } else {
                rlUpiApp.setVisibility(View.GONE);
            }

            rlICICI.setVisibility(View.GONE);
            rlCollectPayRequest.setVisibility(View.GONE);

            // The gateway rows need both pgw_status and their own flag to be "1". For example,
            // pgw_status "1" with pgw_upi "0" hides the gateway UPI row, and pgw_status "0" hides
            // all five rows.
            if (isPgEnabled) {
                if (isUpiEnabled2) {
                    rlPgUPI.setVisibility(View.VISIBLE);
                } else {
                    rlPgUPI.setVisibility(View.GONE);
                }

                if (isCreditCardEnabled && isCreditCardEnabled) {
                    rlPgCC.setVisibility(View.VISIBLE);
                } else {
                    rlPgCC.setVisibility(View.GONE);
                }

                if (isDebitCardEnabled) {
                    rlPgDC.setVisibility(View.VISIBLE);
                } else {
                    rlPgDC.setVisibility(View.GONE);
                }

                if (isNetBankingEnabled) {
                    rlPgNB.setVisibility(View.VISIBLE);
                } else {
                    rlPgNB.setVisibility(View.GONE);
                }

                if (isWalletEnabled) {
                    rlPgWallet.setVisibility(View.VISIBLE);
                } else {
                    rlPgWallet.setVisibility(View.GONE);
                }
            } else {
                rlPgUPI.setVisibility(View.GONE);
                rlPgCC.setVisibility(View.GONE);
                rlPgDC.setVisibility(View.GONE);
                rlPgNB.setVisibility(View.GONE);
                rlPgWallet.setVisibility(View.GONE);
            }

            // The VPA row depends only on cashfree_vpa, not on pgw_status.
            if (cashfreeVpa) {
                rlPgVPA.setVisibility(View.VISIBLE);
            } else {
                rlPgVPA.setVisibility(View.GONE);
            }

            builder.setView(dialogView);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            rlUpi.setOnClickListener(v -> {
                // Each row dismisses the dialog before opening its screen, so returning from that
                // screen does not show the dialog again.
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoney.class);
                startActivity(intent);
            });

            rlBank.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), FundRequest.class);
                startActivity(intent);
            });

            rlUpiApp.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                startActivity(intent);
            });

            rlICICI.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyICICI.class);
                startActivity(intent);
            });

            rlCollectPayRequest.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), CollectPayRequest.class);
                startActivity(intent);
            });

            rlPgUPI.setOnClickListener(v -> {
                dialog.dismiss();

                // All five gateway rows open AddMoneyCashfree. Each one puts a single boolean
                // extra, such as upi, credit_card or wallet, set to true to say which method was
                // picked.
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("upi", true);
                startActivity(intent);
            });

            rlPgCC.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("credit_card", true);
                startActivity(intent);
            });

            rlPgDC.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("debit_card", true);
                startActivity(intent);
            });

            rlPgNB.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("netbanking", true);
                startActivity(intent);
            });

            rlPgWallet.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("wallet", true);
                startActivity(intent);
            });

            rlPgVPA.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                // The vpa string from the answer is passed on, or "" when the answer had none.
                intent.putExtra("vpa", vpa);
                startActivity(intent);
            });

            ViewUtils.applyRipple(rlUpi, rlBank, rlUpiApp, rlICICI, rlCollectPayRequest, rlPgUPI, rlPgCC, rlPgDC, rlPgNB, rlPgWallet, rlPgVPA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opened only from the AePS settlement tap, and only when the AePS status is active. It offers
     * a recharge row, a DMT row and a bank row.
     */
    private void showAEPSSettlementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.settlement_menu, null);

        RoundRectView rlRecharge = dialogView.findViewById(R.id.recharge_layout);
        RoundRectView rlDMT = dialogView.findViewById(R.id.dmt_layout);
        RoundRectView rlBank = dialogView.findViewById(R.id.bank_layout);

        TextView tvRechargeWallet = dialogView.findViewById(R.id.tvRechargeWalletLabel);

        // The DMT row appears only while the "DMT" status, taken from money_transfer_status, is
        // active.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
            rlDMT.setVisibility(View.VISIBLE);
        } else {
            rlDMT.setVisibility(View.GONE);
        }

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The recharge, DMT and bank rows get HomeSettlementTypeAListener,
        // HomeSettlementTypeBListener and HomeComingSoonListener. Each listener receives the
        // fragment and this dialog.
        rlRecharge.setOnClickListener(new HomeSettlementTypeAListener(HomeFragment.this, dialog));
        rlDMT.setOnClickListener(new HomeSettlementTypeBListener(HomeFragment.this, dialog));
        rlBank.setOnClickListener(new HomeComingSoonListener(HomeFragment.this, dialog));

        ViewUtils.applyRipple(rlRecharge, rlDMT, rlBank);
    }
}
