/*
 * Holds a single app-wide Volley RequestQueue, created and started on the first getInstance call
 * and reused afterwards.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue, built on first use from the application context: a
 * BasicNetwork over HurlStack with a disk cache in the app's cache folder, as the queue of
 * CallbackHolder was.
 */
public class VolleyHelper {

    public static VolleyHelper instance;
    public final RequestQueue requestQueue;

    public VolleyHelper(Context context) {
        // The application context keeps the queue from holding an Activity. Cached replies go to a
        // "volley" folder in the app's cache.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Synchronized so that two threads calling at once cannot build two queues. Later calls ignore
     * their context argument.
     */
    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
