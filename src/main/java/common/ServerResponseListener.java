package common;

import app.network.ResponseListener2;

/**
 * A screen's reply listener under the name some service screens use; it adds nothing to
 * ResponseListener2, so the reply arrives in onResponse(String, boolean).
 */
public interface ServerResponseListener extends ResponseListener2 {
}
