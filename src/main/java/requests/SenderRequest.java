/*
 * One listener class serves three request kinds, chosen by type. start() picks the URL and sends
 * an empty parameter map through ApiRequest with this object as the listener. onResponse then
 * branches on the same type to show a toast, fill the bank picker or report flags. The listener
 * field means something different for each type, so callers must pass a Boolean, a
 * DMTAddBeneficiary or a ValuesListener to match. A wrong kind fails as a ClassCastException,
 * which onResponse catches.
 */
package requests;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.BeneficiarySuggestionClickListener;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ProviderEntry;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ValuesListener;

/**
 * A typed request for the money-transfer screens:
 * <ul>
 * <li>5 asks for the user's AEPS activation status, AEPS_ACTIVATION_STATUS, reply {status,
 * message}, and shows the message (the third argument is then the progress-dialog flag);</li>
 * <li>6 loads the DMT bank list, DMT_BANK_LIST, a bare array of {bank_id, bank_name, ifsc,
 * ifsc_required, verification} ("1"/"0" flags), straight into DMTAddBeneficiary: choosing a bank
 * fills its id and default IFSC, shows the IFSC-required note and the account verification
 * button as the bank allows;</li>
 * <li>7 loads a distributor's permissions, MEMBER_PERMISSIONS, reply {is_credit, is_debit,
 * is_create_package, is_edit_package, is_dmt_credit, is_dmt_debit} ("1"/"0"), and reports them to
 * a ValuesListener in that order: main wallet credit and debit, package creation and editing,
 * DMT wallet credit and debit.</li>
 * </ul>
 * Error replies are dropped.
 */
public class SenderRequest implements ResponseListener2 {

    public final Context context;
    public final Activity activity;
    /** The listener, or for type 5 the progress-dialog flag. */
    public final Object listener;
    /**
     * Any value other than 5 or 6 is treated as the permissions request.
     */
    public final int type;

    public SenderRequest(Context context, Activity activity, Object listener, int type) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.type = type;
    }

    /** Sends the request; the reply arrives in onResponse. */
    public void start() {
        String url;
        // Only type 5 can turn the progress dialog on, and the other types always run without it.
        boolean showDialog = false;
        if (type == 5) {
            url = ApiUrls.AEPS_ACTIVATION_STATUS;
            // A null or non-Boolean listener for type 5 means no dialog is shown.
            showDialog = listener instanceof Boolean && (Boolean) listener;
        } else if (type == 6) {
            url = ApiUrls.DMT_BANK_LIST;
        } else {
            url = ApiUrls.MEMBER_PERMISSIONS;
        }
        // None of the three types sends any parameters.
        new ApiRequest(context, activity, url, new HashMap<>(), this, showDialog).execute();
    }

    /** Same as start; callers use either name. */
    public void execute() {
        start();
    }

    /** Same as start; callers use either name. */
    public void send() {
        start();
    }

    /** Same as start; callers use either name. */
    public void load() {
        start();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply is dropped without any toast, so the screen shows no reaction.
        if (isError) {
            return;
        }
        try {
            if (type == 5) {
                JSONObject reply = new JSONObject(response);
                // Compares status with the string form of RequestTypes.SUCCESS. Any other status
                // shows as INFO rather than as an error.
                Integer messageType = reply.getString("status").equals(RequestTypes.SUCCESS.toString()) ? MessageType.SUCCESS : MessageType.INFO;
                AppUtils.showToast(context, messageType, reply.getString("message"));
            } else if (type == 6) {
                showBanks(response);
            } else {
                // The listener is cast and called only after the reply parses as JSON, so a reply
                // that is not JSON never reaches it.
                JSONObject reply = new JSONObject(response);
                ((ValuesListener) listener).onFlagsChanged(flag(reply, "is_credit"), flag(reply, "is_debit"),
                        flag(reply, "is_create_package"), flag(reply, "is_edit_package"),
                        flag(reply, "is_dmt_credit"), flag(reply, "is_dmt_debit"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A missing flag counts as off. */
    public static Boolean flag(JSONObject reply, String key) {
        // Only the exact string "1" counts as true, so "0", "true", "01" and a missing key all
        // give false. The result is a boxed Boolean that is never null.
        return reply.optString(key, "0").equals("1");
    }

    /**
     * Each bank becomes a ProviderEntry: code the bank id, label its name, category the default
     * IFSC, region the verification flag, extra the IFSC-required flag, as
     * BeneficiarySuggestionClickListener reads them. Banks read before a
     * malformed entry are kept.
     */
    public void showBanks(String response) {
        // Created outside the try so that banks parsed before an error are still shown.
        ArrayList<ProviderEntry> banks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                // bank_id and bank_name are required: getString throws on either one missing,
                // which ends the loop. The other three fall back to defaults, so
                // {"bank_id":"12","bank_name":"X"} becomes ProviderEntry("12","X","","0","0").
                banks.add(new ProviderEntry(bank.getString("bank_id"), bank.getString("bank_name"), bank.optString("ifsc", ""), bank.optString("verification", "0"), bank.optString("ifsc_required", "0")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed. If the listener is not a DMTAddBeneficiary, this throws a
        // ClassCastException that onResponse catches.
        DMTAddBeneficiary screen = (DMTAddBeneficiary) listener;
        // The screen's list is replaced rather than merged, and the same list object backs the
        // adapter.
        screen.banks = banks;
        ArrayAdapter<ProviderEntry> adapter = new ArrayAdapter<>(screen, R.layout.list_item, R.id.txt, banks);
        screen.txtBeneficiaryBank.setAdapter(adapter);
        // Suggestions appear only after three characters have been typed.
        screen.txtBeneficiaryBank.setThreshold(3);
        // The filtered adapter's row, not the full list's, is the one chosen.
        screen.txtBeneficiaryBank.setOnItemClickListener(new BeneficiarySuggestionClickListener(screen));
    }
}
