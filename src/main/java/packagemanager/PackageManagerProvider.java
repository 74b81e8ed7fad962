/*
 * Typed holder for the IPackageManager system service, adding nothing to SystemServiceHolder.
 */
package packagemanager;

import android.content.pm.IPackageManager;

import app.service.SystemServiceHolder;

public final class PackageManagerProvider extends SystemServiceHolder<IPackageManager> {

}
