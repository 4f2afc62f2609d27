/*
 * A single-method callback, so a screen or a lambda can take each loaded page of QRCollection
 * rows.
 */
package app.network;

import com.fennotro.data.QRCollection;

import java.util.ArrayList;

/**
 * Receives one page of QR collections (ResponseHandler kind 3, QR_COLLECTION_LIST); an empty list
 * when the server has no more rows.
 */
public interface QRCollectionListener {
    void populate(ArrayList<QRCollection> collections);
}
