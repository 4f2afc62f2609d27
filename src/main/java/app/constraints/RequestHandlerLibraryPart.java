/*
 * One class holds four general fields, and the constructor chosen decides what they mean, recorded
 * in mode. Mode 0 keeps four shared constraint trackers behind the synchronized getInstance, mode
 * 1 builds a dependency graph that visit sorts depth first, mode 2 stores the parts of an auth
 * request, and mode 3 snapshots a throwable with its cause chain. Each method only works in the
 * mode whose field types it casts to.
 */
package app.constraints;

import android.content.Context;

import com.google.android.gms.internal.firebase_auth_api.e1_2;
import com.google.android.gms.internal.firebase_auth_api.l3_2;
import com.google.android.gms.internal.firebase_auth_api.m3_2;
import com.google.android.gms.internal.firebase_auth_api.y6_2;

import java.util.ArrayList;
import java.util.HashSet;

import authflow.AuthComponent;
import collection.IndexedArrayMap;
import pool.BoundedObjectPool;
import pool.ObjectPool;
import stacktrace.StackTraceTrimmer;
import app.worker.TaskExecutor;

/**
 * Library internals that R8 merged into RequestHandler (modes 0-3: WorkManager constraint trackers,
 * a dependency graph, firebase-auth request data and a Crashlytics stack-trace snapshot); kept out
 * of the build because they cannot compile against the real libraries; nothing in the app reaches
 * them. The fields mode, primary, secondary, payload and extra they set stay in RequestHandler.
 */
class RequestHandlerLibraryPart {

    // The members keep their original class name (the constructors need it), so they sit in
    // a nested class RequestHandler; only this wrapper was added around them.
    static class RequestHandler
        implements e1_2
    {

    /**
     * The shared mode-0 instance, created by getInstance.
     */
    public static RequestHandler instance;

    // Dependency graph: list pool, node map, sorted list and visiting set.
    public RequestHandler(){
        // getItems, setItems, add and visit cast primary and secondary to the mode-1 types; in
        // mode 3, where primary is a String, getItems throws ClassCastException.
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

        // getLocalizedMessage returns null for a throwable built without a message, so primary can
        // be null in mode 3.
        this.primary = th.getLocalizedMessage();
        this.secondary = th.getClass().getName();

        this.payload = trimmer.trim(th.getStackTrace());
        // Example: a RuntimeException wrapping an IOException that has no cause gives two levels;
        // the outer handler's extra holds the inner handler, whose extra is null.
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
        // Never null: the first call always creates the instance before it is returned.
        return requestHandler;
    }

    // Holds the shared constraint trackers.
    public RequestHandler(Context context, TaskExecutor taskExecutor) {
        this.mode = 0;

        // Using the application context keeps the shared trackers from holding on to the Activity
        // or Service that first called getInstance.
        Context applicationContext = context.getApplicationContext();
        // All four trackers share the same context and executor.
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

    /**
     * Example: if node A already maps to [B], add(A) leaves [B] in place; a new node C is stored
     * with a null list.
     */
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
        // A node already in the output is skipped, so each node appears once however many nodes
        // depend on it.
        if (sortedGraph.contains(node)) {
            return;
        }
        if (currentVisiting.contains(node)) {
            // Example: A depends on B and B depends on A; visiting A puts A on the path, and
            // visit(B) reaches A again while it is still there, so this line throws.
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
        // Example: A depends on [B, C] and C depends on [B]; visit(A) adds B, then C (B is already
        // present), then A, giving [B, C, A].
        sortedGraph.add(node);
    }
    }
}
