package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One decoded request: its route, its form fields by decrypted name, its uploaded files. */
public final class Request {

    public final String route;
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The account the session fields name, or null when they name none. */
    public State.User user;

    public Request(String route) {
        this.route = route;
    }

    void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /** The first value sent under the name, "" when there is none. */
    public String get(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    /** Every value sent under the name (the app sends "password" twice on a login). */
    public List<String> all(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }
}
