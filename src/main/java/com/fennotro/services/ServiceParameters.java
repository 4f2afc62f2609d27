/*
 * Describes one operator's setup for a service screen: identity fields, feature flags, the list of
 * form inputs and a JSON string of further settings. Every value is set in the constructor. Only
 * paramsList can be replaced afterwards through a setter, although all fields are public. The
 * object is Serializable, so the confirm screen gets the same configuration the form was built
 * from.
 */
package com.fennotro.services;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The configuration of one operator of a server-defined service, as the service details endpoint
 * returns it: the operator, its service id, the "1"/"0" flags for plans, R-offers, promocodes and
 * bill fetch, the form inputs (paramsList), the "services" JSON, whether the amount can be edited,
 * the plan sheet image and the remarks shown under the operator and the amount.
 * Serializable because Service passes it to ServiceConfirm as an intent extra.
 */
public class ServiceParameters implements Serializable {

    /**
     * operator_id, operator_name, operator_code, icon and status have no getters and are read only
     * as public fields.
     */
    public String operator_id;
    public String operator_name;
    public String operator_code;
    public String service_id;
    public String icon;
    /**
     * The flags stay as text. Nothing here converts them, so callers compare the strings.
     */
    public String has_plan;
    public String has_roffer;
    public String has_promo;
    public String has_bill;
    public String status;
    /**
     * Shared by reference, and setParamsList replaces it. Its element type must also be
     * Serializable for this object to pass as an intent extra.
     */
    public ArrayList<ServiceParametersDetails> paramsList;
    /**
     * Kept as unparsed JSON text, so each reader parses it itself.
     */
    public String services;
    public String amount_editable;
    public String plan_sheet;
    public String operator_remark;
    public String amount_remark;

    /**
     * Sixteen positional arguments, fifteen of them Strings. Their order must match the field list
     * exactly, because a swap between two Strings would compile without error.
     */
    public ServiceParameters(String operator_id, String operator_name, String operator_code, String service_id, String icon, String has_plan, String has_roffer, String has_promo, String has_bill, String status, ArrayList<ServiceParametersDetails> paramsList, String services, String amount_editable, String plan_sheet, String operator_remark, String amount_remark) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.operator_code = operator_code;
        this.service_id = service_id;
        this.icon = icon;
        this.has_plan = has_plan;
        this.has_roffer = has_roffer;
        this.has_promo = has_promo;
        this.has_bill = has_bill;
        this.status = status;
        this.paramsList = paramsList;
        this.services = services;
        this.amount_editable = amount_editable;
        this.plan_sheet = plan_sheet;
        this.operator_remark = operator_remark;
        this.amount_remark = amount_remark;
    }

    public String getService_id() {
        return service_id;
    }

    public String getHas_plan() {
        return has_plan;
    }

    public String getHas_roffer() {
        return has_roffer;
    }

    public String getHas_promo() {
        return has_promo;
    }

    public String getHas_bill() {
        return has_bill;
    }

    public ArrayList<ServiceParametersDetails> getParamsList() {
        return paramsList;
    }

    public void setParamsList(ArrayList<ServiceParametersDetails> paramsList) {
        this.paramsList = paramsList;
    }

    public String getServices() {
        return services;
    }

    public String getAmount_editable() {
        return amount_editable;
    }

    public String getPlan_sheet() {
        return plan_sheet;
    }

    public String getOperator_remark() {
        return operator_remark;
    }

    public String getAmount_remark() {
        return amount_remark;
    }
}
