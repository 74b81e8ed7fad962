/*
 * Lazily creates startup components and their dependencies, depth first, so each component's
 * create runs after all of its dependencies have been created. Results are memoised per component
 * class under one global lock, so each is created at most once per process instance. A set of
 * classes being created is threaded through the recursion to detect cycles.
 */
package startup;

import android.content.Context;
import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AppInitializer {
    public static final Object LOCK;
    /**
     * The field is volatile so that the double-checked read in getInstance sees a fully
     * constructed object.
     */
    public static volatile AppInitializer instance;
    public final Context appContext;
    public final HashSet inProgress;
    /**
     * Maps each component class to the object its create returned. This mapping is the memo that
     * prevents a second creation.
     */
    public final HashMap initialized;

    static {
        LOCK = new Object();
    }

    public AppInitializer(Context context) {
        super();
        // The application context is kept rather than the given one, so an Activity passed on the
        // first call is not retained.
        this.appContext = context.getApplicationContext();
        this.inProgress = new HashSet();
        this.initialized = new HashMap();
    }

    public final <T> T initializeComponent(Class<? extends Initializer<?>> component, Set<Class<?>> initializing) {
        // Recursive calls for dependencies re-enter this same monitor, which Java allows, so
        // dependency creation stays inside one lock hold.
        synchronized (AppInitializer.LOCK) {
            try {
                if(Trace.isEnabled()) {
                    Trace.beginSection(component.getSimpleName());
                }
                // A class already in the set is an ancestor in the current recursion. For example,
                // if A depends on B and B on A, the inner call for A throws here.
                if(initializing.contains(component)) {
                    throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", new Object[]{component.getName()}));
                }

                Object obj = null;
                if(!this.initialized.containsKey(component)) {
                    initializing.add(component);
                    try {
                        // Each component needs a no-argument constructor. Any failure in
                        // construction, dependencies or create, including a nested cycle error, is
                        // rethrown wrapped in StartupException.
                        Initializer initializer = (Initializer)component.getDeclaredConstructor().newInstance();
                        List dependencies = initializer.dependencies();
                        // Dependencies are initialized before the component itself
                        if(!dependencies.isEmpty()) {
                            Iterator iter = dependencies.iterator();
                            while(iter.hasNext()) {
                                Object dependency = iter.next();
                                if(!this.initialized.containsKey(((Class)dependency))) {
                                    this.initializeComponent(((Class)dependency), initializing);
                                }
                            }
                        }

                        obj = initializer.create(this.appContext);
                        // The class leaves the in-progress set only on success, and the result is
                        // stored before returning, so later calls hit the memo branch.
                        initializing.remove(component);
                        this.initialized.put(component, obj);
                    }
                    catch(Throwable throwable) {
                        throw new StartupException(throwable);
                    }
                }else {
                    obj = this.initialized.get(component);
                }
                // The cast is unchecked, so a wrong T fails at the caller's use site, not here.
                return ((T)obj);
            }
            finally {
                Trace.endSection();
            }
        }
    }

    public static AppInitializer getInstance(Context context) {
        // Double-checked locking, where the Context is used only on the very first creation. Later
        // calls ignore their argument and return the same instance.
        if(AppInitializer.instance == null) {
            synchronized(AppInitializer.LOCK) {
                if(AppInitializer.instance == null) {
                    AppInitializer.instance = new AppInitializer(context);
                }
            }
        }
        return AppInitializer.instance;
    }
}
