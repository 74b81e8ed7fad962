package com.oplus.epona;

import android.app.Application;
import android.content.Context;
import android.os.IBinder;

import com.oplus.epona.interceptor.CallComponentInterceptor;
import com.oplus.epona.interceptor.IPCInterceptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import core.ActivityLifecycleTracker;
import core.ComponentRegistry;
import core.RealCall;
import permission.PermissionChecker;

/**
 * The process's IPC hub (Epona): the components it serves, the binders of other processes'
 * components, and the interceptors every call runs through, first the local components, then the
 * other processes. PrinodorProvider sets it up once per process (initialized).
 */
public final class Prinodor {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static volatile Prinodor instance;

    public Context appContext;
    public Application application;
    public final ActivityLifecycleTracker lifecycleTracker = new ActivityLifecycleTracker();
    public final ComponentRegistry componentRegistry = new ComponentRegistry();
    public final RemoteRegistry remoteRegistry = new RemoteRegistry();
    /** Binders this process offers, by name. */
    public final ConcurrentHashMap<String, IBinder> binders = new ConcurrentHashMap<>();
    public final PermissionChecker permissionChecker = new PermissionChecker();
    public final AsyncCallDispatcher dispatcher = new AsyncCallDispatcher();
    public final List<Interceptor> interceptors = Collections.unmodifiableList(Arrays.asList(new CallComponentInterceptor(), new IPCInterceptor()));

    public static Prinodor getInstance() {
        if (instance == null) {
            synchronized (Prinodor.class) {
                if (instance == null) {
                    instance = new Prinodor();
                }
            }
        }
        return instance;
    }

    public RealCall newCall(Request request) {
        return new RealCall(request);
    }

    /**
     * The binders of components served by other processes, by component name.
     */
    public static final class RemoteRegistry {
        public final ConcurrentHashMap<String, IBinder> remoteBinders = new ConcurrentHashMap<>();

        /** null when no binder is known for the component (or the name is null). */
        public IBinder getBinder(String componentName) {
            return componentName == null ? null : remoteBinders.get(componentName);
        }
    }
}
