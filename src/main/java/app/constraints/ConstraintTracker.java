/*
 * Holds one tracked constraint value per subclass and sends each change of it to the registered
 * listeners on the main-thread executor. setState and removeListener both hold the same lock while
 * they touch the value or the listener set. Removing the last listener calls stopTracking.
 */
package app.constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.work.Logger;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public abstract class ConstraintTracker<T> {
    public static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
    public final TaskExecutor taskExecutor;
    public final Context appContext;
    public final Object lock = new Object();
    /**
     * LinkedHashSet ignores duplicate listeners and keeps them in insertion order, which is the
     * order they are notified in.
     */
    public final Set<ConstraintListener<T>> listeners = new LinkedHashSet<>();
    public T state;
    public abstract T getState();
    public abstract void startTracking();
    public abstract void stopTracking();

    public ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public void setState(T newState) {
        synchronized (lock) {
            // Skips both identical references and equal values, so repeated reports of the same
            // state wake no listeners.
            if (state != newState && (state == null || !state.equals(newState))) {
                state = newState;
                // A snapshot of the set goes to the posted task, so listeners added or removed
                // later do not change this round of notifications.
                List listenersCopy = new ArrayList(listeners);
                taskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (ConstraintListener listener : (List<ConstraintListener>)listenersCopy) {
                            // Reads the field when the task runs, so a later setState may already
                            // have replaced the value passed here.
                            listener.onConstraintChanged(state);
                        }
                    }
                });
            }
        }
    }

    public void removeListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // Only a removal that empties the set stops tracking; removing a listener that is
            // absent does nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }
}
