package emoji;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

/**
 * The app's copy of emoji2's EmojiInputConnection: the edit text's input connection, wrapped
 * once (NdsfProxyManager returns an existing one as it is).
 */
public final class EmojiInputConnection extends InputConnectionWrapper {

    public EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo outAttrs) {
        super(inputConnection, false);
    }
}
