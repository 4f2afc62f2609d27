/*
 * Looks up one work spec by id in the WorkDatabase store. When it exists and needs tracking, it is
 * stored in the dispatcher's map g under that id and added to set h. The updated set is then
 * passed to p, all while holding the dispatcher's lock object d.
 */
package app.work;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import workmodel.WorkSpecRecord;
import workmodel.WorkSpecStoreImpl;

public class ForegroundUpdateRunnable implements Runnable {
    public final SystemForegroundDispatcher service;
    public final WorkDatabase database;
    public final String workSpecId;

    public ForegroundUpdateRunnable(
            SystemForegroundDispatcher service,
            WorkDatabase database,
            String workSpecId) {
        this.service = service;
        this.database = database;
        this.workSpecId = workSpecId;
    }

    @Override
    public void run() {
        // A null result leaves the dispatcher untouched.
        WorkSpecRecord workSpec = ((WorkSpecStoreImpl) database.q()).getWorkSpec(workSpecId);
        // Track the work spec and hand the updated set to the tracker
        if (workSpec != null && workSpec.needsTracking()) {
            // Holding d makes the put, add and handoff one step for any other code that
            // synchronizes on the same object.
            synchronized (service.d) {
                service.g.put(workSpecId, workSpec);
                service.h.add(workSpec);
                service.p.b(service.h);
            }
        }
    }
}
