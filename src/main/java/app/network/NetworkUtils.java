/*
 * Answers two questions about the device: isConnected asks the ConnectivityManager for the active
 * network, and getIpAddress walks the network interfaces for a non-loopback IPv4 address. The
 * class also keeps static fields that other code writes and reads as shared state.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network state: whether it is connected, and its own IPv4 address.
 */
public class NetworkUtils {

    /** The push message being handled by MyFirebaseMessagingService; its image callback reads these. */
    public static String notificationTitle = "", notificationBody = "", notificationImage = "";
    public static long notificationTime;
    /**
     * These fields are static, so their values survive between screens until overwritten; nothing
     * in this class clears them.
     */
    public static String payeeName = "", payeeUpiId = "", payeeAmount = "";

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as not
        // connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The first IPv4 address of a network interface other than loopback, or "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are visited in the order the system lists them, so when several are up,
            // the first one with an IPv4 address wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a device with only IPv6 gets the empty
                    // string.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces, such as a SocketException, also ends in the
            // empty string.
            e.printStackTrace();
        }
        return "";
    }
}
