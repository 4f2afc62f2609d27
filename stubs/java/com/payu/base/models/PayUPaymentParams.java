/*
 * Stand-in for the payment parameters of PayU CheckoutPro (in.payu:payu-checkout-pro, an SDK that
 * no registry here serves): the Builder's setters the app calls and the values checkout reads.
 */
package com.payu.base.models;

import java.util.HashMap;

/**
 * Holds the checkout values as public final fields that are copied from the Builder in build().
 * build() checks nothing, so any string left unset stays null, and additionalParams stays an empty
 * map unless it is replaced.
 */
public final class PayUPaymentParams {

    public final String amount, productInfo, key, phone, transactionId, firstName, email, surl, furl;
    public final boolean isProduction;
    public final HashMap<String, ?> additionalParams;

    private PayUPaymentParams(Builder b) {
        amount = b.amount;
        productInfo = b.productInfo;
        key = b.key;
        phone = b.phone;
        transactionId = b.transactionId;
        firstName = b.firstName;
        email = b.email;
        surl = b.surl;
        furl = b.furl;
        isProduction = b.isProduction;
        additionalParams = b.additionalParams;
    }

    public static final class Builder {
        private String amount, productInfo, key, phone, transactionId, firstName, email, surl, furl;
        private boolean isProduction;
        private HashMap<String, ?> additionalParams = new HashMap<>();

        public Builder setAmount(String amount) { this.amount = amount; return this; }

        public Builder setIsProduction(boolean isProduction) { this.isProduction = isProduction; return this; }

        public Builder setProductInfo(String productInfo) { this.productInfo = productInfo; return this; }

        public Builder setKey(String key) { this.key = key; return this; }

        public Builder setPhone(String phone) { this.phone = phone; return this; }

        public Builder setTransactionId(String transactionId) { this.transactionId = transactionId; return this; }

        public Builder setFirstName(String firstName) { this.firstName = firstName; return this; }

        public Builder setEmail(String email) { this.email = email; return this; }

        public Builder setSurl(String surl) { this.surl = surl; return this; }

        public Builder setFurl(String furl) { this.furl = furl; return this; }

        public Builder setAdditionalParams(HashMap<String, ?> additionalParams) { this.additionalParams = additionalParams; return this; }

        public PayUPaymentParams build() {
            return new PayUPaymentParams(this);
        }
    }
}
