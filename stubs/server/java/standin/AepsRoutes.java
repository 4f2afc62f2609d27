package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.network.ApiUrls;

/**
 * AEPS, generic, Eko and InstantPay. The fingerprint transactions (balance
 * enquiry, mini statement, cash withdrawal) reach the customer's bank account by Aadhaar number
 * and bank IIN (data/aeps.json "accounts"; a bank marked confirms_later answers a withdrawal
 * pending until a status check); a withdrawal moves money from that account into the retailer's
 * AEPS wallet (State.postWallet "aeps") with the commission. The AEPS wallet is paid out to
 * beneficiaries, settled into the recharge or DMT wallet, to the bank (InstantPay settlement with
 * an SMS code) or offline to one of the account's own banks. State.aeps holds the bank accounts,
 * the transactions, the beneficiaries and the offline transfers.
 */
public final class AepsRoutes {

    private AepsRoutes() {
    }

    /** A fresh copy of data/aeps.json with the lists the jobs add to. */
    static JSONObject seed() {
        try {
            JSONObject aeps = data();
            return aeps.put("transactions", new JSONArray()).put("offline_transfers", new JSONArray()).put("settlement_codes", new JSONObject());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read aeps.json", e);
        }
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.AEPS_BANK_LIST, r -> new JSONObject().put("status", "1").put("data", aeps(server).getJSONArray("banks")).toString());
        server.session(ApiUrls.AEPS_TRANSACTION, r -> transaction(server.state, r));
        server.session(ApiUrls.AEPS_RECEIPT, r -> {
            JSONObject row = find(aeps(server).getJSONArray("transactions"), "txn_id", r.get("transaction_id"), r.user);
            return (row == null ? new JSONArray() : new JSONArray().put(row)).toString();
        });
        StandInServer.Route rechargeHistory = server.route(ApiUrls.TRANSACTION_HISTORY_URL);
        server.session(ApiUrls.TRANSACTION_HISTORY_URL, r -> r.has("transaction_id") ? history(server, r) : rechargeHistory.handle(r));
        server.session(ApiUrls.CHECK_STATUS_URL, r -> checkStatus(server.state, r));
        server.session(ApiUrls.walletSummary, r -> {
            JSONArray rows = new JSONArray();
            for (int i = r.user.aepsLedger.size() - 1; i >= 0; i--) {
                JSONObject row = r.user.aepsLedger.get(i);
                if (inRange(r, row.getString("created_at"))) {
                    rows.put(new JSONObject(row.toString()).put("balance", row.getString("wallet_balance")));
                }
            }
            return rows.toString();
        });
        // One address serves the partner banks of account opening ({name, link}) and the banks the
        // AEPS payout forms pick from ({bank_id, bank_name, ifsc}): each row carries both.
        StandInServer.Route banks = server.route(ApiUrls.BANK_LIST);
        server.session(ApiUrls.BANK_LIST, r -> {
            JSONArray rows = new JSONArray(banks.handle(r));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject payout = byKey(aeps(server).getJSONArray("payout_banks"), "name", rows.getJSONObject(i).getString("name"));
                if (payout != null) {
                    rows.getJSONObject(i).put("bank_id", payout.getString("bank_id")).put("bank_name", payout.getString("name")).put("ifsc", payout.getString("ifsc"));
                }
            }
            return rows.toString();
        });
        server.session(ApiUrls.aepsBeneficiaries, r -> {
            JSONArray rows = new JSONArray(), all = aeps(server).getJSONArray("beneficiaries");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("customer_id").equals(r.user.customerId)) {
                    rows.put(all.getJSONObject(i));
                }
            }
            return rows.toString();
        });
        server.session(ApiUrls.deleteAepsBeneficiary, r -> {
            JSONArray all = aeps(server).getJSONArray("beneficiaries");
            JSONObject row = find(all, "recipient_id", r.get("id"), r.user);
            if (row == null) {
                return "2";
            }
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i) == row) {
                    all.remove(i);
                }
            }
            return "1";
        });
        server.session(ApiUrls.addAepsBeneficiary, r -> saveBeneficiary(server, r, null));
        server.session(ApiUrls.updateAepsBeneficiary, r -> {
            JSONObject row = find(aeps(server).getJSONArray("beneficiaries"), "recipient_id", r.get("id"), r.user);
            return row == null ? "2" : saveBeneficiary(server, r, row);
        });
        // Eko's form sends the bank by its id and no holder name: the bank's records give the name.
        StandInServer.Route otherAdd = server.route(ApiUrls.ADD_BENEFICIARY);
        server.session(ApiUrls.ADD_BENEFICIARY, r -> r.has("BankID") ? ekoBeneficiary(server, r) : otherAdd.handle(r));
        server.session(ApiUrls.AEPS_FUND_TRANSFER, r -> payout(server, r));
        server.session(ApiUrls.settlementTransfer, r -> settle(server.state, r));
        server.session(ApiUrls.OFFLINE_BANK_LIST, r -> {
            JSONArray own = new JSONArray(server.route(ApiUrls.USER_BANKS).handle(r)), rows = new JSONArray();
            for (int i = 0; i < own.length(); i++) {
                rows.put(new JSONObject().put("id", own.getJSONObject(i).getString("bank_id")).put("name", own.getJSONObject(i).getString("name")));
            }
            return rows.toString();
        });
        server.session(ApiUrls.OFFLINE_TRANSFER, r -> offlineTransfer(server, r));
        server.session(ApiUrls.OFFLINE_TRANSFER_REPORT, r -> {
            JSONArray rows = new JSONArray(), all = aeps(server).getJSONArray("offline_transfers");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject row = all.getJSONObject(i);
                if (row.getString("customer_id").equals(r.user.customerId) && inRange(r, row.getString("created_at"))) {
                    rows.put(row);
                }
            }
            return rows.toString();
        });
        server.session(ApiUrls.AEPS_SETTLEMENT_SETTINGS, r -> new JSONObject().put("status", "1").put("message", "")
                .put("aeps_otp_auth", aeps(server).getJSONObject("settlement").getString("aeps_otp_auth")).toString());
        server.session(ApiUrls.AEPS_SETTLEMENT_SEND_OTP, r -> {
            BigDecimal amount = amount(r.get("credit_amount"));
            if (amount.signum() <= 0 || amount.compareTo(r.user.aepsBalance) > 0) {
                return status("2", "Enter an amount up to your AEPS balance of ₹ " + r.user.aepsBalance.toPlainString() + ".").toString();
            }
            String code = server.state.newCode(r.user.mobile, 6);
            server.state.outbox.add("To " + r.user.mobile + ": " + code + " is your code to settle ₹ " + amount.toPlainString() + " from your AEPS wallet.");
            return status("1", "A code was sent to your mobile number.").toString();
        });
        server.session(ApiUrls.AEPS_SETTLEMENT_TRANSFER, r -> bankSettlement(server, r));
    }

    // ---- fingerprint transactions (InstantPay) --------------------------------------------------

    /**
     * AEPS_TRANSACTION: the Aadhaar number (12 digits, not starting with 0 or 1), the customer's
     * mobile, a bank of the list, the location and a captured PID block (errCode 0, data, session
     * key and hmac) are checked; then the bank answers from the account linked to that Aadhaar.
     */
    static String transaction(State state, Request r) throws Exception {
        JSONObject aeps = state.aeps;
        if (!"1".equals(r.user.services.get("aeps_status"))) {
            return status("2", "AEPS is not active on your account.").toString();
        }
        String aadhaar = r.get("aadhaar_uid").trim(), service = r.get("service");
        JSONObject bank = byKey(aeps.getJSONArray("banks"), "bank_iin", r.get("bankiin"));
        String refusal = !aadhaar.matches("[2-9][0-9]{11}") ? "Invalid Aadhaar number."
                : !r.get("mobile").matches("[6-9][0-9]{9}") ? "Invalid customer mobile number."
                : bank == null ? "Unknown bank." : !service.matches("[123]") ? "Unknown service."
                : r.get("latitude").isEmpty() || r.get("longitude").isEmpty() ? "Location is required for AEPS."
                : !"0".equals(r.get("errCode")) || r.get("pidData").isEmpty() || r.get("sessionKey").isEmpty() || r.get("hmac").isEmpty()
                ? "Fingerprint data is missing. Capture the fingerprint again." : null;
        if (refusal != null) {
            return status("2", refusal).toString();
        }
        JSONObject account = null;
        JSONArray accounts = aeps.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("aadhaar").equals(aadhaar) && accounts.getJSONObject(i).getString("bank_iin").equals(bank.getString("bank_iin"))) {
                account = accounts.getJSONObject(i);
            }
        }
        BigDecimal amount = service.equals("2") ? amount(r.get("amount")) : BigDecimal.ZERO;
        JSONObject row = new JSONObject().put("customer_id", r.user.customerId).put("id", String.valueOf(aeps.getJSONArray("transactions").length() + 1))
                .put("txn_id", "AEPS" + System.currentTimeMillis() % 100000000 + aeps.getJSONArray("transactions").length())
                .put("rrn", String.valueOf(600000000000L + (long) (Math.random() * 99999999999L))).put("operator_id", "")
                .put("amount", amount.toPlainString()).put("bank_name", bank.getString("bank_name")).put("created_at", now())
                .put("surcharge", "0.00").put("commission", "0.00").put("aadhaar_uid", aadhaar).put("api_txn_id", "IPAY" + State.hex(5).toUpperCase(Locale.US))
                .put("operator_name", service.equals("1") ? "AEPS Balance Enquiry" : service.equals("2") ? "AEPS Cash Withdrawal" : "AEPS Mini Statement");
        String failure = account == null ? "No account at " + bank.getString("bank_name") + " is linked to this Aadhaar number."
                : service.equals("2") && amount.signum() <= 0 ? "Enter the amount to withdraw."
                : service.equals("2") && amount.compareTo(new BigDecimal(aeps.getString("withdrawal_limit"))) > 0 ? "A withdrawal is at most ₹ " + aeps.getString("withdrawal_limit") + "."
                : service.equals("2") && amount.compareTo(new BigDecimal(account.getString("balance"))) > 0 ? "Insufficient balance in the customer's account." : null;
        JSONArray transactions = aeps.getJSONArray("transactions");
        if (failure != null) {
            transactions.put(row.put("status", "2").put("description", failure));
            return status("2", failure).put("data", data(row, "0.00")).toString();
        }
        String masked = account.getString("account_no").replaceAll("\\d(?=\\d{4})", "X");
        if (service.equals("1")) {
            transactions.put(row.put("status", "1").put("description", "Balance enquiry"));
            return status("1", "Balance enquiry successful.").put("data", new JSONObject().put("account_no", masked).put("balance", account.getString("balance"))).toString();
        }
        if (service.equals("3")) {
            transactions.put(row.put("status", "1").put("description", "Mini statement"));
            JSONArray statement = account.getJSONArray("statement"), last = new JSONArray();
            for (int i = Math.max(0, statement.length() - 10); i < statement.length(); i++) {
                last.put(statement.getJSONObject(i));
            }
            return status("1", "Mini statement fetched.").put("data", new JSONObject().put("account_no", masked).put("balance", account.getString("balance")).put("mini_statement", last)).toString();
        }
        row.put("account_key", aadhaar + "/" + bank.getString("bank_iin"));
        transactions.put(row);
        if (bank.optBoolean("confirms_later")) {
            row.put("status", "3").put("description", "Awaiting the bank's confirmation");
            return status("3", "The bank has not confirmed the withdrawal yet: check its status in the AEPS history.").put("data", data(row, account.getString("balance"))).toString();
        }
        complete(state, r.user, row, account);
        return status("1", "Cash withdrawal successful. Pay ₹ " + amount.toPlainString() + " to the customer.").put("data", data(row, account.getString("balance"))).toString();
    }

    /** The bank confirms a withdrawal: the customer's account pays, the AEPS wallet gets the amount and the commission. */
    static void complete(State state, State.User user, JSONObject row, JSONObject account) throws Exception {
        BigDecimal amount = new BigDecimal(row.getString("amount")), commission = new BigDecimal(state.aeps.getString("commission"));
        account.put("balance", new BigDecimal(account.getString("balance")).subtract(amount).setScale(2).toPlainString());
        account.getJSONArray("statement").put(new JSONObject().put("date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()))
                .put("txnType", "DR").put("amount", amount.setScale(2).toPlainString()).put("narration", "AEPS CW/" + row.getString("rrn")));
        state.postWallet(user, "aeps", amount, BigDecimal.ZERO, "AEPS_CASH_WITHDRAWAL", "Cash withdrawal " + row.getString("txn_id"));
        state.postWallet(user, "aeps", commission, BigDecimal.ZERO, "AEPS_COMMISSION", "Commission on " + row.getString("txn_id"));
        row.put("status", "1").put("commission", commission.setScale(2).toPlainString()).put("operator_id", row.getString("rrn")).put("description", "Cash withdrawal successful");
    }

    private static JSONObject data(JSONObject row, String balance) throws Exception {
        return new JSONObject().put("amount", row.getString("amount")).put("opr_id", row.getString("rrn")).put("txn_id", row.getString("txn_id")).put("balance", balance);
    }

    /** CHECK_STATUS_URL (id): asks the bank again about a pending withdrawal. */
    static String checkStatus(State state, Request r) throws Exception {
        JSONObject row = find(state.aeps.getJSONArray("transactions"), "id", r.get("id"), r.user);
        if (row == null) {
            return status("2", "Transaction not found.").toString();
        }
        if (row.getString("status").equals("3")) {
            String[] key = row.getString("account_key").split("/");
            JSONArray accounts = state.aeps.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (account.getString("aadhaar").equals(key[0]) && account.getString("bank_iin").equals(key[1])) {
                    if (new BigDecimal(row.getString("amount")).compareTo(new BigDecimal(account.getString("balance"))) > 0) {
                        row.put("status", "2").put("description", "Insufficient balance in the customer's account.");
                    } else {
                        complete(state, r.user, row, account);
                    }
                }
            }
        }
        return status(row.getString("status"), row.getString("status").equals("1") ? "Transaction successful." : row.getString("status").equals("2")
                ? "Transaction failed: " + row.getString("description") : "Transaction pending.").toString();
    }

    /** TRANSACTION_HISTORY_URL with transaction_id: the account's AEPS transactions, newest first, in the date range and of the id when one is given. */
    static String history(StandInServer server, Request r) throws Exception {
        JSONArray all = aeps(server).getJSONArray("transactions"), rows = new JSONArray();
        String id = r.get("transaction_id").trim();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject row = all.getJSONObject(i);
            if (row.getString("customer_id").equals(r.user.customerId) && inRange(r, row.getString("created_at"))
                    && (id.isEmpty() || row.getString("txn_id").equalsIgnoreCase(id) || row.getString("rrn").equals(id))) {
                rows.put(row);
            }
        }
        return rows.toString();
    }

    // ---- beneficiaries and pay-outs ---------------------------------------------------------------

    /** addAepsBeneficiary / updateAepsBeneficiary: a bank of the payout list, an 11-character IFSC, an account of 9 to 18 digits, not added twice. */
    static String saveBeneficiary(StandInServer server, Request r, JSONObject row) throws Exception {
        JSONObject bank = byKey(aeps(server).getJSONArray("payout_banks"), "name", r.get("bank_name").trim());
        String account = r.get("account_number").trim(), ifsc = r.get("ifsc").trim().toUpperCase(Locale.US), name = r.get("bene_name").trim();
        String refusal = bank == null ? "Choose a bank from the list." : !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") ? "Invalid IFSC code."
                : !account.matches("[0-9]{9,18}") ? "Invalid account number." : name.isEmpty() ? "Enter the beneficiary's name." : null;
        JSONObject same = find(aeps(server).getJSONArray("beneficiaries"), "account", account, r.user);
        if (refusal == null && same != null && same != row) {
            refusal = "This account is already a beneficiary.";
        }
        if (refusal != null) {
            return status("2", refusal).toString();
        }
        if (row == null) {
            row = newBeneficiary(server, r.user);
        }
        row.put("name", name).put("account", account).put("ifsc", ifsc).put("bank_code", bank.getString("bank_id")).put("bank_name", bank.getString("name"));
        return "1";
    }

    private static JSONObject newBeneficiary(StandInServer server, State.User user) throws Exception {
        JSONArray all = aeps(server).getJSONArray("beneficiaries");
        int next = 1;
        for (int i = 0; i < all.length(); i++) {
            next = Math.max(next, Integer.parseInt(all.getJSONObject(i).getString("recipient_id")) + 1);
        }
        JSONObject row = new JSONObject().put("customer_id", user.customerId).put("recipient_id", String.valueOf(next)).put("status", "1");
        all.put(row);
        return row;
    }

    /** ADD_BENEFICIARY from Eko's AEPS form (BankID, bene_name, account_number, ifsc): the account must be in the bank's records (dmt.json bank_accounts). */
    static String ekoBeneficiary(StandInServer server, Request r) throws Exception {
        JSONObject bank = byKey(aeps(server).getJSONArray("payout_banks"), "bank_id", r.get("BankID").trim());
        String account = r.get("account_number").trim(), ifsc = r.get("ifsc").trim().toUpperCase(Locale.US);
        JSONObject record = byKey(new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("dmt.json")), StandardCharsets.UTF_8))
                .getJSONArray("bank_accounts"), "account_number", account);
        String refusal = bank == null ? "Choose a bank from the list." : !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") ? "Invalid IFSC code."
                : record == null || !record.getString("ifsc").equals(ifsc) ? "The bank has no account " + account + " at " + ifsc + "."
                : find(aeps(server).getJSONArray("beneficiaries"), "account", account, r.user) != null ? "This account is already a beneficiary." : null;
        if (refusal != null) {
            return status("2", refusal).toString();
        }
        newBeneficiary(server, r.user).put("name", r.get("bene_name").trim()).put("account", account).put("ifsc", ifsc)
                .put("bank_code", bank.getString("bank_id")).put("bank_name", bank.getString("name"));
        return status("1", "Beneficiary " + r.get("bene_name").trim() + " added.").toString();
    }

    /** AEPS_FUND_TRANSFER (beneficiary_id, amount, transfer_mode): the AEPS wallet pays the amount and the mode's charge. */
    static String payout(StandInServer server, Request r) throws Exception {
        JSONObject bene = find(aeps(server).getJSONArray("beneficiaries"), "recipient_id", r.get("beneficiary_id"), r.user);
        BigDecimal amount = amount(r.get("amount"));
        String charge = aeps(server).getJSONObject("payout_charges").optString(r.get("transfer_mode"), null);
        if (bene == null || charge == null || amount.signum() <= 0) {
            return status("2", bene == null ? "Unknown beneficiary." : charge == null ? "Choose IMPS or NEFT." : "Enter the amount.").toString();
        }
        if (!server.state.postWallet(r.user, "aeps", BigDecimal.ZERO, amount.add(new BigDecimal(charge)), "AEPS_PAYOUT",
                r.get("transfer_mode") + " to " + bene.getString("name") + " A/c " + bene.getString("account"))) {
            return status("2", "Insufficient AEPS balance: ₹ " + r.user.aepsBalance.toPlainString() + "; the transfer needs ₹ " + amount.add(new BigDecimal(charge)).toPlainString() + " with the ₹ " + charge + " charge.").toString();
        }
        return status("1", "₹ " + amount.toPlainString() + " sent to " + bene.getString("name") + " by " + r.get("transfer_mode") + ".").toString();
    }

    /** settlementTransfer (amount, transfer_type 1 recharge wallet, 2 DMT wallet). */
    static String settle(State state, Request r) throws Exception {
        BigDecimal amount = amount(r.get("amount"));
        String to = r.get("transfer_type").equals("1") ? "recharge" : r.get("transfer_type").equals("2") ? "dmt" : null;
        if (to == null || amount.signum() <= 0) {
            return status("2", to == null ? "Choose the wallet to settle into." : "Enter the amount.").toString();
        }
        if (!state.postWallet(r.user, "aeps", BigDecimal.ZERO, amount, "AEPS_SETTLEMENT", "Settled to the " + to + " wallet")) {
            return status("2", "Insufficient AEPS balance: ₹ " + r.user.aepsBalance.toPlainString() + ".").toString();
        }
        state.postWallet(r.user, to, amount, BigDecimal.ZERO, "AEPS_SETTLEMENT", "Settled from the AEPS wallet");
        return status("1", "₹ " + amount.toPlainString() + " moved to your " + (to.equals("dmt") ? "DMT" : "recharge") + " wallet.").toString();
    }

    /** OFFLINE_TRANSFER (bank_id, amount): to one of the account's own banks, from the AEPS wallet; listed in the report. */
    static String offlineTransfer(StandInServer server, Request r) throws Exception {
        JSONObject bank = byKey(new JSONArray(server.route(ApiUrls.USER_BANKS).handle(r)), "bank_id", r.get("bank_id").trim());
        BigDecimal amount = amount(r.get("amount"));
        if (bank == null || amount.signum() <= 0) {
            return status("2", bank == null ? "Choose one of your banks." : "Enter the amount.").toString();
        }
        if (!server.state.postWallet(r.user, "aeps", BigDecimal.ZERO, amount, "OFFLINE_BANK_TRANSFER", "To " + bank.getString("name"))) {
            return status("2", "Insufficient AEPS balance: ₹ " + r.user.aepsBalance.toPlainString() + ".").toString();
        }
        String[] name = bank.getString("name").split(" - ");
        JSONArray all = aeps(server).getJSONArray("offline_transfers");
        all.put(new JSONObject().put("customer_id", r.user.customerId).put("id", String.valueOf(all.length() + 1)).put("amount", amount.toPlainString())
                .put("status", "3").put("created_at", now()).put("account_number", name.length > 1 ? name[1] : "").put("ifsc", bank.optString("ifsc", ""))
                .put("ac_holder_name", r.user.firstName + " " + r.user.lastName).put("name", name[0]));
        return status("1", "Transfer of ₹ " + amount.toPlainString() + " to " + name[0] + " requested.").toString();
    }

    /** AEPS_SETTLEMENT_TRANSFER: to the beneficiary's bank account, with the code texted by AEPS_SETTLEMENT_SEND_OTP. */
    static String bankSettlement(StandInServer server, Request r) throws Exception {
        State state = server.state;
        BigDecimal amount = amount(r.get("amount")), charge = new BigDecimal(aeps(server).getJSONObject("settlement").getString("charge"));
        String mode = aeps(server).getJSONObject("settlement").getJSONObject("modes").optString(r.get("txn_mode"), null);
        if (mode == null || amount.signum() <= 0 || r.get("credit_account").trim().isEmpty()) {
            return status("2", mode == null ? "Choose the transfer mode." : amount.signum() <= 0 ? "Enter the amount." : "Choose the account.").toString();
        }
        if ("1".equals(aeps(server).getJSONObject("settlement").getString("aeps_otp_auth"))
                && (!state.codes.containsKey(r.user.mobile) || !state.codes.get(r.user.mobile).equals(r.get("otp").trim()))) {
            return status("2", "Wrong code.").toString();
        }
        if (!state.postWallet(r.user, "aeps", BigDecimal.ZERO, amount.add(charge), "AEPS_SETTLEMENT",
                mode + " to " + r.get("bene_name") + " A/c " + r.get("credit_account"))) {
            return status("2", "Insufficient AEPS balance: ₹ " + r.user.aepsBalance.toPlainString() + ".").toString();
        }
        state.codes.remove(r.user.mobile);
        return status("1", "₹ " + amount.toPlainString() + " settled to A/c " + r.get("credit_account") + " by " + mode + ".").toString();
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static JSONObject aeps(StandInServer server) {
        return server.state.aeps;
    }

    private static JSONObject status(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static boolean inRange(Request r, String date) {
        String day = date.substring(0, 10);
        return (r.get("from_date").isEmpty() || day.compareTo(r.get("from_date")) >= 0) && (r.get("to_date").isEmpty() || day.compareTo(r.get("to_date")) <= 0);
    }

    private static JSONObject byKey(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The account's row whose key has the value. */
    private static JSONObject find(JSONArray rows, String key, String value, State.User user) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString(key).equals(value) && row.getString("customer_id").equals(user.customerId)) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("aeps.json")), StandardCharsets.UTF_8));
    }
}
