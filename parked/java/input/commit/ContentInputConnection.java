package input.commit;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final CommitContentListener listener;

    public ContentInputConnection(InputConnection inputConnection, CommitContentListener commitContentListener) {
        // Passing false means the wrapped connection cannot be replaced later.
        super(inputConnection, false);
        this.listener = commitContentListener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        CommitContentListener commitContentListener = this.listener;
        // Wraps the content info for the listener, or passes null when there is none.
        DbrDevice dbrDevice = inputContentInfo == null ? null : new DbrDevice(new DbrDevice.LocaleLayoutHelper(inputContentInfo));
        // The listener must be a MultiplexCallback. If it consumes the content, the wrapped
        // connection is never called.
        if (((MultiplexCallback) commitContentListener).commitContentFromIme(dbrDevice, flags, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
