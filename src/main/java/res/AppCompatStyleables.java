package res;

import com.oplus.onet.R;

/**
 * AppCompatTextView's emojiCompatEnabled styleable, which appcompat 1.3.1 does not have: the
 * attribute is declared in the app's res/values/attrs.xml.
 */
public final class AppCompatStyleables {
    public static final int[] AppCompatTextView = {R.attr.emojiCompatEnabled};
    public static final int AppCompatTextView_emojiCompatEnabled = 0;

    private AppCompatStyleables() {
    }
}
