/*
 * Pairs a service name with an on/off flag. The three-argument form also stores a service id,
 * while the two-argument form leaves service_id null. The static lookup scans a list from the
 * start and matches names exactly, with case counting.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Whether one service (DMT, AePS, a recharge service...) is switched on for the logged-in
 * customer. HomeActivity keeps the list the home reply gives, and the screens ask it through
 * getServiceStatus before they open a service. The package editor also uses it as the heading of
 * a service group, with the service id.
 */
public class ServiceStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    public String service_name;
    public Boolean status;
    public String service_id;

    public ServiceStatus(String service_name, Boolean status) {
        this.service_name = service_name;
        this.status = status;
    }

    /**
     * Takes a primitive boolean, so this form always stores a non-null status.
     */
    public ServiceStatus(String service_name, boolean status, String service_id) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getService_id() {
        return service_id;
    }

    /**
     * Returns the status of the first entry named serviceName, or false when the list has no
     * such entry (a service the server did not list is off).
     */
    public static Boolean getServiceStatus(String serviceName, ArrayList<ServiceStatus> statuses) {
        // A null list is treated as having no entries, so the lookup falls through to false for
        // every name.
        if (statuses != null) {
            for (ServiceStatus serviceStatus : statuses) {
                // Exact, case-sensitive match, and the first hit wins: in the list [("DMT",
                // false), ("DMT", true)], looking up "DMT" returns false.
                if (serviceStatus.service_name.equals(serviceName)) {
                    return serviceStatus.status;
                }
            }
        }
        return false;
    }
}
