/*
 * Stand-in for the Paytm native SDK's transaction result (see PaytmSDK): txnInfo holds the
 * result fields (ORDERID, STATUS, RESPMSG, ...).
 */
package net.one97.paytm.nativesdk.transcation.model;

import org.json.JSONObject;

public class TransactionInfo {

    private final JSONObject txnInfo;

    public TransactionInfo(JSONObject txnInfo) {
        this.txnInfo = txnInfo;
    }

    public JSONObject getTxnInfo() {
        return txnInfo;
    }
}
