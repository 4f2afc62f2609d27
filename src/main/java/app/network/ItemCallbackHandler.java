package app.network;

/**
 * The listener argument is not stored; every action id calls a() on the dialog.
 */
public class ItemCallbackHandler implements pe.c_2.a_2 {

    public ItemCallbackHandler(ApiRequest.ApiCallListener apiCallListener) {

    }

    @Override
    public void a(qe.a_2 dialogView, int actionId) {
        ((pe.c_2) dialogView).a();
    }
}
