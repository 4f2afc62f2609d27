/*
 * Callback that receives loaded data as a list of string-to-string maps.
 */
package app.network;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnDataLoadedListener {
    void onDataLoaded(ArrayList<HashMap<String, String>> columns);
}
