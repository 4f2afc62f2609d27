/*
 * While its inherited active flag is set, builds a LocationCallback around the given source and
 * hands it, with the request held in taskSource, to the client; a RuntimeException thrown inside
 * is passed to the source instead of propagating.
 */
package app.api.response;

public final class LocationTask extends Guard {
    public final j5.h_2 taskSource;

    @Override
    public final void a(Object locationClient, Object locationTaskSource) {
        var client = (com.google.android.gms.internal.location.q_2) locationClient;
        var source = (l6.h_2) locationTaskSource;
        if (active) {
            LocationCallback callback = new LocationCallback(source);
            try {
                j5.h_2.a_2 locationRequest = taskSource.c;
                // With no stored request nothing is sent to the client.
                if (locationRequest != null) {
                    client.G(locationRequest, callback);
                }
            } catch (RuntimeException e) {
                source.a(e);
            }
        }
    }

    public LocationTask(Session session, j5.h_2 taskSource) {
        super();
        this.taskSource = taskSource;
    }
}
