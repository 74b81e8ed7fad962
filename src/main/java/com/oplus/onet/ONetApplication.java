/*
 * Application subclass that logs its lifecycle callbacks. At creation it records in the shared
 * FeatureManager singleton whether the process runs as the system user.
 * OplusAppServicesManagerClient.onCreate reads that value to decide whether the process may stay
 * alive.
 */
package com.oplus.onet;

import android.app.Application;
import android.os.UserManager;

import app.debug.AppUtils;

import app.feature.FeatureManager;

import java.util.Objects;

public class ONetApplication extends Application {
  @Override
  public final void onCreate() {
    super.onCreate();
    AppUtils.logDebug("Application", "onCreate");
    FeatureManager featureManagerA = FeatureManager.getInstance();
    Objects.requireNonNull(featureManagerA);
    // If the user service is unavailable, systemUser keeps whatever value FeatureManager already
    // held.
    UserManager userManager = (UserManager) getSystemService("user");
    if (userManager != null) {
      featureManagerA.systemUser = userManager.isSystemUser();
      StringBuilder sb = new StringBuilder();
      sb.append("System user ");
      sb.append(featureManagerA.systemUser);
      AppUtils.logInfo("FeatureManager", sb.toString());
    }
  }

  @Override
  public final void onLowMemory() {
    super.onLowMemory();
    AppUtils.logInfo("Application", "onLowMemory");
  }

  @Override
  public final void onTerminate() {
    super.onTerminate();
    AppUtils.logInfo("Application", "onTerminate");
  }

  @Override
  public final void onTrimMemory(int i) {
    super.onTrimMemory(i);
    AppUtils.logInfo("Application", "onTrimMemory");
  }
}
