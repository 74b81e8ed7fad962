package emoji;

import android.widget.EditText;

import java.util.Objects;

/**
 * The app's copy of emoji2's EmojiEditTextHelper, used by NdsfProxyManager's EditText role:
 * config is its internal helper, holding the edit text and that text's EmojiSettings.
 */
public final class EmojiEditTextHelper {
    public final Config config;

    public EmojiEditTextHelper(EditText editText) {
        Objects.requireNonNull(editText, "editText cannot be null");
        this.config = new Config(editText);
    }

    public static final class Config {
        // The edit text the key listener and input connections work on.
        public final EditText emojiCompat;
        public final EmojiSettings settings;

        Config(EditText editText) {
            this.emojiCompat = editText;
            this.settings = new EmojiSettings(editText);
        }
    }
}
