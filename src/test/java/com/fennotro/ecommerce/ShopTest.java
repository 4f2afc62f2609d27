/*
 * Robolectric tests of the shop against the server that Device.start returns: the catalogue home,
 * categories, search, cart through billing to payment, orders, addresses, wishlist, reviews and
 * returns. start() logs a known customer in without the login screen by setting
 * AppUtils.sessionCustomerId and sessionToken and storing encrypted credentials in login_pref.
 * Each screen is built with Robolectric.buildActivity from the intent the previous screen started,
 * which started() takes and checks. Each step waits with Device.waitFor for the server's reply
 * before the next tap, and results are checked on screen and in server.state.
 */
package com.fennotro.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.ui.EcommerceFragmentNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.network.AppUtils;
import app.network.VolleyHelper;
import standin.StandInServer;
import standin.State;

/** The shop's jobs against the stand-in server, from the shop home as the home tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private StandInServer server;
    /**
     * The customer looked up by mobile. Tests compare its balance and ledger before and after an
     * order.
     */
    private State.User asha;

    @Before
    public void start() {
        server = Device.start();
        asha = server.state.byMobile("9876543210");
        AppUtils.sessionCustomerId = asha.customerId;
        AppUtils.sessionToken = server.state.newToken(asha);
        // commit() writes synchronously, so the values are stored before any screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(asha.mobile)).putString("password", AppUtils.encryptAes(asha.password)).commit();
    }

    @Test
    public void shopHomeShowsTheCatalogue() {
        EcommerceActivity shop = Robolectric.buildActivity(EcommerceActivity.class).setup().get();
        EcommerceFragmentNew home = (EcommerceFragmentNew) shop.getSupportFragmentManager().findFragmentByTag("EcommerceFragmentNew");
        // All four sections load asynchronously, so the wait covers every one of them.
        assertTrue(Device.waitFor(() -> home.categoriesGrid.getChildCount() == 3 && home.featuredProductsGrid.getChildCount() > 0
                && home.bestSellersContainer.getChildCount() > 0 && home.flashSaleContainer.getChildCount() > 0));
        assertEquals("Grocery", text(home.categoriesGrid.getChildAt(0), R.id.tvCategoryName));
        assertEquals("Fortune Sunflower Oil", text(home.bestSellersContainer.getChildAt(0), R.id.tvProductName));
    }

    /** Product page of basmati rice (1 kg, Rs 180 less 10 % = 162): Add to cart, then the cart, billing (profile address, Rs 40 delivery below Rs 499) and payment screens as the app starts them. */
    private PaymentActivity toPayment() {
        ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("ProductID", "1001")).setup().get();
        // The product page is ready once its detail id text is filled from the server.
        assertTrue(Device.waitFor(() -> "5001".equals(((TextView) product.findViewById(R.id.tvProductDetailsID)).getText().toString())));
        product.findViewById(R.id.addToCartView).performClick();
        assertTrue(Device.waitFor(() -> ShadowToast.showedToast(product.getString(R.string.added_to_cart_successfully))));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> cart.cartItemsLayout.getChildCount() == 1));
        // One item at 162.00, the price after discount.
        assertEquals("162.00", cart.totalAmountView.getText().toString());
        cart.checkoutView.performClick();
        BillingInformation billing = Robolectric.buildActivity(BillingInformation.class, started(BillingInformation.class)).setup().get();
        // 162.00 plus the 40.00 delivery charge for orders below 499 gives 202.00. The wait also
        // covers the billing address loading.
        assertTrue(Device.waitFor(() -> "202.00".equals(billing.totalAmountView.getText().toString()) && billing.billingAddress != null));
        billing.payView.performClick();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started(PaymentActivity.class)).setup().get();
        // The payment screen is usable once the wallet balance has arrived.
        assertTrue(Device.waitFor(() -> !pay.walletBalance.equals("0")));
        return pay;
    }

    @Test
    public void categoriesLeadToSubCategoryProducts() {
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> categories.subCategoriesLayout.getChildCount() == 3)); // All, Rice and grains, Edible oil
        categories.subCategoriesLayout.getChildAt(1).performClick();
        SubCategoryActivity rice = Robolectric.buildActivity(SubCategoryActivity.class, started(SubCategoryActivity.class)).setup().get();
        assertTrue(Device.waitFor(() -> rice.products != null && rice.products.size() == 1));
        assertEquals("India Gate Basmati Rice", rice.products.get(0).getProduct_name());

        // A category tapped before the last one's sub-categories came lists only its own.
        int[] replies = {0};
        // Only REQUEST_FINISHED events count, so each reply adds one.
        RequestQueue.RequestEventListener counter = (request, event) -> replies[0] += event == RequestQueue.RequestEvent.REQUEST_FINISHED ? 1 : 0;
        VolleyHelper.getInstance(categories).getRequestQueue().addRequestEventListener(counter);
        categories.categoriesLayout.getChildAt(2).performClick();
        categories.categoriesLayout.getChildAt(1).performClick();
        // Both category taps have been answered before the rows are counted.
        assertTrue(Device.waitFor(() -> replies[0] == 2));
        // Removed so the listener does not count later tests' requests on the shared queue.
        VolleyHelper.getInstance(categories).getRequestQueue().removeRequestEventListener(counter);
        // Three rows remain, not both replies' rows together, so the later reply replaces the
        // earlier one.
        assertEquals(3, categories.subCategoriesLayout.getChildCount()); // All, Smartphones, Chargers and cables
    }

    @Test
    public void searchSuggestsAndFiltersProductsAndOpensOne() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The SearchView's inner text field and suggestion list are found by type inside it.
        android.widget.EditText query = find(search.searchView, android.widget.EditText.class);
        query.requestFocus();
        query.setText("re"); // under 3 letters: nothing is asked
        query.setText("redmi");
        android.widget.ListView list = find(search.searchView, android.widget.ListView.class);
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2)); // the brand and the phone
        assertEquals("Redmi 13C 4G", list.getAdapter().getItem(1));
        // Position 1 is the product suggestion; choosing it runs the product search.
        list.performItemClick(null, 1, 1);
        assertTrue(Device.waitFor(() -> search.products != null && search.products.size() == 1));
        // The found product's card opens its page.
        androidx.recyclerview.widget.RecyclerView.Adapter<?> cards = search.productsView.getAdapter();
        // The first card is created and bound by hand to get a view with the adapter's click
        // listener attached.
        androidx.recyclerview.widget.RecyclerView.ViewHolder card = cards.createViewHolder(search.productsView, cards.getItemViewType(0));
        ((androidx.recyclerview.widget.RecyclerView.Adapter) cards).bindViewHolder(card, 0);
        card.itemView.performClick();
        ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class, started(ProductDetailsActivity.class)).setup().get();
        assertTrue(Device.waitFor(() -> "Redmi 13C 4G".equals(((TextView) product.findViewById(R.id.tvProductName)).getText().toString())));
    }

    @Test
    public void walletOrderDebitsAndCancelRefunds() throws Exception {
        BigDecimal before = asha.balance;
        PaymentActivity pay = toPayment();
        pay.walletButton.setChecked(true);
        pay.orderNowView.performClick();
        assertTrue(Device.waitFor(pay::isFinishing));
        // BigDecimal equality also compares scale, so the debit must be exactly 202.00 less than
        // the starting balance.
        assertEquals(before.subtract(new BigDecimal("202.00")), asha.balance);
        // The newest ledger entry names the order number the server gave.
        assertEquals("Shop order ORD10001", asha.ledger.get(asha.ledger.size() - 1).getString("remark"));

        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> orders.pagedList != null && orders.pagedList.size() == 1));
        // The order is opened by its internal id "1", while the screen shows ORD10001.
        OrdersDetailsActivity details = Robolectric.buildActivity(OrdersDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrdersDetailsActivity.class).putExtra("OrderID", "1")).setup().get();
        assertTrue(Device.waitFor(() -> details.cancelButton.getVisibility() == View.VISIBLE && "ORD10001".contentEquals(details.orderIdText.getText())));
        details.cancelButton.performClick();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Are you sure you want to cancel order ORD10001?", ((TextView) confirm.findViewById(dev.shreyaspatil.MaterialDialog.R.id.textView_message)).getText().toString());
        // tap presses the dialog's yes button only after it has been laid out with a size.
        tap(confirm, details.getString(R.string.yes));
        assertTrue(Device.waitFor(details::isFinishing));
        // compareTo ignores scale, so this checks that the refund restores the balance by value.
        assertEquals(0, before.compareTo(asha.balance));
    }

    @Test
    public void onlineOrderNeedsRazorpaysSignedPayment() throws Exception {
        BigDecimal before = asha.balance;
        PaymentActivity pay = toPayment();
        pay.onlineButton.setChecked(true);
        pay.orderNowView.performClick();
        // A non-empty paymentId means the gateway order for this payment has been created on the
        // server.
        assertTrue(Device.waitFor(() -> !pay.paymentId.isEmpty()));
        String orderId = null;
        // Picks the server's gateway order of type shop; if several match, the last one seen wins.
        for (org.json.JSONObject order : server.state.gatewayOrders.values()) {
            orderId = "shop".equals(order.optString("txn_type")) ? order.getString("order_id") : orderId;
        }
        // Razorpay's checkout can't pay here: the test plays the gateway, first with a forged signature.
        pay.onPaymentSuccess("pay_Shop01", razorpay(orderId, "pay_Shop01", "forged"));
        // A signature that does not verify leaves the order unpaid and shows a failure toast.
        assertTrue(Device.waitFor(() -> ShadowToast.showedToast(pay.getString(R.string.payment_verification_failed))));
        // The signature comes from the server's own signing function, so verification succeeds.
        pay.onPaymentSuccess("pay_Shop01", razorpay(orderId, "pay_Shop01", sign(orderId, "pay_Shop01")));
        assertTrue(Device.waitFor(pay::isFinishing));
        // An online payment leaves the wallet balance untouched.
        assertEquals(before, asha.balance);
        assertTrue(server.state.gatewayOrders.get(orderId).getBoolean("paid"));
    }

    @Test
    public void addressAddedByTheVisibleControlsIsListedAndWishlistKeepsProducts() {
        DeliveryAddressList list = Robolectric.buildActivity(DeliveryAddressList.class).setup().get();
        assertTrue(Device.waitFor(() -> list.addressList.getAdapter() != null && list.addressList.getAdapter().getCount() == 1)); // the profile's
        // Walks up from the first tvName on screen to prove it lies inside addressList.
        View name = list.findViewById(R.id.tvName); // the screen holds no address row of its own: the first is the list's
        while (name != null && name != list.addressList) {
            name = name.getParent() instanceof View ? (View) name.getParent() : null;
        }
        assertEquals(list.addressList, name);
        // The add button must show its label and have a size before it counts as tapped.
        assertTrue(tap(list.addNewButton, list.getString(R.string.add_new_address)));
        Intent add = started(AddNewAddress.class);
        AddNewAddress form = Robolectric.buildActivity(AddNewAddress.class, add).setup().get();
        // Saving with an empty name is refused with an error on the name field.
        assertTrue(tap(form.saveView, "Save Address"));
        assertEquals(form.getString(R.string.please_enter_name), String.valueOf(form.nameInput.getError()));
        form.nameInput.setText("Asha Patil");
        form.mobileNumberInput.setText("9876543210");
        form.addressInput.setText("Flat 12, Sai Residency");
        form.pincodeInput.setText("411001");
        form.talukaInput.setText("Pune City");
        form.districtInput.setText("Pune");
        form.stateInput.setText("Maharashtra");
        assertTrue(tap(form.saveView, "Save Address"));
        assertTrue(Device.waitFor(form::isFinishing));
        // Hands the form's result back to the list as the system would after the form finishes.
        // The list then reloads and holds two addresses.
        shadowOf(list).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(Device.waitFor(() -> list.addressList.getAdapter().getCount() == 2));
        assertEquals("Asha Patil", ((com.fennotro.ecommerce.data.Address) list.addressList.getAdapter().getItem(1)).getName());

        ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("ProductID", "1003")).setup().get();
        // The wishlist icon is tapped only after the product has loaded.
        assertTrue(Device.waitFor(() -> product.product != null));
        product.addWishlistIcon.performClick();
        assertTrue(Device.waitFor(() -> ShadowToast.showedToast(product.getString(R.string.added_to_wishlist_successfully))));
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> wishlist.products != null && wishlist.products.size() == 1));
    }

    @Test
    public void deliveredOrderTakesAReviewAndAReturn() throws Exception {
        PaymentActivity pay = toPayment();
        pay.codButton.setChecked(true);
        pay.orderNowView.performClick();
        assertTrue(Device.waitFor(pay::isFinishing));
        // Moves the order to status "4" on the server directly, in place of a courier.
        assertTrue(standin.ShopRoutes.advance(server.state, "ORD10001", "4")); // the courier delivers it
        OrdersDetailsActivity details = Robolectric.buildActivity(OrdersDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrdersDetailsActivity.class).putExtra("OrderID", "1")).setup().get();
        assertTrue(Device.waitFor(() -> details.productsLayout.getChildCount() == 1));
        // The delivered order's product row offers a review.
        View review = details.productsLayout.getChildAt(0).findViewById(R.id.review_view);
        assertEquals(View.VISIBLE, review.getVisibility());
        review.performClick();
        View[] found = new View[1];
        assertTrue(Device.waitFor(() -> {
            // Searches every shown dialog for a showing one containing txtReview; if several
            // match, the last one wins.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && d.getWindow().getDecorView().findViewById(R.id.txtReview) != null ? d.getWindow().getDecorView() : found[0];
            }
            return found[0] != null;
        }));
        View sheet = found[0];
        sheet.findViewById(R.id.saveView).performClick(); // no stars yet
        assertTrue(ShadowToast.showedToast(details.getString(R.string.please_give_rating)));
        ((android.widget.RatingBar) sheet.findViewById(R.id.ratingBar)).setRating(4);
        ((android.widget.EditText) sheet.findViewById(R.id.txtReview)).setText("Good rice, well packed.");
        sheet.findViewById(R.id.saveView).performClick();
        assertTrue(Device.waitFor(() -> ShadowToast.showedToast(details.getString(R.string.submitted))));
        // Return the product: a reason is needed.
        details.productsLayout.getChildAt(0).findViewById(R.id.return_view).performClick();
        View[] returns = new View[1];
        assertTrue(Device.waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                returns[0] = d.isShowing() && d.getWindow().getDecorView().findViewById(R.id.txtReason) != null ? d.getWindow().getDecorView() : returns[0];
            }
            return returns[0] != null;
        }));
        returns[0].findViewById(R.id.submit).performClick();
        assertTrue(ShadowToast.showedToast(details.getString(R.string.please_enter_reason)));
        ((android.widget.EditText) returns[0].findViewById(R.id.txtReason)).setText("Bag torn");
        returns[0].findViewById(R.id.submit).performClick();
        // A filed return shows the submitted toast and hides the row's return button after the
        // order reloads.
        assertTrue(Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && details.getString(R.string.submitted).equals(ShadowToast.getTextOfLatestToast().toString())
                && details.productsLayout.getChildCount() == 1 && details.productsLayout.getChildAt(0).findViewById(R.id.return_view).getVisibility() != View.VISIBLE));
        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("ProductID", "1001")).setup().get();
        // The submitted review is listed on the product's review page.
        assertTrue(Device.waitFor(() -> reviews.reviews.size() == 1));
    }

    private static com.razorpay.PaymentData razorpay(String orderId, String paymentId, String signature) throws Exception {
        com.razorpay.PaymentData data = new com.razorpay.PaymentData();
        // Each field is set through reflection with setAccessible, so the setters need not be
        // public.
        for (String[] field : new String[][]{{"setOrderId", orderId}, {"setPaymentId", paymentId}, {"setSignature", signature}}) {
            java.lang.reflect.Method setter = com.razorpay.PaymentData.class.getDeclaredMethod(field[0], String.class);
            setter.setAccessible(true);
            setter.invoke(data, field[1]);
        }
        return data;
    }

    private static String sign(String orderId, String paymentId) throws Exception {
        // Calls the server's own signing function so the test can sign as the gateway would.
        java.lang.reflect.Method sign = Class.forName("standin.GatewayRoutes").getDeclaredMethod("razorpaySignature", String.class, String.class);
        sign.setAccessible(true);
        return (String) sign.invoke(null, orderId, paymentId);
    }

    /** Taps the clickable view that shows the text (a dialog's button), as a finger can: one with a size on screen. */
    private static boolean tap(View view, String text) {
        // equalsIgnoreCase matches a label however its case is styled. The walk below then climbs
        // to the first clickable ancestor.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            // Running the main looper completes layout, so the size check reflects what is on
            // screen.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(); // laid out
            // A view with no width or height is not tapped, and the method returns false.
            return v.getWidth() > 0 && v.getHeight() > 0 && v.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first over children in order, returning the first view of the requested type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next screen the app starts, which must be of the given type. */
    private static Intent started(Class<?> type) {
        Intent[] next = new Intent[1];
        // The lambda stores the intent it takes in the array, so the test can return it once the
        // wait ends.
        assertTrue("nothing started", Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // Fails unless the started screen is of the expected class.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
