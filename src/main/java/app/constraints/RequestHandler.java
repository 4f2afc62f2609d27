package app.constraints;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.firebase_auth_api.e1_2;
import com.google.android.gms.internal.firebase_auth_api.l3_2;
import com.google.android.gms.internal.firebase_auth_api.m3_2;
import com.google.android.gms.internal.firebase_auth_api.y6_2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.OnDataLoadedListener;
import app.network.ResponseListener2;
import app.network.StringCallback;
import authflow.AuthComponent;
import collection.IndexedArrayMap;
import pool.BoundedObjectPool;
import pool.ObjectPool;
import stacktrace.StackTraceTrimmer;
import app.worker.TaskExecutor;

/**
 * The mode selects the role and what each field holds. 0 holds constraint trackers, 1 a dependency
 * graph, 2 auth request data and 3 a throwable snapshot. Any other mode is a network request.
 */
public class RequestHandler
    implements e1_2, ResponseListener2
{

    /**
     * The shared mode-0 instance, created by getInstance.
     */
    public static RequestHandler instance;

    public final int mode;
    public Object primary;
    public Object secondary;
    public Object payload;
    public Object extra;


    // Dependency graph: list pool, node map, sorted list and visiting set.
    public RequestHandler(){
        this.mode = 1;

        // Pool of lists handed out by getItems and taken back by setItems.
        this.primary = new BoundedObjectPool(10);
        // Maps each node to its dependency list. add stores a null list.
        this.secondary = new IndexedArrayMap();
        this.payload = new ArrayList<>();
        this.extra = new HashSet();
    }

    // Captures message, class name, trimmed stack trace and the cause chain of a throwable.
    public RequestHandler(Throwable th, StackTraceTrimmer trimmer) {
        this.mode = 3;

        this.primary = th.getLocalizedMessage();
        this.secondary = th.getClass().getName();

        this.payload = trimmer.trim(th.getStackTrace());
        Throwable cause = th.getCause();

        // Follows the cause chain with one nested handler per cause. A null cause ends it.
        this.extra = cause != null ? new RequestHandler(cause, trimmer) : null;
    }

    /**
     * The static synchronized method and the inner block lock the same class monitor, so the
     * instance is created once.
     */
    public static synchronized RequestHandler getInstance(Context context, TaskExecutor taskExecutor) {
        RequestHandler requestHandler;
        synchronized (RequestHandler.class) {
            if (instance == null) {
                // Only the first call's context and executor are used. Later calls get the same
                // instance.
                instance = new RequestHandler(context, taskExecutor);
            }
            requestHandler = instance;
        }
        return requestHandler;
    }

    // Holds the shared constraint trackers.
    public RequestHandler(Context context, TaskExecutor taskExecutor) {
        this.mode = 0;

        Context applicationContext = context.getApplicationContext();
        this.primary = new BatteryChargingTracker(applicationContext, taskExecutor);
        this.secondary = new BatteryNotLowTracker(applicationContext, taskExecutor);
        this.payload = new NetworkStateTracker(applicationContext, taskExecutor);
        this.extra = new StorageNotLowTracker(applicationContext, taskExecutor);
    }

    /**
     * The response handler goes in secondary and the auth component in payload, not in parameter
     * order.
     */
    public RequestHandler(y6_2 requestData, AuthComponent authComponent, l3_2 resultListener, m3_2 responseHandler) {
        this.mode = 2;

        this.primary = requestData;
        this.payload = authComponent;
        this.extra = resultListener;
        this.secondary = responseHandler;
    }

    public ArrayList getItems() {
        ArrayList arrayList = (ArrayList) ((ObjectPool) this.primary).acquire();
        // An empty pool gives a fresh list, so callers never get null.
        return arrayList == null ? new ArrayList<>() : arrayList;
    }

    public void setItems(ArrayList items) {
        // The list is cleared before release so the next getItems caller gets it empty. The caller
        // must not use it afterwards.
        items.clear();
        ((ObjectPool)this.primary).release(items);
    }

    public void add(Object node) {
        // Adds the node only if it is absent, so an existing dependency list is kept.
        if (!(((IndexedArrayMap)this.secondary).indexOfKey(node) >= 0)) {
            ((IndexedArrayMap) this.secondary).put(node, null);
        }
    }

    /**
     * Depth-first topological sort: dependencies go into sortedGraph before the node.
     * currentVisiting holds the current path.
     */
    public void visit(Object node, ArrayList sortedGraph, HashSet currentVisiting) {
        if (sortedGraph.contains(node)) {
            return;
        }
        if (currentVisiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        currentVisiting.add(node);

        // A node with no entry or a null list has no dependencies.
        ArrayList dependencies = (ArrayList)((IndexedArrayMap) this.secondary).getOrDefault(node, null);
        if (dependencies != null) {
            for (int i = 0, size = dependencies.size(); i < size; i++) {
                visit(dependencies.get(i), sortedGraph, currentVisiting);
            }
        }

        // The node leaves the path before it is added. A node reached again by another route is
        // then skipped rather than reported as a cycle.
        currentVisiting.remove(node);
        sortedGraph.add(node);
    }

    public void sendRequest() {
        switch (mode) {
            case 4:
                new ApiRequest((Context) this.primary, (Activity) this.secondary, ApiUrls.balanceUrl, new HashMap<>(), this, (Boolean) this.extra).execute();
                break;
            // Every mode except 4 takes this path.
            default: {
                HashMap<String, String> hashMap = new HashMap<>();
                // payload must be the upline id String. It is encrypted before sending.
                hashMap.put("upline_id", AppUtils.encryptAes((String) this.payload));
                new ApiRequest((Context) this.primary, (Activity) this.secondary, ApiUrls.uplineCustomersUrl, hashMap, this, Boolean.TRUE).execute();
                break;
            }

        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        switch (mode) {
            // The balance is parsed even when isError is true.
            case 4:
                parseBalance(response);
                break;
            default:
                // On error the listener is not called.
                if (!isError) {
                    ArrayList<HashMap<String, String>> customerProfiles = new ArrayList();
                    try {
                        JSONArray jSONArray = new JSONArray(response);
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject = jSONArray.getJSONObject(i);
                            // getString throws if a key is missing. Profiles read before that
                            // record are kept, and the listener still gets the list.
                            String string = jSONObject.getString("customer_id");
                            String string2 = jSONObject.getString("customer_display_id");
                            String string3 = jSONObject.getString("first_name");
                            String string4 = jSONObject.getString("last_name");
                            HashMap<String, String> tmp = new HashMap();
                            tmp.put("customer_id", string);
                            tmp.put("customer_display_id", string2);
                            tmp.put("first_name", string3);
                            tmp.put("last_name", string4);
                            customerProfiles.add(tmp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((OnDataLoadedListener) this.extra).onDataLoaded(customerProfiles);
                }
        }
    }

    // Request handler; the mode selects the balance request (4) or the upline customer list.
    public RequestHandler(Context context, Activity activity, Object str, Object onDataLoadedListener, int i) {
        // For mode 4, payload must be a StringCallback and extra a Boolean. Otherwise payload is
        // the id String and extra an OnDataLoadedListener.
        this.mode = i;
        this.primary = context;
        this.secondary = activity;
        this.payload = str;
        this.extra = onDataLoadedListener;
    }

    public void parseBalance(String response) {
        try {
            JSONObject jSONObject = new JSONObject(response);
            String string = jSONObject.getString("balance");
            BigDecimal bigDecimal;
            try {
                // A balance that is not a number is reported as 0.00. "12.345" gives "12.35", and
                // toPlainString turns "1E+3" into "1000.00".
                bigDecimal = new BigDecimal(string);
            } catch (Exception e) {
                bigDecimal = BigDecimal.ZERO;
            }
            ((StringCallback) this.payload).onValue(bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
        } catch (JSONException e2) {
            // If the JSON is malformed or has no balance, the callback is never called.
            e2.printStackTrace();
        }
    }
}
