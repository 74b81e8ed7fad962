package androidx.activity.result;

/**
 * The app's own abstract base (R8 merged, not androidx's) of app.taskexec.SharedTaskExecutor and
 * app.ick.IckActivityResult; each declares its own members.
 */
public abstract class b_2 {
}
