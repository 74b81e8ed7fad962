/*
 * Android service that hands each binding client a new WifiSupportStub built on the application
 * context and logs every lifecycle callback. When it is destroyed, it ends its whole hosting
 * process.
 */
package com.oplus.onet.onboarding.wifi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import app.debug.AppUtils;

public class WifiSupportService extends Service {

	private static final String TAG = "WifiSupportService";

	@Override
	public final IBinder onBind(Intent intent) {
		AppUtils.logDebug(TAG, "onBind()");
		return new WifiSupportStub(getApplicationContext());
	}

	@Override
	public final void onCreate() {
		AppUtils.logDebug(TAG, "onCreate()");
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		AppUtils.logDebug(TAG, "onDestroy()");
		super.onDestroy();
		int myPid = Process.myPid();
		// Killing its own pid ends the entire process, including any other components living in
		// it, not just this service.
		Process.killProcess(myPid);
	}

	@Override
	public final int onStartCommand(Intent intent, int i, int i2) {
		AppUtils.logDebug(TAG, "onStartCommand()");
		return super.onStartCommand(intent, i, i2);
	}

	@Override
	public final boolean onUnbind(Intent intent) {
		AppUtils.logDebug(TAG, "onUnbind()");
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}
}
