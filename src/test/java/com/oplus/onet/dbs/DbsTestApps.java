package com.oplus.onet.dbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLooper;

/** What DBS tests need of the apps around: SDK clients that record their events, and running apps. */
public final class DbsTestApps {
    private static final List<ActivityManager.RunningAppProcessInfo> PROCESSES = new ArrayList<>();

    private DbsTestApps() {
    }

    /** An SDK client's callback: each event as "event method result", with its bundle. */
    public static final class Client extends IDbsEventCallback.Stub {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final List<Bundle> bundles = new CopyOnWriteArrayList<>();

        /** Events come on several threads: each event and its bundle are added together. */
        @Override
        public synchronized void onEventChange(String event, Bundle extra) {
            String method = extra == null ? "" : extra.getString("operation_key_method", "");
            String result = extra == null ? "" : extra.getString("operation_key_result", "");
            bundles.add(extra);
            events.add((event + " " + method + " " + result).trim());
        }

        /** Waits (running the main looper) until an event starting with the text has come. */
        public boolean saw(String event) {
            return waitFor(() -> last(event) != null, 5_000);
        }

        /** The bundle of the latest event starting with the text, or null. */
        public synchronized Bundle last(String event) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).startsWith(event)) {
                    return bundles.get(i);
                }
            }
            return null;
        }
    }

    /** The app is installed and runs as process pid, so the service can tell a caller's package. */
    public static void runApp(String pkg, int pid) {
        Application ctx = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        PROCESSES.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg}));
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(PROCESSES);
    }

    /**
     * An app that declares a static subscriber: a receiver for the DBS static-subscriber action, and
     * meta-data naming its xml resource, which holds the given text.
     */
    public static void installStaticSubscriber(String pkg, String xml) {
        Application ctx = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("ONetSubscriberLocation", "/res/xml/dbs_subscriber.xml");
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        pm.installPackage(info);
        ComponentName receiver = new ComponentName(pkg, pkg + ".DbsReceiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("com.oplus.onet.DBS_STATIC_SUBSCRIBER"));
        Resources own = ctx.getResources();
        ShadowPackageManager.resources.put(pkg, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return "dbs_subscriber".equals(name) && "xml".equals(defType) && pkg.equals(defPackage) ? 0x7f990001 : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                if (id != 0x7f990001) {
                    throw new Resources.NotFoundException("no xml " + id);
                }
                return xmlParser(xml);
            }
        });
    }

    /** A parser over the text, as another app's resources hand one out for its xml. */
    public static XmlResourceParser xmlParser(String xml) {
        try {
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(new StringReader(xml));
            return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                    new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> "close".equals(method.getName()) ? null
                            : method.getDeclaringClass() == Object.class ? method.invoke(pull, args)
                            : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(pull, args));
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.shadowMainLooper().idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
