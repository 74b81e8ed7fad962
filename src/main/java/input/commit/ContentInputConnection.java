/*
 * Wraps an InputConnection so that content committed by an input method is first offered to a
 * commit-content listener. The wrapped connection's own commitContent runs only when the listener
 * declines it.
 */
package input.commit;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final OnCommitContentListener listener;

    public ContentInputConnection(InputConnection inputConnection, OnCommitContentListener commitContentListener) {
        // Passing false makes the target fixed, so InputConnectionWrapper.setTarget cannot swap
        // the wrapped connection later.
        super(inputConnection, false);
        this.listener = commitContentListener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        OnCommitContentListener commitContentListener = this.listener;
        // A null platform object stays null instead of being wrapped, so the listener receives
        // null as it is.
        InputContentInfoCompat dbrDevice = inputContentInfo == null ? null : InputContentInfoCompat.wrap(inputContentInfo);
        // The listener is handled as a MultiplexCallback here; a true result means the content was
        // consumed, and the wrapped connection is then never called.
        if (((MultiplexCallback) commitContentListener).onCommitContent(dbrDevice, flags, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
