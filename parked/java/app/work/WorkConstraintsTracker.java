/*
 * Decides whether a work id may run by asking a fixed set of constraint controllers, all guarded
 * by one shared lock. canScheduleWork refuses work as soon as a controller with a value reports
 * its constraint and lists that id. replaceWorkItems detaches every controller, hands each the new
 * WorkSpec set, then attaches each back to this tracker with its current value. reset empties each
 * controller's matched ids and notifies its callback.
 */
package app.work;

import android.content.Context;

import app.work.constraints.BatteryChargingController;
import app.work.constraints.BatteryNotLowController;
import app.work.constraints.ConnectActionListener;
import app.work.constraints.ConstraintController;
import app.work.constraints.DbrDevice;
import app.work.constraints.MacConnectActionListener;
import app.work.constraints.NetworkController;
import app.work.model.WorkSpec;
import app.work.task.TaskExecutor;

import future.bridge.Logger;

public final class WorkConstraintsTracker implements ConstraintController.OnConstraintUpdatedCallback {
    public static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");
    /**
     * Seven controllers, built once in the constructor; NetworkController appears twice, with the
     * arguments 0 and 1.
     */
    public final ConstraintController<?>[] constraintControllers;
    /**
     * Every public method holds this lock, so a check never sees a controller halfway through
     * replacement or reset.
     */
    public final Object lock = new Object();
    public final WorkConstraintsListener listener;

    public WorkConstraintsTracker(Context context, TaskExecutor taskExecutor, WorkConstraintsListener listener) {
        // Controllers get the application context, so they never hold on to a shorter-lived
        // context passed in.
        Context context2 = context.getApplicationContext();
        this.listener = listener;
        // Array order sets which controller canScheduleWork names in its log when several would
        // block the same id.
        this.constraintControllers = new ConstraintController[]{new NetworkController(context2, taskExecutor, 0), new BatteryChargingController(context2, taskExecutor), new NetworkController(context2, taskExecutor, 1), new BatteryNotLowController(context2, taskExecutor), new ConnectActionListener(context2, taskExecutor), new MacConnectActionListener(context2, taskExecutor), new DbrDevice(context2, taskExecutor)};
    }

    public final boolean canScheduleWork(String str) {
        synchronized (this.lock) {
            ConstraintController<?>[] constraintControllerArr = this.constraintControllers;
            for (ConstraintController constraintController : constraintControllerArr) {
                Object obj = constraintController.currentValue;
                // A controller whose currentValue is null is skipped, so it never blocks work; for
                // example, null here means the id is allowed even if it is listed in
                // matchingWorkIds.
                if (obj != null && constraintController.isConstrained(obj) && constraintController.matchingWorkIds.contains(str)) {
                    Logger.get().info(TAG, String.format("Work %s constrained by %s", str, constraintController.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    public final void replaceWorkItems(Iterable<WorkSpec> iterable) {
        synchronized (this.lock) {
            ConstraintController<?>[] constraintControllerArr = this.constraintControllers;
            for (ConstraintController constraintController : constraintControllerArr) {
                // Controllers are detached first so replaceWorkItems runs on each with no tracker
                // attached.
                if (constraintController.tracker != null) {
                    constraintController.tracker = null;
                    constraintController.setTracker(null, constraintController.currentValue);
                }
            }
            ConstraintController<?>[] constraintControllerArr2 = this.constraintControllers;
            for (ConstraintController<?> constraintController2 : constraintControllerArr2) {
                constraintController2.replaceWorkItems(iterable);
            }
            ConstraintController<?>[] constraintControllerArr3 = this.constraintControllers;
            for (ConstraintController constraintController3 : constraintControllerArr3) {
                // The != this test leaves a controller already attached alone; after this loop
                // every controller's tracker is this.
                if (constraintController3.tracker != this) {
                    constraintController3.tracker = this;
                    constraintController3.setTracker(this, constraintController3.currentValue);
                }
            }
        }
    }

    public final void reset() {
        synchronized (this.lock) {
            ConstraintController<?>[] constraintControllerArr = this.constraintControllers;
            for (ConstraintController constraintController : constraintControllerArr) {
                // Controllers with no matched ids are left alone, so their callback is not fired
                // on an empty reset.
                if (!constraintController.matchingWorkIds.isEmpty()) {
                    constraintController.matchingWorkIds.clear();
                    constraintController.callback.onConstraintNotMet(constraintController);
                }
            }
        }
    }
}
