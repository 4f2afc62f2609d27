/*
 * Each instance makes one request: y sends either the bank list or the agreement request, with an
 * empty parameter map and itself as the reply handler. onResponse then either forwards the reply
 * or turns it into bank suggestions. The listener's type must match the request type: a
 * ResponseListener2 for type 9, and a GPAddBeneficiary for any other type.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import bank.BankInfo;

/**
 * An app request class that the obfuscator put under this package (the same obfuscated name also
 * stood for Firebase's DynamicLink.Builder elsewhere; that use is the library's). Two requests,
 * picked by type:
 * <ul>
 * <li>0 (the three-argument constructor): the Go Processing bank list, a bare array of
 * {bank_id, bank_name, bank_code, ifsc}, which fills GPAddBeneficiary's bank suggestions; choosing
 * a bank fills its id, its bank code and its default IFSC;</li>
 * <li>9: the referral agreement; the reply (the refreshed REFER_AND_EARN details) goes to the
 * listener's onResponse like any other reply.</li>
 * </ul>
 */
public class g0_2 implements ResponseListener2 {

    /**
     * Both activities go unchanged into each ApiRequest; the parsing side uses the listener, not
     * these, as the adapter's context.
     */
    public final Activity context;
    public final Activity activity;
    public final Object listener;
    public final int type;

    public g0_2(Activity context, Activity activity, Object listener) {
        this(context, activity, listener, 0);
    }

    public g0_2(Activity context, Activity activity, Object listener, int type) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.type = type;
    }

    /** Sends the request; the reply arrives in onResponse. */
    public void y() {
        // Only 9 is tested, so every other type, 5 as much as 0, asks for GP_BANK_LIST and has its
        // reply parsed as banks.
        String url = type == 9 ? ApiUrls.REFER_AGREE : ApiUrls.GP_BANK_LIST;
        new ApiRequest(context, activity, url, new HashMap<>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The error flag is passed through as well, so the listener alone decides what a failed
        // agreement call means.
        if (type == 9) {
            ((ResponseListener2) listener).onResponse(response, isError);
            return;
        }
        // A failed bank-list call leaves the screen's earlier list, adapter and click handler
        // untouched.
        if (isError) {
            return;
        }
        // Banks read before a malformed entry are kept; "1" or another non-array reply gives an
        // empty list.
        ArrayList<BankInfo> banks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                // bank_id and bank_name are required, since getString throws on a missing key;
                // bank_code and ifsc fall back to an empty string.
                banks.add(new BankInfo(bank.getString("bank_id"), bank.getString("bank_name"), bank.optString("bank_code", ""), bank.optString("ifsc", "")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This cast throws ClassCastException when the listener is anything other than a
        // GPAddBeneficiary.
        GPAddBeneficiary screen = (GPAddBeneficiary) listener;
        screen.bankList = banks;
        // ArrayAdapter shows each BankInfo's toString in the R.id.txt view of every row; the list
        // is replaced on every successful reply.
        ArrayAdapter<BankInfo> adapter = new ArrayAdapter<>(screen, R.layout.list_item, R.id.txt, banks);
        screen.beneficiaryBank.setAdapter(adapter);
        // Suggestions appear once three characters are typed, as on the other bank screens.
        screen.beneficiaryBank.setThreshold(3);
        screen.beneficiaryBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The filtered adapter's row, not the full list's, is the one chosen.
                BankInfo bank = (BankInfo) screen.beneficiaryBank.getAdapter().getItem(position);
                screen.bankIdView.setText(bank.bankId);
                screen.bankCode.setText(bank.bankCode);
                screen.ifscCode.setText(bank.ifsc);
            }
        });
    }
}
