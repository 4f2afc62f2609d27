package com.fennotro.data;

import java.io.Serializable;

/**
 * A settlement beneficiary (bank account) of the AEPS wallet.
 */
public class AEPSBeneficiary implements Serializable {
    /**
     * Fixed serial version, so serialized copies stay readable as long as the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public String beneficiary_id;
    public String beneficiary_name;
    public String account_number;
    public String ifsc_code;
    /** The whole entry as the server sent it (raw JSON), which AEPSBeneficiaries passes. */
    public String beneficiary_data;
    public String bank_id;
    /** Approval status; "3" means pending. */
    public String status;

    public AEPSBeneficiary(String beneficiary_id, String beneficiary_name, String account_number, String ifsc_code, String beneficiary_data, String bank_id, String status) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.account_number = account_number;
        this.ifsc_code = ifsc_code;
        this.beneficiary_data = beneficiary_data;
        this.bank_id = bank_id;
        this.status = status;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    /** The bank named in the entry. */
    public String getBank_name() {
        try {
            // Parses beneficiary_data anew on each call. A missing bank_name key gives "" through
            // optString; for example, {"bank_name":"B1"} gives B1.
            return new org.json.JSONObject(beneficiary_data).optString("bank_name");
        } catch (org.json.JSONException e) {
            // Malformed JSON also yields "", so callers cannot tell a bad entry from a missing
            // name.
            return "";
        }
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getStatus() {
        return status;
    }
}
