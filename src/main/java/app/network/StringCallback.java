/*
 * Callback interface that passes a single String value to a listener.
 */
package app.network;

public interface StringCallback { void onValue(String s); }
