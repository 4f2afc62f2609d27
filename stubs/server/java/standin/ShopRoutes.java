/*
 * Serves the shop screens from a catalogue read once from shop.json and cached, plus each
 * account's cart, wishlist, addresses and orders kept in state.shop, which mine creates on first
 * use. Product replies are built by product, which adds the review average, wishlist mark and cart
 * quantities, and are paged by page_size. placeOrder prices each line from the catalogue and
 * checks the client's total. It then takes payment by a verified gateway order, by a wallet debit
 * or not at all, stores the order and clears those cart lines. setStatus and advance move orders
 * on and append to each order's history, while cancels and returns of paid orders post refunds
 * through state.post.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * The shop (E-commerce screens): the catalogue of data/shop.json (sliders, categories,
 * sub-categories, brands, products with sizes, home sections, the daily flash sale) and, per
 * account in State.shop, the cart (product_details_id to quantity), the wishlist, the delivery
 * addresses and the orders; the reviews are everyone's. An order is priced from the catalogue: by
 * wallet it is debited (State.post), online it needs a paid Razorpay order of ONLINE_PAYMENT (the
 * gateway's signature), cash on delivery is unpaid. Cancelling a processing order refunds what was
 * paid to the wallet. Orders move on by the courier's act (advance); a delivered one can be
 * reviewed and its returnable products returned (refunded to the wallet).
 */
public final class ShopRoutes {

    /** Order statuses as OrderStatusText numbers them. */
    static final String PROCESSING = "1", DELIVERED = "4", CANCELLED = "5";
    private static JSONObject catalogue;

    private ShopRoutes() {
    }

