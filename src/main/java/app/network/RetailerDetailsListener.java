/*
 * Receives the found retailer as five separate strings rather than as one object.
 */
package app.network;

/**
 * Receives the retailer found by ApiTask type 1 (retailer details).
 */
public interface RetailerDetailsListener {
    void onRetailerDetailsReceived(String customerId, String name, String displayId, String businessName, String photoFile);
}
