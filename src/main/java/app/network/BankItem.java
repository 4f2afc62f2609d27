/*
 * Holds one bank of a suggestion list and checks a typed name against the list. isValidBank scans
 * for an entry whose id matches exactly and whose trimmed name matches the trimmed input; isInList
 * gives the same answer under another name.
 */
package app.network;

import java.util.ArrayList;

/**
 * A bank of a suggestion list: the id the requests send (bank_id), the name the list shows and,
 * where the list has one, the bank's default IFSC. bankName / name and ifsc / ifscCode are the
 * names different screens read; each pair holds the same value.
 */
public class BankItem {

    public String bankId;
    public String bankName;
    public String name;
    public String ifsc;
    public String ifscCode;

    /**
     * A bank with no default IFSC: both IFSC fields become the empty string.
     */
    public BankItem(String bankId, String bankName) {
        this(bankId, bankName, "");
    }

    public BankItem(String bankId, String bankName, String ifsc) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.name = bankName;
        this.ifsc = ifsc;
        this.ifscCode = ifsc;
    }

    /**
     * True when the chosen bank id and the typed bank name belong to the same bank of the list,
     * so a name edited after a bank was picked is refused. Names are compared trimmed.
     */
    public static boolean isValidBank(String bankId, String bankName, ArrayList<BankItem> banks) {
        // A linear scan that stops at the first match, and an empty list gives false. For example,
        // id "12" with " Bank A " matches an entry ("12", "Bank A"), but id "13" with that name
        // does not.
        for (BankItem bank : banks) {
            if (bank.bankId.equals(bankId) && bank.bankName.trim().equals(bankName.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInList(String bankId, String bankName, ArrayList<BankItem> banks) {
        return isValidBank(bankId, bankName, banks);
    }

    /**
     * The suggestion lists (ArrayAdapter) show an item through toString, so this is the name.
     */
    @Override
    public String toString() {
        return bankName;
    }
}
