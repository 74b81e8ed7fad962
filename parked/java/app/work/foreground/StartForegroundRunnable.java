/*
 * Looks up the spec stored for workSpecId through the database and, when it exists and passes its
 * b() check, records it in the dispatcher's h map and i collection and then passes i to j.b.
 */
package app.work.foreground;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import p1.p_2;
import p1.q_2;
import p1.r_2;

public final class StartForegroundRunnable implements Runnable {
    public final SystemForegroundDispatcher service;
    public final WorkDatabase database;
    public final String workSpecId;

    public StartForegroundRunnable(
            SystemForegroundDispatcher service, WorkDatabase database, String workSpecId) {
        this.service = service;
        this.database = database;
        this.workSpecId = workSpecId;
    }

    @Override
    public final void run() {
        q_2 workSpecDao = database.g();
        p_2 workSpec = ((r_2) workSpecDao).k(workSpecId);
        if (workSpec != null && workSpec.b()) {
            // Holding service.e's monitor across put, add and j.b makes them one step for any code
            // locking the same object; a null or rejected spec never takes the lock.
            synchronized (service.e) {
                service.h.put(workSpecId, workSpec);
                service.i.add(workSpec);
                service.j.b(service.i);
            }
        }
    }
}
