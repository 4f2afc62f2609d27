/*
 * The method casts the stored fields to their working types and builds a result callback around
 * the task source and a new callback chain. It then copies handler.tag into the listener's u
 * field. Last, it passes the listener, settings and callback to client.D.a while holding the lock
 * on client.D.
 */
package app.api.response;

import java.util.Objects;

/**
 * Library internals that R8 merged into ResponseHandler (the GMS location listener registration
 * of j5.m_2); kept out of the build because they cannot compile against the real libraries;
 * nothing in the app reaches them.
 */
class ResponseHandlerLibraryPart implements j5.m_2 {

    @Override
    public void a(Object locationClient, Object locationTaskSource) {
        // Each cast throws ClassCastException if its field holds another type, before anything
        // reaches client.D.
        Session handler = (Session) this.context;
        Guard apiJob = (Guard) this.activity;
        Result key = (Result) this.requestKey;
        CallbackChain params = (CallbackChain) this.params;
        com.google.android.gms.internal.location.r_2 locationListener = (com.google.android.gms.internal.location.r_2) this.listener;
        j5.h_2 locationSettings = (j5.h_2) this.cacheFlag;
        var client = (com.google.android.gms.internal.location.q_2) locationClient;
        var source = (l6.h_2) locationTaskSource;

        // A null handler stops here with NullPointerException, so no callback is built and no tag
        // is copied.
        Objects.requireNonNull(handler);
        // The new chain links the given handler, guard and result ahead of the chain passed in as
        // params, so that chain runs after this one.
        ResultCallback callback = new ResultCallback(source, new CallbackChain(handler, apiJob, key, params));
        locationListener.u = handler.tag;
        // The registration is made while holding the lock on client.D.
        synchronized (client.D) {
            client.D.a(locationListener, locationSettings, callback);
        }
    }
}
