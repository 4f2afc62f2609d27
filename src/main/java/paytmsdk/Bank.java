/*
 * Holds one bank row of the net-banking list. NetBankingListCallback builds it from the order's
 * channel options and hands it to NetBankingAdapter. The constructor copies every value as given
 * and checks none of them.
 */
package paytmsdk;

/**
 * One net-banking bank offered for a Paytm order: its channel code (sent to start the payment),
 * name, icon URL, and whether it is disabled or currently has a low success rate.
 */
public class Bank {

    public String code;
    public String name;
    public String iconUrl;
    public boolean disabled;
    public boolean lowSuccess;

    public Bank(String code, String name, String iconUrl, boolean disabled, boolean lowSuccess) {
        this.code = code;
        this.name = name;
        this.iconUrl = iconUrl;
        this.disabled = disabled;
        this.lowSuccess = lowSuccess;
    }
}
