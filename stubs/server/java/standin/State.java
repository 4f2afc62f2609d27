package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's memory: the accounts (seeded from data/users.json), their sessions and
 * device tokens, wallets with a ledger, and pending one-time codes. Every method is synchronized:
 * the HTTP threads share one State.
 */
public final class State {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** One account. */
    public static final class User {
        public String customerId, displayId, firstName, lastName, mobile, email, password, pin, customerType;
        /** "1" active, anything else deactivated. */
        public String status;
        /** How a login is confirmed: "0" no extra step, "1" SMS code, "2" e-mail code. */
        public String loginOtp;
        /** The session token of the latest login or PIN check ("" before any). */
        public String token = "";
        /** The push token of the device the account is bound to ("" before any). */
        public String deviceToken = "";
        public BigDecimal balance;
        public final List<JSONObject> ledger = new ArrayList<>();
        /** The app on this account's device as it last reported (NotifyRoutes): "started" (in front), "stopped" (in the background), "" before any report. */
        public String appState = "";
        /** Recharges and bill payments, oldest first, in the TRANSACTION_HISTORY row shape (RechargeRoutes). */
        public final List<JSONObject> recharges = new ArrayList<>();
        /** Banking, seeded from data/home.json "accounts" (HomeDataRoutes): the service flags by the home reply's key ("aeps_status" ...), the profile fields beyond the above, the AEPS and DMT wallets, settlement registration, and the activation requests sent (request types "1" DMT, "2" AEPS, "6" micro-ATM). */
        public final Map<String, String> services = new LinkedHashMap<>();
        public JSONObject profile = new JSONObject();
        public BigDecimal aepsBalance = BigDecimal.ZERO, dmtBalance = BigDecimal.ZERO;
        public boolean settlementRegistered;
        public final List<String> activationRequests = new ArrayList<>();
        /** The DMT and AEPS wallets' own ledgers (rows as post's), oldest first: see postWallet (HubRoutes). */
        public final List<JSONObject> dmtLedger = new ArrayList<>(), aepsLedger = new ArrayList<>();
        /** Upgraded to a premium account (HomeRoutes' UPGRADE_PREMIUM). */
        public boolean premium;
        /** Wallet area (WalletRoutes): deposits and fund requests, oldest first, in the deposit-history row shape (status "1" approved, "2" rejected, "3" pending, "4" failed); the account's own bank accounts (null until first asked, then seeded from data/wallet.json). */
        public final List<JSONObject> deposits = new ArrayList<>();
        public List<JSONObject> banks;
        /** Account services (AccountRoutes): disputes raised on this account's transactions and UTI PAN coupons bought, oldest first; the UTI PSA registration {status ("0" none, "1" submitted, "2" approved), psa_id, hard_copy_pending, hard_copy_submitted}, null until first asked. */
        public final List<JSONObject> disputes = new ArrayList<>(), utiCoupons = new ArrayList<>();
        public JSONObject uti;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** The SMS and e-mail messages the server has sent, newest last. */
    public final List<String> outbox = new ArrayList<>();
    /** Push messages sent through FCM, oldest first (NotifyRoutes): "to" (a device token or "/topics/<name>"), "data" (the pairs), "sent_time" (ms), "delivered" (handed to the device). */
    public final List<JSONObject> pushes = new ArrayList<>();
    /** Documents uploaded with a profile update (ProfileRoutes), by the file name the profile gives; served under /media/. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** One-time codes by mobile number. */
    public final Map<String, String> codes = new LinkedHashMap<>();
    /** Recharge area, seeded from data/recharge (RechargeRoutes): DTH subscriber accounts, open postpaid bills, wrong-recharge reports. */
    public final List<JSONObject> dthAccounts = new ArrayList<>(), postpaidBills = new ArrayList<>(), wrongRecharges = new ArrayList<>();
    /** Payment-gateway orders by order id (GatewayRoutes): order_id, gateway, customer_id, amount, token, paid, payment_id once paid. */
    public final Map<String, JSONObject> gatewayOrders = new LinkedHashMap<>();
    /** More bill services, seeded from data/more/accounts.json (MoreRoutes): "broadband" bills and "fastag" tags. */
    public JSONObject moreAccounts;
    /** Bill payment (BillRoutes), a fresh copy of data/bills/bills.json: electricity boards, billing units, open electricity and gas bills, insurance policies. */
    public JSONObject bills;
    /** Service engine (ServiceRoutes), fresh copies of data/services.json: the open bills of its services, the VIP numbers not yet sold. */
    public final List<JSONObject> serviceBills = ServiceRoutes.copy("bills"), vipNumbers = ServiceRoutes.copy("vip_numbers");
    /** Money transfer (DmtRoutes), seeded from data/dmt.json: the remitters (senders) of the generic, Eko and Netlink providers by mobile number, each with its beneficiaries; the transfers of every account through them, oldest first, in the DMT history row shape. */
    public final Map<String, JSONObject> dmtRemitters = new LinkedHashMap<>(), ekoRemitters = new LinkedHashMap<>(), netlinkRemitters = new LinkedHashMap<>();
    public final List<JSONObject> dmtTransfers = new ArrayList<>();
    /** Money transfer through Go Processing, InstantPay and Teldevik (DmtProviderRoutes), seeded from data/dmt_providers.json: the remitters by mobile number with their beneficiaries; the one-time codes waiting (GP by trans_id, InstantPay transfers by customer id, Teldevik registrations by stateresp). Their transfers go to dmtTransfers. */
    public final Map<String, JSONObject> gpRemitters = DmtProviderRoutes.seed("gp"), instpayRemitters = DmtProviderRoutes.seed("instpay"), teldevikRemitters = DmtProviderRoutes.seed("teldevik"),
            gpCodes = new LinkedHashMap<>(), instpayCodes = new LinkedHashMap<>(), teldevikCodes = new LinkedHashMap<>();
    /** AEPS (AepsRoutes): a fresh copy of data/aeps.json (banks, the customers' bank accounts by Aadhaar, payout beneficiaries) with every account's AEPS transactions and offline bank transfers, oldest first. */
    public final JSONObject aeps = AepsRoutes.seed();
    /** Teldevik AEPS and micro-ATM (TeldevikRoutes): settlement beneficiaries, settlements, the card transactions Teldevik reported. */
    public final List<JSONObject> teldevikBeneficiaries = TeldevikRoutes.seed("beneficiaries"), teldevikSettlements = new ArrayList<>(), teldevikCardTransactions = TeldevikRoutes.seed("card_transactions");
    /** Shop (ShopRoutes): per customer id its cart, wishlist, addresses and orders; under "reviews" everyone's product reviews. */
    public final JSONObject shop = new JSONObject();
    /** Member area (MemberRoutes): a fresh copy of data/members.json: the distributors' commission packages with their per-operator rows, package limits, and under "members" each downline account's upline_id and package_id by customer id. */
    public final JSONObject members = MemberRoutes.seed();
    /** Money moved between accounts or wallets, oldest first (MemberReportRoutes.record): a distributor's fund transfers to its members ("fund"), wallet-to-wallet internal transfers ("internal"), retailer-to-retailer payments ("rt"). */
    public final List<JSONObject> transfers = new ArrayList<>();
    private int nextCustomerId = 1;

