/*
 * Shows a screen of service tiles grouped into six cards (recharge, bill payment, booking,
 * utilities, others and financial services) and opens the matching screen when a tile is tapped.
 * onCreate binds each card and its grid from the layout, then calls populateServices. That method
 * builds one label list per section, mostly filtered by on/off flags read from the shared static
 * HomeActivity.serviceStatusList. It then inflates one tile per entry and hides any card whose
 * list is empty. Each tile's click handler identifies the tile by its displayed label, not by its
 * position, and chooses the target activity and extras; several financial routes read the flags
 * again at click time.
 */
package com.fennotro.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.network.IdLabel;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ViewUtils;
import app.util.OperatorUtils;
import androidx.core.widget.ImageViewCompat;
import app.aeps.model.AepsMode;
import aeps.PaysprintAepsServiceCodes;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.SelectOperator;

import java.util.ArrayList;

/**
 * Activity that hosts the service grid. All of its state is the twelve view references below, and
 * the tiles themselves are rebuilt by populateServices.
 */
public class AllServices extends AppCompatActivity {

    /**
     * Each card wraps the grid of the same name and is hidden by populateServices when that
     * section has no tiles. These fields are only assigned in onCreate, so they are null until
     * then.
     */
    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard, utilitiesCard, financialServicesCard;
    /**
     * Containers that populateServices clears and refills with inflated tiles. Each one must be
     * bound before populateServices runs.
     */
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid, utilitiesGrid, financialServicesGrid;

