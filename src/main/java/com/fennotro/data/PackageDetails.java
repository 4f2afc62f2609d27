/*
 * Carries one operator row of a package as fourteen public strings, all filled by the single
 * constructor in its parameter order. Numeric values and flags such as self_commission or
 * is_flat_percent stay as the server's text, and nothing here parses or checks them. The four
 * setters are the only mutators the class offers. Because an edit happens in place on this object,
 * any list or adapter that holds the same reference sees the new value without reloading.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One operator row of a commission package: the commission or surcharge set for the
 * operator and how it is applied. EditPackage / EditCommission change it in place.
 */
public class PackageDetails implements Serializable {
    /**
     * Fixed at 1, so a serialized copy reads back only while the field layout stays compatible
     * with it.
     */
    private static final long serialVersionUID = 1L;

    public String details_id;
    public String operator_id;
    public String package_id;
    public String operator_name;
    public String status;
    public String self_commission;
    public String self_type;
    public String self_flat_percent;
    public String commission_surcharge;
    public String service_id;
    public String service;
    public String type;
    public String is_flat_percent;
    public String operator_image;

    /**
     * Every argument is a String, so a swapped argument still compiles; callers must keep this
     * order, for example commission_surcharge ninth and is_flat_percent thirteenth.
     */
    public PackageDetails(String details_id, String operator_id, String package_id, String operator_name, String status, String self_commission, String self_type, String self_flat_percent, String commission_surcharge, String service_id, String service, String type, String is_flat_percent, String operator_image) {
        this.details_id = details_id;
        this.operator_id = operator_id;
        this.package_id = package_id;
        this.operator_name = operator_name;
        this.status = status;
        this.self_commission = self_commission;
        this.self_type = self_type;
        this.self_flat_percent = self_flat_percent;
        this.commission_surcharge = commission_surcharge;
        this.service_id = service_id;
        this.service = service;
        this.type = type;
        this.is_flat_percent = is_flat_percent;
        this.operator_image = operator_image;
    }

    public String getDetails_id() {
        return details_id;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getStatus() {
        return status;
    }

    public String getSelf_commission() {
        return self_commission;
    }

    public String getSelf_type() {
        return self_type;
    }

    public String getSelf_flat_percent() {
        return self_flat_percent;
    }

    public String getCommission_surcharge() {
        return commission_surcharge;
    }

    /**
     * The service name has no getter; callers read the public service field directly.
     */
    public String getService_id() {
        return service_id;
    }

    public String getType() {
        return type;
    }

    public String getIs_flat_percent() {
        return is_flat_percent;
    }

    public String getOperator_image() {
        return operator_image;
    }

    /**
     * Only status, commission_surcharge, type and is_flat_percent have setters. The self_* fields
     * have none, though as public fields they can still be assigned directly.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setCommission_surcharge(String commission_surcharge) {
        this.commission_surcharge = commission_surcharge;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIs_flat_percent(String is_flat_percent) {
        this.is_flat_percent = is_flat_percent;
    }
}
