package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * Member management (distributor tools) and retailer-to-retailer payments. State.members, a fresh
 * copy of data/members.json, holds each distributor's commission packages (with one detail row
 * per operator of the services it lists) and, under "members", every downline account's upline
 * and package by customer id. What a distributor may do with its members' wallets is
 * data/member_permissions.json (SettingsRoutes' MEMBER_PERMISSIONS).
 */
final class MemberRoutes {

    private MemberRoutes() {
    }

    static JSONObject seed() {
        try {
            JSONObject data = json("members.json");
            JSONArray packages = data.getJSONArray("packages");
            for (int i = 0; i < packages.length(); i++) {
                JSONObject p = packages.getJSONObject(i);
                p.put("details", details(p.getString("package_id"), new BigDecimal(p.optString("share", "0"))));
            }
            return data;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read members.json", e);
        }
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.VERIFY_MOBILE, r -> server.state.byMobile(r.get("mobile").trim()) == null
                ? RequestTypes.MOBILE_NOT_REGISTERED.toString() : RequestTypes.MOBILE_EXISTS.toString());
        server.session(ApiUrls.EMAIL_OTP, r -> RegistrationRoutes.emailCode(server.state, r.get("email")));
        server.session(ApiUrls.GET_PACKAGES, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : packages(server.state, r.user)) {
                if (p.getString("customer_type").equals(r.get("type"))) {
                    out.put(new JSONObject().put("package_id", p.getString("package_id")).put("package_name", p.getString("package_name")));
                }
            }
            return out.toString();
        });
        // The one-page form (MemberRegistrationNew) sends no birth date and reads registration codes of its own.
        server.session(ApiUrls.REGISTER_MEMBER, r -> {
            String reply = register(server.state, r);
            return r.has("date_of_birth") ? reply : reply.equals(RequestTypes.SUCCESS.toString()) ? RequestTypes.REGISTRATION_SUCCESS.toString()
                    : reply.equals(RequestTypes.FAILED.toString()) ? RequestTypes.REGISTRATION_FAILED.toString()
                    : reply.equals(RequestTypes.ALREADY_EXISTS.toString()) ? RequestTypes.EMAIL_EXISTS.toString() : reply;
        });
        // VerifyMobileOTP's resend: a new code texted to a free number and answered to the screen, which checks it; "1" refuses.
        server.session(ApiUrls.MOBILE_OTP, r -> {
            String mobile = r.get("mobile").trim();
            if (!mobile.matches("[6-9][0-9]{9}") || server.state.byMobile(mobile) != null) {
                return "1";
            }
            String code = server.state.newCode(mobile, 6);
            server.state.outbox.add(mobile + ": your verification code is " + code);
            return code;
        });
        server.session(ApiUrls.MEMBER_LIST, r -> members(server.state, r.user, false));
        server.session(ApiUrls.DMT_MEMBER_LIST, r -> members(server.state, r.user, true));
        server.session(ApiUrls.FUND_TRANSFER, r -> transfer(server.state, r, false));
        server.session(ApiUrls.DMT_FUND_TRANSFER, r -> transfer(server.state, r, true));
        server.session(ApiUrls.PACKAGES, r -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : packages(server.state, r.user)) {
                list.put(new JSONObject().put("package_id", p.getString("package_id")).put("package_name", p.getString("package_name"))
                        .put("customer_type", p.getString("customer_type")));
            }
            return new JSONObject().put("limit", new JSONObject().put("package_limit", limit(server.state, r.user)).put("package_count", String.valueOf(list.length())))
                    .put("packages", list).toString();
        });
        server.session(ApiUrls.CREATE_PACKAGE, r -> createPackage(server.state, r));
        server.session(ApiUrls.GET_PACKAGE_DETAILS, r -> {
            JSONObject p = ownPackage(server.state, r.user, r.get("package_id"));
            return p == null ? "[]" : p.getJSONArray("details").toString();
        });
        server.session(ApiUrls.UPDATE_PACKAGE, r -> updatePackage(server.state, r));
        server.session(ApiUrls.PACKAGE_LIST, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : packages(server.state, r.user)) {
                out.put(new JSONObject().put("package_id", p.getString("package_id")).put("package_name", p.getString("package_name")));
            }
            return out.toString();
        });
        server.session(ApiUrls.MEMBER_DETAILS, r -> memberDetails(server.state, r.user, r.get("downline_customer")));
        server.session(ApiUrls.UPDATE_MEMBER, r -> updateMember(server.state, r));
        server.session(ApiUrls.MY_COMMISSION, r -> myCommission(server.state, r.user));
        server.session(ApiUrls.REWARDS, r -> {
            JSONArray cashbacks = new JSONArray();
            BigDecimal total = BigDecimal.ZERO;
            synchronized (server.state) {
                for (JSONObject row : r.user.ledger) {
                    if (row.getString("transaction_type").equalsIgnoreCase("Cashback")) {
                        cashbacks.put(new JSONObject().put("cashback", row.getString("credit_amount")).put("remark", row.getString("remark"))
                                .put("created_at", row.getString("created_at")));
                        total = total.add(new BigDecimal(row.getString("credit_amount")));
                    }
                }
            }
            return new JSONObject().put("cashbacks", cashbacks).put("total", new JSONObject().put("total_cashback", total.setScale(2).toPlainString())).toString();
        });
        server.session(ApiUrls.RETAILER_BY_MOBILE, r -> retailer(server.state, r.user, r.get("retailer_mobile_number").trim(), false));
        server.session(ApiUrls.RETAILER_DETAILS, r -> retailer(server.state, r.user, r.get("retailer_mobile_number").trim(), true));
        server.session(ApiUrls.RT_TO_RT_TRANSFER, r -> payRetailer(server.state, r));
    }

    private static JSONObject json(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve(name)), StandardCharsets.UTF_8));
    }

    /** One detail row per operator of the priced services: own commission from operators.json, the given one share % of it. */
    private static JSONArray details(String packageId, BigDecimal share) throws Exception {
        JSONObject operators = json("operators.json");
        JSONArray services = json("members.json").getJSONArray("services"), rows = new JSONArray();
        for (int s = 0; s < services.length(); s++) {
            JSONObject service = services.getJSONObject(s);
            JSONArray list = operators.getJSONArray(service.getString("list"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                BigDecimal own = new BigDecimal(o.getString("commission"));
                rows.put(new JSONObject().put("details_id", packageId + "-" + o.getString("operator_id")).put("operator_id", o.getString("operator_id"))
                        .put("package_id", packageId).put("operator_name", o.getString("operator_name")).put("status", "1")
                        .put("self_commission", own.toPlainString()).put("self_type", "1").put("self_flat_percent", "1")
                        .put("commission_surcharge", own.multiply(share).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString())
                        .put("service_id", service.getString("service_id")).put("service", service.getString("service"))
                        .put("type", "1").put("is_flat_percent", "1").put("icon", o.getString("icon")));
            }
        }
        return rows;
    }

    private static java.util.List<JSONObject> packages(State state, State.User owner) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        synchronized (state) {
            JSONArray all = state.members.getJSONArray("packages");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("owner").equals(owner.customerId)) {
                    out.add(all.getJSONObject(i));
                }
            }
        }
        return out;
    }

    private static JSONObject ownPackage(State state, State.User owner, String packageId) throws Exception {
        for (JSONObject p : packages(state, owner)) {
            if (p.getString("package_id").equals(packageId)) {
                return p;
            }
        }
        return null;
    }

    private static String limit(State state, State.User user) throws Exception {
        return state.members.getJSONObject("package_limit").optString(user.customerId, "0");
    }

    private static boolean allowed(State.User user, String flag) throws Exception {
        JSONObject granted = json("member_permissions.json").optJSONObject(user.customerId);
        return granted != null && granted.optString(flag).equals("1");
    }

    /** The account's upline and package ({} for an account under no one). */
    static JSONObject link(State state, State.User user) throws Exception {
        synchronized (state) {
            JSONObject m = state.members.getJSONObject("members").optJSONObject(user.customerId);
            return m == null ? new JSONObject() : m;
        }
    }

    private static String register(State state, Request r) throws Exception {
        String mobile = r.get("mobile").trim(), email = r.get("email").trim(), type = r.get("customer_type");
        if (state.byMobile(mobile) != null) {
            return "4";
        }
        if (state.byEmail(email) != null) {
            return RequestTypes.ALREADY_EXISTS.toString();
        }
        JSONObject p = ownPackage(state, r.user, r.get("package_id"));
        if (!mobile.matches("[6-9][0-9]{9}") || r.get("first_name").trim().isEmpty() || !(type.equals("4") || type.equals("5") || type.equals("6"))
                || p == null || !p.getString("customer_type").equals(type) || !state.codes.containsKey(email.toLowerCase(Locale.ROOT))) {
            return RequestTypes.FAILED.toString();
        }
        State.User user = new State.User();
        synchronized (state) {
            user.customerId = state.nextCustomerId();
            user.displayId = String.format(Locale.ROOT, "%s%04d", type.equals("4") ? "DT" : type.equals("5") ? "RT" : "CT", Integer.parseInt(user.customerId));
            user.firstName = r.get("first_name").trim();
            user.lastName = r.get("last_name").trim();
            user.mobile = mobile;
            user.email = email;
            user.customerType = type;
            user.status = "1";
            user.loginOtp = "0";
            user.balance = BigDecimal.ZERO.setScale(2);
            user.password = state.newCode(mobile, 8);
            user.pin = state.newCode(mobile, 4);
            state.codes.remove(mobile);
            state.codes.remove(email.toLowerCase(Locale.ROOT));
            for (String key : new String[]{"business_name", "gst_number", "date_of_birth", "address", "village", "taluka", "district", "state", "pincode"}) {
                user.profile.put(key, r.get(key).trim());
            }
            state.members.getJSONObject("members").put(user.customerId, new JSONObject().put("upline_id", r.user.customerId).put("package_id", p.getString("package_id"))
                    .put("joined", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new java.util.Date())));
            state.users.put(user.customerId, user);
            state.outbox.add(mobile + ": Welcome " + user.firstName + ", " + r.user.firstName + " " + r.user.lastName + " registered your account "
                    + user.displayId + ". Your PIN is " + user.pin + " and your login password is " + user.password);
        }
        return RequestTypes.SUCCESS.toString();
    }

    private static java.util.List<State.User> downline(State state, State.User upline) throws Exception {
        java.util.List<State.User> out = new java.util.ArrayList<>();
        synchronized (state) {
            for (State.User u : state.users.values()) {
                if (link(state, u).optString("upline_id").equals(upline.customerId)) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    private static String members(State state, State.User upline, boolean dmt) throws Exception {
        JSONArray out = new JSONArray();
        for (State.User u : downline(state, upline)) {
            JSONObject row = new JSONObject().put("customer_id", u.customerId).put("first_name", u.firstName).put("last_name", u.lastName)
                    .put("customer_display_id", u.displayId).put("business_name", u.profile.optString("business_name")).put("mobile", u.mobile)
                    .put("commission_type", "1").put("commission", "0").put("is_percent", "1");
            row.put(dmt ? "money_transfer_wallet_balance" : "wallet_balance", (dmt ? u.dmtBalance : u.balance).setScale(2).toPlainString());
            out.put(row);
        }
        return out.toString();
    }

    /** FUND_TRANSFER / DMT_FUND_TRANSFER: status "1" credits the member from the distributor's wallet, "0" takes it back. */
    private static String transfer(State state, Request r, boolean dmt) throws Exception {
        boolean credit = r.get("status").equals("1");
        State.User member = state.users.get(r.get("downline_id"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.get("amount").trim());
        } catch (NumberFormatException e) {
            return RequestTypes.FAILED.toString();
        }
        String flag = (dmt ? "is_dmt_" : "is_") + (credit ? "credit" : "debit");
        if (member == null || !link(state, member).optString("upline_id").equals(r.user.customerId) || amount.signum() <= 0 || !allowed(r.user, flag)) {
            return RequestTypes.FAILED.toString();
        }
        String remark = r.get("remark").trim(), wallet = dmt ? "dmt" : "recharge";
        synchronized (state) {
            if (credit) {
                if (!state.post(r.user, BigDecimal.ZERO, amount, "Fund Transfer", "To " + member.displayId + (remark.isEmpty() ? "" : ": " + remark))) {
                    return RequestTypes.INSUFFICIENT_BALANCE.toString();
                }
                state.postWallet(member, wallet, amount, BigDecimal.ZERO, "Fund Transfer", "From " + r.user.displayId + (remark.isEmpty() ? "" : ": " + remark));
            } else {
                if (!state.postWallet(member, wallet, BigDecimal.ZERO, amount, "Fund Deduction", "By " + r.user.displayId + (remark.isEmpty() ? "" : ": " + remark))) {
                    return RequestTypes.INSUFFICIENT_BALANCE.toString();
                }
                state.post(r.user, amount, BigDecimal.ZERO, "Fund Deduction", "From " + member.displayId + (remark.isEmpty() ? "" : ": " + remark));
            }
            MemberReportRoutes.record(state, "fund", r.user, member, amount, credit, remark, wallet);
        }
        return RequestTypes.SUCCESS.toString();
    }

    /** CREATE_PACKAGE: a new package (within the limit), or with package_id a rename; "1" done, "2" refused. */
    private static String createPackage(State state, Request r) throws Exception {
        String name = r.get("package_name").trim().toUpperCase(Locale.ROOT), type = r.get("customer_type");
        if (name.isEmpty() || !(type.equals("4") || type.equals("5") || type.equals("6"))) {
            return "2";
        }
        synchronized (state) {
            if (r.has("package_id")) {
                JSONObject p = ownPackage(state, r.user, r.get("package_id"));
                if (p == null || !allowed(r.user, "is_edit_package")) {
                    return "2";
                }
                p.put("package_name", name).put("customer_type", type);
                return "1";
            }
            if (!allowed(r.user, "is_create_package")) {
                return "2";
            }
            if (packages(state, r.user).size() >= Integer.parseInt(limit(state, r.user))) {
                return RequestTypes.LIMIT_REACHED.toString();
            }
            JSONArray all = state.members.getJSONArray("packages");
            int id = 501;
            for (int i = 0; i < all.length(); i++) {
                id = Math.max(id, Integer.parseInt(all.getJSONObject(i).getString("package_id")) + 1);
            }
            all.put(new JSONObject().put("package_id", String.valueOf(id)).put("owner", r.user.customerId).put("package_name", name)
                    .put("customer_type", type).put("details", details(String.valueOf(id), BigDecimal.ZERO)));
        }
        return "1";
    }

    /** UPDATE_PACKAGE: package_list rows by details_id; a percent commission above the distributor's own is refused ("2"). */
    private static String updatePackage(State state, Request r) throws Exception {
        JSONArray rows;
        try {
            rows = new JSONArray(r.get("package_list"));
        } catch (Exception e) {
            return "2";
        }
        if (!allowed(r.user, "is_edit_package")) {
            return "2";
        }
        synchronized (state) {
            java.util.Map<String, JSONObject> mine = new java.util.HashMap<>();
            for (JSONObject p : packages(state, r.user)) {
                JSONArray d = p.getJSONArray("details");
                for (int i = 0; i < d.length(); i++) {
                    mine.put(d.getJSONObject(i).getString("details_id"), d.getJSONObject(i));
                }
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i), d = mine.get(row.optString("details_id"));
                BigDecimal given;
                try {
                    given = new BigDecimal(row.getString("commission_surcharge"));
                } catch (Exception e) {
                    return "2";
                }
                if (d == null || given.signum() < 0 || !row.optString("status").matches("[12]") || !row.optString("type").matches("[12]")
                        || !row.optString("is_flat_percent").matches("[12]")
                        || (row.getString("type").equals("1") && row.getString("is_flat_percent").equals("1") && given.compareTo(new BigDecimal(d.getString("self_commission"))) > 0)) {
                    return "2";
                }
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i), d = mine.get(row.getString("details_id"));
                for (String key : new String[]{"status", "commission_surcharge", "type", "is_flat_percent"}) {
                    d.put(key, row.getString(key));
                }
            }
        }
        return "1";
    }

    /** MY_COMMISSION: the active rows of the account's package, or without one the operators' own rates. */
    private static String myCommission(State state, State.User user) throws Exception {
        JSONArray out = new JSONArray(), rows = null;
        String packageId = link(state, user).optString("package_id");
        synchronized (state) {
            JSONArray all = state.members.getJSONArray("packages");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("package_id").equals(packageId)) {
                    rows = all.getJSONObject(i).getJSONArray("details");
                }
            }
            if (rows == null) {
                rows = details("", BigDecimal.valueOf(100));
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject d = rows.getJSONObject(i);
                if (d.getString("status").equals("1")) {
                    out.put(new JSONObject().put("operator_name", d.getString("operator_name")).put("service", d.getString("service"))
                            .put("commission_surcharge", d.getString("commission_surcharge")).put("type", d.getString("type"))
                            .put("is_flat_percent", d.getString("is_flat_percent")).put("operator_id", d.getString("operator_id")).put("icon", d.getString("icon")));
                }
            }
        }
        return out.toString();
    }

    /**
     * The commission on the amount paid to operator o: [what the account earns, its upline's own].
     * The account's package row for the operator gives it (percent or flat; none when inactive or a
     * surcharge); without a package the operator's own rate (its "commission" percent) does.
     */
    static BigDecimal[] commission(State state, State.User user, JSONObject o, BigDecimal amount) throws Exception {
        BigDecimal own = amount.multiply(new BigDecimal(o.optString("commission", "0"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        String packageId = link(state, user).optString("package_id");
        synchronized (state) {
            JSONArray all = state.members.getJSONArray("packages");
            for (int i = 0; i < all.length(); i++) {
                JSONArray d = all.getJSONObject(i).getJSONArray("details");
                for (int j = 0; all.getJSONObject(i).getString("package_id").equals(packageId) && j < d.length(); j++) {
                    JSONObject row = d.getJSONObject(j);
                    if (row.getString("operator_id").equals(o.optString("operator_id"))) {
                        BigDecimal rate = new BigDecimal(row.getString("commission_surcharge"));
                        BigDecimal given = !row.getString("status").equals("1") || !row.getString("type").equals("1") ? BigDecimal.ZERO
                                : row.getString("is_flat_percent").equals("1") ? amount.multiply(rate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP) : rate;
                        return new BigDecimal[]{given, own};
                    }
                }
            }
        }
        return new BigDecimal[]{own, own};
    }

    /** RETAILER_BY_MOBILE (another retailer to pay) and RETAILER_DETAILS (the account itself, for its QR). */
    private static String retailer(State state, State.User self, String mobile, boolean own) throws Exception {
        State.User u = state.byMobile(mobile);
        if (u == null || !u.customerType.equals("5") || !u.status.equals("1") || (u == self) != own) {
            return new JSONObject().put("status", "0").put("message", u == self && !own ? "You cannot pay yourself" : "No retailer is registered with this mobile number").toString();
        }
        return new JSONObject().put("status", "1").put("message", "").put("data", new JSONObject().put("customer_id", u.customerId)
                .put("first_name", u.firstName).put("last_name", u.lastName).put("customer_display_id", u.displayId)
                .put("business_name", u.profile.optString("business_name", "")).put("photo_file", u.profile.optString("photo_file", ""))).toString();
    }

    /** RT_TO_RT_TRANSFER: the retailer pays another retailer from its wallet. */
    private static String payRetailer(State state, Request r) throws Exception {
        State.User to = state.users.get(r.get("retailer_id"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.get("amount").trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        JSONObject reply = new JSONObject().put("status", "0");
        if (to == null || to == r.user || !to.customerType.equals("5") || amount.signum() <= 0) {
            return reply.put("message", "Invalid transfer").toString();
        }
        String remark = r.get("remark").trim();
        synchronized (state) {
            if (!state.post(r.user, BigDecimal.ZERO, amount, "RT to RT Transfer", "To " + to.displayId + (remark.isEmpty() ? "" : ": " + remark))) {
                return reply.put("message", "Insufficient wallet balance").toString();
            }
            state.post(to, amount, BigDecimal.ZERO, "RT to RT Transfer", "From " + r.user.displayId + (remark.isEmpty() ? "" : ": " + remark));
            MemberReportRoutes.record(state, "rt", r.user, to, amount, true, remark, "recharge");
        }
        return reply.put("status", "1").put("message", "₹ " + amount.setScale(2).toPlainString() + " sent to " + to.firstName + " " + to.lastName).toString();
    }

    private static final String[] MEMBER_FIELDS = {"business_name", "gst_number", "date_of_birth", "address", "village", "pincode", "taluka", "district", "state", "aadhaar_number", "pan_number"};
    private static final String[] MEMBER_FILES = {"aadhar_file", "aadhaar_back_file", "pan_file", "photo_file"};

    private static State.User downlineMember(State state, State.User upline, String id) throws Exception {
        State.User member = state.users.get(id);
        return member != null && link(state, member).optString("upline_id").equals(upline.customerId) ? member : null;
    }

    /** MEMBER_DETAILS (downline_customer): the member's form as EditMember fills it. */
    private static String memberDetails(State state, State.User upline, String id) throws Exception {
        State.User m = downlineMember(state, upline, id);
        if (m == null) {
            return RequestTypes.INVALID.toString();
        }
        JSONObject link = link(state, m), p = null;
        for (JSONObject own : packages(state, upline)) {
            p = own.getString("package_id").equals(link.optString("package_id")) ? own : p;
        }
        JSONObject out = new JSONObject().put("customer_type", m.customerType)
                .put("package_id", link.optString("package_id")).put("package_name", p == null ? "" : p.getString("package_name"))
                .put("first_name", m.firstName).put("last_name", m.lastName).put("mobile", m.mobile).put("email", m.email)
                .put("recharge_wallet_lock", m.profile.optString("recharge_wallet_lock", "0")).put("fund_request_lock", m.profile.optString("fund_request_lock", "0"))
                .put("money_transfer_wallet_lock", m.profile.optString("money_transfer_wallet_lock", "0")).put("kyc_status", m.profile.optString("kyc_status", "0"))
                .put("dmt_activated", m.services.getOrDefault("money_transfer_status", "0"))
                .put("customer_display_id", m.displayId).put("wallet_balance", m.balance.setScale(2).toPlainString())
                .put("upline", upline.firstName + " " + upline.lastName + " (" + upline.displayId + ")");
        for (String key : new String[]{"middle_name", "gender", "marital_status", "occupation", "nominee_name", "nominee_relation", "landmark"}) {
            out.put(key, m.profile.optString(key, ""));
        }
        for (String key : MEMBER_FIELDS) {
            out.put(key, m.profile.optString(key, ""));
        }
        for (String key : MEMBER_FILES) {
            out.put(key, m.profile.optString(key, ""));
        }
        return out.toString();
    }

    /** UPDATE_MEMBER (multipart): the member's names, profile, package and KYC documents; {status, error[]}. */
    private static String updateMember(State state, Request r) throws Exception {
        State.User m = downlineMember(state, r.user, r.get("downline_customer"));
        JSONArray errors = new JSONArray();
        if (m == null) {
            errors.put(new JSONObject().put("downline_customer", "Not your member"));
        } else if (r.get("first_name").trim().isEmpty()) {
            errors.put(new JSONObject().put("first_name", "The first name is required"));
        } else if (ownPackage(state, r.user, r.get("package_id")) == null) {
            errors.put(new JSONObject().put("package_id", "Unknown package"));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "2").put("error", errors).toString();
        }
        synchronized (state) {
            m.firstName = r.get("first_name").trim();
            m.lastName = r.get("last_name").trim();
            for (String key : MEMBER_FIELDS) {
                m.profile.put(key, r.get(key).trim());
            }
            for (String key : MEMBER_FILES) {
                if (r.files.containsKey(key)) {
                    String name = m.customerId + "_" + key + ".jpg";
                    state.uploads.put(name, r.files.get(key));
                    m.profile.put(key, name);
                }
            }
            link(state, m).put("package_id", r.get("package_id"));
        }
        return new JSONObject().put("status", "1").put("error", new JSONArray()).toString();
    }
}
