/*
 * Holds one bank's id and name. The static check confirms that a chosen id and a typed name still
 * belong to the same entry.
 */
package network;

/**
 * One of the user's own banks for the Eko offline bank transfer (OFFLINE_BANK_LIST entries): the
 * id the transfer sends as bank_id and the name the suggestion list shows.
 */
public class BankEntry {

    public String bankId;
    public String bankName;

    public BankEntry(String bankId, String bankName) {
        this.bankId = bankId;
        this.bankName = bankName;
    }

    /**
     * True when the chosen id and the typed name belong to the same bank of the list, so a name
     * edited after picking a bank is refused.
     */
    public static boolean isValid(String bankId, String bankName, java.util.ArrayList<BankEntry> banks) {
        for (BankEntry bank : banks) {
            // The id must match exactly, while both names are trimmed first. For example, a typed
            // "X Bank " matches a listed "X Bank". An empty list always gives false.
            if (bank.bankId.equals(bankId) && bank.bankName.trim().equals(bankName.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns the name, so a list that shows entries through toString, as an ArrayAdapter
        // does, displays the bank name.
        return bankName;
    }
}
