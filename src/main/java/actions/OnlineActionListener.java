package actions;

import callback.MATMCredentialsListener;

/**
 * A banking hub (MoneyTransferAEPS3, MoneyTransferAEPSNew) that starts the Teldevik merchant
 * onboarding. Its activate banner loads the partner credentials with u9_2 type 8, which delivers
 * them through startTeldevikHost, the same callback the micro-ATM screen uses.
 */
public interface OnlineActionListener extends MATMCredentialsListener {
}
