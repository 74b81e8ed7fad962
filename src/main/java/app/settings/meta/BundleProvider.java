/*
 * Marks a settings entry that supplies extras; getMetaData then adds an icon URI.
 */
package app.settings.meta;

import android.os.Bundle;

public interface BundleProvider {
    Bundle getExtras();
}
