/*
 * Holds one provider's code, label, category, region and extra text, and offers a lookup over a
 * list of such entries.
 */
package app.network;

import java.util.ArrayList;

public class ProviderEntry {
    public String code;
    public String label;
    public String region;
    public String category;
    public String extra;

    public ProviderEntry(String code, String label, String category, String region, String extra) {
        this.code = code;
        this.label = label;
        this.category = category;
        this.region = region;
        this.extra = extra;
    }

    /**
     * Scans every entry without stopping early and returns true if any has a trimmed label equal
     * to operator_name and a code equal to operator_code; an empty list gives false. Only the
     * stored label is trimmed, so label " Alpha " matches name "Alpha" but name " Alpha" does not.
     */
    public static Boolean containsEntry(String operator_code, String operator_name, ArrayList<ProviderEntry> lst) {
        Boolean flag = false;
        for(int i = 0; i < lst.size(); i++) {
            ProviderEntry obj = lst.get(i);
            if(obj.label.trim().equals(operator_name)) {
                if(obj.code.equals(operator_code)) {
                    flag = true;
                }
            }
        }

        return flag;
    }

    @Override
    public String toString() {
        return label;
    }
}
