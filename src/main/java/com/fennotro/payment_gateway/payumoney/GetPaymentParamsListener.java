/*
 * Callback that delivers eleven payment values in a fixed order. Implementers must read each value
 * by its position, because the parameter names do not describe their contents.
 */
package com.fennotro.payment_gateway.payumoney;

/**
 * Told the PayU payment parameters the server made for an amount (ApiTask type 8,
 * PAYUMONEY_PARAMS): the merchant key, whether the production environment is used, the
 * transaction id, the success and failure URLs, the payment hash, the customer's mobile, name and
 * email, the product info and the salt.
 */
public interface GetPaymentParamsListener {
    void onPaymentParamsListener(String merchantKey, Boolean isProduction, String txnId, String udf1, String udf2,
                                 String udf3, String udf4, String udf5, String udf6, String udf7, String udf8);
}