    /**
     * Builds every section in a fixed order: recharge, bill payment, booking, utilities, others,
     * financial. Each section gets a list, its grid is cleared, one tile is added per entry, and
     * the card is hidden if the list is empty. The whole body sits in one try block. An exception
     * in any section, such as a null grid, skips every later section, while the sections already
     * built stay on screen.
     */
    public final void populateServices() {
        try {
            // The lists are created fresh on every call. Each IdLabel pairs a drawable id with a
            // display string, and that string is also the key the click handlers match on. Two
            // tiles with the same label would therefore do the same thing.
            ArrayList<IdLabel> rechargeList = new ArrayList<>();
            ArrayList<IdLabel> billPaymentList = new ArrayList<>();
            ArrayList<IdLabel> utilitiesList = new ArrayList<>();
            ArrayList<IdLabel> bookingList = new ArrayList<>();
            ArrayList<IdLabel> financialServicesList = new ArrayList<>();
            ArrayList<IdLabel> othersList = new ArrayList<>();

            // ServiceStatus.getServiceStatus looks the key up in the shared status list. The order
            // of these checks is the order of the tiles. For example, with only Prepaid-Mobile and
            // Landline on, the grid shows two tiles: Prepaid, then Landline.
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatusList)) {
                rechargeList.add(new IdLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatusList)) {
                rechargeList.add(new IdLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatusList)) {
                rechargeList.add(new IdLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatusList)) {
                rechargeList.add(new IdLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            // Clearing first keeps a second call from appending duplicate tiles to the ones
            // already shown.
            rechargeGrid.removeAllViews();
            // The else branch only ever sets GONE and nothing here sets VISIBLE. A card hidden by
            // one call stays hidden even if a later call finds tiles for it.
            if (rechargeList.size() > 0) {
                for (int i = 0; i < rechargeList.size(); i++) {
                    // Inflating with a null parent drops the root layout parameters from the item
                    // XML. The tile's size and margins come only from the params passed to addView
                    // below.
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    // item is a fresh local on each pass, so every click listener captures its own
                    // entry rather than the loop index.
                    IdLabel item = rechargeList.get(i);

                    imageView.setImageResource(item.getId());
                    textView.setText(item.getName());
                    // The listener runs at click time and tests the label against each string
                    // resource in turn through OperatorUtils.matchesString. The first branch that
                    // matches decides the screen.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // Prepaid and postpaid both open MobileActivity and differ only in the
                            // "ServiceType" extra, so the receiving screen depends on that string
                            // being exactly "Prepaid-Mobile" or "Postpaid-Mobile".
                            if (OperatorUtils.matchesString(AllServices.this, R.string.prepaid, item.name)) {
                                intent = new Intent(AllServices.this, MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.postpaid, item.name)) {
                                intent = new Intent(AllServices.this, MobileActivity.class);
                                intent.putExtra("ServiceType", "Postpaid-Mobile");
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.dth, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperator.class);
                                intent.putExtra("ServiceType", "DTH");
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.landline, item.name)) {
                                // Landline goes to SelectOperatorNew. Instead of a plain
                                // "ServiceType" string, it hands the number 5, the key names
                                // "ServiceID" and "ServiceName", and the landline string resource
                                // to OperatorUtils.putServiceExtras.
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(5, intent, "ServiceID", "ServiceName", R.string.landline);

                            } else {
                                // An unmatched label returns before startActivity, so
                                // startActivity is never called with the still-null intent.
                                return;
                            }
                            startActivity(intent);
                        }
                    });
                    // Shared tile styling from ViewUtils is applied before the tile is added to
                    // its grid.
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // Undefined start with weight 1 lets GridLayout place the tile in the next
                    // free cell and share spare row width across weighted columns. Together with
                    // width 0, a row of four tiles splits the grid width into four equal columns
                    // instead of sizing each tile to its content.
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    // These margins are raw pixels, not dp, so the gap between tiles shrinks on
                    // denser screens.
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    rechargeGrid.addView(view, params);
                }
            } else rechargeCard.setVisibility(View.GONE);

            // The bill-payment section follows the same pattern. Tile order is Electricity, Gas,
            // Insurance, BroadBand, and only the flags that are on produce a tile.
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatusList)) {
                billPaymentList.add(new IdLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatusList)) {
                billPaymentList.add(new IdLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            // Without braces, only the next statement depends on this check.
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatusList))
                billPaymentList.add(new IdLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));

            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatusList))
                billPaymentList.add(new IdLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));


            // Same clear-then-fill step as recharge, so a repeat call rebuilds this grid from
            // scratch.
            billPaymentGrid.removeAllViews();
            if (billPaymentList.size() > 0) {
                for (int i = 0; i < billPaymentList.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    IdLabel item = billPaymentList.get(i);
                    imageView.setImageResource(item.getId());
                    textView.setText(item.getName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // Every bill-payment route opens SelectOperatorNew. Only the number
                            // and string resource handed to putServiceExtras differ: 6 for
                            // electricity, 7 gas, 8 insurance, 10 broadband.
                            if (OperatorUtils.matchesString(AllServices.this, R.string.electricity, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(6, intent, "ServiceID", "ServiceName", R.string.electricity);

                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.gas, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(7, intent, "ServiceID", "ServiceName", R.string.gas);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.insurance, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(8, intent, "ServiceID", "ServiceName", R.string.insurance);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.broadband, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                            } else {
                                // A label that matches none of the four branches leaves the tap
                                // without effect.
                                return;
                            }
                            startActivity(intent);
                        }
                    });
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    billPaymentGrid.addView(view, params);
                }
            } else billPaymentCard.setVisibility(View.GONE);


            // Booking tiles are added without any status check. The list always holds four
            // entries, so the else that hides bookingCard cannot fire.
            bookingList.add(new IdLabel(R.drawable.ic_baseline_directions_bus_24, getResources().getString(R.string.bus_ticket)));
            bookingList.add(new IdLabel(R.drawable.ic_baseline_flight_24, getResources().getString(R.string.flights_tickets)));
            bookingList.add(new IdLabel(R.drawable.ic_baseline_directions_railway_24, getResources().getString(R.string.railway_ticket)));
            bookingList.add(new IdLabel(R.drawable.ic_baseline_hotel_24, getResources().getString(R.string.hotel)));

            bookingGrid.removeAllViews();
            if (bookingList.size() > 0) {
                for (int i = 0; i < bookingList.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    IdLabel item = bookingList.get(i);
                    imageView.setImageResource(item.getId());
                    textView.setText(item.getName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Every booking tile shows the same coming-soon info toast and starts
                            // nothing.
                            AppUtils.showToast(AllServices.this, MessageType.INFO, getResources().getString(R.string.coming_soon));
                        }
                    });
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    bookingGrid.addView(view, params);
                }
            } else bookingCard.setVisibility(View.GONE);

            // Google Play and FasTag depend on their flags. The two tiles added after them are
            // unconditional, so utilitiesList has at least two entries and utilitiesCard is never
            // hidden by this code.
            if (ServiceStatus.getServiceStatus("Google Play", HomeActivity.serviceStatusList)) {
                utilitiesList.add(new IdLabel(R.drawable.ic_google_play_store, getResources().getString(R.string.google_play_store)));
            }
            if (ServiceStatus.getServiceStatus("FasTag", HomeActivity.serviceStatusList)) {
                utilitiesList.add(new IdLabel(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
            }
            utilitiesList.add(new IdLabel(R.drawable.ic_utilities_payments, getResources().getString(R.string.utilities_payments)));
            utilitiesList.add(new IdLabel(R.drawable.ic_baseline_card_giftcard_24, getResources().getString(R.string.gift_vouchers)));

            utilitiesGrid.removeAllViews();
            if (utilitiesList.size() > 0) {
                for (int i = 0; i < utilitiesList.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    IdLabel item = utilitiesList.get(i);
                    imageView.setImageResource(item.getId());
                    textView.setText(item.getName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // Google Play passes 18 and FasTag passes 19 to putServiceExtras. Both
                            // open SelectOperatorNew.
                            if (OperatorUtils.matchesString(AllServices.this, R.string.google_play_store, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.fastag, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(19, intent, "ServiceID", "ServiceName", R.string.fastag);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.utilities_payments, item.name) || OperatorUtils.matchesString(AllServices.this, R.string.gift_vouchers, item.name)) {
                                // The utilities-payments and gift-voucher tiles only show a toast,
                                // and return keeps startActivity from running with a null intent.
                                AppUtils.showToast(AllServices.this, MessageType.INFO, getResources().getString(R.string.coming_soon));
                                return;
                            } else return;
                            startActivity(intent);
                        }
                    });
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    utilitiesGrid.addView(view, params);
                }
            } else {
                utilitiesCard.setVisibility(View.GONE);
            }

            // The first four others tiles are flag-gated: Water, Loan Emi, Credit-Card, Cable TV.
            // The eight after them are always present, so othersCard is never hidden here.
            if (ServiceStatus.getServiceStatus("Water", HomeActivity.serviceStatusList))
                othersList.add(new IdLabel(R.drawable.water, getResources().getString(R.string.water)));

            if (ServiceStatus.getServiceStatus("Loan Emi", HomeActivity.serviceStatusList))
                othersList.add(new IdLabel(R.drawable.ic_loan, getResources().getString(R.string.loan_emi)));

            if (ServiceStatus.getServiceStatus("Credit-Card", HomeActivity.serviceStatusList))
                othersList.add(new IdLabel(R.drawable.ic_baseline_credit_card_40, getResources().getString(R.string.credit_card)));

            if (ServiceStatus.getServiceStatus("Cable TV", HomeActivity.serviceStatusList))
                othersList.add(new IdLabel(R.drawable.tv, getResources().getString(R.string.cable_tv)));

            othersList.add(new IdLabel(R.drawable.ic_dth_connection, getResources().getString(R.string.new_dth_connection)));
            othersList.add(new IdLabel(R.drawable.ic_baseline_train_24, getResources().getString(R.string.metro)));
            othersList.add(new IdLabel(R.drawable.ic_baseline_traffic_24, getResources().getString(R.string.traffic_challan)));
            othersList.add(new IdLabel(R.drawable.ic_baseline_account_balance_wallet_24, getResources().getString(R.string.wallet_recharge)));
            othersList.add(new IdLabel(R.drawable.ic_vip_number, getResources().getString(R.string.vip_number)));
            othersList.add(new IdLabel(R.drawable.ic_phone, getResources().getString(R.string.jio_phone_booking)));
            othersList.add(new IdLabel(R.drawable.ic_baseline_shopping_cart_24, getResources().getString(R.string.shopping_mall)));
            othersList.add(new IdLabel(R.drawable.ic_baseline_videocam_24, getResources().getString(R.string.movie_ticket)));

            // Same rebuild step as the other sections. Tiles appear in list order, with gated ones
            // first.
            othersGrid.removeAllViews();
            if (othersList.size() > 0) {
                for (int i = 0; i < othersList.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    IdLabel item = othersList.get(i);
                    imageView.setImageResource(item.getId());
                    textView.setText(item.getName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // Water (14), loan EMI (12), credit card (11) and cable TV (13) open
                            // SelectOperatorNew with those numbers. Every other label in this
                            // section ends in a coming-soon toast.
                            if (OperatorUtils.matchesString(AllServices.this, R.string.water, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(14, intent, "ServiceID", "ServiceName", R.string.water);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.loan_emi, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.metro, item.name)) {
                                AppUtils.showToast(AllServices.this, MessageType.INFO, getResources().getString(R.string.coming_soon));
                                return;
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.credit_card, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(11, intent, "ServiceID", "ServiceName", R.string.credit_card);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.cable_tv, item.name)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                OperatorUtils.putServiceExtras(13, intent, "ServiceID", "ServiceName", R.string.cable_tv);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.traffic_challan, item.name)) {
                                AppUtils.showToast(AllServices.this, MessageType.INFO, getResources().getString(R.string.coming_soon));
                                return;
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.wallet_recharge, item.name)) {
                                AppUtils.showToast(AllServices.this, MessageType.INFO, getResources().getString(R.string.coming_soon));
                                return;
                            } else if (item.name.equals(getResources().getString(R.string.new_dth_connection))) {
                                AppUtils.showToast(AllServices.this, MessageType.INFO, getResources().getString(R.string.coming_soon));
                                return;
                            } else {
                                // every remaining item is not available yet
                                AppUtils.showToast(AllServices.this, MessageType.INFO, getResources().getString(R.string.coming_soon));
                                return;
                            }
                            // Reached only from the four branches that built an intent. Every
                            // other branch has already returned.
                            startActivity(intent);
                        }
                    });
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    othersGrid.addView(view, params);
                }
            } else othersCard.setVisibility(View.GONE);

            // The money-transfer tile needs both "Money Transfer" and "DMT" to be on. If either is
            // off, or missing from the status list, the tile is left out.
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
                financialServicesList.add(new IdLabel(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer)));
            }
            ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList).booleanValue();
            // "AEPS" and "AePS" are separate keys, and both must report on for the AEPS tile to be
            // added.
            if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                financialServicesList.add(new IdLabel(R.drawable.aeps, getResources().getString(R.string.aeps)));
            }
            ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList).booleanValue();
            // Micro ATM likewise needs both the "Micro ATM" and "MATM" flags.
            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList)) {
                financialServicesList.add(new IdLabel(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
            }

            financialServicesGrid.removeAllViews();
            // Every financial tile is gated by flags, so when all three pairs are off the list is
            // empty and financialServicesCard is hidden.
            if (financialServicesList.size() > 0) {
                for (int i = 0; i < financialServicesList.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    IdLabel item = financialServicesList.get(i);
                    imageView.setImageResource(item.getId());
                    textView.setText(item.getName());

                    // Tiles labelled with any of the three AEPS strings get a wider icon and have
                    // their tint removed, so the drawable's own colours show.
                    if (item.getName().equals(getResources().getString(R.string.aeps)) || item.getName().equals(getResources().getString(R.string.bank_1_AEPS)) || item.getName().equals(getResources().getString(R.string.bank_2_AEPS))) {
                        // Setting the width on the existing layout params is enough here: the tile
                        // has not been added or measured yet, so the new value is used in its
                        // first layout pass. The value is 300 pixels.
                        imageView.getLayoutParams().width = 300;
                        ImageViewCompat.setImageTintList(imageView, null);
                    } else if (item.getName().equals(getResources().getString(R.string.micro_atm))) {
                        // The Micro ATM icon has its colour filter cleared, and null is passed to
                        // ImageViewCompat.setImageTintList.
                        imageView.clearColorFilter();
                        ImageViewCompat.setImageTintList(imageView, null);
                    }

                    // The financial handler re-reads HomeActivity.serviceStatusList at click time.
                    // A tile built while a flag was on can therefore route elsewhere if the shared
                    // list changed in the meantime.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // The bank and UPI money-transfer labels both open
                            // INSTPayMobileVerification and differ only in which boolean extra is
                            // set to true.
                            if (OperatorUtils.matchesString(AllServices.this, R.string.bank_money_transfer_1, item.name)) {
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("bank_mt", true);
                            } else if(OperatorUtils.matchesString(AllServices.this, R.string.upi_money_transfer, item.name)) {
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("upi_mt", true);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.balance_enquiry_1, item.name)) {
                                // These three instant-pay actions start AEPSActivity with an
                                // AepsMode value and return at once. The other branches fall
                                // through to the single startActivity at the end.
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AepsMode.BALANCE_ENQUIRY);
                                startActivity(intent);
                                return;
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.cash_withdrawal_1, item.name)) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AepsMode.CASH_WITHDRAWAL);
                                startActivity(intent);
                                return;
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.mini_statement_1, item.name)) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AepsMode.MINI_STATEMENT);
                                startActivity(intent);
                                return;
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.money_transfer, item.name) || OperatorUtils.matchesString(AllServices.this, R.string.bank_1_DMT, item.name)) {
                                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.aeps, item.name) || OperatorUtils.matchesString(AllServices.this, R.string.bank_1_AEPS, item.name)) {
                                // "AePS" is checked before "TELDEVIK_AEPS"; the first one that is
                                // on decides the screen.
                                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, AEPSMenu.class);

                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);

                                } else {
                                    // With neither AEPS provider on, the instructions screen is
                                    // told through the AEPSStatus extra which service was
                                    // unavailable.
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.micro_atm, item.name)) {
                                // Micro ATM has only one provider check. With MATM off at click
                                // time, it opens the instructions screen with MATMStatus set to
                                // true.
                                if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, MATMMenu.class);

                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("MATMStatus", true);
                                }
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.bank_2_DMT, item.name)) {
                                // This order is the reverse of the money_transfer branch:
                                // "TELDEVIK_DMT" first, then "DMT".
                                if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, TeldevikMobileVerification.class);

                                } else if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);

                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.bank_money_transfer_2, item.name)) {
                                // This label routes exactly like the bank_2_DMT branch above:
                                // TELDEVIK_DMT to TeldevikMobileVerification, DMT to
                                // MoneyTransferAEPS3, otherwise the instructions screen.
                                if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, TeldevikMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.bank_2_AEPS, item.name)) {
                                // "TELDEVIK_AEPS" is checked before "AePS", the reverse of the
                                // aeps branch.
                                if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
                                    // With TELDEVIK_AEPS on, this label opens TeldevikAEPSMenu.
                                    // With only AePS on, it opens MoneyTransferAEPS3.
                                    intent = new Intent(AllServices.this, TeldevikAEPSMenu.class);

                                } else if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.balance_enquiry_2, item.name)) {
                                // Teldevik AEPS actions pass a PaysprintAepsServiceCodes value
                                // under the same "AEPSService" key that the instant-pay actions
                                // use for AepsMode.
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", PaysprintAepsServiceCodes.BALANCE_ENQUIRY);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.cash_withdrawal_2, item.name)) {
                                // Cash withdrawal, mini statement and aadhaar pay all open
                                // TeldevikAEPSActivity and differ only in the service-code extra.
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", PaysprintAepsServiceCodes.CASH_WITHDRAWAL);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.mini_statement_2, item.name)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", PaysprintAepsServiceCodes.MINI_STATEMENT);
                            } else if (OperatorUtils.matchesString(AllServices.this, R.string.aadhaar_pay, item.name)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", PaysprintAepsServiceCodes.AADHAAR_PAY);
                            } else return;
                            startActivity(intent);
                        }
                    });

                    // The financial tiles get the same styling and equal-width column layout as
                    // the other sections.
                    ViewUtils.applyStyle(view);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    financialServicesGrid.addView(view, params);
                }
            } else financialServicesCard.setVisibility(View.GONE);
        } catch (Exception e) {
            // The exception is only printed. The user sees whatever sections were completed before
            // it, with no message.
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the layout must be set before findViewById, and every field must be
     * bound before populateServices reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_services);

        // Requires a theme that supplies an action bar. Otherwise getSupportActionBar returns
        // null, and these calls throw outside any try block, so the activity fails to start.
        getSupportActionBar().setTitle(R.string.all_services);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Shows the up arrow, which is handled by onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each id must exist in activity_all_services. A missing one leaves its field null, and
        // the resulting exception inside populateServices silently stops the sections from that
        // one onward.
        rechargeCard = findViewById(R.id.cvRecharge);
        billPaymentCard = findViewById(R.id.cvBillPayment);
        bookingCard = findViewById(R.id.cvBooking);
        othersCard = findViewById(R.id.cvOthers);
        utilitiesCard = findViewById(R.id.cvUtilities);
        rechargeGrid = findViewById(R.id.glRecharge);
        billPaymentGrid = findViewById(R.id.glBillPayment);
        bookingGrid = findViewById(R.id.glBooking);
        othersGrid = findViewById(R.id.glOthers);
        utilitiesGrid = findViewById(R.id.glUtilities);
        financialServicesCard = findViewById(R.id.cvFinancialServices);
        financialServicesGrid = findViewById(R.id.glFinancialServices);

        // Tiles are built once per creation. The status flags are read at this point, apart from
        // the financial routes, which read them again when tapped.
        populateServices();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button, so leaving this screen does the same thing
        // either way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
