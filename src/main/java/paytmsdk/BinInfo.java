/*
 * Gson fills these public fields by matching the reply's key names, so a key missing from the
 * reply leaves its field null. isActive keeps the reply's string rather than a boolean.
 */
package paytmsdk;

/**
 * Details Paytm gives for a card's first six digits (its BIN), read from the lookup reply with
 * Gson: the card network, the issuing bank and the kind of card.
 */
public class BinInfo {

    public String bin;
    public String issuingBank;
    public String issuingBankCode;
    public String paymentMode;
    public String channelName;
    public String channelCode;
    public String isActive;
}
