/*
 * Exposes a ParcelFileDescriptor through one getter for implementers to provide.
 */
package app.settings.meta;

import android.os.ParcelFileDescriptor;

public interface FileDescriptorProvider {
    ParcelFileDescriptor getFileDescriptor();
}