    static synchronized JSONObject catalogue() throws Exception {
        if (catalogue == null) {
            catalogue = new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("shop.json")), StandardCharsets.UTF_8));
        }
        return catalogue;
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.GET_SLIDERS, r -> {
            JSONArray out = new JSONArray();
            JSONArray sliders = catalogue().getJSONArray("sliders");
            for (int i = 0; i < sliders.length(); i++) {
                out.put(new JSONObject().put("slider_image", sliders.getString(i)));
            }
            return out.toString();
        });
        server.session(ApiUrls.GET_CATEGORIES, r -> catalogue().getJSONArray("categories").toString());
        server.session(ApiUrls.CATEGORIES, r -> catalogue().getJSONArray("categories").toString());
        server.session(ApiUrls.SUB_CATEGORIES, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject sub : each(catalogue().getJSONArray("sub_categories"))) {
                if (sub.getString("category_id").equals(r.get("category_id"))) {
                    out.put(new JSONObject(sub.toString()).put("category_name", find("categories", "category_id", r.get("category_id")).getString("category_name")));
                }
            }
            return out.toString();
        });
        server.session(ApiUrls.SUB_CATEGORY_BRANDS, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject brand : each(catalogue().getJSONArray("brands"))) {
                if (matching(server.state, r.user, "SUBCATEGORY", r.get("sub_category_id"), brand.getString("brand_id")).length() > 0) {
                    out.put(brand);
                }
            }
            return out.toString();
        });
        server.session(ApiUrls.GET_PRODUCTS, r -> {
            if (r.get("type").equals("ID")) {
                return page(matching(server.state, r.user, "PRODUCT", r.get("id"), null), "0").toString();
            }
            JSONArray products = new JSONArray();
            for (JSONObject p : each(catalogue().getJSONArray("products"))) {
                if (indexOf(p.getJSONArray("sections"), r.get("type")) >= 0) {
                    products.put(product(server.state, r.user, p));
                }
            }
            JSONObject reply = new JSONObject().put("products", products);
            if (r.get("type").equals("FLASH_SALE")) {
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                JSONObject sale = catalogue().getJSONObject("flash_sale");
                reply.put("flash", new JSONObject().put("time", day + " " + sale.getString("from")).put("end_time", day + " " + sale.getString("to")).put("status", "1"));
            }
            return reply.toString();
        });
        server.session(ApiUrls.PRODUCTS, r -> page(matching(server.state, r.user, r.get("type"), r.get("id"), null), r.get("offset")).toString());
        server.session(ApiUrls.PRODUCTS_BY_FILTER, r -> page(matching(server.state, r.user, r.get("type"), r.get("id"), null), r.get("offset")).toString());
        server.session(ApiUrls.COUNT_URL, r -> {
            if (r.get("type").equals("QR_COLLECTION")) {
                return MemberReportRoutes.qrCount(r.user);
            }
            if (!r.get("type").matches("CATEGORY|SUBCATEGORY|BRAND|PRODUCT")) {
                return "1";
            }
            return new JSONObject().put("count", String.valueOf(matching(server.state, r.user, r.get("type"), r.get("id"), null).length())).toString();
        });
        server.session(ApiUrls.SEARCH_SUGGESTIONS, r -> {
            String q = r.get("string").trim().toLowerCase(Locale.ROOT);
            JSONArray out = new JSONArray();
            String[][] kinds = {{"categories", "category", "CATEGORY"}, {"sub_categories", "sub_category", "SUBCATEGORY"}, {"brands", "brand", "BRAND"}, {"products", "product", "PRODUCT"}};
            for (String[] kind : kinds) {
                for (JSONObject item : each(catalogue().getJSONArray(kind[0]))) {
                    if (!q.isEmpty() && item.getString(kind[1] + "_name").toLowerCase(Locale.ROOT).contains(q)) {
                        out.put(new JSONObject().put("id", item.getString(kind[1] + "_id")).put("name", item.getString(kind[1] + "_name")).put("type", kind[2]));
                    }
                }
            }
            return out.toString();
        });

        // Cart and wishlist.
        server.session(ApiUrls.CART_LIST, r -> {
            JSONArray out = new JSONArray();
            JSONObject cart = mine(server.state, r.user).getJSONObject("cart");
            for (String id : keys(cart)) {
                JSONObject[] found = variant(id);
                JSONObject p = found[0], v = found[1];
                out.put(new JSONObject(v.toString()).put("quantity", cart.getString(id)).put("product_id", p.getString("product_id"))
                        .put("product_name", p.getString("product_name")).put("image", p.getString("image")).put("igst_rate", p.getString("igst_rate"))
                        .put("cgst_rate", p.getString("cgst_rate")).put("sgst_rate", p.getString("sgst_rate")));
            }
            return out.toString();
        });
        StandInServer.Route updateCart = r -> {
            int quantity;
            try {
                quantity = Integer.parseInt(r.get("quantity").trim());
            } catch (NumberFormatException e) {
                return RequestTypes.CANCEL_FAILED.toString();
            }
            if (variant(r.get("product_details_id")) == null || quantity < 0) {
                return RequestTypes.CANCEL_FAILED.toString();
            }
            JSONObject cart = mine(server.state, r.user).getJSONObject("cart");
            if (quantity == 0) {
                cart.remove(r.get("product_details_id"));
            } else {
                cart.put(r.get("product_details_id"), String.valueOf(quantity));
            }
            return RequestTypes.CANCEL_ORDER.toString();
        };
        server.session(ApiUrls.UPDATE_CART, updateCart);
        server.session(ApiUrls.CART_URL, updateCart);
        server.session(ApiUrls.CART_PRODUCT_URL, r -> mine(server.state, r.user).getJSONObject("cart").remove(r.get("product_details_id")) != null
                ? RequestTypes.CANCEL_ORDER.toString() : RequestTypes.CANCEL_FAILED.toString());
        StandInServer.Route updateWishlist = r -> {
            JSONArray wishlist = mine(server.state, r.user).getJSONArray("wishlist");
            int at = indexOf(wishlist, r.get("product_id"));
            if (matching(server.state, r.user, "PRODUCT", r.get("product_id"), null).length() == 0) {
                return RequestTypes.CANCEL_FAILED.toString();
            } else if (r.get("type").equals("1")) {
                if (at >= 0) {
                    return "3";
                }
                wishlist.put(r.get("product_id"));
            } else if (r.get("type").equals("2")) {
                if (at < 0) {
                    return RequestTypes.CANCEL_FAILED.toString();
                }
                wishlist.remove(at);
            } else {
                return "4";
            }
            return RequestTypes.CANCEL_ORDER.toString();
        };
        server.session(ApiUrls.UPDATE_WISHLIST, updateWishlist);
        server.session(ApiUrls.WISHLIST_URL, updateWishlist);
        server.session(ApiUrls.WISHLIST_PRODUCTS, r -> {
            JSONArray out = new JSONArray();
            JSONArray wishlist = mine(server.state, r.user).getJSONArray("wishlist");
            for (int i = 0; i < wishlist.length(); i++) {
                out.put(product(server.state, r.user, find("products", "product_id", wishlist.getString(i))));
            }
            return out.toString();
        });

        // Addresses: the account's own (its profile) first, then the ones added here.
        server.session(ApiUrls.DEFAULT_ADDRESS, r -> profileAddress(r.user).toString());
        server.session(ApiUrls.ADDRESS_LIST, r -> new JSONObject().put("default_address", profileAddress(r.user))
                .put("address", mine(server.state, r.user).getJSONArray("addresses")).toString());
        server.session(ApiUrls.ADD_ADDRESS, r -> saveAddress(server.state, r, null));
        server.session(ApiUrls.UPDATE_ADDRESS, r -> saveAddress(server.state, r, r.get("address_id")));
        server.session(ApiUrls.DELETE_ADDRESS, r -> {
            JSONArray addresses = mine(server.state, r.user).getJSONArray("addresses");
            for (int i = 0; i < addresses.length(); i++) {
                if (addresses.getJSONObject(i).getString("address_id").equals(r.get("address_id"))) {
                    addresses.remove(i);
                    return RequestTypes.DELETE_SUCCESS.toString();
                }
            }
            return RequestTypes.CANCEL_FAILED.toString();
        });
        server.session(ApiUrls.DELIVERY_CHARGES, r -> {
            BigDecimal amount = amount(r.get("amount"));
            return amount == null ? RequestTypes.CANCEL_FAILED.toString() : delivery(amount).toPlainString();
        });

        // Orders.
        server.session(ApiUrls.ONLINE_PAYMENT, r -> {
            BigDecimal amount = amount(r.get("amount"));
            if (amount == null || amount.signum() <= 0) {
                return GatewayRoutes.fail("Please enter a valid amount");
            }
            String orderId = "order_" + State.hex(7);
            server.state.gatewayOrders.put(orderId, new JSONObject().put("order_id", orderId).put("gateway", "razorpay").put("customer_id", r.user.customerId)
                    .put("amount", amount.toPlainString()).put("txn_type", "shop").put("paid", false));
            return GatewayRoutes.ok().put("r_order_id", orderId).put("payment_id", "PR" + server.state.gatewayOrders.size()).toString();
        });
        server.session(ApiUrls.PLACE_ORDER, r -> placeOrder(server.state, r));
        server.session(ApiUrls.ORDER_COUNT, r -> new JSONObject().put("count", String.valueOf(orders(server.state, r.user, r.get("status")).length())).toString());
        server.session(ApiUrls.ORDER_LIST, r -> {
            JSONArray all = orders(server.state, r.user, r.get("status")), out = new JSONArray();
            int from = offset(r.get("offset")), size = catalogue().getInt("page_size");
            for (int i = from; i < all.length() && i < from + size; i++) {
                JSONObject o = all.getJSONObject(i);
                out.put(new JSONObject().put("order_id", o.getString("order_id")).put("order_number", o.getString("order_number"))
                        .put("order_date", o.getString("order_date")).put("order_status", o.getString("order_status")).put("total_amount", o.getString("total_amount")));
            }
            return out.toString();
        });
        server.session(ApiUrls.ORDER_DETAILS, r -> {
            JSONObject o = order(server.state, r.user, r.get("order_id"));
            if (o == null) {
                return RequestTypes.CANCEL_FAILED.toString();
            }
            JSONObject head = new JSONObject(o.toString());
            head.remove("order_details");
            head.remove("history");
            return new JSONObject().put("order", head).put("order_details", o.getJSONArray("order_details")).toString();
        });
        server.session(ApiUrls.TRACK_ORDER, r -> {
            JSONObject o = order(server.state, r.user, r.get("order_id"));
            return o == null ? new JSONArray().toString() : o.getJSONArray("history").toString();
        });
        server.session(ApiUrls.CANCEL_ORDER, r -> {
            JSONObject o = order(server.state, r.user, r.get("order_id"));
            if (o == null || !o.getString("order_status").equals(PROCESSING)) {
                return RequestTypes.CANCEL_FAILED.toString();
            }
            if (o.getString("payment_status").equals("1")) {
                server.state.post(r.user, new BigDecimal(o.getString("total_amount")), BigDecimal.ZERO, "Shop refund", "Refund of cancelled order " + o.getString("order_number"));
            }
            setStatus(o, CANCELLED);
            return RequestTypes.CANCEL_ORDER.toString();
        });
        server.session(ApiUrls.RETURN_PRODUCT_URL, r -> {
            JSONObject o = order(server.state, r.user, r.get("order_id"));
            JSONObject item = null;
            for (JSONObject d : o == null ? new JSONObject[0] : each(o.getJSONArray("order_details"))) {
                item = d.getString("product_details_id").equals(r.get("product_details_id")) ? d : item;
            }
            if (item == null || !o.getString("order_status").equals(DELIVERED)) {
                return RequestTypes.CANCEL_FAILED.toString();
            } else if (item.getString("is_returned").equals("1")) {
                return "3";
            } else if (!item.getString("is_product_returnable").equals("1")) {
                return "4";
            }
            item.put("is_returned", "1").put("return_reason", r.get("reason"));
            if (o.getString("payment_status").equals("1")) {
                server.state.post(r.user, new BigDecimal(item.getString("total_amount")), BigDecimal.ZERO, "Shop refund",
                        "Return of " + item.getString("product_name") + ", order " + o.getString("order_number"));
            }
            return RequestTypes.CANCEL_ORDER.toString();
        });

        // Reviews: anyone reads them; a customer writes one per product bought and delivered.
        StandInServer.Route ownReview = r -> {
            JSONObject mine = review(server.state, r.user, r.get("product_id"));
            return mine == null ? "1" : new JSONObject().put("rating_id", mine.getString("rating_id")).put("rating", mine.getString("rating"))
                    .put("review", mine.getString("review")).toString();
        };
        server.session(ApiUrls.GET_CUSTOMER_REVIEW, ownReview);
        server.session(ApiUrls.ORDER_ACTION_URL, ownReview);
        server.session(ApiUrls.GET_REVIEWS, r -> {
            JSONArray out = new JSONArray();
            int from = offset(r.get("offset")), size = catalogue().getInt("page_size"), seen = 0;
            for (JSONObject rv : each(reviews(server.state))) {
                if (rv.getString("product_id").equals(r.get("product_id")) && seen++ >= from && out.length() < size) {
                    out.put(new JSONObject().put("customer_name", rv.getString("customer_name")).put("rating", rv.getString("rating"))
                            .put("review", rv.getString("review")).put("review_date", rv.getString("review_date")));
                }
            }
            return out.toString();
        });
        server.session(ApiUrls.REVIEW_COUNT, r -> {
            int n = 0;
            for (JSONObject rv : each(reviews(server.state))) {
                n += rv.getString("product_id").equals(r.get("product_id")) ? 1 : 0;
            }
            return new JSONObject().put("count", String.valueOf(n)).toString();
        });
        server.session(ApiUrls.SAVE_REVIEW_URL, r -> {
            BigDecimal rating = amount(r.get("rating"));
            if (rating == null || rating.compareTo(BigDecimal.ONE) < 0 || rating.compareTo(new BigDecimal(5)) > 0 || !bought(server.state, r.user, r.get("product_id"))) {
                return RequestTypes.CANCEL_FAILED.toString();
            }
            JSONObject mine = review(server.state, r.user, r.get("product_id"));
            if (mine == null) {
                mine = new JSONObject().put("rating_id", String.valueOf(reviews(server.state).length() + 1)).put("product_id", r.get("product_id"))
                        .put("customer_id", r.user.customerId).put("customer_name", r.user.firstName + " " + r.user.lastName);
                reviews(server.state).put(mine);
            }
            mine.put("rating", rating.stripTrailingZeros().toPlainString()).put("review", r.get("review")).put("review_date", now());
            return RequestTypes.CANCEL_ORDER.toString();
        });
    }

    /** The courier's act: the order (by id or number) of any account moves to the status (OrderStatusText: 2 packed, 3 shipped, 4 delivered); false when there is no such order or it was cancelled. */
    public static boolean advance(State state, String order, String status) throws Exception {
        synchronized (state) {
            for (String customerId : keys(state.shop)) {
                if (customerId.equals("reviews")) {
                    continue;
                }
                for (JSONObject o : each(state.shop.getJSONObject(customerId).getJSONArray("orders"))) {
                    if ((o.getString("order_id").equals(order) || o.getString("order_number").equals(order)) && !o.getString("order_status").equals(CANCELLED)) {
                        setStatus(o, status);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static String placeOrder(State state, Request r) throws Exception {
        JSONObject shop = mine(state, r.user);
        JSONArray lines;
        try {
            lines = new JSONArray(r.get("order_details_list"));
        } catch (Exception e) {
            return RequestTypes.CANCEL_FAILED.toString();
        }
        boolean local = r.get("state").trim().equalsIgnoreCase(profileAddress(r.user).getString("state"));
        BigDecimal products = BigDecimal.ZERO, discount = BigDecimal.ZERO;
        JSONArray details = new JSONArray();
        for (JSONObject line : each(lines)) {
            JSONObject[] found = variant(line.optString("product_details_id"));
            int quantity = line.optInt("quantity", 0);
            if (found == null || quantity <= 0) {
                return RequestTypes.CANCEL_FAILED.toString();
            }
            JSONObject p = found[0], v = found[1];
            BigDecimal price = new BigDecimal(v.getString("unit_price")), rate = new BigDecimal(v.getString("discount")), q = new BigDecimal(quantity);
            BigDecimal offer = rate.signum() > 0 ? price.subtract(price.multiply(rate).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP) : price;
            BigDecimal total = offer.multiply(q), off = price.multiply(q).subtract(total);
            products = products.add(total);
            discount = discount.add(off);
            BigDecimal tax = new BigDecimal(p.getString(local ? "cgst_rate" : "igst_rate")).multiply(local ? new BigDecimal(2) : BigDecimal.ONE);
            BigDecimal base = total.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(tax), 2, RoundingMode.HALF_UP);
            BigDecimal half = new BigDecimal(p.getString("cgst_rate")).multiply(base).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            details.put(new JSONObject().put("order_details_id", String.valueOf(details.length() + 1)).put("product_details_id", v.getString("product_details_id"))
                    .put("product_id", p.getString("product_id")).put("product_name", p.getString("product_name")).put("image", p.getString("image"))
                    .put("size", v.getString("size")).put("measurement_unit", v.getString("measurement_unit")).put("unit_name", v.getString("unit_name"))
                    .put("quantity", String.valueOf(quantity)).put("unit_price", v.getString("unit_price")).put("discount_rate", v.getString("discount"))
                    .put("discount_amount", off.toPlainString()).put("cgst_rate", local ? p.getString("cgst_rate") : "0").put("sgst_rate", local ? p.getString("sgst_rate") : "0")
                    .put("igst_rate", local ? "0" : p.getString("igst_rate")).put("cgst_amount", local ? half.toPlainString() : "0.00")
                    .put("sgst_amount", local ? half.toPlainString() : "0.00")
                    .put("igst_amount", local ? "0.00" : new BigDecimal(p.getString("igst_rate")).multiply(base).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString())
                    .put("total_amount", total.toPlainString()).put("is_product_returnable", p.getString("returnable")).put("is_returned", "0"));
        }
        if (details.length() == 0 || r.get("name").trim().isEmpty() || r.get("address").trim().isEmpty() || !r.get("pincode").trim().matches("\\d{6}")) {
            return RequestTypes.CANCEL_FAILED.toString();
        }
        BigDecimal charges = delivery(products), total = products.add(charges), sent = amount(r.get("total_amount"));
        if (sent == null || sent.compareTo(total) != 0) {
            return RequestTypes.CANCEL_FAILED.toString();
        }
        String paymentType = r.get("payment_type"), paymentStatus = "2", paymentId = "";
        String number = "ORD" + (10001 + orderCount(state));
        if (paymentType.equals("1")) {
            JSONObject paid;
            try {
                paid = new JSONObject(r.get("razorpay_payment_details"));
            } catch (Exception e) {
                return RequestTypes.PAYMENT_MODE_NOT_FOUND.toString();
            }
            String orderId = paid.optString("razorpay_order_id"), payment = paid.optString("razorpay_payment_id");
            JSONObject gw = GatewayRoutes.openOrder(state, r, orderId, "razorpay");
            if (gw == null || !"shop".equals(gw.optString("txn_type")) || new BigDecimal(gw.getString("amount")).compareTo(total) != 0
                    || !payment.startsWith("pay_") || !GatewayRoutes.razorpaySignature(orderId, payment).equals(paid.optString("razorpay_signature"))) {
                return RequestTypes.VERIFICATION_FAILED.toString();
            }
            gw.put("paid", true).put("payment_id", payment);
            paymentStatus = "1";
            paymentId = payment;
        } else if (paymentType.equals("2")) {
            if (!state.post(r.user, BigDecimal.ZERO, total, "Shop order", "Shop order " + number)) {
                return RequestTypes.INSUFFICIENT_BALANCE.toString();
            }
            paymentStatus = "1";
        } else if (!paymentType.equals("3")) {
            return RequestTypes.PAYMENT_MODE_NOT_FOUND.toString();
        }
        Date placed = new Date();
        JSONObject order = new JSONObject().put("order_id", String.valueOf(orderCount(state) + 1)).put("order_number", number)
                .put("order_date", stamp(placed)).put("expected_delivery_date", stamp(new Date(placed.getTime() + catalogue().getInt("delivery_days") * 86400000L)))
                .put("payment_type", paymentType).put("order_type", "1").put("order_status", PROCESSING).put("payment_status", paymentStatus).put("payment_id", paymentId)
                .put("total_product_amount", products.toPlainString()).put("delivery_charges", charges.toPlainString()).put("total_amount", total.toPlainString())
                .put("total_discount", discount.toPlainString()).put("name", r.get("name").trim()).put("mobile_number", r.get("mobile_number").trim())
                .put("address", r.get("address").trim()).put("city", r.get("city").trim()).put("district", r.get("district").trim()).put("state", r.get("state").trim())
                .put("pincode", r.get("pincode").trim()).put("order_details", details)
                .put("history", new JSONArray().put(new JSONObject().put("order_status", PROCESSING).put("status_date", stamp(placed))));
        shop.getJSONArray("orders").put(order);
        for (JSONObject d : each(details)) {
            shop.getJSONObject("cart").remove(d.getString("product_details_id"));
        }
        return RequestTypes.ORDER_PLACED.toString();
    }

    private static String saveAddress(State state, Request r, String id) throws Exception {
        String[] keys = {"name", "mobile_number", "address", "pincode", "city", "district", "state"};
        for (String key : keys) {
            if (r.get(key).trim().isEmpty()) {
                return RequestTypes.CANCEL_FAILED.toString();
            }
        }
        if (!r.get("mobile_number").trim().matches("\\d{10}") || !r.get("pincode").trim().matches("\\d{6}")) {
            return RequestTypes.CANCEL_FAILED.toString();
        }
        JSONArray addresses = mine(state, r.user).getJSONArray("addresses");
        JSONObject address = null;
        for (JSONObject a : each(addresses)) {
            address = a.getString("address_id").equals(id) ? a : address;
        }
        if (id != null && address == null) {
            return RequestTypes.CANCEL_FAILED.toString();
        }
        if (address == null) {
            int next = 1;
            for (JSONObject a : each(addresses)) {
                next = Math.max(next, Integer.parseInt(a.getString("address_id")) + 1);
            }
            address = new JSONObject().put("address_id", String.valueOf(next));
            addresses.put(address);
        }
        for (String key : keys) {
            address.put(key, r.get(key).trim());
        }
        return RequestTypes.TYPE_ALIAS_H.toString();
    }

    /** The account's shop part: cart, wishlist, addresses, orders. */
    static JSONObject mine(State state, State.User user) throws Exception {
        if (!state.shop.has(user.customerId)) {
            state.shop.put(user.customerId, new JSONObject().put("cart", new JSONObject()).put("wishlist", new JSONArray())
                    .put("addresses", new JSONArray()).put("orders", new JSONArray()));
        }
        return state.shop.getJSONObject(user.customerId);
    }

    private static JSONArray reviews(State state) throws Exception {
        if (!state.shop.has("reviews")) {
            state.shop.put("reviews", new JSONArray());
        }
        return state.shop.getJSONArray("reviews");
    }

    private static JSONObject review(State state, State.User user, String productId) throws Exception {
        for (JSONObject rv : each(reviews(state))) {
            if (rv.getString("product_id").equals(productId) && rv.getString("customer_id").equals(user.customerId)) {
                return rv;
            }
        }
        return null;
    }

    private static boolean bought(State state, State.User user, String productId) throws Exception {
        for (JSONObject o : each(mine(state, user).getJSONArray("orders"))) {
            for (JSONObject d : each(o.getJSONArray("order_details"))) {
                if (o.getString("order_status").equals(DELIVERED) && d.getString("product_id").equals(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The account's orders, newest first, of the OrdersActivity chip: 1 pending (processing to shipped), 2 delivered, 3 cancelled. */
    private static JSONArray orders(State state, State.User user, String chip) throws Exception {
        JSONArray all = mine(state, user).getJSONArray("orders"), out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            int status = Integer.parseInt(all.getJSONObject(i).getString("order_status"));
            if (chip.equals("1") && status <= 3 || chip.equals("2") && (status == 4 || status == 6) || chip.equals("3") && status == 5) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    private static JSONObject order(State state, State.User user, String id) throws Exception {
        for (JSONObject o : each(mine(state, user).getJSONArray("orders"))) {
            if (o.getString("order_id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static int orderCount(State state) throws Exception {
        int n = 0;
        for (String key : keys(state.shop)) {
            n += key.equals("reviews") ? 0 : state.shop.getJSONObject(key).getJSONArray("orders").length();
        }
        return n;
    }

    private static void setStatus(JSONObject order, String status) throws Exception {
        order.put("order_status", status);
        order.getJSONArray("history").put(new JSONObject().put("order_status", status).put("status_date", now()));
    }

    /** The catalogue's products of the filter (CATEGORY, SUBCATEGORY, BRAND or PRODUCT and its id; a brand within a sub-category when brand is given), with the account's wishlist and cart. */
    private static JSONArray matching(State state, State.User user, String type, String id, String brand) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : each(catalogue().getJSONArray("products"))) {
            String sub = p.getString("sub_category_id");
            boolean hit;
            switch (type) {
                case "CATEGORY":
                    hit = find("sub_categories", "sub_category_id", sub).getString("category_id").equals(id);
                    break;
                case "SUBCATEGORY":
                    hit = sub.equals(id);
                    break;
                case "BRAND":
                    hit = p.getString("brand_id").equals(id);
                    break;
                case "PRODUCT":
                    hit = p.getString("product_id").equals(id);
                    break;
                default:
                    hit = false;
            }
            if (hit && (brand == null || p.getString("brand_id").equals(brand))) {
                out.put(product(state, user, p));
            }
        }
        return out;
    }

    private static JSONArray page(JSONArray all, String offset) throws Exception {
        JSONArray out = new JSONArray();
        int from = offset(offset), size = catalogue().getInt("page_size");
        for (int i = from; i < all.length() && i < from + size; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    /** A product in the reply shape: brand name, rating (the reviews' average), in_wishlist and each size's cart quantity. */
    private static JSONObject product(State state, State.User user, JSONObject p) throws Exception {
        JSONObject shop = mine(state, user);
        BigDecimal sum = BigDecimal.ZERO;
        int n = 0;
        for (JSONObject rv : each(reviews(state))) {
            if (rv.getString("product_id").equals(p.getString("product_id"))) {
                sum = sum.add(new BigDecimal(rv.getString("rating")));
                n++;
            }
        }
        JSONArray sizes = new JSONArray();
        for (JSONObject v : each(p.getJSONArray("varients"))) {
            sizes.put(new JSONObject(v.toString()).put("cart_quantity", shop.getJSONObject("cart").optString(v.getString("product_details_id"), "0")));
        }
        return new JSONObject().put("product_id", p.getString("product_id")).put("product_name", p.getString("product_name"))
                .put("description", p.getString("description")).put("brand_id", p.getString("brand_id"))
                .put("brand_name", find("brands", "brand_id", p.getString("brand_id")).getString("brand_name")).put("image", p.getString("image"))
                .put("in_wishlist", indexOf(shop.getJSONArray("wishlist"), p.getString("product_id")) >= 0 ? "1" : "0")
                .put("rating", n == 0 ? "0" : sum.divide(new BigDecimal(n), 2, RoundingMode.HALF_UP).toPlainString()).put("varients", sizes);
    }

    /** {product, size} of a product_details_id, or null. */
    private static JSONObject[] variant(String id) throws Exception {
        for (JSONObject p : each(catalogue().getJSONArray("products"))) {
            for (JSONObject v : each(p.getJSONArray("varients"))) {
                if (v.getString("product_details_id").equals(id)) {
                    return new JSONObject[]{p, v};
                }
            }
        }
        return null;
    }

    private static JSONObject find(String list, String key, String value) throws Exception {
        for (JSONObject item : each(catalogue().getJSONArray(list))) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return new JSONObject().put(key.replace("_id", "_name"), "").put("category_id", "");
    }

    private static JSONObject profileAddress(State.User user) throws Exception {
        JSONObject p = user.profile;
        return new JSONObject().put("first_name", user.firstName).put("last_name", user.lastName).put("mobile", user.mobile)
                .put("address", p.optString("address")).put("village", p.optString("village")).put("taluka", p.optString("taluka"))
                .put("district", p.optString("district")).put("state", p.optString("state")).put("pincode", p.optString("pincode"));
    }

    private static BigDecimal delivery(BigDecimal amount) throws Exception {
        JSONObject rule = catalogue().getJSONObject("delivery");
        return amount.compareTo(new BigDecimal(rule.getString("free_from"))) >= 0 ? BigDecimal.ZERO : new BigDecimal(rule.getString("charge"));
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static int offset(String text) {
        try {
            return Math.max(0, Integer.parseInt(text.trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return stamp(new Date());
    }

    private static String stamp(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static int indexOf(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static java.util.List<String> keys(JSONObject object) {
        java.util.List<String> out = new java.util.ArrayList<>();
        object.keys().forEachRemaining(out::add);
        return out;
    }

    private static JSONObject[] each(JSONArray array) throws Exception {
        JSONObject[] out = new JSONObject[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.getJSONObject(i);
        }
        return out;
    }
}
