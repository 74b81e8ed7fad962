/*
 * Paint subclass whose mode-taking constructors install a new PorterDuffXfermode, so shapes drawn
 * with it blend by that Porter-Duff rule; the constructors without a mode keep Paint's default
 * transfer mode.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

public final class XfermodePaint extends Paint {
    public XfermodePaint() {
        super();
    }

    public XfermodePaint(int flags) {
        super(flags);
    }

    public XfermodePaint(PorterDuff.Mode mode) {
        super();
        // Uses default flags and sets only the transfer mode.
        setXfermode(new PorterDuffXfermode(mode));
    }

    public XfermodePaint(int flags, PorterDuff.Mode mode) {
        // Uses the caller's flags.
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    // Locale changes are ignored
    @Override
    public void setTextLocales(LocaleList locales) {

    }
}
