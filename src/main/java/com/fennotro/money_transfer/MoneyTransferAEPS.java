/*
 * Runs the banking dashboard screen, with cards for money transfer (DMT), AEPS and micro ATM that
 * are shown or hidden from the shared HomeActivity.serviceStatusList. onResume binds the views and
 * click listeners when any member-level service is on, then sends the dashboard API request.
 * onResponse reads each reply according to the currentRequest field, which is set before a request
 * is sent. A dashboard reply fills the balances and the image slider. A check-status reply opens
 * the settlement menu or offers registration, and a register reply opens the beneficiaries screen.
 * Listener callbacks update the options menu, the profile header, the add-money dialog and the
 * launch of EkoPayActivity.
 */
package com.fennotro.money_transfer;

import moneytransfer.clicks.AepsAddMoneyClickListener;
import moneytransfer.clicks.AepsAddMoneyIciciClickListener;
import moneytransfer.clicks.AepsAddMoneyPgClickListener;
import moneytransfer.clicks.AepsBackClickListener;
import clicks.AepsClickListener;
import moneytransfer.clicks.AepsDmtTransactionHistoryClickListener;
import moneytransfer.clicks.AepsFundRequestClickListener;
import moneytransfer.clicks.AepsMobileVerificationClickListener;
import moneytransfer.clicks.AepsSelectUpiAppClickListener;
import moneytransfer.clicks.AepsToggleClickListener;
import clicks.AepsTransactionHistoryClickListener;
import moneytransfer.clicks.AepsWalletSummaryClickListener;
import moneytransfer.clicks.CollectPayRequestClickListener;
import clicks.DmtAddMoneyClickListener;
import clicks.DmtChargesClickListener;
import clicks.DmtDisputeClickListener;
import clicks.DmtFundTransferClickListener;
import clicks.DmtMyEarningClickListener;
import clicks.DmtWalletSummaryClickListener;
import moneytransfer.clicks.MatmMenuClickListener;
import moneytransfer.clicks.OfflineBankTransferReportClickListener;
import moneytransfer.clicks.PaymentTransferMenuClickListener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.assetpacks.m1_2;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

import app.payment.upi.PinResultListener;

import in.co.eko.ekopay.EkoPayActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import slider.ImageSliderListener;

import app.network.AppUtils;
import app.network.ApiRequest;
import app.network.FlagListener;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.ApiUrls;
import app.network.OnFormSubmitListener;
import app.network.ResponseCodes;
import app.network.ResponseListener2;
import app.network.SettlementType;
import app.network.ValuesListener;
import app.network.ViewUtils;
import requests.SenderRequest;

