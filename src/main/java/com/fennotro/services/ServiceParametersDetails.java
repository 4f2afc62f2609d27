/*
 * Describes one input of a server-driven form and carries what the user typed into it. Every
 * setting is fixed by a single positional constructor call and kept as the raw string it was
 * given. Only value is meant to change afterwards, through setValue, so a filled list can be sent
 * on with its answers. Nothing here reads or checks the flags; the screens that use them decide
 * what "required" or "capital" hold.
 */
package com.fennotro.services;

import java.io.Serializable;

/**
 * One input of a server-configured service form (an entry of the operator's "parameters" array):
 * its label, the name it is sent under, the kind of field (text, select, date ...), whether it is
 * required, its length and number flags, what extra picker fills it ("extra_parameter"), whether
 * it triggers an operator check, the date formats used for bill fetch and bill pay, and whether
 * it is upper-cased. The value the user entered is kept in value (empty until filled).
 * Serializable because the list travels to ServiceConfirm inside ServiceParameters.
 */
public class ServiceParametersDetails implements Serializable {

    /**
     * The fields are public and not final, so callers can read or overwrite them directly as well
     * as through the getters, which return the same storage.
     */
    public String paramName;
    public String backendName;
    public String field;
    public String required;
    public String maxlength;
    public String is_number;
    public String extra_parameter;
    public String operator_check;
    public String bill_fetch;
    public String bill_pay;
    public String capital;
    /**
     * Starts as "" so an input nobody filled reads as empty text rather than null, unless setValue
     * is later given null.
     */
    public String value = "";

    /**
     * Eleven String arguments in a fixed order; swapping two of them still compiles, because they
     * share one type, and the mix-up only shows in the form.
     */
    public ServiceParametersDetails(String paramName, String backendName, String field, String required, String maxlength, String is_number, String extra_parameter, String operator_check, String bill_fetch, String bill_pay, String capital) {
        this.paramName = paramName;
        this.backendName = backendName;
        this.field = field;
        this.required = required;
        this.maxlength = maxlength;
        this.is_number = is_number;
        this.extra_parameter = extra_parameter;
        this.operator_check = operator_check;
        this.bill_fetch = bill_fetch;
        this.bill_pay = bill_pay;
        this.capital = capital;
    }

    public String getParamName() {
        return paramName;
    }

    public String getBackendName() {
        return backendName;
    }

    public String getField() {
        return field;
    }

    public String getRequired() {
        return required;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public String getIs_number() {
        return is_number;
    }

    public String getExtra_parameter() {
        return extra_parameter;
    }

    public String getOperator_check() {
        return operator_check;
    }

    public String getBill_fetch() {
        return bill_fetch;
    }

    public String getBill_pay() {
        return bill_pay;
    }

    public String getCapital() {
        return capital;
    }

    public String getValue() {
        return value;
    }

    /**
     * Replaces the stored answer with no check, so null or over-long text is kept as given.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
