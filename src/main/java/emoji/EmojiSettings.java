package emoji;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

/**
 * The app's copy of emoji2's per-EditText emoji state (EmojiTextWatcher): whether emoji
 * processing is enabled and the init callback registered with the EmojiCompat singleton
 * (androidx.emoji2.text.d_2) while its data loads.
 */
public final class EmojiSettings {
    public final EditText context;
    public boolean enabled = true;
    public InitCallback initCallback;

    public EmojiSettings(EditText editText) {
        this.context = editText;
    }

    /**
     * Once emoji data has loaded, runs the text of an attached edit text through its input
     * filters again (where emoji processing sits) and keeps the selection.
     */
    public static void apply(EditText editText, int loadState) {
        if (loadState != androidx.emoji2.text.d_2.LOAD_STATE_SUCCEEDED || editText == null || !editText.isAttachedToWindow()) {
            return;
        }
        Editable text = editText.getEditableText();
        int selectionStart = Selection.getSelectionStart(text);
        int selectionEnd = Selection.getSelectionEnd(text);
        editText.setText(text);
        int length = editText.getText().length();
        if (selectionStart >= 0 && selectionEnd >= 0 && selectionStart <= length && selectionEnd <= length) {
            editText.setSelection(selectionStart, selectionEnd);
        }
    }

    /** The callback an EmojiSettings registers with d_2 while emoji data loads. */
    public static final class InitCallback {
    }
}
