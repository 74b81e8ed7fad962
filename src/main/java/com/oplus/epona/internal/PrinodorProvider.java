/*
 * Sets up the Prinodor singleton when the provider is created. It stores the context and
 * application, registers the activity lifecycle tracker, records the binder provider under
 * "oplus_prinodor", creates the logger and watches the system log switch. The shared `initialized`
 * flag keeps this setup to the first run in a process. `call` and `dump` later read the state set
 * up here: the permission checker, the transfer binder and the component registry.
 */
package com.oplus.epona.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.oplus.epona.Prinodor;
import com.oplus.epona.LocalComponent;
import com.oplus.epona.ipc.local.RemoteTransfer;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import binder.BinderProvider;
import core.ActivityLifecycleTracker;
import core.ComponentRegistry;
import logging.EponaLog;
import permission.PermissionChecker;
import routes.StaticProvider;
import routes.StaticRoute;

/**
 * Entry point for other processes: call hands out the transfer binder, dump prints the registry,
 * and onCreate sets up Prinodor once per process. The data methods do nothing.
 */
public class PrinodorProvider extends ContentProvider {
    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        // A new bundle is built on each call, so an unrecognised method from a caller without the
        // permission gets an empty bundle.
        Bundle bundle = new Bundle();
        PermissionChecker permissionChecker = Prinodor.getInstance().permissionChecker;
        Context context = getContext();
        // This throws if the singleton has no checker, before anything is put in the bundle; the
        // checker is not otherwise used here.
        Objects.requireNonNull(permissionChecker);
        // Only callers holding the security permission receive the transfer binder.
        if (context != null && context.checkCallingPermission("com.oplus.permission.safe.SECURITY") == 0) {
            // A result of 0 is the granted value; `checkCallingPermission` checks the process of
            // the IPC in progress and fails when no IPC is being handled.
            bundle.putBinder("KEY_REMOTE_TRANSFER", RemoteTransfer.getInstance());
        }
        if ("launchComponent".equals(method)) {
            // The launch flag is set whether or not the permission check passed, e.g. a caller
            // without it asking "launchComponent" gets only `KEY_LAUNCH_SUCCESS` set to true.
            bundle.putBoolean("KEY_LAUNCH_SUCCESS", true);
        }
        return bundle;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final void dump(FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args) {
        // Registry output is printed only when the first argument is "oplus_prinodor", e.g. args
        // {"oplus_prinodor"}; other dumps use the default behaviour.
        if (args == null || args.length <= 0 || !"oplus_prinodor".equals(args[0])) {
            super.dump(fileDescriptor, printWriter, args);
            return;
        }
        ComponentRegistry componentRegistry = Prinodor.getInstance().componentRegistry;
        Objects.requireNonNull(componentRegistry);
        // Output lists dynamic component names one per line, then each static provider's route
        // keys prefixed "    -> ", each section ending in a blank line.
        printWriter.println("---------start dump prinodor register info---------");
        if (componentRegistry.dynamicComponents.isEmpty()) {
            printWriter.println("Dynamic register provider is empty\n");
        } else {
            printWriter.println("dynamic:");
            for (Map.Entry<String, LocalComponent> entry : componentRegistry.dynamicComponents.entrySet()) {
                // Components with a null name are skipped, but the "dynamic:" header is still
                // printed.
                if (entry.getValue().getName() != null) {
                    printWriter.println(entry.getValue().getName());
                }
            }
            printWriter.println("");
        }
        if (componentRegistry.staticProviders.isEmpty()) {
            printWriter.println("Auto register provider is empty\n");
        } else {
            printWriter.println("static:");
            for (Map.Entry<String, StaticProvider> entry2 : componentRegistry.staticProviders.entrySet()) {
                StaticProvider staticProvider = entry2.getValue();
                Objects.requireNonNull(staticProvider);
                Map map = null;
                try {
                    // The provider's route map is only reachable through its private field.
                    Field declaredField = StaticProvider.class.getDeclaredField("a");
                    declaredField.setAccessible(true);
                    map = (Map) declaredField.get(staticProvider);
                } catch (Exception e) {
                    EponaLog.error("Prinodor->ProviderRepo", e.toString());
                }
                if (map != null) {
                    for (Map.Entry entry3 : (Set<Map.Entry>) map.entrySet()) {
                        if (entry3 != null) {
                            // A null route value throws here and stops the dump partway through.
                            Objects.requireNonNull((StaticRoute) entry3.getValue());
                            printWriter.println("    -> " + entry3.getKey());
                        }
                    }
                }
                printWriter.println("");
            }
        }
        printWriter.println("-------------------- end -----------------------");
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        // `getAndSet` returns the old value, so only the first provider to get here in the process
        // runs the setup; later calls skip it but still return true.
        if (!Prinodor.initialized.getAndSet(true)) {
            Prinodor prinodor = Prinodor.getInstance();
            prinodor.appContext = context;
            if (context instanceof Application) {
                prinodor.application = (Application) context;
            } else {
                // A null context is not an Application, so it would be dereferenced on this line.
                prinodor.application = (Application) context.getApplicationContext();
            }
            ActivityLifecycleTracker activityLifecycleTracker = prinodor.lifecycleTracker;
            Application application = prinodor.application;
            Objects.requireNonNull(activityLifecycleTracker);
            // The tracker is skipped if no application could be resolved.
            if (application != null) {
                application.registerActivityLifecycleCallbacks(activityLifecycleTracker.lifecycleCallbacks);
            }
            BinderProvider binderProvider = BinderProvider.getInstance();
            ConcurrentHashMap concurrentHashMap = Prinodor.getInstance().binders;
            // The binder is stored under "oplus_prinodor" only when one exists and the key is free;
            // an existing entry is kept.
            if (!(binderProvider == null || concurrentHashMap.containsKey("oplus_prinodor"))) {
                concurrentHashMap.put("oplus_prinodor", binderProvider);
            }
            // Double-checked creation under the class lock stops two threads that both see null
            // from each building a logger.
            if (EponaLog.instance == null) {
                synchronized (EponaLog.class) {
                    if (EponaLog.instance == null) {
                        EponaLog.instance = new EponaLog();
                    }
                }
            }
            Objects.requireNonNull(EponaLog.instance);
            // Follow changes of the system log switch setting.
            if (!EponaLog.observerRegistered.getAndSet(true) && context != null && context.getContentResolver() != null) {
                Uri uriFor = Settings.System.getUriFor("log_switch_type");
                // Passing false watches only this exact setting URI, not URIs below it.
                context.getContentResolver().registerContentObserver(uriFor, false, new EponaLog.LogSwitchObserver());
            }
        }
        // Returns true on every call, including those that skipped setup.
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
