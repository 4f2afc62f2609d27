/*
 * Runs a linked chain of callbacks: each node clears its guard's active flag, passes its result to
 * its session's release, then recursively runs the next node.
 */
package app.api.response;

public final class CallbackChain {
    public final Session handler;
    public final Guard guard;
    public final Result result;
    public final CallbackChain next;

    public CallbackChain(Session handler, Guard guard, Result result, CallbackChain next) {
        this.handler = handler;
        this.guard = guard;
        this.result = result;
        this.next = next;
    }

    public final void run() {
        Session handler = this.handler;
        Guard guard = this.guard;
        Result result = this.result;
        CallbackChain next = this.next;
        // Cleared before release, so the guard already reads inactive during and after that call.
        guard.active = false;
        handler.release(result);
        if (next != null) {
            next.run();
        }
    }
}
