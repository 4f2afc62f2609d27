/*
 * Callback between the remitter lookup parser and the screen that shows the remitter; every value
 * of one reply arrives in a single eleven-argument call.
 */
package app.dmt;

import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import java.util.ArrayList;

/**
 * Receives the InstantPay remitter lookup that ResponseHandler kind 9 parses: the reply status
 * (REMITTER_FOUND or the remitter-id-only status), the remitter's id, verification status, name and
 * mobile, the monthly limit (total, consumed, remaining), the beneficiaries and the daily IMPS and
 * NEFT figures. Fields the reply lacks arrive as "".
 */
public interface ApiResultListener {
    /**
     * Limits and daily figures come as text, so a receiver must parse them itself and handle the
     * empty value.
     */
    void onApiResult(String status, String remitterId, String remitterStatus, String name, String mobile,
                     String totalLimit, String consumedLimit, String remainingLimit,
                     ArrayList<INSTPayBeneficiary> beneficiaries, String imps, String neft);
}