public class MoneyTransferAEPS extends AppCompatActivity
    implements ValuesListener, MoneyTransferListener, ResponseListener2, FlagListener, PinResultListener, OnFormSubmitListener
{
    /**
     * Downloads one bitmap in the background from the URL passed as the first argument, then puts
     * it into profileImage on the main thread. A failed download yields null, which clears the
     * image.
     */
    public class ProfilePhotoTask extends AsyncTask<String, String, Bitmap>
    {

        @Override
        public Bitmap doInBackground(String... as)
        {
            Bitmap bitmap;
            try
            {
                // Only as[0] is read. decodeStream returns null when the bytes are not a decodable
                // image, and that null also reaches onPostExecute.
                bitmap = BitmapFactory.decodeStream((new URL(as[0])).openStream());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                // Any network or URL error is logged and turned into a null bitmap, so
                // onPostExecute still runs.
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            // Relies on profileImage having been assigned by onResume's activated branch before
            // the profile callback starts this task.
            profileImage.setImageBitmap(bitmap);
        }
    }




    /**
     * These view references are assigned only in onResume's activated branch, so they stay null
     * while no member-level service is active.
     */
    public LinearLayout dmtMoneyTransfer;
    public LinearLayout dmtTransactionHistory;
    public LinearLayout dmtWalletSummary;
    public TextView dmtWalletBalance;
    public LinearLayout addMoneyLayout;
    public LinearLayout dmtMyEarning;
    public LinearLayout dmtDispute;
    public LinearLayout dmtCharges;
    public LinearLayout aepsWalletSummary;
    public static final int code = 0;
    public LinearLayout dmtWalletLayout;
    public LinearLayout aepsWalletLayout;
    public LinearLayout dmtFundTransfer;
    public LinearLayout offlineTransferReport;
    public FloatingActionButton homeFab;
    public ScrollView activatedLayout;
    public LinearLayout notActivatedLayout;
    public TextView messageText;
    public CarouselView carouselView;
    public LinearLayout internalPaymentTransferLayout;
    public LinearLayout matmLayout;
    public CardView dmtCard;
    public CardView aepsCard;
    public CardView matmCard;
    /**
     * Set by every onResume and used to decide whether the dashboard request is sent.
     */
    public Boolean isActivated = Boolean.valueOf(false);
    /**
     * Is true from onCreate until the first dashboard reply is fully parsed, so the slider
     * carousel is built only once per activity instance.
     */
    public Boolean isInitialLoad;
    // Identifies which request the next response in onResponse belongs to
    public Integer currentRequest;
    /**
     * The three request tags get the values 1, 2 and 3 in the constructor, and onResponse compares
     * them with currentRequest through compareTo.
     */
    public final Integer requestDashboard;
    public final Integer requestCheckStatus;
    public final Integer requestRegister;
    public TextView memberName;
    public TextView displayId;
    public ImageView profileImage;
    public LinearLayout aepsLayout;
    public LinearLayout aepsTransactionHistory;
    public LinearLayout aepsSettlement;
    public TextView aepsWalletBalance;
    /**
     * Filled by the six-argument onFlagsChanged. If either flag is true, the fund-transfer row
     * becomes visible.
     */
    public Boolean isWalletCreditEnabled;
    public Boolean isWalletDebitEnabled;

    /**
     * Member-level activation flags from the three-argument onFlagsChanged. onCreateOptionsMenu
     * reads them to hide the activation menu items.
     */
    public Boolean isDmtActive;
    public Boolean isAepsActive;
    public Boolean isMatmActive;

    /**
     * The request code passed to startActivityForResult in onFormSubmitted and matched again in
     * onActivityResult.
     */
    public int ekoPayRequestCode;
    /**
     * This class only ever sets it to true, when the dashboard's access_code list contains
     * ResponseCodes.CODE_277.
     */
    public Boolean hasAccessCode;

    /**
     * Every Boolean and Integer field is boxed here, so later booleanValue and compareTo calls
     * never see null. The final request tags must be assigned in this constructor.
     */
    public MoneyTransferAEPS()
    {
        isInitialLoad = Boolean.valueOf(false);
        isWalletCreditEnabled = Boolean.valueOf(false);
        isWalletDebitEnabled = Boolean.valueOf(false);
        currentRequest = Integer.valueOf(0);
        requestDashboard = Integer.valueOf(1);
        requestCheckStatus = Integer.valueOf(2);
        requestRegister = Integer.valueOf(3);
        isDmtActive = Boolean.valueOf(false);
        isAepsActive = Boolean.valueOf(false);
        isMatmActive = Boolean.valueOf(false);
        ekoPayRequestCode = 10923;
        hasAccessCode = Boolean.valueOf(false);
    }

    /**
     * Stores the three member-level service flags. invalidateOptionsMenu then makes the platform
     * call onCreateOptionsMenu again, so the activation items are re-evaluated against the new
     * values.
     */
    @Override
    public void onFlagsChanged(boolean flag, boolean flag1, boolean flag2)
    {
        isDmtActive = Boolean.valueOf(flag);
        isAepsActive = Boolean.valueOf(flag1);
        isMatmActive = Boolean.valueOf(flag2);
        invalidateOptionsMenu();
    }

    /**
     * Runs only when the profile load reports true. It writes "First Last" and the member id into
     * the header and starts the photo download.
     */
    @Override
    public void onProfileLoaded(Boolean aboolean)
    {
        if(aboolean.booleanValue())
        {
            memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayId.setText(AppUtils.currentUser.getId());
            // The file name is trimmed, so a blank or whitespace-only name skips the download. The
            // URL is PROFILE_PHOTO_PATH followed by the file name.
            if(!AppUtils.currentUser.getPhoto_file().trim().equals(""))
                (new ProfilePhotoTask()).execute(new String[] {
                    AppConfig.PROFILE_PHOTO_PATH + AppUtils.currentUser.getPhoto_file()
                });
        }
    }

    /**
     * Maps the seven strings to launch extras for EkoPayActivity: s is the secret key, s1 its
     * timestamp, s2 the developer key, s3 the initiator id, s4 the callback URL, s5 the user code
     * and s6 the logo URL. Any exception is logged and nothing is launched.
     */
    @Override
    public void onFormSubmitted(String s, String s1, String s2, String s3, String s4, String s5, String s6)
    {
        try
        {
            // Copies the key and its timestamp into a small JSON object whose string form becomes
            // callback_url_custom_params. Both values are therefore sent twice: as plain extras
            // and inside that JSON text.
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("secret_key", s);
            jsonobject.put("secret_key_timestamp", s1);
            Intent intent = new Intent(this, EkoPayActivity.class);
            Bundle bundle = new Bundle();
            // Environment and product are fixed to production and aeps. The custom headers extra
            // is always an empty string.
            bundle.putString("environment", "production");
            bundle.putString("product", "aeps");
            bundle.putString("secret_key_timestamp", s1);
            bundle.putString("secret_key", s);
            bundle.putString("developer_key", s2);
            bundle.putString("initiator_id", s3);
            bundle.putString("callback_url", s4);
            bundle.putString("callback_url_custom_headers", "");
            bundle.putString("callback_url_custom_params", jsonobject.toString());
            bundle.putString("user_code", s5);
            bundle.putString("initiator_logo_url", s6);
            // The partner name comes from the app_name resource and the language from the
            // preference that AppUtils has saved.
            bundle.putString("partner_name", getResources().getString(R.string.app_name));
            bundle.putString("language", AppUtils.getSavedLanguage(this));
            intent.putExtras(bundle);
            // The result comes back through onActivityResult under ekoPayRequestCode.
            startActivityForResult(intent, ekoPayRequestCode);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Request code 111 needs a non-null intent. Its inner response text is shown as a toast.
        if(i == 111 && intent != null)
        {
            String s = intent.getStringExtra("ezypay_response_inner");
            // An empty response string is replaced by the no_transaction_done_yet message.
            if(!s.equals(""))
                AppUtils.showToast(this, MessageType.INFO, s);
            else
                AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.no_transaction_done_yet));
        } else
        if(i == ekoPayRequestCode)
        {
            if(j == -1)
            {
                intent.getStringExtra("result");
            } else
            if(j == 0 && intent != null)
            {
                String s2 = intent.getStringExtra("result");
                if(s2 != null)
                    s2.equalsIgnoreCase("");
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Sets the banking title and enables the up arrow, which onSupportNavigateUp turns into a
        // back press.
        super.onCreate(bundle);
        setContentView(R.layout.activity_money_transfer_a_e_p_s);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Set before the helper below is created, so that the first dashboard reply builds the
        // slider.
        isInitialLoad = Boolean.valueOf(true);
        // Only the two top-level containers are looked up here. onResume switches between them and
        // needs them on every resume.
        notActivatedLayout = (LinearLayout)findViewById(R.id.not_activated_layout);
        activatedLayout = (ScrollView)findViewById(R.id.activated_layout);
        (new m1_2(this, this, new HashMap(), this, isInitialLoad)).b();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Each activation item is first made visible when its platform-level entry ("Money
        // Transfer", "AEPS", "Micro ATM") is on. It is then hidden when the member already has
        // that service, either through the callback flag or through the member-level entry ("DMT",
        // "AePS", "MATM").
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);
        MenuItem menuitem = menu.findItem(R.id.miActivateDMT);
        MenuItem menuitem1 = menu.findItem(R.id.miActivateAEPS);
        MenuItem menuitem2 = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem menuitem3 = menu.findItem(R.id.miActivateMATM);
        menuitem.setVisible(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList));
        menuitem1.setVisible(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList));
        menuitem3.setVisible(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList));
        if(isDmtActive.booleanValue() || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList))
            menuitem.setVisible(false);
        // Example: "AEPS" on and both "AePS" and isAepsActive off leaves Activate AEPS visible.
        // Once "AePS" is on, both Activate AEPS and Check AEPS Status are hidden. The check-status
        // item is never made visible here; it keeps its menu-resource default.
        if(isAepsActive.booleanValue() || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList))
        {
            menuitem1.setVisible(false);
            menuitem2.setVisible(false);
        }
        if(isMatmActive.booleanValue() || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList))
            menuitem3.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId())
        {
        // Each activation item closes this screen and opens MoneyTransferInstructions with a true
        // boolean extra named after the service.
        case R.id.miActivateMATM:
        {
            // finish() takes this activity off the back stack, so backing out of the instructions
            // screen does not return here.
            finish();
            Intent intent2 = new Intent(this, MoneyTransferInstructions.class);
            intent2.putExtra("MATMStatus", true);
            startActivity(intent2);
            break;
        }
        case R.id.miActivateAEPS:
        {
            finish();
            Intent intent1 = new Intent(this, MoneyTransferInstructions.class);
            intent1.putExtra("AEPSStatus", true);
            startActivity(intent1);
            break;
        }
        case R.id.miActivateDMT:
        {
            finish();
            Intent intent = new Intent(this, MoneyTransferInstructions.class);
            intent.putExtra("DMTStatus", true);
            startActivity(intent);
            break;
        }
        case R.id.miCheckAEPSStatus:
        {
            // Check AEPS Status sends a SenderRequest of type 5 with this activity as its
            // callback. The item does not close the screen.
            SenderRequest senderrequest = new SenderRequest(this, this, Boolean.valueOf(true), 5);
            senderrequest.start();
            break;
        }
        default:
            break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Static fields are lost when the process is recreated. This puts the list back from the
        // SERVICE_STATUS key written in onSaveInstanceState, and it runs before onResume reads the
        // list.
        HomeActivity.serviceStatusList = (ArrayList)bundle.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onResume()
    {
        // Runs on every return to the screen, so the views are looked up and the listeners bound
        // again each time, and the dashboard is reloaded to refresh the balances.
        super.onResume();
        // The activated layout is chosen if any one of the three member-level entries is on.
        if(ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList))
        {
            isActivated = Boolean.valueOf(true);
            // 8 is View.GONE and 0 is View.VISIBLE, the values used for every visibility call in
            // this class.
            notActivatedLayout.setVisibility(8);
            activatedLayout.setVisibility(0);
            dmtWalletBalance = (TextView)findViewById(R.id.tvDMTWalletBalance);
            carouselView = (CarouselView)findViewById(R.id.carouselView);
            dmtMoneyTransfer = (LinearLayout)findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistory = (LinearLayout)findViewById(R.id.dmt_transaction_history);
            dmtWalletSummary = (LinearLayout)findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = (LinearLayout)findViewById(R.id.add_money_layout);
            dmtMyEarning = (LinearLayout)findViewById(R.id.dmt_my_earning);
            dmtDispute = (LinearLayout)findViewById(R.id.dmt_dispute);
            memberName = (TextView)findViewById(R.id.tvMemberName);
            profileImage = (ImageView)findViewById(R.id.ivPhoto);
            dmtCharges = (LinearLayout)findViewById(R.id.dmt_charges);
            dmtFundTransfer = (LinearLayout)findViewById(R.id.dmt_fund_transfer);
            aepsWalletBalance = (TextView)findViewById(R.id.tvAEPSWalletBalance);
            dmtCard = (CardView)findViewById(R.id.dmt_layout);
            aepsCard = (CardView)findViewById(R.id.aeps_layout);
            aepsLayout = (LinearLayout)findViewById(R.id.aeps);
            aepsTransactionHistory = (LinearLayout)findViewById(R.id.aeps_transaction_history);
            aepsSettlement = (LinearLayout)findViewById(R.id.aeps_settlement);
            aepsWalletSummary = (LinearLayout)findViewById(R.id.aeps_wallet_summary);
            dmtWalletLayout = (LinearLayout)findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = (LinearLayout)findViewById(R.id.aeps_wallet_layout);
            displayId = (TextView)findViewById(R.id.tvDisplayID);
            homeFab = (FloatingActionButton)findViewById(R.id.fabHome);
            internalPaymentTransferLayout = (LinearLayout)findViewById(R.id.internal_payment_transfer_layout);
            TextView textview = (TextView)findViewById(R.id.tvDMTWalletLabel);
            matmCard = (CardView)findViewById(R.id.matm_layout);
            matmLayout = (LinearLayout)findViewById(R.id.matm);
            offlineTransferReport = (LinearLayout)findViewById(R.id.offline_transfer_report);
            // The home button, the internal-transfer row and the offline-report row are always
            // hidden here. Their click listeners are still attached below.
            homeFab.setVisibility(8);
            internalPaymentTransferLayout.setVisibility(8);
            offlineTransferReport.setVisibility(8);
            // Ids that start with DT or MD send a SenderRequest of type 7, and the fund-transfer
            // row keeps its current visibility until the six-argument onFlagsChanged sets it. Any
            // other id gets the row hidden right away.
            if(AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD"))
            {
                (new SenderRequest(this, this, this, 7)).start();
            } else
            {
                dmtFundTransfer.setVisibility(8);
            }
            // A card is shown only when both its platform-level and its member-level entries are
            // on. For example, "Money Transfer" on with "DMT" off hides dmtCard.
            if(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList))
                dmtCard.setVisibility(0);
            else
                dmtCard.setVisibility(8);
            if(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList))
                aepsCard.setVisibility(0);
            else
                aepsCard.setVisibility(8);
            if(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList))
                matmCard.setVisibility(0);
            else
                matmCard.setVisibility(8);
            if(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList))
                dmtWalletLayout.setVisibility(0);
            else
                dmtWalletLayout.setVisibility(8);
            // One wallet strip serves both AEPS and micro ATM. Because && binds tighter than ||,
            // it shows when either full pair is on: for example, "AEPS" off but "Micro ATM" and
            // "MATM" both on still shows it.
            if(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList))
                aepsWalletLayout.setVisibility(0);
            else
                aepsWalletLayout.setVisibility(8);
            (new g8_2(this, this, this, Boolean.valueOf(false), 5)).e();
            // Setting a listener replaces the one bound on an earlier resume, so repeated resumes
            // do not stack handlers.
            dmtMoneyTransfer.setOnClickListener(new AepsMobileVerificationClickListener(this));
            dmtTransactionHistory.setOnClickListener(new AepsDmtTransactionHistoryClickListener(this));
            dmtWalletSummary.setOnClickListener(new DmtWalletSummaryClickListener(this));
            addMoneyLayout.setOnClickListener(new DmtAddMoneyClickListener(this));
            dmtMyEarning.setOnClickListener(new DmtMyEarningClickListener(this));
            dmtDispute.setOnClickListener(new DmtDisputeClickListener(this));
            dmtCharges.setOnClickListener(new DmtChargesClickListener(this));
            dmtFundTransfer.setOnClickListener(new DmtFundTransferClickListener(this));
            aepsLayout.setOnClickListener(new AepsClickListener(this));
            aepsTransactionHistory.setOnClickListener(new AepsTransactionHistoryClickListener(this));
            aepsSettlement.setOnClickListener(new AepsToggleClickListener(this));
            aepsWalletSummary.setOnClickListener(new AepsWalletSummaryClickListener(this));
            homeFab.setOnClickListener(new AepsBackClickListener(this));
            internalPaymentTransferLayout.setOnClickListener(new PaymentTransferMenuClickListener(this));
            matmLayout.setOnClickListener(new MatmMenuClickListener(this));
            offlineTransferReport.setOnClickListener(new OfflineBankTransferReportClickListener(this));
            // Adds the press effect to the DMT rows and the other rows listed. The AEPS rows are
            // not in this array.
            ViewUtils.applyClickEffect(new View[] {
                    dmtMoneyTransfer, dmtTransactionHistory, dmtWalletSummary, addMoneyLayout, dmtMyEarning, dmtDispute, dmtCharges, dmtFundTransfer, internalPaymentTransferLayout, matmLayout, offlineTransferReport
            });
        } else
        {
            // With no member-level service on, only the message layout is shown, with the app name
            // put into the not-activated text.
            isActivated = Boolean.valueOf(false);
            notActivatedLayout.setVisibility(0);
            activatedLayout.setVisibility(8);
            messageText = (TextView)findViewById(R.id.tvMessage);
            String s = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), new Object[] {
                getResources().getString(R.string.app_name)
            });
            messageText.setText(s);
        }
        if(isActivated.booleanValue())
        {
            // currentRequest has to be set before execute, because onResponse reads the reply
            // according to whatever tag it holds when the reply arrives.
            currentRequest = requestDashboard;
            (new ApiRequest(this, this, ApiUrls.MONEY_TRANSFER_DASHBOARD, new HashMap(), this, Boolean.valueOf(false))).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Saves the shared static list so that onRestoreInstanceState can rebuild it after the
        // process is recreated.
        bundle.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatusList);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onFlagsChanged(Boolean aboolean, Boolean aboolean1, Boolean aboolean2, Boolean aboolean3, Boolean aboolean4, Boolean aboolean5)
    {
        // Only the last two of the six flags are used here.
        isWalletCreditEnabled = aboolean4;
        isWalletDebitEnabled = aboolean5;
        LinearLayout linearlayout = dmtFundTransfer;
        byte byte0;
        // The fund-transfer row is visible when credit or debit is enabled. For example, credit
        // false and debit true give 0 (VISIBLE), and both false give 8 (GONE).
        if(isWalletCreditEnabled.booleanValue() || isWalletDebitEnabled.booleanValue())
            byte0 = 0;
        else
            byte0 = 8;
        linearlayout.setVisibility(byte0);
    }

    @Override
    public void onResponse(String s, boolean isError)
    {
        // Error replies are dropped without any message or state change, and currentRequest keeps
        // its value.
        if(isError)
            return;
        if(currentRequest.compareTo(requestDashboard) == 0)
        {
            try
            {
                // The dashboard reply holds a slider array, dmt_balance, and optionally
                // aeps_balance and access_code. A missing required key throws into the catch
                // below, which skips the updates after that point.
                JSONObject jsonobject = new JSONObject(s);
                if(isInitialLoad.booleanValue())
                {
                    // The slider is read only on the first load. Later resumes refresh just the
                    // balances.
                    JSONArray jsonarray = jsonobject.getJSONArray("slider");
                    final ArrayList imageUrls = new ArrayList();
                    for(int j = 0; j < jsonarray.length(); j++)
                        imageUrls.add(jsonarray.getJSONObject(j).getString("slider_image"));

                    // An empty slider array leaves the carousel unconfigured and not shown.
                    if(imageUrls.size() > 0)
                    {
                        carouselView.setSize(imageUrls.size());
                        // Each page loads its image when it is bound, through a SliderImageTask
                        // aimed at that page's ImageView. The URL is SLIDER_IMAGE_PATH followed by
                        // the stored file name.
                        carouselView.setCarouselViewListener(new ImageSliderListener() {

                            @Override
                            public void bindView(View view, int i)
                            {
                                ImageView imageview = (ImageView)view.findViewById(R.id.slider_image);
                                (new SliderImageTask(imageview)).execute(new String[] {
                                    AppConfig.SLIDER_IMAGE_PATH + (String)imageUrls.get(i)
                                });
                            }

                        });
                        carouselView.show();
                    }
                }
                // The balance string is parsed as BigDecimal, and any parse failure falls back to
                // zero. With two decimals and HALF_UP, "1234.5" shows as "₹ 1234.50", "10.005" as
                // "₹ 10.01" and "abc" as "₹ 0.00".
                String s1 = jsonobject.getString("dmt_balance");
                BigDecimal bigdecimal;
                try
                {
                    bigdecimal = new BigDecimal(s1);
                }
                catch(Exception exception)
                {
                    bigdecimal = BigDecimal.ZERO;
                }
                dmtWalletBalance.setText((new StringBuilder()).append("\u20B9 ").append(bigdecimal.setScale(2, RoundingMode.HALF_UP)).toString());
                // aeps_balance is optional. When it is absent, the AEPS balance text keeps its
                // previous value.
                if(jsonobject.has("aeps_balance"))
                {
                    String s2 = jsonobject.getString("aeps_balance");
                    BigDecimal bigdecimal1;
                    try
                    {
                        bigdecimal1 = new BigDecimal(s2);
                    }
                    catch(Exception exception1)
                    {
                        bigdecimal1 = BigDecimal.ZERO;
                    }
                    aepsWalletBalance.setText((new StringBuilder()).append("\u20B9 ").append(bigdecimal1.setScale(2, RoundingMode.HALF_UP)).toString());
                }
                if(jsonobject.has("access_code"))
                {
                    // Scans the access_code entries and stops at the first one whose code equals
                    // the string form of CODE_277.
                    JSONArray jsonarray1 = jsonobject.getJSONArray("access_code");
                    for(int i = 0; i < jsonarray1.length(); i++)
                        if(jsonarray1.getJSONObject(i).getString("access_code").equals(ResponseCodes.CODE_277.toString()))
                        {
                            hasAccessCode = Boolean.valueOf(true);
                            break;
                        }

                }
                // Cleared only after a complete parse. If the first reply fails part-way, the next
                // resume tries to build the slider again.
                isInitialLoad = Boolean.valueOf(false);
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
            }
        } else
        if(currentRequest.compareTo(requestCheckStatus) == 0)
        {
            try
            {
                // A check-status reply of exactly "1" goes straight to the settlement menu with
                // the non-Teldevik beneficiaries path. Any other reply offers registration
                // instead.
                if(s.equals("1"))
                {
                    showSettlementDialog(Boolean.valueOf(false));
                    return;
                }
                // The status dialog offers a Register button. Tapping it dismisses the dialog and
                // sends the registration request.
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
                View view = LayoutInflater.from(this).inflate(R.layout.aeps_settlement_status, null);
                Button button = (Button)view.findViewById(R.id.btnRegister);
                alertdialogbuilder.setView(view);
                final AlertDialog dialog = alertdialogbuilder.create();
                dialog.show();
                button.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                        // The tag is switched before the request is sent, so the reply is routed
                        // to the register branch.
                        currentRequest = requestRegister;
                        HashMap hashmap = new HashMap();
                        // Both the mobile number and the "First Last" name are encrypted through
                        // AppUtils.encryptAes before they go into the form.
                        hashmap.put("mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
                        hashmap.put("name", AppUtils.encryptAes((new StringBuilder()).append(AppUtils.currentUser.getFname()).append(" ").append(AppUtils.currentUser.getLname()).toString()));
                        ApiRequest apirequest = new ApiRequest(MoneyTransferAEPS.this, MoneyTransferAEPS.this, ApiUrls.AEPS_SETTLEMENT_REGISTER, hashmap, MoneyTransferAEPS.this, Boolean.valueOf(true));
                        apirequest.execute();
                    }

                });
                ViewUtils.applyClickEffect(new View[] {
                    button
                });
            }
            catch(Exception exception4)
            {
                exception4.printStackTrace();
            }
        } else
        if(currentRequest.compareTo(requestRegister) == 0)
        {
            try
            {
                // The register reply carries status and message. The message is always shown as a
                // toast, and only status "1" opens AEPSBeneficiaries.
                JSONObject jsonobject1 = new JSONObject(s);
                String s3 = jsonobject1.getString("status");
                String s4 = jsonobject1.getString("message");
                AppUtils.showToast(this, MessageType.INFO, s4);
                if(s3.equals("1"))
                {
                    Intent intent = new Intent(this, AEPSBeneficiaries.class);
                    startActivity(intent);
                }
            }
            catch(Exception exception3)
            {
                exception3.printStackTrace();
            }
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean upiFlag, Boolean bankFlag, Boolean paymentGatewayFlag, Boolean iciciFlag, Boolean upiAppsFlag, Boolean collectPayFlag, String s, String s1,
            String s2, String s3, Boolean dmtFlag, 
            String s4, Boolean aepsFlag, String s5)
    {
        // Builds the add-money dialog. Of its six tiles, only the payment-gateway tile depends on
        // its flag. The UPI, UPI-apps, ICICI and collect-pay tiles are always hidden here, and the
        // bank tile keeps its layout default.
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);
        FrameLayout frameLayout = (RoundRectView)view.findViewById(R.id.upi_layout);
        FrameLayout frameLayout1 = (RoundRectView)view.findViewById(R.id.bank_layout);
        FrameLayout frameLayout2 = (RoundRectView)view.findViewById(R.id.upi_apps_layout);
        FrameLayout frameLayout3 = (RoundRectView)view.findViewById(R.id.payment_gateway_layout);
        FrameLayout frameLayout4 = (RoundRectView)view.findViewById(R.id.icici_layout);
        FrameLayout frameLayout5 = (RoundRectView)view.findViewById(R.id.collect_pay_request_layout);
        TextView textview = (TextView)view.findViewById(R.id.tvUPIMsg);
        TextView textview1 = (TextView)view.findViewById(R.id.tvBankMsg);
        TextView textview2 = (TextView)view.findViewById(R.id.tvUPIAppMsg);
        TextView textview3 = (TextView)view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView textview4 = (TextView)view.findViewById(R.id.tvICICIMsg);
        // s to s3 fill the UPI, UPI-apps, payment-gateway and ICICI message labels in that order.
        textview.setText(s);
        textview2.setText(s1);
        textview3.setText(s2);
        textview4.setText(s3);
        frameLayout.setVisibility(8);
        frameLayout2.setVisibility(8);
        if(paymentGatewayFlag.booleanValue())
            frameLayout3.setVisibility(0);
        else
            frameLayout3.setVisibility(8);
        frameLayout4.setVisibility(8);
        frameLayout5.setVisibility(8);
        alertdialogbuilder.setView(view);
        final AlertDialog dialog = alertdialogbuilder.create();
        // The transparent window background removes the default dialog panel behind the inflated
        // layout. It must be set on the created dialog, so it comes after create().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Every tile listener receives the dialog, so the tile can dismiss it when tapped.
        frameLayout.setOnClickListener(new AepsAddMoneyClickListener(this, dialog));
        frameLayout1.setOnClickListener(new AepsFundRequestClickListener(this, dialog));
        frameLayout2.setOnClickListener(new AepsSelectUpiAppClickListener(this, dialog));
        frameLayout3.setOnClickListener(new AepsAddMoneyPgClickListener(this, dialog));
        frameLayout4.setOnClickListener(new AepsAddMoneyIciciClickListener(this, dialog));
        frameLayout5.setOnClickListener(new CollectPayRequestClickListener(this, dialog));
        ViewUtils.applyClickEffect(new View[] {
            frameLayout, frameLayout1, frameLayout2, frameLayout3, frameLayout4, frameLayout5
        });
    }

    /**
     * useTeldevik decides which beneficiaries screen the bank option opens. The check-status
     * reply passes false.
     */
    public final void showSettlementDialog(final Boolean useTeldevik)
    {
        // Builds the settlement menu with recharge, DMT and bank tiles. Each tile dismisses the
        // dialog before opening its screen.
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.settlement_menu, null);
        FrameLayout frameLayout = (RoundRectView)view.findViewById(R.id.recharge_layout);
        FrameLayout frameLayout1 = (RoundRectView)view.findViewById(R.id.dmt_layout);
        FrameLayout frameLayout2 = (RoundRectView)view.findViewById(R.id.bank_layout);
        TextView textview = (TextView)view.findViewById(R.id.tvRechargeWalletLabel);
        // The DMT tile appears only when the member-level "DMT" entry is on. The recharge and bank
        // tiles are always offered.
        if(ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList))
            frameLayout1.setVisibility(0);
        else
            frameLayout1.setVisibility(8);
        alertdialogbuilder.setView(view);
        final AlertDialog dialog = alertdialogbuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        frameLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, SettlementTransfer.class);
                // The recharge and DMT tiles both open SettlementTransfer, and only the
                // SettlementType extra tells them apart.
                intent.putExtra("SettlementType", SettlementType.RECHARGE);
                startActivity(intent);
            }

        });
        frameLayout1.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", SettlementType.DMT);
                startActivity(intent);
            }

        });
        frameLayout2.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // The bank tile opens TeldevikAEPSBeneficiaries when the flag is true and
                // AEPSBeneficiaries otherwise.
                if(useTeldevik.booleanValue())
                {
                    Intent intent1 = new Intent(MoneyTransferAEPS.this, TeldevikAEPSBeneficiaries.class);
                    startActivity(intent1);
                } else
                {
                    MoneyTransferAEPS moneyTransferAEPS = MoneyTransferAEPS.this;
                    Intent intent = new Intent(moneyTransferAEPS, AEPSBeneficiaries.class);
                    moneyTransferAEPS.startActivity(intent);
                }
            }

        });
        ViewUtils.applyClickEffect(new View[] {
            frameLayout, frameLayout1, frameLayout2
        });
    }

    /**
     * Does the same background download as ProfilePhotoTask, but writes into the ImageView given
     * to its constructor. Each carousel page therefore gets its own target, and a failed download
     * leaves null on that page.
     */
    public class SliderImageTask extends AsyncTask<String, String, Bitmap>
    {

        public ImageView imageView;

        @Override
        public Bitmap doInBackground(String... as)
        {
            Bitmap bitmap;
            try
            {
                bitmap = BitmapFactory.decodeStream((new URL(as[0])).openStream());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }

        /**
         * Keeps the target view that onPostExecute will fill once the download finishes.
         */
        public SliderImageTask(ImageView imageview)
        {
            imageView = imageview;
        }
    }
}
