package com.fennotro.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * Receives the multipart profile update reply of Profile1; the error and decryption dialog buttons
 * are built for it.
 */
public interface ProfileResponseListener extends Response.Listener<NetworkResponse> {
}
