package app.network;

/**
 * Like ItemCallbackHandler: the listener is not stored, and every action id takes one path.
 */
public class DismissCallbackHandler implements pe.c_2.a_2 {

    public DismissCallbackHandler(ApiRequest.ApiCallListener apiCallListener) {

    }

    @Override
    public void a(qe.a_2 dialogView, int actionId) {
        ((pe.c_2) dialogView).a();
    }
}
