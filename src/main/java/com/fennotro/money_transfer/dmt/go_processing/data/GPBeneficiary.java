/*
 * Holds one beneficiary record as fourteen String fields, all filled by the constructor and read
 * back unchanged through the getters. It is Serializable, so it can be passed between screens
 * whole. Nothing converts or checks the values, so empty strings or nulls from the caller stay as
 * they are. Callers read the four availability flags to decide which actions to offer.
 */
package com.fennotro.money_transfer.dmt.go_processing.data;

import java.io.Serializable;

/**
 * A Go Processing DMT beneficiary with the actions the server allows on it (verify, delete,
 * disable, enable). The constructor takes the fields in the order the callers pass them.
 */
public class GPBeneficiary implements Serializable {

    public String beneficiary_id;
    public String beneficiary_name;
    public String beneficiary_type;
    public String beneficiary_account_no;
    public String beneficiary_bank_name;
    public String beneficiary_bank_code;
    public String beneficiary_ifsc_code;
    /**
     * is_active and is_verified stay as text. Nothing here turns them into booleans, so callers
     * compare the strings.
     */
    public String is_active;
    public String is_verified;
    public String verified_on;
    /**
     * verification_available, delete_available, disabled_available and enable_available follow the
     * same rule. They are stored as text and only read back, never interpreted in this class.
     */
    public String verification_available;
    public String delete_available;
    public String disabled_available;
    public String enable_available;

    /**
     * Fourteen arguments of the same type, so the compiler cannot catch a swapped pair. Each
     * argument position must match the field of the same name.
     */
    public GPBeneficiary(String beneficiary_id, String beneficiary_name, String beneficiary_type, String beneficiary_account_no, String beneficiary_bank_name, String beneficiary_bank_code, String beneficiary_ifsc_code, String is_active, String is_verified, String verified_on, String verification_available, String delete_available, String disabled_available, String enable_available) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.beneficiary_type = beneficiary_type;
        this.beneficiary_account_no = beneficiary_account_no;
        this.beneficiary_bank_name = beneficiary_bank_name;
        this.beneficiary_bank_code = beneficiary_bank_code;
        this.beneficiary_ifsc_code = beneficiary_ifsc_code;
        this.is_active = is_active;
        this.is_verified = is_verified;
        this.verified_on = verified_on;
        this.verification_available = verification_available;
        this.delete_available = delete_available;
        this.disabled_available = disabled_available;
        this.enable_available = enable_available;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getBeneficiary_type() {
        return beneficiary_type;
    }

    public String getBeneficiary_account_no() {
        return beneficiary_account_no;
    }

    public String getBeneficiary_bank_name() {
        return beneficiary_bank_name;
    }

    public String getBeneficiary_bank_code() {
        return beneficiary_bank_code;
    }

    public String getBeneficiary_ifsc_code() {
        return beneficiary_ifsc_code;
    }

    public String getIs_active() {
        return is_active;
    }

    public String getIs_verified() {
        return is_verified;
    }

    public String getVerified_on() {
        return verified_on;
    }

    public String getVerification_available() {
        return verification_available;
    }

    public String getDelete_available() {
        return delete_available;
    }

    public String getDisabled_available() {
        return disabled_available;
    }

    public String getEnable_available() {
        return enable_available;
    }

}
