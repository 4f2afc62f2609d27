/*
 * A plain holder of four public, mutable strings with no checks. toString returns the name, so any
 * list or adapter that displays an item by calling toString shows the bank's name.
 */
package bank;

/**
 * One bank of the Go Processing bank list that g0_2 loads: its id, its name (what the suggestion
 * list shows), the bank code the add-beneficiary request sends and its default IFSC.
 */
public class BankInfo {
    public String bankId;
    public String bankName;
    public String bankCode;
    public String ifsc;

    public BankInfo(String bankId, String bankName, String bankCode, String ifsc) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.ifsc = ifsc;
    }

    @Override
    public String toString() {
        return bankName;
    }
}
