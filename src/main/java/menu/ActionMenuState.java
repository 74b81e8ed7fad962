package menu;

import android.content.Context;
import android.view.View;

/**
 * The overflow popup of an action menu view: the themed context its items are made with and the
 * view that holds them (whose background is the popup's background).
 */
public final class ActionMenuState {
    public final Context context;
    public final View contentView;

    public ActionMenuState(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
    }
}
