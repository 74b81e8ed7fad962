/*
 * Receives package-change broadcasts and reads the package name from the intent data's
 * scheme-specific part. Removals and additions are handed to background tasks that work on the
 * LocalAbilityManager held by AbilityHub. A removal queues a DispatchRunnable with 2 and an
 * addition a StreamDispatchTask with 1. Other actions are logged as invalid, and intents missing
 * an action or data are rejected with a debug log.
 */
package com.oplus.onet.ability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ability.AbilityHub;
import app.ability.LocalAbilityManager;

import app.codec.BackgroundExecutor;

import app.debug.AppUtils;

import logging.ErrorLogger;

import app.ui.util.DispatchRunnable;

import com.heytap.accessory.stream.StreamDispatchTask;

import java.util.Objects;

public class AppChangeObserver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    LocalAbilityManager abilityManager;
    // The action picks the branch and the data carries the package; a null intent is caught first
    // by short-circuit evaluation.
    if (intent == null || intent.getAction() == null || intent.getData() == null) {
      AppUtils.logDebug("AppChangeObserver", "onReceive: invalid argument!");
    } else {
      StringBuilder sb = new StringBuilder();
      sb.append("onReceive: intent.action=");
      sb.append(intent.getAction());
      sb.append(", packageName=intent.getData().getSchemeSpecificPart()=");
      sb.append(intent.getData().getSchemeSpecificPart());
      AppUtils.logDebug("AppChangeObserver", sb.toString());
      String action = intent.getAction();
      // Package broadcasts carry a package: URI, so package:com.example.app yields com.example.app
      // here.
      String packageName = intent.getData().getSchemeSpecificPart();
      Objects.requireNonNull(action);
      if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
        StringBuilder removedLog = new StringBuilder();
        removedLog.append("onReceive(), action=");
        removedLog.append(action);
        removedLog.append(", packageName=");
        removedLog.append(packageName);
        AppUtils.logDebug("AppChangeObserver", removedLog.toString());
        abilityManager = AbilityHub.instance.abilityManager;
        // The lock on the ability manager is held only for the duration of the execute call.
        synchronized (abilityManager) {
          BackgroundExecutor.execute(new DispatchRunnable(abilityManager, packageName, 2));
        }
      } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
        StringBuilder addedLog = new StringBuilder();
        addedLog.append("onReceive(), action=");
        addedLog.append(action);
        addedLog.append(", packageName=");
        addedLog.append(packageName);
        AppUtils.logDebug("AppChangeObserver", addedLog.toString());
        abilityManager = AbilityHub.instance.abilityManager;
        synchronized (abilityManager) {
          BackgroundExecutor.execute(new StreamDispatchTask(abilityManager, packageName, 1));
        }
      } else {
        // Other actions reach no task and are only logged.
        ErrorLogger.logValue("onReceive(), invalid action, action=", action, "AppChangeObserver");
      }
    }
  }
}
