package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.network.ApiUrls;

/**
 * Teldevik AEPS and micro-ATM. The fingerprint services (balance enquiry, cash
 * withdrawal, mini statement, Aadhaar Pay) reach the customer's bank account by Aadhaar number and
 * bank IIN (the accounts of data/aeps.json, State.aeps, which the other AEPS providers share); a
 * withdrawal or an Aadhaar Pay moves the money into the retailer's AEPS wallet. The AEPS wallet is
 * settled to the retailer's own settlement beneficiaries (State.teldevikBeneficiaries; a new one
 * needs its KYC documents before it can be paid), each settlement kept in State.teldevikSettlements.
 * The micro-ATM card reader talks to Teldevik, whose server reports each card transaction
 * ({@link #cardTransaction}) into State.teldevikCardTransactions; data/teldevik.json holds the bank
 * lists, the charges and the card transactions Teldevik had reported before.
 */
public final class TeldevikRoutes {

    private TeldevikRoutes() {
    }

    /** A fresh copy of one list of data/teldevik.json. */
    static List<JSONObject> seed(String list) {
        List<JSONObject> rows = new ArrayList<>();
        try {
            JSONArray all = data().getJSONArray(list);
            for (int i = 0; i < all.length(); i++) {
                rows.add(all.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read teldevik.json", e);
        }
        return rows;
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.TELDEVIK_AEPS_GET_BANK_LIST, r -> status("1", "").put("banklist", data().getJSONArray("aeps_banks")).toString());
        server.session(ApiUrls.TELDEVIK_AEPS_TRANSACTION, r -> transaction(server.state, r, r.get("service")));
        server.session(ApiUrls.TELDEVIK_AADHAAR_PAY, r -> transaction(server.state, r, "4"));
        server.session(ApiUrls.TELDEVIK_AEPS_BANK_LIST, r -> data().getJSONArray("settlement_banks").toString());
        server.session(ApiUrls.TELDEVIK_AEPS_BENEFICIARIES, r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject row : server.state.teldevikBeneficiaries) {
                if (row.getString("customer_id").equals(r.user.customerId)) {
                    rows.put(row);
                }
            }
            return status("1", "").put("data", rows).toString();
        });
        server.session(ApiUrls.TELDEVIK_AEPS_ADD_BENEFICIARY, r -> addBeneficiary(server.state, r));
        server.session(ApiUrls.TELDEVIK_AEPS_UPLOAD_DOCUMENTS, r -> upload(server.state, r));
        server.session(ApiUrls.TELDEVIK_AEPS_SETTLEMENT, r -> settle(server.state, r));
        server.session(ApiUrls.MATM_CREDENTIALS, r -> "1".equals(r.user.services.get("teldevik_matm")) ? HubRoutes.teldevikCredentials(r.user)
                : status("2", "Micro ATM is not active on your account.").toString());
        server.session(ApiUrls.MATM_TRANSACTION_HISTORY, r -> {
            JSONArray rows = new JSONArray();
            String id = r.get("txn_id").trim();
            List<JSONObject> all = server.state.teldevikCardTransactions;
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject row = all.get(i);
                String day = row.getString("created_at").substring(0, 10);
                if (row.getString("customer_id").equals(r.user.customerId)
                        && (r.get("from_date").isEmpty() || day.compareTo(r.get("from_date")) >= 0) && (r.get("to_date").isEmpty() || day.compareTo(r.get("to_date")) <= 0)
                        && (id.isEmpty() || row.getString("txn_id").equalsIgnoreCase(id) || row.getString("rrn").equals(id))) {
                    rows.put(row);
                }
            }
            return rows.toString();
        });
    }

    // ---- fingerprint services ----------------------------------------------------------------------

    /**
     * TELDEVIK_AEPS_TRANSACTION (service 1 balance, 2 withdrawal, 3 statement) and TELDEVIK_AADHAAR_PAY
     * (4): the bank by IIN, a 12-digit Aadhaar number, the customer's mobile, the location and a PID
     * block the RD service captured (errCode 0 with its data); then the account linked to the Aadhaar
     * number at that bank answers.
     */
    static String transaction(State state, Request r, String service) throws Exception {
        if (!"1".equals(r.user.services.get("teldevik_aeps"))) {
            return status("2", "AEPS is not active on your account.").toString();
        }
        JSONObject bank = null;
        JSONArray banks = data().getJSONArray("aeps_banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("iinno").equals(r.get("bank").trim())) {
                bank = banks.getJSONObject(i);
            }
        }
        String aadhaar = r.get("aadhaar_number").trim(), pid = r.get("piddata");
        // Only the PID block's errCode and a non-empty Data element are checked here, and the
        // captured biometric is never decrypted or matched. A real AEPS transaction is
        // authenticated by UIDAI, which matches the fingerprint against the Aadhaar number before
        // the bank answers.
        String refusal = bank == null ? "Unknown bank." : !aadhaar.matches("[2-9][0-9]{11}") ? "Invalid Aadhaar number."
                : !r.get("customer_mobile").trim().matches("[6-9][0-9]{9}") ? "Invalid customer mobile number."
                : !service.matches("[1234]") ? "Unknown service."
                : amount(r.get("latitude")).signum() == 0 && amount(r.get("longitude")).signum() == 0 ? "Location is required for AEPS."
                : !pid.contains("errCode=\"0\"") || !pid.matches("(?s).*<Data[^>]*>[^<]+</Data>.*") ? "Fingerprint data is missing. Capture the fingerprint again." : null;
        if (refusal != null) {
            return status("2", refusal).toString();
        }
        JSONObject account = null;
        JSONArray accounts = state.aeps.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("aadhaar").equals(aadhaar) && accounts.getJSONObject(i).getString("bank_iin").equals(bank.getString("iinno"))) {
                account = accounts.getJSONObject(i);
            }
        }
        boolean pays = service.equals("2") || service.equals("4");
        BigDecimal amount = pays ? amount(r.get("amount")) : BigDecimal.ZERO;
        // The RRN here is a random 12-digit number made by this stub. In a real AEPS transaction
        // the bankrrn is the reference the bank network assigns.
        String rrn = String.valueOf(600000000000L + (long) (Math.random() * 99999999999L)), reference = "TDA" + System.currentTimeMillis() % 100000000 + State.hex(2).toUpperCase(Locale.US);
        String failure = account == null ? "No account at " + bank.getString("bankName") + " is linked to this Aadhaar number."
                : pays && amount.signum() <= 0 ? "Enter the amount."
                : service.equals("2") && amount.compareTo(new BigDecimal(data().getString("withdrawal_limit"))) > 0 ? "A withdrawal is at most ₹ " + data().getString("withdrawal_limit") + "."
                : pays && amount.compareTo(new BigDecimal(account.getString("balance"))) > 0 ? "Insufficient balance in the customer's account." : null;
        if (failure != null) {
            record(state, r, service, bank, amount, rrn, reference, "2", failure);
            return status("2", failure).put("data", new JSONObject().put("amount", amount.toPlainString()).put("bankrrn", rrn).put("clientrefno", reference)
                    .put("balanceamount", account == null ? "0.00" : account.getString("balance"))).toString();
        }
        record(state, r, service, bank, amount, rrn, reference, "1", service.equals("1") ? "Balance enquiry" : service.equals("3") ? "Mini statement"
                : service.equals("2") ? "Cash withdrawal successful" : "Aadhaar Pay received");
        if (service.equals("1")) {
            return status("1", "Balance enquiry successful.").put("data", new JSONObject().put("balanceamount", account.getString("balance"))).toString();
        }
        if (service.equals("3")) {
            JSONArray statement = account.getJSONArray("statement"), last = new JSONArray();
            for (int i = Math.max(0, statement.length() - 10); i < statement.length(); i++) {
                last.put(statement.getJSONObject(i));
            }
            return status("1", "Mini statement fetched.").put("data", new JSONObject().put("balanceamount", account.getString("balance")).put("ministatement", last)).toString();
        }
        String balance = new BigDecimal(account.getString("balance")).subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        account.put("balance", balance);
        account.getJSONArray("statement").put(new JSONObject().put("date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()))
                .put("txnType", "DR").put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("narration", (service.equals("2") ? "AEPS CW/" : "AADHAAR PAY/") + rrn));
        if (service.equals("2")) {
            state.postWallet(r.user, "aeps", amount, BigDecimal.ZERO, "AEPS_CASH_WITHDRAWAL", "Teldevik cash withdrawal " + reference);
            state.postWallet(r.user, "aeps", new BigDecimal(data().getString("commission")), BigDecimal.ZERO, "AEPS_COMMISSION", "Commission on " + reference);
        } else {
            BigDecimal charge = amount.multiply(new BigDecimal(data().getString("aadhaar_pay_charge_percent"))).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            state.postWallet(r.user, "aeps", amount, charge, "AADHAAR_PAY", "Aadhaar Pay " + reference + " (charge ₹ " + charge.toPlainString() + ")");
        }
        return status("1", service.equals("2") ? "Cash withdrawal successful. Pay ₹ " + amount.toPlainString() + " to the customer."
                : "Aadhaar Pay of ₹ " + amount.toPlainString() + " received.")
                .put("data", new JSONObject().put("amount", amount.toPlainString()).put("bankrrn", rrn).put("clientrefno", reference).put("balanceamount", balance)).toString();
    }

    /** Lists the transaction in the AEPS history the other providers share (State.aeps "transactions"). */
    private static void record(State state, Request r, String service, JSONObject bank, BigDecimal amount, String rrn, String reference, String status, String description) throws Exception {
        JSONArray all = state.aeps.getJSONArray("transactions");
        all.put(new JSONObject().put("customer_id", r.user.customerId).put("id", String.valueOf(all.length() + 1)).put("txn_id", reference).put("rrn", rrn)
                .put("operator_id", status.equals("1") ? rrn : "").put("amount", amount.toPlainString()).put("bank_name", bank.getString("bankName"))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).put("surcharge", "0.00")
                .put("commission", status.equals("1") && service.equals("2") ? new BigDecimal(data().getString("commission")).setScale(2).toPlainString() : "0.00")
                .put("aadhaar_uid", r.get("aadhaar_number").trim()).put("api_txn_id", reference).put("status", status).put("description", description)
                .put("operator_name", new String[]{"", "AEPS Balance Enquiry", "AEPS Cash Withdrawal", "AEPS Mini Statement", "Aadhaar Pay"}[Integer.parseInt(service)]));
    }

    // ---- settlement beneficiaries ------------------------------------------------------------------

    /** TELDEVIK_AEPS_ADD_BENEFICIARY (bank_id, account_number, ifsc, bene_name): needs its KYC documents before it can be paid. */
    static String addBeneficiary(State state, Request r) throws Exception {
        JSONObject bank = null;
        JSONArray banks = data().getJSONArray("settlement_banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("BANKID").equals(r.get("bank_id").trim())) {
                bank = banks.getJSONObject(i);
            }
        }
        String account = r.get("account_number").trim(), ifsc = r.get("ifsc").trim().toUpperCase(Locale.US), name = r.get("bene_name").trim();
        String refusal = bank == null ? "Choose a bank from the list." : !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") ? "Invalid IFSC code."
                : !ifsc.startsWith(bank.getString("ifsc_prefix")) ? "The IFSC code " + ifsc + " is not of " + bank.getString("BANKNAME") + "."
                : !account.matches("[0-9]{9,18}") ? "Invalid account number." : name.isEmpty() ? "Enter the beneficiary's name." : null;
        for (JSONObject row : state.teldevikBeneficiaries) {
            if (refusal == null && row.getString("customer_id").equals(r.user.customerId) && row.getString("account").equals(account)) {
                refusal = "This account is already a beneficiary.";
            }
        }
        if (refusal != null) {
            return status("2", refusal).toString();
        }
        String merchant = HubRoutes.teldevikCredentials(r.user);
        state.teldevikBeneficiaries.add(new JSONObject().put("customer_id", r.user.customerId).put("beneid", "TB" + (100 + state.teldevikBeneficiaries.size() + 1))
                .put("bankname", bank.getString("BANKNAME")).put("account", account).put("ifsc", ifsc).put("name", name).put("account_type", "SAVINGS")
                .put("verified", "0").put("status", "0").put("merchantcode", new JSONObject(merchant).optString("merchant_code", "")));
        return status("1", "Beneficiary " + name + " added: upload the KYC documents to settle to this account.").toString();
    }

    /**
     * TELDEVIK_AEPS_UPLOAD_DOCUMENTS (multipart: bene_id, pan_file or front_image + back_image,
     * passbook_file): the documents are kept (State.uploads) and the beneficiary can be paid.
     */
    static String upload(State state, Request r) throws Exception {
        JSONObject bene = beneficiary(state, r, r.get("bene_id"));
        boolean pan = r.files.containsKey("pan_file");
        String refusal = bene == null ? "Unknown beneficiary."
                : !pan && (!r.files.containsKey("front_image") || !r.files.containsKey("back_image")) ? "Upload the PAN card or both sides of the Aadhaar card."
                : !r.files.containsKey("passbook_file") ? "Upload the passbook." : null;
        if (refusal != null) {
            return status("2", refusal).toString();
        }
        for (String part : new String[]{"pan_file", "front_image", "back_image", "passbook_file"}) {
            if (r.files.containsKey(part)) {
                String name = "teldevik_" + part + "_" + bene.getString("beneid") + "_" + State.hex(3) + ".jpg";
                state.uploads.put(name, r.files.get(part));
                bene.put(part, name);
            }
        }
        bene.put("status", "1").put("verified", "1");
        return status("1", "Documents of " + bene.getString("name") + " uploaded.").toString();
    }

    /** TELDEVIK_AEPS_SETTLEMENT (beneid, amount, account, ...): the AEPS wallet pays the amount and the charge to the beneficiary. */
    static String settle(State state, Request r) throws Exception {
        JSONObject bene = beneficiary(state, r, r.get("beneid"));
        BigDecimal amount = amount(r.get("amount")), charge = new BigDecimal(data().getString("settlement_charge"));
        if (bene == null || amount.signum() <= 0) {
            return status("2", bene == null ? "Unknown beneficiary." : "Enter the amount.").toString();
        }
        if (!"1".equals(bene.getString("status"))) {
            return status("2", "Upload the KYC documents of " + bene.getString("name") + " first.").toString();
        }
        if (!state.postWallet(r.user, "aeps", BigDecimal.ZERO, amount.add(charge), "AEPS_SETTLEMENT",
                "Settlement to " + bene.getString("name") + " A/c " + bene.getString("account") + " (charge ₹ " + charge.toPlainString() + ")")) {
            return status("2", "Insufficient AEPS balance: ₹ " + r.user.aepsBalance.toPlainString() + " (the settlement costs ₹ " + charge.toPlainString() + " more).").toString();
        }
        state.teldevikSettlements.add(new JSONObject().put("customer_id", r.user.customerId).put("beneid", bene.getString("beneid")).put("amount", amount.toPlainString())
                .put("charge", charge.toPlainString()).put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return status("1", "₹ " + amount.toPlainString() + " settled to " + bene.getString("name") + " A/c " + bene.getString("account") + ".").toString();
    }

    private static JSONObject beneficiary(State state, Request r, String id) throws Exception {
        for (JSONObject row : state.teldevikBeneficiaries) {
            if (row.getString("customer_id").equals(r.user.customerId) && row.getString("beneid").equals(id.trim())) {
                return row;
            }
        }
        return null;
    }

    // ---- micro-ATM ---------------------------------------------------------------------------------

    /**
     * Teldevik's server reports a card transaction the micro-ATM SDK made for the merchant (its act,
     * not the app's): listed in the MATM history; a successful withdrawal pays the amount and the
     * commission into the merchant's AEPS wallet. service is "BE" or "CW"; returns the row.
     */
    public static JSONObject cardTransaction(State state, State.User user, String service, String amount, String bankName, String cardNumber,
                                             String cardType, String balance, boolean success) throws Exception {
        boolean withdrawal = service.equals("CW");
        JSONObject row = new JSONObject().put("customer_id", user.customerId).put("txn_id", "TDMATM" + System.currentTimeMillis() % 100000000 + State.hex(2).toUpperCase(Locale.US))
                .put("rrn", String.valueOf(630000000000L + (long) (Math.random() * 9999999999L))).put("amount", withdrawal ? amount : "0").put("bank_name", bankName)
                .put("card_number", cardNumber.replaceAll("\\d(?=\\d{4})", "X")).put("status", success ? "1" : "2")
                .put("description", success ? (withdrawal ? "Cash withdrawal successful" : "Balance enquiry successful") : "Declined by the card's bank")
                .put("api_txn_type", "MATM " + service).put("card_type", cardType).put("balance", balance).put("terminal_id", "TDK00451")
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("operator_name", withdrawal ? "Micro ATM Cash Withdrawal" : "Micro ATM Balance Enquiry");
        state.teldevikCardTransactions.add(row);
        if (success && withdrawal) {
            state.postWallet(user, "aeps", new BigDecimal(amount), BigDecimal.ZERO, "MATM_CASH_WITHDRAWAL", "Micro ATM cash withdrawal " + row.getString("txn_id"));
            state.postWallet(user, "aeps", new BigDecimal(data().getString("commission")), BigDecimal.ZERO, "MATM_COMMISSION", "Commission on " + row.getString("txn_id"));
        }
        return row;
    }

    // ---- helpers -----------------------------------------------------------------------------------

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

    private static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("teldevik.json")), StandardCharsets.UTF_8));
    }
}
