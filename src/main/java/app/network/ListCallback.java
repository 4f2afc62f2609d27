/*
 * Callback interface that delivers an ArrayList of BankItem objects to a listener.
 */
package app.network;

import java.util.ArrayList;

public interface ListCallback { void onResult(ArrayList<BankItem> list); }
