/*
 * Runs the home screen: the wallet balance with the day's sale and commission, the member profile,
 * a scrolling news line, slider images, and tiles that open recharge, bill-payment, wallet, QR and
 * report screens. Each resume requests the balance, and the first balance reply after the view is
 * built sends one home-data request. Both replies come back through onResponse, which uses the
 * shared state field to tell them apart. The home reply empties and refills
 * HomeActivity.serviceStatusList, and populateServiceGrids and the More dialog build tiles only
 * for services that list reports as active. Image downloads run in AsyncTasks and, like the
 * listener callbacks, act only while the context field is non-null, between onAttach and onDetach.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.CircleView;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.QRActivity;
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
import app.network.ViewType;
import app.network.ViewUtils;
import app.util.OperatorUtils;
import app.payment.upi.PinResultListener;

/**
 * Home screen. It refreshes the wallet balance on every resume and loads the profile, news,
 * services and sliders once per view creation. Network responses arrive through onResponse and
 * are told apart by the state field.
 */
public class HomeFragmentNew extends Fragment implements PinResultListener, ResponseListener2, MoneyTransferListener, FlagListener {

    /**
     * Set in onAttach and cleared in onDetach. The async tasks and callbacks check it for null so
     * they do not touch views or call requireContext after the fragment has left its activity,
     * because requireContext would then throw IllegalStateException.
     */
    public Context context;
    /**
     * True from onCreateView until a home reply has been handled. While it is true, every
     * successful balance reply sends the home request again, so a failed home request is retried
     * on the next resume.
     */
    public Boolean firstLoad = false;
    public ImageView photo;
    public TextView walletBalance, memberName, mobileNumber, email, newsText;
    /**
     * Holds the text-only news items from the last home reply and is handed to NewsList when the
     * news line is tapped. Before the first home reply it is the empty list made here.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();
    public CarouselView carousel;
    public static final int INITIAL_STATE = 0;
    /**
     * Records which request was sent last, and so how onResponse reads the next reply. One field
     * serves both requests, so it can mark only one pending kind at a time.
     */
    public Integer state = INITIAL_STATE;
    /**
     * These are boxed Integers, so onResponse compares them with compareTo instead of ==, which
     * would compare object references.
     */
    public final Integer
            STATE_PROFILE = 1,
            STATE_BALANCE = 2;
    public RelativeLayout bankingLayout;
    public GridLayout rechargeGrid, billPaymentGrid;
    public ShimmerFrameLayout rechargeShimmer, billPaymentShimmer;
    public RoundRectView rechargeCard, billPaymentCard, addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, transactionReportLayout;
    public TextView todaysSale, commission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);

        // Each new view starts unfilled, so the first balance reply for this view loads the home
        // data again, even if an earlier view of this fragment already did.
        firstLoad = true;

        walletBalance = view.findViewById(R.id.tvWalletBalance);
        photo = view.findViewById(R.id.ivPhoto);
        memberName = view.findViewById(R.id.tvMemberName);
        mobileNumber = view.findViewById(R.id.tvMobileNumber);
        email = view.findViewById(R.id.tvEmail);
        newsText = view.findViewById(R.id.tvNews);
        carousel = view.findViewById(R.id.carouselView);

        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        qrLayout = view.findViewById(R.id.qr_layout);

        rechargeGrid = view.findViewById(R.id.glRecharge);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        rechargeShimmer = view.findViewById(R.id.shimmer_layout);
        billPaymentShimmer = view.findViewById(R.id.shimmer_layout_1);
        bankingLayout = view.findViewById(R.id.bankingLayout);
        rechargeCard = view.findViewById(R.id.rechargeView);
        billPaymentCard = view.findViewById(R.id.billPaymentView);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        todaysSale = view.findViewById(R.id.tvTodaysSale);
        commission = view.findViewById(R.id.tvCommission);

        // The wallet tiles each open a single activity with no extras. The tiles registered below
        // follow the same pattern, except the banking tile and the news line.
        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), AddMoneyMenu.class);
                startActivity(intent);
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        walletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), QRActivity.class);
                startActivity(intent);
            }
        });

        bankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banking tile only shows a coming-soon toast when tapped. Whether it is
                // visible at all is decided later from the service statuses in the home reply.
                AppUtils.showToast(requireContext(), MessageType.INFO, getResources().getString(R.string.coming_soon));
            }
        });

        newsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // The list is read when the tap happens, so a tap after the home reply passes that
                // reply's items. Each home reply replaces the list rather than adding to it.
                intent.putExtra("NewsList", newsPanels);
                startActivity(intent);
            }
        });

        // A TextView runs marquee scrolling only while it is selected, so this keeps the news line
        // moving if its layout asks for marquee ellipsizing.
        newsText.setSelected(true);

        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });

        ViewUtils.applyClickEffect(addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, newsText, bankingLayout, transactionReportLayout);
        // The QR tile stays hidden until onPaymentOptionsLoaded reports the matching status.
        qrLayout.setVisibility(View.GONE);
        // The email field stays hidden, although the home reply still writes the member's email
        // into it.
        email.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host is cast to HomeActivity on the next line, so this fragment works only inside
        // that activity; any other host causes a ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity)getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance endpoint is called with an empty parameter map.
        HashMap<String, String> params = new HashMap<>();

        // This has to be set before the request starts, because the reply is read according to
        // whatever state holds when it arrives.
        state = STATE_BALANCE;
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.BALANCE, params, this, false).execute();
    }

    /**
     * Downloads a single image and places it in the ImageView given to the constructor, on the
     * main thread in onPostExecute.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        public Bitmap doInBackground(String... urls) {

            // Only the first URL is used, and any further arguments are ignored.
            String url = urls[0];
            Bitmap bitmap = null;

            // Any failure here, such as a bad URL or a network error, is caught and leaves bitmap
            // null. decodeStream also returns null for data it cannot decode.
            try {
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result clears the view's image instead of leaving the old one.
            if (context != null) imageView.setImageBitmap(result);
        }
    }

    /**
     * Does the same download as ImageLoadTask but always writes into the profile photo field.
     * onProfileLoaded starts it.
     */
    public class ProfilePhotoTask extends AsyncTask<String, Void, Bitmap> {

        public Bitmap doInBackground(String... urls) {

            String url = urls[0];
            Bitmap bitmap = null;

            try {
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (context != null) photo.setImageBitmap(result);
        }
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // Error replies are ignored completely. An error does not change state or firstLoad, and
        // does not hide the shimmer.
        if (!isError && context != null) {
            if (state.compareTo(STATE_BALANCE) == 0) {
                try {
                    JSONObject dataObj = new JSONObject(result);
                    // A missing balance key makes getString throw. The catch below then skips sale
                    // and commission, but the firstLoad step after the try still runs.
                    String balance = dataObj.getString("balance");

                    BigDecimal balanceAfrerTrans;
                    try {
                        // A balance that is not a number is shown as zero instead of failing the
                        // reply.
                        balanceAfrerTrans = new BigDecimal(balance);
                    } catch (Exception e) {
                        balanceAfrerTrans = BigDecimal.ZERO;
                    }

                    // Scale 2 with HALF_UP rounds "12.345" to "12.35" and shows "abc" as "0.00".
                    // toPlainString writes "1E+3" as "1000.00" rather than in exponent form.
                    balance = balanceAfrerTrans.setScale(2, RoundingMode.HALF_UP).toPlainString();

                    walletBalance.setText(balance);

                    // Sale and commission are optional. When a key is absent, the field keeps its
                    // previous text.
                    if (dataObj.has("sale")) {
                        String saleData = dataObj.getString("sale");
                        BigDecimal sale;
                        try {
                            sale = new BigDecimal(saleData);
                        } catch (Exception e) {
                            sale = BigDecimal.ZERO;
                        }
                        todaysSale.setText(sale.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    }

                    if (dataObj.has("commission")) {
                        String commData = dataObj.getString("commission");
                        BigDecimal comm;
                        try {
                            comm = new BigDecimal(commData);
                        } catch (Exception e) {
                            comm = BigDecimal.ZERO;
                        }
                        commission.setText(comm.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The home data is requested only once, after the first balance response
                if (firstLoad) {
                    // The home endpoint is also called with an empty parameter map.
                    HashMap<String, String> params = new HashMap<>();

                    // The grids are hidden and the shimmer placeholders shown until the home reply
                    // arrives and reverses this.
                    state = STATE_PROFILE;
                    rechargeGrid.setVisibility(View.GONE);
                    billPaymentGrid.setVisibility(View.GONE);
                    rechargeShimmer.setVisibility(View.VISIBLE);
                    billPaymentShimmer.setVisibility(View.VISIBLE);
                    new ApiRequest(requireContext(), requireActivity(), ApiUrls.HOME, params, this, false).execute();
                }
            } else if (state.compareTo(STATE_PROFILE) == 0) {
                // The placeholders are swapped back before parsing starts, so the shimmer goes
                // away even if the parse below fails part way.
                rechargeGrid.setVisibility(View.VISIBLE);
                billPaymentGrid.setVisibility(View.VISIBLE);
                rechargeShimmer.setVisibility(View.GONE);
                billPaymentShimmer.setVisibility(View.GONE);

                try {
                    // The shared list starts empty on every home reply, so statuses from an
                    // earlier reply do not linger. Other screens read this static list through
                    // HomeActivity.
                    HomeActivity.serviceStatusList = new ArrayList<>();

                    JSONObject json = new JSONObject(result);
                    // customer_details and its five named fields are required. If any is missing,
                    // JSONException skips every step after it up to the catch.
                    JSONObject jsonObject = json.getJSONObject("customer_details");

                    User user = new User();
                    user.setFname(jsonObject.getString("first_name"));
                    user.setLname(jsonObject.getString("last_name"));
                    user.setId(jsonObject.getString("customer_display_id"));
                    user.setMobile(jsonObject.getString("mobile"));
                    user.setType(jsonObject.getString("customer_type"));

                    // Email is optional; without it the User's email is left as the User class
                    // sets it.
                    if (jsonObject.has("email")) {
                        user.setEmail(jsonObject.getString("email"));
                    }

                    // Each home reply installs a new User as the app-wide current user. The photo
                    // file is not set from this reply; onProfileLoaded reads it from
                    // AppUtils.currentUser.
                    AppUtils.currentUser = user;
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    // Tags crash reports with the user's id and full name, then subscribes to the
                    // topic that AppUtils.getUserTypePrefix builds for this user.
                    AppUtils.subscribeToTopic(AppUtils.getUserTypePrefix(AppUtils.currentUser));

                    memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    mobileNumber.setText(AppUtils.currentUser.getMobile());
                    email.setText(AppUtils.currentUser.getEmail());

                    // A status string of exactly "1" means active, and any other value means
                    // inactive. These two keys add entries named "DMT" and "AePS".
                    if (jsonObject.has("money_transfer_status")) {
                        Boolean status = jsonObject.getString("money_transfer_status").equals("1");
                        ServiceStatus ss = new ServiceStatus("DMT", status);
                        HomeActivity.serviceStatusList.add(ss);
                    }

                    if (jsonObject.has("aeps_status")) {
                        Boolean status = jsonObject.getString("aeps_status").equals("1");
                        ServiceStatus ss = new ServiceStatus("AePS", status);
                        HomeActivity.serviceStatusList.add(ss);
                    }

                    // Each notification is either text news or an image, chosen by alert_type.
                    JSONArray newsArray = json.getJSONArray("notifications");
                    newsPanels = new ArrayList<>();
                    String image = "";
                    for (int i = 0; i < newsArray.length(); i++) {
                        JSONObject newsObject = newsArray.getJSONObject(i);

                        // Only alert_type "1" is text news. For any other type the html_code is
                        // kept as the image path, and a later one overwrites an earlier one. For
                        // types [1, 2, 2], one news item is kept and the third entry's path is the
                        // image.
                        if (newsObject.getString("alert_type").equals("1")) {
                            NewsPanel news = new NewsPanel();
                            news.setNews(newsObject.getString("html_code"));
                            newsPanels.add(news);
                        } else {
                            image = newsObject.getString("html_code");
                        }
                    }
                    // The list is published through AppUtils.newsPanels, and the joined text below
                    // is read back from there.
                    AppUtils.newsPanels = newsPanels;

                    String newsData = "";
                    for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                        String n = AppUtils.newsPanels.get(i).getNews();
                        // Items are joined with five tabs between them and none at the ends. For
                        // items "A" and "B" the result is "A\t\t\t\t\tB"; with no items it is
                        // empty.
                        if (!newsData.equals("")) newsData += "\t\t\t\t\t";
                        newsData += n;
                    }

                    // The image getter built on newsText is passed to Html.fromHtml below, which
                    // uses it for any img tags in the news markup.
                    HtmlImageGetter imageGetter = new HtmlImageGetter(requireContext(), newsText);
                    // From API 24 the flags overload with FROM_HTML_MODE_COMPACT is used, and
                    // older versions use the overload without flags.
                    newsText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(newsData, Html.FROM_HTML_MODE_COMPACT, imageGetter, null): Html.fromHtml(newsData, imageGetter, null));

                    // The image dialog is shown only while HomeActivity.isReady is true.
                    // NewsImageDialogTask sets it to false after showing, so later home replies
                    // show nothing until it is set true again.
                    if (HomeActivity.isReady) {
                        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        // With a stored show_image preference the image shows only when that value
                        // is true. With no stored value it shows by default. In both cases an
                        // empty image path shows nothing.
                        if (sharedPreferences.contains("show_image")) {
                            Boolean showImage = sharedPreferences.getBoolean("show_image", false);
                            if (showImage && !image.equals("")) {
                                String img = AppConfig.IMAGE_BASE_URL + image;
                                new NewsImageDialogTask().execute(img);
                            }
                        } else {
                            if (!image.equals("")) {
                                String img = AppConfig.IMAGE_BASE_URL + image;
                                new NewsImageDialogTask().execute(img);
                            }
                        }
                    }

                    // Every entry in services adds a name and status pair to the shared list,
                    // using the same "1" rule as above.
                    JSONArray servicesArray = json.getJSONArray("services");
                    for (int i = 0; i < servicesArray.length(); i++) {
                        JSONObject serviceObject = servicesArray.getJSONObject(i);
                        String service = serviceObject.getString("service");
                        Boolean s = serviceObject.getString("status").equals("1");

                        ServiceStatus serviceStatus = new ServiceStatus(service, s);
                        HomeActivity.serviceStatusList.add(serviceStatus);
                    }
                    // The banking tile is visible when the "Money Transfer" or the "AEPS" entry
                    // reports as active, as ServiceStatus.getServiceStatus looks them up.
                    if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList)) {
                        bankingLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankingLayout.setVisibility(View.GONE);
                    }
                    // The grids are built here, before the Refer & Earn entry is added below, so
                    // they read the list without it.
                    populateServiceGrids();

                    // refer_earn is required. If it is missing, the sliders below are skipped as
                    // well.
                    Boolean status = json.getJSONObject("refer_earn").getString("status").equals("1");
                    ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", status);
                    HomeActivity.serviceStatusList.add(serviceStatus);

                    // Each slider supplies one image path, and the list keeps the reply's order.
                    JSONArray sliderUrls = json.getJSONArray("sliders");
                    ArrayList<String> arraylist = new ArrayList<>();
                    for (int i = 0; i < sliderUrls.length(); i++) {
                        JSONObject sliderObject = sliderUrls.getJSONObject(i);
                        arraylist.add(sliderObject.getString("slider_image"));
                    }

                    // With no sliders the carousel is never set up and keeps whatever state it
                    // had.
                    if (arraylist.size() > 0) {
                        carousel.setSize(arraylist.size());
                        carousel.setCarouselViewListener(new HomeFragmentNewSliderBinder(this, arraylist));
                        carousel.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs after the try block, so it is reached even when parsing failed part
                // way. It is built with this fragment as listener and the value 5, then e() is
                // called.
                g8_2 flg = new g8_2(requireContext(), requireActivity(), this, false, 5);
                flg.e();

                // Cleared even when the reply failed to parse, so a malformed home reply is not
                // requested again on the next resume.
                firstLoad = false;
            }
        }
    }

    /**
     * Runs only for a true result while the fragment is attached. The photo is downloaded only
     * when the current user's photo file name, after trimming, is not empty. Its URL is
     * IMAGE_BASE_URL followed by that name.
     */
    @Override
    public void onProfileLoaded(Boolean result) {
        if (result && context != null) {
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                String url = AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file();
                new ProfilePhotoTask().execute(url);
            }
        }
    }

    /**
     * Chooses the money-transfer screen from three flags, in order of priority. Money transfer
     * wins over the second flag, which wins over the third. For (false, true, true) the view type
     * is VIEW_TWO.
     */
    @Override
    public void onFlagsChanged(boolean dmtStatus, boolean aepsStatus, boolean matmStatus) {
        if (context != null) {
            Intent intent;
            if (dmtStatus || aepsStatus || matmStatus) {
                // The starting 0 is always replaced, because this branch runs only when at least
                // one flag is true.
                Integer viewType = 0;

                if (dmtStatus) {
                    viewType = ViewType.VIEW_ONE;
                } else if (aepsStatus) {
                    viewType = ViewType.VIEW_TWO;
                } else if (matmStatus) {
                    viewType = ViewType.VIEW_SIX;
                }

                // The request screen receives the transfer response type as a string and the
                // chosen view type.
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                intent.putExtra("Response", RequestTypes.TRANSFER_RESPONSE.toString());
                intent.putExtra("RequestType", viewType);
            } else {
                // With all three flags false, the instructions screen opens instead, with no
                // extras.
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            }
            startActivity(intent);
        }
    }

    /**
     * Backs the GridView in the More dialog. Each cell shows an icon and a label, and a tap opens
     * the operator screen for that label's service.
     */
    public class ServiceAdapter extends ArrayAdapter<IdLabel> {
        /**
         * This field hides the fragment's context field, so inside the adapter "context" means the
         * one passed to the constructor.
         */
        public Context context;
        public int layoutResourceId;
        public ArrayList<IdLabel> list = null;

        public ServiceAdapter(Context context, int layoutResourceId, ArrayList<IdLabel> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.list = data;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated for every position, and convertView is never reused.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView imageView = view.findViewById(R.id.imageView);
            TextView textView = view.findViewById(R.id.textView);
            // The click listener below uses this item, so each row's handler is bound to its own
            // service.
            IdLabel object = list.get(position);

            imageView.setImageResource(object.id);
            textView.setText(object.name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Services are matched by comparing the visible label with string resources.
                    // Changing a translated string changes which branch matches, though resource
                    // and label come from the same strings.
                    if (object.name.equals(getResources().getString(R.string.google_play_store))) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        // Each branch passes its service number and the string resource to
                        // OperatorUtils.putServiceExtras under the keys ServiceID and ServiceName.
                        OperatorUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                    } else if (object.name.equals(getResources().getString(R.string.fastag))) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        OperatorUtils.putServiceExtras(19, intent, "ServiceID", "ServiceName", R.string.fastag);
                    } else if (object.name.equals(getResources().getString(R.string.broadband))) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        OperatorUtils.putServiceExtras(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                    } else if (object.name.equals(getResources().getString(R.string.credit_card))) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        OperatorUtils.putServiceExtras(11, intent, "ServiceID", "ServiceName", R.string.credit_card);
                    } else if (object.name.equals(getResources().getString(R.string.loan_emi))) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        OperatorUtils.putServiceExtras(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
                    } else if (object.name.equals(getResources().getString(R.string.cable_tv))) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        OperatorUtils.putServiceExtras(13, intent, "ServiceID", "ServiceName", R.string.cable_tv);
                    } else if (object.name.equals(getResources().getString(R.string.water))) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        OperatorUtils.putServiceExtras(14, intent, "ServiceID", "ServiceName", R.string.water);
                    } else if (object.name.equals(getResources().getString(R.string.vip_number))) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        OperatorUtils.putServiceExtras(23, intent, "ServiceID", "ServiceName", R.string.vip_number);
                    } else if (object.name.equals(getResources().getString(R.string.utilities_payments))) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        OperatorUtils.putServiceExtras(20, intent, "ServiceID", "ServiceName", R.string.utilities_payments);
                    } else {
                        // A label that matches no branch shows a toast and returns before
                        // startActivity, so no intent is started.
                        AppUtils.showToast(requireContext(), MessageType.INFO, getResources().getString(R.string.coming_soon));
                        return;
                    }
                    startActivity(intent);
                }
            });

            return view;
        }
    }

    /**
     * Builds the recharge and bill-payment tiles from HomeActivity.serviceStatusList. Any exception
     * is caught, which can leave a grid partly filled.
     */
    public final void populateServiceGrids() {
        // Any exception here is caught. A failure part way can leave a grid partly built, and the
        // shimmer has already been hidden by then.
        try {
            // This count is used only for padding. The layout pass below reads the grid's own
            // column count instead.
            int columnCount = 4;

            ArrayList<IdLabel> rechargesList = new ArrayList<>();
            // The order of these checks sets the order of the tiles, and only services that report
            // active get a tile.
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatusList)) rechargesList.add(new IdLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatusList)) rechargesList.add(new IdLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatusList)) rechargesList.add(new IdLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatusList)) rechargesList.add(new IdLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));

            // Pad with blank cells so that every grid row is full
            if (rechargesList.size() % columnCount != 0) {
                // With 3 tiles the count is 4 - 3 % 4 = 1 blank, giving 4; with 5 tiles it is 3
                // blanks, giving 8. With no tiles nothing is added, and the card is hidden below.
                int blankAddCount = columnCount - (rechargesList.size() % columnCount);
                for (int i = 0; i < blankAddCount; i++) {
                    rechargesList.add(new IdLabel(0, ""));
                }
            }

            ArrayList<IdLabel> billPaymentsList = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatusList)) billPaymentsList.add(new IdLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatusList)) billPaymentsList.add(new IdLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatusList)) billPaymentsList.add(new IdLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));
            // More is always added, so the bill list has at least one tile and pads to at least
            // four.
            billPaymentsList.add(new IdLabel(R.drawable.ic_baseline_more_24, getResources().getString(R.string.more)));

            if (billPaymentsList.size() % columnCount != 0) {
                int blankAddCount = columnCount - (billPaymentsList.size() % columnCount);
                for (int i = 0; i < blankAddCount; i++) {
                    billPaymentsList.add(new IdLabel(0, ""));
                }
            }

            // Old cells are removed first, so building the grid again does not duplicate tiles.
            rechargeGrid.removeAllViews();
            if (rechargesList.size() > 0) {
                for (int i = 0; i < rechargesList.size(); i++) {
                    // Every cell, blank or not, gets the same layout, so padding cells take up the
                    // same space as real ones.
                    View item = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = item.findViewById(R.id.imageView);
                    TextView textView = item.findViewById(R.id.textView);
                    CircleView circleView = item.findViewById(R.id.circle_view);

                    IdLabel object = rechargesList.get(i);
                    imageView.setImageResource(object.id);
                    textView.setText(object.name);
                    // Blank padding cells have id 0 and an empty name. INVISIBLE hides their
                    // circle but keeps the space, so the row stays aligned.
                    if (object.id == 0) {
                        circleView.setVisibility(View.INVISIBLE);
                    }

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The intent stays null for blank cells, whose empty name matches
                            // nothing, so tapping a blank cell does nothing.
                            Intent intent = null;
                            // Prepaid goes to MobileActivity with a ServiceType extra. The other
                            // recharge tiles go to the operator screen with their own service
                            // number.
                            if (object.name.equals(getResources().getString(R.string.prepaid))) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            } else {
                                if (object.name.equals(getResources().getString(R.string.postpaid))) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    OperatorUtils.putServiceExtras(2, intent, "ServiceID", "ServiceName", R.string.postpaid);
                                } else if (object.name.equals(getResources().getString(R.string.dth))) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    OperatorUtils.putServiceExtras(4, intent, "ServiceID", "ServiceName", R.string.dth);
                                } else if (object.name.equals(getResources().getString(R.string.landline))) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    OperatorUtils.putServiceExtras(5, intent, "ServiceID", "ServiceName", R.string.landline);
                                }
                            }
                            if (intent != null) startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(item);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    // A column weight of 1 lets GridLayout spread the cells evenly across the
                    // columns before the exact sizes are set.
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

                    rechargeGrid.addView(item, layoutParams);
                }

                // Give every cell an equal share of the grid once it has been measured
                rechargeGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Once only: setting the cells' params lays the grid out again, which would call this
                                // again on every pass, endlessly.
                                rechargeGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // The grid's measured size is split evenly. For a 1000×400 grid
                                // with 4 columns and 2 rows, each cell gets 240×190, and 5 margins
                                // on every side bring it back to 250×200.
                                int parentWidth = rechargeGrid.getWidth();
                                int parentHeight = rechargeGrid.getHeight();
                                int childWidth = parentWidth / rechargeGrid.getColumnCount();
                                int childHeight = parentHeight / rechargeGrid.getRowCount();

                                int columnCount = rechargeGrid.getColumnCount();
                                int rowCount = rechargeGrid.getRowCount();

                                // Every row and column position is visited, and the cell is found
                                // by its flattened index.
                                for (int row = 0; row < rowCount; row++) {
                                    for (int col = 0; col < columnCount; col++) {
                                        // Cells were added row by row, so for example row 1,
                                        // column 2 of a 4-column grid is child 6.
                                        int index = row * columnCount + col;
                                        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) rechargeGrid.getChildAt(index).getLayoutParams();
                                        layoutParams.width = childWidth - 10;
                                        layoutParams.height = childHeight - 10;
                                        layoutParams.setMargins(5, 5, 5, 5);

                                        rechargeGrid.getChildAt(index).setLayoutParams(layoutParams);
                                    }
                                }
                            }
                        }
                );
            } else {
                // With no active recharge services the whole card is hidden. Nothing here makes it
                // visible again.
                rechargeCard.setVisibility(View.GONE);
            }

            billPaymentGrid.removeAllViews();
            if (billPaymentsList.size() > 0) {
                for (int i = 0; i < billPaymentsList.size(); i++) {
                    View item = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = item.findViewById(R.id.imageView);
                    TextView textView = item.findViewById(R.id.textView);
                    CircleView circleView = item.findViewById(R.id.circle_view);

                    IdLabel object = billPaymentsList.get(i);
                    imageView.setImageResource(object.id);
                    textView.setText(object.name);
                    if (object.id == 0) {
                        circleView.setVisibility(View.INVISIBLE);
                    }

                    // Only the More icon is tinted with color_1.
                    if (object.name.equals(getResources().getString(R.string.more))) {
                        imageView.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_1));
                    }

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // The first three tiles open the operator screen with their service
                            // number, and More opens a dialog instead of an intent.
                            if (object.name.equals(getResources().getString(R.string.electricity))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(6, intent, "ServiceID", "ServiceName", R.string.electricity);
                            } else if (object.name.equals(getResources().getString(R.string.gas))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(7, intent, "ServiceID", "ServiceName", R.string.gas);
                            } else if (object.name.equals(getResources().getString(R.string.insurance))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(8, intent, "ServiceID", "ServiceName", R.string.insurance);
                            } else if (object.name.equals(getResources().getString(R.string.more))) {
                                // The dialog lists the extra services. Each one that reports
                                // active in the shared status list adds a cell, in the order of
                                // the checks below.
                                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                                View view = LayoutInflater.from(requireContext()).inflate(R.layout.more_services_layout, null);

                                GridView gridView = view.findViewById(R.id.gvServices);
                                ArrayList<IdLabel> list = new ArrayList<>();

                                // If none of these services is active, the dialog opens with an
                                // empty grid.
                                if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatusList)) list.add(new IdLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));
                                if (ServiceStatus.getServiceStatus("Credit-Card", HomeActivity.serviceStatusList)) list.add(new IdLabel(R.drawable.ic_baseline_credit_card_40, getResources().getString(R.string.credit_card)));
                                if (ServiceStatus.getServiceStatus("Loan Emi", HomeActivity.serviceStatusList)) list.add(new IdLabel(R.drawable.ic_loan, getResources().getString(R.string.loan_emi)));
                                if (ServiceStatus.getServiceStatus("Cable TV", HomeActivity.serviceStatusList)) list.add(new IdLabel(R.drawable.tv, getResources().getString(R.string.cable_tv)));
                                if (ServiceStatus.getServiceStatus("Water", HomeActivity.serviceStatusList)) list.add(new IdLabel(R.drawable.water, getResources().getString(R.string.water)));
                                if (ServiceStatus.getServiceStatus("Google Play", HomeActivity.serviceStatusList)) list.add(new IdLabel(R.drawable.ic_google_play_store, getResources().getString(R.string.google_play_store)));
                                if (ServiceStatus.getServiceStatus("FasTag", HomeActivity.serviceStatusList)) list.add(new IdLabel(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
                                if (ServiceStatus.getServiceStatus("Utilities Payments", HomeActivity.serviceStatusList)) list.add(new IdLabel(R.drawable.ic_utilities_payments, getResources().getString(R.string.utilities_payments)));

                                // ServiceAdapter handles the taps in this dialog, so choosing a
                                // service there opens its screen.
                                gridView.setAdapter(new ServiceAdapter(requireContext(), R.layout.more_services_view, list));

                                builder.setView(view);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else if (object.name.equals(getResources().getString(R.string.broadband))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                            }
                            if (intent != null) startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(item);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

                    billPaymentGrid.addView(item, layoutParams);
                }

                billPaymentGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Once only: setting the cells' params lays the grid out again, which would call this
                                // again on every pass, endlessly.
                                billPaymentGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // The same equal split as the recharge grid, applied to the
                                // bill-payment grid's measured size and its own row and column
                                // counts.
                                int parentWidth = billPaymentGrid.getWidth();
                                int parentHeight = billPaymentGrid.getHeight();
                                int childWidth = parentWidth / billPaymentGrid.getColumnCount();
                                int childHeight = parentHeight / billPaymentGrid.getRowCount();

                                int columnCount = billPaymentGrid.getColumnCount();
                                int rowCount = billPaymentGrid.getRowCount();

                                for (int row = 0; row < rowCount; row++) {
                                    for (int col = 0; col < columnCount; col++) {
                                        int index = row * columnCount + col;
                                        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) billPaymentGrid.getChildAt(index).getLayoutParams();
                                        layoutParams.width = childWidth - 10;
                                        layoutParams.height = childHeight - 10;
                                        layoutParams.setMargins(5,5,5,5);

                                        billPaymentGrid.getChildAt(index).setLayoutParams(layoutParams);
                                    }
                                }
                            }
                        }
                );
            } else {
                billPaymentCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the qr flag decides whether the QR tile shows. The other arguments are not used
     * here.
     */
    @Override
    public void onPaymentOptionsLoaded(Boolean upiStatus, Boolean upiAppsStatus, Boolean pgwStatus, Boolean iciciBank, Boolean collectPay, Boolean qr, String upiMessage, String upiAppMessage, String pgwMessage, String iciciBankMessage, Boolean paytm, String paytmMessage, Boolean vpa, String vpaMessage) {
        if (qr) qrLayout.setVisibility(View.VISIBLE);
        else qrLayout.setVisibility(View.GONE);
    }

    /**
     * Downloads the news image and shows it in a dialog that can only be closed from its close
     * icon. onResponse starts it when the image conditions are met.
     */
    public class NewsImageDialogTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The download follows the same steps as the other image tasks: only the first URL, with
         * any failure giving a null bitmap.
         */
        public Bitmap doInBackground(String... urls) {

            String url = urls[0];
            Bitmap bitmap = null;

            try {
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The dialog is shown only while the fragment is attached. A null bitmap still opens
            // it, with an empty image view.
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);
                imageView.setImageBitmap(result);

                // Non-cancelable, so the back key and taps outside do not close it, and only the
                // close icon's listener can.
                builder.setCancelable(false);
                builder.setView(view);
                AlertDialog dialog = builder.create();
                // The window exists only after create(). Making its background transparent leaves
                // only the alert_image layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // The close icon's listener is built from this task and the dialog it belongs to.
                ivClose.setOnClickListener(new HomeFragmentNewDialogDismissListener(this, dialog));

                // Clearing the flag stops later home replies from showing this dialog again until
                // HomeActivity.isReady is set true elsewhere.
                HomeActivity.isReady = false;
            }
        }
    }
}