    public State(Path dataDir) {
        try {
            JSONArray accounts = new JSONArray(new String(Files.readAllBytes(dataDir.resolve("users.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                User user = new User();
                user.customerId = a.getString("customer_id");
                user.displayId = a.getString("display_id");
                user.firstName = a.getString("first_name");
                user.lastName = a.getString("last_name");
                user.mobile = a.getString("mobile");
                user.email = a.getString("email");
                user.password = a.getString("password");
                user.pin = a.getString("pin");
                user.customerType = a.getString("customer_type");
                user.status = a.getString("status");
                user.loginOtp = a.getString("login_otp");
                user.balance = new BigDecimal(a.getString("balance"));
                users.put(user.customerId, user);
                nextCustomerId = Math.max(nextCustomerId, Integer.parseInt(user.customerId) + 1);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + dataDir.resolve("users.json"), e);
        }
        HomeDataRoutes.seed(this, dataDir);
        RechargeRoutes.seed(this, dataDir);
        MoreRoutes.seed(this, dataDir);
        BillRoutes.seed(this, dataDir);
        DmtRoutes.seed(this, dataDir);
    }

    public synchronized User byMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The account whose customer id and session token were sent, in either order (the app's two senders differ). */
    public synchronized User bySession(String first, String second) {
        for (User user : users.values()) {
            if (user.token.isEmpty()) {
                continue;
            }
            if ((user.customerId.equals(first) && user.token.equals(second)) || (user.customerId.equals(second) && user.token.equals(first))) {
                return user;
            }
        }
        return null;
    }

    public synchronized String newToken(User user) {
        user.token = hex(16);
        return user.token;
    }

    /** A new numeric one-time code of the given length for the mobile number. */
    public synchronized String newCode(String mobile, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(RANDOM.nextInt(10));
        }
        codes.put(mobile, code.toString());
        return code.toString();
    }

    /** Sends a push message (data pairs, as the app's MyFirebaseMessagingService reads them) to a device token or "/topics/<name>"; see NotifyRoutes. */
    public synchronized void push(String to, Map<String, String> data) {
        pushes.add(NotifyRoutes.message(to, data));
    }

    public synchronized String nextCustomerId() {
        return String.valueOf(nextCustomerId++);
    }

    /** UPI payments the company's accounts received, by UTR (ApprovalRefNo) to the amount: what the payee bank reports; the UPI network's act (WalletRoutes.upiPayment, or a test, adds them). WalletRoutes matches add-money claims to them. */
    public final Map<String, BigDecimal> upiReceived = new LinkedHashMap<>();

    /** An admin approves a pending deposit or fund request (by its UTR / reference): the wallet is credited; false when there is none pending. */
    public synchronized boolean approveDeposit(User user, String utr) {
        return WalletRoutes.settle(this, user, utr, "1");
    }

    /** Adds a ledger row and moves the balance; a debit larger than the balance is refused (false). */
    public synchronized boolean post(User user, BigDecimal credit, BigDecimal debit, String type, String remark) {
        BigDecimal after = user.balance.add(credit).subtract(debit);
        if (after.signum() < 0) {
            return false;
        }
        user.balance = after;
        JSONObject row = new JSONObject();
        try {
            row.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            row.put("credit_amount", credit.toPlainString());
            row.put("debit_amount", debit.toPlainString());
            row.put("wallet_balance", after.toPlainString());
            row.put("transaction_type", type);
            row.put("remark", remark);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        user.ledger.add(row);
        return true;
    }

    /** Moves one wallet of the account: "recharge" (balance, as post), "dmt" (dmtBalance) or "aeps" (aepsBalance), with a row in its ledger; a debit larger than its balance is refused (false). */
    public synchronized boolean postWallet(User user, String wallet, BigDecimal credit, BigDecimal debit, String type, String remark) {
        if (wallet.equals("recharge")) {
            return post(user, credit, debit, type, remark);
        }
        boolean dmt = wallet.equals("dmt");
        BigDecimal after = (dmt ? user.dmtBalance : user.aepsBalance).add(credit).subtract(debit);
        if (after.signum() < 0) {
            return false;
        }
        if (dmt) {
            user.dmtBalance = after;
        } else {
            user.aepsBalance = after;
        }
        try {
            (dmt ? user.dmtLedger : user.aepsLedger).add(new JSONObject().put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .put("credit_amount", credit.toPlainString()).put("debit_amount", debit.toPlainString()).put("wallet_balance", after.toPlainString())
                    .put("transaction_type", type).put("remark", remark));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
