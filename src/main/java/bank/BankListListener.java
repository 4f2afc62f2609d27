/*
 * A single-method callback: the implementer receives the whole loaded list of BankItem entries in
 * one call.
 */
package bank;

import java.util.ArrayList;

import app.network.BankItem;

/**
 * Receives the bank list with each bank's IFSC that u9_2 type 7 loads for the Eko screens.
 */
public interface BankListListener {
    void onBankListLoaded(ArrayList<BankItem> banks);
}
