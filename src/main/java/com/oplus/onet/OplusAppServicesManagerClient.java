/*
 * Service that decides at creation whether this process should live. A non-system user, or a
 * system user with keep-alive not needed, kills its own process; otherwise ONetService is started.
 * startFailed records whether the last start attempt threw, and onBind retries the start while it
 * is set. Every bind returns the same bare Binder, and the process kills itself once all clients
 * unbind. receiverRegistered pairs receiver registration in onCreate with its release in
 * onDestroy.
 */
package com.oplus.onet;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import app.codec.PermissionChecker;

import app.debug.AppUtils;

import app.feature.FeatureManager;

import app.util3.CommonUtils;

import com.oplus.onet.service.ONetService;

public class OplusAppServicesManagerClient extends Service {

    /**
     * A Binder with no interface attached; onBind hands this same instance to every client.
     */
    public final Binder binder = new Binder();
    /**
     * Tracks registration so the receiver is registered and unregistered at most once.
     */
    public boolean receiverRegistered = false;
    /**
     * True after the last startService attempt threw; onBind uses it to trigger a retry.
     */
    public boolean startFailed = false;
    public final BootRegReceiver bootRegReceiver = new BootRegReceiver();

    // 内部广播接收器：处理特定广播事件
    public class BootRegReceiver extends BroadcastReceiver {
        public BootRegReceiver() {
            super();
        }

        // 收到广播时的回调方法
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("") && !intent.getBooleanExtra("period", true)) {
                AppUtils.logDebug("AppServicesManagerClient", "mBootRegReceiver period: false");
                // getBooleanExtra defaults to true, so an intent without the period extra leaves
                // keep-alive untouched; keep-alive is cleared only when the strength service is
                // also disabled.
                if (!PermissionChecker.isStrengthServiceEnabled(OplusAppServicesManagerClient.this)) {
                    CommonUtils.setKeepAlive2(false);
                }
            }
        }
    }

    // 启动核心服务逻辑
    public final boolean startCoreService(Context context) {
        // With no context no start is attempted, and the previous failure flag is returned
        // unchanged.
        if (context == null) {
            AppUtils.logError("AppServicesManagerClient", "context is null");
            return this.startFailed;
        }

        AppUtils.logDebug(
            "AppServicesManagerClient",
            "keepAliveStrategy, startCoreServices, isStartServiceException " + startFailed
        );

        // 尝试启动 ONet 核心服务
        try {
            // Any exception from startService is caught and sets the flag so a later onBind
            // retries; a successful call clears it.
            context.startService(new Intent(context, ONetService.class));
            this.startFailed = false;
        } catch (Exception e) {
            AppUtils.logError(
                "AppServicesManagerClient",
                "can not start onet core service, error:" + e.getMessage()
            );
            this.startFailed = true;
        }
        // Returns true on failure and false on success.
        return this.startFailed;
    }

    // 返回当前服务的 Binder 对象
    @Override
    public final IBinder onBind(Intent intent) {
        AppUtils.logDebug("AppServicesManagerClient", "onBind");
        // A start that failed in onCreate or an earlier bind is retried on each bind, before the
        // binder is returned.
        if (this.startFailed) {
            // 若之前启动失败，则重新尝试启动
            startCoreService(this);
        }
        return this.binder;
    }

    // 服务创建时初始化
    @Override
    public final void onCreate() {
        super.onCreate();
        if (TextUtils.isEmpty("")) {
            AppUtils.logDebug("AppServicesManagerClient", "registerBootRegReceiver, export version: Exit!");
        } else {
            if (!this.receiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("");
                // Only senders holding this permission can deliver broadcasts to the receiver.
                registerReceiver(this.bootRegReceiver, intentFilter, "oplus.permission.OPLUS_COMPONENT_SAFE", null);
                this.receiverRegistered = true;
            }
        }
        // systemUser is set in ONetApplication.onCreate, which the platform runs before any
        // service is created.
        if (FeatureManager.getInstance().systemUser) {
            AppUtils.logInfo("AppServicesManagerClient", "onCreate, system");

            // 判断是否需要保活
            if (!CommonUtils.isNeedKeepAlive2()) {
                AppUtils.logDebug("AppServicesManagerClient", "keepAliveStrategy, no keepAlive, so killMyProcess"
                );
                CommonUtils.setKeepAlive2(false);
                // Keep-alive is written false before the process kills itself; the return keeps
                // startCoreService from running if execution continues.
                Process.killProcess(Process.myPid());
                return;
            }

            // 启动核心服务
            this.startCoreService(this);
        } else {
            AppUtils.logInfo(
                "AppServicesManagerClient",
                "onCreate, non system"
            );
            // Non-system users never start the core service; the process ends itself instead.
            try {
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 服务销毁时清理资源
    @Override
    public final void onDestroy() {
        AppUtils.logInfo("AppServicesManagerClient", "onDestroy");
        if (TextUtils.isEmpty("")) {
            AppUtils.logDebug(
                "AppServicesManagerClient", "unregisterBootRegReceiver, export version: Exit!"
            );
        } else {
            if (this.receiverRegistered) {
                try {
                    // unregisterReceiver throws if the receiver is not registered, so the
                    // exception is only logged and the flag is still cleared.
                    this.unregisterReceiver(this.bootRegReceiver);
                } catch (Exception e) {
                    AppUtils.logErrorThrowable("AppServicesManagerClient"
                            , "unregisterBootRegReceiver, Exception!", e);
                }
                this.receiverRegistered = false;
            }
        }

        // The superclass runs last, after the receiver is released.
        super.onDestroy();
    }

    // 处理服务启动命令
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logDebug("AppServicesManagerClient", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    // 客户端解绑服务时调用
    @Override
    public final boolean onUnbind(Intent intent) {
        AppUtils.logDebug("AppServicesManagerClient", "onUnbind");
        // onUnbind runs once every client has disconnected; the process then kills itself instead
        // of waiting for the service to be destroyed.
        Process.killProcess(Process.myPid()); // 终止当前进程
        return super.onUnbind(intent);
    }
}
