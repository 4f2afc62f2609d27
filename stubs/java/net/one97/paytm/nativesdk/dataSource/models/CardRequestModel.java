/*
 * Stand-in for the Paytm native SDK's card payment request (see PaytmSDK).
 */
package net.one97.paytm.nativesdk.dataSource.models;

/**
 * Stores the card fields as given and passes paymentFlow to the base class; nothing is checked.
 */
public class CardRequestModel extends PaymentRequestModel {

    public final String cardId, cardNumber, savedCardId, cvv, expiry, bankCode, channelCode, authMode, emiPlanId;
    public final boolean saveCard;

    public CardRequestModel(String cardId, String paymentFlow, String cardNumber, String savedCardId, String cvv,
                            String expiry, String bankCode, String channelCode, String authMode, String emiPlanId,
                            boolean saveCard) {
        super(paymentFlow);
        this.cardId = cardId;
        this.cardNumber = cardNumber;
        this.savedCardId = savedCardId;
        this.cvv = cvv;
        this.expiry = expiry;
        this.bankCode = bankCode;
        this.channelCode = channelCode;
        this.authMode = authMode;
        this.emiPlanId = emiPlanId;
        this.saveCard = saveCard;
    }
}
