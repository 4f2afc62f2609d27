/*
 * Stand-in for the Paytm native SDK's VPA validation result (see PaytmSDK).
 */
package net.one97.paytm.nativesdk.dataSource.models;

public class VPAValidateResponse {

    private final boolean valid;

    public VPAValidateResponse(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }
}
