/*
 * Stand-in for the outside world's acts on the backend (an admin, a courier, a bank, the UPI
 * network), performed on the running stand-in server's state by the start command's step
 * "server <act>":
 *   approve activation <mobile> <type>     (HubRoutes.approveActivation: 1 DMT, 2 AEPS, 6 micro-ATM)
 *   approve deposit <mobile> <utr>         (State.approveDeposit)
 *   approve uti <mobile>                   (AccountRoutes.approveUti)
 *   resolve dispute <mobile> <id> <status> <remark>  (AccountRoutes.resolveDispute: 2 processing, 1 processed)
 *   deliver <order>                        (ShopRoutes.advance to 4, delivered)
 *   upi <utr> <amount>                     (a UPI payment the company's bank reports, State.upiReceived)
 *   vpa <vpa> <amount> <utr>               (GatewayRoutes.receiveVpaPayment)
 */
package standin;

import java.math.BigDecimal;

public final class Acts {

    private Acts() {
    }

    /** Performs the act on the running server; true when the server took it. */
    public static boolean perform(String act) {
        try {
            return act(StandInServer.shared().state, act);
        } catch (Exception e) {
            throw new IllegalArgumentException("act: " + act, e);
        }
    }

    private static boolean act(State state, String act) throws Exception {
        String[] a = act.trim().split("\\s+", 6);
        switch (a[0] + (a.length > 1 && (a[0].equals("approve") || a[0].equals("resolve")) ? " " + a[1] : "")) {
            case "approve activation":
                return HubRoutes.approveActivation(state, state.byMobile(a[2]), a[3]);
            case "approve deposit":
                return state.approveDeposit(state.byMobile(a[2]), a[3]);
            case "approve uti":
                return AccountRoutes.approveUti(state.byMobile(a[2]));
            case "resolve dispute":
                return AccountRoutes.resolveDispute(state, state.byMobile(a[2]), a[3], a[4], a.length > 5 ? a[5] : "");
            case "deliver":
                return ShopRoutes.advance(state, a[1], "4");
            case "upi":
                synchronized (state) {
                    state.upiReceived.put(a[1], new BigDecimal(a[2]));
                }
                return true;
            case "vpa":
                return GatewayRoutes.receiveVpaPayment(state, a[1], new BigDecimal(a[2]), a[3]);
            default:
                throw new IllegalArgumentException("unknown act: " + act);
        }
    }
}
